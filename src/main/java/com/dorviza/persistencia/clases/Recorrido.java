/*
 * Holds one trip record: name, comments, date and time as strings, a GeoPunto, a distance in
 * kilometres and a list of attachment paths. isRecorridoValido checks the required text fields,
 * and getKilometrosString and toCompartirString format the record for display and sharing. The
 * no-argument constructor leaves the attachment list null, so inicialiceRutasAdjuntos must run
 * before addRutasAdjuntos.
 */
package com.dorviza.persistencia.clases;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Recorrido {
    private Long id;
    private String nombre;
    private String comentarios;
    private String fecha;
    private String hora;
    private GeoPunto geoPunto;
    private float kilometros;
    private List<RutaAdjunto> rutasAdjuntos;

    /**
     * Every text field starts as an empty string, so isRecorridoValido and toCompartirString can
     * call string methods on it; the attachment list is left null.
     */
    public Recorrido(){
        this.nombre = "";
        this.comentarios = "";
        this.fecha = "";
        this.hora = "";
        this.geoPunto = null;
        this.kilometros=0 ;
        this.rutasAdjuntos = null;
    }
    /**
     * The distance arrives as a whole long and is widened to float, so fractional kilometres can
     * only be set later through setKilometros.
     */
    public Recorrido(String nombre, String comentarios, String fecha, String hora, GeoPunto geoPunto, long kilometros) {
        this.nombre = nombre;
        this.comentarios = comentarios;
        this.fecha = fecha;
        this.hora = hora;
        this.geoPunto = geoPunto;
        this.kilometros = kilometros;
        this.rutasAdjuntos = new ArrayList<>();
    }

    /**
     * Indica si el recorrido es válido, es decir, si posee un valor válido para la fecha, el nombre y la hora
     */
    public boolean isRecorridoValido() {
        // Comentarios is not required, and the three required fields must be non-null because
        // equalsIgnoreCase is called on them.
        if (!this.nombre
                .equalsIgnoreCase("") && !this.fecha.equalsIgnoreCase("") && !this.hora.equalsIgnoreCase(""))
            return true;
        else
            return false;

    }

    /* ------------------------------------------------------------- */
    /* -------------- GETTERS Y SETTERS ---------------------------- */
    /* ------------------------------------------------------------- */

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public GeoPunto getGeoPunto() {
        return geoPunto;
    }

    public void setGeoPunto(GeoPunto geoPunto) {
        this.geoPunto = geoPunto;
    }

    public float getKilometros() {
        return kilometros;
    }
    public String getKilometrosString(){
        DecimalFormat form= new DecimalFormat("0.00");

        // The pattern always gives two decimals and no grouping, so the only possible comma is a
        // locale's decimal separator; for example, 3.456 formats as 3,46 in such a locale and
        // becomes 3.46.
        return  form.format(kilometros).replace(",", ".");
    }

    public void setKilometros(float kilometros) {
        this.kilometros = kilometros;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<RutaAdjunto> getRutasAdjuntos() {
        return rutasAdjuntos;
    }

    public void addRutasAdjuntos(RutaAdjunto rutaAdjuntos) {
        // Throws while the list is still null, as it is after the no-argument constructor until
        // inicialiceRutasAdjuntos runs.
        this.rutasAdjuntos.add(rutaAdjuntos);
    }
    public void inicialiceRutasAdjuntos(){
        // Replaces any existing list and drops the attachments already added.
        this.rutasAdjuntos=new ArrayList<RutaAdjunto>();
    }

    /* -------------------------------------------------------- */
    /* ---------- FUNCIONES ADMINISTRATIVAS AUXILIARES -------- */
    /* -------------------------------------------------------- */
    @Override
    public String toString() {
        return "Recorrido{" +
                "id=" + id +
                ", nombre='" + nombre + '\'' +
                ", comentarios='" + comentarios + '\'' +
                ", fecha='" + fecha + '\'' +
                ", hora='" + hora + '\'' +
                ", geoPunto=" + geoPunto +
                ", kilometros=" + kilometros +
                ", rutasAdjuntos=" + rutasAdjuntos +
                '}';
    }

    public String toCompartirString() {
        String cadena = "Recorrido" +
                "\n nombre: " + nombre +'\n';
        // Comments made only of whitespace are left out of the shared text.
        if (!this.comentarios.trim ().equalsIgnoreCase (""))
            cadena = cadena + "comentarios: " + comentarios + "\n";
        // Kilometres use float's toString followed by a closing period, so 12.5 yields kilometros:
        // 12.5.
        cadena = cadena + "fecha: " + fecha +
                '\n' + "hora: " + hora + '\n' +
                "kilometros: " + kilometros + '.';
        return cadena;
    }


}
