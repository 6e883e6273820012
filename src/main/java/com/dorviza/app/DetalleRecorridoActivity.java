package com.dorviza.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.clases.RutaAdjunto;
import com.dorviza.persistencia.helper.DbAdapterHelper;
import com.dorviza.utilidades.FileUtils;
import com.dorviza.utilidades.FormularioUtils;

/**
 * <H1> Clase DetalleRecorridoActivity </H1>
 * 
 * <p>
 * Esta clase implementa la actividad donde se ven los detalles de un 
 * recorrido concreto. La finalidad es que el usuario tenga la total
 * información del recorrido. 
 * </p>
 * 
 */
public class DetalleRecorridoActivity extends SherlockActivity {
	/** Tag con el nombre */
	private static final String TAG = "DetalleRecorridoActivity TmR";
	/** Elementos del layout concretos */
	private TextView fecha;
	private TextView hora;
	private TextView km;
	private TextView adjuntos;
	private EditText nombre;
	private EditText comentarios;
	private DbAdapterHelper dbAdapterHelper;
	/** Identificador para el recorrido concreto que se consulta */
	private Long mRowId;
	/** Recorrido concreto */
	private Recorrido r;
	/** Fichero temporal por si saca una foto */
	private Uri uriSavedImage;
	private ImageButton badjuntos;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle estado) {
		super.onCreate(estado);
		dbAdapterHelper = new DbAdapterHelper(this);
		setContentView(R.layout.activity_detalle);
		inicializarControlesLayout();
		obtenerCampos();

	}

	/**
	 * Obtiene los datos del recorrido
	 */
	private void obtenerCampos() {
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong gives 0 when the key is missing. So mRowId is null only when the intent
		// has no extras at all, and then r is not assigned.
		mRowId = (extras != null) ? extras.getLong("_id") : null;

		// Recuperamos el recorrido de la BD si existe
		if (mRowId != null) {
			r = dbAdapterHelper.getRecorridoPorId(new Recorrido(), mRowId);
			nombre.setText(r.getNombre());
			fecha.setText(r.getFecha());
			hora.setText(r.getHora());
			comentarios.setText(r.getComentarios());
			km.setText(r.getKilometrosString());

			// A null attachment list means there are none: the count shows 0 and the attachments
			// button is hidden. It is shown again only after a photo is added.
			if (r.getRutasAdjuntos() != null) {
				adjuntos.setText(String.valueOf(r.getRutasAdjuntos().size()));
			} else {
				adjuntos.setText("0");
				badjuntos.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Changes are written to the database before the id is put in the bundle.
		guardarEstado();
		outState.putSerializable("_id", mRowId);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saving runs on every pause, including when the camera or the image grid opens, so edits
		// persist before those screens take over.
		guardarEstado();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (dbAdapterHelper != null) {
			dbAdapterHelper.cerrar();
			dbAdapterHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the recorrido from the database and replaces r. This uses the helper
		// created in onCreate, which is nulled only in onDestroy.
		obtenerCampos();
		if (dbAdapterHelper == null) {
			dbAdapterHelper = new DbAdapterHelper(this);
		}

	}

	/**
	 * Guarda el estado del recorrido
	 */
	private void guardarEstado() {

		// Empty fields are skipped, so clearing the name or comments in the form keeps the
		// previous value.
		if (!FormularioUtils.isTextViewVacio(comentarios)) {
			r.setComentarios(FormularioUtils.getTextViewString(comentarios));
		}

		if (!FormularioUtils.isTextViewVacio(nombre)) {
			r.setNombre(FormularioUtils.getTextViewString(nombre));
		}

		dbAdapterHelper.setRecorridoBD(r);

	}

	/**
	 * Inicializa los datos de la interfaz
	 */
	protected void inicializarControlesLayout() {
		fecha = (TextView) findViewById(R.id.fecha);
		hora = (TextView) findViewById(R.id.hora);
		km = (TextView) findViewById(R.id.kilometros);
		nombre = (EditText) findViewById(R.id.nombre);
		comentarios = (EditText) findViewById(R.id.comentarios);
		adjuntos = (TextView) findViewById(R.id.adjuntos);
		badjuntos = (ImageButton) findViewById(R.id.badjuntos);
	}

	/**
	 * Desabilita la edicion de los EditText
	 */
	protected void desabilitarEditText() {
		nombre.setEnabled(false);
		comentarios.setEnabled(false);

	}

	/**
	 * Habilita la edicion de los EditText
	 */
	protected void habilitarEditText() {
		nombre.setEnabled(true);
		comentarios.setEnabled(true);
	}

	/**
	 * Pulsar boton de camara.
	 * 
	 * @param v
	 */
	public void foto(View v) {
		try {
			if (r.isRecorridoValido()) {
				if (FileUtils.isDeviceSupportCamera(getApplicationContext())) {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The output URI is kept in a field because onActivityResult needs it to
					// record the file. Request code 1 marks the camera result.
					uriSavedImage = FileUtils.getOutputMediaFileUri();
					if (uriSavedImage != null) {
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								uriSavedImage);
						startActivityForResult(cameraIntent, 1);
					} else {
						// Sin almacenamiento externo no hay donde guardar la foto
						Toast.makeText(getApplicationContext(),
								R.string.advertencia_almacenamiento, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.advertencia_camara, Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.advertencia_faltan_campos, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ver los adjuntos
	 * 
	 * @param v
	 */
	public void verAdjuntos(View v) {

		Intent i = new Intent(this, GridImagenesActivity.class);
		Gson gson = new Gson();
		// The grid receives the recorrido as JSON. Request code 2 makes onActivityResult reload
		// the fields on return, so the count reflects changes made there.
		String r_json = gson.toJson(r);
		i.putExtra("Recorrido", r_json);
		startActivityForResult(i, 2);

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 1)) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					// If the camera app returns a URI, it replaces the one passed as EXTRA_OUTPUT;
					// otherwise the prepared one is used.
					uriSavedImage = data.getData();
				}
				// Guardamos el fichero en la BD
				long idRuta;
				// The attachment list is created on the first photo.
				if (r.getRutasAdjuntos() == null) {
					r.inicialiceRutasAdjuntos();
				}

				// Guardamos el id de la imagen guardada
				idRuta = dbAdapterHelper.setImagenBD(r,
						uriSavedImage.getPath());
				// Añadimos la nueva imagen al recorrido
				r.addRutasAdjuntos(new RutaAdjunto(idRuta, uriSavedImage
						.getPath()));

				// Actualizamos el estado del icono.
				badjuntos.setVisibility(View.VISIBLE);
			}
		} else if ((requestCode == 2))
			obtenerCampos();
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
		// Items are hidden by position, so this depends on the order of items in R.menu.inicio.
		MenuItem mainmenu = menu.getItem(2);

		mainmenu.setVisible(false);

		MenuItem mapa = menu.getItem(1);
		mapa.setVisible(false);

		return true;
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
}
