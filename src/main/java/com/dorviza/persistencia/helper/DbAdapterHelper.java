package com.dorviza.persistencia.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorviza.persistencia.DbConstant;
import com.dorviza.persistencia.adapter.ImagenDbAdapter;
import com.dorviza.persistencia.adapter.RecorridosDbAdapter;
import com.dorviza.persistencia.adapter.VariosDbAdapter;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.clases.RutaAdjunto;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the three table adapters behind one object built from a single Context; cerrar closes all
 * three.
 */
public class DbAdapterHelper {
    /* ---------------------------------------- */
    /* ------------- ATRIBUTOS ---------------- */
    /* ---------------------------------------- */
    private static final String TAG= "DbAdapterHelper TmR";
    private RecorridosDbAdapter dbAdapterR;
    private ImagenDbAdapter dbAdapterI;
    private VariosDbAdapter dbAdapterV;

    /* ----------------------------------- */
    /* ------------ CONSTRUCTOR ---------- */
    /* -----------------------------------*/

    public DbAdapterHelper(Context context) {
        this.dbAdapterR = new RecorridosDbAdapter(context);
        this.dbAdapterI =new ImagenDbAdapter(context);
        this.dbAdapterV = new VariosDbAdapter(context);
    }

    /* ---------------------------------------- */
    /* ----------- METODOS --------------------- */
    /* ---------------------------------------- */

    /**
     *
     * @param r
     * @param cursor
     * @return Devuelve el recorrido, con todos los campos establecidos menos las rutas de los adjuntos
     */
    public Recorrido setCursorRecorrido (Recorrido r, Cursor cursor){
        //establecemos los valores del recorrido
        r.setId (cursor.getLong (cursor.getColumnIndex (DbConstant.C_COLUMNA_ID)));
        // Reads only the cursor's current row and never moves the cursor. Columns are looked up by
        // name, so their order does not matter here.
        r.setNombre (cursor.getString (cursor.getColumnIndex (DbConstant.C_COLUMNA_NOMBRE)));
        r.setFecha (cursor.getString (cursor.getColumnIndex (DbConstant.C_COLUMNA_FECHA)));
        r.setHora (cursor.getString (cursor.getColumnIndex (DbConstant.C_COLUMNA_HORA)));
        r.setComentarios (cursor.getString (cursor.getColumnIndex (DbConstant.C_COLUMNA_COMENTARIOS)));
        r.setKilometros (cursor.getFloat (cursor.getColumnIndex (DbConstant.C_COLUMNA_KILOMETROS)));
        return r;
    }
    public Recorrido getRecorridoPorId (Recorrido r,long id){
        try {
            Cursor cursor = dbAdapterR.getRegistroPorID (id);//obtenemos el cursor del recorrido con el id dado
            // setCursorRecorrido does not move the cursor, so the cursor returned by
            // getRegistroPorID must already sit on the row.
            setCursorRecorrido (r, cursor);// seteamos los campos del recorrido
            cursor.close();


            //Obtengo las imágenes
            cursor = dbAdapterI.getRegistroPorColumnaX (DbConstant.C_COLUMNA_RECORRIDO, String.valueOf (id));//obtengo el cursor de las rutas de las imagenes del recorrido

            //guardo las rutas de las imágenes
            if (cursor.moveToFirst ()){
                // The list is created only when at least one attachment exists. With none,
                // rutasAdjuntos keeps whatever r had, which is null for a new Recorrido().
                r.inicialiceRutasAdjuntos ();//inicializamos el arrayList de imegenes adjuntas
                do {
                    RutaAdjunto ra = new RutaAdjunto ();
                    // Unlike setCursorRecorrido, these columns are read by position, so the
                    // attachment query's column order must match.
                    ra.setId_adjunto (cursor.getLong (0));
                    ra.setRuta (cursor.getString (2));
                    r.addRutasAdjuntos (ra);
                }while (cursor.moveToNext ());
            }
            cursor.close();
        }catch (Exception e){
            Log.e (TAG, "Excepcion en obtener recorrido por id"+e.getMessage ());
            // Any failure returns null rather than a partial recorrido. The object passed in may
            // still have been partly filled before the failure.
            r = null;
        }

        return r;
    }

    public List<Recorrido> getTodosRecorridos(){
        return this.dbAdapterR.getTodosRecorridos();
    }

