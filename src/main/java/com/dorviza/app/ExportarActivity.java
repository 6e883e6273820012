package com.dorviza.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorviza.persistencia.adapter.VariosDbAdapter;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;
import com.dorviza.utilidades.DatePickerFragment;
import com.dorviza.utilidades.FileUtils;
import com.dorviza.utilidades.FormularioUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <H1> Clase ExportarActivity </H1>
 * 
 * <p>
 * Esta clase crea el layout para que el usuario pueda exportar todos los
 * datos de los recorridos realizados en un periodo de tiempo escogido.
 * Los datos se guardan en un fichero csv y las imagenes vinculadas a
 * estos recorridos se guardan en zip. Todo se encapsula en una alerta
 * donde el usuario escoge la aplicación por donde enviarlo.
 * </p>
 * 
 */
public class ExportarActivity extends SherlockFragmentActivity implements
		DatePickerFragment.DatePickerFragmentListener {

	/** Tag con el nombre */
	private static final String TAG = "ExportarActivity TmR";
	/** Conexión con la bdmediante el adapter */
	protected DbAdapterHelper dbAdapter;
	/** Para poder saber que fecha ha pulsado, si el botón inicio o el de final */
	protected int boton;
	/** Campos con las textview que se usan en la activity */
	protected EditText fechaInicio;
	protected EditText correo;
	protected EditText fechaFin;
	/** Variables asosiadas a los campos anteriores */
	protected String fechaInicioS;
	protected String fechaFinS;
	protected String para;

	/** Recurso */
	protected File csv = null;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle estado) {
		super.onCreate(estado);
		setContentView(R.layout.activity_exportar);

		dbAdapter = new DbAdapterHelper(getApplicationContext());
		inicializarControles();

	}

	/**
	 * Este método asocia los campos y les genera un evento onclik que desencadena la
	 * modal con los datos
	 */
	protected void inicializarControles() {
		fechaInicio = (EditText) findViewById(R.id.fechaInicio);
		fechaInicio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				elegirFecha(R.id.fechaInicio);

			}
		});

		fechaFin = (EditText) findViewById(R.id.fechaFin);
		fechaFin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				elegirFecha(R.id.fechaFin);
			}

		});

		// The end date defaults to today, and the start date is left empty and must be picked.
		// onResume calls this method again, so a chosen end date is reset to today whenever the
		// activity resumes.
		fechaFin.setText(ponerFechaActual());

		correo = (EditText) findViewById(R.id.correo);
		// The address is prefilled from settings; a null value leaves the field as it is.
		String email = dbAdapter.getValorForClave(VariosDbAdapter.EMAIL);
		if (email != null) {
			correo.setText(email);
		}

	}

	/**
	 * Pulso el boton de enviar
	 */
	public void enviar(View v) {

		fechaInicioS = ((TextView) findViewById(R.id.fechaInicio)).getText()
				.toString();
		fechaFinS = ((TextView) findViewById(R.id.fechaFin)).getText()
				.toString();

		para = ((TextView) findViewById(R.id.correo)).getText().toString()
				.trim();

		if (esValidoFormulario()) {

			if (esFechaValida()) {

				Intent email;
				try {

					// Declaramos los campos del correo
					String subject = "Dietas de kilometraje desde el "
							+ fechaInicio.getText().toString() + " hasta el "
							+ fechaFin.getText().toString();
					ArrayList<Uri> uris = crearAdjuntos();
					// crearAdjuntos returns null when the query gives null or building the files
					// fails. Otherwise the list holds at least the CSV URI, so an empty query
					// result still sends a CSV.
					if (uris != null && uris.size() > 0) {
						email = new Intent(Intent.ACTION_SEND_MULTIPLE);

						email.putExtra(Intent.EXTRA_EMAIL,
								new String[] { para });
						email.putExtra(Intent.EXTRA_SUBJECT, subject);
						email.setType("plain/text");
						String message = "";
						email.putExtra(Intent.EXTRA_TEXT, message);
						email.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
								uris);
						startActivity(Intent.createChooser(email,
								"Elige un cliente de email :"));

					} else {
						Toast.makeText(getApplicationContext(),
								R.string.correo_csv_incorrecto,
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			} else {

				Toast.makeText(getApplicationContext(),
						R.string.toastFormularioErroneo, Toast.LENGTH_LONG)
						.show();

			}

		} else {
			Toast.makeText(getApplicationContext(),
					R.string.toastFormularioIncompleto, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Pone la fecha actual
	 * 
	 * @return
	 */
	public String ponerFechaActual() {
		Calendar c = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = sdf.format(c.getTime());
		Log.d(TAG, "Se ha puesto la fecha actual :" + formattedDate);
		return formattedDate;
	}

	/**
	 * Este método se encarga de añadir todos los ficheros y generar las uri
	 * necesarias
	 * 
	 * @return
	 */
	private ArrayList<Uri> crearAdjuntos() {

		ArrayList<Uri> uris = new ArrayList<Uri>();
		try {

			List<Recorrido> lr = dbAdapter.getRecorridosEntreFechas(
					fechaInicioS, fechaFinS);

			if (lr == null) {
				uris = null;
			} else {
				// Primero creamos el fichero CSV
				String precio = dbAdapter
						.getValorForClave(VariosDbAdapter.PRECIO);
				// The CSV is built first with the stored price per kilometre and is always the
				// first attachment.
				FileUtils.createCachedFile(getApplicationContext(), lr, precio);
				// Añadimos el fichero de la CACHE
				uris.add(Uri
						.parse("content://com.dorviza.provider/Export.csv"));

				// guardamos los zip en la cache, 1 por dia
				for (Recorrido r : lr) {

					// SI tiene adjuntos creamos un ZIP
					if (dbAdapter.getImagenBD(r) != null) {

						// Nombre ZIP
						String nombre = "Image_" + r.getFecha()
								+ "_" + r.getHora();

						FileUtils.createCachedZip(getApplicationContext(),
								nombre, dbAdapter.getImagenBD(r));
						uris.add(Uri
								.parse("content://com.dorviza.provider/" + nombre + ".zip"));

					}
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			uris = null;
		}

		return uris;
	}

	/**
	 * Método para saber si el formulario es valido o no
	 * 
	 * @return Retorna false si el formulario no es válido
	 */
	private Boolean esValidoFormulario() {
		Boolean result = true;
		// Any empty field fails before the email is checked.
		if (fechaInicioS.equalsIgnoreCase("") || fechaFinS.equalsIgnoreCase("")
				|| para.equalsIgnoreCase("")) {
			return false;
		} else if (FormularioUtils.isValidEmail(para)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Método para saber si el rango de fechas esta bien elegido
	 * 
	 * @return true si es valido
	 */
	private Boolean esFechaValida() {
		Boolean esAntes = true;

		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd-MM-yyyy");
		try {

			Date fechaI = formatoDelTexto.parse(fechaInicioS);
			Date fechaF = formatoDelTexto.parse(fechaFinS);

			// The range is inclusive, so the same day for start and end is valid. Unparseable text
			// counts as invalid. The parser is lenient by default, so "32-01-2014" is read as
			// 01-02-2014.
			if (fechaI.before(fechaF) || fechaI.equals(fechaF)) {
				esAntes = true;

			} else {
				esAntes = false;
			}

		} catch (ParseException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			esAntes = false;
		}

		return esAntes;
	}

	/**
	 * Abre la ventana flotante de elegir la fecha
	 * 
	 * @param data
	 */
	public void elegirFecha(int data) {

		switch (data) {
		case R.id.fechaInicio:
			// This records which field the picker should fill: 0 is start, 1 is end. Any other id
			// keeps the previous value.
			boton = 0;
			break;
		case R.id.fechaFin:
			boton = 1;
			break;

		default:
			break;
		}

		// The picker reports back through onFinishDatePickerDialog, which this activity
		// implements.
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");

	}

	/**
	 * Devuelve la fecha y pone la fecha en el campo indicado
	 */
	@Override
	public void onFinishDatePickerDialog(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Año, mes, dia
		c.set(year, month, day);

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = sdf.format(c.getTime());

		switch (boton) {
		case 0:
			fechaInicio.setText(formattedDate);
			break;
		case 1:
			fechaFin.setText(formattedDate);
			break;

		default:
			break;
		}

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The helper is closed on every pause and recreated in onResume before the controls are
		// rebuilt, because inicializarControles reads the email through it.
		if (dbAdapter != null) {
			dbAdapter.cerrar();
			dbAdapter = null;
		}
		super.onPause();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		if (dbAdapter == null) {
			dbAdapter = new DbAdapterHelper(getApplicationContext());
		}
		inicializarControles();
		super.onResume();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean devuelve = true;
		switch (item.getItemId()) {

		case R.id.ajustes: {
			Intent i = new Intent(this, Configuracion.class);
			// No onActivityResult is defined here, so the results of these screens are not used.
			startActivityForResult(i, 5);
			break;
		}

		case R.id.info: {
			Intent infoActivity = new Intent(this, Manual.class);
			startActivityForResult(infoActivity, 1);
			break;
		}

		default:
			devuelve = super.onOptionsItemSelected(item);

		}
		return devuelve;

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.inicio, menu);
		// This hides the third item of R.menu.inicio by position, so it depends on the menu's item
		// order.
		MenuItem mainmenu = menu.getItem(2);

		mainmenu.setVisible(false);
		return true;
	}
}
