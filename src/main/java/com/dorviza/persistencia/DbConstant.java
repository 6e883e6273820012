/*
 * Names the SQLite database, its three tables and their columns, so every adapter builds queries
 * from one place. Each columnas_ array fixes the order of columns in a returned cursor, and the
 * adapters read values by index, so these arrays must keep their order.
 */
package com.dorviza.persistencia;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DbConstant {

/**
 * BaseColumns._ID is the "_id" name that Android cursor adapters expect.
 */
public static final String C_COLUMNA_ID          = BaseColumns._ID;
public static final String C_COLUMNA_NOMBRE      = "nombre";
public static final String C_COLUMNA_HORA        = "hora";
public static final String C_COLUMNA_FECHA       = "fecha";
public static final String C_COLUMNA_KILOMETROS  = "kilometros";
public static final String C_COLUMNA_COMENTARIOS = "comentarios";
public static final String C_COLUMNA_RUTA        = "ruta";
public static final String C_COLUMNA_RECORRIDO   = "id_recorrido";
public static final String C_COLUMNA_CLAVE       = "clave";
public static final String C_COLUMNA_VALOR       = "valor";

/**
 * The database version and name are read by the database helper.
 */
public static int                   DATABASE_VERSION    = 1;
public static String                DATABASE_NAME       = "tmrDb";
public static SQLiteDatabase.CursorFactory factory      = null;
// Database table
public static final String DATABASE_TABLE_RECORRIDO = "trecorrido";
public static final String DATABASE_TABLE_ADJUNTOS  = "tadjuntos";
public static final String DATABASE_TABLE_VARIOS    = "tvarios";

public static final String[] ALL_TABLES   = { DATABASE_TABLE_RECORRIDO, DATABASE_TABLE_ADJUNTOS,
        DATABASE_TABLE_VARIOS };
/**
 * The adapters read these columns by position: _id 0, nombre 1, comentarios 2, fecha 3, hora 4,
 * kilometros 5.
 */
public static String[]       columnas_Recorrido = { C_COLUMNA_ID, C_COLUMNA_NOMBRE, C_COLUMNA_COMENTARIOS,
        C_COLUMNA_FECHA, C_COLUMNA_HORA, C_COLUMNA_KILOMETROS};
/**
 * id_recorrido sits at index 1 and ruta at index 2.
 */
public static String[]       columnas_Adjuntos  = { C_COLUMNA_ID, C_COLUMNA_RECORRIDO, C_COLUMNA_RUTA};
/**
 * valor is read at index 2 in VariosDbAdapter.
 */
public static String[]       columnas_Varios    = { C_COLUMNA_ID, C_COLUMNA_CLAVE, C_COLUMNA_VALOR};


}
