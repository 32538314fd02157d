/*
 * Shows the about screen by inflating the acercade layout when the activity is created; it keeps
 * no state of its own.
 */
package com.example.gasullaj_proyectofundamentos;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen.
 */
public class AcercaDe extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
	}
}
