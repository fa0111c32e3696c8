/*
 * Holds a message whose title is derived from its HTML body, with a date stored as text in the
 * Utils.dateFormat() format and parsed back on demand. Equality and hashing use title, message and
 * date together.
 */
package com.ixravel.model;

import java.text.ParseException;
import java.util.Date;

import util.Utils;

import text.Strings;

public class MessageOffice {

	public int cod;

	private String date;

	public String message;

	private boolean novo;

	public String title;

	/**
	 * Transient, so default Java serialization skips it; novo is not transient.
	 */
	public transient boolean todosProcessos;

	public MessageOffice(Date date)
	{
		setDateAsDate(date);
	}

	public MessageOffice() {}

	@Override
	public boolean equals(Object object)
	{
	    // title, message and date must be non-null on both objects, because each one is
	    // dereferenced.
	    return object==this ||
	    		(
	    				(object instanceof MessageOffice)
	    				&&
	    				((MessageOffice)object).title.equals(title)
		    			&&
		    			((MessageOffice)object).message.equals(message)
		    			&&
	    				((MessageOffice)object).date.equals(date)
	    		);
	}

	public Date getDateAsDate() throws ParseException
	{
		if(Utils.isEmpty(date)) return null;

		return Utils.dateFormat().parse(date);
	}

	@Override
    public int hashCode() {

		return (31*(31*(527+title.hashCode())+message.hashCode())+date.hashCode());
	}

	public boolean isNovo() {
		return novo;
	}

	public void setDateAsDate(Date date)
	{
		if(date == null) {
			this.date = null;
			return;
		}

		this.date = Utils.dateFormat().format(date);
	}

	public void setNovo(boolean novo) {
		this.novo = novo;
	}

	/**
	 * Builds a plain-text title from HTML. Paragraph ends and line breaks become spaces, remaining
	 * tags are dropped, and runs of spaces collapse to one. Text longer than 137 characters is
	 * cut, trimmed and given the suffix '...', so a title never exceeds 140 characters.
	 */
	public void setTitleSubstring(String msgHtml)
	{
		String title;
		title = msgHtml;
		title = title.replace("\r", " ");
		title = title.replace("&nbsp;", " ");
		title = title.replace("</p>", " ");
		title = title.replace("<p>", "");
		title = title.replace("<br>", " ");
		title = title.replace("&amp;", "&");
		title = title.replaceAll("\\<[^>]*>","");
		title = title.trim();

		while(title.contains("  ")) {
			title = title.replace("  ", " ");
		}

		if(title.length() > 137){
			title = title.substring(0, 137);
			title = title.trim();
			title = title + "...";
		}

		this.title = title;
	}

	@Override
	public String toString()
	{
		return Strings.concat(date, ": ", title);
	}
}
