/*
 * Keeps the app's in-memory list of processes and exchanges process data with the server through
 * WebClientAndroid POST calls. Each request method builds a parcel tagged with the device from
 * DeviceUtil, serializes it to JSON, and wraps the reply in a ResponseChecker. loadProcList sends
 * the codes of the cached processes to /update and replaces the static procs list with the
 * server's list. loadProcListOrCache calls it, then either saves that list through CacheProcesso
 * or falls back to the cache, and hands a non-empty result to ActivityListProcesso. The static
 * procs list is shared by the lookups, the loaders and the list screen.
 */
package com.ixravel.appandroid.data;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.ActivityListProcesso;
import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.appandroid.util.WebClientAndroid;
import com.ixravel.model.NumeroProcesso;
import com.ixravel.model.Processo;
import com.ixravel.model.StatusProcesso;
import com.ixravel.model.app.ParcelCod;
import com.ixravel.model.app.ParcelProcList;
import com.ixravel.model.app.ParcelRequestProc;
import com.ixravel.model.app.ParcelRequestProcList;

import java.util.ArrayList;
import java.util.Date;

import com.google.gson.Gson;

import jsonutil.JsonUtil;

public class DataManagerProcesso {
	private static final String TAG = "DataManagerProcesso";
	/**
	 * Replaced with a new object rather than cleared, so a reference taken earlier, such as
	 * ActivityListProcesso.listProcesso, keeps pointing to the old list until it is assigned
	 * again.
	 */
	public static ArrayList<Processo> procs = new ArrayList<>();
	
	/**
	 * Does a linear search by code. Null and -1 are rejected up front and return null, as does a
	 * code that matches no process.
	 */
	public static Processo getProcByCod(Integer procCod) {
		if (procCod == null || procCod.equals(-1)) {
			Log.w(TAG, "getProcByCod() procCod NULL or -1");
			return null;
		}
		
		for (Processo proc : procs) {
			if (proc.getCod() == procCod)
				return proc;
		}
		
		return null;
	}
	
	/**
	 * Compares against the formatted number of each process, so the argument must be in formatted
	 * form. An empty argument or no match gives null.
	 */
	public static Processo getProcByNumber(String numberFormatted) {
		if (UtilAndroid.empty(numberFormatted)) {
			Log.w(TAG, "getProcByNumber() empty");
			return null;
		}
		
		for (Processo proc : procs) {
			if (proc.getNumeroProcesso().getNumeroFormatted().equals(numberFormatted)) {
				return proc;
			}
		}
		
		return null;
	}
	
	/**
	 * In debug builds, a null or empty list is filled with three sample processes: two ATIVO and
	 * one ENTRADA, with creation and update times set to now. They go into the shared list and
	 * stay there until a load replaces it. Outside debug, the list is returned as is.
	 */
	public static ArrayList<Processo> getProcs() {
		if (UtilAndroid.isDebug()) { //inserir procs para teste visual
			if (procs == null)
				procs = new ArrayList<>();
			if (procs.size() == 0) {
				Processo p1 = new Processo();
				p1.setNumeroProcesso("01000000000001000001", false);
				p1.setCodStatusProcesso(StatusProcesso.ATIVO.getValue());
				p1.setDataCriacaoAsDate(new Date());
				p1.setAtualizacaoAsDate(new Date());
				procs.add(p1);
				
				Processo p2 = new Processo();
				p2.setNumeroProcesso("02000000000002000002", false);
				p2.setCodStatusProcesso(StatusProcesso.ATIVO.getValue());
				p2.setDataCriacaoAsDate(new Date());
				p2.setAtualizacaoAsDate(new Date());
				procs.add(p2);
				
				Processo p3 = new Processo();
				p3.setNumeroProcesso("03000000000003000003", false);
				p3.setCodStatusProcesso(StatusProcesso.ENTRADA.getValue());
				p3.setDataCriacaoAsDate(new Date());
				p3.setAtualizacaoAsDate(new Date());
				procs.add(p3);
			}
		}
		
		return procs;
	}
	
