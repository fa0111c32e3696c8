/*
 * Checks NumeroProcesso, which parses a case number given either as twenty bare digits (flag
 * false) or in the dotted layout (flag true). The tests cover formatting and slicing into fields,
 * and the mod-97 check digits. They also cover the year window, length checks, malformed input
 * that must return false rather than throw, and validation of a whole text file of numbers.
 */
package com.ixravel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The case number's layouts, mod-97 check digits, year and size checks, file validation. */
public class NumeroProcessoTest {

    @Test
    public void unformattedNumberIsLaidOutAndSlicedIntoItsFields() {
        NumeroProcesso n = new NumeroProcesso("12345674720238260100", false);
        assertEquals("1234567-47.2023.8.26.0100", n.getNumeroFormatted());
        assertEquals("12345674720238260100", n.getNumeroWithoutFormat());
        // For this number the full test value is the formatted layout.
        assertEquals(n.getNumeroFormatted(), n.getFullNumeroTest());
        assertEquals("47|2023|8|26|0100", String.join("|", n.getDigitoVerificador(), n.getYear(),
                n.getJustica(), n.getTribunal(), n.getVara()));
        // Removing the justice and court fields leaves 17 digits: sequence, check digits, year and
        // the last field.
        assertEquals("12345674720230100", n.getNumeroWithoutJusticaTribunal());
        assertTrue(n.validaTudo());
    }

    @Test
    public void onlyTheMod97CheckDigitsPass() {
        // Tries all 100 check-digit pairs for one number; exactly one pair, 59, validates.
        int valid = 0;
        for (int dd = 0; dd < 100; dd++) {
            String num = String.format("1001234-%02d.2021.8.26.0100", dd);
            if (new NumeroProcesso(num, true).validaNumeroCalculo()) {
                assertEquals(59, dd);
                valid++;
            }
        }
        assertEquals(1, valid);
        // Digits 02 and 99 are the same remainder mod 97.
        assertTrue(new NumeroProcesso("0010456-02.2022.5.15.0032", true).validaTudo());
        assertTrue(new NumeroProcesso("0010456-99.2022.5.15.0032", true).validaNumeroCalculo());
        // Bare digits with 58 in place of the valid 59 fail the full validation.
        assertFalse(new NumeroProcesso("10012345820218260100", false).validaTudo());
    }

    @Test
    public void yearAndSizeChecks() {
        // Accepted years run from 1900 through next year inclusive, with next year taken from the
        // current clock.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertFalse(new NumeroProcesso("1001234-59.1899.8.26.0100", true).validaAno());
        assertTrue(new NumeroProcesso("1001234-59.1900.8.26.0100", true).validaAno());
        assertTrue(new NumeroProcesso("1001234-59." + next + ".8.26.0100", true).validaAno());
        assertFalse(new NumeroProcesso("1001234-59." + (next + 1) + ".8.26.0100", true).validaAno());
        // One digit short or one digit too many in the last field fails the size check, and with
        // it the full validation.
        NumeroProcesso shortNumber = new NumeroProcesso("1001234-59.2021.8.26.010", true);
        assertFalse(shortNumber.validaSize());
        assertFalse(shortNumber.validaTudo());
        assertFalse(new NumeroProcesso("1001234-59.2021.8.26.01000", true).validaSize());
        // Twenty digits given as formatted, or with a separator out of place, fail instead of throwing.
        assertFalse(new NumeroProcesso("10012345920202182601", true).validaTudo());
        assertFalse(new NumeroProcesso("1001234-5.92021.8.26.0100", true).validaTudo());
    }

    @Test
    public void fileValidationFailsWhenAnyNumberFails() throws Exception {
        File file = File.createTempFile("numeros", ".txt");
        file.deleteOnExit();
        // Numbers sit one per line, and a leading tab or trailing spaces around a number are
        // tolerated.
        Files.writeString(file.toPath(), "1001234-59.2021.8.26.0100\n\t0004567-71.2023.8.26.0001  \n");
        assertTrue(NumeroProcesso.validateFileNumeroProcesso(file.getPath()));
        // A single line holding a valid number and one with wrong check digits 58, separated by a
        // space, makes the whole file fail.
        Files.writeString(file.toPath(), "1001234-59.2021.8.26.0100 1001234-58.2021.8.26.0100\n");
        assertFalse(NumeroProcesso.validateFileNumeroProcesso(file.getPath()));
    }
}
