/*
 * Holds one dated text entry of a case's history and classifies it by its text. The date is kept
 * as a string produced by Utils.dateFormat() and parsed back on demand. checkValidDate can replace
 * a date with an implausible year by a date written in the description. The
 * isEncaminhadoSegundoGrau, isRetornoPrimeiroGrau and isArquivado tests search the normalized,
 * upper-cased description for fixed phrases, while setDescricaoMapping may set the AndamentoMapa
 * to ARQUIVADO from lower-case phrases. Equality and hashing use only the date string and the
 * description, so two entries with the same text on the same day count as equal.
 */
package com.ixravel.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.Utils;

import text.Strings;

public class Andamento {

	/**
	 * Phrases are written in upper case because the is-methods test
	 * Utils.normalize(descricao).toUpperCase() with contains, so a phrase can match anywhere
	 * inside the description.
	 */
	private static final ArrayList<String> LIST_ENCAMINHADO_SEGUNDO_GRAU = new ArrayList<String>(Arrays.asList(
			"REMETIDOS OS AUTOS PARA ORGAO JURISDICIONAL COMPETENTE PARA PROCESSAR RECURSO",
			"REMETIDOS OS AUTOS PARA O TRIBUNAL DE JUSTICA/COLEGIO RECURSAL",
			"REMETIDOS OS AUTOS (EM GRAU DE RECURSO) PARA TRIBUNAL"
			));

	private static final ArrayList<String> LIST_RETORNO_PRIMEIRO_GRAU = new ArrayList<String>(Arrays.asList(
			"REMETIDOS OS AUTOS PARA ORGAO JURISDICIONAL COMPETENTE PARA PROSSEGUIR",
			"CERTIDAO DE BAIXA DE RECURSO",
			"REMETIDOS OS AUTOS PARA TRIBUNAL SUPERIOR DO TRABALHO PARA PROCESSAR RECURSO"
			));

	private static final ArrayList<String> LIST_ARQUIVADO = new ArrayList<String>(Arrays.asList(new String[0]));

	private AndamentoGrau andamentoGrau;

	private AndamentoMapa andamentoMapa;

	private String date;

	private String descricao;

	/**
	 * Transient, like sistemaTribunal, so default Java serialization leaves it out and it comes
	 * back as false.
	 */
	private transient boolean novo;

	private transient SistemaTribunal sistemaTribunal;

	public Andamento(Date date, String numProc, SistemaTribunal sistemaTribunal, AndamentoGrau andamentoGrau)
	{
		setDateAsDate(date);

		// No description is set yet, so an implausible date is kept here and only a later
		// checkValidDate, after the description, can replace it.
		checkValidDate(numProc);

		setSistemaTribunal(sistemaTribunal);
		setAndamentoGrau(andamentoGrau);
	}

	public Andamento() {}

	/**
	 * Returns false when the date is empty, cannot be parsed, or has a year before 1800 and the
	 * description has no dd/dd/dddd text; otherwise returns true, possibly after replacing the
	 * date. Example: for the description 'intimado em 10/02/2020, prazo ate 15/03/2020' every
	 * match overwrites dateCandidate, so the date becomes '15/03/2020'.
	 */
	public boolean checkValidDate(String numProc)
	{
		if(Utils.isEmpty(date))return false;
		try {
			Calendar c = Utils.calendar();
			c.setTime(getDateAsDate());
			// implausible year: take the last date written in the description instead
			if(c.get(Calendar.YEAR) < 1800){
				// String.valueOf turns a null description into the text 'null', which has no match
				// and so leads to the false branch.
				Matcher m = Pattern.compile("(\\d{2}/\\d{2}/\\d{4})", Pattern.CASE_INSENSITIVE).matcher(String.valueOf(getDescricao()));
				String dateCandidate = null;
				while(m.find()){
					dateCandidate = m.group(1);
				}
				if(Utils.isEmpty(dateCandidate)){
					Utils.warn("WARNING/ERROR: DATE EMPTY("+date+") para andamento em processo("+numProc+"), NAO FOI ENCONTRADA DATA EM DESCRICAO, ANDAMENTO NAO INSERIDO!!!");
					return false;
				} else {
					Utils.warn("WARNING: DATE EMPTY("+date+") para andamento em processo("+numProc+"), usado data encontrada("+dateCandidate+") em descricao");
					date = dateCandidate;
				}
			}
		} catch (Exception e) {
			Utils.logError("checkValidDate", e);
			return false;
		}
		return true;
	}

