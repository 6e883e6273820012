package com.dorviza.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

/**
 * The entry screen. Gps, Listado and Exportar take a View because that is the signature
 * android:onClick handlers need.
 */
public class TmrStartActivity extends SherlockActivity  {

    TabHost contenedorPestaña;
    TabHost.TabSpec pestaña;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
		
		// Refrescamos componentes
		setContentView(R.layout.activity_principal);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
    public void Gps(View v){
        Intent i = new Intent(this, GpsActivity.class);
		startActivity(i);
    }
	
	public void Listado(View v){
	    Intent i = new Intent(this, ListadoRecorridosActivity.class);
		startActivity(i);
	}
	
	public void Exportar(View v){
	    Intent i = new Intent(this, ExportarActivity.class);
		startActivity(i);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Obtenemos el MenuInflater que es el encargado de crear Menus a partir de código XML.  
		MenuInflater menuInflater = getSupportMenuInflater();
		// Obtenemos la referencia al menú definido en XML utilizando el método inflate.  
		menuInflater.inflate(R.menu.inicio, menu);
		// Devolvemos True para indicar que el menú se ha creado con éxito.  
		return true;
    } 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Obtenemos la referencia al ítem seleccionado.  
		Intent i;
		switch (item.getItemId()) {
		// Caso del menú Ajustes.  
		case R.id.ajustes:
			i =new Intent(this, Configuracion.class);
			startActivityForResult(i,1);
			return true;
		case R.id.info:
			i =new Intent(this, Manual.class);
			startActivityForResult(i,1);
			return true;
			
		case R.id.idioma: 
			
			// Creamos una instancia del AlertDialog.Builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
			// Le damos un titulo al cuadro de diálogo
			builder.setTitle(R.string.idioma);
		
			// Obtenemos los elementos a partir del array itemsIdioma
			final String[] itemsIdioma = getResources().getStringArray(R.array.itemsIdioma);
		
			builder.setItems(itemsIdioma, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Códigos de idioma en el mismo orden que itemsIdioma
					String[] s = {"en","es"};
						Locale l = new Locale(s[item]);
						// The JVM default locale is what Manual reads to pick its page.
						Locale.setDefault(l);
					  	Configuration config = new Configuration();
					  	config.locale = l;
	  
					  	// Updating the application resources makes later string lookups use the
					  	// new language.
					  	getApplicationContext().getResources().updateConfiguration(config, null);
				        dialog.cancel();
				        // Called directly, not through the lifecycle, to reinflate the layout in
				        // the new language.
				        onResume();
				}
			});
			
			// Creamos el AlertDialog
			AlertDialog alert = builder.create();
			// Mostramos el popup en pantalla.
			alert.show();
	    // Returning true marks the menu event as handled.
	    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
  	
	//Dialog para mostrar la información
  	public Dialog mostrarDialogInfo() {
  		Dialog dialog = new Dialog(this);  		
  		dialog.setContentView(R.layout.info);  		
  		dialog.setTitle("Info");  
  		dialog.show();
  		return dialog;
  	}
}
