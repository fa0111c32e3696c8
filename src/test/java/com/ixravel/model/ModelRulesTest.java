/*
 * Unit tests, without Android, of the model's rules: the party checksum, instance detection from
 * movements and the case number, and which descriptions map to ARQUIVADO. They also cover repair
 * of implausible movement dates, party name cleaning and role matching, message title flattening,
 * enum id round trips and the access rule for each status. andamento builds a movement from a date
 * string in Utils.dateFormat and a description, and the tests assert on what the model derives
 * from those two fields.
 */
package com.ixravel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import push.PushType;
import util.Utils;

/** The case, movement, party and message rules and the enums' ids. */
public class ModelRulesTest {

    private static Andamento andamento(String date, String descricao) throws Exception {
        Andamento a = new Andamento();
        a.setDescricaoMapping(descricao);
        // An empty date string gives a movement with a null date, used for the no-date branch of
        // checkValidDate.
        a.setDateAsDate(date.isEmpty() ? null : Utils.dateFormat().parse(date));
        return a;
    }

    @Test
    public void parteChecksumFollowsTheParties() {
        Processo p = new Processo();
        p.setListParte(new ArrayList<>(List.of(new Parte("Maria dos Santos", 1))));
        String before = p.generateParteChecksum();
        // The checksum is 32 uppercase hex characters.
        assertTrue(before.matches("[0-9A-F]{32}"));
        Processo same = new Processo();
        same.setListParte(new ArrayList<>(List.of(new Parte("MARIA DOS SANTOS", 1))));
        // Letter case in names does not change the checksum: the mixed-case and all-caps versions
        // of the same name give the same value.
        assertEquals(before, same.generateParteChecksum());
        p.getListParte().add(new Parte("Banco Exemplo", 2, new ArrayList<>(List.of("Ana OAB SP123456"))));
        // Adding a second party, here one with a lawyer, changes the checksum.
        assertNotEquals(before, p.generateParteChecksum());
    }

    @Test
    public void instanceMovesAndInstanceOfTheNumber() throws Exception {
        Processo p = new Processo();
        p.setNumeroProcesso("1001234-59.2021.8.26.0100", true);
        p.getListAndamentoPrimeiroGrau().add(andamento("10/03/2021", "Distribuído livremente"));
        p.getListAndamentoSegundoGrau().add(andamento("20/05/2024", "Recebidos os autos"));
        // Neither check holds before the two movements added below; each turns true once its
        // description is present.
        assertFalse(p.containsEncaminhadoSegundoGrau());
        assertFalse(p.containsRetornoPrimeiroGrau());
        p.getListAndamentoPrimeiroGrau().add(andamento("02/05/2024", "Remetidos os autos para o Tribunal de Justiça/Colégio Recursal"));
        p.getListAndamentoSegundoGrau().add(andamento("01/06/2024", "Certidão de Baixa de Recurso expedida"));
        assertTrue(p.containsEncaminhadoSegundoGrau());
        assertTrue(p.containsRetornoPrimeiroGrau());
        assertEquals(AndamentoGrau.PRIMEIRO_GRAU, p.initPrimeiroGrau());
        p.setNumeroProcesso("1001234-59.2021.8.26.0000", true);
        // Changing only the last number field from 0100 to 0000 switches the starting instance
        // from PRIMEIRO_GRAU to SEGUNDO_GRAU.
        assertEquals(AndamentoGrau.SEGUNDO_GRAU, p.initPrimeiroGrau());
    }

    @Test
    public void onlyDefinitiveArchivingIsMapped() throws Exception {
        // Matching ignores letter case. Unarchiving, a provisional qualifier or the bare word give
        // no mapping.
        for (String d : Arrays.asList("ARQUIVADO DEFINITIVAMENTE", "Arquivados os autos definitivamente", "Arquivado o processo"))
            assertEquals(d, AndamentoMapa.ARQUIVADO, andamento("01/01/2024", d).getAndamentoMapa());
        for (String d : Arrays.asList("Desarquivado definitivamente", "Arquivado o processo provisoriamente", "Arquivado"))
            assertNull(d, andamento("01/01/2024", d).getAndamentoMapa());
    }

    @Test
    public void implausibleDateIsRepairedFromTheDescription() throws Exception {
        // A 1700 date is implausible. checkValidDate replaces it with 15/03/2020, the second of
        // the two dates written in the text, and returns true; toString then starts with that
        // date.
        Andamento a = andamento("01/01/1700", "Audiência em 10/02/2020, redesignada para 15/03/2020");
        assertTrue(a.checkValidDate("p"));
        assertEquals("15/03/2020", Utils.dateFormat().format(a.getDateAsDate()));
        assertEquals("15/03/2020: Audiência em 10/02/2020, redesignada para 15/03/2020", a.toString());
        // It returns false when the text holds no date. It also returns false when the date is
        // null, even if the text has one.
        assertFalse(andamento("01/01/1700", "Sem data").checkValidDate("p"));
        assertFalse(andamento("", "Audiência em 10/02/2020").checkValidDate("p"));
        // A plausible date is kept even when the description holds a different one.
        Andamento ok = andamento("05/10/2023", "Homologado em 01/01/2020");
        assertTrue(ok.checkValidDate("p"));
        assertEquals("05/10/2023", Utils.dateFormat().format(ok.getDateAsDate()));
    }

