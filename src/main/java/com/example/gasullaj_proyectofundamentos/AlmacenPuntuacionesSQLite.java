/*
 * Keeps finished games in one SQLite table, puntuaciones, which onCreate builds the first time the
 * database is opened, with one row per game holding score, player name, email, time, longitude and
 * latitude. guardarPuntuacion inserts a row through the writable database, and listaPuntuaciones
 * returns a cursor over every row in one of two orders. Callers hold the returned cursor and read
 * it themselves.
 */
package com.example.gasullaj_proyectofundamentos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Score store kept in an SQLite table.
 */
public class AlmacenPuntuacionesSQLite extends SQLiteOpenHelper implements AlmacenPuntuaciones {

	public AlmacenPuntuacionesSQLite(Context context) {
		// The database file and the table share the name puntuaciones; version 1 is what decides
		// whether onUpgrade is ever called.
		super(context, "puntuaciones", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE puntuaciones (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "puntuacion INTEGER, nombre TEXT, email TEXT, fecha LONG, longitud REAL, latitud REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void guardarPuntuacion(int puntuacion, String nombre, String email, long fecha, double longitud, double latitud) {
		ContentValues valores = new ContentValues();
		valores.put("puntuacion", puntuacion);
		valores.put("nombre", nombre);
		valores.put("email", email);
		valores.put("fecha", fecha);
		valores.put("longitud", longitud);
		valores.put("latitud", latitud);
		getWritableDatabase().insert("puntuaciones", null, valores);
	}

	//orden 0: por puntuación, mayor primero; 1: por fecha, más reciente primero
	public Cursor listaPuntuaciones(int orden) {
		// Any orden other than 1, negatives included, falls back to the score order; with rows of
		// 500, 900 and 100 points that gives 900, 500, 100.
		String ordenSQL = orden == 1 ? "fecha DESC" : "puntuacion DESC";
		return getReadableDatabase().query("puntuaciones", null, null, null, null, null, ordenSQL);
	}
}
