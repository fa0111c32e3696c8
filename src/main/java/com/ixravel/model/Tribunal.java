/*
 * Plain data holder for one court, with public fields and three constructors that fill more or
 * fewer of them.
 */
package com.ixravel.model;

public class Tribunal {
    public int cod;
    public String descricao;
    public int tribunal;
    public int justica;
    public int pausado;
    public int suportaSegredo;
    public String estados;

    public Tribunal(){};

    public Tribunal(int cod){
        this.cod = cod;
    }

    public Tribunal(int cod, String descricao, int tribunal, int justica, int pausado, int suportaSegredo){
        this.cod = cod;
        this.descricao = descricao;
        this.tribunal = tribunal;
        this.justica = justica;
        this.pausado = pausado;
        this.suportaSegredo = suportaSegredo;
    }

    /**
     * Returns descricao, which stays null when the object was built with the no-argument or
     * cod-only constructor.
     */
    @Override
    public String toString() {
        return descricao;
    }
}
