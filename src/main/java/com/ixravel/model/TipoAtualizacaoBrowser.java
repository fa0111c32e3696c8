/*
 * Maps browser update kinds to ids 1 to 5; fromId returns null for any other id.
 */
package com.ixravel.model;

public enum TipoAtualizacaoBrowser {
	NOVO(1),
	ATIVO(2),
	ERRO(3),
	FORCAR(4),
	VIP(5);
	private final int id;

    public static TipoAtualizacaoBrowser fromId(int id) {
        for (TipoAtualizacaoBrowser type : values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        return null;
    }

    TipoAtualizacaoBrowser(int id) { this.id = id; }
    public int getValue() { return id; }
}
