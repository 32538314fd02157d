package com.example.gasullaj_proyectofundamentos;

import android.database.Cursor;

/**
 * Score store. MainActivity keeps one instance in a static field and passes the email and
 * coordinates along with each score.
 */
public interface AlmacenPuntuaciones {
	//Almacena la puntuacion recibida con el nombre facilitado y en la
	//fecha facilitada.
	void guardarPuntuacion(int puntuacion, String nombre, String email, long fecha, double longitud, double latitud);
	//Obtiene cursor a una lista de las puntuaciones almacenadas
	//en el orden indicado.
	Cursor listaPuntuaciones(int orden);
	
}
