/*
 * Robolectric tests that drive the start screen under a Spanish resource qualifier: launching it
 * from the manifest's launcher intent, checking that its buttons and settings item start the
 * expected activities, and switching language through an options-menu dialog. Helpers find the
 * button container as the first child of the content view, fill a fresh menu for each item lookup,
 * and follow the manual item into the Manual activity to read the page its WebView loaded.
 */
package com.dorviza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class TmrStartActivityTest {

    /**
     * Runs after each test; a test may change the process-wide default locale, so resetting it
     * stops one test's language from reaching the next.
     */
    @After
    public void idiomaPorDefecto() {
        Locale.setDefault(Locale.US);
    }

    /** The start the README runs: the launcher intent of the manifest opens the start screen. */
    @Test
    public void abreDesdeElLanzador() {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> actividades = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(lanzador, 0);
        // Exactly one launcher activity must resolve in the package; setting its class name then
        // makes the intent explicit, so the built activity is the one the manifest declares.
        assertEquals(1, actividades.size());
        lanzador.setClassName(actividades.get(0).activityInfo.packageName, actividades.get(0).activityInfo.name);
        TmrStartActivity inicio = Robolectric.buildActivity(TmrStartActivity.class, lanzador).setup().get();
        ViewGroup botones = botones(inicio);
        // Joins the title and each button's text with " | ", giving the Spanish string asserted
        // below because of the "es" qualifier.
        StringBuilder pantalla = new StringBuilder(inicio.getTitle());
        for (int i = 0; i < botones.getChildCount(); i++) {
            pantalla.append(" | ").append(((Button) botones.getChildAt(i)).getText());
        }
        System.out.println("TmrStartActivity: " + pantalla);
        assertEquals("TmR | Nuevo recorrido | Recorridos | Exportar", pantalla.toString());
    }

    @Test
    public void losBotonesYLosAjustesAbrenSusPantallas() {
        TmrStartActivity inicio = Robolectric.buildActivity(TmrStartActivity.class).setup().get();
        Class<?>[] pantallas = { GpsActivity.class, ListadoRecorridosActivity.class, ExportarActivity.class };
        // Button index i must match pantallas[i]; getNextStartedActivity consumes each started
        // intent, so every check sees only the click just made.
        for (int i = 0; i < pantallas.length; i++) {
            botones(inicio).getChildAt(i).performClick();
            assertEquals(pantallas[i].getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        }
        // The settings item is found in a freshly filled menu and passed straight to
        // onOptionsItemSelected, with no action bar involved.
        inicio.onOptionsItemSelected(menu(inicio).findItem(R.id.ajustes));
        assertEquals(Configuracion.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elIdiomaCambiaLaPantallaYElManual() {
        TmrStartActivity inicio = Robolectric.buildActivity(TmrStartActivity.class).setup().get();
        // Item 0 yields English texts and the webview_en page, item 1 Spanish and the plain
        // webview page.
        elegirIdioma(inicio, 0);
        assertEquals("New trip", ((Button) botones(inicio).getChildAt(0)).getText().toString());
        assertEquals("file:///android_asset/www/webview_en.html", paginaDelManual(inicio));

        elegirIdioma(inicio, 1);
        assertEquals("Nuevo recorrido", ((Button) botones(inicio).getChildAt(0)).getText().toString());
        assertEquals("file:///android_asset/www/webview.html", paginaDelManual(inicio));
    }

    private static ViewGroup botones(TmrStartActivity inicio) {
        // Assumes the first child of the content view is a ViewGroup whose children are the
        // buttons, in order.
        return (ViewGroup) ((ViewGroup) inicio.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static MenuBuilder menu(TmrStartActivity inicio) {
        MenuBuilder menu = new MenuBuilder(inicio);
        inicio.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void elegirIdioma(TmrStartActivity inicio, int item) {
        inicio.onOptionsItemSelected(menu(inicio).findItem(R.id.idioma));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialogo).clickOnItem(item);
        // Runs work posted by the dialog click so the language change has taken effect before the
        // assertions read the screen.
        ShadowLooper.idleMainLooper();
    }

    private static String paginaDelManual(TmrStartActivity inicio) {
        inicio.onOptionsItemSelected(menu(inicio).findItem(R.id.info));
        Intent manual = shadowOf(inicio).getNextStartedActivity();
        // The manual page comes from the intent the info item started, so it reflects the language
        // chosen before.
        Manual pantalla = Robolectric.buildActivity(Manual.class, manual).setup().get();
        return shadowOf((WebView) pantalla.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
