/*
 * Wraps a Drawable as a moving sprite. It keeps its centre as doubles and its speed as an amount
 * per physics period, and it derives one integer box from the centre and the drawable's intrinsic
 * size; that box is used both for drawing and for collision. The game thread calls incrementaPos,
 * which moves the centre and asks the view to redraw through postInvalidate, a call that works
 * from a thread other than the UI one. The view then draws the sprite with dibujaGrafico.
 */
package com.example.gasullaj_proyectofundamentos;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Drawable placed by its centre on a view, moved by a speed given per physics period.
 */
public class Grafico {
	private Drawable drawable;
	private View view;
	//Posición del centro, con decimales para que velocidades pequeñas también muevan
	private double cenX, cenY;
	//Velocidad por periodo de proceso
	private double incX, incY;
	private int ancho, alto;

	public Grafico(View view, Drawable drawable) {
		this.view = view;
		this.drawable = drawable;
		// The size is read once, here, so a later change to the drawable's intrinsic size does not
		// reach the box.
		ancho = drawable.getIntrinsicWidth();
		alto = drawable.getIntrinsicHeight();
	}

	//Dibuja el gráfico en su caja, centro más o menos la mitad del tamaño
	public void dibujaGrafico(Canvas canvas) {
		drawable.setBounds(caja());
		drawable.draw(canvas);
	}

	//Avanza el centro según la velocidad y el retardo; se llama desde el hilo del juego
	public void incrementaPos(double retardo) {
		// retardo scales the step: with incX 8.5 and retardo 1 the centre goes from 100 to 108.5
		// and reads back as 108, and retardo 2 would move it 17.
		cenX += incX * retardo;
		cenY += incY * retardo;
		view.postInvalidate();
	}

	public boolean verificaColision(Grafico g) {
		// Rect.intersects wants a real overlap, so two boxes that only share an edge do not
		// collide.
		return Rect.intersects(caja(), g.caja());
	}

	//Alguna parte del gráfico está entre 0 y anchoPantalla
	public boolean visible(int anchoPantalla) {
		// Integer halves are used here: with ancho 70 and a centre at -35 the right edge is at 0,
		// which still counts as visible.
		return getCenX() + ancho / 2 >= 0 && getCenX() - ancho / 2 <= anchoPantalla;
	}

	//Caja que ocupa el gráfico, la misma con la que se dibuja y colisiona
	Rect caja() {
		// Odd sizes lose a pixel: an ancho of 71 halves to 35, so the box is 70 wide.
		return new Rect(getCenX() - ancho / 2, getCenY() - alto / 2,
				getCenX() + ancho / 2, getCenY() + alto / 2);
	}

	public Drawable getDrawable() {
		return drawable;
	}
	public int getCenX() {
		// The cast truncates toward zero, so 7.9 reads as 7 and -0.5 as 0.
		return (int) cenX;
	}
	public void setCenX(int cenX) {
		// Setting the centre drops any fraction that incrementaPos had built up.
		this.cenX = cenX;
	}
	public int getCenY() {
		return (int) cenY;
	}
	public void setCenY(int cenY) {
		this.cenY = cenY;
	}
	public double getIncY() {
		return incY;
	}
	public void setIncX(double incX) {
		this.incX = incX;
	}
	public void setIncY(double incY) {
		this.incY = incY;
	}
	public int getAncho() {
		return ancho;
	}
	public int getAlto() {
		return alto;
	}
}
