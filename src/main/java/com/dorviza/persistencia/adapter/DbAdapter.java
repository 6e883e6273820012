package com.dorviza.persistencia.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorviza.persistencia.DbConstant;
import com.dorviza.persistencia.helper.DbHelper;

/**
 * Base for per-table adapters. Subclasses pick the table and column list in ponerValores.
 */
public abstract class DbAdapter {
public String        LOG_TAG = "DBAdapter";
protected String     TABLE;
protected String[]   COLUMNAS;

private DbHelper     dbHelper;
private SQLiteDatabase db;
private Context contexto;

abstract public void ponerValores();

public DbAdapter(Context context) {
    this.contexto = context;
    // This runs inside the super constructor, before subclass field initializers, so ponerValores
    // should only assign TABLE and COLUMNAS.
    ponerValores();
}
/**
 * Open the tmr database. If it cannot be opened, try to create a new
 * instance of the database. If it cannot be created, throw an exception to
 * signal the failure
 * 
 * @return this (self reference, allowing this to be chained in an
 *         initialization call)
 * @throws SQLException
 *             if the database could be neither opened or created
 */
public DbAdapter abrir() throws SQLException {
    this.dbHelper = new DbHelper(this.contexto);
    // Every call builds a new helper and connection. db stays null until the first call.
    this.db = dbHelper.getWritableDatabase();
    return this;
}

public void cerrar() {
    db.close();
}

/**
 * Return a Cursor over the distinct records of the table matching the filter
 * 
 * @return Cursor positioned on the first record
 */

public Cursor getCursor(String filtro) throws SQLException {

    // distinct is true, but _id is in every column list, so no rows merge. A null filtro returns
    // all rows.
    Cursor c = this.db.query(true, this.TABLE, this.COLUMNAS, filtro, null, null, null,
            null, null);

    if (c != null) {
        c.moveToFirst();
    }
    return c;

}

/**
 * Same as getCursor(String), with the values of the filter bound as arguments
 */
public Cursor getCursor(String filtro, String[] argumentos) throws SQLException {

    Cursor c = this.db.query(true, this.TABLE, this.COLUMNAS, filtro, argumentos, null, null,
            null, null);

    if (c != null) {
        c.moveToFirst();
    }
    return c;

}

/**
 * Return a Cursor over the record with the given id
 * 
 * @param id id of the record to retrieve
 * @return Cursor positioned to matching record, if found
 * @throws SQLException
 *             if the record could not be retrieved
 */

public Cursor getRegistroPorID(long id) throws SQLException {
    // Builds a filter such as "_id=42". The id is a long, so it needs no quoting.
    String filtro = DbConstant.C_COLUMNA_ID + "=" + id;
    Cursor c = getCursor(filtro);
    if (c != null) {
        c.moveToFirst();
    }
    return c;

}

public Cursor getRegistroPorColumnaX(final String columna, final String valor) throws SQLException {
    String filtro = columna + " = ?";
    Cursor c = getCursor(filtro, new String[] { valor });
    return c;
}

public Cursor getRegistroFiltroPorColumnaX(final String columna, final String valor)
        throws SQLException {
    String filtro = columna + " like ?";
    // Substring match, so "ana" matches "Mariana". A % or _ inside valor still acts as a LIKE
    // wildcard.
    Cursor c = getCursor(filtro, new String[] { "%" + valor + "%" });
    if (c != null) {
        c.moveToFirst();
    }
    return c;
}

public Cursor getRegistroFiltroPorColumnaX(final String columna, final String desde, final String hasta)
        throws SQLException {
    // Both bounds are inclusive.
    String filtro = columna + " between ? and ?";
    Cursor c = getCursor(filtro, new String[] { desde, hasta });
    if (c != null) {
        c.moveToFirst();
    }
    return c;
}

public long insert(ContentValues reg) {
    // Opens the database on demand, so insert also works before abrir has run.
    if (this.db == null) {
        abrir();
    }
    return this.db.insert(this.TABLE, null, reg);
}

public long update(ContentValues reg) {
    long result = 0;
    if (this.db == null) {
        abrir();
    }
    // Without an _id key nothing is written and 0 is returned. The _id is removed from the
    // caller's reg so the row id itself is not rewritten.
    if (reg.containsKey(DbConstant.C_COLUMNA_ID)) {
        long id = reg.getAsLong(DbConstant.C_COLUMNA_ID);
        reg.remove(DbConstant.C_COLUMNA_ID);

        result = this.db.update(this.TABLE, reg, DbConstant.C_COLUMNA_ID + "=" + id,
                null);
    }
    return result;
}

public int getCount() {
    // Counts by fetching every row. db is not checked for null here, so abrir must already have
    // run.
    String countQuery = "SELECT  * FROM " + this.TABLE;
    Cursor cursor = this.db.rawQuery(countQuery, null);
    int count = cursor.getCount();
    cursor.close();
    return count;
}
/**
 * Delete the record with the given id.
 * 
 * @param id id of the record to delete
 * @return number of deleted rows
 */
public long delete(long id) {
    if (this.db == null) {
        abrir();
    }
    return db.delete(this.TABLE, DbConstant.C_COLUMNA_ID + "=" + id, null);
}

/**
 * The SQL text runs exactly as given, with no bound arguments.
 */
public Cursor ejecutarConsulta(String sql) {
    return db.rawQuery(sql, null);
}

}
