/*
 * Lists every stored score, highest first, binding each row's puntuacion and nombre columns into
 * the elemento_lista layout. It reads the static store MainActivity.almacen, so that store has to
 * be set before this screen opens.
 */
package com.example.gasullaj_proyectofundamentos;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * List of the stored scores, best first.
 */
public class Puntuaciones extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags 0 register no content observer, so the list does not refresh on its own when a
		// score is added.
		setListAdapter(new SimpleCursorAdapter(this, R.layout.elemento_lista,
				MainActivity.almacen.listaPuntuaciones(0),
				new String[] { "puntuacion", "nombre" },
				new int[] { R.id.puntuacion, R.id.nombre }, 0));
	}
}
