/*
 * Holds the Gson Type constants for the JSON the app stores and receives, plus a serializer. Plain
 * classes use their Class object directly, but the list types need TypeToken, because erasure
 * leaves no ArrayList<Processo>.class.
 */
package jsonutil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravel.model.MessageOffice;
import com.ixravel.model.Processo;
import com.ixravel.model.app.OfficeInfo;
import com.ixravel.model.app.ParcelMessageOfficeList;
import com.ixravel.model.app.ParcelProcList;
import com.ixravel.model.app.PrefProc;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The Gson types of what the app stores and receives, and the JSON writer.
 */
public final class JsonUtil {
	public static final Type PROCESSO_TYPE = Processo.class;
	public static final Type OFFICE_INFO_TYPE = OfficeInfo.class;
	public static final Type TYPE_PARCEL_PROC_LIST = ParcelProcList.class;
	public static final Type PARCEL_MESSAGE_OFFICE_LIST_TYPE = ParcelMessageOfficeList.class;
	/**
	 * Without this TypeToken, Gson would fill the list with maps instead of Processo objects.
	 */
	public static final Type PROCESSO_LIST_TYPE = new TypeToken<ArrayList<Processo>>() {}.getType();
	public static final Type MESSAGE_OFFICE_LIST_TYPE = new TypeToken<ArrayList<MessageOffice>>() {}.getType();
	public static final Type PREF_PROC_LIST_TYPE = new TypeToken<ArrayList<PrefProc>>() {}.getType();

	public static String toJson(Object o) {
		// Uses a new Gson with default settings on each call, so null fields are left out of the
		// output.
		return new Gson().toJson(o);
	}
}
