/*
 * Hosts the game view and ties its thread and sensors to the activity lifecycle. Pausing stops
 * both, resuming starts them again, and destroying ends the thread. onCreate has to run before the
 * other callbacks, because it finds the view and hands it this activity through setPadre.
 */
package com.example.gasullaj_proyectofundamentos;

import android.app.Activity;
import android.os.Bundle;

/**
 * Game screen: holds VistaJuego and drives its thread and sensors with its own lifecycle.
 */
public class Juego extends Activity {
	private VistaJuego vistaJuego;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juego);
		vistaJuego = (VistaJuego) findViewById(R.id.VistaJuego);
		vistaJuego.setPadre(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		vistaJuego.getThread().pausar();
		vistaJuego.desactivarSensores();
	}

	@Override
	protected void onResume() {
		super.onResume();
		vistaJuego.getThread().reanudar();
		vistaJuego.activarSensores();
	}

	@Override
	protected void onDestroy() {
		vistaJuego.getThread().detener();
		super.onDestroy();
	}
}
