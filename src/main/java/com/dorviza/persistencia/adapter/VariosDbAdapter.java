/*
 * Keeps named settings as key and value rows in tvarios. PRECIO and EMAIL are the known keys.
 * setVariosBD looks up a key's row id with getIdValores, then either updates that row or inserts a
 * new one. Keys and values are trimmed on write, and keys are trimmed on lookup too.
 * getValueForClave reads a value back and returns an empty string when the key is not found.
 */
package com.dorviza.persistencia.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorviza.persistencia.DbConstant;

public class VariosDbAdapter extends DbAdapter {
    /**
     * Key names passed to setVariosBD and getValueForClave.
     */
    public static String PRECIO = "precioKilometro";
    public static String EMAIL= "email";

    public VariosDbAdapter(Context context) {
        super(context);
        abrir();
    }

    @Override
    public void ponerValores() {
        TABLE = DbConstant.DATABASE_TABLE_VARIOS;
        COLUMNAS = DbConstant.columnas_Varios;
    }

    /**
     * Adds a row without checking whether the key already exists. setVariosBD is the path that
     * keeps one row per key.
     */
    public long insertarValores(String clave, String valor) {
        ContentValues values = new ContentValues();
        values.put(DbConstant.C_COLUMNA_CLAVE, clave.trim());
        values.put(DbConstant.C_COLUMNA_VALOR, valor.trim());
        long idValores = insert(values);
        return idValores;
    }

    public void setVariosBD(String clave, String valor) {
        // -1 means no row has the key. When one does, the lookup runs a second time to get the id
        // for the update.
        if (getIdValores(clave) != -1) {
            actualizarValores(clave, valor, getIdValores(clave));
        } else {
            insertarValores(clave, valor);
        }
    }

    public long actualizarValores(String clave, String valor, long id) {

        ContentValues values = new ContentValues();
        values.put(DbConstant.C_COLUMNA_CLAVE, clave.trim());
        values.put(DbConstant.C_COLUMNA_VALOR, valor.trim());
        values.put(DbConstant.C_COLUMNA_ID, id);
        return update(values);
    }

    /**
     * Returns the _id of the first row with the trimmed key, or -1 when no row matches.
     */
    public long getIdValores(String clave) {
        Cursor cursor = getRegistroPorColumnaX(DbConstant.C_COLUMNA_CLAVE, clave.trim());
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            cursor.close();
            return id;
        } else {
            cursor.close();
            return -1;
        }
    }
    /**
     * With several rows for one key, the loop keeps the last row's valor. No row, or any
     * exception, gives an empty string.
     */
    public String getValueForClave(String clave) {
        String cadenaRetorno = "";
        try {
            Cursor cursor = getRegistroPorColumnaX(DbConstant.C_COLUMNA_CLAVE, clave.trim());
            if (cursor.moveToFirst()) {
                do {
                    cadenaRetorno = cursor.getString(2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
        }
        return cadenaRetorno;
    }
}
