/*
 * Robolectric tests for the trip detail screen, opened by _id for a trip stored in @Before. They
 * check that edited name and comments are saved on pause, that a camera photo is recorded against
 * the trip and can be deleted from the image grid, that the camera is not launched without mounted
 * storage, and that the grid's managed cursors survive a stop and restart. Each check reads the
 * trip back through guardado, so it tests the database rather than the views.
 */
package com.dorviza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorviza.persistencia.adapter.ImagenDbAdapter;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.clases.RutaAdjunto;
import com.dorviza.persistencia.helper.DbAdapterHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetalleRecorridoActivityTest {

    private DbAdapterHelper bd;
    private Recorrido recorrido;
    private ActivityController<DetalleRecorridoActivity> controlador;
    private DetalleRecorridoActivity detalle;

    @Before
    public void abrir() {
        bd = new DbAdapterHelper(RuntimeEnvironment.getApplication());
        recorrido = new Recorrido("Oficina", "", "15-05-2014", "08:00", null, 12L);
        // The id read from recorrido after this call is the one the intent carries and the screen
        // loads by; the trip starts with no attachments.
        bd.setRecorridoBD(recorrido);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleRecorridoActivity.class)
                .putExtra("_id", recorrido.getId());
        controlador = Robolectric.buildActivity(DetalleRecorridoActivity.class, intent).setup();
        detalle = controlador.get();
    }

    private Recorrido guardado() {
        // Loads a fresh copy by id on each call, so repeated calls see the latest saved state.
        return bd.getRecorridoPorId(new Recorrido(), recorrido.getId());
    }

    @Test
    public void elNombreEditadoSeGuardaAlSalir() {
        ((EditText) detalle.findViewById(R.id.nombre)).setText("Oficina centro");
        ((EditText) detalle.findViewById(R.id.comentarios)).setText("peaje");
        // Saving happens on pause, with no button, so the values must be in the database right
        // after it.
        controlador.pause();
        assertEquals("Oficina centro", guardado().getNombre());
        assertEquals("peaje", guardado().getComentarios());
    }

    @Test
    public void laFotoDeLaCamaraSeGuardaYElGridLaBorra() throws Exception {
        // The attachments button starts hidden because the trip has no photos yet.
        assertEquals(View.GONE, detalle.findViewById(R.id.badjuntos).getVisibility());
        // Both the camera feature and mounted storage are needed for foto to start the capture
        // intent; another test covers unmounted storage.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detalle.foto(null);
        Intent camara = shadowOf(detalle).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        File foto = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera runs, so the test writes the photo bytes itself at the path the screen chose.
        Files.write(foto.toPath(), new byte[] { 1, 2, 3 });
        // Given an output URI, the camera answers with an intent that has no data
        shadowOf(detalle).receiveResult(camara, Activity.RESULT_OK, new Intent());

        List<RutaAdjunto> fotos = guardado().getRutasAdjuntos();
        assertEquals(1, fotos.size());
        // The stored path must equal the EXTRA_OUTPUT path, since the result intent carries no
        // data.
        assertEquals(foto.getPath(), fotos.get(0).getRuta());
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.badjuntos).getVisibility());

        detalle.findViewById(R.id.badjuntos).performClick();
        Intent verFotos = shadowOf(detalle).getNextStartedActivity();
        // Opens the grid with the very intent the button started, so the extras the grid reads are
        // the ones the detail screen put there.
        GridImagenesActivity grid = Robolectric.buildActivity(GridImagenesActivity.class, verFotos).setup().get();
        GridView celdas = (GridView) grid.findViewById(R.id.grid_view);
        assertEquals(1, celdas.getAdapter().getCount());
        // Clicking the only cell asks for confirmation; the positive button is expected to delete
        // both the file and its row.
        celdas.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(foto.exists());
        // With no photos left the trip's list is expected to be null, not empty.
        assertNull(guardado().getRutasAdjuntos());
        // The grid is looked up again and must now show its empty view with the sin_eltos text.
        TextView sinFotos = (TextView) ((GridView) grid.findViewById(R.id.grid_view)).getEmptyView();
        assertEquals(grid.getString(R.string.sin_eltos), sinFotos.getText().toString());
        assertTrue(sinFotos.isShown());
    }

    @Test
    public void sinAlmacenamientoAvisaYNoAbreLaCamara() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        detalle.foto(null);
        // No intent is started, and the toast says why.
        assertNull(shadowOf(detalle).getNextStartedActivity());
        assertEquals(detalle.getString(R.string.advertencia_almacenamiento), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elGridSeRehaceAlVolverYLaUltimaFotoEsLaUltimaGuardada() {
        ImagenDbAdapter imagenes = new ImagenDbAdapter(RuntimeEnvironment.getApplication());
        // getUltimoPath is null on an empty table and afterwards returns the path inserted last,
        // b.jpg here.
        assertNull(imagenes.getUltimoPath());
        bd.setImagenBD(recorrido, "/fotos/a.jpg");
        bd.setImagenBD(recorrido, "/fotos/b.jpg");
        assertEquals("/fotos/b.jpg", imagenes.getUltimoPath());

        Intent verFotos = new Intent(RuntimeEnvironment.getApplication(), GridImagenesActivity.class)
                .putExtra("Recorrido", new Gson().toJson(recorrido));
        ActivityController<GridImagenesActivity> grid = Robolectric.buildActivity(GridImagenesActivity.class, verFotos).setup();
        grid.pause().stop();
        // On restart Android requeries the cursors that the screen manages
        for (Cursor gestionado : shadowOf(grid.get()).getManagedCursors()) {
            // assertTrue fails if any managed cursor can no longer be requeried at this point.
            assertTrue(gestionado.requery());
        }
        grid.restart().start().resume();
        CursorAdapter celdas = (CursorAdapter) ((GridView) grid.get().findViewById(R.id.grid_view)).getAdapter();
        // After the restart the grid still shows both photos and its current cursor can still be
        // requeried.
        assertEquals(2, celdas.getCount());
        assertTrue(celdas.getCursor().requery());
    }
}
