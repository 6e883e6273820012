package com.dorviza.persistencia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Una celda por foto de tadjuntos con la imagen de su ruta (índice 2 de columnas_Adjuntos).
 */
public class ImagenCursorAdapter extends CursorAdapter {

public ImagenCursorAdapter(Context context, Cursor c) {
    super(context, c);
}

@Override
public View newView(Context context, Cursor cursor, ViewGroup parent) {
    ImageView imagen = new ImageView(context);
    imagen.setLayoutParams(new GridView.LayoutParams(200, 200));
    imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
    return imagen;
}

@Override
public void bindView(View view, Context context, Cursor cursor) {
    // Miniatura: las fotos de la cámara son demasiado grandes para cargarlas enteras
    BitmapFactory.Options opciones = new BitmapFactory.Options();
    opciones.inSampleSize = 8;
    ((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(cursor.getString(2), opciones));
}
}
