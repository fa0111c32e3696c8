/*
 * Enumerates three entry categories with ids 1 to 3; fromId returns the constant with that id or
 * null when none matches, and toString prints only the id, so ARQUIVADO prints as '1'.
 */
package com.ixravel.model;

public enum AndamentoMapa {

	ARQUIVADO(1), ENCAMINHADO_SEGUNDO_GRAU(2), RETORNO_PRIMEIRO_GRAU(3);
	private final int id;
	
	private AndamentoMapa(int id) {
		this.id = id;		
	}
	
	public int getValue() {return id;}
	
	public static AndamentoMapa fromId(int id) { 
		for(AndamentoMapa type : AndamentoMapa.values()) { 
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
