/*
 * Holds one court case: its code, status, number, parties and andamentos, kept in a first-grade
 * list and a second-grade list, plus lookup state such as tribunal, tokens and logins. The
 * contains* methods scan those lists for archiving and grade-transfer entries, initPrimeiroGrau
 * picks a grade from the vara of the number, and setListAndamentoGrau routes a list to the
 * matching field. Dates are stored as text and converted through Utils.dateFormat(), and
 * updateParteChecksum stores an MD5 digest of the parties' JSON form.
 */
package com.ixravel.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jsonutil.JsonUtil;

import util.Utils;
import text.Strings;

public class Processo {

    private int cod;
    /**
     * Fields marked transient are skipped by Java serialization; cod, codStatusProcesso,
     * numeroProcesso, the three lists, forcar and the two date strings are not.
     */
    private transient String codExterno;
    private transient int codEscritorio;
    private transient int aprovado;
    private int codStatusProcesso;
    private transient String descStatusProcesso;
    private transient boolean novo;
    private transient ResultBrowse resultBrowse;
    private NumeroProcesso numeroProcesso;
    /**
     * Starts empty, so the getter returns a list unless a setter passes null;
     * generateParteChecksum hashes its JSON form.
     */
    private List<Parte> listParte = new ArrayList<>();
    /**
     * Holds the first-grade andamentos: getListAndamento and getListAndamentoPrimeiroGrau both
     * read this field, and both matching setters write it.
     */
    private List<Andamento> listAndamento = new ArrayList<>();
    private List<Andamento> listAndamentoSegundoGrau = new ArrayList<>();
    private transient Tribunal tribunal;
    private transient String digitalFisico;
    private transient int pushPendente;
    private boolean forcar = false;
    /**
     * Kept as text in the Utils.dateFormat() pattern; the AsDate accessors convert both ways.
     */
    public String atualizacao;
    /**
     * Same text format as atualizacao, converted both ways by the DataCriacaoAsDate accessors.
     */
    public String dataCriacao;
    private transient int segredo;
    private transient String parteChecksum;

    private transient int tentativas;

    private transient List<Token> listToken;

    private transient List<EscritorioTribunalLogin> escritorioTribunalLoginList;

    public static  final transient String DIGITAL = "DIGITAL";
    public static final transient String FISICO = "FISICO";

