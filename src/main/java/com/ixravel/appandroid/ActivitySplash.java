/*
 * Launch screen that prepares data in the background and then hands off to ActivityListProcesso.
 * Debug builds start at once; release builds first check Play Services and, on API 33 and up, the
 * notification permission. start runs two tasks side by side. LoadDataTask registers the push
 * token, loads office info and, if a process cache exists, the process list and office messages.
 * LoadDataWatch waits two seconds and shows the progress dialog if loading is still running. Both
 * tasks live in fields, so onStop or onDestroy can cancel them and onResume can start a cancelled
 * load again.
 */
package com.ixravel.appandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.DataManagerProcesso;
import com.ixravel.appandroid.messaging.MyFirebaseMessagingService;
import com.ixravel.appandroid.util.ActivityBase;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Processo;

import java.util.ArrayList;

public class ActivitySplash extends ActivityBase {
	private static final String TAG = "ActivitySplash";

	public static Boolean didPreviouslyLaunch = false;
	
	private ProgressDialog dialog = null;
	
	/**
	 * Kept as a string; start copies it from the launching intent and advanceActivity forwards it
	 * unchanged.
	 */
	private String notification = "false";
	private String notificationProc = "";
	private String pushType = "";

	private LoadDataTask loadDataTask = null;
	private LoadDataWatch loadDataWatch = null;
	
	/**
	 * Registered as a field initializer so the launcher exists before the activity starts; every
	 * result goes to handlePermissionResult.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			isGranted -> handlePermissionResult(isGranted)
	);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilAndroid.logDebug(TAG, "ActivitySplash.onCreate");

		// Ignoring the sensor stops a device rotation from recreating the activity while the tasks
		// run.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		UtilAndroid.keepScreenOn(this);
		
		// Without Play Services the restart layout is shown, and its button still calls start, so
		// loading goes on anyway.
		if (UtilAndroid.isDebug()) {
			start();
		} else if (!MyFirebaseMessagingService.checkPlayServices(this)) {
			setContentView(R.layout.restart);
			Button buttonProceder = findViewById(R.id.buttonProceder);
			buttonProceder.setOnClickListener(view -> onClickProceder(view));
		} else {
			askNotificationPermission();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilAndroid.logDebug(TAG, "ActivitySplash.onDestroy");
        // Debug builds cancel loading only on destroy; release builds cancel already on stop, so
        // leaving the screen aborts the load until onResume starts it again.
        if (UtilAndroid.isDebug()) {
            stopping();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		UtilAndroid.logDebug(TAG, "ActivitySplash.onStop");
        if (!UtilAndroid.isDebug()) {
            stopping();
        }
	}
	
	public void onClickProceder(View view) {
		start();
	}
	
	private void askNotificationPermission() {
		// POST_NOTIFICATIONS is a runtime permission only from API 33; older versions go straight
		// to start. Both request branches below launch the same request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
					PackageManager.PERMISSION_GRANTED) {
				start();
			} else if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
				requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
			} else {
				// Directly ask for the permission
				requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
			}
		} else {
			start();
		}
	}

	/**
	 * Loading starts whatever the answer; a denial only shows an alert first.
	 */
	void handlePermissionResult(Boolean isGranted) {
		if (!isGranted) {
			UtilAndroid.alertDialog(this, getString(R.string.sem_permissao_push));
		}
		start();
	}

	/**
	 * Each call creates a fresh dialog and re-reads the extras, so a restart from onResume does
	 * not keep stale values. Both tasks use the thread pool executor because the default serial
	 * executor would hold the two-second watch until the load had finished.
	 */
	private void start() {
		UtilAndroid.logDebug(TAG, "ActivitySplash.start");
		dialog = UtilAndroid.newProgressDialog(this);
		
		notification = "false";
		notificationProc = "";
		pushType = "";
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			notification = b.getString("notification", "false");
			notificationProc = b.getString("proc", "");
			pushType = b.getString("type", "");
		}
		
