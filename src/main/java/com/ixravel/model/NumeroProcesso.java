/*
 * Holds a case number as a 25-character formatted string laid out as NNNNNNN-DD.YYYY.J.TT.OOOO and
 * reads its parts by fixed substring offsets. validaTudo checks, in order, the layout, the year
 * range and the mod 97 check digits. setNumeroWithoutFormat turns a bare 20-digit string into this
 * layout. validateFileNumeroProcesso runs the digit check over each token of a text file.
 */
package com.ixravel.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

import util.Utils;

public class NumeroProcesso {

	/**
	 * This is the formatted form. Every part getter slices it at fixed positions, so it must have
	 * at least 25 characters or they throw StringIndexOutOfBoundsException.
	 */
	public String numero;

	public NumeroProcesso()
	{

	}

	private String calcula()
	{
		String primeiroBloco = getFirst7NumeroProcesso();
		String anoBloco = getYear();
		String justicaBloco = getJustica() + getTribunal();
		String finalBloco = getVara();

		long numero = Long.parseLong(primeiroBloco);
		long ano = Long.parseLong(anoBloco);
		long jt = Long.parseLong(justicaBloco);
		long fim = Long.parseLong(finalBloco);

		String digVerif = calcula_mod97(numero, ano, jt, fim);

		return digVerif;
	}

	// check digits by mod 97, computed in parts to stay within long range
	private String calcula_mod97(long numero, long ano, long jt, long fim)
	{
		long restoDividido;

		String stNum1;
		String stNum2;
		String stNum3;
		String stNum;

		stNum1 = preencheZeros(numero, 7);
		restoDividido = Long.parseLong(stNum1) % 97;
		stNum2 = preencheZeros(restoDividido, 2);

		stNum2 += preencheZeros(ano, 4);
		stNum2 += preencheZeros(jt, 3);

		restoDividido = Long.parseLong(stNum2) % 97;

		stNum3 = preencheZeros(restoDividido, 2);

		stNum = stNum3 + preencheZeros(fim, 4);

		stNum += "00";

		restoDividido = Long.parseLong(stNum) % 97;
		// Subtracting the remainder from 98 makes the digits validate. With the placeholder '00'
		// the number leaves remainder r, and putting 98-r in its place leaves 98, which is 1 mod
		// 97, the value valida_mod97 tests for.
		stNum = preencheZeros(98l - restoDividido, 2);

		return stNum;
	}

	/**
	 * Left-pads n with zeros to the given width and returns longer numbers unchanged; for example
	 * (7, 2) gives '07' and (2020, 2) gives '2020'.
	 */
	private String preencheZeros(long n, int digitosNumero)
	{
		String sNumero, sZeros;

		sNumero = String.valueOf(n);
		sZeros = "";

		if(digitosNumero < sNumero.length()) return sNumero;

		for(int i=0; i < digitosNumero - sNumero.length();i++){
			sZeros += "0";
		}
		sZeros += sNumero;
		return sZeros;
	}

	/**
	 * Rebuilds the number in three chunks, carrying each remainder forward as two leading digits.
	 * With sequence 1234567, year 2020, jt 826 and origin 0100: 1234567 % 97 = 48, then
	 * '482020826' % 97 = 84, then '84010000' % 97 = 46. So check digits 52 give '84010052' % 97 =
	 * 1, and the number is valid.
	 */
	private boolean valida_mod97(long numero, long digVerif, long ano, long jt, long fim)
	{
		long restoDividido;
		boolean procValido;

		String stNum1;
		String stNum2;
		String stNum3;
		String stNum;

		stNum1 = preencheZeros(numero, 7);
		restoDividido = Long.parseLong(stNum1) % 97;
		stNum2 = preencheZeros(restoDividido, 2);

		stNum2 += preencheZeros(ano, 4);
		stNum2 += preencheZeros(jt, 3);

		restoDividido = Long.parseLong(stNum2) % 97;

		stNum3 = preencheZeros(restoDividido, 2);

		stNum = stNum3 + preencheZeros(fim, 4);

		stNum += preencheZeros(digVerif, 2);

		restoDividido = Long.parseLong(stNum) % 97;

		if (restoDividido == 1){
			procValido = true;
		}
		else{
			procValido = false;
		}

		return procValido;
	}

