/*
 * Lists the court systems with stable integer ids, from 1 to 58 with no gaps, and looks them up by
 * id.
 */
package com.ixravel.model;

public enum SistemaTribunal {
    
    TRT15_PJE_DIGITAL(1),
    TRT15_FISICO(2),
    TRT2_PJE_DIGITAL(3),
    TRT2_FISICO(4),
    TJSP_1GRAU(5),
    TJSP_2GRAU(6),
    TJSP_COLEGIO(7),
    TRF3_DIGITAL_1GRAU(8),
    TRF3_FISICO(9),
    TRF3_JUIZADO(10),
    TRF3_2GRAU(11),
    TRT14_PJE_DIGITAL(12),
    TRF4_1GRAU(13),
    TRF4_2GRAU(14),
    TRF3_DIGITAL_2GRAU(15),
    TJMG_DIGITAL_1GRAU(16),
    TJMG_DIGITAL_2GRAU(17),
    TJMS_1GRAU(18),
    TJMS_2GRAU(19),
    TRT3_PJE_DIGITAL(20),
    TJMG_PROPRIO(21),
    TRF1_DIGITAL_1GRAU(22),
    TRF1_DIGITAL_2GRAU(23),
    TRF1_FISICO(24),
    TRF4_EPROC(25),
    TRT5_PJE(26),
    TRT9_PJE(27),
    TJBA_PROJUDI(28),
    TJBA_PJE(29),
    TJTO_EPROC(30),
    TJMT_PJE_1GRAU(31),
    TJMT_PROPRIO(32),
    TJBA_ESAJ_1GRAU(33),
    TJBA_PRINCIPAL(34),
    TRT19_PJE(35),
    TJDFT_PJE(36),
    TRT23_PJE(37),
    TJAL_ESAJ_1GRAU(38),
    TJAL_ESAJ_2GRAU(39),
    TJBA_ESAJ_2GRAU(40),
    TRF6_DIGITAL_1GRAU(41),
    TRF6_DIGITAL_2GRAU(42),
    TJMT_PJE_2GRAU(43),
    TRT6_PJE(44),
    TJPE_DIGITAL_1GRAU(45),
    TJPE_DIGITAL_2GRAU(46),
    TRF5_DIGITAL_1GRAU(47),
    TRF5_PROPRIOS(48),
    TRT1_PJE(49),
    TRT18_PJE(50),
    TRT16_PJE(51),
    TJRJ_PJE_1GRAU(52),
    TJRJ_PJE_2GRAU(53),
    TRF5_DIGITAL_2GRAU(54),
    TJCE_1GRAU(55),
    TJCE_2GRAU(56),
    TRT7_PJE(57),
    TJRJ_PROPRIO(58);
    
    private final int id;

    /**
     * Linear scan; ids outside 1..58, such as 0 or 59, return null.
     */
    public static SistemaTribunal fromId(int id) {
        for (SistemaTribunal type : values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        return null;
    }

    SistemaTribunal(int id) { this.id = id; }
    public int getValue() { return id; }

    /**
     * Returns only the digits, so string concatenation shows 5 rather than TJSP_1GRAU; use name()
     * for the constant's name.
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
