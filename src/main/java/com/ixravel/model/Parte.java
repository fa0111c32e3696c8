/*
 * Holds one party of a case, with a cleaned name, a cleaned list of lawyer names and a party type,
 * and offers static tests for the role words in LIST_AUTOR or LIST_REU. Names pass through
 * higienizarNome whenever they are set. That method strips placeholders, document and registration
 * numbers and stray punctuation, and repeats until a pass changes nothing. The role tests
 * normalize and upper-case the text, then look for each list entry either between caller-given
 * delimiters or at the start.
 */
package com.ixravel.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.Utils;

import text.Strings;

public class Parte {

	/**
	 * Entries are matched after prepareTitulo upper-cases the input, so they are written in upper
	 * case.
	 */
	private static final ArrayList<String> LIST_AUTOR = new ArrayList<String>(Arrays.asList(
			"AUTOR",
			"REQTE",
			"RECLAMANTE",
			"RECMTE",
			"EMBARGANTE",
			"EXEQUENTE",
			"IMPETRANTE",
			"REQUERENTE",
			"EXCIPIENTE",
			"AGRAVANTE",
			"RECORRENTE",
			"EXEQTE",
			"IMPTTE",
			"APELANTE",
			"EMBARGTE",
			"INVTANTE",
			"RECOVINTE",
			"APTE/APDO",
			"APTE/APDA",
			"VITIMA",
			"PETICIONARIO",
			"PETICIONARIA",
			"HERDEIRO",
			"HERDEIRA",
			"A:"));

	private static final ArrayList<String> LIST_REU = new ArrayList<String>(Arrays.asList(
			"RÉU",
			"REU",
			"R:",
			"REQDO",
			"REQDA",
			"RECLAMADO",
			"RECLAMADA",
			"RECMDO",
			"RECMDA",
			"EMBARGADO",
			"EMBARGADA",
			"EXEQUIDO",
			"EXEQUIDA",
			"EXECUTADO",
			"EXECUTADA",
			"IMPETRADO",
			"IMPETRADA",
			"REQUERIDO",
			"REQUERIDA",
			"EXCEPTO",
			"EXCEPTA",
			"AGRAVADO",
			"AGRAVADA",
			"RECORRIDO",
			"RECORRIDA",
			"INTERESSADO",
			"INTERESSADA",
			"INTERESDO",
			"INTERESDA",
			"ADM-TERC",
			"EXECTDO",
			"EXECTDA",
			"IMPTDO",
			"IMPTDA",
			"APELADO",
			"APELADA",
			"PACIENTE",
			"DENUNCIADO",
			"DENUNCIADA",
			"INDICADO",
			"INDICADA",
			"AVERIGUADO",
			"AVERIGUADA",
			"INDICIADO",
			"INDICIADA",
			"ACUSADO",
			"ACUSADA",
			"EMBARGADO",
			"EMBARGADA",
			"INVTARDO",
			"INVTARDA",
			"RECOVINDO",
			"RECOVINDA",
			"APDO/APTE",
			"APDA/APTE",
			"PERITO",
			"PERITA",
			"FLAGRANTEADO",
			"FLAGRANTEADA"));

	/**
	 * cod and codTipoParte are transient, so default Java serialization leaves them out.
	 */
	private transient int cod;

    private transient int codTipoParte;

    private String nome;

    private List<String> listAdvogado = new ArrayList<String>();

    private String tipoParte;

    public Parte()
    {

    }

	/**
	 * lastChars and nextChars bound the role word. For example, containsAutor(text, " ", ":") is
	 * true only if ' AUTOR:', or another entry wrapped the same way, occurs in the upper-cased
	 * text.
	 */
	public static boolean containsAutor(String entireText, String lastChars, String nextChars)
	{
		boolean test;
		entireText = prepareTitulo(entireText);

		for(String s : LIST_AUTOR)
		{
			test = entireText.contains(lastChars + s + nextChars);
			if(test) return true;
		}

		return false;
	}

