/*
 * Handles two broadcast actions. A parking event reads the coordinates from the extras, starts
 * location listening and resolves an address. It then passes the address, coordinates and context
 * to a background task that fetches street-cleaning times; when the task finishes, it stops
 * listening and may post a notification that opens MainActivity. A depart event cancels that
 * notification by its fixed ID. The cleanTimes field is written in doInBackground and read
 * afterwards in onPostExecute.
 */
package com.calraria.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

public class ParkingEventReceiver extends BroadcastReceiver {
	
	String FENRONOR_PARKING = "fenronor.pd.service.intent.PARKING_EVENT";
	String FENRONOR_DEPART = "fenronor.pd.service.intent.DEPART_EVENT";
	
	final int PARK_NOTIFICATION_ID = 4932; // ID for park notifications
	/**
	 * Holds the result shared between the task's background step and its UI step.
	 */
	String cleanTimes = "";
	
	@Override
    public void onReceive(Context context, Intent intent) {
        
		if(FENRONOR_PARKING.equals(intent.getAction())) {
			try {
	            Bundle extras = intent.getExtras();
	            if (extras != null) {
	        
	            	NotificationManager mNotificationManager = (NotificationManager) 
            				context.getSystemService(Context.NOTIFICATION_SERVICE);
	            	
	            	long when = System.currentTimeMillis();

		            double lat = extras.getDouble("Lat");
		            double lon = extras.getDouble("Long");
		          
		            LocationServices ls = LocationServices.getInstance();
		            ls.startListening(context.getApplicationContext());
		            String addressStr = ls.getAddress(lat, lon);
		            
		            if( addressStr != null )  {
		            	// onPostExecute casts the arguments by position, so their order must stay
		            	// address, latitude, longitude, context; the doubles are boxed to Double
		            	// here. Listening stays on until onPostExecute stops it.
		            	new GetCleanTimes().execute(addressStr, lat, lon, context);

		            } else {
		            	// No task is started on this path, so listening is stopped here instead of
		            	// in onPostExecute.
		            	ls.stopListening();
		            	Log.e("SF", "address is null");
		            }	
	            }
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SF", "Exception in Parking notification " + e.getStackTrace());
				LocationServices.getInstance().stopListening();
			} 
		}
		
		
		if(FENRONOR_DEPART.equals(intent.getAction())) {
			NotificationManager manager = 
	            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Uses the same ID the parking path posts with, so departing removes that
	    	// notification.
	    	manager.cancel(PARK_NOTIFICATION_ID);
		}
	}
	
	public class GetCleanTimes extends AsyncTask<Object, Integer, Object[]> {

		@Override
		protected Object[] doInBackground(Object... params) {	
			String addressStr = (String) params[0];
			// The answer goes into the outer field rather than the result, and the arguments are
			// returned unchanged so onPostExecute receives them again.
			cleanTimes = StreetCleaningServer.getInstance().strippedAnswer(addressStr);			
			return params;
		}  
		
		@Override
		protected void onPostExecute(Object[] params) {
			super.onPostExecute(params);
			
			String addressStr = 	(String) 	params[0];
			double lat = 			(Double)	params[1];
			double lon = 			(Double) 	params[2];
			Context context = 		(Context) 	params[3];
			
			long when = System.currentTimeMillis();	
			int icon = R.drawable.icon;
	 
	        NotificationManager mNotificationManager = (NotificationManager) 
	        		context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification notification;
	        
    	    LocationServices  ls = LocationServices.getInstance();
    	    ls.stopListening();
    	    
			CharSequence tickerText = context.getResources().getString(R.string.park_event_title);
			notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
					   Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.setClassName("com.calraria.free", "com.calraria.free.MainActivity");
	        notificationIntent.putExtra("Lat", lat);
	        notificationIntent.putExtra("Long", lon);
			
			CharSequence contentTitle = context.getResources().getString(R.string.park_event_title);
	        
			// Nothing is posted when the answer is null, empty or contains "No known"; only
			// listening is stopped.
			if(cleanTimes != null && cleanTimes.length() > 0 && !cleanTimes.contains("No known"))  {
				notificationIntent.putExtra("Address", addressStr);
				notificationIntent.putExtra("Clean Times", cleanTimes);
				// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent
				// gets these new extras, so a tap shows the latest address and times.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				CharSequence contentText = context.getResources().getString(R.string.park_event_text);
			
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				mNotificationManager.notify(PARK_NOTIFICATION_ID, notification);
			} 	
		} 

	}
	
	/**
	 * Turns a count of seconds into "HH:MM", padding each part to two digits and dropping leftover
	 * seconds; for example 3725 gives 1 hour, then (3725 - 3600) / 60 = 2 minutes, so "01:02".
	 * Hours of 100 or more print with three digits.
	 */
	public static String seconds2HoursMinutes(long duration) {
		
		// /60 to convert to minutes, /60 again for hours:minutes:seconds conversion
		int conversion = 60;
		
		int hours = (int) (duration / (conversion * conversion));
		int minutes =  (int) ((duration - hours * conversion * conversion) / conversion);
		
		String ParkingTime = "";
		
		if(hours < 10)
			ParkingTime = "0" + Integer.toString(hours);
		else 
			ParkingTime =  Integer.toString(hours);
		
		if(minutes < 10)
			ParkingTime += ":" + "0" + Integer.toString(minutes);
		else 
			ParkingTime +=  ":" + Integer.toString(minutes);
		
		return ParkingTime;
	}

}
