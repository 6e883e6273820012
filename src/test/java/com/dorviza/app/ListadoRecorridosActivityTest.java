/*
 * Robolectric tests for the trip list: rows appear in the order stored, a tap opens a menu whose
 * options open the detail, delete or share that trip, and a search box filters by name or, with
 * the fecha radio button, by date. The key check is that after filtering, the menu acts on the
 * tapped filtered row and not on the row at the same position in the full list.
 */
package com.dorviza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListadoRecorridosActivityTest {

    private DbAdapterHelper bd;
    private ActivityController<ListadoRecorridosActivity> controlador;
    private ListadoRecorridosActivity listado;
    private ListView lista;

    @Before
    public void abrir() {
        bd = new DbAdapterHelper(RuntimeEnvironment.getApplication());
        bd.setRecorridoBD(new Recorrido("Oficina", "", "15-05-2014", "08:00", null, 12L));
        bd.setRecorridoBD(new Recorrido("Playa", "sol", "16-05-2014", "10:30", null, 40L));
        bd.setRecorridoBD(new Recorrido("Oficina norte", "", "17-05-2014", "09:15", null, 7L));
        controlador = Robolectric.buildActivity(ListadoRecorridosActivity.class).setup();
        listado = controlador.get();
        lista = (ListView) listado.findViewById(android.R.id.list);
    }

    private List<String> filas() {
        List<String> filas = new ArrayList<>();
        ListAdapter adaptador = lista.getAdapter();
        for (int i = 0; i < adaptador.getCount(); i++) {
            // Builds each row view from the adapter and reads its nombre text, so the test sees
            // what the list would draw.
            TextView nombre = (TextView) adaptador.getView(i, null, lista).findViewById(R.id.nombre);
            filas.add(nombre.getText().toString());
        }
        return filas;
    }

    private void buscar(String texto, int filasEsperadas) throws InterruptedException {
        ((EditText) listado.findViewById(R.id.inputSearch)).setText(texto);
        // Filtering is asynchronous, so this polls up to about 5 s, idling the main looper, until
        // the expected count appears; it does not fail by itself if the count never comes.
        for (int i = 0; i < 500 && lista.getAdapter().getCount() != filasEsperadas; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent elegir(int fila, int opcion) {
        // Taps a row with its adapter id, then picks a dialog option: in these tests 0 opens the
        // detail, 1 deletes and 2 shares.
        lista.performItemClick(null, fila, lista.getAdapter().getItemId(fila));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(opcion);
        ShadowLooper.idleMainLooper();
        return shadowOf(listado).getNextStartedActivity();
    }

    @Test
    public void muestraLosRecorridosYAbreElDetalle() {
        assertEquals(List.of("Oficina", "Playa", "Oficina norte"), filas());
        Intent detalle = elegir(1, 0);
        assertEquals(DetalleRecorridoActivity.class.getName(), detalle.getComponent().getClassName());
        // The detail gets the id the adapter reports for position 1, as the _id extra.
        assertEquals(lista.getAdapter().getItemId(1), detalle.getLongExtra("_id", -1));
    }

    @Test
    public void buscaPorNombreYPorFecha() throws Exception {
        buscar("Oficina", 2);
        assertEquals(List.of("Oficina", "Oficina norte"), filas());

        ((RadioButton) listado.findViewById(R.id.fecha)).setChecked(true);
        // With the date radio checked, 16-05 matches only Playa's date.
        buscar("16-05", 1);
        assertEquals(List.of("Playa"), filas());

        // On return to the screen Android requeries the cursors that it manages
        controlador.pause().stop();
        // Checked after filtering, so every cursor the screen manages, including any used by the
        // search, must still requery.
        for (Cursor gestionado : shadowOf(listado).getManagedCursors()) {
            assertTrue(gestionado.requery());
        }
    }

    @Test
    public void trasBuscarCompartirYBorrarUsanLaFilaPulsada() throws Exception {
        buscar("Playa", 1);
        // Sharing the only filtered row must give Playa, not Oficina at position 0 of the full
        // list; kilometres appear as 40.0 here.
        Intent compartir = elegir(0, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Recorrido\n nombre: Playa\ncomentarios: sol\nfecha: 16-05-2014\nhora: 10:30\nkilometros: 40.0.",
                compartir.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting position 0 of the filtered list must remove Playa and leave the other two.
        elegir(0, 1);
        List<String> quedan = new ArrayList<>();
        for (Recorrido r : bd.getTodosRecorridos()) {
            quedan.add(r.getNombre());
        }
        assertEquals(List.of("Oficina", "Oficina norte"), quedan);
    }
}
