/*
 * Tests the route and key-value database adapters against files renamed with the "test_" prefix,
 * so the app's own data is left alone. setUp opens RecorridosDbAdapter and inserts two routes,
 * inserts the same two through DbAdapterHelper, and stores EMAIL and PRECIO through
 * VariosDbAdapter. tearDown closes all three. The tests filter routes by name, by one date and by
 * a date range, list all routes and delete one, mostly asserting on row counts, so they depend on
 * exactly what setUp writes. Any exception from an adapter call fails the test with its text.
 */
package com.dorviza.tests;

import android.database.Cursor;
import android.test.AndroidTestCase;
import android.test.RenamingDelegatingContext;
import android.util.Log;

import com.dorviza.persistencia.adapter.RecorridosDbAdapter;
import com.dorviza.persistencia.adapter.VariosDbAdapter;
import com.dorviza.persistencia.clases.GeoPunto;
import com.dorviza.persistencia.clases.Recorrido;
import com.dorviza.persistencia.helper.DbAdapterHelper;
import com.dorviza.persistencia.helper.DbHelper;

import java.util.ArrayList;
import java.util.List;

public final class BbTest extends AndroidTestCase
{
	private RecorridosDbAdapter mMyAdapter;
	private VariosDbAdapter mMyAdapterVarios;
	private DbAdapterHelper mMyAdapterHelper;
	private DbHelper helper;
	/**
	 * Prefix that RenamingDelegatingContext adds to the database file names.
	 */
	private static final String TEST_FILE_PREFIX = "test_";

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		RenamingDelegatingContext ctx = new RenamingDelegatingContext(getContext(), TEST_FILE_PREFIX);
		mMyAdapter = new RecorridosDbAdapter(ctx);
		mMyAdapter.abrir();
		// Routes "a" dated "15-5-2014" and "kj" dated "16-5-2014"; the filter tests below are
		// built around these two values.
		Recorrido recor = new Recorrido("a", "", "15-5-2014", "13:58", new GeoPunto(-3.70787, -3.70787), 112L);
		mMyAdapter.setRecorridoBD(recor);
		recor = new Recorrido("kj", "", "16-5-2014", "15:59", new GeoPunto(-3.70787, -3.70787), 240L);
		mMyAdapter.setRecorridoBD(recor);
		mMyAdapterHelper = new DbAdapterHelper(ctx);
		// Inserting the same pair again through the helper is what makes the count of all routes 4
		// in testEliminarBD.
		recor = new Recorrido("a", "", "15-5-2014", "13:58", new GeoPunto(-3.70787, -3.70787), 112L);
		mMyAdapterHelper.setRecorridoBD(recor);
		recor = new Recorrido("kj", "", "16-5-2014", "15:59", new GeoPunto(-3.70787, -3.70787), 240L);
		mMyAdapterHelper.setRecorridoBD(recor);
		mMyAdapterVarios = new VariosDbAdapter(ctx);
		mMyAdapterVarios.abrir();
		// Written through VariosDbAdapter but read back through DbAdapterHelper in
		// testFiltrarValoresPorClave, so that test checks both use the same storage.
		mMyAdapterVarios.setVariosBD(VariosDbAdapter.EMAIL, "coesta");
		mMyAdapterVarios.setVariosBD(VariosDbAdapter.PRECIO, "100");
	}

	@Override
	protected void tearDown() throws Exception
	{

		super.tearDown();
		// Each adapter is closed so the next setUp opens fresh connections.
		mMyAdapter.cerrar();
		mMyAdapter = null;
		mMyAdapterVarios.cerrar();
		mMyAdapterVarios = null;
		mMyAdapterHelper.cerrar();
		mMyAdapterHelper = null;
	}

	public void testPreConditions()
	{
		assertNotNull(mMyAdapter);
		assertNotNull(mMyAdapterVarios);
		assertNotNull(mMyAdapterHelper);
	}

	public void testFiltrarValoresPorClave()
	{
		// Starts empty, so a lookup that finds no value makes the assertion fail.
		String valor="";
		try
		{
			Log.d(TEST_FILE_PREFIX, "testFiltrarValoresPorClave");
			valor = mMyAdapterHelper.getValorForClave(VariosDbAdapter.EMAIL);

		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		assertFalse(valor.equalsIgnoreCase(""));
	}
	
	public void testEliminarBD()
	{
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testEliminarBD");
			cursor = mMyAdapterHelper.getCursorTodosRecorridos(null);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		// Expects 4 rows: two inserted through mMyAdapter plus two through mMyAdapterHelper.
		assertEquals(cursor.getCount() == 4, true);
		cursor.close();
		
		try
		{
			// Removing the row at position 0 should leave 3.
			mMyAdapterHelper.eliminarRecorridoBDPorPosicion(0);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		
		try
		{
			Log.d(TEST_FILE_PREFIX, "testEliminarBD");
			cursor = mMyAdapterHelper.getCursorTodosRecorridos(null);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		assertEquals(cursor.getCount() == 3, true);
		cursor.close();
	}

	public void testFiltrarRecorridosPorNombreCorrecto()
	{
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testFiltrarRecorridosPorNombre");
			// Mode 0 filters by name; "a" matches the route named "a".
			cursor = mMyAdapter.filtarRecorridos("a", 0);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		if (cursor.moveToFirst())
		{
			do
			{
				// Column layout the tests rely on: 0 id, 1 name, 2 comments, 3 date, 4 time, 5
				// kilometres.
				long id = cursor.getLong(0);
				String nombre = cursor.getString(1);
				long kilometros = cursor.getLong(5);
				String comentarios = cursor.getString(2);
				String fecha = cursor.getString(3);
				String hora = cursor.getString(4);

				Recorrido auxrecorrido = new Recorrido();
				auxrecorrido.setId(id);
				auxrecorrido.setNombre(nombre);
				auxrecorrido.setKilometros(kilometros);
				auxrecorrido.setComentarios(comentarios);
				auxrecorrido.setFecha(fecha);
				auxrecorrido.setHora(hora);
				System.out.print("Recorrido" + auxrecorrido.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();
		 // The ternary is just count != 0, so this passes when at least one route matched.
		 assertTrue(cursor.getCount()==0?false:true);
	}

	public void testFiltrarRecorridosPorNombreIncorrecto()
	{
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testFiltrarRecorridosPorNombre");
			// No route is named "b", so the loop body should never run and the count must be 0.
			cursor = mMyAdapter.filtarRecorridos("b", 0);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		if (cursor.moveToFirst())
		{
			do
			{
				long id = cursor.getLong(0);
				String nombre = cursor.getString(1);
				long kilometros = cursor.getLong(5);
				String comentarios = cursor.getString(2);
				String fecha = cursor.getString(3);
				String hora = cursor.getString(4);

				Recorrido auxrecorrido = new Recorrido();
				auxrecorrido.setId(id);
				auxrecorrido.setNombre(nombre);
				auxrecorrido.setKilometros(kilometros);
				auxrecorrido.setComentarios(comentarios);
				auxrecorrido.setFecha(fecha);
				auxrecorrido.setHora(hora);
				// Columns 6 and 7 hold the coordinates as text; column 7 goes to GeoPunto's first
				// argument and column 6 to its second.
				auxrecorrido.setGeoPunto(new GeoPunto(Double.valueOf(cursor.getString(7)), Double.valueOf(cursor.getString(6))));
				System.out.print("Recorrido" + auxrecorrido.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();
		 assertFalse(cursor.getCount()==0?false:true);
	}

	public void testAFiltrarRecorridosPorFechaCorrecto()
	{
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testAFiltrarRecorridosPorFecha");
			// Mode 1 filters by date; the test expects "16" to match the stored "16-5-2014".
			cursor = mMyAdapter.filtarRecorridos("16", 1);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		if (cursor.moveToFirst())
		{
			do
			{
				long id = cursor.getLong(0);
				String nombre = cursor.getString(1);
				long kilometros = cursor.getLong(5);
				String comentarios = cursor.getString(2);
				String fecha = cursor.getString(3);
				String hora = cursor.getString(4);

				Recorrido auxrecorrido = new Recorrido();
				auxrecorrido.setId(id);
				auxrecorrido.setNombre(nombre);
				auxrecorrido.setKilometros(kilometros);
				auxrecorrido.setComentarios(comentarios);
				auxrecorrido.setFecha(fecha);
				auxrecorrido.setHora(hora);
				System.out.print("Recorrido" + auxrecorrido.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();
		 assertTrue(cursor.getCount()==0?false:true);
	}

	public void testAFiltrarRecorridosPorFechaIncorrecto()
	{
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testAFiltrarRecorridosPorFechaIncorrecto");
			// No stored date contains "17", so no rows are expected.
			cursor = mMyAdapter.filtarRecorridos("17", 1);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		if (cursor.moveToFirst())
		{
			do
			{
				long id = cursor.getLong(0);
				String nombre = cursor.getString(1);
				long kilometros = cursor.getLong(5);
				String comentarios = cursor.getString(2);
				String fecha = cursor.getString(3);
				String hora = cursor.getString(4);

				Recorrido auxrecorrido = new Recorrido();
				auxrecorrido.setId(id);
				auxrecorrido.setNombre(nombre);
				auxrecorrido.setKilometros(kilometros);
				auxrecorrido.setComentarios(comentarios);
				auxrecorrido.setFecha(fecha);
				auxrecorrido.setHora(hora);
				auxrecorrido.setGeoPunto(new GeoPunto(Double.valueOf(cursor.getString(7)), Double.valueOf(cursor.getString(6))));
				System.out.print("Recorrido" + auxrecorrido.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();
		 assertFalse(cursor.getCount()==0?false:true);
	}

	public void testFiltrarRecorridosPor2FechasCorrecto()
	{
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testAFiltrarRecorridosPorFechaIncorrecto");
			// A range whose start and end are both "16-5-2014" should return the "kj" routes.
			cursor = mMyAdapter.filtarRecorridos("16-5-2014","16-5-2014");
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		if (cursor.moveToFirst())
		{
			do
			{
				long id = cursor.getLong(0);
				String nombre = cursor.getString(1);
				long kilometros = cursor.getLong(5);
				String comentarios = cursor.getString(2);
				String fecha = cursor.getString(3);
				String hora = cursor.getString(4);

				Recorrido auxrecorrido = new Recorrido();
				auxrecorrido.setId(id);
				auxrecorrido.setNombre(nombre);
				auxrecorrido.setKilometros(kilometros);
				auxrecorrido.setComentarios(comentarios);
				auxrecorrido.setFecha(fecha);
				auxrecorrido.setHora(hora);

				System.out.print("Recorrido" + auxrecorrido.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();
		 assertTrue(cursor.getCount()==0?false:true);
	}	
	
	public void testRecorridosEntreFechas()
	{
		// An exception fails the test with its cause.
		List<Recorrido> recorridos= new ArrayList<Recorrido>();
		try
		{
			Log.d(TEST_FILE_PREFIX, "testAFiltrarRecorridosPorFechaIncorrecto");
			// Same one-day range as above, but through the helper, which returns Recorrido objects
			// instead of a cursor.
			recorridos = mMyAdapterHelper.getRecorridosEntreFechas("16-5-2014", "16-5-2014");
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		assertTrue(recorridos.size()!=0);
	}	
	
 public void testtodosLosRecorridos()
 {
		Cursor cursor = null;
		try
		{
			Log.d(TEST_FILE_PREFIX, "testtodosLosRecorridos");
			// A null argument is expected to return every route inserted in setUp.
			cursor = mMyAdapterHelper.getCursorTodosRecorridos(null);
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
		if (cursor.moveToFirst())
		{
			do
			{
				long id = cursor.getLong(0);
				String nombre = cursor.getString(1);
				long kilometros = cursor.getLong(5);
				String comentarios = cursor.getString(2);
				String fecha = cursor.getString(3);
				String hora = cursor.getString(4);

				Recorrido auxrecorrido = new Recorrido();
				auxrecorrido.setId(id);
				auxrecorrido.setNombre(nombre);
				auxrecorrido.setKilometros(kilometros);
				auxrecorrido.setComentarios(comentarios);
				auxrecorrido.setFecha(fecha);
				auxrecorrido.setHora(hora);
				System.out.print("Recorrido" + auxrecorrido.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();
		 assertTrue(cursor.getCount()==0?false:true);
  }
 

}
