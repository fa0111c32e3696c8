/*
 * Maps each outcome of a case lookup to a fixed integer id, and back through fromId.
 */
package com.ixravel.model;

public enum ResultBrowse {
    
    NO_RESULT(0),
    SUCCESS(1),
    PROCESSO_NOTFOUND(2),
    NORMAL_CAPTCHA_ERROR(3),
    RECAPTCHA_ERROR(4),
    GENERIC_ERROR(5),
    TRIBUNAL_NAO_SUPORTADO(6),
    SUCCESS_ARCHIVE_AUTO(7),
    TRY_AGAIN_LATER(8),
    SEGREDO_JUSTICA(9),
    ;

    private final int id;

    /**
     * Linear scan over the constants; an id with no constant, such as 10, returns null.
     */
    public static ResultBrowse fromId(int id) {
        for (ResultBrowse type : values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        return null;
    }

    ResultBrowse(int id) { this.id = id; }
    public int getValue() { return id; }

    /**
     * Prints the id, not the name: SUCCESS prints as 1.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
