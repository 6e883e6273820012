package com.dorviza.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.dorviza.persistencia.DbConstant;
import com.dorviza.persistencia.adapter.ImagenCursorAdapter;
import com.dorviza.persistencia.adapter.ImagenDbAdapter;
import com.dorviza.persistencia.clases.Recorrido;

/**
 * Shows the images of one Recorrido in a grid; tapping an image asks for confirmation and then
 * deletes it. It expects the Recorrido as JSON in the "Recorrido" extra.
 */
public class GridImagenesActivity extends SherlockActivity {
	
	private static final String TAG = "GridImagenesActivity TmR";
	public ImagenDbAdapter dbAdapter;
	public GridView gridView;
	public ImagenCursorAdapter imagenAdapter;
	private Recorrido recorrido;
	private Cursor cursor;
	private Long mRowId;
	private int posicionFoto;
	/**
	 * Static, so it is shared by every instance and only the first onResume since the process
	 * started sets it; it only affects logging.
	 */
	static boolean loaded = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_layout);

        gridView = (GridView)findViewById(R.id.grid_view);
        
        dbAdapter = new ImagenDbAdapter(this);        
        
		// Obtengo el recorrido para filtrar la BD
		Bundle extras = getIntent().getExtras();
	    String recorridoObj = null;
	    if (extras != null) {
	    	recorridoObj = extras.getString("Recorrido");
	    }

	    // Si tenemos recorrido, obtenemos todas sus imagenes relacionadas
	    if (recorridoObj != null) {
			Gson gson = new Gson();
			// recorrido stays null when the extra is missing, and consultar and eliminarFoto both
			// dereference it, so they must only run after this assignment.
			recorrido = gson.fromJson(recorridoObj, Recorrido.class);
			consultar();
	    }  
    }
	
	/**
	 * Stops managing and closes the current cursor, before it is replaced or its database closed.
	 */
	private void liberarCursor(){
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
	}

	private void consultar(){
		liberarCursor();
		// The recorrido id is passed as a string to match the id_recorrido column.
		cursor = dbAdapter.getRegistroPorColumnaX(DbConstant.C_COLUMNA_RECORRIDO, String.valueOf(recorrido.getId()));

		if ((cursor != null) && (cursor.getCount() > 0)){
			// Ties the cursor to the activity lifecycle, one cursor at a time.
			startManagingCursor(cursor);
			
			// Now create a new adapter bound to the cursor.
			imagenAdapter = new ImagenCursorAdapter(this, cursor);
			gridView.setAdapter(imagenAdapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	        
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Al pulsar sobre el grid pido confirmación para borrar la foto
					posicionFoto = position;
					AlertDialog.Builder  alertDialogBuilder;
					alertDialogBuilder = new AlertDialog.Builder(GridImagenesActivity.this);
					alertDialogBuilder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
					.setTitle(R.string.alertDialogBorrarTitle)
					.setMessage(R.string.alertDialogBorrarMessage)
					.setNegativeButton(R.string.alertDialogBorrarNegativeButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).setPositiveButton(R.string.alertDialogBorrarPossitiveButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							Log.d(TAG, "Borrando fotos");
							eliminarFoto();
							dialog.cancel();
							// Refresco datos en BD
							consultar();
						}
					});

					AlertDialog alert = alertDialogBuilder.create();
					alert.show();	
				}
			});
		} else {
			// Reached when the query returns null or no rows, including after the last image is
			// deleted.
			setContentView(R.layout.grid_layout);
			gridView = (GridView)findViewById(R.id.grid_view);
			LayoutInflater inflater = LayoutInflater.from(this);
			View emptyView = inflater.inflate(R.layout.sin_eltos, null);
			
			addContentView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			
			gridView.invalidate();
			gridView.setEmptyView(emptyView);
		}
	}
	
	private void eliminarFoto(){
		// Deletes by grid position within this recorrido, so the position must follow the same
		// order as the cursor that fed the grid.
		dbAdapter.eliminarImagenBDxPosicion(posicionFoto, recorrido.getId());
		liberarCursor();
		cursor = dbAdapter.getRegistroPorColumnaX(DbConstant.C_COLUMNA_RECORRIDO, String.valueOf(recorrido.getId()));
	}
	
	@Override
    protected void onResume(){
		super.onResume();

		if (!loaded){
			loaded = true;
		} else{
			Log.d(TAG, "Refrescando ListView");
		}
		// onPause closes and nulls dbAdapter, so it has to be recreated on every resume.
		if(dbAdapter == null){
			dbAdapter = new ImagenDbAdapter(this);
		}
		// onPause closes the database and nulls imagenAdapter, so the grid is queried again.
		if (imagenAdapter == null && recorrido != null){
			consultar();
		}
		if (imagenAdapter != null){
			imagenAdapter.notifyDataSetChanged();
		}
	}

	@Override
    protected void onPause(){
		// The cursor's database is closed below; onResume queries the grid again.
		liberarCursor();
		if(dbAdapter != null){
			dbAdapter.cerrar();
			dbAdapter= null;
		}
		if(imagenAdapter != null){
			imagenAdapter = null;
		}
		super.onPause();
	}
	
	@Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, or it is not delivered.
        Intent resultIntent = new Intent();
        setResult(RESULT_FIRST_USER, resultIntent);
        super.onBackPressed();
        // The null check and reset keep onPause from closing the adapter a second time.
        if(dbAdapter != null){
			dbAdapter.cerrar();
			dbAdapter= null;
		}
		if(imagenAdapter != null){
			imagenAdapter = null;
		}
        finish();
    }
}
