/*
 * Shows the bateria_baja layout when created, with no other state or logic;
 * ReceptorAnuncioBateriaBaja starts it in a new task.
 */
package com.example.gasullaj_proyectofundamentos;

import android.app.Activity;
import android.os.Bundle;

public class BateriaBaja extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bateria_baja);
	}
}