	public static boolean containsReu(String entireText, String lastChars, String nextChars)
	{
		boolean test;
		entireText = prepareTitulo(entireText);

		for(String s : LIST_REU)
		{
			test = entireText.contains(lastChars + s + nextChars);
			if(test) return true;
		}

		return false;
	}

	private static String prepareTitulo(String entireText) {
		return Utils.normalize(entireText).toUpperCase();
	}

	public Parte(String name, int codTipoParte)
    {
		setNome(name);
		setCodTipoParte(codTipoParte);
    }

    public Parte(String name, int codTipoParte, List<String> listNameAdvogado)
    {
		setNome(name);
		setListAdvogado(listNameAdvogado);
		setCodTipoParte(codTipoParte);
    }

    /**
     * Worked case: 'João Silva OAB: SP123456' is upper-cased and the registration pattern removes
     * 'OAB: SP123456'. Trimming gives 'JOÃO SILVA', and because the length changed a second pass
     * runs, finds nothing more to remove and returns that name.
     */
    public static String higienizarNome(String nome)
    {
    	String nomeOriginal = nome;
    	String xCPFSEnvolt = "([0-9]{3}\\.[0-9]{3}\\.[0-9]{3}\\-[0-9]{2})";
    	String yOABNumbers = "([A-Z]{2,2} ?)?([0-9]{5,6})";
    	// The registration pattern needs no 'OAB' prefix. Any run of five or six digits,
    	// optionally preceded by two letters and followed by suffix letters, is removed, so such
    	// numbers disappear from anywhere in a name.
    	String xOABSEnvolt = "(OAB ?:? ?)?" + yOABNumbers + "(\\-?\\\\?\\/?[A-Z]{1,2}){0,2}" + "( ?\\-? ?PRC\\.FLS\\.:? [0-9]{1,4})?";
    	String xNUMEROStartEnvolt = "^([0-9]{1} ?\\-)";
    	String xNUMEROStartEnvolt2 = "^([0-9]{1,8})";

    	// Upper-cased first because every literal and pattern below is upper case. That is why
    	// "&amp;" is matched as "&AMP;".
    	nome = nome.toUpperCase();
    	nome = nome.replace("&AMP;", "&");
    	// Each literal is removed wherever it occurs, not only as a whole word. Longer phrases
    	// such as 'PROC. SEM PROCURADOR E OUTROS' and 'PROCDORA' are removed before their shorter
    	// prefixes; otherwise a tail such as ' E OUTROS' or 'A' would remain.
    	nome = nome.replace("SP999999-SEM ADVOGADO", "");
    	nome = nome.replace("SP999999-SEM", "");
    	nome = nome.replace("PROC. SEM PROCURADOR E OUTROS", "");
    	nome = nome.replace("PROC. SEM PROCURADOR", "");
    	nome = nome.replace("NENHUM", "");
    	nome = nome.replace("SEM PROCURADOR", "");
    	nome = nome.replace("SEM ADVOGADO", "");
    	nome = nome.replace("SEM NOME", "");
    	nome = nome.replace("(ADVOGADO)", "");
    	nome = nome.replace("(AUTOR)", "");
    	nome = nome.replace("(REQUERENTE)", "");
    	nome = nome.replace("(REQUERIDO(A))", "");
    	nome = nome.replace("(REQUERIDO)", "");
    	nome = nome.replace("(REQUERIDA)", "");
    	nome = nome.replace("(PREVID)", "");
    	nome = nome.replace("(RÉU/RÉ)", "");
    	nome = nome.replace("(REU)", "");
    	nome = nome.replace("(RÉU)", "");
    	nome = nome.replace("(RÉ)", "");
    	nome = nome.replace("(SUCEDIDO)", "");
    	nome = nome.replace("(SUCEDIDA)", "");
    	nome = nome.replace("PROCDORA", "");
    	nome = nome.replace("PROCDOR", "");
    	nome = nome.replace("RÉU PRESO", "");
    	nome = nome.replace("DEF. PÚB:", "");
    	// The CPF pattern removes ddd.ddd.ddd-dd with an optional 'CPF:' label. The two start
    	// patterns then remove a leading 'digit -' and up to eight leading digits, so '1 - JOSE'
    	// leaves ' JOSE' for the trims below.
    	nome = nome.replaceAll("(CPF ?:? ?)?" + xCPFSEnvolt, "");
    	nome = nome.replaceAll(xOABSEnvolt, "");
    	nome = nome.replaceAll(xNUMEROStartEnvolt, "");
    	nome = nome.replaceAll(xNUMEROStartEnvolt2, "");

    	nome = nome.replace(":", "");
    	nome = nome.replace("ADVOGADO", "");

    	nome = nome.trim();
    	// Hyphens and parentheses are stripped one layer at each end, with a trim after each step;
    	// deeper layers are left for the recursive pass.
    	nome = nome.replaceAll("-$|^-", "");
    	nome = nome.trim();
    	nome = nome.trim();
    	nome = nome.replaceAll("\\)$|^\\(", "");
    	nome = nome.trim();
    	nome = nome.replaceAll("\\($|^\\)", "");
    	nome = nome.trim();

    	// repeat the cleanup while it still changes the name
    	if(nomeOriginal.length() != nome.length()){return higienizarNome(nome);}

    	return nome;
    }

