package com.example.gasullaj_proyectofundamentos;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Grafico tagged with an int type. Any value is accepted and stored exactly as given.
 */
public class Tesoro extends Grafico{
	
	//Tipo de tesoro de que se trata.
	private int tipoTesoro;
	public Tesoro(View view, Drawable drawable, int tipoTesoro) {
		super(view, drawable);
		this.tipoTesoro = tipoTesoro;
	}
	
	//getter y setter a tipoTesoro
	public int getTipoTesoro(){
		return tipoTesoro;
	}
	public void setTipoTesoro(int tipoTesoro){
		this.tipoTesoro = tipoTesoro;
	}
}
