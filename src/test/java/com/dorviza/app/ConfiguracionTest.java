/*
 * Robolectric tests for the settings screen: saving a valid email and price finishes with
 * RESULT_OK and a fresh screen shows them back, bad input leaves both stored values empty, and
 * confirming the delete-all dialog removes every trip and image row. The tests drive the screen
 * through the same helpers, which open a fully set-up activity and fill its fields.
 */
package com.dorviza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorviza.persistencia.adapter.ImagenDbAdapter;
import com.dorviza.persistencia.adapter.VariosDbAdapter;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

    private static Configuracion abrir() {
        // setup runs create, start and resume, so the views exist and the stored values are
        // already loaded into the fields.
        return Robolectric.buildActivity(Configuracion.class).setup().get();
    }

    private static void guardar(Configuracion ajustes, String email, String precio) {
        ((EditText) ajustes.findViewById(R.id.email)).setText(email);
        ((EditText) ajustes.findViewById(R.id.precioKm)).setText(precio);
        // Calls the save handler directly with a null view, where a button click would pass the
        // clicked view.
        ajustes.guardar(null);
    }

    private static String texto(Configuracion ajustes, int id) {
        return ((EditText) ajustes.findViewById(id)).getText().toString();
    }

    @Test
    public void guardaYAlVolverMuestraLosValores() {
        Configuracion ajustes = abrir();
        // The spaces around the email are expected to be trimmed, and the comma in 0,19 to come
        // back as 0.19.
        guardar(ajustes, " yo@dorviza.com ", "0,19");
        assertTrue(ajustes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ajustes).getResultCode());

        // A second instance can only get these values from the database, so this checks they were
        // stored and not just left in the views.
        Configuracion otra = abrir();
        assertEquals("yo@dorviza.com", texto(otra, R.id.email));
        assertEquals("0.19", texto(otra, R.id.precioKm));
    }

    @Test
    public void unCorreoMaloOUnPrecioVacioNoGuardanNada() {
        Configuracion ajustes = abrir();
        // Three bad attempts in a row (incomplete email, empty price, non-numeric price); none may
        // finish the screen or write either key.
        guardar(ajustes, "yo@", "0.19");
        guardar(ajustes, "yo@dorviza.com", "");
        guardar(ajustes, "yo@dorviza.com", "barato");
        assertFalse(ajustes.isFinishing());

        DbAdapterHelper bd = new DbAdapterHelper(RuntimeEnvironment.getApplication());
        // An unset key is expected to read back as an empty string, not null.
        assertEquals("", bd.getValueForClave(VariosDbAdapter.EMAIL));
        assertEquals("", bd.getValueForClave(VariosDbAdapter.PRECIO));
    }

    @Test
    public void borrarTodoTrasConfirmarNoDejaRecorridos() {
        DbAdapterHelper bd = new DbAdapterHelper(RuntimeEnvironment.getApplication());
        for (String nombre : new String[] { "ida", "vuelta" }) {
            Recorrido r = new Recorrido(nombre, "", "15-05-2014", "10:00", null, 3L);
            bd.setRecorridoBD(r);
            bd.setImagenBD(r, "/sdcard/foto_" + nombre + ".jpg");
        }

        Configuracion ajustes = abrir();
        CheckBox borrar = (CheckBox) ajustes.findViewById(R.id.radioeliminar);
        // The click is expected to leave the box unchecked and open a confirmation dialog; only
        // its positive button deletes.
        borrar.performClick();
        assertFalse(borrar.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the deletion is done before the counts are read.
        ShadowLooper.idleMainLooper();

        assertEquals(0, bd.getCursorTodosRecorridos(null).getCount());
        assertEquals(0, new ImagenDbAdapter(RuntimeEnvironment.getApplication()).getCount());
    }
}
