/*
 * Robolectric tests for the GPS tracking screen and GpsService together. The screen asks to start
 * the service, the test builds the service by hand from that request, feeds fixes through the
 * shadow LocationManager and waits for the kilometres the screen shows. They cover a run with
 * pause and restart that is saved on stop, the notification that reopens a closed screen while
 * tracking goes on, refusal to start without a name or a GPS provider, and the date picker filling
 * its field.
 */
package com.dorviza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;
import com.dorviza.servicios.GpsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {

    private ShadowLocationManager gps;
    private ActivityController<GpsActivity> controlador;
    private GpsActivity pantalla;
    /**
     * Counts the fixes fed so far in one test, to space their timestamps.
     */
    private long fixes;

    @Before
    public void abrir() {
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Location and the GPS provider start enabled; one test turns the provider off to reach
        // the settings dialog.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controlador = Robolectric.buildActivity(GpsActivity.class).setup();
        pantalla = controlador.get();
    }

    /** Starts the service the screen asked for, once it listens for fixes. */
    private ServiceController<GpsService> arrancarServicio() throws InterruptedException {
        Intent peticion = shadowOf(pantalla).getNextStartedService();
        assertNotNull(peticion);
        // Robolectric does not run started services by itself, so the service is created and given
        // the requested intent here.
        ServiceController<GpsService> servicio = Robolectric.buildService(GpsService.class, peticion).create().startCommand(0, 1);
        // The listener may not be registered yet when startCommand returns, so this polls up to
        // 500 × 10 ms, about 5 s, before any fix is fed.
        for (int i = 0; i < 500 && gps.getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        return servicio;
    }

    /** Feeds one fix and waits until the screen shows the kilometres broadcast for it. */
    private String fix(double latitud, double longitud) throws InterruptedException {
        String antes = texto(R.id.kilometros);
        Location punto = new Location(LocationManager.GPS_PROVIDER);
        punto.setLatitude(latitud);
        punto.setLongitude(longitud);
        // The service asks for one fix a minute at most
        punto.setElapsedRealtimeNanos(++fixes * 61_000_000_000L);
        gps.simulateLocation(punto);
        // Kilometres reach the screen asynchronously, so the loop idles the main looper until the
        // text changes; if it never changes, for example when a fix adds no distance, it gives up
        // after about 5 s and returns the old text.
        for (int i = 0; i < 500 && texto(R.id.kilometros).equals(antes); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return texto(R.id.kilometros);
    }

    private String texto(int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void grabaUnRecorridoConPausaYLoGuarda() throws Exception {
        ((EditText) pantalla.findViewById(R.id.nombre)).setText("Oficina");
        pantalla.start(null);
        ServiceController<GpsService> servicio = arrancarServicio();
        fix(40.4168, -3.7038);
        // 0.01 degree of latitude is about 1.11 km by Location.distanceBetween, added to 0 by
        // calcularKilometros.
        assertEquals("1.11", fix(40.4268, -3.7038));

        // Leaving the screen while tracking posts the notification
        controlador.pause();
        NotificationManager avisos = (NotificationManager) pantalla.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected.
        assertEquals(1, shadowOf(avisos).size());
        controlador.resume();

        // After the pause the old service is destroyed and a new one is started; the new point
        // adds 1.11 to the 1.11 already counted, giving 2.22, so both the total and the last point
        // outlive the service.
        pantalla.pause(null);
        servicio.destroy();
        pantalla.start(null);
        arrancarServicio();
        assertEquals("2.22", fix(40.4368, -3.7038));

        pantalla.stop(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ListadoRecorridosActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());

        List<Recorrido> guardados = new DbAdapterHelper(RuntimeEnvironment.getApplication()).getTodosRecorridos();
        assertEquals(1, guardados.size());
        assertEquals("Oficina", guardados.get(0).getNombre());
        // getKilometrosString shows the total with two decimals, as the screen does.
        assertEquals("2.22", guardados.get(0).getKilometrosString());
    }

    @Test
    public void trasSalirConAtrasLaNotificacionVuelveYSigueContando() throws Exception {
        ((EditText) pantalla.findViewById(R.id.nombre)).setText("Ruta larga");
        pantalla.start(null);
        arrancarServicio();
        fix(40.4168, -3.7038);
        assertEquals("1.11", fix(40.4268, -3.7038));

        pantalla.onBackPressed();
        // The activity is fully destroyed, but the service controller is left alone, so tracking
        // continues.
        controlador.pause().stop().destroy();
        NotificationManager avisos = (NotificationManager) pantalla.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent holds the intent that reopens the screen; a new
        // activity built from it must pick up the running total.
        Intent aviso = shadowOf(shadowOf(avisos).getAllNotifications().get(0).contentIntent).getSavedIntent();
        controlador = Robolectric.buildActivity(GpsActivity.class, aviso).setup();
        pantalla = controlador.get();
        // 1.11 counted under the first screen plus 1.11 gives 2.22, so the total was kept across
        // the screens.
        assertEquals("2.22", fix(40.4368, -3.7038));

        pantalla.stop(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2.22", new DbAdapterHelper(RuntimeEnvironment.getApplication()).getTodosRecorridos().get(0).getKilometrosString());
    }

    @Test
    public void sinNombreOSinGpsNoArrancaElServicio() {
        pantalla.start(null);
        // With an empty name no service is requested, only the incomplete-form toast.
        assertNull(shadowOf(pantalla).getNextStartedService());
        assertEquals(pantalla.getString(R.string.toastFormularioIncompleto), ShadowToast.getTextOfLatestToast());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((EditText) pantalla.findViewById(R.id.nombre)).setText("Oficina");
        pantalla.start(null);
        // With the provider off no service starts; the dialog's positive button opens the location
        // settings.
        assertNull(shadowOf(pantalla).getNextStartedService());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(pantalla).getNextStartedActivity().getAction());
    }

    @Test
    public void laFechaElegidaLlegaAlCampo() {
        pantalla.findViewById(R.id.fecha).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May and the field shows 15-05-2014.
        selector.updateDate(2014, 4, 15);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15-05-2014", texto(R.id.fecha));
    }
}
