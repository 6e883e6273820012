package com.dorviza.persistencia.clases;

/**
 * Punto del GPS de un recorrido. Viaja como JSON (Gson) en los intents y en las preferences.
 */
public class GeoPunto {
    private double longitud;
    private double latitud;

    public GeoPunto(double longitud, double latitud) {
        this.longitud = longitud;
        this.latitud = latitud;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
