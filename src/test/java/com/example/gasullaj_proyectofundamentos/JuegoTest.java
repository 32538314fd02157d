/*
 * Drives the game screen through VistaJuego's private fields. The helpers read and write those
 * fields by reflection, place sprites with poner and step the physics with paso while the game
 * thread is paused. Each test opens a game with chosen control and graphics preferences through
 * jugar, which also clears the level. The test then places only the sprites it needs and checks
 * the score, lives, position or the activity result. Every activity that gets opened is kept in
 * controladores and torn down after the test.
 */
package com.example.gasullaj_proyectofundamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the game under Robolectric, stepping the physics by hand with the game thread paused.
 * Instrumenting the game's package gives it Robolectric's clock, which stands still, so every
 * step lasts exactly one period.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.example.gasullaj_proyectofundamentos")
public class JuegoTest {
	/**
	 * This is the value written into movimiento to make the prota walk forward; one step then
	 * moves it 17 px, the same as the avance arrow.
	 */
	private static final int AVANCE = 1;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every activity a test opens is held here so that cerrar can take them down; destroying a
	 * Juego also stops its game thread.
	 */
	private final List<ActivityController<? extends Activity>> controladores = new ArrayList<>();
	private VistaJuego vista;

	@After
	public void cerrar() {
		// Pause, stop and destroy follow the real lifecycle order, so Juego's own onPause and
		// onDestroy run.
		for (ActivityController<? extends Activity> c : controladores) c.pause().stop().destroy();
	}

	@Test
	public void jugarDesdeElMenuConstruyeElNivelYPuntuaCadaTesoro() throws Exception {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		controladores.add(menu);
		MainActivity main = menu.get();
		// The Play button starts Juego for a result with request code 1234, which is the code
		// MainActivity later checks.
		main.findViewById(R.id.button_arrancar).performClick();
		ShadowActivity.IntentForResult lanzada = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1234, lanzada.requestCode);
		assertEquals(new ComponentName(main, Juego.class), lanzada.intent.getComponent());

		// Robolectric only records the started intent, so the test opens it itself.
		abrir(lanzada.intent);
		int alto = vista.getHeight();
		assertEquals(15, lista("plataformas").size());
		assertEquals(30, lista("tesoros").size());
		assertEquals(15, lista("obstaculos").size());
		assertEquals(2, lista("escudos").size());
		// Every platform sits in the middle half of the height; with a height of 800 that is from
		// 200 to 600.
		for (Grafico p : lista("plataformas"))
			assertTrue(p.getCenY() >= alto / 4 && p.getCenY() <= alto * 3 / 4);
		Grafico prota = prota();
		// The prota starts standing on the ground, its centre half its height above the bottom
		// edge.
		assertEquals(alto - prota.getAlto() / 2, prota.getCenY());

