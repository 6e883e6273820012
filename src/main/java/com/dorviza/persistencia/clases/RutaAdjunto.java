/*
 * Pairs an attachment id with its path string; the no-argument constructor leaves them at 0 and
 * null until the setters fill them.
 */
package com.dorviza.persistencia.clases;

public class RutaAdjunto {
    long id_adjunto;
    String ruta;

    public long getId_adjunto() {
        return id_adjunto;
    }

    public void setId_adjunto(long id_adjunto) {
        this.id_adjunto = id_adjunto;
    }

    public String getRuta() {

        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public RutaAdjunto(long id_adjunto, String ruta) {

        this.id_adjunto = id_adjunto;
        this.ruta = ruta;
    }
    public RutaAdjunto(){

    }
}
