/*
 * Copies the app's database file from its private databases directory to a "BD" folder on external
 * storage, running as an instrumentation test against TmrStartActivity. obtenerDirectorioCopias
 * makes sure external storage is mounted and the folder exists, throwing ErrorTmr otherwise.
 */
package com.dorviza.tests;

import android.os.Environment;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;

import com.dorviza.app.TmrStartActivity;
import com.dorviza.exceptiones.ErrorTmr;
import com.dorviza.persistencia.DbConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;


public class copiaBDTest extends ActivityInstrumentationTestCase2<TmrStartActivity>
{
	private TmrStartActivity mFirstTestActivity;

	public copiaBDTest()
	{
		super(TmrStartActivity.class);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	public void testPreconditions()
	{
		// The backup is the only work this test does; it passes when the copy finishes without an
		// exception.
		BD_backup();
	}

	
	public void BD_backup()
	{
		try
		{
			String nombre_bd_origen ="/data/data/com.dorviza.app/databases/"+DbConstant.DATABASE_NAME;
			File bd_origen = new File(nombre_bd_origen);
			FileInputStream fis = new FileInputStream(bd_origen);
			File d = obtenerDirectorioCopias();
			if (!d.exists())
			{
				d.mkdir();
			}
			String nombre_bd_destino = d.getAbsolutePath() + "/" + DbConstant.DATABASE_NAME;

			OutputStream output = new FileOutputStream(nombre_bd_destino);
			byte tmp[] = new byte[1024];
			int longitud;
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte file goes as 1024,
			// 1024 and 452 bytes.
			while ((longitud = fis.read(tmp)) > 0)
			{
				output.write(tmp, 0, longitud);
			}
			output.flush();
			output.close();
			fis.close();

		}
		catch (Exception e)
		{
			// Sin copia el test falla y dice por qué
			fail(e.toString());
		}

	}

	public static File obtenerDirectorioCopias() throws ErrorTmr
	{
		if (!isExternalStorageWritable())
		{
			throw new ErrorTmr("Almacenamiento externo no disponible");
		}
		String root = Environment.getExternalStorageDirectory().toString();
		File file = new File(root + "/BD");
		// The result of mkdirs is ignored because it is false when the folder already exists;
		// isDirectory decides.
		file.mkdirs();
		if (!file.isDirectory())
		{
			Log.e("TEst", "Directorio no creado");
			throw new ErrorTmr("Directorio no creado");
		}
		return file;

	}

	public static boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable, so storage mounted read-only returns false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}
	
	
}
