package com.dorviza.utilidades;

import android.util.Patterns;
import android.widget.TextView;

public class FormularioUtils {

	/** El texto del campo tal como se escribió, sin espacios a los lados */
	public static String getTextViewString(TextView campo) {
		return campo.getText().toString().trim();
	}

	public static boolean isTextViewVacio(TextView campo) {
		return getTextViewString(campo).length() == 0;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Los adaptadores guardan el texto con ContentValues, que ya enlaza los valores, y luego lo
	 * comparan y lo abren tal cual: se devuelve sin cambios, apóstrofos incluidos.
	 */
	public static String sqlEscapeString(String cadena) {
		return cadena;
	}
}
