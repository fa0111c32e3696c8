/*
 * Maps registration states to integer ids 1 to 6, with fromId for the reverse lookup.
 */
package com.ixravel.model;

public enum SituacaoRegistro {
	ATIVO(1),
	INCOMPLETO(2),
	PENDENTE(3),
	INATIVO(4),
	TESTE(5),
	SUSPENSO(6);
	
	private final int id;

    /**
     * Linear scan; an id outside 1..6 returns null.
     */
    public static SituacaoRegistro fromId(int id) {
        for (SituacaoRegistro type : values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        return null;
    }

    SituacaoRegistro(int id) { this.id = id; }
    public int getValue() { return id; }
    @Override
    public String toString() {
    	return String.valueOf(id);
	}
}
