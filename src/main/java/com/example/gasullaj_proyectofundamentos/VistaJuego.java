package com.example.gasullaj_proyectofundamentos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Vector;

public class VistaJuego extends View implements SensorEventListener {
	
	/**
	 * Physics step in ms, about 20 steps per second. It is also the vibration length on collision.
	 */
	private static int PERIODO_PROCESO = 50;
	
	//Factor de aceleración de la gravedad
	private static final float GRAVEDAD=9.81F;
	
	
	private ThreadJuego thread = new ThreadJuego();
	private long ultimoProceso = 0;
	private Context context;
	
	private int anchoPantalla = 0;
	private int altoPantalla = 0;
	
	//Para almacenar la posición de las plataformas
	private int refPosXElementos;
	
	
	private static final int QUIETO = 0;
	private static final int AVANCE = 1;
	private static final int RETROCESO = 2;
	private int movimiento = QUIETO;
	
	//Para el manejo del prota en pantalla
	private static final int VELOCIDAD_AVANCE = 17;
	private static final int VELOCIDAD_SALTO = 15;
	private double velXProta = 0;
	private double velYProta = 0;
	boolean saltoPendiente = false; //El usuario me ha pedido saltar, gestionar
	boolean colisionProtaObstaculo = false; //Para comprobar si el prota choca
	
	//Vidas del jugador y puntuación conseguida
	private int vidas = 3;
	private int puntuacion = 0;
	
	//Gráficos
	
	private Drawable[] drawablePlataforma = new Drawable[numTiposPlataformas];
    private static final int numTiposPlataformas = 4;
    private static final int numPlataformas = 15;
    
    
    //Tesoros en el juego
    private Drawable[] drawableTesoro = new Drawable[numTiposTesoros];
    private Vector<Grafico> tesoros; //Vector de tesoros
    private static final int numTesoros = 30;
    private static final int numTiposTesoros = 2;
    
    //Obstaculos 
    private Drawable drawableObstaculo; //Un único drawable para todos los obstaculos
	private Vector<Grafico> obstaculos;
	private static final int numObstaculos = 15;
	
	//Escudos
	private Drawable drawableEscudo;
	private static final int numEscudos = 2;
	private Vector<Grafico> escudos;
	
	private Drawable drawableSalto;
	private Drawable drawableAvance;
	private Drawable drawableRetroceso;
	private Activity padre;
	
	
	private Grafico avance;
	private Grafico retroceso;
	private Grafico salto;
	private Grafico prota;
	double velXElementos = 0;
	double velYElementos = 0;
	
	private Vector<Grafico> plataformas;
	
	private SensorManager mSensorManager;
	private Sensor sensor;	
	private float valorInicialY;
	private boolean hayValorInicialY = false;
	private boolean flagProx = false;
	SoundPool soundPool;
	int idEscudo;
	int idMuerte;
	int idSalto;
	int idTesoro0;
	int idTesoro1;
	int idObstaculo;
	private SharedPreferences pref;
	private int manejo;
	

