/*
 * Tracks the device's GPS position as a started Android service, keeping a running kilometre total
 * and the last point reached. onStart seeds that total and point from JSON intent extras, then
 * starts a "LocationThread" that registers a listener on its own looper. Each fix goes through
 * updateLocation, which adds the distance from the previous point via GpsUtils, replaces the
 * point, saves both to SharedPreferences and broadcasts them. onDestroy clears the static instance
 * that isInstanceCreated reports and calls stopUsingGPS, which unregisters the listener and quits
 * that looper. The location fields are written on LocationThread and read from the service's
 * callbacks.
 */
package com.dorviza.servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.dorviza.app.GpsActivity;
import com.dorviza.persistencia.clases.GeoPunto;
import com.dorviza.utilidades.GpsUtils;

import java.util.Iterator;

public class GpsService extends Service
{
	private static final String TAG = "GpsService TmR";

	/**
	 * Set on LocationThread inside addLocationListener and cleared by stopUsingGPS.
	 */
	LocationManager lm;
	MyLocationListener myLocationListener;
	/**
	 * Created on LocationThread right after Looper.prepare, so its looper is that thread's looper;
	 * stopUsingGPS uses it to end the loop.
	 */
	private Handler mUserLocationHandler = null;
	private Thread triggerService = null;
	/**
	 * Previous point for the distance calculation; null when the start intent carried "null" or "
	 * " as its JSON.
	 */
	GeoPunto geoPunto;
	/**
	 * Running kilometre total, seeded from the "Kilometros" extra and replaced on every fix that
	 * passes the zero check.
	 */
	float km;
	/**
	 * Static so other components can ask isInstanceCreated without binding; set in onCreate and
	 * cleared in onDestroy.
	 */
	private static GpsService instance = null;
	private static final int DIEZ_SEGUNDOS = 10000;
	Location miLocalizacion;

	public static boolean isInstanceCreated()
	{
		return instance != null;
	}

	@Override
	public void onCreate()
	{
		instance = this;
		Log.d(TAG, "onCreate service gps");

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		instance = null;
		Log.d(TAG, "onDestroy service gps");
		stopUsingGPS();
	}

	public void stopUsingGPS()
	{
		Log.d(TAG, "Parando GPS");
		// lm is null until the LocationThread has set it
		if (lm != null)
		{
			lm.removeUpdates(myLocationListener);
		}
		myLocationListener = null;
		lm = null;
		if (mUserLocationHandler != null)
		{
			// Quitting the looper makes Looper.loop return, so the run method and LocationThread
			// end.
			mUserLocationHandler.getLooper().quit();
		}

	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		String geoPunto_json = "";
		float kilom = 0;
		if (intent != null && intent.getExtras() != null)
		{
			geoPunto_json = intent.getExtras().getString("GeoPunto");
			kilom = intent.getExtras().getFloat("Kilometros");
		}
		// Reset to 0 when the intent has no extras.
		km = kilom;
		if (geoPunto_json.equalsIgnoreCase("null") || geoPunto_json.equalsIgnoreCase(" "))
		{
			geoPunto = null;
		}
		else
		{
			Gson gson = new Gson();
			geoPunto = gson.fromJson(geoPunto_json, GeoPunto.class);

		}
		Log.d(TAG, "onStart");
		addLocationListener();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void addLocationListener()
	{
		// The listener runs on its own looper thread so updates don't depend on the main thread
		triggerService = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Looper.prepare();
					mUserLocationHandler = new Handler();
					lm = (LocationManager) getSystemService(LOCATION_SERVICE);
					myLocationListener = new MyLocationListener();
					if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
					{
						// Asks for fixes at most once a minute (60000 ms) and only after 5 m of
						// movement; if the GPS provider is off, no updates are requested but the
						// looper still runs.
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 5, myLocationListener);
					}
					// Blocks here until stopUsingGPS quits the looper; listener callbacks run on
					// this thread because the request was made from it.
					Looper.loop();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Log.d(TAG, "Fallo el servicio");
				}
			}
		}, "LocationThread");
		triggerService.start();
		Log.d(TAG, "Servicio CORRIENDO!!");
	}

	public void updateLocation(Location location)
	{
		// Broadcasts go through the context obtained from GpsActivity, not through the service
		// itself.
		Context appCtx = GpsActivity.getAppContext();
		if (location != null)
		{
			miLocalizacion = location;
			// A fix with latitude or longitude exactly 0 leaves km unchanged but still becomes the
			// new geoPunto; for example, a fix at (0, 10) adds nothing, and the next distance is
			// measured from it.
			if (location.getLatitude() != 0 && location.getLongitude() != 0)
			{
				km = GpsUtils.calcularKilometros(location.getLatitude(), location.getLongitude(), km, geoPunto);
			}
			// GeoPunto takes longitude first, then latitude.
			geoPunto = new GeoPunto(location.getLongitude(), location.getLatitude());
			// Persists before broadcasting, so the stored values are already current when
			// receivers get the intent.
			guardarPreferencias();



			// Uses the same "GeoPunto" JSON and "Kilometros" float keys that onStart reads.
			Intent filterRes = new Intent();
			filterRes.setAction("servicios.intent.action.LOCATION");
			Gson gson = new Gson();
			String geoPunto_json = gson.toJson(geoPunto);
			filterRes.putExtra("GeoPunto", geoPunto_json);
			Log.d(TAG, "kmGPS : " + km);
			filterRes.putExtra("Kilometros", km);
			appCtx.sendBroadcast(filterRes);
		}
	}

	protected void guardarPreferencias()
	{
		SharedPreferences.Editor prefsEditor = getBaseContext().getSharedPreferences("Mprefs", MODE_PRIVATE).edit();
		prefsEditor.putFloat("Kilometros", km);
		Gson gson = new Gson();
		String geoPunto_json = gson.toJson(geoPunto);
		prefsEditor.putString("GeoPunto", geoPunto_json);
		// Each saved fix also stores "IsBuscando" as false.
		prefsEditor.putBoolean("IsBuscando", false);
		// commit writes synchronously on LocationThread.
		prefsEditor.commit();
		Log.d(TAG, "Guardado el objeto recorrido en preferences");
	}

	/**
	 * Its callbacks run on LocationThread, so updateLocation and the preferences write happen
	 * there.
	 */
	class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location)
		{
			updateLocation(location);

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			try
			{
				// Any exception here is caught and printed, so the callback never throws into the
				// location framework.
				GpsStatus gpsStatus = lm.getGpsStatus(null);
				switch (status)
				{
				case GpsStatus.GPS_EVENT_STARTED:
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

					Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
					Iterator<GpsSatellite> satI = satellites.iterator();

					// Logs one line per satellite: PRN, whether it was used in the fix, SNR,
					// azimuth and elevation.
					while (satI.hasNext())
					{
						GpsSatellite satellite = satI.next();
						Log.d(TAG, "onGpsStatusChanged(): " + satellite.getPrn() + "," + satellite.usedInFix() + "," + satellite.getSnr() + ","
								+ satellite.getAzimuth() + "," + satellite.getElevation());
					}

					break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			Log.d(TAG, "CAMBIA ESTADO");
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			Log.d(TAG, "HABILIDATADO");
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			Log.d(TAG, "DESABILITADO");
		}
	}
}
