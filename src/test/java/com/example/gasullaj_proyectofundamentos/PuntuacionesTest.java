/*
 * Plays whole games from the Play button and hands back their result the way Juego does, then
 * checks what MainActivity stores, mails, notifies and opens. Player name and email come from the
 * default preferences, and location comes from the static best fix in Posicion, which is cleared
 * before each test. Robolectric gives each test a new application, so the score database starts
 * empty. The last test drives the SQLite store directly to check both list orders.
 */
package com.example.gasullaj_proyectofundamentos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recording a finished game and the score list (jobs 5 and 6). */
@RunWith(RobolectricTestRunner.class)
public class PuntuacionesTest {

	private MainActivity actividad;

	@Before
	public void arranca() {
		// The best fix is cleared before the activity starts, so no earlier fix reaches the stored
		// row.
		Posicion.setMejorLocaliz(null);
		actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void jugador(String nombre, String correo) {
		actividad.getSharedPreferences("com.example.gasullaj_proyectofundamentos_preferences", Context.MODE_PRIVATE)
				.edit().putString("nombreJugador", nombre).putString("correoJugador", correo).commit();
	}

	/** Plays a game from the Play button and hands its result back as Juego does. */
	private void terminaPartida(int resultado, int puntuacion) {
		actividad.findViewById(R.id.button_arrancar).performClick();
		// The game intent is recorded twice, as a result request and as a started activity.
		Intent juego = shadowOf(actividad).getNextStartedActivityForResult().intent;
		// Taking it off the started list too means later checks see only what handling the result
		// starts.
		assertEquals(juego, shadowOf(actividad).getNextStartedActivity());
		// The result goes through the request code MainActivity used when it started Juego.
		shadowOf(actividad).receiveResult(juego, resultado, new Intent().putExtra("puntuacion", puntuacion));
	}

	private static Cursor filas(int orden) {
		Cursor c = MainActivity.almacen.listaPuntuaciones(orden);
		// The cursor is placed on the first row, the highest score in order 0.
		c.moveToFirst();
		return c;
	}

	@Test
	public void registraLaPartidaYMuestraLaLista() {
		jugador("Ana", "ana@example.com");
		Location localizacion = new Location("gps");
		localizacion.setLatitude(39.48);
		localizacion.setLongitude(-0.34);
		Posicion.setMejorLocaliz(localizacion);
		long antes = System.currentTimeMillis();
		terminaPartida(Activity.RESULT_OK, 3200);

		Cursor c = filas(0);
		assertEquals(3200, c.getInt(c.getColumnIndex("puntuacion")));
		assertEquals("Ana", c.getString(c.getColumnIndex("nombre")));
		assertEquals("ana@example.com", c.getString(c.getColumnIndex("email")));
		// The stored time is the moment of recording, so it is not earlier than antes.
		assertTrue(c.getLong(c.getColumnIndex("fecha")) >= antes);
		assertEquals(-0.34, c.getDouble(c.getColumnIndex("longitud")), 0);
		assertEquals(39.48, c.getDouble(c.getColumnIndex("latitud")), 0);

		// The expected text is built with the same values the game used, and the mail and the
		// notification must match it.
		String texto = actividad.componerTexto(3200, "Ana", -0.34, 39.48);
		// The score list opens after the mail; the latest started screen comes first.
		Intent lista = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Puntuaciones.class.getName(), lista.getComponent().getClassName());
		Intent correo = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] { "ana@example.com" }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(actividad.getString(R.string.app_name), correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(texto, correo.getStringExtra(Intent.EXTRA_TEXT));

		NotificationManager avisos = (NotificationManager) actividad.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification aviso = shadowOf(avisos).getAllNotifications().get(0);
		assertEquals(texto, shadowOf(aviso).getContentText().toString());

		// A second game: the list shows both, best first, each with its player's name.
		jugador("Luis", "");
		terminaPartida(Activity.RESULT_OK, 5100);
		// Reopening the list from the first game's intent reads the store again, so both games are
		// shown.
		ListView vista = Robolectric.buildActivity(Puntuaciones.class, lista).setup().get().getListView();
		// Measuring and laying out the list makes the ListView create its row views so getChildAt
		// can read them.
		vista.measure(0, 0);
		vista.layout(0, 0, 480, 800);
		assertEquals(2, vista.getCount());
		assertEquals("5100", ((TextView) vista.getChildAt(0).findViewById(R.id.puntuacion)).getText().toString());
		assertEquals("Luis", ((TextView) vista.getChildAt(0).findViewById(R.id.nombre)).getText().toString());
		assertEquals("Ana", ((TextView) vista.getChildAt(1).findViewById(R.id.nombre)).getText().toString());
	}

	@Test
	public void nombreYCorreoEnBlancoSinLocalizacion() {
		// Blank name and email are trimmed to nothing: the name falls back to R.string.yo and the
		// email is stored empty.
		jugador("   ", "   ");
		terminaPartida(Activity.RESULT_OK, 100);

		Cursor c = filas(0);
		assertEquals(actividad.getString(R.string.yo), c.getString(c.getColumnIndex("nombre")));
		assertEquals("", c.getString(c.getColumnIndex("email")));
		// With no fix in Posicion, longitude and latitude are stored as 0.
		assertEquals(0, c.getDouble(c.getColumnIndex("longitud")), 0);
		assertEquals(0, c.getDouble(c.getColumnIndex("latitud")), 0);
		// The score list opens, and no mail before it.
		assertEquals(Puntuaciones.class.getName(),
				shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
		// Nothing else was started, so no mail was sent.
		assertNull(shadowOf(actividad).getNextStartedActivity());
	}

	@Test
	public void unaPartidaCanceladaUOtraPeticionNoGuardaNada() {
		terminaPartida(Activity.RESULT_CANCELED, 100);
		// A request code other than the game's is ignored even with RESULT_OK, just like a
		// cancelled game.
		actividad.onActivityResult(99, Activity.RESULT_OK, new Intent().putExtra("puntuacion", 100));
		assertEquals(0, MainActivity.almacen.listaPuntuaciones(0).getCount());
		assertNull(shadowOf(actividad).getNextStartedActivity());
	}

	@Test
	public void listaPorPuntuacionOPorFecha() {
		// A second helper opens the same database file, and rows are inserted directly with set
		// times.
		AlmacenPuntuaciones almacen = new AlmacenPuntuacionesSQLite(RuntimeEnvironment.getApplication());
		almacen.guardarPuntuacion(500, "antigua", "", 1000, 0, 0);
		almacen.guardarPuntuacion(900, "mejor", "", 2000, 0, 0);
		almacen.guardarPuntuacion(100, "reciente", "", 3000, 0, 0);
		String[] porPuntos = new String[3], porFecha = new String[3];
		Cursor p = almacen.listaPuntuaciones(0), f = almacen.listaPuntuaciones(1);
		// The loop ends when either cursor runs out, and both hold three rows.
		for (int i = 0; p.moveToNext() && f.moveToNext(); i++) {
			porPuntos[i] = p.getString(p.getColumnIndex("nombre"));
			porFecha[i] = f.getString(f.getColumnIndex("nombre"));
		}
		// By points the order is 900, 500, 100; by time it is 3000, 2000, 1000, the same rows in a
		// different order.
		assertArrayEquals(new String[] { "mejor", "antigua", "reciente" }, porPuntos);
		assertArrayEquals(new String[] { "reciente", "mejor", "antigua" }, porFecha);
	}
}