	public static ResponseChecker loadProcList(Context context) {
		UtilAndroid.logDebug(TAG, "STARTING GETTING Proc List");
		
		WebClientAndroid webClient = new WebClientAndroid();
		
		// Only the codes of the cached processes are sent, not the processes themselves. An empty
		// cache sends an empty code list.
		ArrayList<Processo> procsCache = CacheProcesso.readCache(context);
		
		ArrayList<Integer> listProcessoCod = new ArrayList<>();
		for (Processo procCache : procsCache) { //map cod do proc buscado
			listProcessoCod.add(procCache.getCod());
		}
		
		ParcelRequestProcList parcelRequestProcList = new ParcelRequestProcList();
		parcelRequestProcList.device = DeviceUtil.getDevice(context);
		parcelRequestProcList.listProcessoCod = listProcessoCod;
		
		String bodyPost = JsonUtil.toJson(parcelRequestProcList);
		
		String resp = webClient.post("/update", bodyPost);
		
		// Parsing happens only on success. On failure, procs is left untouched and the caller
		// decides what to do from the returned checker.
		ResponseChecker checker = ResponseChecker.check(resp, true);
		if (checker.success) {
			ParcelProcList parcelProcList = new Gson().fromJson(resp, JsonUtil.TYPE_PARCEL_PROC_LIST);
			
			// If a reply passes the check but parses to null, the problem is reported and logged,
			// and procs keeps its previous contents.
			if (parcelProcList == null) {
				UtilAndroid.informUnexpectedStateToDev(null, "ERROR: parcelProcList null");
				Log.e(TAG, "ERROR: parcelProcList null");
			} else {
				// procs becomes a new list holding only the server's processes, so anything cached
				// locally but absent from the reply drops out of memory.
				ArrayList<Processo> procsFromCloud = new ArrayList<>(parcelProcList.listProcesso);
				procs = new ArrayList<>();
				
				for (Processo procFromCloud : procsFromCloud) {
					procs.add(procFromCloud);
				}
				
				UtilAndroid.logDebug(TAG, "DataManagerProcesso-procs size: " + procs.size());
			}
		} //if success
		
		return checker;
	}
	
	/**
	 * The network load runs first, and its checker decides whether the fresh procs are saved or
	 * replaced from the cache. Any exception in the cache step goes to UtilAndroid.handleError and
	 * the checker is still returned.
	 */
	public static ResponseChecker loadProcListOrCache(Context context) {
		ResponseChecker checker = DataManagerProcesso.loadProcList(context);
		
		try {
			if (checker.success) {
				CacheProcesso.saveCache(context, DataManagerProcesso.procs);
				// Tells the list screen that new data arrived. It is set only after a successful
				// load and save.
				ActivityListProcesso.updated = true;
			} else { //ler cache
				DataManagerProcesso.procs = CacheProcesso.readCache(context);
			}
			
			// A null or empty list is not published, so the screen keeps whatever list it already
			// had.
			if (DataManagerProcesso.procs != null && DataManagerProcesso.procs.size() > 0) {
				ActivityListProcesso.listProcesso = DataManagerProcesso.procs;
			}
		} catch (Exception e) {
			UtilAndroid.handleError(e, "DataManagerProcesso-loadProcListOrCache");
		}
		
		return checker;
	}
	
	/**
	 * Posts only the device and one code to /updateone. The reply is checked, but no process data
	 * from it is applied to procs here.
	 */
	public static ResponseChecker loadProcessoUnico(Context context, int cod) {
		UtilAndroid.logDebug(TAG, "STARTING loadProcessoUnico");
		
		WebClientAndroid webClient = new WebClientAndroid();
		
		ParcelCod parcelCod = new ParcelCod();
		parcelCod.device = DeviceUtil.getDevice(context);
		parcelCod.cod = cod;
		
		String bodyPost = JsonUtil.toJson(parcelCod);
		
		String resp = webClient.post("/updateone", bodyPost);
		
		return ResponseChecker.check(resp, true);
	}
	