	/**
	 * Dereferences descricao and date of both objects, so both fields must be non-null on each
	 * side; it agrees with hashCode, which uses the same two fields.
	 */
	@Override
	public boolean equals(Object object)
	{
	    return object==this || ((object instanceof Andamento)
	    		&& ((Andamento) object).descricao.equals(descricao)
	    		&& ((Andamento) object).date.equals(date));
	}

	public AndamentoGrau getAndamentoGrau() {
		return andamentoGrau;
	}

	public AndamentoMapa getAndamentoMapa() {
		return andamentoMapa;
	}

	public String getDescricao() {
		return descricao;
	}

	public Date getDateAsDate() throws ParseException
	{
		if(Utils.isEmpty(date)) return null;

		return Utils.dateFormat().parse(date);
	}

	public SistemaTribunal getSistemaTribunal() {
		return sistemaTribunal;
	}

	@Override
    public int hashCode() {
		// Combines the same two fields as equals, starting from 527 (17*31).
		return (31*(527+descricao.hashCode())+date.hashCode());
	}

	public boolean isArquivado()
	{
		String descricao = Utils.normalize(this.descricao).toUpperCase();

		for(String s : LIST_ARQUIVADO){
			if(descricao.contains(s)) return true;
		}

		return false;
	}

	public boolean isEncaminhadoSegundoGrau()
	{
		String descricao = Utils.normalize(this.descricao).toUpperCase();

		for(String s : LIST_ENCAMINHADO_SEGUNDO_GRAU){
			if(descricao.contains(s)) return true;
		}

		return false;
	}

	public boolean isNovo() {
		return novo;
	}

	public boolean isRetornoPrimeiroGrau()
	{
		String descricao = Utils.normalize(this.descricao).toUpperCase();

		for(String s : LIST_RETORNO_PRIMEIRO_GRAU){
			if(descricao.contains(s)) return true;
		}

		return false;
	}

	public void setAndamentoGrau(AndamentoGrau andamentoGrau) {
		this.andamentoGrau = andamentoGrau;
	}

	public void setAndamentoMapa(AndamentoMapa andamentoMapa) {
		this.andamentoMapa = andamentoMapa;
	}

	public void setDateAsDate(Date date)
	{
		if(date == null) {
			this.date = null;
			return;
		}

		this.date = Utils.dateFormat().format(date);
	}

	public void setDescricaoSimple(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * The description must be non-null because it is lower-cased. This only ever sets ARQUIVADO
	 * and never clears an existing mapa. The exclusions matter because 'desarquivado
	 * definitivamente' contains 'arquivado definitivamente', so without them a reopening would be
	 * mapped as archived.
	 */
	public void setDescricaoMapping(String descricao)
	{
		setDescricaoSimple(descricao);

		String descrLower = descricao.toLowerCase();

		if(descrLower.contains("arquivado definitivamente")
			|| descrLower.contains("arquivados os autos definitivamente")
			|| descrLower.contains("arquivado o processo"))
		{
			if(!descrLower.contains("desarquivado")
			&& !descrLower.contains("provisoriamente"))
			{
				setAndamentoMapa(AndamentoMapa.ARQUIVADO);
			}
		}
	}

	public void setNovo(boolean novo) {
		this.novo = novo;
	}

	public void setSistemaTribunal(SistemaTribunal sistemaTribunal) {
		this.sistemaTribunal = sistemaTribunal;
	}

	@Override
	public String toString()
	{
		return Strings.concat(date, ": ", descricao);
	}
}
