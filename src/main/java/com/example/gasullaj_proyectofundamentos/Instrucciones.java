/*
 * Shows the instructions screen by inflating the instrucciones layout when the activity is
 * created.
 */
package com.example.gasullaj_proyectofundamentos;

import android.app.Activity;
import android.os.Bundle;

/**
 * How to play.
 */
public class Instrucciones extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instrucciones);
	}
}
