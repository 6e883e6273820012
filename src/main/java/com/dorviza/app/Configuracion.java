package com.dorviza.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorviza.persistencia.adapter.VariosDbAdapter;
import com.dorviza.persistencia.helper.DbAdapterHelper;
import com.dorviza.utilidades.FormularioUtils;

/**
 * <H1> Clase Configuracion </H1>
 * 
 * <p>
 * Esta clase se encarga de implementar una actividad donde el usuario
 * inicialmente pone toda la configuración de su usuario. La configuración
 * guardada se refiere a los ajustes del usuario para el calculo de las
 * dietas de kilometraje(Precio por kilometro y correo donde se mandarán
 * los CSV generados) y borrado de todos los recorridos.
 * </p>
 * 
 */
public class Configuracion extends SherlockActivity {

	/** Tag con el nombre */
	private static final String TAG = "Configuracion TmR";
	/** Conexión con la bdmediante el adapter */
	protected DbAdapterHelper dbAdapterHelper;
	/** Elementos para desactivar el checkbox */
	private CheckBox radio;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle estado) {
		super.onCreate(estado);
		setContentView(R.layout.ajustes);
		TextView emailT = (TextView) findViewById(R.id.email);

		TextView preciokmT = (TextView) findViewById(R.id.precioKm);

		dbAdapterHelper = new DbAdapterHelper(getApplicationContext());
		String precioS = dbAdapterHelper
				.getValueForClave(VariosDbAdapter.PRECIO);

		// Only a non-empty stored price or email replaces the layout's own text, so a first run
		// keeps the layout defaults.
		if (!precioS.equalsIgnoreCase("")) {
			preciokmT.setText(precioS);
		}

		String emailS = dbAdapterHelper.getValueForClave(VariosDbAdapter.EMAIL);

		if (!emailS.equalsIgnoreCase("")) {
			emailT.setText(emailS);
		}

		radio = (CheckBox) findViewById(R.id.radioeliminar);
		radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					// Cuadro de dialogo

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							Configuracion.this);
					alertDialogBuilder
							.setIcon(
									getResources()
											.getDrawable(
													android.R.drawable.ic_dialog_alert))
							.setTitle(R.string.alertDialogBorrarTitle)
							.setMessage(
									R.string.alertDialogBorrarTodosRecorridosMessage)
							.setNegativeButton(
									R.string.alertDialogBorrarNegativeButton,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
							.setPositiveButton(
									R.string.alertDialogBorrarPossitiveButton,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Log.d(TAG,
													"Todos los recorridos borrados");

											dbAdapterHelper
													.eliminarTodosLosRecorridos();
											Toast.makeText(Configuracion.this,
													R.string.recorridosEliminados,
													Toast.LENGTH_LONG).show();
										}
									});
					AlertDialog alert = alertDialogBuilder.create();

					alert.show();

					// This unchecks the box right after the dialog is shown, without waiting for
					// an answer. The box only opens the confirmation and never stays ticked;
					// recorridos are deleted only from the positive button.
					radio.setChecked(false);
				}

			}
		});

	}

	/**
	 * Este método guarda en una base de datos el precio y correo introducido
	 * por el usuario
	 * 
	 * @param v
	 */
	public void guardar(View v) {
		String email;

		email = FormularioUtils.getTextViewString((EditText) findViewById(R.id.email));

		// The email is checked first, so an invalid email is reported even when the price is also
		// wrong. Nothing is stored unless both pass.
		if (FormularioUtils.isValidEmail(email)) {
			String precio = FormularioUtils
					.getTextViewString((EditText) findViewById(R.id.precioKm));
			// A decimal comma is accepted: "0,19" becomes "0.19", and that dotted string is what
			// gets stored.
			precio = precio.replace(",", ".");

			try {
				// The price is parsed only to validate it, and the result is discarded. An empty
				// price also throws and shows the format message.
				Double.valueOf(precio);
				dbAdapterHelper.setVariosBD(VariosDbAdapter.PRECIO, precio);
				dbAdapterHelper.setVariosBD(VariosDbAdapter.EMAIL, email);

				Toast.makeText(getApplicationContext(),
						R.string.mensajeAjustes, Toast.LENGTH_LONG).show();

				Intent i = getIntent();
				// The launching intent goes back with RESULT_OK so the caller can tell the
				// settings were saved.
				setResult(RESULT_OK, i);
				finish();
			} catch (NumberFormatException ex) {
				Toast.makeText(getApplicationContext(), "Mal formato precio",
						Toast.LENGTH_LONG).show();

			}

		} else {
			Toast.makeText(getApplicationContext(),
					R.string.mensaje_email_invalido, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (dbAdapterHelper == null) {
			dbAdapterHelper = new DbAdapterHelper(getApplicationContext());
		}

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The helper is closed and dropped on every pause and rebuilt in onResume. guardar and the
		// delete dialog therefore rely on the activity being resumed.
		if (dbAdapterHelper != null) {
			dbAdapterHelper.cerrar();
			dbAdapterHelper = null;
		}
		super.onPause();
	}

}
