package com.example.gasullaj_proyectofundamentos;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Rectangular platform that reports from which side another Grafico overlaps it.
 */
public class Plataforma extends Grafico{	//PLATAFORMA HEREDA DE GRAFICO.JAVA
	//Constantes con los valores de los tipos colision
	  public static final int COLISION_NO =0;
	  public static final int COLISION_ARRIBA =1;
	  public static final int COLISION_ABAJO =2;
	  public static final int COLISION_IZQUIERDA =3;
	  public static final int COLISION_DERECHA =4;
	  
	private int tipoPlataforma;
	//variable para verificar si el protagonista esta en la plataforma
	private boolean protaEnPlat = false;
	
	public Plataforma(View view, Drawable drawable, int tipoPlataforma){
		super(view, drawable);
		this.tipoPlataforma=tipoPlataforma;
	}
	
	/*Comprueba si la plataforma ha colisionado con otro gráfico desde arriba, abajo,
	izquierda o derecha y devuelve el resultado de la comprobación.
	*/
	public int verificaColisionLados(Grafico g) {
		//dibujamos objetos Rect con las siluetas de los dos gráficos
		int colision = COLISION_NO;
		
		// Edges come from the centre and half sizes using integer division, so an odd size loses a
		// pixel. For example, centre 50 and width 11 give edges 45 and 55.
		Rect rectPlataforma = caja();
		
		//creamos el Rect del protagonista
		Rect rectProta = g.caja();
		
		//Si se solapan calculamos zona de solapamiento y averiguamos en que lado
	    //esta la zona de solapamiento. Para ello calculamos la diferencia entre
	    //el centro de la zona de solapamiento y el de la plataforma.
	    //El signo de la diferencia indica el lado afectado.
		if(Rect.intersects(rectPlataforma, rectProta)){
			// intersect overwrites rectProta with the overlap area, so after this line it no
			// longer holds the other graphic's box.
			rectProta.intersect(rectPlataforma); //zona de solapamiento
			//calculamos diferencia de x e y entre centros
			int difX = rectProta.centerX() - rectPlataforma.centerX();
			int difY = rectProta.centerY() - rectPlataforma.centerY();
			// primero se mira la vertical y despues la horizontal
			if(difY < 0) colision = COLISION_ARRIBA;
	    else if(difY >0) colision = COLISION_ABAJO;
	    else if(difX < 0) colision = COLISION_IZQUIERDA;
	    else if(difX > 0) colision = COLISION_DERECHA;
		}
    return colision;
	}
	
	// Getters
  public int getTipoPlataforma(){
      return tipoPlataforma;
  }
  public boolean isProtaEnPlat(){
    return protaEnPlat;
	}
  // Setters
  public void setTipoPlataforma(int tipoPlataforma){
  	this.tipoPlataforma=tipoPlataforma;
	}
  public void setProtaEnPlat(boolean protaEnPlat){
  	this.protaEnPlat= protaEnPlat;
	}
}