    @Test
    public void partyNamesAreCleanedAndRolesRecognised() {
        // Cleaning upper-cases the name and decodes &amp;. It drops a leading list number, a CPF
        // or OAB suffix and a bracketed role.
        assertEquals("MARIA APARECIDA DOS SANTOS", Parte.higienizarNome("Maria Aparecida dos Santos CPF: 123.456.789-00"));
        assertEquals("JOSE ROBERTO ALVES", Parte.higienizarNome("1 - JOSE ROBERTO ALVES CPF: 987.654.321-00"));
        assertEquals("ANA PAULA MORAES", Parte.higienizarNome("ANA PAULA MORAES OAB: SP 234567/A"));
        assertEquals("BANCO & CIA S.A.", Parte.higienizarNome("Banco &amp; Cia S.A. (REQUERIDO)"));
        // The constructor cleans the name and the lawyer list: the SEM ADVOGADO entry is dropped
        // and the OAB suffix is removed.
        Parte parte = new Parte("PEDRO LIMA (RÉU)", 2, new ArrayList<>(List.of("SEM ADVOGADO", "JOAO SILVA OAB SP123456")));
        assertEquals("PEDRO LIMA", parte.getNome());
        assertEquals(List.of("JOAO SILVA"), parte.getListAdvogado());

        // Abbreviated role words are recognised, and an author abbreviation is not taken for a
        // defendant one or the other way round.
        assertTrue(Parte.startsWithAutor("Reqte"));
        assertTrue(Parte.startsWithReu("Réu"));
        assertFalse(Parte.startsWithAutor("Reqdo"));
        assertFalse(Parte.startsWithReu("Exeqte"));
        // The containment checks split on the given line and field separators, so without the
        // colon the role is not found.
        assertTrue(Parte.containsAutor("Partes\nExequente: Condomínio", "\n", ":"));
        assertTrue(Parte.containsReu("Partes\nRéu: Pedro", "\n", ":"));
        assertFalse(Parte.containsReu("Partes\nRéu Pedro", "\n", ":"));
    }

    @Test
    public void messageTitleIsFlattenedAndCut() {
        MessageOffice m = new MessageOffice();
        // Tags are stripped, &nbsp; and &amp; are decoded, and line breaks and runs of spaces
        // collapse to one space, with paragraphs joined by a space.
        m.setTitleSubstring("<p>Bom&nbsp;dia &amp; <b>boas</b>   festas</p><p>Volta\r em<br>janeiro</p>");
        assertEquals("Bom dia & boas festas Volta em janeiro", m.title);
        String word = "palavra ";
        m.setTitleSubstring("<p>" + word.repeat(30) + "</p>");
        assertEquals(140, m.title.length());
        // Thirty repeats give 240 characters. The title is cut to 140 ending in "...", so 17 whole
        // words (136 characters) plus "p" fill the 137 before the dots.
        assertEquals(word.repeat(17) + "p...", m.title);
        m.setDateAsDate(new Date(0));
        assertEquals(Utils.dateFormat().format(new Date(0)) + ": " + m.title, m.toString());
    }

    @Test
    public void enumIdsRoundTripAndAccessRule() {
        // Every status round-trips through its int value and prints as that number.
        for (StatusProcesso s : StatusProcesso.values()) {
            assertEquals(s, StatusProcesso.fromId(s.getValue()));
            assertEquals(String.valueOf(s.getValue()), s.toString());
        }
        for (AndamentoGrau g : AndamentoGrau.values()) assertEquals(g, AndamentoGrau.fromId(Integer.parseInt(g.toString())));
        for (AndamentoMapa g : AndamentoMapa.values()) assertEquals(g, AndamentoMapa.fromId(Integer.parseInt(g.toString())));
        for (ResultBrowse r : ResultBrowse.values()) assertEquals(r, ResultBrowse.fromId(Integer.parseInt(r.toString())));
        for (SituacaoRegistro r : SituacaoRegistro.values()) assertEquals(r, SituacaoRegistro.fromId(Integer.parseInt(r.toString())));
        for (SistemaTribunal r : SistemaTribunal.values()) assertEquals(r, SistemaTribunal.fromId(Integer.parseInt(r.toString())));
        // This enum prints its name, not its number, as id 4 shows, so it is round-tripped through
        // getValue instead.
        for (TipoAtualizacaoBrowser t : TipoAtualizacaoBrowser.values()) assertEquals(t, TipoAtualizacaoBrowser.fromId(t.getValue()));
        assertEquals("FORCAR", TipoAtualizacaoBrowser.fromId(4).toString());
        // TipoParte maps 2 to "REU" and an unknown value to null; StatusProcesso also gives null
        // for 0.
        assertEquals("REU", TipoParte.getEnumByValue(2));
        assertNull(TipoParte.getEnumByValue(3));
        assertNull(StatusProcesso.fromId(0));
        assertEquals("2", PushType.MENSAGEM.toString());

        // Exactly these six statuses allow access, and the loop checks that every other status is
        // refused.
        EnumSet<StatusProcesso> allowed = EnumSet.of(StatusProcesso.PENDENTE_APROVACAO, StatusProcesso.ATIVO,
                StatusProcesso.ARQUIVADO_ESCRITORIO, StatusProcesso.ARQUIVADO_AUTOMATICAMENTE,
                StatusProcesso.ARQUIVADO_APP, StatusProcesso.ERRO_ATIVO);
        for (StatusProcesso s : StatusProcesso.values())
            assertEquals(s.name(), allowed.contains(s), StatusProcesso.allowAccessInformation(s.getValue()));
    }
}
