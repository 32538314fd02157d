package com.example.gasullaj_proyectofundamentos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The best fix is kept in a static field shared by all instances. MainActivity reads it when it
 * saves a score.
 */
public class Posicion implements LocationListener {
	
	//Control de actividad de proveedores
    private static final long DOS_MINUTOS = 2*60*1000;
    private static final long DISTANCIA_GPS = 5;
    private static final long TIEMPO_GPS = 20*1000;
    private static final long DISTANCIA_REDES = 10;
	private static final long TIEMPO_REDES = 10*1000;
	
    //Referencia al contexto de la aplicación
    private Context context;

	//Manejador para obtener información de localizaciones
    public LocationManager manejador;
    
    //Localización de la ubicación actual del usuario.
    private static Location mejorLocaliz;
    
    //Constructor del gestor de nuestra clase posicion
    public Posicion(Context context){
		super();
		this.context=context;
		//Obtenemos manejador
		manejador = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		//Si no está disponible ningun proveedor de localización,
		//avisamos al usuario con un diálogo.
		if (!manejador.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
				!manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// The dialog is built on the given context, so that context must be able to show
			// windows.
			mostrarAlertaConfiguracion();
		}
						
		//Si GPS está disponible, lo usamos para comenzar.
    	if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) //.GPS_PROVIDER es una constante de android
    		actualizaMejorLocaliz(manejador.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    	//A continuación la suministrada por la red, que usa las redes wifi, LTE, etc
    	if (manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    		actualizaMejorLocaliz(manejador.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
	}
    
	//Determina si "localiz" es una localización mejor que "mejorLocaliz".
    //Si es así la asigna a ésta.
    private void actualizaMejorLocaliz(Location localiz) {
    	// A new fix replaces the stored one if none is stored yet, or if its accuracy radius is
    	// under twice the stored one, or if it is more than two minutes newer. Example: against a
    	// stored 10 m, a new 15 m is taken, but 25 m is not unless it is 2 min newer.
    	if (localiz != null &&
    			(mejorLocaliz == null
    			|| localiz.getAccuracy()<2* mejorLocaliz.getAccuracy()
    			|| localiz.getTime() - mejorLocaliz.getTime() > DOS_MINUTOS)) {
    				mejorLocaliz = localiz;
    	}
    }
	
    //Solicita actualizaciones periódicas a los proveedores de localización
    //actualmente activados en el dispositivo.
    public void activarProveedores() {
    	//si el proveedor gps está activo, pedimos actualizaciones periódicas
    	if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
    		manejador.requestLocationUpdates(LocationManager.GPS_PROVIDER,
    										 TIEMPO_GPS, DISTANCIA_GPS, this);//asignador de características de GPS
    	}
    	if (manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
    		manejador.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					 TIEMPO_REDES, DISTANCIA_REDES, this);
    	}
    }
    
    public void desactivarProveedores() {
    	// This removes the listener from all providers at once.
    	manejador.removeUpdates(this);
    }
    
    //Mensaje de alerta para que el usuario decida activar o no algun proveedor de localización
    public void mostrarAlertaConfiguracion(){
    	new AlertDialog.Builder(context)
    	    	.setTitle(context.getResources().getString(R.string.alertaLocationConfigTitle))
    	    	.setMessage(context.getResources().getString(R.string.alertaLocationConfigText))
    	    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()  {
    			public void onClick(DialogInterface dialog, int boton) {
    				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    				context.startActivity(i);
    			}
    		})
    		.setNegativeButton(android.R.string.cancel,null)
    		.show();

    }
    
    //Getter y Setters
    public static Location getMejorLocaliz(){
    	return mejorLocaliz;
    }
    
    public static void setMejorLocaliz(Location mejorLocaliz){
    	Posicion.mejorLocaliz = mejorLocaliz;
    }
    
    //Callback
    public void onLocationChanged(Location location){
    	actualizaMejorLocaliz(location);
    }
    public void onProviderDisabled(String proveedor){
    	// Any provider change requests updates again. Reusing the same listener replaces that
    	// provider's earlier request.
    	activarProveedores();
    }
    public void onProviderEnabled(String proveedor){
    	activarProveedores();
    }
    public void onStatusChanged(String proveedor, int estado, Bundle extras){
    	activarProveedores();
    	
    }
}
