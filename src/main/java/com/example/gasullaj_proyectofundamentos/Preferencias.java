/*
 * Builds the settings list from the preferencias XML resource. PreferenceActivity saves each
 * change to the package's default shared preferences, which is the file the game and the main menu
 * read.
 */
package com.example.gasullaj_proyectofundamentos;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen; it writes the package's default preferences file, the one the game reads.
 */
public class Preferencias extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
