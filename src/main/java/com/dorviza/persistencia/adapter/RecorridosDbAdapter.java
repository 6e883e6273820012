/*
 * Stores and queries route records in the trecorrido table through the generic DbAdapter.
 * ponerValores binds the table and its column list during the super constructor, and the
 * constructor then opens the database. It turns a Recorrido into ContentValues for inserts and
 * updates. setRecorridoBD picks between the two by whether the object already has an id. The
 * filter methods return cursors that are already on their first row. getTodosRecorridos turns rows
 * back into objects by column position.
 */
package com.dorviza.persistencia.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorviza.persistencia.DbConstant;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.utilidades.FormularioUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecorridosDbAdapter extends DbAdapter {
public RecorridosDbAdapter(Context context) {
    super(context);
    // The database must be opened here, because getCursor and getCount do not open it on demand,
    // while insert, update and delete do.
    abrir();
}

@Override
public void ponerValores() {
    TABLE = DbConstant.DATABASE_TABLE_RECORRIDO;
    COLUMNAS = DbConstant.columnas_Recorrido;
}

/**
 * _id is left out so SQLite assigns it. The result is the new row id, or -1 on failure, as
 * SQLiteDatabase.insert returns.
 */
public long insertarRecorrido(Recorrido r) {

    ContentValues values = new ContentValues();
    values.put(DbConstant.C_COLUMNA_NOMBRE, FormularioUtils.sqlEscapeString(r.getNombre()));
    values.put(DbConstant.C_COLUMNA_COMENTARIOS,
            FormularioUtils.sqlEscapeString(r.getComentarios()));
    values.put(DbConstant.C_COLUMNA_FECHA, FormularioUtils.sqlEscapeString(r.getFecha()));
    values.put(DbConstant.C_COLUMNA_HORA, FormularioUtils.sqlEscapeString(r.getHora()));
    values.put(DbConstant.C_COLUMNA_KILOMETROS, r.getKilometrosString());
    long idRecorrido = insert(values);
    return idRecorrido;
}

/**
 * _id is put in so that DbAdapter.update can take it out as the WHERE key. The result is the
 * number of rows changed, or 0 when no row has that id.
 */
public long actualizarRecorrido(Recorrido r) {

    ContentValues values = new ContentValues();
    values.put(DbConstant.C_COLUMNA_ID, r.getId());
    values.put(DbConstant.C_COLUMNA_NOMBRE, FormularioUtils.sqlEscapeString(r.getNombre()));
    values.put(DbConstant.C_COLUMNA_COMENTARIOS,
            FormularioUtils.sqlEscapeString(r.getComentarios()));
    values.put(DbConstant.C_COLUMNA_FECHA, FormularioUtils.sqlEscapeString(r.getFecha()));
    values.put(DbConstant.C_COLUMNA_HORA, FormularioUtils.sqlEscapeString(r.getHora()));
    values.put(DbConstant.C_COLUMNA_KILOMETROS, r.getKilometrosString());
    return update(values);
}

/**
 * A null id means the record is new. A positive row id is written back so that later calls update
 * the same row. A failed insert (-1) leaves the id null.
 */
public void setRecorridoBD(Recorrido r) {
    if (r.getId() == null) {
        long id = insertarRecorrido(r);
        if (id > 0) {
            r.setId(id);
        }
    } else {
        actualizarRecorrido(r);
    }
}

public Cursor filtarRecorridos(String inputText, int campo) throws SQLException {
    Cursor mCursor = null;
    // Blank or whitespace-only text returns every row, whatever campo is.
    if (inputText.trim().equalsIgnoreCase("")) {
        mCursor = getCursor(null);
    } else {
        // campo 0 does a substring search on nombre and 1 on fecha. Any other value returns null.
        switch (campo) {
        case 0:
            mCursor = getRegistroFiltroPorColumnaX(DbConstant.C_COLUMNA_NOMBRE, inputText);
            break;
        case 1:
            mCursor = getRegistroFiltroPorColumnaX(DbConstant.C_COLUMNA_FECHA, inputText);
            break;
        default:
            break;
        }
    }
    return mCursor;
}

/**
 * Both bounds must be in dd-MM-yyyy form. substring(6) takes the year, (3,5) the month and (0,2)
 * the day. Shorter strings throw StringIndexOutOfBoundsException.
 */
public Cursor filtarRecorridos(String fechaInicio, String fechaFin) throws SQLException {
    // Keeps the fecha rows from fechaInicio to fechaFin, both included. The dd-MM-yyyy dates are
    // compared as yyyyMMdd, so the range holds across months and years.
    String f = DbConstant.C_COLUMNA_FECHA;
    return getRegistroFiltroPorColumnaX("substr(" + f + ",7,4)||substr(" + f + ",4,2)||substr(" + f + ",1,2)",
            fechaInicio.substring(6) + fechaInicio.substring(3, 5) + fechaInicio.substring(0, 2),
            fechaFin.substring(6) + fechaFin.substring(3, 5) + fechaFin.substring(0, 2));
}

/**
 * An empty table gives an empty list, not null.
 */
public List<Recorrido> getTodosRecorridos() {
    List<Recorrido> recorridosList = new ArrayList<Recorrido>();

    Cursor cursor = getCursor(null);
    if (cursor.moveToFirst()) {
        do {
            Recorrido r = new Recorrido();
            r.setId(cursor.getLong(0));
            r.setNombre(cursor.getString(1));
            // kilometros is read as a float at index 5, whatever string insertarRecorrido stored.
            r.setKilometros(cursor.getFloat(5));
            r.setComentarios(cursor.getString(2));
            r.setFecha(cursor.getString(3));
            r.setHora(cursor.getString(4));
            recorridosList.add(r);
        } while (cursor.moveToNext());
    }
    cursor.close();
    return recorridosList;
}

/**
 * The result is the number of rows deleted, 0 when the id is not found.
 */
public long eliminarRecorridoBD(long id) {
    return delete(id);
}

}
