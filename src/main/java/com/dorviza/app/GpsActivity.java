/*
 * Runs a form for recording a route: name, comments, date and time, with play, pause and stop
 * controls for the GpsService location service. Play copies the form into a Recorrido, checks that
 * the GPS provider is on, starts the service and registers a receiver whose location broadcasts
 * overwrite the route's point and kilometres. Leaving the screen while a route is running or
 * paused saves everything to the "Mprefs" shared preferences and posts a notification. Every
 * onResume calls recuperarEstado, which rebuilds the layout and chooses the paused, running or
 * idle screen from those preferences. Stop offers to discard the route or to save it in the
 * database.
 */
package com.dorviza.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.dorviza.persistencia.adapter.RecorridosDbAdapter;
import com.dorviza.persistencia.clases.GeoPunto;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.servicios.GpsService;
import com.dorviza.utilidades.DatePickerFragment;
import com.dorviza.utilidades.FormularioUtils;
import com.dorviza.utilidades.TimePickerFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GpsActivity  extends SherlockFragmentActivity implements TimePickerFragment.TimePickerFragmentListener,DatePickerFragment.DatePickerFragmentListener {
	private final static String TAG = "GpsActivity TmR";

	/**
	 * Application context stored statically in onCreate; getAppContext, guardarPreferencias and
	 * eliminarPreferencias read it, so they need onCreate to have run first, and getAppContext
	 * returns null before that.
	 */
	private static Context context;

	// Form data
	private EditText nombre;
	private EditText comentarios;
	private EditText fecha, hora;
	private TextView km, kmlabel;
	private ImageButton play, stop, pause;
	static String ns = Context.NOTIFICATION_SERVICE;
	/**
	 * The same id is used to post in notificacion and to cancel in recuperarEstado, so coming back
	 * to the screen removes the notification that onPause posted.
	 */
	private static int idNotificacion = 6;
	/**
	 * Created only in recuperarEstado; start serialises with it, so start depends on onResume
	 * having already run recuperarEstado.
	 */
	private Gson gson;
	
	// Database
	private RecorridosDbAdapter dbadapter = null;
	
	// Track 
	private Recorrido recorrido;	

	// Location tracking
	public String fechaActual="";
	public String horaActual="";
	/**
	 * isStart means the service is running, isPause means it was paused, and isBuscando means the
	 * progress dialog is waiting for the first location broadcast. Together they are saved as the
	 * restorable state.
	 */
	private boolean isPause;
	private boolean isStart;
	private boolean isBuscando = false;
	
	/**
	 * The field keeps its last dialog after dismissal, so the non-null checks in the receiver,
	 * stopGPS, onPause and onBackPressed also pass after that dialog has been closed.
	 */
	public ProgressDialog dialog;
	
	// Notificaciones
	NotificationManager nm;
    Notification notif;
	
	

	/**
	 * Each broadcast carries the point as GeoPunto JSON and a Kilometros float. Both replace the
	 * values in recorrido rather than adding to them, so the distance shown is the running total
	 * that comes with the broadcast. The first broadcast also closes the waiting dialog and clears
	 * isBuscando.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Si el dialogo esta visible se oculta y se resetea la variable
			if (dialog != null) {
				dialog.dismiss();
				isBuscando = false;
			}
			String geoPunto_json = intent.getExtras().getString("GeoPunto");
			Gson gson = new Gson();
			recorrido.setGeoPunto(gson.fromJson(geoPunto_json, GeoPunto.class));
			float kilometros = intent.getExtras().getFloat("Kilometros");
			recorrido.setKilometros(kilometros);
			Log.d(TAG, "Coordenadas" +recorrido.getGeoPunto().getLatitud()+","+recorrido.getGeoPunto().getLongitud());
			km.setText(recorrido.getKilometrosString());

		}
	};

	@Override
	protected void onCreate(Bundle estado) {
		context = getApplicationContext();
		// Runs after context is assigned because the adapter is built from getAppContext. No
		// layout is set here; recuperarEstado sets it from onResume.
		dbadapter = new RecorridosDbAdapter(GpsActivity.getAppContext());
		
		super.onCreate(estado);
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado;
		switch (item.getItemId()) {
		case R.id.ajustes:
			 Intent i = new Intent(this, Configuracion.class);
		     // Both menu entries use request code 1, and onActivityResult takes no action for any
		     // code.
		     startActivityForResult(i, 1);
		    resultado=true;
			break;
		case R.id.info:
			 i = new Intent(this, Manual.class);
		     startActivityForResult(i, 1);
		    resultado=true;
		    break;
		default:
			resultado=super.onOptionsItemSelected(item);
		}
		return resultado;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.inicio, menu);
		// Se oculta el tercer elemento del menu
        MenuItem item = menu.getItem(2);
        item.setVisible(false);
		return true;
	}
	
	/**
	 * Must run after setContentView, and recuperarEstado calls it after each layout rebuild. The
	 * date and time shown here depend on isStart and isPause, which still hold their in-memory
	 * values, because the saved flags are read only afterwards. The restore branches then
	 * overwrite these fields through putValoresFormulario.
	 */
	protected void inicializarControlesLayout() {
		fecha = (EditText) findViewById(R.id.fecha);
		fecha.setText(ponerFechaActual());
		fecha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});

		hora = (EditText) findViewById(R.id.hora);
		hora.setText(ponerHoraActual());
		hora.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePickerDialog();
			}

		});

		km = (TextView) findViewById(R.id.kilometros);
		kmlabel = (TextView) findViewById(R.id.kilometrosLabel);
		nombre = (EditText) findViewById(R.id.nombre);
		comentarios = (EditText) findViewById(R.id.comentarios);
		play = (ImageButton) findViewById(R.id.play);
		stop = (ImageButton) findViewById(R.id.stop);
		pause = (ImageButton) findViewById(R.id.pause);
	}

	// Solo play habilitado
	public void putPlayGPS() {
		play.setEnabled(true);
		stop.setEnabled(false);
		pause.setEnabled(false);
		play.setBackgroundResource(R.drawable.playnormal);
		stop.setBackgroundResource(R.drawable.stopdesabilitado);
		pause.setBackgroundResource(R.drawable.pausedesabilitado);
	}
	// Play deshabilitado. stop y pause habilitados.
	protected void putPauseGPS() {
		play.setEnabled(false);
		stop.setEnabled(true);
		pause.setEnabled(true);
		play.setBackgroundResource(R.drawable.playdesabilitado);
		stop.setBackgroundResource(R.drawable.stopnormal);
		pause.setBackgroundResource(R.drawable.pausenormal);
	}
	/**
	 * Paused state: play resumes through start and stop finishes the route.
	 */
	protected void putStopGPS() {
		play.setEnabled(true);
		stop.setEnabled(true);
		pause.setEnabled(false);
		play.setBackgroundResource(R.drawable.playnormal);
		stop.setBackgroundResource(R.drawable.stopnormal);
		pause.setBackgroundResource(R.drawable.pausedesabilitado);
	}
	

	protected void ocultarKm() {
		km.setVisibility(View.INVISIBLE);
		kmlabel.setVisibility(View.INVISIBLE);
	}
	
	protected void viualizarKm(){
		km.setVisibility(View.VISIBLE);
		kmlabel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The fields are locked while a route is running or paused, so the saved name, date and time
	 * stay the ones the service was started with.
	 */
	protected void desabilitarEditText() {
		fecha.setEnabled(false);
		hora.setEnabled(false);
		nombre.setEnabled(false);
		comentarios.setEnabled(false);
	}

	protected void habilitarEditText() {
		fecha.setEnabled(true);
		hora.setEnabled(true);
		nombre.setEnabled(true);
		comentarios.setEnabled(true);
	}

	// onClick del boton Play
	public void start(View v) {
		isPause = false;
		/*
		 * Si los campos estan rellenos se usa el GPS , estos campos
		 * no pueden estar vacios, y al principio no pueden ser invalidos
		 */
		recogerValoresFormulario();
		// If the route is valid but GPS is off, isGPSActivo shows its own dialog and returns
		// false, so nothing else happens until the user presses play again.
		if (recorrido.isRecorridoValido()) {
			if (isGPSActivo()) {
				
				// Muestra el dialogo al arrancar el servicio
				dialog = ProgressDialog.show(this,
						getString(R.string.updateDialogTitle),
						getString(R.string.updateDialogMessage), true);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						// Back shows the cancel confirmation only on the key release. Returning
						// true for both press and release stops back from closing the progress
						// dialog.
						if ((keyCode == KeyEvent.KEYCODE_BACK)) {
							if (event.getAction() != KeyEvent.ACTION_DOWN) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										GpsActivity.this);
								alertDialogBuilder
										.setTitle(getString(R.string.GPS))
										.setMessage(getString(R.string.CancelarBusqueda))
										.setCancelable(false)
										.setPositiveButton(
												getString(R.string.Cancelar),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialogAlert,
															int id) {
														dialogAlert.cancel();
														// stopGPS saves the idle state and stops the
														// service. recuperarEstado then finds the
														// preferences file and takes its idle branch, which
														// keeps the typed form values and offers play again.
														stopGPS();
														recuperarEstado();
														
														isBuscando=false;
													}
												});
								alertDialogBuilder.setNegativeButton(
										R.string.seguir,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogAlert,
													int id) {
												dialogAlert.cancel();
											}
										});

								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
							}
							return true;
						} else
							return false;

					}
				});

				// isBuscando is saved by onPause, so leaving the screen before the first fix makes
				// recuperarEstado show the waiting dialog again.
				isBuscando = true;
				isStart=true;
				// The same action string is registered again in recuperarEstado when a running
				// route is restored.
				IntentFilter intentFilter = new IntentFilter(
						"servicios.intent.action.LOCATION");
				registerReceiver(mReceiver, intentFilter);

				// Inicia el Servicio que esta escuchando la localizacion.
				Intent service = new Intent(GpsActivity.this,GpsService.class);
				// The point travels as JSON under the same "GeoPunto" and "Kilometros" keys that
				// the receiver reads back from the broadcasts.
				String geoPunto_json = gson.toJson(recorrido.getGeoPunto());
				service.putExtra("GeoPunto", geoPunto_json);
				service.putExtra("Kilometros", recorrido.getKilometros());
				startService(service);
				Log.d(TAG, "Start service");
				putPauseGPS();
				desabilitarEditText();
				viualizarKm();
			}
		} else {
			Toast.makeText(GpsActivity.context,
					R.string.toastFormularioIncompleto, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the GPS_PROVIDER is checked. When it is off, the form values already copied into
	 * recorrido are saved with isStart false. The method returns false at once without waiting for
	 * the user's answer in the dialog.
	 */
	protected boolean isGPSActivo() {
		LocationManager locationManager = (LocationManager) this.getSystemService(
				Context.LOCATION_SERVICE);
		boolean activo=true;
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			isStart = false;
			guardarPreferencias();
			activo=false;
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setTitle(R.string.alertDialogGpsTitle)
					.setMessage(R.string.alertDialogGpsMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.alertDialogGpsPositiveButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent settingsIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									settingsIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

									// Coming back from the settings screen triggers onResume, and
									// the preferences saved above are then restored in the idle
									// state.
									startActivityForResult(settingsIntent, 0);
								}
							});

			// Cancelar
			alertDialogBuilder.setNegativeButton(
					R.string.alertDialogGpsNegativeButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		}
		return activo;
	}

	// Recogemos los valores del formulario
	public void recogerValoresFormulario() {
		recorrido.setFecha(FormularioUtils.getTextViewString(fecha));
		recorrido.setHora(FormularioUtils.getTextViewString(hora));
		recorrido.setComentarios(FormularioUtils.getTextViewString(comentarios));
		recorrido.setNombre(FormularioUtils.getTextViewString(nombre));		
	}
	
	// Retorno de las activities lanzadas (ajustes del GPS incluidos)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				break;
			default:
				break;
			}
		}

	}

	
	public static Context getAppContext() {
        return GpsActivity.context;
    }

	/***
	 * Se recuperan los valores salvados de las preferences y se comprueba que
	 * estado habia quedado.
	 */
	protected void recuperarEstado() {
		setContentView(R.layout.activity_gps);
		recorrido = new Recorrido();
		inicializarControlesLayout();
		gson = new Gson();

		// Restoring depends on the preferences file existing on disk, not on any particular key
		// being present.
		if (GpsActivity.context != null && existeSharedPreferences()) {
			// Por si acaso borramos el id de la notificacion
			try {
				// The activity is visible again, so the notification posted in onPause is removed;
				// a failure here does not stop the restore.
				nm = (NotificationManager) getSystemService(ns);
				nm.cancel(idNotificacion);
			} catch (Exception e) {

			}
			// Se recuperan los campos
			String geoPunto_json = GpsActivity.context
					.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getString("GeoPunto", "");
			recorrido.setGeoPunto(gson.fromJson(geoPunto_json, GeoPunto.class));
			recorrido.setHora(GpsActivity.context.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getString("Hora", ""));
			recorrido.setComentarios(GpsActivity.context
					.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getString("Comentarios", ""));
			recorrido.setNombre(GpsActivity.context
					.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getString("Nombre", ""));
			recorrido.setFecha(GpsActivity.context
					.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getString("Fecha", ""));
			isPause = GpsActivity.context.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getBoolean("IsPause", false);
			isStart = GpsActivity.context.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getBoolean("IsStart", false);
			isBuscando = GpsActivity.context
					.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getBoolean("IsBuscando", false);
			recorrido.setKilometros(GpsActivity.context
					.getSharedPreferences("Mprefs", Context.MODE_PRIVATE)
					.getFloat("Kilometros", 0.0f));
			Log.d(TAG,
					"Retorna el objeto recorrido de preferences");
			
			// After pause, the saved IsPause is true and IsStart false, so this branch shows play
			// and stop, the kilometres, and locked fields.
			if (isPause) {
				
				putStopGPS();
				putValoresFormulario();
				viualizarKm();
				desabilitarEditText();

				
			} else if (isStart) {

				putPauseGPS();
				
				viualizarKm();

				putValoresFormulario();
				desabilitarEditText();

				Log.d(TAG, "Recupera el escuchador de la localizacion");
				// onPause unregistered the receiver while isStart was true, so a running route
				// needs it registered again to keep receiving locations.
				registerReceiver(mReceiver, new IntentFilter("servicios.intent.action.LOCATION"));

				// Only when no location had arrived before the last save; otherwise the kilometres
				// already shown are the last values saved.
				if (isBuscando) {
					// Muestra el dialogo al arrancar el servicio
					dialog = ProgressDialog.show(this,
							getString(R.string.updateDialogTitle),
							getString(R.string.updateDialogMessage), true);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent event) {
							if ((keyCode == KeyEvent.KEYCODE_BACK)) {
								if (event.getAction() != KeyEvent.ACTION_DOWN) {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											GpsActivity.this);
									alertDialogBuilder
											.setTitle(R.string.GPS)
											.setMessage(R.string.CancelarBusqueda)
											.setCancelable(false)
											.setPositiveButton(
													R.string.Cancelar,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialogAlert,
																int id) {
															dialogAlert.cancel();
															stopGPS();
															isBuscando = false;
															recuperarEstado();
														}
													});
									alertDialogBuilder.setNegativeButton(
											R.string.seguir,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogAlert,
														int id) {
													dialogAlert.cancel();
												}
											});

									AlertDialog alert = alertDialogBuilder
											.create();
									alert.show();
								}
								return true;
							} else
								return false;

						}
					});
				}

			} else {
				Log.d(TAG, "Encontro GPS");
				putPlayGPS();
				putValoresFormulario();
				ocultarKm();
			}
		} else {
			// No preferences file, so a new route starts: the fields are editable and hold the
			// current date and time set by inicializarControlesLayout.
			putPlayGPS();
			habilitarEditText();
			ocultarKm();
			isPause = false;
			Log.d(TAG,
					"Recupera el escuchador de la localizacion");
		}
	}

	/**
	 * Se modifican los campos valorFormulario como si hubiera desactivado el
	 * GPS. Este metodo se utiliza cuando ha habido un problema con el click del
	 * boton o ha dado cancelar. La activity es como si acabara de empezar.
	 */
	public void stopGPS() {
		isPause = false;
		isStart = false;

		guardarPreferencias();

		// ocultar el dialogo
		if (dialog != null) {
			dialog.dismiss();
			isBuscando = false;
		}

		// Desregistramos el receiver
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				Log.e(TAG, "Excepcion stopGPS: " + e.toString());
			}
		}
		
		// Paramos el servicio
		Intent service = new Intent(GpsActivity.this,GpsService.class);
		stopService(service);

	}

	// Pone los valores que tenga el valorFormulario
	private void putValoresFormulario() {
		nombre.setText(recorrido.getNombre());
		fecha.setText(recorrido.getFecha());
		hora.setText(recorrido.getHora());
		comentarios.setText(recorrido.getComentarios());
		km.setText(recorrido.getKilometrosString());
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/* Called after your activity has been stopped, prior to it being started again. */

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onPause and onBackPressed close the adapter and set it to null, so it is rebuilt on each
		// return.
		if(dbadapter==null){
			dbadapter=new RecorridosDbAdapter(getAppContext());
		}
		
		// Also runs on first launch, which is where the layout is first set.
		recuperarEstado();
	}
	
	/*
	 * Al salir de la activity se guarda el estado y se muestra la notificacion
	 * si el recorrido estaba activo o en pausa.
	 */

	@Override
	protected void onPause() {

		// Closes the progress dialog before the activity leaves the screen; isBuscando is left as
		// it is so that it is saved.
		if (dialog != null) {
			dialog.dismiss();
		}
		// Si estaba activo lo guardo en las preferences
		if (isStart || isPause) {
			guardarPreferencias();
			prepararNotificacion();
		}
		// Si estaba activo se desregistra el receiver; recuperarEstado lo registra al volver
		if (isStart) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
			
		// The adapter is closed while the activity is not visible; onResume creates a new one.
		if (dbadapter!=null){
			dbadapter.cerrar();
			dbadapter = null;
		}

		Log.d(TAG,
				"Preferencias guardadas");
		super.onPause();
	}

	/**
	 * When idle, returns today's date as dd-MM-yyyy and caches it in fechaActual. When running or
	 * paused, it returns the cached value instead, which is "" if this instance never cached one.
	 */
	public String ponerFechaActual() {
		String format="";
		if (!isStart && !isPause) {

			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

			format = sdf.format(c.getTime());
			Log.d(TAG, "Se ha puesto la fecha actual :"
					+ format);
			
			fechaActual=format;
		}else
			format= fechaActual;
		return format;
	}

	/**
	 * Same rule as the date, with a 24-hour HH:mm pattern, so a time of 9:05 pm gives "21:05".
	 */
	public String ponerHoraActual() {
		String hora = "";
		if (!isStart && !isPause) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			hora = sdf.format(c.getTime());
			Log.d(TAG, "Se ha puesto la hora actual: " + hora);
			horaActual=hora;
		}
		else
			hora= horaActual;
		return hora;
		
	}
	
	/**
	 * The chosen values arrive through onFinishTimePickerDialog and onFinishDatePickerDialog, the
	 * listener methods this activity implements.
	 */
	public void showTimePickerDialog() {
	    TimePickerFragment newFragment = new TimePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "timePicker");
	}
	
	public void showDatePickerDialog() {
	    DatePickerFragment newFragment = new DatePickerFragment();
	    newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	@Override
	public void onFinishTimePickerDialog(int hourOfDay, int minute) {
		// Starts from the current time and replaces only the hour and minute, since the pattern
		// ignores the rest; (7, 3) becomes "07:03". Only the text changes; recorrido gets it on
		// the next start.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String format=sdf.format(c.getTime());
		hora.setText(format);
	}
	
	@Override
	public void onFinishDatePickerDialog(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// month follows Calendar's zero-based numbering, so month 0 is written as "01" and day 7
		// as "07".
		c.set(year, month, day);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String format=sdf.format(c.getTime());
		fecha.setText(format);
	}

	
	/**
	 * Saves with isPause true before stopping the service, so the point and kilometres from the
	 * last broadcast survive. The form stays locked, and a later start resumes from them.
	 */
	public void pause(View v) {
		isPause = true;
		isStart = false;
		guardarPreferencias();

		// Desregistramos el receiver
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}

		// Paramos el servicio
		Intent service = new Intent(GpsActivity.this,GpsService.class);
		stopService(service);

		putStopGPS();
		Log.d(TAG, "Cancelada el servicio");
		
	}

	/**
	 * The service stops before the user chooses anything, and both flags are cleared without
	 * saving. Cancelling leaves the buttons and the stored preferences as they were. Because both
	 * flags are now false, a later onPause writes nothing.
	 */
	public void stop(View v) {

		isPause = false;
		isStart = false;
		
		// Desregistramos el receiver
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}

		// Paramos el servicio
		Intent service = new Intent(GpsActivity.this,GpsService.class);
		stopService(service);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setIcon(getResources().getDrawable(
						android.R.drawable.ic_dialog_info))
				.setTitle(R.string.alertDialogStopTitle)
				.setMessage(R.string.alertDialogStopMessage)

				// Cancelar
				.setNeutralButton(R.string.alertDialogStopNeutralButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})

						//Borrar
				.setNegativeButton(R.string.alertDialogStopNegativeButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.d(TAG,
										"borrando preferencias");
								// Deleting the preferences makes recuperarEstado take its no-file
								// branch and show a new, editable route.
								eliminarPreferencias();
								dialog.cancel();
								recuperarEstado();
							}

						})
				.setPositiveButton(R.string.alertDialogStopPossitiveButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.d(TAG,
										"Guardando DBAdapter y borrando preferencias");
								// Saving needs dbadapter to be non-null, which holds between
								// onResume and onPause while this dialog is shown. The preferences
								// are then deleted so the finished route is not restored again.
								setRecorridoBD();
								eliminarPreferencias();
								dialog.cancel();
								Intent i=new Intent(GpsActivity.this.getApplicationContext(), ListadoRecorridosActivity.class);
								startActivity(i);
							}

						});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
		

	}

	protected void setRecorridoBD() {
		dbadapter.insertarRecorrido(recorrido);
		
		
		
	}


	/**
	 * Written with commit, which writes synchronously, so the Mprefs file exists when this
	 * returns; existeSharedPreferences checks exactly that file.
	 */
	protected void guardarPreferencias() {

		SharedPreferences settings;
		SharedPreferences.Editor prefsEditor;

		settings = context.getSharedPreferences("Mprefs",
				Context.MODE_PRIVATE);
		prefsEditor = settings.edit();
		prefsEditor.putString("Nombre", recorrido.getNombre());
		prefsEditor.putString("Comentarios", recorrido.getComentarios());
		prefsEditor.putString("Fecha", recorrido.getFecha());
		prefsEditor.putString("Hora", recorrido.getHora());
		prefsEditor.putFloat("Kilometros", recorrido.getKilometros());
		prefsEditor.putBoolean("IsPause", isPause);
		prefsEditor.putBoolean("IsStart", isStart);
		prefsEditor.putBoolean("IsBuscando", isBuscando);
		// Se guarda el geopunto
		Gson gson = new Gson();
		String geoPunto_json = gson.toJson(recorrido.getGeoPunto());
		prefsEditor.putString("GeoPunto", geoPunto_json);

		prefsEditor.commit();
		Log.d(TAG, "Guardado el objeto recorrido en preferences");
	}

	/**
	 * existeSharedPreferences checks only whether the file exists, so the file itself is deleted
	 * after the keys are cleared; otherwise recuperarEstado would still take its restore branch.
	 */
	protected void eliminarPreferencias() {
		SharedPreferences settings;

		settings = context.getSharedPreferences("Mprefs",
				Context.MODE_PRIVATE);
		settings.edit().clear().commit();

		// Nos aseguramos del borrado
		File fichero = new File(
				getApplicationInfo().dataDir, "shared_prefs/Mprefs.xml");

		if (fichero.exists()) {
			fichero.delete();
		}
		Log.d(TAG, "Eliminadas  preferencias");

	}

	/**
	 * The path is where Android keeps the preferences file named "Mprefs"; only its presence is
	 * tested, not its contents.
	 */
	protected boolean existeSharedPreferences() {
		// Si Existen
		boolean existe;
		File fichero = new File(
				getApplicationInfo().dataDir, "shared_prefs/Mprefs.xml");

		if (fichero.exists()) {
			existe = true;
		} else
			existe = false;
		return existe;
	}

	@Override
	public void onBackPressed() {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		if (dbadapter!=null){
			dbadapter.cerrar();
			dbadapter = null;
		}
		// Si esta activo lo desregistramos
		if (isStart && mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
		super.onBackPressed();

	}
	
	// Metodos de Notificaciones
	public void prepararNotificacion() {
		int icono_r=R.drawable.coche;

		if (isPause)
			notificacion(icono_r, "TmR",
					getString(R.string.alertDialogNotificationIsPauseTitle),
					getString(R.string.alertDialogNotificationIsPauseMessage));

		if (isStart)
			notificacion(icono_r, "TmR",
					getString(R.string.alertDialogNotificationIsStartTitle),
					getString(R.string.alertDialogNotificationIsStopMessage));

		Log.d(TAG, "Se crea la notificacion");

	}

	public void notificacion(int icon, CharSequence textoEstado,
			CharSequence titulo, CharSequence texto) {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher_km)
		        .setContentTitle(titulo)
		        .setAutoCancel(true)
		        .setContentText(texto)
		        .setTicker(textoEstado);
		// Cuando se despliega la notificacion nos lleva a una Activity
		Intent notIntent = new Intent(this, GpsActivity.class);
		// The notification reopens this activity. SINGLE_TOP with CLEAR_TOP reuses an instance
		// already at the top of its task instead of stacking a new one, and auto-cancel removes
		// the notification when it is tapped.
		notIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contIntent = PendingIntent.getActivity(this, 0,
				notIntent, 0);
		mBuilder.setContentIntent(contIntent);
				
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(
				idNotificacion,
		        mBuilder.build());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

}
