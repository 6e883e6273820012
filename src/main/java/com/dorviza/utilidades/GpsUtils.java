package com.dorviza.utilidades;

import android.location.Location;

import com.dorviza.persistencia.clases.GeoPunto;

public class GpsUtils {

	/**
	 * Suma a km la distancia en kilómetros desde el punto anterior hasta el nuevo. Sin punto
	 * anterior no se suma nada.
	 */
	public static float calcularKilometros(double latitud, double longitud, float km,
			GeoPunto geoPuntoAnterior) {
		if (geoPuntoAnterior == null) {
			return km;
		}
		float[] metros = new float[1];
		Location.distanceBetween(geoPuntoAnterior.getLatitud(), geoPuntoAnterior.getLongitud(),
				latitud, longitud, metros);
		return km + metros[0] / 1000;
	}
}
