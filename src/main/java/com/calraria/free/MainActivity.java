/*
 * Shows a map where the user places a marker by tap, long press or drag, or moves it by GPS fix or
 * address search, and looks up the street cleaning times for the marker's address on a worker
 * thread. Worker threads write their results into the activity's shared fields (m_latitude,
 * m_longitude, m_address, m_clTimes, m_showErrorDialog) and then post an empty message to a
 * Handler built on the UI thread, whose handler method redraws the marker or the info bubble
 * there. Parking updates broadcast by MobilityService reach a receiver registered between onStart
 * and onStop; their address and times are resolved and a second, car marker is added. The marker
 * position is saved to preferences in onDestroy and restored in onCreate. The activity also
 * installs itself as the default uncaught-exception handler, sends a crash report and then passes
 * the exception on to the handler it replaced.
 */
package com.calraria.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implementing UncaughtExceptionHandler lets onCreate register the activity itself to receive
 * crashes from any thread.
 */
public class MainActivity extends MapActivity implements Thread.UncaughtExceptionHandler 
{
	public static final String TAG = "StreetCleaningMapActivity";
	private MapView mapView;
	private MapController mapController;
	private GeoPoint mapCenter;
	private AdView adView;	
	/**
	 * The shared location helper, fetched again by each lookup; whoever starts it listening relies
	 * on a worker or task to stop it once the lookup ends.
	 */
	private LocationServices m_locationServices;
	/**
	 * The most recently shown progress dialog; each action also keeps its own final copy, so its
	 * worker dismisses the right dialog.
	 */
	ProgressDialog m_progressDialog = null;
	/**
	 * Set by the address-search worker when the lookup fails, and read and cleared on the UI
	 * thread by MoveMapMarkerHandler.
	 */
	private boolean m_showErrorDialog = false;
	private Dialog m_feedbackDialog;
	/**
	 * Created by showInfoWindow on first use and reused afterwards, so that remove and contains
	 * find the same overlay.
	 */
	private InfoWindowOverlay infoWindow = null;
	MoveMapMarkerHandler moveMapMarkerHandler;
	/**
	 * Marker position in degrees; written by the touch handling, the workers and the parking
	 * updates, and saved in onDestroy.
	 */
	private double m_latitude;
	private double m_longitude;
	/**
	 * Result of the last lookup; a null address means the lookup failed, and infoRequestHandler
	 * then shows the error dialog.
	 */
	private String m_address;
	private String m_clTimes;
	/**
	 * Key in the default preferences; it reads as true until the first-run events have been
	 * reported.
	 */
	private final String ACCEPT_TERMS = "AcceptTerms";
	// The default handler in place before this screen's, which ends the process
	private static Thread.UncaughtExceptionHandler defaultHandler;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streetcleaningmap);

		// Street names from SF_street.Names are offered as completions while typing the address.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, SF_street.Names);
		AutoCompleteTextView text = (AutoCompleteTextView)findViewById(R.id.addressSearchEdit);

		text.setAdapter(adapter);
		text.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any editor action is consumed by returning true, but only the search action
				// starts a lookup.
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					moveMapToAddress();
				}
				return true;
			}
			
		}
		);
		
		//button events
		ImageButton button;
		button = (ImageButton)findViewById(R.id.gpsButton);
		button.setOnClickListener(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						moveMapToGPSLocation();
					}					
				}
		);
		button = (ImageButton)findViewById(R.id.searchButton);
		button.setOnClickListener(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						moveMapToAddress();
					}					
				}
		);
		Button feedbackButton = (Button)findViewById(R.id.SendFeedbackButton);
		feedbackButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showFeedbackDialog();
			}
		});
		Button settingsButton = (Button)findViewById(R.id.SettingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	// Reuse a running instance - to emulate 
		        													// tabs behavior
				startActivity(intent);
			}
		});
		
		// Retrieve saved data (location) and display it on start
		SharedPreferences mapPreferences = getPreferences(MODE_PRIVATE);
		// Positions are kept as floats because onDestroy stores them that way; these defaults
		// apply when nothing has been saved yet.
		m_latitude = mapPreferences.getFloat("Latitude", 37.775135f); 
		m_longitude = mapPreferences.getFloat("Longitude", -122.419266f); 
	    // This must run before addLocationMarker, because changeMapLocation assigns mapView, which
	    // addLocationMarker uses.
	    changeMapLocation(); 
	    
	    // Places location marker on map as overlay
		addLocationMarker();
		
		Toast.makeText(getApplicationContext(), "Drag, tap or long press to check for street cleaning", Toast.LENGTH_LONG).show();

		// Created on the UI thread, so the messages that worker threads send it are handled on
		// that thread.
		moveMapMarkerHandler = new MoveMapMarkerHandler(this);
		
		// Start location services
		Intent intent = new Intent();
		// Starts MobilityService by its explicit class name inside this package.
		intent.setAction("fenronor.pd.service.MobilityService"); 
		intent.setClassName(this.getPackageName(), "fenronor.pd.service.MobilityService");
		this.startService(intent);
		
		// Setup exception handler
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof MainActivity))
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The check above only keeps a handler that is not a MainActivity, so a recreated activity
		// still chains to the handler that was in place before any instance.
		Thread.setDefaultUncaughtExceptionHandler(this);

		// AppsFlyer
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		// The tracking key has to be set before the launch is reported.
		AppsFlyerLib.sendTracking(getApplicationContext());
		
		// These are the default app preferences, separate from the activity-private ones that hold
		// the saved position.
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Report the usage events only once, on the first run
		if (mPreferences.getBoolean(ACCEPT_TERMS, true))
		{
			    	// Get current location of the device
				    LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					Location userLoc;
					// The fresher of the two last fixes is chosen. For example, network time 1000
					// against GPS time 900 picks network, and equal times pick GPS. If one fix is
					// null the other is used, and if both are null userLoc stays null.
					Location lastKnownLocationNetwork = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					Location lastKnownLocationGPS = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					
					if (lastKnownLocationNetwork != null)
					{
						if (lastKnownLocationGPS != null)
						{
							if (lastKnownLocationNetwork.getTime() > lastKnownLocationGPS.getTime())
								userLoc = lastKnownLocationNetwork;
							else
								userLoc = lastKnownLocationGPS;
						}
						else
							userLoc = lastKnownLocationNetwork;
					}
					else
					{
						userLoc = lastKnownLocationGPS;
					}
					// Check if location is within SF. If it is, send message to AppsFlyer
		    	    if (userLoc != null)
		    	    {
		    	        double latitude = userLoc.getLatitude();
		    	        double longitude = userLoc.getLongitude();
		    			// The comparisons are strict, so a point exactly on an edge of this box
		    			// does not raise the InSF event.
		    			if (  latitude < 37.811831 && latitude > 37.646465 && longitude < -122.341470 && longitude > -122.549523)	    			
		    			{
		    				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),"InSF","");	    	    		
		    			}
		    	    }
					
					// Remember that the first run has been reported
					mPreferences.edit().putBoolean(ACCEPT_TERMS, false).commit();
					
					// Check if the user has GPS enabled. He is likely a driver
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
					// This check also runs only on the first run, because the flag was cleared
					// just above.
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					{
						AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),"DriverUse","");	    	    		
					}
		}
	}
	
	private void changeMapLocation()
	{
        // GeoPoint takes microdegrees, and the cast truncates toward zero; for example 37.5
        // becomes 37500000.
        mapCenter = new GeoPoint((int)(m_latitude * 1E6), (int)(m_longitude * 1E6)); 
        // The view is looked up again on every call. The map is zoomed to its maximum level so
        // that the street under the marker can be read.
        mapView = (MapView) findViewById(R.id.mapView); 
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        mapController.animateTo(mapCenter);
        mapController.setZoom(mapView .getMaxZoomLevel());    
	}
	private MyLocationOverlay myLocationOverlay;	
	private void addLocationMarker()
	{
		// Each call clears every overlay on the map, including a parking marker and the info
		// bubble. Callers that want those must add them back afterwards, as addParkingMarker does.
		Drawable marker = getResources().getDrawable( R.drawable.car_icon);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		mapView.getOverlays().clear();	
		// The user's marker is placed at m_latitude and m_longitude, as they stand when this line
		// runs.
		mapView.getOverlays().add( new MarkerOverlay(marker) );
		// A new MyLocationOverlay is created on each call, so the compass of the one it replaces is
		// turned off, and onResume and onPause toggle the latest one; myLocationOverlay is null until
		// onCreate reaches this line.
		if (myLocationOverlay != null)
			myLocationOverlay.disableCompass();
		myLocationOverlay = new MyLocationOverlay(this, mapView); 
        mapView.getOverlays().add(myLocationOverlay); 
        myLocationOverlay.enableCompass(); 
 
        mapView.invalidate();
	}
	
	//custom marker overlay class	
	private class MarkerOverlay extends ItemizedOverlay<OverlayItem>
	{
		/**
		 * Holds at most one item. During a drag the item is taken out of this list and held in
		 * inDrag until it is dropped.
		 */
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;
		/**
		 * The item lifted by ACTION_DOWN, or null when no drag is in progress.
		 */
		private OverlayItem inDrag = null;
		/**
		 * An ImageView from the layout, moved by its margins so that it follows the finger while
		 * the real item is hidden.
		 */
		private ImageView dragImage = null;
		/**
		 * Half the width and the full height of the drag image, so that its bottom centre lands on
		 * the target point.
		 */
		private int xDragImageOffset = 0;
		private int yDragImageOffset = 0;
		/**
		 * Distance from the marker's screen point to where the finger first touched, so that the
		 * marker does not jump under the finger.
		 */
		private int xDragTouchOffset = 0;
		private int yDragTouchOffset = 0;
		/**
		 * Lets a tap close an open bubble instead of starting a new lookup.
		 */
		private boolean showingInfoWindow = false;
		/**
		 * Set before a lookup thread starts and cleared in infoRequestHandler; while it is set,
		 * taps and long presses are swallowed.
		 */
		private boolean waitingForServerResponce = false;
		/**
		 * State used only by isDoubleTap: the position and time of the previous qualifying
		 * touch-up.
		 */
		private long lastDoubleTapTime = 0;
    	private int lastDoubleTapX = 0;
    	private int lastDoubleTapY = 0;
    	/**
    	 * Shared by isSingleTap and isLongPress; both record the same ACTION_DOWN into these
    	 * fields.
    	 */
    	private long lastSingleTapTime = 0;
    	private int lastSingleTapX = 0;
    	private int lastSingleTapY = 0;
    	private final long deltaTapTime = 400; // ms  The maximum time between two taps to be interpreted as a double tap
    	private final int deltaTapDistance = 40; // pixels Only taps within this distance on the screen can be counted as a double tap.
    	/**
    	 * Minimum press duration, in milliseconds, for isLongPress.
    	 */
    	private final int longPressTime = 800;
    	/**
    	 * The screen point the bubble points at, set by dropMarkerShowResult.
    	 */
    	private Point m_markerPoint;
    	/**
    	 * True only for the parking marker, whose touch handler passes every event on.
    	 */
    	boolean isCarMarker = false;
		
		/**
		 * The constructor for the user's draggable marker, placed at m_latitude and m_longitude.
		 * It needs the layout set beforehand, because it reads the drag image's size.
		 */
		public MarkerOverlay(Drawable marker)
		{
			super(marker);
			
			this.marker = marker;
			
			dragImage = (ImageView)findViewById(R.id.drag);
			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth()/2;
			yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();
			
			GeoPoint pt = new GeoPoint((int)(m_latitude * 1E6), (int)(m_longitude * 1E6));
			items.clear();
	        OverlayItem item = new OverlayItem(pt, "U", "Your location of interest");
	        items.add(item);
	        // populate must follow every change to items, so that ItemizedOverlay calls size and
	        // createItem again.
	        populate();
	        // Built here, on the UI thread, so that the lookup worker's message runs
	        // infoRequestHandler on that thread.
	        infoRequestHandler = new InfoRequestHandler(this);
		}
		
		/**
		 * The constructor for the parking marker at the given position. It does no drag setup, and
		 * touches on it are ignored.
		 */
		public MarkerOverlay(Drawable marker, double lat, double lon)
		{
			super(marker);
			
			this.marker = marker;
			isCarMarker = true;
			
			GeoPoint pt = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
			items.clear();
	        OverlayItem item = new OverlayItem(pt, "U", "Your location of interest");
	        items.add(item);
	        populate();
	        infoRequestHandler = new InfoRequestHandler(this);
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			return items.get(i);
		}
		
		 @Override
	      public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	        super.draw(canvas, mapView, shadow);   
	        // Sets the marker's bounds so that its bottom centre sits on the item's point.
	        boundCenterBottom(marker);
	      }

		
		@Override
		public int size() 
		{
			return items.size();
		}
		
		InfoRequestHandler infoRequestHandler;
		
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView theMapView)
		{
			// Returning false for the car marker lets the events reach the overlays beneath it.
			if (!isCarMarker)
			{
				final int action = event.getAction();
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				boolean result = false;
				
				// Both detectors see every event. A touch-up within 400 ms and 40 px counts as a
				// tap, and one after more than 800 ms within 40 px counts as a long press. For
				// example, an up after 500 ms is neither and falls through to the drag handling
				// below.
				if (isSingleTap(event, theMapView))
				{
					if (waitingForServerResponce) // Prevent the user from initiating a new action while the server is being accesed
						return true;
					// A tap while the bubble is open only closes it; otherwise the marker drops at
					// the tap and a lookup starts.
					if (showingInfoWindow)
					{
						hideInfoWindow();
						showingInfoWindow = false;
					}
					else
					{
						waitingForServerResponce = true;
						dropMarkerShowResult(x, y);
					}
					return true;
				}
			
				if (isLongPress(event, theMapView))
				{
					if (waitingForServerResponce) // Prevent the user from initiating a new action while the server is being accesed
						return true;
					// Unlike a tap, a long press closes an open bubble and still starts a lookup.
					if (showingInfoWindow)
					{
						hideInfoWindow();
						showingInfoWindow = false;
					}
					waitingForServerResponce = true;
					dropMarkerShowResult(x, y);
					return true;
				}
				
				
				if (action == MotionEvent.ACTION_DOWN)
				{
					for (OverlayItem item : items)
					{
						Point touchEventPoint = new Point(0,0);
						MainActivity.this.mapView.getProjection().toPixels(item.getPoint(), touchEventPoint);			
						// The hit test takes the touch position relative to the item's screen
						// point.
						if (hitTest(item, marker, x - touchEventPoint.x, y - touchEventPoint.y))
						{
							if (showingInfoWindow)
							{
								hideInfoWindow();
								showingInfoWindow = false;
							}
							result = true;
							inDrag = item;
							items.remove(inDrag);
							populate();
	
							// The offsets are zeroed so that the image is first placed exactly on
							// the marker; the grip offset is recorded afterwards. For example, a
							// marker at (100,200) touched at (110,190) gives offsets (10,-10), so
							// a move to (150,250) places the image as if the marker were at
							// (140,260).
							xDragTouchOffset = 0;
							yDragTouchOffset = 0;
							
							setDragImagePosition(touchEventPoint.x, touchEventPoint.y);
							dragImage.setVisibility(View.VISIBLE);
							
							xDragTouchOffset = x-touchEventPoint.x;
							yDragTouchOffset = y-touchEventPoint.y;
							
							break;
						}
					}
				}
				else if ( (action == MotionEvent.ACTION_MOVE) && (inDrag != null) )
				{
					setDragImagePosition(x, y);
					result = true;
				}
				else if ( (action == MotionEvent.ACTION_UP) && (inDrag != null) )
				{
					dropMarkerShowResult(x, y);
					result = true;
				}
				
				// Events not used for a tap, press or drag get ItemizedOverlay's default handling.
				return (result || super.onTouchEvent(event, theMapView));
			}
			
			return false;
		}

		// This handler is here because the map cannot be moved from a background thread
		// Progress dialog is used temporarily until the map position is updated.
		public void infoRequestHandler()
		{
			// Enable and bring the feedback button
			Button button = (Button)findViewById(R.id.SendFeedbackButton);
			// Feedback needs an address, so the button is enabled once a lookup has finished.
			button.setEnabled(true);

			// Try to display the info window properly
			int width = MainActivity.this.mapView.getMeasuredWidth();
			int height = MainActivity.this.mapView.getMeasuredHeight();
			width = MainActivity.this.mapView.getWidth();
			height = MainActivity.this.mapView.getHeight();
			

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			width = metrics.widthPixels;
			height = metrics.heightPixels;
	
			// Runs on the UI thread via the handler, because overlays and the map cannot be
			// changed from the worker thread. A lookup that found no address shows the error
			// dialog instead.
			if ( m_address == null )
			{
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
				alertDialog.setTitle("I am sorry...");
				alertDialog.setMessage("Servers are misbehaving right now. Please try again later.");
				alertDialog.setButton("OK", (DialogInterface.OnClickListener) null);
				alertDialog.show();
			}
			else
			{
				// The bubble points at the screen point recorded when the marker was dropped.
				MainActivity.this.showInfoWindow(m_markerPoint, m_address, m_clTimes);
				showingInfoWindow = true;
			}
			// Cleared after success and after failure, so the next tap can start a lookup.
			waitingForServerResponce = false;  					
		}
		
		private void setDragImagePosition(int x, int y)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dragImage.getLayoutParams();
			// The margins place the image's top-left corner, so that its bottom centre sits at x
			// minus the touch offset and y minus the touch offset.
			lp.setMargins(x-xDragImageOffset-xDragTouchOffset, y-yDragImageOffset-yDragTouchOffset, 0, 0);
			dragImage.setLayoutParams(lp);
		}
		
		private void dropMarkerShowResult(int x, int y)
		{
			dragImage.setVisibility(View.GONE);
			
			GeoPoint pt2;
			pt2 = mapView.getProjection().fromPixels(x-xDragTouchOffset,y-yDragTouchOffset);
			// The lookup uses the geographic point under x and y, converted from microdegrees; for
			// example 37775135 / 1e6 is 37.775135.
			GeoPoint pt = mapView.getProjection().fromPixels(x, y);
			m_latitude = pt.getLatitudeE6()/1e6;
			m_longitude = pt.getLongitudeE6()/1e6;
			
			// A dragged item is dropped at its new point with its title and snippet kept. A tap or
			// long press instead replaces the list with a fresh item.
			if (inDrag != null)
			{
				OverlayItem toDrop = new OverlayItem(pt, inDrag.getTitle(), inDrag.getSnippet());
				items.add(toDrop);
				populate();				
				inDrag = null;
			}
			else
			{
				items.clear();
		        OverlayItem item = new OverlayItem(pt, "U", "Your location of interest");
		        items.add(item);
		        populate();
			}
			
			// The bubble is anchored at the touch point, moved down by the vertical touch offset
			// that was last recorded.
			m_markerPoint = new Point(x,y+yDragTouchOffset);
			// The dialog is cancelable, so the user can close it while the worker keeps running.
			m_progressDialog = ProgressDialog.show(MainActivity.this, "One moment...", "Looking up street cleaning schedule", true, true);
			// This action's own dialog, which a later action's dialog does not replace
			final ProgressDialog progressDialog = m_progressDialog;
			
			m_locationServices = LocationServices.getInstance();
			// Listening starts here before the worker thread, and the worker stops it once both
			// lookups have ended, whether or not they succeeded.
			m_locationServices.startListening(getApplicationContext());
			
			new Thread()
			{
				public void run()
				{

					// Reverse-geocodes the point, then fetches the times for that address. Any
					// exception nulls m_address, so infoRequestHandler shows the error dialog.
					try
					{
						// Get the address associated with the current map location
						m_address = m_locationServices.getAddress(m_latitude, m_longitude);
						// Get the times for street that is represented by that address
						m_clTimes = StreetCleaningServer.getInstance().strippedAnswer(m_address);					
					}
					catch (Exception e)
					{
						e.printStackTrace(); //Debugging
						m_address = null;
					}
					m_locationServices.stopListening();    
					progressDialog.dismiss();
					// The map and overlays are updated from the handler on the UI thread, not from
					// this thread.
					infoRequestHandler.sendEmptyMessage(0);	
				}
			}.start();
		}
		
		/**
		 * Records the position and time on ACTION_DOWN and judges on ACTION_UP. For example, down
		 * at t=1000 at (10,10) and up at t=1300 at (20,15) gives 300<400, 10<40 and 5<40, so it is
		 * a tap. Other actions return false and change nothing.
		 */
		private boolean isSingleTap(MotionEvent event, MapView mapView)
		{
	        boolean isSingleTap = false;
	        if( event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	        	lastSingleTapX = (int) event.getX();
	        	lastSingleTapY = (int) event.getY();
	        	lastSingleTapTime = event.getEventTime();
	        }
	        else if (event.getAction() == MotionEvent.ACTION_UP)
	        {
	        	int singleTapX = (int) event.getX();
	        	int singleTapY = (int) event.getY();
	        	long singleTapTime = event.getEventTime();
	            
	            if ((singleTapTime - lastSingleTapTime < deltaTapTime) && (Math.abs(singleTapX - lastSingleTapX) < deltaTapDistance) && (Math.abs(singleTapY - lastSingleTapY) < deltaTapDistance) )
	            {
	            	isSingleTap = true;
	            }
	        }
	        return isSingleTap;
		}
		
		/**
		 * Uses the same recorded down state as isSingleTap but needs more than 800 ms. An up at
		 * t=1900 after a down at t=1000 qualifies, while exactly 800 ms does not.
		 */
		private boolean isLongPress(MotionEvent event, MapView mapView)
		{
	        boolean isLongPress = false;
	        if( event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	        	lastSingleTapX = (int) event.getX();
	        	lastSingleTapY = (int) event.getY();
	        	lastSingleTapTime = event.getEventTime();
	        }
	        else if (event.getAction() == MotionEvent.ACTION_UP)
	        {
	        	int singleTapX = (int) event.getX();
	        	int singleTapY = (int) event.getY();
	        	long singleTapTime = event.getEventTime();
	            
	            if ((singleTapTime - lastSingleTapTime > longPressTime) && (Math.abs(singleTapX - lastSingleTapX) < deltaTapDistance) && (Math.abs(singleTapY - lastSingleTapY) < deltaTapDistance) )
	            {
	            	isLongPress = true;
	            }
	        }
	        return isLongPress;
		}
		
		/**
		 * True only on an ACTION_UP within 400 ms and 40 px of the previously stored up. Any other
		 * up is stored as the new first tap, and every other action returns false.
		 */
		private boolean isDoubleTap(MotionEvent event, MapView mapView)
		{
	        boolean isDoubleTap = true;
	        if( event.getAction() == MotionEvent.ACTION_UP)
	        {
	        	int doubleTapX = (int) event.getX();
	        	int doubleTapY = (int) event.getY();
	        	long doubleTapTime = event.getEventTime();
	            
	            if ((doubleTapTime - lastDoubleTapTime < deltaTapTime) && (Math.abs(doubleTapX - lastDoubleTapX) < deltaTapDistance) && (Math.abs(doubleTapY - lastDoubleTapY) < deltaTapDistance) )
	            {
	                // Second tap close enough to the first one: this is a double tap
	            }
	            else
	            {
	            	isDoubleTap = false;
	            	lastDoubleTapX = doubleTapX;
	            	lastDoubleTapY = doubleTapY;
	            	lastDoubleTapTime = doubleTapTime;
	            }
	        }
	        else
	        {
	        	isDoubleTap = false;
	        }
	        return isDoubleTap;
		}
		
	}
	
	/**
	 * Params are expected as the address String, the latitude Double, the longitude Double and a
	 * Context. doInBackground fetches the times off the UI thread and returns the params
	 * unchanged, so onPostExecute can read them on the UI thread.
	 */
	public class GetCleanTimes extends  AsyncTask <Object, Integer, Object[]>
{
		
