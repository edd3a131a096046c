package com.calraria.free;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationServices implements LocationListener {

	private final String TAG = "SF street cleaning free";
	private static final LocationServices Instance = new LocationServices();
	// variables
	private Context                     m_context;
	private LocationManager             m_locationManager;
	private Location                    m_gpsLocation;
	private String                      m_currentAddress = "Acquiring location...";
	private HashMap<GeoPoint, String>   mGeocodeCache = new HashMap<GeoPoint, String>();
	private HashMap<String, Address>    mReverseGeocodeCache = new HashMap<String, Address>();
	private Geocoder                    m_geocoder;
	
	// Default location
	public  static final double defaultLatitude  = 37.775135;
	public  static final double defaultLongitude = -122.419268;

	// SF area
	private static final double sfUpperRightLatitude  = 37.835818618104150;
	private static final double sfUpperRightLongitude = -122.34512329101562;
	private static final double sfLowerLeftLatitude   = 37.646315654918126;
	private static final double sfLowerLeftLongitude  = -122.55523681640625;
	
	public static LocationServices getInstance() { return Instance; }
	
	private LocationServices() {
	}

	public void startListening(Context c){

		m_context = c;

		// Create the geo coder
		m_geocoder = new Geocoder(m_context, Locale.US);

		// retrieve the location manager
		m_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);

		// Register for location events from GPS
		m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

		// register for location events from network
  		m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

		// initialize gps location to a default location, this will be replaced when a provider event occurs
		m_gpsLocation = new Location(LocationManager.GPS_PROVIDER);
		m_gpsLocation.setLatitude(defaultLatitude);
		m_gpsLocation.setLongitude(defaultLongitude);
		m_gpsLocation.setAccuracy(10000);
	}

	public void stopListening(){
		// unregister from location events
		m_locationManager.removeUpdates(this);
	}

	// get the street address for the current location
	public String getAddress() {
		return getAddress(m_gpsLocation.getLatitude(), m_gpsLocation.getLongitude());
	}
	
	// get the street address for a location
	public String getAddress(double latitude, double longitude) {
		
		String result = "";
		GeoPoint point = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
		
		// cache geocoded addresses, so that we won't have to (repeatedly)
		// go on the network to obtain them
		if(mGeocodeCache.containsKey(point)){
			result = mGeocodeCache.get(point);
		}
		else{

			List<Address> addressList;
			try {
				addressList = m_geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				return "Error: no connection to Google`s geo location service. " +
						"Please make sure you have internet connection and try again later.";
			}

			if(addressList != null && !addressList.isEmpty()) {

				// store the address information in an Address object
				Address address = addressList.get(0);
				String streetAddress = address.getAddressLine(0);
				String country = address.getCountryName();
				String city = address.getLocality();
				String state = address.getAdminArea();
				result = streetAddress + " , " + city + " , " + state + " , " + country;

			}

			// add this value to the cache
			if(result.length() > 0){
				mGeocodeCache.put(point, result);
			}
		}

		// if we were able to and retrieve the geo code then update current street address,
		// else there is no address for this location
		if(result.length() > 0){
			m_currentAddress = result;
		}
		else
			return null;

		// return the current street address
		return m_currentAddress;
	}

	/**
	 * Function to find latitude and longitude from a given address.
	 * @param addressStr
	 * @return Address
	 */
	public Address locationFromAddress(String addressStr){

		Address result = new Address(Locale.US);
		result.clearLatitude();
		result.clearLongitude();

		// check if the requested location is already in the reverse geocode map
		if(addressStr != null && addressStr.length() > 0){
			if(mReverseGeocodeCache.containsKey(addressStr)){
				result = mReverseGeocodeCache.get(addressStr);
			}
			else {

				// Try 10 times to get an address from the location name
				int attemptsLeft = 10;
				while(attemptsLeft > 0)
				{
					try {
						List<Address> addresses = m_geocoder.getFromLocationName(addressStr, 1, sfLowerLeftLatitude, sfLowerLeftLongitude, sfUpperRightLatitude, sfUpperRightLongitude);
						// if we got a result, store the address in a variable and break out of the loop
						if(addresses.size() > 0)
						{
							// if we're here, then we could reverse geocode a location!!!
							result = addresses.get(0);
							mReverseGeocodeCache.put(addressStr, result);
							break;
						}
					} catch (Exception ex) {
						// failed, log and try again
						Log.e(TAG, "Geocoder failed to get location from name");
						ex.printStackTrace();
					}
					attemptsLeft--;
				}
			}
		}

		return result;
	}

	public Location getLocation(){
		return m_gpsLocation;
	}

	public synchronized double getLatitude(){
		return m_gpsLocation == null ? 0 : m_gpsLocation.getLatitude();
	}

	public synchronized double getLongitude(){
		return m_gpsLocation == null ? 0 : m_gpsLocation.getLongitude();
	}

	public synchronized float getAccuracy(){
		return m_gpsLocation.getAccuracy();
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		// compare the received event with what we already have and keep
		// the one with the highest accuracy; a later fix of the same provider replaces it
		if(location.getAccuracy() < m_gpsLocation.getAccuracy() || location.getProvider().equals(m_gpsLocation.getProvider())){
			m_gpsLocation.set(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e(m_context.getString(R.string.LOG_TAG), "provider disabled " + provider);
	}
	@Override
	public void onProviderEnabled(String provider) {
		Log.e(m_context.getString(R.string.LOG_TAG), "provider enabled " + provider);
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.e(m_context.getString(R.string.LOG_TAG), "status changed to " + provider + " [" + status + "]");
	}
}