    /*
    * verifica se contem um andamento de arquivamento
    * */
    public boolean containsArquivado(){
        boolean result = false;

        // A non-empty first-grade list with no archived entry returns false at once, without
        // looking at the second grade: first [not archived] with second [archived] gives false,
        // while first empty with second [archived] gives true.
        if(getListAndamentoPrimeiroGrau().size() > 0){
            for (Andamento andamento : getListAndamentoPrimeiroGrau()) {
                if (andamento.isArquivado()) {
                    result = true;
                    break;
                }
            }

            if (!result) {
                return false;
            }
        }

        // Reached when the first grade is empty or already matched; after a first-grade match,
        // result stays true whatever this loop finds.
        if(getListAndamentoSegundoGrau().size() > 0) {
            for (Andamento andamento : getListAndamentoSegundoGrau()) {
                if (andamento.isArquivado()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /*
    * verifica se contem um andamento de encaminhamento ao segundo grau
    * */
    public boolean containsEncaminhadoSegundoGrau(){

        boolean result = false;
        // Scans only the first grade and stops at the first match, logging it once.
        for (Andamento andamento : getListAndamentoPrimeiroGrau()) {
            if(andamento.isEncaminhadoSegundoGrau()) {
                result = true;
                Utils.print("FOUND EncaminhadoSegundoGrau");
                break;
            }
        }

        return result;
    }

    /*
    * verifica se contem um retorno do segundo grau para o primeiro grau
    * */
    public boolean containsRetornoPrimeiroGrau(){

        boolean result = false;
        // Scans only the second grade and stops at the first match, logging it once.
        for (Andamento andamento : getListAndamentoSegundoGrau()) {
            if(andamento.isRetornoPrimeiroGrau()) {
                result = true;
                Utils.print("FOUND RetornoPrimeiroGrau");
                break;
            }
        }

        return result;
    }



    /**
     * Hashes the JSON text of listParte with MD5 and returns 32 uppercase hex digits, or null if
     * MD5 is unavailable, after logging the error. Equal JSON text gives an equal checksum, so the
     * result depends on the field order JsonUtil writes.
     */
    public String generateParteChecksum(){
        String partesMd5 = null;
        String listParteJson = JsonUtil.toJson(getListParte());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String[] strsToMd5 = new String[]{ listParteJson };
            for (int i=0; i<strsToMd5.length; i++) {
                // getBytes() uses the platform default charset, so party names with non-ASCII
                // characters can hash differently on machines with different defaults.
                byte[] bytes = strsToMd5[i].getBytes();
                md.update(bytes);
            }
            byte[] bytes = md.digest();

            StringBuffer hexString = new StringBuffer(2 * bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns the signed byte into 0..255: a byte of -1 becomes 255, written FF.
                int val = (int) bytes[i] & 0xff;
                // Pads single-digit values: 10 becomes 0A rather than A, so each byte takes
                // exactly two characters.
                if (val < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(val).toUpperCase());
            }
            partesMd5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Utils.logError("strsToMd5 NoSuchAlgorithmException", e);
        }

        return partesMd5;
    }

    /**
     * Returns null for an empty or null value. Throws ParseException if the text does not match
     * Utils.dateFormat().
     */
    public Date getAtualizacaoAsDate() throws ParseException {
        if(Utils.isEmpty(atualizacao)) return null;
        return Utils.dateFormat().parse(atualizacao);
    }

    /**
     * Same rules as getAtualizacaoAsDate: empty or null text gives null, text in another pattern
     * throws ParseException.
     */
    public Date getDataCriacaoAsDate() throws ParseException {
        if(Utils.isEmpty(dataCriacao)) return null;
        return Utils.dateFormat().parse(dataCriacao);
    }

    /**
     * Needs numeroProcesso set, or the call throws NullPointerException. Vara "0000" yields
     * SEGUNDO_GRAU; any other value, such as "0001", yields PRIMEIRO_GRAU.
     */
    public AndamentoGrau initPrimeiroGrau(){

        if(getNumeroProcesso().getVara().equals("0000")) {
            return AndamentoGrau.SEGUNDO_GRAU;
        }else{
            return AndamentoGrau.PRIMEIRO_GRAU;
        }
    }

    public boolean isBrowserActive(){
        // True for status codes 1, 2, 5, 6, 7 and 9. Archived, rejected, unsupported-tribunal,
        // secret and blocked statuses, and any code outside StatusProcesso, give false.
        return  (getCodStatusProcesso() == StatusProcesso.ENTRADA.getValue() ||
                getCodStatusProcesso() == StatusProcesso.ATIVO.getValue() ||
                getCodStatusProcesso() == StatusProcesso.PENDENTE_APROVACAO.getValue() ||
                getCodStatusProcesso() == StatusProcesso.ERRO_PROCESSO_ENTRADA.getValue() ||
                getCodStatusProcesso() == StatusProcesso.ERRO_ATIVO.getValue() ||
                getCodStatusProcesso() == StatusProcesso.PROCESSO_NAO_ENCONTRADO.getValue() );
    }

    /**
     * isProcessingApp and isProcessingWeb both test only for ENTRADA (6), so they always return
     * the same value.
     */
    public boolean isProcessingApp(){
        return (getCodStatusProcesso() == StatusProcesso.ENTRADA.getValue());
    }

    public boolean isProcessingWeb(){
        return (getCodStatusProcesso() == StatusProcesso.ENTRADA.getValue());
    }


    /**
     * A null date clears the text; otherwise it is formatted with Utils.dateFormat(), so
     * getAtualizacaoAsDate can parse it back.
     */
    public void setAtualizacaoAsDate(Date d) {
        if(d == null){
            atualizacao = null;
        }else{
            atualizacao = Utils.dateFormat().format(d);
        }
    }

    public void setDataCriacaoAsDate(Date d) {
        if(d == null){
            dataCriacao = null;
        }else{
            dataCriacao = Utils.dateFormat().format(d);
        }
    }


    /**
     * Any grade other than the two handled here only logs a warning and leaves both lists
     * unchanged. A null grade throws NullPointerException at equals.
     */
    public void setListAndamentoGrau(List<Andamento> listAndamento, AndamentoGrau andamentoGrau) {
        if(andamentoGrau.equals(AndamentoGrau.PRIMEIRO_GRAU)) {
            this.setListAndamentoPrimeiroGrau(listAndamento);
        }else if (andamentoGrau.equals(AndamentoGrau.SEGUNDO_GRAU)){
            this.setListAndamentoSegundoGrau(listAndamento);
        }else{
            Utils.warn("ERROR: setListAndamento ELSE");
        }
    }


    @Override
    public String toString() {
        String nomeTribunal = "none";
        if(this.getTribunal() != null){
            nomeTribunal = Strings.concat("(",this.getTribunal().toString(), ")");
        }
        String nomeResultBrowse = "none";
        if(this.getResultBrowse() != null){
            nomeResultBrowse = this.getResultBrowse().name();
        }
        return "PROCESSO Cod: '"+this.getCod()+"' Numero: '"+this.getNumeroProcesso()+"' digitalFisico: '"+this.getDigitalFisico()+"' tribunal: "+ nomeTribunal +" statusProcesso: '"+this.descStatusProcesso+"'("+this.codStatusProcesso+") resultBrowse: '"+nomeResultBrowse+"' atualizacao: '"+ this.getAtualizacaoFormattedDate()+"'";
    }

    public String toStringSimple() {
        return getNumeroProcesso() +" ("+getCod()+")";
    }



    public int getAprovado() {
        return aprovado;
    }

    /**
     * Returns the stored text unchanged: already in the Utils.dateFormat() pattern, or null.
     */
    public String getAtualizacaoFormattedDate() {
        return atualizacao;
    }

    public int getCod() {
        return cod;
    }

    public int getCodEscritorio() {
        return codEscritorio;
    }

    public String getCodExterno() {
        return codExterno;
    }

    public int getCodStatusProcesso() {
        return codStatusProcesso;
    }

    public String getDescStatusProcesso() {
        return descStatusProcesso;
    }

    public String getDigitalFisico() {
        return digitalFisico;
    }

    public List<EscritorioTribunalLogin> getEscritorioTribunalLoginList() {
        return escritorioTribunalLoginList;
    }

    public boolean getForcar() {
        return forcar;
    }

    /**
     * Reads the same field as getListAndamentoPrimeiroGrau.
     */
    @Deprecated
    public List<Andamento> getListAndamento() {
        return listAndamento;
    }

    public List<Andamento> getListAndamentoPrimeiroGrau() {
        return listAndamento;
    }

    public List<Andamento> getListAndamentoSegundoGrau() {
        return listAndamentoSegundoGrau;
    }

    public List<Parte> getListParte() {
        return listParte;
    }

    public List<Token> getListToken() {
        return listToken;
    }

    public NumeroProcesso getNumeroProcesso() {
        return numeroProcesso;
    }

    public String getParteChecksum() {
        return parteChecksum;
    }

    public int getPushPendente() {
        return pushPendente;
    }

    public ResultBrowse getResultBrowse() {
        return resultBrowse;
    }

    public int getSegredo() {
        return segredo;
    }

    public int getTentativas() {
        return tentativas;
    }

    public Tribunal getTribunal() {
        return tribunal;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setAprovado(int aprovado) {
        this.aprovado = aprovado;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public void setCodEscritorio(int codEscritorio) {
        this.codEscritorio = codEscritorio;
    }

    public void setCodExterno(String codExterno) {
        this.codExterno = codExterno;
    }

    public void setCodStatusProcesso(int codStatusProcesso) {
        this.codStatusProcesso = codStatusProcesso;
    }

    public void setDescStatusProcesso(String descStatusProcesso) {
        this.descStatusProcesso = descStatusProcesso;
    }

    public void setDigitalFisico(String digitalFisico) {
        this.digitalFisico = digitalFisico;
    }

    public void setEscritorioTribunalLoginList(List<EscritorioTribunalLogin> escritorioTribunalLoginList) {
        this.escritorioTribunalLoginList = escritorioTribunalLoginList;
    }

    public void setForcar(boolean forcar) {
        this.forcar = forcar;
    }

    /**
     * Writes the same field as setListAndamentoPrimeiroGrau.
     */
    @Deprecated
    public void setListAndamento(List<Andamento> listAndamento) {
        this.listAndamento = listAndamento;
    }

    public void setListAndamentoPrimeiroGrau(List<Andamento> listAndamentoPrimeiroGrau) {
        this.listAndamento = listAndamentoPrimeiroGrau;
    }

    public void setListAndamentoSegundoGrau(List<Andamento> listAndamentoSegundoGrau) {
        this.listAndamentoSegundoGrau = listAndamentoSegundoGrau;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show here; parteChecksum is not
     * refreshed by this call.
     */
    public void setListParte(List<Parte> listParte) {
        this.listParte = listParte;
    }

    public void setListToken(List<Token> listToken) {
        this.listToken = listToken;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }
    /**
     * Builds a new NumeroProcesso from the text and the clean flag, replacing any earlier number.
     */
    public void setNumeroProcesso(String numeroProcesso, boolean clean) {
        this.numeroProcesso = new NumeroProcesso(numeroProcesso, clean);
    }

    public void setParteChecksum(String parteChecksum) {
        this.parteChecksum = parteChecksum;
    }

    public void setPushPendente(int pushPendente) {
        this.pushPendente = pushPendente;
    }

    public void setResultBrowse(ResultBrowse resultBrowse) {
        this.resultBrowse = resultBrowse;
    }

    public void setSegredo(int segredo) {
        this.segredo = segredo;
    }

    public void setTentativas(int tentativas) {
        this.tentativas = tentativas;
    }

    public void setTribunal(Tribunal tribunal) {
        this.tribunal = tribunal;
    }

    /**
     * Neither setListParte nor changes to the list update parteChecksum; this method recomputes
     * and stores it.
     */
    public void updateParteChecksum() {
        this.setParteChecksum(generateParteChecksum());
    }
}
