/*
 * Turns a server reply string into flags, a log category and a log text, and maps them to a
 * localized message for the user. create sets success, connectionSuccess and reachedServer from a
 * fixed list of reply codes. Unknown replies are accepted or rejected according to acceptCustom.
 * It then logs infoText by messageType and reports ERROR results to the developer. The factories
 * check, clientError and customClientDeny all go through the constructor, and getUserMessage reads
 * the flags afterwards.
 */
package com.ixravel.appandroid.util;

import android.content.Context;
import android.util.Log;

import com.ixravel.appandroid.R;

public class ResponseChecker {
	private static final String TAG="ResponseChecker";
	
	/**
	 * Public and mutable; create fills them in and getUserMessage reads them.
	 */
	public boolean success;
	public boolean connectionSuccess;
	public MessageType messageType;
	public String infoText;
	public String webResponse;
	
	public boolean reachedServer;
	
	//success 41
	//info 40B, 42
	//warn 43, 44A, 44B, CLIENT_CUSTOM_DENY
	//error 40, 45, 46, cliente Exception
	
	public static final String INFOTEXT_DISABLED="Server denied connection (DISABLED) (44B)";

	public ResponseChecker(String webResponse, boolean acceptCustom) {
		create(webResponse, acceptCustom);
	}

	/**
	 * The CLIENT_CUSTOM_DENY case leaves infoText empty and is logged that way; customText is set
	 * afterwards, and getUserMessage then returns it.
	 */
	public static ResponseChecker customClientDeny(String customText){
		ResponseChecker checker=new ResponseChecker("CLIENT_CUSTOM_DENY", true);
		checker.infoText=customText;
		return checker;
	}
	
	/**
	 * The order of the checks decides the text. "NO_INTERNET" and "NA" reach the
	 * not-reached-server message, and "MAX" gives the process-limit text. "DENY" and
	 * "TRIBUNAL_INVALID" fall through to the generic text, as does an empty reply, because create
	 * marks it as having reached the server.
	 */
	public String getUserMessage(Context c){
		String msg;
		if (success){
			msg=c.getString(R.string.sucesso_simples);
		} else {
			if (webResponse==null){
				msg=c.getString(R.string.mensagem_erro_padrao);
			} else if (webResponse.equals("CLIENT_CUSTOM_DENY")){
				msg=infoText;
			} else if (webResponse.equals("DISABLED")) {
				msg = c.getString(R.string.webresponse_disabled);
			} else if (connectionSuccess && webResponse.equals("INVALID")){
				msg = c.getString(R.string.webresponse_invalid);
			} else if (!reachedServer && webResponse.equals("CLIENT_ERROR")){
				msg = c.getString(R.string.webresponse_client_error);
			} else if (!reachedServer){
				msg = c.getString(R.string.not_reached_server);
			} else if (connectionSuccess && webResponse.equals("MAX")){
				msg = c.getString(R.string.limite_processos);
			} else {
				msg = c.getString(R.string.default_nao_tratado);
			}
		}
		return msg;
	}
	
	//success 41
	//info 40B, 42
	//warn 43, 44A, 44B, CLIENT_CUSTOM_DENY
	//error 40, 45, 46, cliente Exception
	private void create(String webResponse, boolean acceptCustom) {
		infoText="";
		this.webResponse=webResponse;
		// A null or empty reply counts as error 40 but still as having reached the server.
		if (UtilAndroid.empty(webResponse)){
			infoText="ERROR: Server return NULL (40)";
			messageType=MessageType.ERROR;
			success=false;
			connectionSuccess=false;
			reachedServer = true;
			
		} else {
			// String matching is exact and case-sensitive, so "ok" falls to the default branch.
			switch (webResponse) {
			case "OK":
				infoText="Server connection OK (41)";
				messageType=MessageType.INFO;
				success=true;
				connectionSuccess=true;
				reachedServer = true;
				break;
			case "INVALID":
				infoText="Server denied data as INVALID (42)";
				messageType=MessageType.INFO;
				success=false;
				connectionSuccess=true;
				reachedServer = true;
				break;
			case "NO_INTERNET":
				infoText="Server connection problem (server connection NO_INTERNET) (43)";
				messageType=MessageType.WARN;
				success=false;
				connectionSuccess=false;
				reachedServer = false;
				break;
			case "DENY":
				infoText="Server denied connection (server DENY) (44A)";
				messageType=MessageType.WARN;
				success=false;
				connectionSuccess=true;
				reachedServer = true;
				break;
			case "DISABLED":
				infoText=INFOTEXT_DISABLED;
				messageType=MessageType.WARN;
				success=false;
				connectionSuccess=true;
				reachedServer = true;
				break;
			case "RECNULL":
				infoText="ERROR: Sent NULL (server RECEIVED_NULL) (46)";
				messageType=MessageType.ERROR;
				success=false;
				connectionSuccess=false;
				reachedServer = true;
				break;
			case "ERROR":
				infoText="ERROR: Server Error (server ERROR) (45)";
				messageType=MessageType.ERROR;
				success=false;
				connectionSuccess=false;
				reachedServer = true;
				break;
			case "CLIENT_ERROR":
				infoText="ERROR: Client Error (47)";
				messageType=MessageType.ERROR;
				success=false;
				connectionSuccess=false;
				reachedServer = false;
				break;
			case "CLIENT_CUSTOM_DENY":
				messageType=MessageType.WARN;
				success=false;
				connectionSuccess=false;
				reachedServer = false;
				break;
			case "MAX":
				infoText="Limite alcancado";
				messageType=MessageType.WARN;
				success=false;
				connectionSuccess=true;
				reachedServer = true;
				break;
			case "NA":
				infoText="NA NOT APPLICABLE (40B)";
				messageType=MessageType.INFO;
				success=false;
				connectionSuccess=false;
				reachedServer = false;
				break;
			case "TRIBUNAL_INVALID":
				infoText="Tribunal Invalido";
				messageType=MessageType.INFO;
				success=false;
				connectionSuccess=true;
				reachedServer = true;
				break;
			default:
				// With acceptCustom, any unlisted reply counts as success; UtilAndroid.isInterno()
				// decides whether the raw reply appears in the log text. Without it, the reply is
				// error 49 with the full text logged.
				if (acceptCustom){
					if (UtilAndroid.isInterno()){
						infoText="Server Custom Return(48): "+webResponse;
					} else {
						infoText="Server Custom Return(48)";    					
					}
					messageType=MessageType.INFO;
					success=true;
					connectionSuccess=true;
					reachedServer = true;
				} else {
					infoText="ERROR: Server Custom Return(49): "+webResponse;
					messageType=MessageType.ERROR;
					success=false;
					connectionSuccess=true;
					reachedServer = true;
				}
				break;
			}
		}
	
		// Every branch above sets messageType, and ERROR results are also sent to
		// informUnexpectedStateToDev.
		switch (messageType){
		case INFO:
			Log.i(TAG, infoText);
			break;
		case WARN:
			Log.w(TAG, infoText);
			break;
		case ERROR:
			Log.e(TAG, infoText);
			UtilAndroid.informUnexpectedStateToDev(null, infoText);
			break;
		default:
			break;
		}
	}

	public static ResponseChecker check(String webResponse, boolean acceptCustom){
		return new ResponseChecker(webResponse, acceptCustom);
	}

	/**
	 * Builds error 47: not successful and the server was not reached.
	 */
	public static ResponseChecker clientError(){
		return new ResponseChecker("CLIENT_ERROR", false);
	}
}
