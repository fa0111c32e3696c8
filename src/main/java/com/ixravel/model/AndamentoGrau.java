/*
 * Enumerates two levels with ids 1 and 2; fromId scans values() and returns null for any other id,
 * and toString yields the id as text.
 */
package com.ixravel.model;

public enum AndamentoGrau {

	PRIMEIRO_GRAU(1), SEGUNDO_GRAU(2);
	private final int id;
	
	private AndamentoGrau(int id) {
		this.id = id;		
	}
	
	public int getValue() {return id;}
	
	public static AndamentoGrau fromId(int id) { 
		for(AndamentoGrau type : AndamentoGrau.values()) { 
			if(type.getValue() == id) { 
				return type; 
			} 
		} 
		return null;
	} 
	
	public String toString() { 
		return String.valueOf(id); 
	} 
}
