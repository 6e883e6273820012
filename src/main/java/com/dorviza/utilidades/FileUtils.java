/*
 * Helpers that check external storage and the camera, reserve paths for new photos and write
 * export files into the app cache directory. getOutputMediaFileUri builds a timestamped JPEG path
 * under the public pictures folder, but only after confirming storage is writable and the folder
 * exists; the file itself is not created here. createCachedFile parses the price text and then
 * streams the route list through doExportCSV as semicolon-separated rows. createCachedZip copies
 * every attachment path into one zip entry named after the file. Both export methods throw
 * IOException for a null or empty list.
 */
package com.dorviza.utilidades;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.clases.RutaAdjunto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
	private static final String IMAGE_DIRECTORY_NAME = "tmr";
	private static final String DOCUMENT_DIRECTORY_NAME = "export";
	private static String LOG_TAG = FileUtils.class.getSimpleName();
	private static String CSV_LINE_SEPARATOR = "\n";
	private static String CSV_SEPARATOR = ";";

	public static boolean isExternalStorageWritable(){
        String state = Environment.getExternalStorageState();
        // True only when the state equals MEDIA_MOUNTED, so read-only or unmounted media gives
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state) &&
            !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }

    public static boolean isDeviceSupportCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * returning image file uri, or null if there is no image file (see getOutputMediaFile)
     */
    public static Uri getOutputMediaFileUri(){
    	  File mediaFile = getOutputMediaFile();
    	  return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * returning image file, or null if external storage is not writable
     */
    private static File getOutputMediaFile() {

        if (!isExternalStorageWritable()) {
            return null;
        }

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // If the folder cannot be created the method returns null, which getOutputMediaFileUri
            // passes on as a null Uri.
            if (! mediaStorageDir.mkdirs()){
                Log.d(IMAGE_DIRECTORY_NAME, "Falla al crear directorio"
                        + IMAGE_DIRECTORY_NAME);
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
        File mediaFile;
        // The name is IMG_ plus the yyyyMMdd_HHmmss stamp, so two calls within the same second
        // yield the same path.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    public static void deleteExternalStoragePublicPicture(String url) 
    {  
    	File file = new File(url);
    	// The boolean result of delete is ignored, so a missing file fails silently.
    	file.delete();
    }
    
    private static String doExportCSV(List<Recorrido> listadoRecorridos, OutputStreamWriter osw, double precio) throws IOException{
		Log.i(LOG_TAG,"empezar doExportCSV");

		// -1 is the value createCachedFile passes when the price is not valid; in that case the
		// Importe column is left out of the header and of every row.
		if(precio!=-1){
			osw.append("Nombre").append(CSV_SEPARATOR).append("Fecha").append(CSV_SEPARATOR).append("Hora").append(CSV_SEPARATOR).append("kilometros").append(CSV_SEPARATOR).append("Importe");
		}else{
			osw.append("Nombre").append(CSV_SEPARATOR).append("Fecha").append(CSV_SEPARATOR).append("Hora").append(CSV_SEPARATOR).append("kilometros");
		}
		osw.append(CSV_LINE_SEPARATOR);
		for(Recorrido r:listadoRecorridos){
			osw.append(r.getNombre()).append(CSV_SEPARATOR).append(r.getFecha()).append(CSV_SEPARATOR).append(r.getHora()).append(CSV_SEPARATOR).append(r.getKilometrosString());
			
			if(precio!=-1){
				osw.append(CSV_SEPARATOR);
				try{
					// The amount is price times kilometres, formatted with two decimals using the
					// default locale's separator; for example, price 0.19 and 100 km gives 19.00.
					double importe = precio*r.getKilometros();
					DecimalFormat form = new DecimalFormat("0.00");
					osw.append(form.format(importe));
				}catch(Exception e){
					osw.append("0");
				}
			}
			osw.append(CSV_LINE_SEPARATOR);
			
		}
		return osw.toString();
	}
    
    public static void createCachedFile(Context context,List<Recorrido> listadoRecorridos,String precio ) throws IOException{
		File cacheFile;
		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		// This stays -1 when the text is not a number, so a price of "abc" produces a CSV without
		// amounts.
		double preciod = -1;
		try{
			preciod = Double.valueOf(precio);
		}catch (NumberFormatException e){
			// no valid price: export without amounts
		}
		// The check runs before any file is touched, so an empty list leaves a previous Export.csv
		// as it was.
		if(listadoRecorridos==null || listadoRecorridos.size()<=0){
			throw new IOException();
		}
		// The name is fixed: createNewFile does nothing if the file exists, and FileOutputStream
		// then truncates it, so each export replaces the last one.
		cacheFile = new File(context.getCacheDir()+File.separator+"Export.csv");
		cacheFile.createNewFile();
		fos = new FileOutputStream(cacheFile);
		osw = new OutputStreamWriter(fos,"UTF8");
		try{
			doExportCSV(listadoRecorridos,osw,preciod);
		}finally{
			// Closing the writer first flushes its buffered text into fos before fos is closed.
			osw.close();
			fos.close();
		}
	}
    
	public static void createCachedZip(Context context,String nombre, List<RutaAdjunto> lra) throws IOException {
    	File cacheZIP;
		int len;
		if(lra==null || lra.size()<=0){
			throw new IOException();
		}
		cacheZIP = new File(context.getCacheDir()+File.separator+nombre+".zip");
		cacheZIP.createNewFile();
		byte[] buffer = new byte[1024];
		FileOutputStream fos = new FileOutputStream(cacheZIP);
		ZipOutputStream zos = new ZipOutputStream(fos);

		try{
			for(RutaAdjunto ra:lra){
				File srcFile = new File(ra.getRuta());
				FileInputStream fis = new FileInputStream(srcFile);
				try{
					// Entries use only the file name, so two attachments with the same name in
					// different folders make putNextEntry throw a ZipException.
					zos.putNextEntry(new ZipEntry(srcFile.getName()));

					// The file is copied in 1024-byte chunks until read signals end of stream with
					// -1.
					while ((len = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
					zos.closeEntry();
				}finally{
					fis.close();
				}
			}
		}finally{
			// Closing the zip stream writes the zip directory and also closes fos; it runs even
			// when a missing source file throws FileNotFoundException, leaving a partial archive.
			zos.close();
		}
    }
    
}