		String cleanTimes = null;
		@Override
		protected Object[] doInBackground(Object... params)
		{
			String address = (String)params[0];
			cleanTimes = StreetCleaningServer.getInstance().strippedAnswer(address);
			return params;
		}
		
		@Override
        protected void onPostExecute(Object[] params) {
            super.onPostExecute(params);
            String address = (String)params[0];
            double latitude = (Double)params[1];
            double longitude = (Double)params[2];
            Context context = (Context)params[3];
            
            // The bubble opens only for a non-empty answer that does not contain "No known";
            // otherwise the marker is added without it.
            if ( cleanTimes != null && cleanTimes.length() > 0 && !cleanTimes.contains("No known") )
          	   addParkingMarker(latitude, longitude, address, cleanTimes, true);
            else
            	addParkingMarker(latitude, longitude, address, cleanTimes, false);
            
            // Stops the listening that onReceive started for this update.
            LocationServices.getInstance().stopListening();
        }
	}

	// This receives update about the current parking location from fenronor service
	public class IncomingReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is also checked here, although the receiver is registered for this action
			// alone.
			if (intent.getAction().equals ("fenronor.pd.service.intent.PARKING_UPDATE"))
			{
				Bundle extra = intent.getExtras();
				double newLatitude = extra.getDouble("Lat");
				double newLongitude = extra.getDouble("Long");
				long duration = extra.getLong("Duration");
				// A value of -1000 in either coordinate marks an update without a valid parking
				// location.
				if ( newLatitude != -1000 && newLongitude != -1000 )
				{
					Log.i("SF", "Parking location is valid");
					LocationServices.getInstance().startListening(context.getApplicationContext());
			        // The address is resolved here in onReceive; only the times lookup is handed
			        // to the AsyncTask.
			        String address = LocationServices.getInstance().getAddress(newLatitude, newLongitude);
			        
			        // With no address, no task will stop the listening, so it is stopped here.
			        if (address != null)
			        {
			        	GetCleanTimes myGetCleanTimes = new GetCleanTimes();
			        	myGetCleanTimes.execute(address, newLatitude, newLongitude, context);
			        }
			        else
			        	LocationServices.getInstance().stopListening();
				}
				else
					Log.i("SF", "Parking location is not valid");
			}


		}
	}
	
		
	/**
	 * Draws a rounded, translucent bubble holding the address and the cleaning times.
	 * calculateLayout sizes it, and calculateWindowOffset keeps it on screen near m_ptOrigin.
	 */
	private class InfoWindowOverlay extends Overlay
	{
		
		private Paint addressPaint;
		private Paint cleaningTimesPaint;
		private Paint borderPaint;
		private Paint innerPaint;
		/**
		 * While both strings are empty, draw shows nothing.
		 */
		private String address = "";
		private String cleaningTimes = "";
		/**
		 * Offsets of each text block from the bubble's top-left corner; y is the baseline of the
		 * block's first line.
		 */
		private Point m_ptAddressOffset;
		private Point m_ptClTimesOffset;
		private Point m_ptOrigin = new Point(0,0); // Defines the point in screen coordinates the infoWindow points to
		
		/**
		 * Defaults that calculateLayout replaces on each setText.
		 */
		private int m_height = 100;
		private int m_width = 300;
		
		
		/**
		 * Neither argument may be null, since both are trimmed. The layout is recomputed here,
		 * which also wraps the stored text.
		 */
		public void setText(String addr, String clTimes)
		{
			address = addr.trim();
			cleaningTimes = clTimes.trim();
			calculateLayout();
		}
		
		public void setScreenOrigin(Point pt)
		{
			m_ptOrigin = pt;
		}
		
		/**
		 * The paints are created on first use and kept. The fill is grey at alpha 125, and the
		 * border is a 2 px white stroke.
		 */
		public Paint getInnerPaint()
		{
			if ( innerPaint == null )
			{
				innerPaint = new Paint();
				innerPaint.setARGB(125, 75, 75, 75);
				innerPaint.setAntiAlias(true);
			}
			return innerPaint;
		}
		
		public Paint getBorderPaint()
		{
			if ( borderPaint == null )
			{
				borderPaint = new Paint();
				borderPaint.setARGB(185, 255, 255, 255);
				borderPaint.setAntiAlias(true);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(2);
			}
			return borderPaint;
		}
		
		public Paint getAddressPaint()
		{
			if ( addressPaint == null )
			{
				addressPaint = new Paint();
				addressPaint.setARGB(255, 205, 205, 205);
				addressPaint.setAntiAlias(true);
				// The address is drawn smaller than the cleaning times, which use size 28.
				addressPaint.setTextSize(22);
			}
			return addressPaint;
		}
		
		public Paint getCleaningTimesPaint()
		{
			if ( cleaningTimesPaint == null )
			{
				cleaningTimesPaint = new Paint();
				cleaningTimesPaint.setARGB(255, 255, 255, 255);
				cleaningTimesPaint.setAntiAlias(true);
				cleaningTimesPaint.setTextSize(28);
			}
			return cleaningTimesPaint;
		}
		
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow)
	    {
	        super.draw(canvas, mapView, true);
	        
			// Nothing is drawn while both texts are empty, so setting empty text hides the bubble
			// without removing the overlay.
			if ( address.length() <= 0 && cleaningTimes.length() <= 0 )
			{
		        return;
			}

			// Create a rect that specifies where on the screen we need to draw the bubble
			RectF infoWindowRect = new RectF(0, 0, m_width, m_height);
			// Calculate the exact offset to place the whole bubble on the screen
			Point infoWindowOffset = calculateWindowOffset( m_ptOrigin, infoWindowRect, mapView.getWidth(), mapView.getHeight() );

			// Do the actual moving of the drawing area	       
			infoWindowRect.offset(infoWindowOffset.x, infoWindowOffset.y);
			
			// Do the actual drawing to the canvas
	        canvas.drawRoundRect(infoWindowRect, 5.0f, 5.0f, getInnerPaint());
	        canvas.drawRoundRect(infoWindowRect, 5.0f, 5.0f, getBorderPaint());
	        drawText(canvas, address, getAddressPaint(), infoWindowOffset, m_ptAddressOffset);
	        drawText(canvas, cleaningTimes, getCleaningTimesPaint(), infoWindowOffset, m_ptClTimesOffset);
	    }
	   
	    
	    private void drawText(Canvas canvas, String text, Paint textPaint, Point ptScreenCoord, Point ptTextOffset)
	    {
	        int textPaintOffsetY = ptTextOffset.y; // Pixels offset from top of the info window
	        if ( text.length() > 0)
	        {
		        String[] lines = text.split("\n");
		        Rect textRect = new Rect();
		        for ( String line : lines )
		        {
		        	canvas.drawText(line, ptScreenCoord.x + ptTextOffset.x, ptScreenCoord.y + textPaintOffsetY, textPaint);
		        	textPaint.getTextBounds("T", 0, 1, textRect);
		        	textPaintOffsetY+=(int)(textRect.height()*1.5f);
		        }
	        }
	    }
	    
	    /**
	     * Returns a line's width plus padding. Because res already holds a padded width, a later
	     * line replaces it only when wider than that padded value; for example, widths 100 then
	     * 120 with padding 30 give 130. Empty text gives 0.
	     */
	    private int minWindowWidth(String text, Paint textPaint, int padding)
	    {
	    	int res = 0;
	        if ( text.length() > 0 )
	        {
		        String[] lines = text.split("\n");
		        Rect r = new Rect();
		        for ( String line : lines )
		        {
		        	if ( line.length() > 0 )
		        	{
		        		textPaint.getTextBounds(line, 0, line.length(), r);
		        		if ( r.width() > res )
		        			res = r.width() + padding;
		        	}
		        }	        	
	        }
	        return res;
	    }
	    
	    /**
	     * Centres the bubble above the origin, then clamps it. For example, origin (50,40) with a
	     * 300x100 bubble on a 480x800 map gives x=-100, clamped to 0, and y=-60, moved to
	     * 40+50=90, which puts the bubble below the point.
	     */
	    private Point calculateWindowOffset(Point origin, RectF windowRect, int mapViewWidth, int mapViewHeight)
	    {
		    // Calculate the exact offset to place the whole bubble on the screen
			Point infoWindowOffset = new Point( (int)( origin.x - windowRect.width()/2.0f), (int)(origin.y - windowRect.height()) );
			
			if (infoWindowOffset.x < 0)
				infoWindowOffset.x += 0 - infoWindowOffset.x;
			if ( infoWindowOffset.x + windowRect.width() > mapViewWidth )
				infoWindowOffset.x = (int)(mapViewWidth - windowRect.width());
			if ( infoWindowOffset.y < 0 )
				infoWindowOffset.y = origin.y + (int)(windowRect.height()/2.0f);
			if ( infoWindowOffset.y + windowRect.height() > mapViewHeight )
				infoWindowOffset.y = (int)(mapViewHeight - windowRect.height());
			return infoWindowOffset;
		}
	    
	    
		/**
		 * ratio is the measured width divided by maxWidth, rounded up; at 1 or less the text is
		 * returned unchanged. Otherwise, for each of ratio positions at multiples of step, the
		 * nearest space at or before that position becomes a newline. For example, 60 chars at 900
		 * px against 400 give ratio 3 and step 15, searching back from 15, 30 and 45. A search
		 * that finds no space adds no break.
		 */
		private String insertLineBreaks(String originalString, Paint textPaint, int maxWidth)
		{
			char[] processBuffer = originalString.toCharArray();
	        Rect r = new Rect();
	        
			textPaint.getTextBounds(originalString, 0, originalString.length(), r);
			int ratio = (int)Math.ceil((double)r.width()/(double)maxWidth);
			if ( ratio > 1 )
			{
				int step = (int)Math.floor((double)originalString.length()/(double)(ratio+1));
				for ( int lineIndex = 1; lineIndex <= ratio; ++lineIndex )
				{
					for ( int charIndex = lineIndex*step; charIndex > 0; --charIndex)
					{
						if ( processBuffer[charIndex] == ' ')
						{
							processBuffer[charIndex] = '\n';
							break;
						}
					}
				}
				originalString = new String(processBuffer);
			}
			return originalString;
		}
		
		/**
		 * Takes the height of the whole string's bounds and adds it again for each newline. For
		 * example, a height of 20 with two newlines gives 60.
		 */
		private int textHeight(String text, Paint textPaint)
		{
	        Rect r = new Rect();
	        int res;
			textPaint.getTextBounds(text, 0, text.length(), r);
			res = r.height();
			char[] processBuffer = text.toCharArray();
			for ( int i = 0; i < processBuffer.length; ++i )
			{
				if ( processBuffer[i] == '\n' )
				{
					res += r.height();
				}
			}
	        return res;			
		}
		
		/**
		 * Starts from a 30 px margin each way and adds the wrapped text heights. The times are
		 * moved below the address, and the width becomes the widest padded line. Wrapping
		 * overwrites address and cleaningTimes, so setText must supply the text first.
		 */
		public void calculateLayout()
		{
			final int bottomOffset = 30;
			final int sideOffset = 30;
			m_ptAddressOffset = new Point(15, 25);
			m_ptClTimesOffset = new Point(15, 35);
			
	        m_height = bottomOffset;
	        m_width = sideOffset;
	        
			int width = MainActivity.this.mapView.getWidth();
			// A zero map width falls back to the display width, so wrapping still has a limit.
			if ( width == 0 )
			{
				// Incorrect values are returned on the first invocation of getWidth() and getHeight()
				// but at the same time getMeasuredWidth and getMeasuredHeight can also be wrong.
				DisplayMetrics metrics = new DisplayMetrics();
				MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				width = metrics.widthPixels;
			}
			address = insertLineBreaks(address, getAddressPaint(), width);
	        m_height += textHeight(address, getAddressPaint());
			m_ptClTimesOffset.y += textHeight(address, getAddressPaint());
			cleaningTimes = insertLineBreaks(cleaningTimes, getCleaningTimesPaint(), width);
	        m_height += textHeight(cleaningTimes, getCleaningTimesPaint());
	        m_width = Math.max(m_width, minWindowWidth(address, getAddressPaint(), sideOffset));
	        m_width = Math.max(m_width, minWindowWidth(cleaningTimes, getCleaningTimesPaint(), sideOffset));
		}
	    
	}
	
	/**
	 * Points the shared fields at the parking spot and rebuilds the user marker there;
	 * addLocationMarker clears the overlays, so the car marker has to be added after it. The map
	 * then animates to the spot.
	 */
	private void addParkingMarker(double lat, double lon, String addr, String clTimes, boolean makePopUpVisible)
	{
		GeoPoint gp = new GeoPoint((int) (lat*1e6), (int) (lon*1e6));
		Drawable marker = getResources().getDrawable(R.drawable.icon_car_blue24x24);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		MarkerOverlay markerOverlay = new MarkerOverlay(marker, lat, lon);
		m_address = addr;
		m_clTimes = clTimes;
		m_latitude = lat;
		m_longitude = lon;
		// Show current location of interest on the map
		// Place location marker on map as overlay
		addLocationMarker();		
		mapView.getOverlays().add(markerOverlay);
		mapView.invalidate();
		mapController = mapView.getController();
		mapController.animateTo(gp);
		if (makePopUpVisible)
		{
			try
			{
				int width = mapView.getMeasuredWidth();
				int height = mapView.getMeasuredHeight();
				// When the view has not been measured, the bubble is centred on the display
				// instead of the map view.
				if ( (width == 0 || height == 0) )
				{
					// Incorrect values are returned on the first invocation of getWidth() and getHeight()
					// but at the same time getMeasuredWidth and getMeasuredHeight can also be wrong.
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
					width = metrics.widthPixels;
					height = metrics.heightPixels;
				}
				// Any exception from opening the bubble is caught below, and the marker stays
				// without the bubble.
				showInfoWindow(new Point(width / 2, height / 2), addr, clTimes);
			}
			catch (Exception exc)
			{
				String error = "";
				 StackTraceElement[] trace = exc.getStackTrace();
					for (int i=0; i < trace.length; i++)
						error += trace[i].toString();
			}
						
		}

	}
	
	/**
	 * One InfoWindowOverlay is shared. Its text and origin are replaced on each call before it is
	 * put back on the map.
	 */
	public void showInfoWindow(Point ptScreenCoord, String address, String cleaningTimes)
	{
		if ( infoWindow == null )
			infoWindow =  new InfoWindowOverlay();
		infoWindow.setText(address, cleaningTimes);
		infoWindow.setScreenOrigin(ptScreenCoord);
		
		// Removed first, so the window is on the map once and hideInfoWindow takes it off.
		mapView.getOverlays().remove(infoWindow);
		mapView.getOverlays().add(infoWindow);
		mapView.invalidate();
	}
	
	public void hideInfoWindow()
	{
		// Unlike showInfoWindow, no invalidate is requested here.
		if ( mapView.getOverlays().contains(infoWindow) )
			mapView.getOverlays().remove(infoWindow);
	}
	
	/**
	 * A worker polls the location helper until a fix is accurate enough or the user dismisses the
	 * dialog. If the dialog is dismissed, the saved position is left unchanged and the handler
	 * recentres the map on it.
	 */
	public void moveMapToGPSLocation()
	{
		m_progressDialog = ProgressDialog.show(MainActivity.this, "One moment...", "Obtaining your current location", true, true);
		// This action's own dialog, which a later action's dialog does not replace
		final ProgressDialog progressDialog = m_progressDialog;
		m_locationServices = LocationServices.getInstance();
		m_locationServices.startListening(getApplicationContext());
		
		new Thread()
		{
			public void run() // until cancelled
			{

				try
				{
					double longitude;
					double latitude;
					// Cancelling the dialog ends this loop, since isShowing then returns false.
					while ( progressDialog.isShowing() )
					{
						// Accuracy is the fix's radius in metres; lower is better. The position is read
						// after it, so that it belongs to a fix at least that good.
						if ( m_locationServices.getAccuracy() < 45 )
						{
							longitude = m_locationServices.getLongitude();
							latitude = m_locationServices.getLatitude();
							m_latitude = latitude;
							m_longitude = longitude;
							break;
						}
					}
					
					m_locationServices.stopListening();
				}
				catch (Exception e)
				{
				}
								
				progressDialog.dismiss();
				// The handler recentres the map and rebuilds the marker on the UI thread.
				moveMapMarkerHandler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	
	/**
	 * A worker geocodes the search field's text. A null result or one without coordinates ends in
	 * the catch, which sets the error flag; the handler then shows the error and recentres on the
	 * unchanged position.
	 */
	public void moveMapToAddress()
	{
		m_progressDialog = ProgressDialog.show(MainActivity.this, "One moment...", "Searching google maps", true, true);
		// This action's own dialog, which a later action's dialog does not replace
		final ProgressDialog progressDialog = m_progressDialog;
		m_locationServices = LocationServices.getInstance();
		m_locationServices.startListening(getApplicationContext());

		new Thread()
		{
			public void run()
			{

				try
				{
					AutoCompleteTextView text = (AutoCompleteTextView)findViewById(R.id.addressSearchEdit);
					String address = text.getText().toString();
					Address result = m_locationServices.locationFromAddress(address);
					if ( result.hasLatitude() && result.hasLongitude() )
					{
						m_latitude = result.getLatitude();
						m_longitude = result.getLongitude();
					}
					else
						throw new IOException();					
				}
				catch (Exception e)
				{
					// Something went wrong. Display error dialog and exit.
					m_showErrorDialog = true;
				}
				m_locationServices.stopListening();
								
				progressDialog.dismiss();
				moveMapMarkerHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Shows the last looked-up address and times. Send posts the user's text on a new thread,
	 * closes the dialog and thanks the user at once, without waiting for the send to finish.
	 */
	private void showFeedbackDialog()
	{
		m_feedbackDialog = new Dialog(MainActivity.this);
		m_feedbackDialog.setContentView(R.layout.feedbackdialog);
		m_feedbackDialog.setTitle("Your feedback is valuable to us");
		m_feedbackDialog.setCancelable(true);
		
		TextView textView = (TextView)m_feedbackDialog.findViewById(R.id.FeedbackAddressTextView);
		textView.setText(m_address);
		textView = (TextView)m_feedbackDialog.findViewById(R.id.FeedbackCleaningTimesTextView);
		// The times that the lookup of this address got, so no request runs on the UI thread.
		textView.setText(m_clTimes);

		// Send the feedback in the background and thank the user
		Button button = (Button)m_feedbackDialog.findViewById(R.id.SendFeedbackButton); 	
		button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						EditText editText = (EditText)m_feedbackDialog.findViewById(R.id.FeedbackEditText);
						String feedbackText = editText.getText().toString();
						// The address reported is m_address as it stands when this thread runs.
						StreetCleaningServer.getInstance().userCorrectedAddress(m_address, feedbackText);	
					}
				}
				).start();
				m_feedbackDialog.dismiss();
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
				alertDialog.setTitle("Thank you!");
				alertDialog.setMessage("Your feedback was submitted. Please allow us some time to review your feedback and correct our data if needed.");            				        	  	
				alertDialog.setButton("OK", (DialogInterface.OnClickListener) null);
				alertDialog.show();				
			}
		});
		
		m_feedbackDialog.show();
	}
	
	/**
	 * Holds the overlay weakly, so a pending message does not keep the overlay alive; if it has
	 * been collected, the message is dropped.
	 */
	static class InfoRequestHandler extends Handler
	{
	    private final WeakReference<MarkerOverlay> mOverlay; 
	
	    InfoRequestHandler(MarkerOverlay overlay)
	    {    
	        mOverlay = new WeakReference<MarkerOverlay>(overlay);
	    }
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	        MarkerOverlay overlay = mOverlay.get();
	        if (overlay != null)
	        {
	            overlay.infoRequestHandler();
	        }
	    }
	}
	
	/**
	 * Holds the activity weakly, so a pending message does not keep a destroyed activity alive.
	 */
	static class MoveMapMarkerHandler extends Handler
	{
	    private final WeakReference<MainActivity> mActivity; 
	
	    MoveMapMarkerHandler(MainActivity activity)
	    {    
	        mActivity = new WeakReference<MainActivity>(activity);
	    }
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	        MainActivity activity = mActivity.get();
	        if (activity != null)
	        {
	            activity.MoveMapMarkerHandler();
	        }
	    }
	}

	/**
	 * Shows the error dialog first if the worker flagged a failure, then always recentres the map
	 * and rebuilds the markers from m_latitude and m_longitude.
	 */
	public void MoveMapMarkerHandler()
	{
		if ( m_showErrorDialog )
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("I am sorry...");
			alertDialog.setMessage("Servers are misbehaving right now. Please try again later.");            				        	  	
			alertDialog.setButton("OK", (DialogInterface.OnClickListener) null);
			alertDialog.show();
			m_showErrorDialog = false;
		}
		changeMapLocation(); 
		addLocationMarker();
	}
	
	// Enable the compass only while the activity is visible
	@Override
	public void onResume() { 
	super.onResume(); 
	// myLocationOverlay is assigned in onCreate, which runs before the first onResume.
	myLocationOverlay.enableCompass(); 
	Bundle extra = getIntent().getExtras();
	if (extra != null)
	{
		double latitude = extra.getDouble("Lat");
		double longitude = extra.getDouble("Long");
		String addr = extra.getString("Address");
		String clTimes = extra.getString("Clean Times");
		// Reset intent in case paused activity is resumed
		getIntent().getExtras().clear();
	}
	} 
	@Override
	public void onPause() {
	super.onPause();
	myLocationOverlay.disableCompass();     
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	   @Override
	   public void onDestroy()
	   {
	      if (adView != null)
	         adView.destroy();
	      
	       // We need an Editor object to make preference changes.
	        // All objects are from android.context.Context
	        SharedPreferences mapSettings = getPreferences(MODE_PRIVATE);
	        SharedPreferences.Editor editor = mapSettings.edit();
	        // Stored as floats, the form onCreate reads back.
	        editor.putFloat("Latitude", (float) m_latitude);
	        editor.putFloat("Longitude", (float) m_longitude);
	        editor.commit(); // Apply changes

	      super.onDestroy();
	   }

	@Override
	   public boolean onCreateOptionsMenu(Menu menu)
	   {
	      // Inflate the menu; this adds items to the action bar if it is present.
	      getMenuInflater().inflate(R.menu.menu, menu);
	      return true;
	   }

	   @Override
	   public boolean onOptionsItemSelected(MenuItem item)
	   {
	      boolean ret = true; // Most of the time true
	      switch(item.getItemId())
	      {
	      case R.id.settings:
	      {
	    	  Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	// Reuse a running instance - to emulate 
		        													// tabs behavior
				startActivity(intent);
	         break;
	      }
	      default:
	         ret = super.onOptionsItemSelected(item);
	      }
	      return ret;
	   }

	   IncomingReceiver parkingUpdateReceiver;
	   
	   @Override
	   protected void onStart()
	   {
		   super.onStart();
		   // The receiver is registered here and unregistered in onStop, so parking updates arrive
		   // only while the activity is started.
		   IntentFilter filter = new IntentFilter();
		   // Registered in onStart, unregistered in onStop.
		   filter.addAction("fenronor.pd.service.intent.PARKING_UPDATE");
		   parkingUpdateReceiver = new IncomingReceiver();
		   // From Android 13 on, the receiver is not exported, so only broadcasts from this app
		   // reach it.
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			   registerReceiver(parkingUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		   else
			   registerReceiver(parkingUpdateReceiver, filter);

		   // Asks MobilityService for a parking update; any answer reaches the receiver registered
		   // just above.
		   Intent i = new Intent("fenronor.pd.service.GET_PARKING_UPDATE");
		   i.setClassName(getPackageName(), "fenronor.pd.service.MobilityService");
		   this.startService(i);
	   }

	   @Override
	   protected void onStop()
	   {
		   // Balances the registration made in onStart.
		   unregisterReceiver(parkingUpdateReceiver);
		   super.onStop();
	   }
	   
	   /**
	    * Returns the package's versionName, or an empty string if the lookup fails.
	    */
	   private String getVersion() {
		    String version = "";
		    PackageManager manager = getApplication().getPackageManager();
		    PackageInfo info = null;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		    if (info != null)
				version = info.versionName;
		    return version;
		}
	   /**
	    * Concatenating with "" turns a missing value into the text "null". The UUID's high half is
	    * the ANDROID_ID hash, and its low half combines the device-id and SIM-serial hashes.
	    * String.hashCode is fixed for given text, so the same inputs always give the same id.
	    */
	   private String loggerDeviceId() {
		    TelephonyManager tm=null;
		    if ( getSystemService(Context.TELEPHONY_SERVICE) != null )
		    	tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = "", tmSerial = "", androidId = "";
			if ( tm != null )
			{
			    tmDevice = "" + tm.getDeviceId();
			    tmSerial = "" + tm.getSimSerialNumber();
			}
		    androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		    String deviceId = deviceUuid.toString();
		    long deviceLong = ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode();
		    return deviceId;
	}

		/**
		 * Expects the stack-trace string in params[0], adds device, version, time, package and OS
		 * fields, and posts them with a timeout argument of 30000.
		 */
		private class SendCrashToServer extends AsyncTask<Object, Integer, Void>
		{
		
		
		@Override
		protected Void doInBackground(Object... params) {
			String trace = (String)params[0];
			String serverAddr = ServerClient.TEST_SERVER_ADDR + "php/services/crash_report.php";
			// collect and send request data
	        Map<String, String> requestProperties = new HashMap<String, String>();
	        requestProperties.put("crash", trace);	
	       
	        // and send to server
	        requestProperties.put("userID", loggerDeviceId());
		    requestProperties.put("version", getVersion());
		    Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		    requestProperties.put("date", currentTime.toString());
		    requestProperties.put("package", getPackageName());
		    requestProperties.put("phone", Build.MODEL);
		    requestProperties.put("android", Build.VERSION.RELEASE);
			
			ServerClient.sendDataToServer(serverAddr, requestProperties, "CrashReport", 30000);
			return null;
		}
		
	}

		/**
		 * Once onCreate has registered the activity, this is called for an uncaught exception on
		 * any thread.
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable throwable)
		{
			// Get stack trace
			final String trace = getStackTrace(throwable);
			final String serverAddr = ServerClient.TEST_SERVER_ADDR + "php/services/crash_report.php";
			// collect and send request data
	        Map<String, String> requestProperties = new HashMap<String, String>();
	        requestProperties.put("crash", trace);	 
	        requestProperties.put("userID", loggerDeviceId());
		    requestProperties.put("version", getVersion());
		    Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		    requestProperties.put("date", currentTime.toString());
		    requestProperties.put("package", this.getPackageName());
		    requestProperties.put("phone", Build.MODEL);
		    requestProperties.put("android", Build.VERSION.RELEASE);
		    
		    // Send an async request
		    SendCrashToServer myCrashToServer = new SendCrashToServer();
			// Waits for the report to be sent, then passes the exception on to the previous
			// default handler.
			try {
				// get blocks until the report task has finished, and any failure while waiting is
				// ignored, so the exception is still passed on.
				myCrashToServer.execute(trace).get();
			} catch (Exception e) {
			}
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, throwable);
		    
	        return;
		}
	
		/**
		 * Prints the throwable and then each cause in turn. printStackTrace already lists the
		 * causes, so each cause's trace appears again after the outer one.
		 */
		private String getStackTrace(Throwable th) {        
	        final Writer result = new StringWriter();
	        final PrintWriter printWriter = new PrintWriter(result);
	        Throwable cause = th;
	        while (cause != null) {
	            cause.printStackTrace(printWriter);
	            cause = cause.getCause();
	        }
	        final String stacktraceAsString = result.toString();
	        printWriter.close();
	        
	        return stacktraceAsString;
	    }

}
