package com.example.gasullaj_proyectofundamentos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts BateriaBaja every time the broadcast arrives, even with the app in the background.
 */
public class ReceptorAnuncioBateriaBaja extends BroadcastReceiver{
	@Override
	public void onReceive( Context context, Intent intent) {
		Intent i = new Intent(context, BateriaBaja.class);
		//BateriaBaja es una actividad; desde un receptor necesita una tarea nueva
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
		
}
