/*
 * Maps the two party sides to ids 1 and 2.
 */
package com.ixravel.model;

public enum TipoParte {

	AUTOR(1),
	REU(2);

	private final int id;
	TipoParte(int id) { this.id = id; }
	public int getValue() { return id; }
	@Override
	public String toString() {return String.valueOf(id);}

	/**
	 * Returns the constant's name for an id, such as AUTOR for 1, or null for any other id.
	 */
	public static String getEnumByValue(int value) {
		String enumName = null;

		for(TipoParte s : values()){
			if(value == s.getValue()){
				enumName = s.name();
			}
		}
		return enumName;
	}
}
