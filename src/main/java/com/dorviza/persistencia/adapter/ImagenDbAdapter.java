package com.dorviza.persistencia.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorviza.persistencia.DbConstant;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.clases.RutaAdjunto;
import com.dorviza.utilidades.FileUtils;
import com.dorviza.utilidades.FormularioUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps image paths in tadjuntos, one row per image, linked to a Recorrido through id_recorrido.
 */
public class ImagenDbAdapter extends DbAdapter {

public ImagenDbAdapter(Context context) {
    super(context);
    abrir();
}

@Override
public void ponerValores() {
    TABLE = DbConstant.DATABASE_TABLE_ADJUNTOS;
    COLUMNAS = DbConstant.columnas_Adjuntos;
}

public long setImagenBD(Recorrido r, String path) {
    ContentValues values = new ContentValues();
    values.put(DbConstant.C_COLUMNA_RECORRIDO, r.getId());
    // The stored text is whatever sqlEscapeString returns, and readers get that text back.
    values.put(DbConstant.C_COLUMNA_RUTA, FormularioUtils.sqlEscapeString(path));
    long idRuta = insert(values);
    return idRuta;
}

public List<RutaAdjunto> getImagenBD(Recorrido r) {
    // Reads by index from columnas_Adjuntos: 0 is _id, 2 is ruta.
    Cursor cursor = getRegistroPorColumnaX(DbConstant.C_COLUMNA_RECORRIDO, String.valueOf(r.getId()));
    List<RutaAdjunto> lra=new ArrayList<RutaAdjunto>();
    if (cursor.moveToFirst()) {
        do {
            RutaAdjunto ra=new RutaAdjunto();
            ra.setRuta(cursor.getString(2));
            ra.setId_adjunto(cursor.getLong(0));
            lra.add(ra);
        } while (cursor.moveToNext());
    }else{
        // Returns null, not an empty list, when the recorrido has no images.
        lra=null;
    }
    cursor.close();
    return lra;
}

/**
 * posicion is zero-based among this recorrido's images, not a row id. With three images, posicion 0
 * deletes the first and posicion 5 deletes the third.
 */
public void eliminarImagenBDxPosicion(long posicion, long idRecorrido) {
    Cursor cursor = getRegistroPorColumnaX(DbConstant.C_COLUMNA_RECORRIDO, String.valueOf(idRecorrido));

    int i = -1;
    if (cursor.moveToFirst()) {
        long idAdjunto;
        String path;
        // Walks up to the given position, or to the last record if there are fewer
        do {
            idAdjunto = cursor.getLong(0);
            path = cursor.getString(2);
            i++;
        } while (cursor.moveToNext() && i < posicion);
        // The file is removed first, then its row.
        FileUtils.deleteExternalStoragePublicPicture(path);
        delete(idAdjunto);
    }
    cursor.close();
}

public void eliminarImagenesBDxRecorrido(long idRecorrido) {
    Cursor cursor = getRegistroPorColumnaX(DbConstant.C_COLUMNA_RECORRIDO, String.valueOf(idRecorrido));

    // Only the rows are deleted here, and the image files stay on storage.
    if (cursor.moveToFirst()) {
        do {
            delete(cursor.getLong(0));
        } while (cursor.moveToNext());
    }
    cursor.close();
}

/**
 * The path of the last stored image (rows come in _id order), or null when there is none.
 */
public String getUltimoPath() {
    List<String> paths = new ArrayList<String>();
    Cursor cursor = getCursor(null);
    if (cursor.moveToFirst()) {
        do {
            paths.add(cursor.getString(2));
        } while (cursor.moveToNext());
    }
    cursor.close();
    return paths.isEmpty() ? null : paths.get(paths.size() - 1);
}
}