	public VistaJuego(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		pref= context.getSharedPreferences("com.example.gasullaj_proyectofundamentos_preferences", Context.MODE_PRIVATE);
		// The preference is stored as a string. A non-numeric value makes Integer.valueOf throw a
		// NumberFormatException.
		manejo = Integer.valueOf(pref.getString("manejo", "0"));
		
		//Flecha de avance
		Path pathAvance = new Path();
		pathAvance.moveTo(0, 0);
		pathAvance.lineTo(0.5F, 0.5F);
		pathAvance.lineTo(0, 1);
		pathAvance.lineTo(0, 0);
		ShapeDrawable dAvance = new ShapeDrawable(new PathShape(pathAvance, 1, 1));
		dAvance.getPaint().setColor(Color.WHITE);
		dAvance.getPaint().setStyle(Paint.Style.FILL);
		dAvance.setIntrinsicWidth(100);
		dAvance.setIntrinsicHeight(100);
		drawableAvance = dAvance;
		
		//Flecha de retroceso
		Path pathRetroceso = new Path();
		pathRetroceso.moveTo(0.5F, 0);
		pathRetroceso.lineTo(0, 0.5F);
		pathRetroceso.lineTo(0.5F, 1);
		pathRetroceso.lineTo(0.5F, 0);
		ShapeDrawable dRetroceso = new ShapeDrawable(new PathShape(pathRetroceso, 1, 1));
		dRetroceso.getPaint().setColor(Color.WHITE);
		dRetroceso.getPaint().setStyle(Paint.Style.FILL);
		dRetroceso.setIntrinsicWidth(100);
		dRetroceso.setIntrinsicHeight(100);
		drawableRetroceso = dRetroceso;
		
		//Flecha de salto
		Path pathSalto = new Path();
		pathSalto.moveTo(0.5F, 0);
		pathSalto.lineTo(1.0F, 0.5F);
		pathSalto.lineTo(0, 0.5F);
		pathSalto.lineTo(0.5F, 0);
		ShapeDrawable dSalto = new ShapeDrawable(new PathShape(pathSalto, 1, 1));
		dSalto.getPaint().setColor(Color.WHITE);
		dSalto.getPaint().setStyle(Paint.Style.FILL);
		dSalto.setIntrinsicWidth(100);
		dSalto.setIntrinsicHeight(100);
		drawableSalto = dSalto;
		
		//Graficos de los controles
		avance = new Grafico(this, drawableAvance);
		retroceso = new Grafico(this, drawableRetroceso);
		salto = new Grafico(this, drawableSalto);		
		
		
		Drawable drawableProta;
		if(pref.getString("graficos", "1").equals("0")){
			//Construyo el personaje con formas geométricas
			//Cuadrado rojo
			Path pathProta = new Path();
			pathProta.addRect(0, 0, 1, 1, Path.Direction.CW);
			ShapeDrawable dProta =
					new ShapeDrawable(
							new PathShape(pathProta, 1, 1));
			dProta.getPaint().setColor(Color.RED);
			dProta.getPaint().setStyle(Style.FILL);
			dProta.setIntrinsicWidth(50);
			dProta.setIntrinsicHeight(50);
			drawableProta = dProta;
			
			this.setBackgroundColor(Color.BLACK);
		}else{
			drawableProta=context.getResources().getDrawable(R.drawable.prota);
			this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fondo));
		}		

		prota = new Grafico(this,drawableProta);
		
		//Ya tenemos el personaje, toca hacer las plataformas
		if(pref.getString("graficos", "1").equals("0")){
			Path pathPlataforma = new Path();
			pathPlataforma.addRect(0, 0, 1, 0.4F,Path.Direction.CW);
			for (int i=0; i<numTiposPlataformas; i++) {
				ShapeDrawable dPlataforma =
						new ShapeDrawable(
								new PathShape(pathPlataforma, 1, 1));
				dPlataforma.getPaint().setColor(Color.GREEN);
				dPlataforma.getPaint().setStyle(Style.FILL);
				// Vector platforms shrink by type: 280, 210, 140 and 70 px wide.
				dPlataforma.setIntrinsicWidth((4-i)*70);
				dPlataforma.setIntrinsicHeight(25);
				drawablePlataforma[i] = dPlataforma;
			}
		}else{
			for (int i=0; i<numTiposPlataformas; i++) {
				// Types 0 and 1 share one bitmap, and types 2 and 3 share another. Only types 0
				// and 1 receive obstacles on top.
				if(i<=1){
					drawablePlataforma[i]=context.getResources().getDrawable(R.drawable.plataforma0);
				}else{
					drawablePlataforma[i]=context.getResources().getDrawable(R.drawable.plataforma1);

			}
		}
		}

		//Queda crear las plataformas, ahora todos los elementos a pintar en la pantalla
		plataformas = new Vector<Grafico>();
		for (int i=0; i<numPlataformas; i++){
			// Rounding a uniform value over 0..3 makes the end types half as likely. Types 0 and 3
			// each come up 1/6 of the time, and types 1 and 2 each 1/3. With two treasure types,
			// rounding over 0..1 gives each type half the time.
			int tipoPlataforma = (int)Math.round(Math.random()*(numTiposPlataformas-1));
			Grafico plataforma =
					new Plataforma(this, drawablePlataforma[tipoPlataforma],tipoPlataforma);
			plataformas.add(plataforma);
			
		}
	
		//Contruimos los tesoros y los metemos en el vector
		if(pref.getString("graficos", "1").equals("0")){
			Path pathTesoro = new Path();
			pathTesoro.addRect(0, 0, 1, 1,Path.Direction.CW);
		    for (int i=0; i<numTiposTesoros; i++) {
			    ShapeDrawable dTesoro =
				new ShapeDrawable(
					new PathShape(pathTesoro, 1, 1));
			    if (i==0)
				dTesoro.getPaint().setColor(Color.YELLOW);
			    else
				dTesoro.getPaint().setColor(Color.MAGENTA);
			    dTesoro.getPaint().setStyle(Style.FILL);
			    dTesoro.setIntrinsicWidth(25);
			    dTesoro.setIntrinsicHeight(25);
			    drawableTesoro[i] = dTesoro;
		    }
		}else{
			for (int i=0; i<numTiposTesoros; i++) {
				if (i==0)
					drawableTesoro[i]=context.getResources().getDrawable(R.drawable.tesoro0);
				else
					drawableTesoro[i]=context.getResources().getDrawable(R.drawable.tesoro1);
			}
		}
	    
	    tesoros = new Vector<Grafico>();
	    for (int i=0; i<numTesoros; i++) {
		    int tipoTesoro =
			(int) Math.round(Math.random()*(numTiposTesoros-1));
		    Grafico tesoro = new Tesoro(this, drawableTesoro[tipoTesoro], tipoTesoro);
		    tesoros.add(tesoro);
	    }
	    
	    if(pref.getString("graficos", "1").equals("0")){
			//Construyo el obstáculo con formas geométricas
			//Estrella gris
			Path pathObstaculo = new Path();
			float ref = 0.7F;
			pathObstaculo.moveTo(0.5F*ref, 0.84F*ref);		
			pathObstaculo.lineTo(1.5F*ref, 0.84F*ref);
			pathObstaculo.lineTo(0.68F*ref, 1.45F*ref);
			pathObstaculo.lineTo(1*ref, 0.5F*ref);
			pathObstaculo.lineTo(1.32F*ref, 1.45F*ref);
			pathObstaculo.lineTo(0.5F*ref, 0.84F*ref);		
		
			ShapeDrawable dObstaculo =
					new ShapeDrawable(
							new PathShape(pathObstaculo, 1, 1));
			dObstaculo.getPaint().setColor(Color.LTGRAY);			//Lo pinto de gris
			dObstaculo.getPaint().setStyle(Style.FILL);
			dObstaculo.setIntrinsicWidth(50);
			dObstaculo.setIntrinsicHeight(50);
			drawableObstaculo = dObstaculo;
	    }else{
	    	drawableObstaculo=context.getResources().getDrawable(R.drawable.obstaculo);
	    }

			//Vector de obstaculos
			obstaculos = new Vector<Grafico>();
			for (int i=0; i<numObstaculos; i++) {
				Grafico obstaculo = new Grafico(this, drawableObstaculo);
			    obstaculos.add(obstaculo);
			}
			
			if(pref.getString("graficos", "1").equals("0")){
				//Construyo el escudo con formas geométricas
			    Path pathEscudo = new Path();
			    pathEscudo.moveTo(0, 0);
			    pathEscudo.lineTo(1, 0);
			    pathEscudo.lineTo(0.5F, 0.5F);
			    pathEscudo.lineTo(0, 0);

			    ShapeDrawable dEscudo =
				new ShapeDrawable(
					new PathShape(pathEscudo, 1, 1));
			    dEscudo.getPaint().setColor(Color.GREEN);
			    dEscudo.getPaint().setStyle(Style.FILL);
			    dEscudo.setIntrinsicWidth(50);
			    dEscudo.setIntrinsicHeight(50);
			    drawableEscudo = dEscudo;
			}else{
				drawableEscudo=context.getResources().getDrawable(R.drawable.escudo);
			}
			
			


			//Vector de escudos
			escudos = new Vector<Grafico>();
			for (int i=0; i<numEscudos; i++) {
				Grafico escudo = new Grafico(this, drawableEscudo);
				escudos.add(escudo);
			}
			
			//Manejo de sensores y sonido
			mSensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		    if(pref.getBoolean("musica", true)){
				// The pool exists only when "musica" is true. Every play call checks that same
				// preference first.
				soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				idEscudo=soundPool.load(context, R.raw.escudo, 0);
				idMuerte=soundPool.load(context, R.raw.muerte, 0);
				idSalto=soundPool.load(context, R.raw.salto, 0);
				idTesoro0=soundPool.load(context, R.raw.tesoro0, 0);
				idTesoro1=soundPool.load(context, R.raw.tesoro1, 0);
				idObstaculo=soundPool.load(context, R.raw.obstaculo, 0);
		    }
		
	}	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		anchoPantalla = w;
		altoPantalla = h;
		// The level is laid out and the loop started on the first size change only; later ones
		// keep the game in progress and just resize the screen.
		if (thread.getState() != Thread.State.NEW) return;
		
		//Colocacion de los controles en pantalla
		if (manejo == 0){
			// Controls are positioned only for touch mode. In other modes they stay where Grafico
			// first put them.
			retroceso.setCenX(retroceso.getAncho());
			retroceso.setCenY((retroceso.getAlto()/2)+salto.getAlto());
			avance.setCenX(retroceso.getCenX()+retroceso.getAncho()/2+salto.getAncho()+avance.getAncho()/2);
			avance.setCenY(retroceso.getCenY());
			salto.setCenX(retroceso.getCenX()+retroceso.getAncho()/2+salto.getAncho()/4);
			salto.setCenY(salto.getAlto());
		}
		prota.setCenX(prota.getAncho()/2);
		prota.setCenY(altoPantalla - prota.getAlto() / 2);
		
		for (int i=0; i<plataformas.size(); i++){
			Grafico plataforma = plataformas.elementAt(i);
			// Platforms are spaced 0.52*w apart, starting at 0.65*w, and most start off screen to
			// the right. For w=1000, platform 0 is centred at 650 plus half its width, and
			// platform 1 at 1170 plus half its width.
			plataforma.setCenX((int)(w*0.65*(1+0.8*i)+plataforma.getAncho()/2));
			// Platform centres fall randomly between 25% and 75% of the screen height.
			plataforma.setCenY((int)(h*(0.25+Math.random()*0.5)));
			
			Grafico tesoro = tesoros.elementAt(i);
			// The random offset keeps the treasure entirely within the platform's width, resting
			// on its top edge.
			int centroXTesoro = plataforma.getCenX()-plataforma.getAncho()/2+tesoro.getAncho()/2+(int)(Math.round(Math.random() * (plataforma.getAncho()-tesoro.getAncho())));
			int centroYTesoro = plataforma.getCenY()-plataforma.getAlto()/2-tesoro.getAlto()/2;
			tesoro.setCenX(centroXTesoro);
			tesoro.setCenY(centroYTesoro);
			
			//Coloco los tesoros en el suelo
			Grafico tesoroSuelo = tesoros.elementAt(plataformas.size()+i);
			// The ground treasure lands up to half a screen width to the right of the platform
			// centre.
			centroXTesoro = plataforma.getCenX()+(int)(Math.round(Math.random()*anchoPantalla/2));
			centroYTesoro=altoPantalla-tesoroSuelo.getAlto()/2;
			tesoroSuelo.setCenX(centroXTesoro);
			tesoroSuelo.setCenY(centroYTesoro);
			
			Grafico obstaculo = obstaculos.elementAt(i);
			int centroXObstaculo = 0;
			int centroYObstaculo = 0;
			
			
			//Miro si el tesoro tiene su centro por la derecha del centro de la plataforma
			//Si es así, meto el obstáculo en la mitad izquierda de la plataforma
			if (tesoros.elementAt(i).getCenX()-plataforma.getCenX()>0 && ((Plataforma)plataforma).getTipoPlataforma() <= 1){
				centroXObstaculo = plataforma.getCenX()-plataforma.getAncho()/2+obstaculo.getAncho()/2+(int)(Math.round(Math.random() * (plataforma.getAncho()/2-obstaculo.getAncho())));
				centroYObstaculo = plataforma.getCenY()-plataforma.getAlto()/2-obstaculo.getAlto()/2;
			}else{
				//Si el tesoro está por la izquierda, meto el obstáculo por la derecha
				if (((Plataforma)plataforma).getTipoPlataforma() <= 1){
					centroXObstaculo = plataforma.getCenX()+obstaculo.getAncho()/2+(int)(Math.round(Math.random() * (plataforma.getAncho()/2-obstaculo.getAncho())));
					centroYObstaculo = plataforma.getCenY()-plataforma.getAlto()/2-obstaculo.getAlto()/2;
				}else{
					// Type 2 and 3 platforms carry no obstacle. Instead it goes on the ground,
					// left of this platform's ground treasure: centroXTesoro was reassigned to
					// that treasure at the ground-treasure step. The gap is a random 0..w/4 plus 5
					// px.
					centroXObstaculo = centroXTesoro-tesoroSuelo.getAncho()/2-obstaculo.getAncho()/2-(int)(Math.round(Math.random()*anchoPantalla/4.0)) -5;
					centroYObstaculo = altoPantalla-obstaculo.getAlto()/2;
				}
				
			}
			
			obstaculo.setCenX(centroXObstaculo);
			obstaculo.setCenY(centroYObstaculo);
			
			
		}
		
		//Colocar los escudos
		posicionaEscudo(0);
		posicionaEscudo(1);
		
		//Almacenamos la posición X de las plataformas (centro de la 1a.)
		refPosXElementos=plataformas.elementAt(0).getCenX();
				
		//Inicializamos el tiempo a la hora del sistema y arrancamos
		ultimoProceso = System.currentTimeMillis();
		// Starts the loop only after all positions are set.
		thread.start();
		
	}
	@Override
	protected synchronized void onDraw(Canvas canvas){
		super.onDraw(canvas);
		for (Grafico tesoro: tesoros)
			tesoro.dibujaGrafico(canvas);
		for (Grafico obstaculo: obstaculos)
			obstaculo.dibujaGrafico(canvas);
		for (Grafico escudo: escudos)
			escudo.dibujaGrafico(canvas);
		this.prota.dibujaGrafico(canvas);
		for (Grafico plataforma: plataformas)
			plataforma.dibujaGrafico(canvas);
		retroceso.dibujaGrafico(canvas);
		avance.dibujaGrafico(canvas);
		salto.dibujaGrafico(canvas);
	}
	/**
	 * Shares the view's monitor with onDraw, so a frame is never drawn while positions are
	 * half-updated by the game thread.
	 */
	protected synchronized void actualizaFisica(){
		long ahora = System.currentTimeMillis();
		//No hacer nada si el período de proceso no se ha cumplido
		if (ultimoProceso + PERIODO_PROCESO > ahora) {
			return;
		}
		//Para una ejecución en tiempo real calculamos retardo
		double retardo = (double) (ahora - ultimoProceso) / PERIODO_PROCESO;
		ultimoProceso = ahora; //Para la próxima vez
		//Actualizamos velocidad y dirección de los elementos
		//Prota
		switch (movimiento) {
		case QUIETO: 
			velXProta=0;
			velXElementos=0;
			break;
		case AVANCE:
			//Si el prota está a la izquierda de la pantalla, lo avanzo
			if (prota.getCenX()<anchoPantalla/2){
				velXProta = VELOCIDAD_AVANCE;
				velXElementos = 0;
			}else{
				//Compruebo si el centro de la ultima plataforma esta antes del 25% de la pantalla
				if (plataformas.elementAt(plataformas.size()-1).getCenX()<anchoPantalla*0.25){
					//Ya no muevo los elementos que están en pantalla hacia la izquierda
					velXElementos=0;
					//Para desplazar al protagonista hay que ir hasta el 99% al menos
					if (prota.getCenX()+prota.getAncho()/2<anchoPantalla*0.99)
						velXProta=VELOCIDAD_AVANCE;
					else
						velXProta=0;
				}else{
					velXProta=0;					
					velXElementos=-VELOCIDAD_AVANCE;
				}
				
			}
			break;
		case RETROCESO:
			//Antes de retroceder, comprobar si se devuelve todo y los elementos no
			//vuelven a la posición original.
			if (plataformas.elementAt(0).getCenX() < refPosXElementos){
				if (prota.getCenX()>anchoPantalla/2){
					velXProta = -VELOCIDAD_AVANCE;
					velXElementos = 0;
				}else{
					//Hemos de desplazar a la derecha los elementos en pantalla
					velXProta = 0;
					velXElementos = VELOCIDAD_AVANCE;
				}
			}else{
				//Los elementos están en su posición original
				velXElementos = 0;
				//Comprobar si debo desplazar al prota o no
				if (prota.getCenX()>prota.getAncho()/2){
					velXProta = -VELOCIDAD_AVANCE;					
				}else{
					velXProta = 0;
				}
			}
			
			break;
		}
		
		
		//Si el prota llega al borde superior, no sube mas
		if (prota.getCenY()<=prota.getAlto()/2){
			this.prota.setCenY(prota.getAlto()/2); //Está muy arriba, lo desplazo hacia abajo
			//volvemos al aspecto no saltando
			if (prota.getIncY()<0)
				velYProta=0;
		}
		//Si el prota cae, ha de llegar al suelo
		if (prota.getCenY()>altoPantalla-prota.getAlto()/2){
			this.prota.setCenY(altoPantalla-prota.getAlto()/2);
		}
		
		//Verificar colisiones
		//Con Las plataformas
		for (Grafico plataforma:plataformas){
			// Off-screen platforms are neither updated here nor counted in protaSueloOPlat.
			if (plataforma.visible(anchoPantalla)){
			switch (((Plataforma)plataforma).verificaColisionLados(prota)){
			case Plataforma.COLISION_ARRIBA: //Por arriba
				//Hago coincidir el suelo del Gráfico con la parte de arriba de la plataforma
				//Si es porque estaba cayendo, ahora no
				if (saltoPendiente==false || velYProta>=0){
					velYProta=0;
					prota.setCenY(plataforma.getCenY()-plataforma.getAlto()/2-prota.getAlto()/2+1);
				}
				//Si no estaba ya en una plataforma, ahora sí
				((Plataforma)plataforma).setProtaEnPlat(true);
				break;
			case Plataforma.COLISION_ABAJO: //Por abajo
				//Puede que el protaSalte...
				if (velYProta<0) velYProta*=-1;
				((Plataforma)plataforma).setProtaEnPlat(false);
				break;
			case Plataforma.COLISION_IZQUIERDA: //Por un lado
				velXProta=0;
				((Plataforma)plataforma).setProtaEnPlat(false);
				break;
			case Plataforma.COLISION_DERECHA: //Por el otro lado
				velXProta=0;
				((Plataforma)plataforma).setProtaEnPlat(false);
				break;
			case Plataforma.COLISION_NO: //Sin contacto
				((Plataforma)plataforma).setProtaEnPlat(false);
				break;
			}
			}
		}
		
		//Antes de aplicar gravedad, he de ver si el prota está en el suelo o en una plataforma
		//Si no está, hay que atraerle con la gravedad
		if (!protaSueloOPlat()){
			// Gravity is a fixed velocity increment per period, scaled by retardo in
			// incrementaPos.
			velYProta+=0.2265;
		}else{
			//Si no es porque el usuario saltó ahora, seguramente pasó por ahí
			if (saltoPendiente==false || velYProta>0){
				velYProta = 0;				
			}
		}
		
		//Actualizar velocidad y dirección de los elementos de movimiento
		for (Grafico plataforma: plataformas){
			plataforma.setIncX(velXElementos);
			plataforma.setIncY(velYElementos);
			//Actualizamos posición
			plataforma.incrementaPos(retardo);
		}
		
		for (Grafico tesoro: tesoros){
			tesoro.setIncX(velXElementos);
			tesoro.setIncY(velYElementos);
			//Actualizamos posición
			tesoro.incrementaPos(retardo);
		}

		for (Grafico obstaculo: obstaculos){
			obstaculo.setIncX(velXElementos);
			obstaculo.setIncY(velYElementos);
			//Actualizamos posición
			obstaculo.incrementaPos(retardo);
		}
		
		for (Grafico escudo: escudos){
			escudo.setIncX(velXElementos);
			escudo.setIncY(velYElementos);
			//Actualizamos posición
			escudo.incrementaPos(retardo);
		}
		
		//Prota
		prota.setIncX(velXProta);
		prota.setIncY(velYProta);
		prota.incrementaPos(retardo);
		
		verificaColisionProtaTesoros();
		verificaColisionProtaObstaculos();
		verificaColisionProtaEscudos();
		
		// The jump request protects upward velocity for only one physics step. After that, the
		// platform and ground checks treat the prota normally.
		saltoPendiente = false;

	}
	
	public synchronized void protaSalta(){
		//Solo si el prota esta en el suelo o en una plataforma
		if (protaSueloOPlat()){
			velYProta=-VELOCIDAD_SALTO;
			if(pref.getBoolean("musica", true))
				soundPool.play(idSalto, 1.0F, 1.0F, 0, 0, 1.0F);
			//La variable indica al sistema que el usuario ha pedido saltar, y procura gestionarlo
			saltoPendiente = true;
		}
	}
	
	public boolean protaSueloOPlat(){
		boolean protaSueloPlat = false;
		if (prota.getCenY()>=altoPantalla-prota.getAlto()/2)
			protaSueloPlat=true;
		//Ahora las plataformas
		for (Grafico plataforma: plataformas){
			if (plataforma.visible(anchoPantalla)){
			if (((Plataforma)plataforma).isProtaEnPlat())
				protaSueloPlat=true;
			}
		}
		return protaSueloPlat;
		
	}
	
	private void verificaColisionProtaTesoros() {
		if (tesoros.size()>0){
			// Walks backwards so removing index i does not shift elements that have not been
			// visited yet.
			for (int i=(tesoros.size()-1); i>=0; i--) {
				Grafico tesoro = tesoros.elementAt(i);
			    if (tesoro.visible(anchoPantalla)){
				if (prota.verificaColision(tesoro)) {
				    destruyeTesoro(i);
				}
			    }
		}
		}
		
	}
	private void destruyeTesoro(int i) {
		//Valorar el tesoro según tipo
		switch (((Tesoro)tesoros.elementAt(i)).getTipoTesoro()) {
		case 0: //Dorado
			// Type 0 is worth 1000 points, and any other type 100.
			puntuacion+=1000;
			if(pref.getBoolean("musica", true))
				soundPool.play(idTesoro0, 1.0F, 1.0F, 0, 0, 1.0F);
			break;
		default:
			puntuacion+=100;
			if(pref.getBoolean("musica", true))
				soundPool.play(idTesoro1, 1.0F, 1.0F, 0, 0, 1.0F);
		}
		tesoros.remove(i); //Quitar el tesoro de la lista
		/*Si no quedan tesoros, hemos terminado el juego*/
		if (tesoros.isEmpty()){
			salir();
		}
		
	}
	
	//Verifica si está en contacto el prota con algún obstaculo del juego
	public void verificaColisionProtaObstaculos() {
		boolean colision = false;
		for(Grafico obstaculo : this.obstaculos){
			if(obstaculo.visible(anchoPantalla)){
				if(this.prota.verificaColision(obstaculo)){
					//El prota ha colisionado con el obstáculo
					colision=true;
					if(pref.getBoolean("musica", true))
						soundPool.play(idObstaculo, 1.0F, 1.0F, 0, 0, 1.0F);
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for one period on every step while the contact lasts, not only on
					// the first hit.
					v.vibrate(PERIODO_PROCESO);
					//Solo se resta una vida por cada choque, aunque siga en contacto
					if(!this.colisionProtaObstaculo){
						this.colisionProtaObstaculo=true;
						this.vidas--;
						// Lives are checked only here, at the moment one is lost. Shields can push
						// the count above 3.
						if(this.vidas == 0){
							if(pref.getBoolean("musica", true))
								soundPool.play(idMuerte, 1.0F, 1.0F, 0, 0, 1.0F);
							salir();
						}
					}
				}
			}
		}
		// Clearing the latch here means the next fresh contact costs another life.
		if(!colision)
			this.colisionProtaObstaculo=colision;
	}
	//posiciona un escudo en la plataforma correspondiente
	public void posicionaEscudo(int indiceEscudo) {
		int centroXEscudo = 0;
		// Default y is half a screen above the top, off screen.
		int centroYEscudo = -altoPantalla/2;
		Grafico escudo = escudos.elementAt(indiceEscudo);
		boolean escudoASituar = false;
		//Definiremos en qué plataforma va a colocar el escudo
		if(indiceEscudo <= 1){
			//Se busca entre las plataformas del cuarto (indiceEscudo+1) del total
			for(int i=((indiceEscudo+1) * plataformas.size()/4); i < ((indiceEscudo+2) * plataformas.size()/4); i++){
				if(plataformas.elementAt(i).getCenY() >= 0.55*altoPantalla){
					//La plataforma con la que vamos a trabajar es suficientemente baja
					centroYEscudo = (int)(altoPantalla*0.25);
					centroXEscudo = plataformas.elementAt(i).getCenX();
					escudoASituar = true;
					break;
				}else if(plataformas.elementAt(i).getCenY() <= 0.45*altoPantalla){
					centroYEscudo = (int)(altoPantalla*0.75);
					centroXEscudo = plataformas.elementAt(i).getCenX();
					escudoASituar = true;
					break;
				}
				
			}
			//Si se ha podido ubicar el escudo, lo ubicamos
			if(escudoASituar){
				escudo.setCenX(centroXEscudo);
				escudo.setCenY(centroYEscudo);
			}else{
				//Si no, queda fuera de la pantalla
				escudo.setCenY(centroYEscudo);
			}
			

		}else{
			//Ponerlo fuera del mapa
			escudo.setCenX(centroXEscudo);
			escudo.setCenY(-altoPantalla/2);
		}
	}
	
	//Comprueba si el prota está en contacto con el escudo
	public void verificaColisionProtaEscudos() {
		if (escudos.size()>0){
			// Walks backwards for the same removal reason. Each shield taken gives one extra life
			// and is removed for good.
			for (int i=(escudos.size()-1); i>=0; i--) {
				Grafico escudo = escudos.elementAt(i);
			    if (escudo.visible(anchoPantalla)){
				if (prota.verificaColision(escudo)) {
					 if(pref.getBoolean("musica", true))
						 soundPool.play(idEscudo, 1.0F, 1.0F, 0, 0, 1.0F);
					 escudos.remove(i);
					 this.vidas++;
				}
			    }
		}
		}
	}
	
	//Para hacer uso de los sensores en el juego (más de uno a la vez!)
	public void activarSensores(){
		// manejo 0 is touch, 1 is D-pad, 2 is orientation plus proximity, and 3 is accelerometer
		// plus proximity. Registering a second sensor overwrites the sensor field.
		// desactivarSensores removes every registration for this listener.
		if(manejo == 2){
			//Orientacion
			List<Sensor> listSensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if (!listSensors.isEmpty()){
				sensor = listSensors.get(0);
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
			listSensors = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
			//Sensor de proximidad para saltar.
			if (!listSensors.isEmpty()){
				sensor = listSensors.get(0);
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		if (manejo == 3){
			//Acelerómetro y sensor de proximidad para saltar
			List<Sensor> listSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (!listSensors.isEmpty()){
				sensor = listSensors.get(0);
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
			listSensors = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
			//Sensor de proximidad para saltar.
			if (!listSensors.isEmpty()){
				sensor = listSensors.get(0);
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
			
		
	}
	
	public void desactivarSensores(){
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event){
		switch(event.sensor.getType()){		
		case Sensor.TYPE_ACCELEROMETER:
			float valorMA = event.values[1];
			//Z es una medida de la atracción gravitatoria terrestre
			if(Math.abs(event.values[2]-GRAVEDAD)>0.25){
				if (valorMA > 0.5)
				{
					movimiento=AVANCE;
				}else if (valorMA < -0.5){
					movimiento=RETROCESO;
				}
			}else
				movimiento = QUIETO;
			break;
		case Sensor.TYPE_ORIENTATION:
			float valorY = event.values[1];
			// The first orientation reading becomes the neutral pitch. Movement needs more than 5
			// degrees of change either way.
			if (!hayValorInicialY){
				valorInicialY = valorY;
				hayValorInicialY = true;
			}
			if (valorInicialY - valorY > 5){
				movimiento = AVANCE;
			}else if(valorInicialY - valorY < -5){
				movimiento = RETROCESO;
			}else{
				movimiento = QUIETO;
			}
			break;
		case Sensor.TYPE_PROXIMITY:
			// A near reading of 0 arms the jump, and the next far reading fires it once. Covering
			// and uncovering the sensor gives exactly one jump.
			if(event.values[0] == 0.0f){
				this.flagProx = true;
				
			}else{
				if(this.flagProx){
					protaSalta();
					this.flagProx=false;
				}
				

			}
			break;
		
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		boolean touchProcesado = false;
		if (manejo==0){
			touchProcesado = true;
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				Rect rAvance = avance.getDrawable().getBounds();
				Rect rRetroceso = retroceso.getDrawable().getBounds();
				Rect rSalto = salto.getDrawable().getBounds();
				if (rAvance.contains((int)(x),
						(int)(y))) {
					movimiento = AVANCE;
				} else if (rRetroceso.contains((int)(x),
						(int)(y))) {
					movimiento = RETROCESO;
				} else if (rSalto.contains((int)(x),
						(int)(y))) {
					// Touching the jump arrow also stops horizontal movement.
					movimiento = QUIETO;
					protaSalta();
				} else {
					movimiento = QUIETO;
				}
				break;
				case MotionEvent.ACTION_UP:
				movimiento = QUIETO;
				break;
				}
		}
		return touchProcesado;
	}
	
	
	@Override
	public boolean onKeyDown(int codigoTecla, KeyEvent evento) {
		super.onKeyDown(codigoTecla, evento);
		boolean procesada = true;
		if (manejo==1){
			switch (codigoTecla) {
			case KeyEvent.KEYCODE_DPAD_UP:
				this.protaSalta(); //Ya se verifica en el método si se puede o no saltar
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				movimiento = RETROCESO;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				movimiento = AVANCE;
				break;
			default: procesada = false;
			}
		}else{
			procesada = false;
		}
		
		

		
		return procesada;
	}
	
	@Override
	public boolean onKeyUp(int codigoTecla, KeyEvent evento) {
		super.onKeyUp(codigoTecla, evento);
		boolean procesada = true;
		if (manejo == 1)
			switch (codigoTecla) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				movimiento = QUIETO;
				break;
			default: procesada = false;
			}
		else
			procesada = false;
		return procesada;
	}
	public void setPadre(Activity padre){
		this.padre = padre;
	}
	
	/**
	 * Returns the score to the caller with RESULT_OK. setPadre must have been called before the
	 * game can end.
	 */
	private void salir(){
		Bundle bundle = new Bundle();
		bundle.putInt("puntuacion", puntuacion);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		padre.setResult(Activity.RESULT_OK, intent);
		this.padre.finish();
	}
	
	
	/**
	 * Calls actualizaFisica continuously. Pausing blocks on this thread's own monitor, separate
	 * from the view's.
	 */
	class ThreadJuego extends Thread {
		
		private volatile boolean pausa, corriendo;
		
		public synchronized void pausar() {
			pausa = true;
		}
		public synchronized void reanudar() {
			pausa = false;
			notify();
		}

		public void detener() {
			corriendo = false;
			// Wakes a paused loop so it can see corriendo is false and exit.
			if (pausa) reanudar();
				
		}
		@Override
		public void run() {
			corriendo = true;
			while (corriendo) {
		   	    actualizaFisica();
			    // Pause is checked after each physics call, so one more step may run after pausar.
			    synchronized (this) {
				while (pausa) {
				    try {
					wait();
				    } catch (Exception e) {
				    }
				}
			    }
			}
        }
	}
	public ThreadJuego getThread(){
		return this.thread;
	}	
}
