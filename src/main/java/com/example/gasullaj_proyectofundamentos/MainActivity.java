package com.example.gasullaj_proyectofundamentos;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Main menu. Every screen can be opened from a button, a menu item or a drawn gesture, and each
 * finished game is recorded here.
 */
public class MainActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener{
	private static final int ID_NOTIFICACION_CREAR = 1;
	/**
	 * This is public and static, and onCreate builds it again each time, so it always points to
	 * the store of the latest instance.
	 */
	public static AlmacenPuntuaciones almacen;
	public Posicion posicion;
	private MediaPlayer mp;
	private SharedPreferences pref;
    private Button bJugar;
    private ImageButton bInfo, bConfigurar, bPuntuaciones, bAcercaDe;
    // ANDROID GESTURE 
    private GestureLibrary libreria;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
	    //Obtenemos referencia a las preferencias
        pref = getSharedPreferences("com.example.gasullaj_proyectofundamentos_preferences", Context.MODE_PRIVATE);
	    
	    // MediaPlayer.create returns null if the sound cannot be prepared, so every later use of
	    // mp checks for null.
	    mp = MediaPlayer.create(this, R.raw.main);
	    posicion = new Posicion(this);
	    
		/* Obtiene referencias a los componentes de la interfaz */

        bJugar = (Button)findViewById(R.id.button_arrancar);
        bConfigurar = (ImageButton)findViewById(R.id.imagebutton_configurar);
        bAcercaDe = (ImageButton)findViewById(R.id.imagebutton_acercaDe);
        bInfo = (ImageButton)findViewById(R.id.imagebutton_info);
        bPuntuaciones = (ImageButton)findViewById(R.id.imagebutton_puntuaciones);
        
        
        bJugar.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		lanzarJuego(null);
        	}
        });
        
        bConfigurar.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		lanzarPreferencias(null);
        	}
        });
        
        bAcercaDe.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		lanzarAcercaDe(null);
        	}
        });
        
        bInfo.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		lanzarInfo(null);
        	}
        });
        
        bPuntuaciones.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		lanzarPuntuaciones(null);
        	}
        });
        
        //Cargamos librería de gestos
        libreria = GestureLibraries.fromRawResource(this, R.raw.gestures);

        // If the gesture library fails to load, the activity finishes. The overlay and the score
        // store are then never set up.
        if(!libreria.load()){
		    finish();
		}
        
        GestureOverlayView gesturesView = (GestureOverlayView) this.findViewById(R.id.gestures);   
        gesturesView.addOnGesturePerformedListener(this);
        
        almacen = new AlmacenPuntuacionesSQLite(this);
        
    }
    @Override
	protected void onResume() {
		super.onResume();
		// The "musica" preference defaults to true, here and in every other check.
		if (pref.getBoolean("musica", true) && mp != null) {
			mp.start();	
		}
		posicion.activarProveedores();
	}
	@Override
	protected void onPause() {
		if(pref.getBoolean("musica", true) && mp != null) {
			mp.pause();
		}
		super.onPause();
		// Location updates are requested only between onResume and onPause.
		posicion.desactivarProveedores();
	}
	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}
    public void lanzarJuego(View view) {
    	Intent i = new Intent(this, Juego.class); 
    	// onActivityResult checks request code 1234. The other screens are started without asking
    	// for a result.
    	startActivityForResult(i, 1234);
    }
    
    public void lanzarPreferencias(View view) {
    	Intent i = new Intent(this, Preferencias.class);
    	startActivity(i);
    }
    public void lanzarPuntuaciones(View view) {
    	Intent i = new Intent(this, Puntuaciones.class);
    	startActivity(i);
    }
	public void lanzarAcercaDe(View view) {
	    	Intent i = new Intent(this, AcercaDe.class);
	    	startActivity(i);
	}
	 public void lanzarInfo(View view) {
	    	Intent i = new Intent(this, Instrucciones.class);
	    	startActivity(i);
    }
    
  //Compone el texto de correo y notificación para la puntuación recibida.
    public String componerTexto(int puntuacion, String nombre, double longitud, double latitud) {
    	// Latitude is written before longitude, the reverse of the parameter order. With no
    	// location, both print as 0.0.
    	return getString(R.string.jugador) + ": " + nombre +
    						   ", " + getString(R.string.puntuacion) +
    						   ": " + puntuacion + ", " +
    						   getString(R.string.coordenadas) +
    						   ": (" + latitud + ", " + longitud + ")";
    }
    
    //Se encarga de enviar un correo con el asunto y el texto recibidos
    //al destinatario indicado usando la actividad del sistema.
    public void mandarCorreo(String direccion, String asunto, String texto) {
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, asunto);
    	intent.putExtra(android.content.Intent.EXTRA_TEXT, texto);
    	// EXTRA_EMAIL expects an array of addresses, even for a single one.
    	intent.putExtra(android.content.Intent.EXTRA_EMAIL,
    	new String[]{direccion});
    	startActivity(intent);
    }
    
    //Crea un cintillo de notificación con el título y el texto recibidos.
    //El icono será drawable/ic_launcher
    public void lanzarNotificacion(String title, String text){
    	NotificationCompat.Builder notific =
    			new NotificationCompat.Builder(this)
    			.setContentTitle(title)
    			.setSmallIcon(R.drawable.ic_launcher)
    			.setContentText(text);
    			
    	NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	//Construimos y lanzamos la notificación
    	notificationManager.notify( ID_NOTIFICACION_CREAR, notific.build());
    	
    }
    
    //Recogemos el resultado del return del juego y guardamos la puntuacion con nombre y correo
    //con el fin de mostrarlo en la lista de puntuaciones
    //Si el usuario ha configurado un correo, se le envia un correo; despues se lanza un aviso inmediato
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled game or any other request code saves nothing.
		if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
			// If the "puntuacion" extra is missing, getInt reads it as 0.
			int puntuacion = data.getExtras().getInt("puntuacion");
			String nombre = pref.getString("nombreJugador", getString(R.string.yo));
			// A blank name falls back to the R.string.yo text, so a stored name is never only
			// spaces.
			if (nombre.trim().length()==0) nombre = getString(R.string.yo);
			String correo = pref.getString("correoJugador", "");
			// An email made only of spaces becomes empty. It is then stored as "" and no mail is
			// sent.
			if (correo.trim().length()==0) correo = "";
			//Sin localización conocida se usan coordenadas (0, 0)
			Location mejorLocaliz = Posicion.getMejorLocaliz();
			double longitud = 0;
			double latitud = 0;
			if (mejorLocaliz != null) {
				longitud = mejorLocaliz.getLongitude();
				latitud = mejorLocaliz.getLatitude();
			}
			
			// The score is stored first, before any mail or notification, with the current time in
			// milliseconds.
			almacen.guardarPuntuacion(puntuacion, nombre, correo, System.currentTimeMillis(), longitud, latitud);
			//Preparamos asunto y texto para el correo
			String asunto = getString(R.string.app_name);			
			String texto = componerTexto(puntuacion, nombre, longitud, latitud);
			if (correo.trim().length()!=0) { 
				mandarCorreo(correo, asunto, texto);
			}
			lanzarNotificacion( asunto, texto);
			// The flow always ends on the score list, whether or not a mail was sent.
			lanzarPuntuaciones(null);
			
		}
	}
    //Android gesture
    @Override
	public void onGesturePerformed(GestureOverlayView ov, Gesture gesture){
		ArrayList<Prediction> predictions = libreria.recognize(gesture);
		// Only the first prediction is used, with no score threshold. A name not listed below does
		// nothing.
		if(predictions.size() > 0){
			String comando = predictions.get(0).name;   			    			
			if(comando.equals("play"))
				lanzarJuego(null);
			else if(comando.equals("configurar"))
				lanzarPreferencias(null);
			else if(comando.equals("acerca_de"))
				lanzarAcercaDe(null);
			else if(comando.equals("info"))
				lanzarInfo(null);
			else if(comando.equals("puntos"))
				lanzarPuntuaciones(null);
		}
	}
    
    @Override
	protected void onSaveInstanceState(Bundle estadoGuardado) {
		super.onSaveInstanceState(estadoGuardado);
		// The playback position is saved only while music is on. onRestoreInstanceState restores
		// it under the same check.
		if(mp != null && pref.getBoolean("musica", true)) {
			estadoGuardado.putInt("posicion", mp.getCurrentPosition());
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle estadoGuardado) {
		super.onRestoreInstanceState(estadoGuardado);
		if(estadoGuardado != null && mp != null && pref.getBoolean("musica", true)) {
			mp.seekTo(estadoGuardado.getInt("posicion"));
		}
	}
	//Creamos menú
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	//Capturamos la pulsación de uno de los botones del menú.
    //Si es de info lanzamos la actividad de información,
    //si es de preferencias, lanzamos la actividad de preferencias
    //y si es de puntos, lanzamos la actividad de puntuaciones
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()) {
			case R.id.itemInfo:
				lanzarInfo(null);
				break;
			case R.id.itemConfig:
				lanzarPreferencias(null);
				break;
			case R.id.itemPuntos:
				lanzarPuntuaciones(null);
				break;
		}
		// The superclass is called for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
    
}
