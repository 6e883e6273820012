/*
 * Binds each trip row of a cursor to the recorridos_row layout, copying name, date, time and
 * kilometres into the matching views.
 */
package com.dorviza.persistencia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.dorviza.app.R;
import com.dorviza.persistencia.DbConstant;

/**
 * Una fila por recorrido de trecorrido con su nombre, fecha, hora y kilómetros.
 */
public class RecorridosCursorAdapter extends SimpleCursorAdapter {

public RecorridosCursorAdapter(Context context, Cursor c) {
    // The column array and the view-id array pair up by index, so both need the same length and
    // order; CursorAdapter also needs an _id column in the cursor.
    super(context, R.layout.recorridos_row, c,
            new String[] { DbConstant.C_COLUMNA_NOMBRE, DbConstant.C_COLUMNA_FECHA,
                    DbConstant.C_COLUMNA_HORA, DbConstant.C_COLUMNA_KILOMETROS },
            new int[] { R.id.nombre, R.id.fecha, R.id.hora, R.id.kilometros });
}
}
