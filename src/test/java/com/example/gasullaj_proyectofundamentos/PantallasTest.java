/*
 * Opens each screen from the main menu by button, options menu or drawn gesture, and checks which
 * activity starts. Each test begins from a freshly set-up MainActivity. siguientePantalla reads
 * the activity that was started. texto opens a screen on its own and returns its first view's
 * text. dibuja feeds a stroke to the gesture overlay as a series of touch events. The last test
 * checks that a low-battery broadcast starts BateriaBaja.
 */
package com.example.gasullaj_proyectofundamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Every route from the main menu to its screens, and the low-battery warning (jobs 7 to 12). */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

	private MainActivity actividad;

	@Before
	public void arranca() {
		actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Builds the options menu as the window does and picks one of its items. */
	private void eligeDelMenu(int id) {
		// PopupMenu is used only to get an empty Menu that onCreateOptionsMenu can fill; the null
		// anchor is never shown.
		Menu menu = new PopupMenu(actividad, null).getMenu();
		assertTrue(actividad.onCreateOptionsMenu(menu));
		actividad.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	private String siguientePantalla() {
		// Each call takes the most recent started activity off Robolectric's record, so it reads
		// the screen the last action opened.
		return shadowOf(actividad).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens the screen the main menu started and returns the text it shows. */
	private static String texto(Class<? extends Activity> pantalla) {
		// The first child of android.R.id.content is the root of the screen's layout, which must
		// be a TextView for the cast to hold.
		ViewGroup contenido = Robolectric.buildActivity(pantalla).setup().get().findViewById(android.R.id.content);
		return ((TextView) contenido.getChildAt(0)).getText().toString();
	}

	@Test
	public void preferenciasSeGuardanDondeLasLeeElJuego() {
		actividad.findViewById(R.id.imagebutton_configurar).performClick();
		assertEquals(Preferencias.class.getName(), siguientePantalla());
		eligeDelMenu(R.id.itemConfig);
		assertEquals(Preferencias.class.getName(), siguientePantalla());

		Preferencias preferencias = Robolectric.buildActivity(Preferencias.class).setup().get();
		for (String clave : new String[] { "musica", "nombreJugador", "correoJugador", "graficos" })
			assertEquals(clave, preferencias.findPreference(clave).getKey());
		ListPreference manejo = (ListPreference) preferencias.findPreference("manejo");
		// The control setting defaults to "0", the touch arrows.
		assertEquals("0", manejo.getValue());
		// setValue saves "1" (D-pad) to the default preferences, which is where the game reads it.
		manejo.setValue("1");

		// With the D-pad chosen, the game takes the arrow keys.
		actividad.findViewById(R.id.button_arrancar).performClick();
		// create is enough here; onKeyDown returning true shows the key was handled.
		Juego juego = Robolectric.buildActivity(Juego.class, shadowOf(actividad).getNextStartedActivity()).create().get();
		VistaJuego vista = (VistaJuego) juego.findViewById(R.id.VistaJuego);
		assertTrue(vista.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
	}

	@Test
	public void acercaDeEInstruccionesDesdeBotonesYMenu() {
		actividad.findViewById(R.id.imagebutton_acercaDe).performClick();
		assertEquals(AcercaDe.class.getName(), siguientePantalla());
		actividad.findViewById(R.id.imagebutton_info).performClick();
		assertEquals(Instrucciones.class.getName(), siguientePantalla());
		actividad.findViewById(R.id.imagebutton_puntuaciones).performClick();
		assertEquals(Puntuaciones.class.getName(), siguientePantalla());
		eligeDelMenu(R.id.itemInfo);
		assertEquals(Instrucciones.class.getName(), siguientePantalla());
		eligeDelMenu(R.id.itemPuntos);
		assertEquals(Puntuaciones.class.getName(), siguientePantalla());

		assertEquals(actividad.getString(R.string.textoAcercaDe), texto(AcercaDe.class));
		assertEquals(actividad.getString(R.string.textoInstrucciones), texto(Instrucciones.class));
	}

	/** Draws one stroke on the overlay, as a finger would. */
	private void dibuja(float[][] trazo) {
		View capa = actividad.findViewById(R.id.gestures);
		long inicio = SystemClock.uptimeMillis(), t = inicio;
		capa.dispatchTouchEvent(MotionEvent.obtain(inicio, t, MotionEvent.ACTION_DOWN, trazo[0][0], trazo[0][1], 0));
		// Each segment is split into 10 moves 15 ms apart, so a segment takes 150 ms.
		for (int i = 0; i + 1 < trazo.length; i++)
			for (int k = 1; k <= 10; k++) {
				// Point k of 10 lies k tenths of the way along the segment.
				float x = trazo[i][0] + k * (trazo[i + 1][0] - trazo[i][0]) / 10, y = trazo[i][1] + k * (trazo[i + 1][1] - trazo[i][1]) / 10;
				// A hand never draws a straight line.
				capa.dispatchTouchEvent(MotionEvent.obtain(inicio, t += 15, MotionEvent.ACTION_MOVE, x + 2 * (float) Math.sin(t), y + 2 * (float) Math.cos(t), 0));
			}
		float[] fin = trazo[trazo.length - 1];
		capa.dispatchTouchEvent(MotionEvent.obtain(inicio, t + 15, MotionEvent.ACTION_UP, fin[0], fin[1], 0));
		// One second of idle time lets the overlay recognise the stroke and start the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void cadaGestoAbreSuPantalla() {
		// The y axis grows downward: this stroke is a ">" chevron, the next a Z, then an L, then a
		// P.
		dibuja(new float[][] { { 60, 100 }, { 260, 200 }, { 60, 300 } });
		assertEquals(Juego.class.getName(), siguientePantalla());
		dibuja(new float[][] { { 60, 100 }, { 260, 100 }, { 60, 300 }, { 260, 300 } });
		assertEquals(AcercaDe.class.getName(), siguientePantalla());
		dibuja(new float[][] { { 60, 100 }, { 60, 300 }, { 210, 300 } });
		assertEquals(Instrucciones.class.getName(), siguientePantalla());
		dibuja(new float[][] { { 60, 300 }, { 60, 100 }, { 210, 100 }, { 210, 200 }, { 60, 200 } });
		assertEquals(Puntuaciones.class.getName(), siguientePantalla());
		// The circle has 17 points so that the first and last coincide, closing a ring of radius
		// 90 around (160, 200).
		float[][] circulo = new float[17][];
		for (int i = 0; i <= 16; i++)
			circulo[i] = new float[] { 160 + 90 * (float) Math.cos(i * Math.PI / 8), 200 + 90 * (float) Math.sin(i * Math.PI / 8) };
		dibuja(circulo);
		assertEquals(Preferencias.class.getName(), siguientePantalla());
	}

	@Test
	public void bateriaBajaAbreElAviso() {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast goes to the application, and idling the looper lets its receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		Intent aviso = shadowOf(app).getNextStartedActivity();
		assertEquals(BateriaBaja.class.getName(), aviso.getComponent().getClassName());
		// The warning is started from a non-activity context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((aviso.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(app.getString(R.string.textoBateriaBaja), texto(BateriaBaja.class));
	}
}
