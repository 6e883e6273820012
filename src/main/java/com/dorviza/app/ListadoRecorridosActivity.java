package com.dorviza.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorviza.persistencia.DbConstant;
import com.dorviza.persistencia.adapter.RecorridosCursorAdapter;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;

/**
 * Lists all Recorridos with a search box that filters by name or date. Tapping a row opens a menu
 * with detail, delete and share options.
 */
public class ListadoRecorridosActivity extends ListActivity {

	private static final String TAG = "ListadoRecorridosActivity TmR";
	private static final int ACTIVITY_EDIT = 1;

	private DbAdapterHelper dbAdapter;
	private RecorridosCursorAdapter recorridosAdapter;
	private String filtro;
	private ListView lista;
	private Cursor cursor;
	private TextWatcher buscador;
	/**
	 * Static, so it holds the tapped row until the dialog callback reads it; it is shared by every
	 * instance.
	 */
	static int posicion;
	static boolean loaded = false;
	EditText inputSearch;
	RadioButton rbNombre;
	RadioButton rbFecha;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorridos_list);

		rbNombre  = (RadioButton) findViewById(R.id.nombre);
		rbFecha   = (RadioButton) findViewById(R.id.fecha);

		lista = (ListView) this.findViewById(android.R.id.list);
		inputSearch = (EditText) this.findViewById(R.id.inputSearch);  
	}

	@Override
	protected void onResume(){
		super.onResume();

		if (!loaded){
			loaded = true;
		} else{
			Log.d(TAG, "Refrescando ListView");
		}
		consultar();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		// cursor was set by consultar in an earlier onResume, and a restart always follows one.
		cursor.requery();
	}

	/* Hago consulta de todos los recorridos
	 */
	private void consultar(){
		// Stop managing the previous cursor
		// this will make sure it doesn't leak if we call onResume multiple times.
		if(cursor != null) {
			// The old cursor is released and closed before it is replaced, so repeated resumes do not
			// pile up cursors.
			stopManagingCursor(cursor);
			cursor.close();
		}
		// Ensure that dbHelper member object is instantiated
		if(dbAdapter == null){
			// dbAdapter is closed and nulled after a delete, on activity result, on back and on
			// destroy, so it is rebuilt here.
			dbAdapter = new DbAdapterHelper(this);
		}

		cursor = dbAdapter.getCursorTodosRecorridos(null);
		// Start managing the cursorRecorrido through the activity
		startManagingCursor(cursor);

		// An existing adapter takes the new cursor in place of its old one.
		if(recorridosAdapter == null){
			// Now create a new list adapter bound to the cursor.
			recorridosAdapter = new RecorridosCursorAdapter(this, cursor);
		} else {
			recorridosAdapter.changeCursor(cursor);
		}
		// Set the list adapter for the ListView
		lista.setAdapter(recorridosAdapter);

		// A partir de API 11 se muestra siempre la barra de desplazamiento rápido
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lista.setFastScrollAlwaysVisible(true);
			lista.setFastScrollEnabled(true);
		}

		// Filtrado de la lista según el texto de búsqueda, con un solo escuchador
		lista.setTextFilterEnabled(true);
		inputSearch.removeTextChangedListener(buscador);
		buscador = new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				Log.d(TAG,"dentro del datos cambiados");
				// The filter closes the adapter's cursor, so the activity must not requery it
				stopManagingCursor(cursor);
				recorridosAdapter.getFilter().filter(cs.toString());   
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {                          
			}

			public void afterTextChanged(Editable arg0) {             
			}
		};
		inputSearch.addTextChangedListener(buscador);

		recorridosAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			// Runs on the filter's worker thread. Any exception produces a null cursor.
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = null;
				try {
					Log.i("Listado","dentro del filtrado");
					// 0: filtrar por nombre, 1: filtrar por fecha
					int campo = 0;
					if (rbNombre.isChecked())
						campo = 0;
					if (rbFecha.isChecked())
						campo = 1;
					// Filtro los recorridos por el campo seleccionado
					cursor = dbAdapter.filtarRecorridos(constraint.toString(), campo);
				} catch (Exception e) {               
				}
				return cursor;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);

		// The switch below depends on this array order: 0 detail, 1 delete, 2 share.
		final String[] items = getResources().getStringArray(R.array.itemsListado);

		posicion = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item ) {
				case 0:
					Intent detRecorridoIntent = new Intent(getApplicationContext(), DetalleRecorridoActivity.class);
					// getItem moves the adapter's cursor to posicion before _id is read.
					Cursor c = (Cursor) recorridosAdapter.getItem(posicion);
					long key = c.getLong(c.getColumnIndex(DbConstant.C_COLUMNA_ID));
					detRecorridoIntent.putExtra("_id", key);
					// Whatever the result, onActivityResult reloads the list.
					startActivityForResult(detRecorridoIntent, ACTIVITY_EDIT);
					break;
				case 1:
					// After the delete, the DB helper and adapter are dropped so that consultar
					// rebuilds both from the new row set.
					dbAdapter.eliminarRecorridoBDPorID(id);
					// Close dbAdapter object                   	                   		
					if(dbAdapter != null){
						dbAdapter.cerrar();
						dbAdapter= null;
					}
					
					// Close the adapter object
					if(recorridosAdapter != null){
						recorridosAdapter = null;
					}
					// Refresco datos en la lista
					consultar();
					break;
				case 2:
					// Consulto el recorrido de la fila pulsada
					Recorrido recorrido = dbAdapter.getRecorridoPorId(new Recorrido(), id);
					if(recorrido != null){
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.compartiendo));
						intent.putExtra(Intent.EXTRA_TEXT, recorrido.toCompartirString());
						startActivity(Intent.createChooser(intent, items[2]));		
					}else{
						CharSequence text = getString(R.string.noexisterecorrido);
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(ListadoRecorridosActivity.this, text, duration);
						toast.show();
					}
					break;
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Close dbAdapter object
		if(dbAdapter != null){
			dbAdapter.cerrar();
			dbAdapter= null;
		}
		// Close the adapter object
		if(recorridosAdapter != null){
			recorridosAdapter = null;
		}
		// Refresco datos en la lista
		consultar();
	}

	@Override
	protected void onDestroy(){
		if(dbAdapter != null){
			dbAdapter.cerrar();
			dbAdapter= null;
		}
		if(recorridosAdapter != null){
			recorridosAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(dbAdapter != null){
			dbAdapter.cerrar();
			dbAdapter= null;
		}
		if(recorridosAdapter != null){
			recorridosAdapter = null;
		}
		super.onBackPressed();
	}
}