    /**
     * Elimina el recorrido de la base de datos y todas las imagenes que posee
     * @param id
     */
    public void eliminarRecorridoBDPorID(long id){
        //eliminamos las imagenes
        this.dbAdapterI.eliminarImagenesBDxRecorrido(id);
        //eliminamos el recorrido
        this.dbAdapterR.eliminarRecorridoBD(id);
    }
    /**
     * pos indexes the full list from getTodosRecorridos, and that list is fetched once for the
     * check and again for the lookup.
     */
    public boolean eliminarRecorridoBDPorPosicion(int pos){
        //elimina el recorrido
        boolean result=false;

        //obtenemos primero el id del recorrido por la posicion
        if (this.getRecorridoPosicion(pos)!=null) {
            Recorrido r = this.getRecorridoPosicion(pos);
            //eliminamos el recorrido
            this.eliminarRecorridoBDPorID(r.getId());
            result = true;
        }
        return result;
    }
    /**
     * Returns null when the list is null or pos is past its end. A negative pos still reaches get
     * and throws.
     */
    public Recorrido getRecorridoPosicion(int pos){
        List<Recorrido> lr = this.getTodosRecorridos();
        if (lr!=null){
            if (lr.size ()>pos) {
                return lr.get(pos);
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    public Cursor getCursorTodosRecorridos(String filtro){
        return this.dbAdapterR.getCursor(filtro);
    }


    public void setRecorridoBD(Recorrido r) {
        this.dbAdapterR.setRecorridoBD(r);
    }

    public long setImagenBD(Recorrido r, String path) {
        return this.dbAdapterI.setImagenBD(r, path);
    }

    public List<RutaAdjunto> getImagenBD(Recorrido r){
        return this.dbAdapterI.getImagenBD(r);
    }

    /**
     * Obtiene El valor (string) con la clave especificada de la tabla de valores varios de la bd
     * */
    public String getValorForClave (String clave){
        return this.dbAdapterV.getValueForClave (clave);
    }

    /**
     * Obtiene todos los recorridos con fechas dentro del intervalo dado
     * @param fechaI
     * @param fechaF
     * @return
     */
    public List<Recorrido> getRecorridosEntreFechas(String fechaI, String fechaF){
        // Always returns a list, possibly empty, never null. An exception part-way through is
        // logged and swallowed, so the rows read before it are still returned.
        List<Recorrido> lr = new ArrayList<>();
        try{
            Cursor cursor = this.dbAdapterR.filtarRecorridos(fechaI, fechaF);
            if (cursor.moveToFirst ()) {
                do {
                    Recorrido r = new Recorrido();
                    this.setCursorRecorrido(r, cursor);
                    lr.add(r);
                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }catch(Exception e){
            Log.d(TAG, "Excepcion: "+e.toString());
            e.printStackTrace();
        }
        return lr;
    }

    /**
     * Cierra la conexión con la base de datos
     */
    public void cerrar(){
        this.dbAdapterR.cerrar();
        this.dbAdapterI.cerrar();
        this.dbAdapterV.cerrar();
    }

    /**
     * Obtiene un  cursor con los recorridos con los resultados de la búsqueda por el término dado y el índice de búsqueda.
     * El indice e 0 representa la búsqueda por nombre, 1 por fecha y 2 por hora
     * @param inputText
     * @param campo
     * @return
     */
    public Cursor filtarRecorridos(String inputText, int campo) {
        Cursor cursor;
        try{
            // Callers get null when the adapter throws, so they must check before moving the
            // cursor.
            cursor = this.dbAdapterR.filtarRecorridos(inputText, campo);
        }catch (Exception e){
            Log.e(TAG, "Excepcion en filtarRecorridos" + e.getMessage());
            cursor = null;
        }

        return cursor;
    }

    /**
     * Establece un valor con la clave dada en la tabla de valores varios
     * @param clave
     * @param valor
     */
    public void setVariosBD(String clave, String valor) {
        this.dbAdapterV.setVariosBD(clave, valor);
    }

    public String getValueForClave(String clave) {
        return this.dbAdapterV.getValueForClave(clave);
    }

    /**
     * Elimina todos los recorridos de la base de datos, junto con los adjuntos multimedia
     */
    public void eliminarTodosLosRecorridos() {
        // A null filter is passed so the cursor covers every recorrido. Each row's images are
        // deleted before or alongside the row itself.
        Cursor cursor = this.getCursorTodosRecorridos(null);
        if (cursor.moveToFirst ()) {
            do {
                Recorrido r = new Recorrido();
                this.setCursorRecorrido(r, cursor);
                this.eliminarRecorridoBDPorID(r.getId());
                this.dbAdapterI.eliminarImagenesBDxRecorrido(r.getId());
            }while (cursor.moveToNext ());
        }
        cursor.close();

    }
}
