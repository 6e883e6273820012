package com.dorviza.persistencia.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorviza.persistencia.DbConstant;

/**
 * Clase para manipular la base de datos a través de los adaptadores.
 * Se encarga propiamente de crear las tablas y valores iniciales
 */
public class DbHelper extends SQLiteOpenHelper {
    public String TAG = "DbHelper";
    /* Sentencia SQL para crear la tabla trecorrido*/
    private String SQLCreateRecorrido =
    "CREATE TABLE trecorrido ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "nombre VARCHAR(1000) NOT NULL," +
            "comentarios VARCHAR(1000)," +
            "fecha VARCHAR(8) NOT NULL,"+
            "hora VARCHAR(5) NOT NULL," +
            " kilometros REAL NOT NULL) ";

    /* Sentencia SQL para crear la tabla tadjuntos*/
    private String SQLCreateAdjuntos =
            "CREATE TABLE tadjuntos ("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id_recorrido INTEGER NOT NULL," +
                    "ruta VARCHAR(1000)," +
                    "FOREIGN KEY(id_recorrido)REFERENCES " +
                    "trecorrido (" +
                    "_id));";
    /* Sentencia SQL para crear la tabla tvarios*/
    private String SQLCreateValores =
            "CREATE TABLE tvarios (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "clave VARCHAR(1000) NOT NULL," +
                    "valor VARCHAR(1000) NOT NULL)";

    /**
     * Contructor oficial
     * @param context
     */
    public DbHelper (Context context) {
        // Name, factory and version all come from DbConstant. Raising DATABASE_VERSION is what
        // makes onUpgrade run.
        super (context, DbConstant.DATABASE_NAME, DbConstant.factory, DbConstant.DATABASE_VERSION);
    }

    /**
     * Constructgo de obligado
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public DbHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are ignored, so this behaves exactly like the
        // one-argument constructor.
        super (context, DbConstant.DATABASE_NAME, DbConstant.factory, DbConstant.DATABASE_VERSION);

    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        Log.d (TAG, "Creando base de datos");
        // c holds the last index statement so it can be logged.
        String c = "";
        // Any failure is logged and swallowed. SQLiteOpenHelper then treats the database as
        // created at the current version, so tables after the failing step stay missing and
        // onCreate does not run again.
        try{
            //creamos la tabla recorridos
            db.execSQL(SQLCreateRecorrido);
            Log.d (TAG, "Tablatrecorridocreada");
            c = "CREATE INDEX nombre ON trecorrido(nombre ASC)";
            Log.d(TAG, c);
            db.execSQL("CREATE INDEX nombre ON trecorrido(nombre ASC)");
            //creamos la tabla de  rutasAjuntas
            db.execSQL(SQLCreateAdjuntos);
            Log.d(TAG, "Tablatadjuntoscreada");
            c = "CREATE INDEX id_recorrido ON tadjuntos(id_recorrido ASC)";
            db.execSQL("CREATE INDEX id_recorrido ON tadjuntos(id_recorrido ASC)");
            Log.d(TAG, c);
            //creamos la tabla de valores
            db.execSQL(SQLCreateValores);
            Log.d(TAG, "Tablatvarioscreada");
            c = "CREATE INDEX clave ON tvarios(clave ASC)";
            db.execSQL("CREATE INDEX clave ON tvarios(clave ASC)");
            Log.d(TAG, c);
        }catch(Exception exception){
            Log.d(TAG, "Excepcion onCreate()" + exception);
        }
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Actualizando la version de BD" + oldVersion + "a" + newVersion + "...");
        // Every version change drops all tables in ALL_TABLES and their indexes, so all stored
        // recorridos, attachments and values are lost. ALL_TABLES must name every table created in
        // onCreate, or the recreate hits an existing table and stops there.
        for ( String table : DbConstant.ALL_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

}
