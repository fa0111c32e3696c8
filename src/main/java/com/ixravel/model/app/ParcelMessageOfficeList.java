/*
 * Wraps a MessageOffice list; JsonUtil declares its Gson type.
 */
package com.ixravel.model.app;

import com.ixravel.model.MessageOffice;

import java.util.ArrayList;

public class ParcelMessageOfficeList {
	public ArrayList<MessageOffice> listMessageOffice;
}
