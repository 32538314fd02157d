/*
 * Starts MainActivity and checks its menu buttons, the background music held in the private mp
 * field, the location listener, the alert shown when no location provider is on, and how Posicion
 * keeps the best fix. Before each test, every sound gets 60 seconds of media info so the player
 * can prepare. The static best fix in Posicion is also cleared, and the shadow location manager is
 * fetched so fixes can be simulated.
 */
package com.example.gasullaj_proyectofundamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.lang.reflect.Field;

/** The app's start: main menu, music and location (jobs 1, 13 and 14). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private LocationManager manejador;

	@Before
	public void prepara() {
		// Under Robolectric MediaPlayer.create prepares only sounds it has media info for.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new MediaInfo(60000, 0));
		// Posicion is static and outlives a test, so a fix left over from an earlier test would
		// skew the next one.
		Posicion.setMejorLocaliz(null);
		manejador = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static MediaPlayer musica(MainActivity actividad) throws Exception {
		// The player is read by reflection because mp is private.
		Field campo = MainActivity.class.getDeclaredField("mp");
		campo.setAccessible(true);
		return (MediaPlayer) campo.get(actividad);
	}

	private void llega(Location l) {
		shadowOf(manejador).simulateLocation(l);
		// The main looper is run so the listener handles the fix before any check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location localizacion(float precision, long hora, double latitud) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setAccuracy(precision);
		l.setTime(hora);
		// The elapsed-realtime clock is set from the same milliseconds, so any comparison by
		// elapsed time agrees with getTime.
		l.setElapsedRealtimeNanos(hora * 1000000L);
		l.setLatitude(latitud);
		// Longitude is the same for every fix; only latitude shows which fix was kept.
		l.setLongitude(-0.5);
		return l;
	}

	@Test
	public void arrancaConMenuMusicaLocalizacionYAlmacen() throws Exception {
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertFalse(actividad.isFinishing());
		assertEquals(actividad.getString(R.string.jugar),
				((TextView) actividad.findViewById(R.id.button_arrancar)).getText().toString());
		for (int id : new int[] { R.id.imagebutton_configurar, R.id.imagebutton_acercaDe,
				R.id.imagebutton_info, R.id.imagebutton_puntuaciones, R.id.gestures })
			assertNotNull(actividad.findViewById(id));
		assertTrue(musica(actividad).isPlaying());
		// The activity's posicion listener is registered for location updates.
		assertTrue(shadowOf(manejador).getLocationUpdateListeners().contains(actividad.posicion));
		assertTrue(MainActivity.almacen instanceof AlmacenPuntuacionesSQLite);
	}

	@Test
	public void laMusicaSigueAlMenuYGuardaSuPosicion() throws Exception {
		ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
		MediaPlayer mp = musica(control.get());

		// Pausing stops the music and unregisters the location listener, and resuming starts the
		// music again.
		control.pause();
		assertFalse(mp.isPlaying());
		assertFalse(shadowOf(manejador).getLocationUpdateListeners().contains(control.get().posicion));
		control.resume();
		assertTrue(mp.isPlaying());

		// This puts the player 12 seconds into the track before the state is saved.
		shadowOf(mp).setCurrentPosition(12000);
		Bundle estado = new Bundle();
		// The state is saved between pause and stop, as Android does, and then a new activity is
		// built from it.
		control.pause().saveInstanceState(estado).stop().destroy();
		MainActivity nueva = Robolectric.buildActivity(MainActivity.class).setup(estado).get();
		// The restored player goes on from the saved position.
		int posicion = musica(nueva).getCurrentPosition();
		// The window up to 13000 allows for playback moving on after the restore.
		assertTrue(posicion >= 12000 && posicion < 13000);
		assertTrue(musica(nueva).isPlaying());
	}

	@Test
	public void sinMusicaEnPreferenciasNoSuena() throws Exception {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.example.gasullaj_proyectofundamentos_preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("musica", false).commit();
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(musica(actividad).isPlaying());
	}

	@Test
	public void sinProveedoresOfreceLosAjustesDeLocalizacion() {
		shadowOf(manejador).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both the GPS and network providers off, the activity shows the location settings
		// alert.
		shadowOf(manejador).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(actividad.getString(R.string.alertaLocationConfigTitle),
				shadowOf(dialogo).getTitle().toString());
		// The positive button opens the system's location source settings.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(actividad).getNextStartedActivity().getAction());
	}

	@Test
	public void guardaLaMejorLocalizacion() {
		// Providers are on by default, so no alert appears.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		long ahora = System.currentTimeMillis();

		llega(localizacion(10, ahora, 39.1));
		assertEquals(39.1, Posicion.getMejorLocaliz().getLatitude(), 0);
		// A fix under twice the stored accuracy radius replaces it; a worse one only when two
		// minutes newer.
		llega(localizacion(15, ahora + 30000, 39.2));
		assertEquals(39.2, Posicion.getMejorLocaliz().getLatitude(), 0);
		// Accuracy 40 is not under twice 15 (30), and the fix is only 30 seconds newer, so 39.2
		// stays.
		llega(localizacion(40, ahora + 60000, 39.3));
		assertEquals(39.2, Posicion.getMejorLocaliz().getLatitude(), 0);
		// This fix is three and a half minutes newer than the stored one, more than two minutes,
		// so it wins despite the poorer accuracy.
		llega(localizacion(40, ahora + 4 * 60000, 39.4));
		assertEquals(39.4, Posicion.getMejorLocaliz().getLatitude(), 0);
	}
}