	public static boolean startsWithAutor(String entireText)
    {
        return startsWithAutor(entireText, "");
    }

	public static boolean startsWithReu(String entireText)
    {
        return startsWithReu(entireText, "");
    }

	public static boolean startsWithAutor(String entireText, String lastChars)
    {
        boolean test;
        entireText = prepareTitulo(entireText);

        for(String s : LIST_AUTOR)
        {
            test = entireText.startsWith(s + lastChars);
            if(test) return true;
        }

        return false;
    }

	public static boolean startsWithReu(String entireText, String lastChars)
    {
        boolean test;
        entireText = prepareTitulo(entireText);

        for(String s : LIST_REU)
        {
            test = entireText.startsWith(s + lastChars);
            if(test) return true;
        }

        return false;
    }

	public int getCod() {
		return cod;
	}

    public int getCodTipoParte() {
		return codTipoParte;
	}

	public List<String> getListAdvogado() {
		return listAdvogado;
	}

	public String getNome() {
		return nome;
	}

	public String getTipoParte() {
		return tipoParte;
	}

	public void setCod(int cod) {
		this.cod = cod;
	}

	public void setCodTipoParte(int codTipoParte) {
		this.codTipoParte = codTipoParte;
	}

	/**
	 * Keeps the caller's list object and edits it in place, so that list must support set and
	 * remove. Blank results are removed, and i is stepped back so the element shifted into that
	 * slot is also cleaned.
	 */
	public void setListAdvogado(List<String> listNameAdvogado)
	{
		listAdvogado = listNameAdvogado;

		for(int i=0;i<listAdvogado.size();i++){
			listAdvogado.set(i, higienizarNome(listAdvogado.get(i)));
			if(Utils.isEmpty(listAdvogado.get(i))){
				listAdvogado.remove(i);
				i--;
			}
		}
	}

	public void setNome(String name)
	{
		nome = higienizarNome(name);
	}

	public void setTipoParte(String tipoParte)
	{
		this.tipoParte = tipoParte;
	}

	/**
	 * Produces 'TYPE: NAME' followed by one indented '   ADVOGADO: name' line for each lawyer.
	 */
	public String toText(){
		String parte =
			Strings.concat(getTipoParte(), ": ", nome);
		for(String adv : listAdvogado){
			parte = Strings.concat(parte, "\n   ADVOGADO: ", adv);
		}
		return parte;
	}
}