		loadDataTask = new LoadDataTask(this);
	    loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    
	    loadDataWatch = new LoadDataWatch(this);
	    loadDataWatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The fields are nulled so onResume sees loadDataTask == null and restarts. A cancelled
	 * AsyncTask does not get onPostExecute, so a cancelled load never reaches advanceActivity.
	 */
	private void stopping() {
		UtilAndroid.logDebug(TAG, "ActivitySplash.stopping");
		try {
			if (loadDataWatch != null) {
			    loadDataWatch.cancel(true);
			    loadDataWatch = null;
			}
			if (loadDataTask != null) {
			    loadDataTask.cancel(true);
			    loadDataTask = null;
			}
			UtilAndroid.dismissDialog(this, dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class LoadDataTask extends AsyncTask<String, Void, ResponseChecker> {
		private Activity context;
		
		public LoadDataTask(Activity _context) {
			context = _context;
		}
		  
	    @Override
	    public ResponseChecker doInBackground(String... params) {
	    	ResponseChecker ret;
	    	UtilAndroid.logDebug(TAG, "ActivitySplash.LoadDataTask.doInBackground");
	    	
	    	try {
		    	MyFirebaseMessagingService.checkAndSendFCMRegistrationToServer(context);
		    	DataManagerOffice.getOfficeInfoOrCache(context);
				// The static list is filled from the cache first, so ActivityListProcesso has rows
				// even if the remote load below fails.
				ArrayList<Processo> itensCache = CacheProcesso.readCache(context);
				ActivityListProcesso.listProcesso = itensCache;
				
				// An empty or null cache skips all network loading and returns "NA", which
				// onPostExecute treats as a silent failure. Messages load only after the process
				// list succeeds.
				if (itensCache != null && itensCache.size() > 0) {
					ret = DataManagerProcesso.loadProcListOrCache(context); // leitura dos processos
					ActivityListProcesso.listProcesso = DataManagerProcesso.getProcs();
					if (ret.success) {
			    		ret = DataManagerMsgOffice.loadMessageOfficeListOrCache(context); // leitura das mensagens do escritorio
			    	}
				} else {
					// FALHA pois nao existem processos cadastrados para mostrar
					ret = new ResponseChecker("NA", false);
				}
	    	} catch (Exception e) {
	    		UtilAndroid.handleError(e, TAG + "-ActivityListProcesso.LoadDataTask.doInBackground");
	    		// Any exception becomes a client error, so onPostExecute always receives a
	    		// non-null response.
	    		ret = ResponseChecker.clientError();
			}

	    	return ret;
	    }
	    
	    @Override
	    public void onPostExecute(ResponseChecker resp) {
	    	UtilAndroid.logDebug(TAG, "ActivitySplash.LoadDataTask.onPostExecute");
	    	UtilAndroid.dismissDialog(context, dialog);

	    	// "NA" and "NO_INTERNET" failures pass without a warning, and other failures warn the
	    	// user. In every case the app moves on, and updated is set only on success.
	    	if (!resp.success) {
				if (!resp.webResponse.equals("NA") && !resp.webResponse.equals("NO_INTERNET")) {
					String errorMessage = resp.getUserMessage(context);
					UtilAndroid.msgWarningUsuario(context, errorMessage, resp);
				}
	    	} else {
				ActivityListProcesso.updated = true;
			}
	    	
	    	advanceActivity();
	    }
	    
	}
	
	/**
	 * AsyncTask que mostra o dialogo se a carga dos dados ainda estiver rodando apos 2 segundos
	 */
	public class LoadDataWatch extends AsyncTask<String, Void, Boolean> {
		private Activity context;
		
		public LoadDataWatch(Activity _context) {
			context = _context;
		}
		  
	    @Override
	    public Boolean doInBackground(String... params) {
	    	// Returns false when cancel(true) interrupts the sleep; onPostExecute ignores the
	    	// value and checks the load task's state instead.
	    	UtilAndroid.logDebug(TAG, "ActivitySplash.LoadDataWatch.onStop");
	    	
	    	try {
	    		Thread.sleep(2000);
	    		return true;
	    	} catch (InterruptedException ie) {
	    		return false;
	    	}
	    }
	    
	    @Override
	    public void onPostExecute(Boolean ret) {
	    	UtilAndroid.logDebug(TAG, "ActivitySplash.LoadDataWatch.onPostExecute");
	    	
	    	// If the load finished first, advanceActivity has already nulled loadDataTask and
	    	// cancelled this task, so the dialog is not shown.
	    	if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
	    		dialog.show();
	    	}
	    }
	    
	}
	
	private void advanceActivity() {
		UtilAndroid.logDebug(TAG, "ActivitySplash.advanceActivity");

		Intent intent = new Intent(this, ActivityListProcesso.class);
	    // These flags are distinct bits, so + gives the same value as |. Clearing the task means
	    // Back from the list cannot return to this splash.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    intent.putExtra("type", pushType);
	    intent.putExtra("notification", notification);
	    intent.putExtra("proc", notificationProc);

		// When reached from LoadDataTask.onPostExecute, the load has already finished; cancelling
		// the watch here stops a pending dialog from appearing later.
		if (loadDataWatch != null) {
		    loadDataWatch.cancel(true);
		    loadDataWatch = null;
		}
		if (loadDataTask != null) {
		    loadDataTask.cancel(true);
		    loadDataTask = null;
		}
	    UtilAndroid.dismissDialog(this, dialog);
	    startActivity(intent);
	    finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onStop cancelled starts again when the screen comes back.
		if (dialog != null && loadDataTask == null) {
			start();
		}
	}
	
}