	/**
	 * Sends the same device-plus-cached-codes body as loadProcList, but to /newcheck. It only
	 * returns the checked reply and leaves procs alone.
	 */
	public static ResponseChecker newCheck(Context context) {
		ArrayList<Processo> procsCache = CacheProcesso.readCache(context);
		
		ArrayList<Integer> listProcessoCod = new ArrayList<>();
		for (Processo procCache : procsCache) { //map cod do proc buscado
			listProcessoCod.add(procCache.getCod());
		}
		
		ParcelRequestProcList parcelRequestProcList = new ParcelRequestProcList();
		parcelRequestProcList.device = DeviceUtil.getDevice(context);
		parcelRequestProcList.listProcessoCod = listProcessoCod;
		
		String bodyPost = JsonUtil.toJson(parcelRequestProcList);
		
		WebClientAndroid wc = new WebClientAndroid();
		
		String resp = wc.post("/newcheck", bodyPost);
		ResponseChecker checker = ResponseChecker.check(resp, true);
		
		return checker;
	}
	
	/**
	 * Clears both andamento lists and the parte list on the passed object before serializing, so
	 * the body carries only the other fields. The caller's instance loses those lists as a side
	 * effect.
	 */
	public static ResponseChecker requestForcar(Context context, Processo procToForce) {
		procToForce.setListAndamentoPrimeiroGrau(null);
		procToForce.setListAndamentoSegundoGrau(null);
		procToForce.setListParte(null);
		
		ParcelProcList parcelProcList = new ParcelProcList();
		parcelProcList.device = DeviceUtil.getDevice(context);
		parcelProcList.listProcesso = new ArrayList<>();
		parcelProcList.listProcesso.add(procToForce);
		
		String bodyPost = JsonUtil.toJson(parcelProcList);

		String endpoint = "/forcar";
		WebClientAndroid wc = new WebClientAndroid();
		
		String resp = wc.post(endpoint, bodyPost);
		ResponseChecker checker = ResponseChecker.check(resp, true);
		
		return checker;
	}
	
	/**
	 * Uses the same body layout as requestForcar, posted to /remove.
	 */
	public static ResponseChecker removeProcesso(Context context, Processo procToRemove) {
		procToRemove.setListAndamentoPrimeiroGrau(null);
		procToRemove.setListAndamentoSegundoGrau(null);
		procToRemove.setListParte(null);
		
		ParcelProcList parcelProcList = new ParcelProcList();
		parcelProcList.device = DeviceUtil.getDevice(context);
		parcelProcList.listProcesso = new ArrayList<>();
		parcelProcList.listProcesso.add(procToRemove);
		
		String bodyPost = JsonUtil.toJson(parcelProcList);

		String endpoint = "/remove";
		WebClientAndroid wc = new WebClientAndroid();
		
		String resp = wc.post(endpoint, bodyPost);
		
		// The local view data for this code is reset whatever the reply was, because the checker
		// is built only after this call.
		CacheProcesso.resetViewsProcesso(context, procToRemove.getCod());
		
		return ResponseChecker.check(resp, true);
	}

	/**
	 * The number is sent without formatting, unlike getProcByNumber, which matches on the
	 * formatted form.
	 */
	public static ResponseChecker sendNewProcesso(Context context, NumeroProcesso nroProc) {
		ParcelRequestProc parcel = new ParcelRequestProc(nroProc.getNumeroWithoutFormat());
		parcel.device = DeviceUtil.getDevice(context);
		
		String bodyPost = JsonUtil.toJson(parcel);
		
		WebClientAndroid wc = new WebClientAndroid();
		
		String resp = wc.post("/new", bodyPost);
		
		return ResponseChecker.check(resp, true);
	}
	
}