	/**
	 * Reads whitespace-separated tokens and checks each one as a formatted number with
	 * validaNumeroCalculo only, with no size or year check. It prints each result and returns true
	 * only when no token fails. A token shorter than 25 characters, or one with non-digit parts,
	 * throws instead of being counted as false.
	 */
	public static boolean validateFileNumeroProcesso(String path) throws FileNotFoundException
	{
        Scanner fileScanner = new Scanner (new File(path));

        ArrayList<String> numProcList = new ArrayList<>();

        while (fileScanner.hasNext()) {
            numProcList.add(fileScanner.next());
        }

        fileScanner.close();

        int countNumProcFalse = 0;
  		for (String numProcString: numProcList) {
  			if(Utils.isEmpty(numProcString)) continue;
  			numProcString = numProcString.trim().replace("\t", "");
  			boolean val = new NumeroProcesso(numProcString, true).validaNumeroCalculo();
  			System.out.println(numProcString + ": " + val);
  			if(!val) {
  				countNumProcFalse++;
  				System.out.println(" --- FALSE FOUND --- ");
  			}
  		}

  		if(countNumProcFalse == 0) {
			System.out.println(" --- FINISHED: ALL TRUE --- ");
			return true;
		} else {
			System.out.println(" --- FINISHED: " + countNumProcFalse + " FALSES --- ");
			return false;
		}
	}

	public String getDigitoVerificador() {
		return numero.substring(8,10);
	}

	public String getFirst7NumeroProcesso() {
		return numero.substring(0, 7);
	}

	/**
	 * Reassembles the sliced parts with separators at the positions the layout defines.
	 */
	public String getFullNumeroTest() {
		return getFirst7NumeroProcesso() + "-" + getDigitoVerificador() + "." + getYear() + "." + getJustica() + "." + getTribunal() + "." + getVara();
	}

	public String getJustica() {
		return numero.substring(16,17);
	}

	public String getNumeroFormatted() {
		return numero;
	}

	public String getNumeroWithoutFormat()
	{
		return getNumeroFormatted().replaceAll("[\\-\\.]","");
	}

	/**
	 * Seventeen digits: sequence, check digits, year and origin, leaving out the J and TT parts.
	 */
	public String getNumeroWithoutJusticaTribunal()
	{
		return getFirst7NumeroProcesso() + getDigitoVerificador() + getYear() + getVara();
	}

	public String getTribunal() {
		return numero.substring(18,20);
	}

	public String getVara() {
		return numero.substring(21,25);
	}

	public String getYear() {
		return numero.substring(11,15);
	}

	public NumeroProcesso(String numero, boolean isFormatted)
	{
		if(isFormatted){
			setNumeroFormatted(numero);
		} else {
			setNumeroWithoutFormat(numero);
		}
	}

	public void setNumeroFormatted(String numeroProcessoFormatted) {
		numero = numeroProcessoFormatted;
	}

	/**
	 * Expects at least 20 characters; for example '00012345620208260100' becomes
	 * '0001234-56.2020.8.26.0100'.
	 */
	public void setNumeroWithoutFormat(String numeroProcesso) {
		setNumeroFormatted(
			numeroProcesso.substring(0, 7) + "-" +
			numeroProcesso.substring(7, 9) + "." +
			numeroProcesso.substring(9, 13) + "." +
			numeroProcesso.substring(13, 14) + "." +
			numeroProcesso.substring(14, 16) + "." +
			numeroProcesso.substring(16, 20));
	}

	public void show()
	{
		Utils.print(numero);
	}

	@Override
	public String toString()
	{
		return getNumeroFormatted();
	}

	/**
	 * Accepts years from 1900 through the year after the current one from Utils.calendar(), both
	 * ends included.
	 */
	public boolean validaAno()
	{
		int anoInt = Integer.parseInt(getYear());

		return (anoInt >= 1900
			&& anoInt <= 1 + Utils.calendar().get(Calendar.YEAR)
			);
	}

	public boolean validaNumeroCalculo()
	{
		String numero = getFirst7NumeroProcesso();
		String digverif = getDigitoVerificador();
		String ano = getYear();
		String justica = getJustica();
		String tribunal = getTribunal();
		String fim = getVara();

		long numeroSeq = Long.parseLong(numero);
		long digVerifInt = Long.parseLong(digverif);
		long anoInt = Long.parseLong(ano);
		long jtInt = Long.parseLong(justica + tribunal);
		long fimInt = Long.parseLong(fim);

		boolean valido = valida_mod97(numeroSeq, digVerifInt, anoInt, jtInt, fimInt);

	    return valido;
	}

	public boolean validaSize()
	{
		// After stripping '-' and '.', exactly 20 digits must remain, with the separators where the
		// layout puts them.
		return getNumeroWithoutFormat().length() == 20 && numero.length() == 25 && getFullNumeroTest().equals(numero);
	}

	/**
	 * validaSize runs first because its length tests short-circuit before a too-short number is
	 * sliced. It checks lengths and separators but not digits, so a letter inside a part still
	 * makes the later parse calls throw NumberFormatException.
	 */
	public boolean validaTudo()
	{
		if(!validaSize()) return false;

		if(!validaAno()) return false;

		if(!validaNumeroCalculo()) return false;

		return true;
	}
}
