package com.ixravel.model.app;

/**
 * Local view counts of one process: views today, the last view and the last weekly message, both
 * in milliseconds.
 */
public class PrefProc {
	public int cod;
	public int views;
	public long lastView;
	public long lastWeekView;
}