		// The level is cleared so that only the two treasures placed next can be picked up.
		despejar();
		Tesoro oro = (Tesoro) lista("tesoros").get(0), plata = (Tesoro) lista("tesoros").get(1);
		// Type 0 is worth 1000 and type 1 is worth 100, as the score checks below show.
		oro.setTipoTesoro(0);
		plata.setTipoTesoro(1);
		// Both treasures sit on the ground 60 and 120 px ahead; at 17 px a step they are reached
		// in about 4 and 7 steps.
		poner(oro, prota.getCenX() + 60, alto - oro.getAlto() / 2);
		poner(plata, prota.getCenX() + 120, alto - plata.getAlto() / 2);
		set("movimiento", AVANCE);
		// The loop stops as soon as the score changes, so exactly one treasure is taken before the
		// check; the 20-step cap keeps a miss from looping forever.
		for (int i = 0; i < 20 && (int) get("puntuacion") == 0; i++) paso();
		assertEquals(1000, get("puntuacion"));
		// A treasure that has been picked up is removed from the list.
		assertEquals(29, lista("tesoros").size());
		for (int i = 0; i < 20 && (int) get("puntuacion") == 1000; i++) paso();
		assertEquals(1100, get("puntuacion"));
		assertEquals(28, lista("tesoros").size());
	}

	@Test
	public void elJuegoTerminaConLaPuntuacionAlTomarElUltimoTesoroOPerderLaUltimaVida() throws Exception {
		// manejo "0" selects the touch arrows and graficos "1" the bitmaps.
		Juego juego = jugar("0", "1");
		// Cutting the list to one treasure makes that treasure the last one, so taking it ends the
		// game.
		lista("tesoros").setSize(1);
		((Tesoro) lista("tesoros").get(0)).setTipoTesoro(1);
		set("puntuacion", 2000);
		poner(lista("tesoros").get(0), prota().getCenX(), prota().getCenY());
		paso();
		assertTerminado(juego, 2100);

		// This is a second game in the same test; abrir points vista at the new view.
		juego = jugar("0", "1");
		set("vidas", 1);
		set("puntuacion", 700);
		poner(lista("obstaculos").get(0), prota().getCenX(), prota().getCenY());
		paso();
		assertTerminado(juego, 700);
	}

	@Test
	public void unChoqueConObstaculoQuitaUnaVidaYVibraYUnEscudoDaUna() throws Exception {
		Juego juego = jugar("0", "1");
		Vibrator vibrador = (Vibrator) juego.getSystemService(Context.VIBRATOR_SERVICE);
		Grafico prota = prota(), obstaculo = lista("obstaculos").get(0);
		assertEquals(0, shadowOf(vibrador).getMilliseconds());
		poner(obstaculo, prota.getCenX(), prota.getCenY());
		// The contact lasts five steps but costs only one life and a single 50 ms vibration.
		for (int i = 0; i < 5; i++) paso(); // one contact lasting five steps
		assertEquals(2, get("vidas"));
		assertEquals(50, shadowOf(vibrador).getMilliseconds());
		// Moving the obstacle far away ends the contact, so the next overlap counts as a new hit.
		poner(obstaculo, 100000, 0);
		paso();
		poner(obstaculo, prota.getCenX(), prota.getCenY()); // a new contact
		paso();
		assertEquals(1, get("vidas"));
		// With one life left the game goes on, since a game ends only once the last life is lost.
		assertFalse(juego.isFinishing());

		poner(obstaculo, 100000, 0);
		// The obstacle is moved away first so that only the shield touches; it adds a life and is
		// removed from its list, leaving 1.
		poner(lista("escudos").get(0), prota.getCenX(), prota.getCenY());
		paso();
		assertEquals(2, get("vidas"));
		assertEquals(1, lista("escudos").size());
	}

	@Test
	public void elProtaSaltaSoloDesdeSueloOPlataformaYAterrizaEncimaDeUna() throws Exception {
		jugar("0", "1");
		Grafico prota = prota(), plataforma = lista("plataformas").get(0);
		int x = prota.getCenX(), suelo = prota.getCenY();
		// A jump from the ground shows on the next step as 15 px of rise.
		vista.protaSalta();
		assertPaso(x, suelo - 15);

		// Still in the air, 20 px above a platform whose top edge is at techo: no jump.
		int techo = vista.getHeight() / 2, encima = techo + 1 - prota.getAlto() / 2;
		poner(plataforma, x, techo + plataforma.getAlto() / 2);
		poner(prota, x, techo - prota.getAlto() / 2 - 20);
		set("velYProta", 0.0);
		vista.protaSalta();
		assertEquals(0.0, (double) get("velYProta"), 0);
		// It falls onto the platform (feet 1 px into it), stays there, and can jump from it.
		for (int i = 0; i < 60 && !vista.protaSueloOPlat(); i++) paso();
		assertEquals(encima, prota.getCenY());
		// One more step leaves it at the same place, which shows it rests on the platform rather
		// than falling through.
		assertPaso(x, encima);
		vista.protaSalta();
		assertPaso(x, encima - 15);
	}

	@Test
	public void unCambioDeTamanoEnPartidaSigueLaMismaPartida() throws Exception {
		jugar("0", "1");
		lista("tesoros").remove(0); // a treasure already taken
		int x = prota().getCenX();
		// Taking 100 px off the height fires a size change in the middle of a game.
		vista.layout(0, 0, vista.getWidth(), vista.getHeight() - 100); // the window shrinks
		// The game goes on instead of being rebuilt: the thread is still alive and the removed
		// treasure is still gone.
		assertTrue(vista.getThread().isAlive());
		assertEquals(29, lista("tesoros").size());
		// The prota moves onto the new, higher ground line.
		assertPaso(x, vista.getHeight() - prota().getAlto() / 2); // on the new ground
	}

	@Test
	public void lasFlechasTactilesYLasTeclasDelDpadMuevenAlProta() throws Exception {
		jugar("0", "1");
		// The arrows are hit-tested on their drawable bounds, which drawing the view sets.
		vista.draw(new Canvas(Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888)));
		int x = prota().getCenX(), y = prota().getCenY();
		tocar("avance");
		// Touching avance moves the prota forward 17 px on the next step, retroceso moves it back,
		// and salto makes it rise 15 px.
		assertPaso(x + 17, y);
		tocar("retroceso");
		assertPaso(x, y);
		tocar("salto");
		assertPaso(x, y - 15);

		// manejo "1" selects the D-pad. The new game starts at the same spot, so x and y from the
		// first game still apply.
		Juego juego = jugar("1", "1");
		juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertPaso(x + 17, y);
		juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Releasing the key stops the prota where it is.
		assertPaso(x + 17, y);
		juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertPaso(x, y);
		juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertPaso(x, y - 15);
	}

	@Test
	public void laOrientacionOElAcelerometroMuevenYLaProximidadHaceSaltar() throws Exception {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager has no sensors until they are added, and the game only
		// listens to the ones it finds.
		Sensor orientacion = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor proximidad = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		for (Sensor s : new Sensor[] {orientacion, acelerometro, proximidad}) shadowOf(sm).addSensor(s);

		jugar("2", "1");
		int x = prota().getCenX(), y = prota().getCenY();
		// The first reading sets the neutral pitch to 30. A reading of 20, below neutral, moves
		// the prota forward, and 40 moves it back.
		sensor(sm, orientacion, 0, 30, 0); // the first reading is the neutral pitch
		sensor(sm, orientacion, 0, 20, 0);
		assertPaso(x + 17, y);
		sensor(sm, orientacion, 0, 40, 0);
		assertPaso(x, y);
		// Going back to the neutral pitch means the proximity check below sees no sideways drift.
		sensor(sm, orientacion, 0, 30, 0);
		saltoPorProximidad(sm, proximidad, x, y);

		// manejo "3" selects the accelerometer. A y of 3 moves the prota forward and -3 moves it
		// back.
		jugar("3", "1");
		sensor(sm, acelerometro, 0, 3, 5);
		assertPaso(x + 17, y);
		sensor(sm, acelerometro, 0, -3, 5);
		assertPaso(x, y);
		// With z at full gravity the phone is lying flat and the reading moves nothing, so the
		// proximity steps start from rest.
		sensor(sm, acelerometro, 0, 3, 9.81f); // lying flat: no move
		saltoPorProximidad(sm, proximidad, x, y);
	}

	@Test
	public void losGraficosSonFormasSobreNegroOImagenesSobreElFondo() throws Exception {
		// graficos "0" uses shapes, and a platform's width is (4 - tipo) × 70, so tipo 0 is 280
		// wide and tipo 3 is 70.
		jugar("0", "0");
		for (Grafico g : todos()) assertTrue(g.getDrawable() instanceof ShapeDrawable);
		for (Grafico p : lista("plataformas"))
			assertEquals((4 - ((Plataforma) p).getTipoPlataforma()) * 70, p.getAncho());
		assertEquals(Color.BLACK, ((ColorDrawable) vista.getBackground()).getColor());

		// graficos "1" uses bitmaps: tipo 0 or 1 gives 280, other types 140, and the background
		// bitmap is 320 wide.
		jugar("1", "1");
		for (Grafico g : todos()) assertTrue(g.getDrawable() instanceof BitmapDrawable);
		for (Grafico p : lista("plataformas"))
			assertEquals(((Plataforma) p).getTipoPlataforma() <= 1 ? 280 : 140, p.getAncho());
		assertEquals(320, ((BitmapDrawable) vista.getBackground()).getBitmap().getWidth());
	}

	// --- helpers ---

	/** Starts a game with these preferences and clears its level (see despejar). */
	private Juego jugar(String manejo, String graficos) throws Exception {
		// The preferences go into the default preferences file before the game opens, so the new
		// game sees them.
		context.getSharedPreferences("com.example.gasullaj_proyectofundamentos_preferences", Context.MODE_PRIVATE)
				.edit().putString("manejo", manejo).putString("graficos", graficos).commit();
		Juego juego = abrir(new Intent(context, Juego.class));
		despejar();
		return juego;
	}

	/** Starts the game, makes sure it is laid out, and pauses its thread so the test steps it. */
	private Juego abrir(Intent intent) throws Exception {
		ActivityController<Juego> c = Robolectric.buildActivity(Juego.class, intent).setup();
		controladores.add(c);
		vista = c.get().findViewById(R.id.VistaJuego);
		// Width 0 means the view was never laid out; giving it a 480×800 size lets the level be
		// built with real dimensions.
		if (vista.getWidth() == 0) vista.layout(0, 0, 480, 800);
		vista.getThread().pausar();
		// The wait gives the running thread time to take in the pause before the test starts
		// stepping the physics itself.
		Thread.sleep(100);
		return c.get();
	}

	/** One physics step of exactly one period. */
	private void paso() throws Exception {
		set("ultimoProceso", SystemClock.uptimeMillis() - 50); // the game's clock
		vista.actualizaFisica();
	}

	/** Moves every element off screen so only what a test places can touch the prota. */
	private void despejar() throws Exception {
		// The point (100000, 0) is far beyond any screen, so nothing placed there can touch the
		// prota.
		for (String campo : new String[] {"plataformas", "tesoros", "obstaculos", "escudos"})
			for (Grafico g : lista(campo)) poner(g, 100000, 0);
	}

	private void poner(Grafico g, int x, int y) {
		// These setters take whole pixels, and setting them drops any fractional part of the
		// centre.
		g.setCenX(x);
		g.setCenY(y);
	}

	private Grafico prota() throws Exception {
		return (Grafico) get("prota");
	}

	@SuppressWarnings("unchecked")
	private Vector<Grafico> lista(String campo) throws Exception {
		// This cast is unchecked; it holds only as long as the named field is a Vector of Grafico.
		return (Vector<Grafico>) get(campo);
	}

	private List<Grafico> todos() throws Exception {
		List<Grafico> todos = new ArrayList<>();
		todos.add(prota());
		for (String campo : new String[] {"plataformas", "tesoros", "obstaculos", "escudos"})
			todos.addAll(lista(campo));
		return todos;
	}

	private Object get(String campo) throws Exception {
		// Fields are looked up by name, so renaming one in VistaJuego breaks these tests when they
		// run, not when they compile.
		return campo(campo).get(vista);
	}

	private void set(String campo, Object valor) throws Exception {
		campo(campo).set(vista, valor);
	}

	private static Field campo(String nombre) throws Exception {
		// getDeclaredField finds only the fields VistaJuego declares itself, not inherited ones.
		Field f = VistaJuego.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}

	private void assertTerminado(Juego juego, int puntos) {
		assertTrue(juego.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(juego).getResultCode());
		// The default of -1 makes a missing puntuacion extra fail the comparison.
		assertEquals(puntos, shadowOf(juego).getResultIntent().getIntExtra("puntuacion", -1));
	}

	/** Steps once and checks where the prota is. */
	private void assertPaso(int x, int y) throws Exception {
		paso();
		assertEquals(x, prota().getCenX());
		assertEquals(y, prota().getCenY());
	}

	private void tocar(String flecha) throws Exception {
		Rect r = ((Grafico) get(flecha)).getDrawable().getBounds();
		// Only a down event is sent, at the centre of the arrow, and each touch is checked after a
		// single step.
		vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
	}

	private void sensor(SensorManager sm, Sensor s, float... valores) {
		// The event goes to the listeners the game registered on resume; if the sensors are off,
		// nothing receives it.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, valores).build());
	}

	/** Covering the proximity sensor does nothing; uncovering it then makes one jump. */
	private void saltoPorProximidad(SensorManager sm, Sensor proximidad, int x, int y) throws Exception {
		// A reading of 0 means the sensor is covered, and 5 means it is uncovered again.
		sensor(sm, proximidad, 0f);
		assertPaso(x, y);
		sensor(sm, proximidad, 5f);
		assertPaso(x, y - 15);
	}
}
