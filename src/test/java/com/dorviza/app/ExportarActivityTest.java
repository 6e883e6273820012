/*
 * Robolectric tests for the export screen, which writes the trips between two dates to a CSV, puts
 * a trip's photos in a ZIP named after its date and time, and hands the files to a mail client
 * through a chooser. @Before stores a price of 0.5 per km, an email, four trips on different dates
 * and one photo file for the Playa trip. The attachments are read back through the content
 * resolver, so the tests check the files the provider actually serves; each invalid form must
 * start nothing and show its own toast.
 */
package com.dorviza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dorviza.persistencia.adapter.VariosDbAdapter;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ExportarActivityTest {

    private ExportarActivity exportar;
    private File foto;

    @Before
    public void abrir() throws Exception {
        DbAdapterHelper bd = new DbAdapterHelper(RuntimeEnvironment.getApplication());
        bd.setVariosBD(VariosDbAdapter.PRECIO, "0.5");
        bd.setVariosBD(VariosDbAdapter.EMAIL, "yo@dorviza.com");
        // The apostrophe must reach the CSV unchanged, since sqlEscapeString returns its input as
        // is.
        bd.setRecorridoBD(new Recorrido("Casa d'Ana", "", "15-05-2014", "08:00", null, 12L));
        Recorrido playa = new Recorrido("Playa", "", "16-05-2014", "10:30", null, 40L);
        bd.setRecorridoBD(playa);
        // These two trips fall outside the first range and inside the second, which crosses a
        // month boundary.
        bd.setRecorridoBD(new Recorrido("Fuera", "", "17-05-2014", "09:00", null, 5L));
        bd.setRecorridoBD(new Recorrido("Junio", "", "15-06-2014", "18:00", null, 2L));
        // The ZIP is expected to hold this file under its bare name, IMG_1.jpg.
        foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_1.jpg");
        Files.write(foto.toPath(), new byte[] { 1, 2, 3 });
        bd.setImagenBD(playa, foto.getPath());
        exportar = Robolectric.buildActivity(ExportarActivity.class).setup().get();
    }

    /**
     * Returns the next started activity, a chooser wrapping the send intent in EXTRA_INTENT, or
     * null when the form is rejected.
     */
    private Intent enviar(String inicio, String fin, String correo) {
        ((EditText) exportar.findViewById(R.id.fechaInicio)).setText(inicio);
        ((EditText) exportar.findViewById(R.id.fechaFin)).setText(fin);
        ((EditText) exportar.findViewById(R.id.correo)).setText(correo);
        exportar.enviar(null);
        return shadowOf(exportar).getNextStartedActivity();
    }

    private static InputStream leer(Uri uri) throws Exception {
        // Goes through the content resolver so CachedFileProvider opens the cached file by its
        // bare name.
        return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
    }

    @Test
    public void exportaElCsvYLasFotosAlCorreo() throws Exception {
        // The mail field is prefilled with the stored email and the end date with today in
        // dd-MM-yyyy.
        assertEquals("yo@dorviza.com", ((EditText) exportar.findViewById(R.id.correo)).getText().toString());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                ((EditText) exportar.findViewById(R.id.fechaFin)).getText().toString());

        Intent correo = enviar("15-05-2014", "16-05-2014", "yo@dorviza.com").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
        assertArrayEquals(new String[] { "yo@dorviza.com" }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        List<Uri> adjuntos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One CSV plus one ZIP, and the ZIP is only for Playa since it alone has a photo.
        assertEquals(List.of(Uri.parse("content://com.dorviza.provider/Export.csv"),
                Uri.parse("content://com.dorviza.provider/Image_16-05-2014_10:30.zip")), adjuntos);

        try (InputStream csv = leer(adjuntos.get(0))) {
            // Importe is kilometres times the stored price with two decimals: 12 × 0.5 = 6.00 and
            // 40 × 0.5 = 20.00; both ends of the range are included.
            assertEquals("Nombre;Fecha;Hora;kilometros;Importe\n"
                    + "Casa d'Ana;15-05-2014;08:00;12.00;6.00\n"
                    + "Playa;16-05-2014;10:30;40.00;20.00\n",
                    new String(csv.readAllBytes(), StandardCharsets.UTF_8));
        }
        try (ZipInputStream zip = new ZipInputStream(leer(adjuntos.get(1)))) {
            assertEquals("IMG_1.jpg", zip.getNextEntry().getName());
            assertArrayEquals(new byte[] { 1, 2, 3 }, zip.readAllBytes());
        }

        // The second export uses the same name Export.csv, which must now hold only the new range:
        // 5 × 0.5 = 2.50 and 2 × 0.5 = 1.00.
        correo = enviar("17-05-2014", "15-06-2014", "yo@dorviza.com").getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream csv = leer(correo.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0))) {
            assertEquals("Nombre;Fecha;Hora;kilometros;Importe\n"
                    + "Fuera;17-05-2014;09:00;5.00;2.50\n"
                    + "Junio;15-06-2014;18:00;2.00;1.00\n",
                    new String(csv.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void unFormularioMaloNoEnviaNada() {
        // Three bad forms in turn (invalid email, start after end, a range with no trips), each
        // with its own toast.
        assertNull(enviar("15-05-2014", "16-05-2014", "yo@"));
        assertEquals(exportar.getString(R.string.toastFormularioIncompleto), ShadowToast.getTextOfLatestToast());
        assertNull(enviar("17-05-2014", "16-05-2014", "yo@dorviza.com"));
        assertEquals(exportar.getString(R.string.toastFormularioErroneo), ShadowToast.getTextOfLatestToast());
        assertNull(enviar("01-05-2014", "02-05-2014", "yo@dorviza.com"));
        assertEquals(exportar.getString(R.string.correo_csv_incorrecto), ShadowToast.getTextOfLatestToast());
    }
}
