package com.calraria.free;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Single shared instance. Lookups are cached in memory, keyed by the exact address string.
 */
public class StreetCleaningServer {
	//-----------------------------------------------------------------------------------------------------
	// public interface consists of singleton getInstance method and setting/checking the class data		  
	//-----------------------------------------------------------------------------------------------------
	 
	// make it a singleton class
	public static StreetCleaningServer getInstance(){
		return Instance;
	}
	
	// store/retreive the entire server responce for address
	public String fullServerResponce(String address){
		// Stays empty when the server could not be reached or sent nothing.
		String result = "";
		
		// This may make a blocking network request, so Android forbids calling it on the main
		// thread.
		lookupAddress(address);
		
		if( m_lookupCache.containsKey(address)){
			result = m_lookupCache.get(address);
		}

		return result;
	}
	
	// check server responce 
	public Boolean isError(String address){
		// Matches the marker anywhere in the response, not only at the start.
		return ( fullServerResponce(address).contains( responce_error ) ) ? true : false;
	}
	
	// check server responce 
	public Boolean isNoInfo(String address){
		String serverResponce = fullServerResponce(address);
		// Responses of zero or one character count as no info, and that includes the "" of a
		// failed lookup.
		return (serverResponce.length() <= 1 ) ? true : ( ( serverResponce.contains( responce_noinfo ) ) ? true : false );
	}
	
	// check server responce 
	public Boolean isValidParkingRestrictionInfo(String address){
		return ( fullServerResponce(address).contains( responce_noparking ) ) ? true : false;
	}
	
	// get stripped parking restriction info
	public String  strippedAnswer(String address){
		// Later checks overwrite earlier ones, so street cleaning wins over no info, which wins
		// over error. For "Street cleaning: Mon 8-10" the result is "Mon 8-10".
		String serverResponce = fullServerResponce(address);
		String result = "";
		
		if( isError(address) ){
			result = serverResponce.substring( serverResponce.indexOf( responce_error) + responce_error.length());
		}
		
		// On "" indexOf gives -1, so substring(-1 + 9) = substring(8) throws and the result stays
		// "".
		if( isNoInfo(address) ){
			try{
				result = serverResponce.substring( serverResponce.indexOf(responce_noinfo) + responce_noinfo.length());	
			} catch (Exception e) {
				// thrown when the response is shorter than the prefix
			}
		}
		
		if( isValidParkingRestrictionInfo(address) ){
			result = serverResponce.substring( serverResponce.indexOf(responce_noparking) + responce_noparking.length());	
		}
		
		return result;
	}

	// save the user modification to the server
	public void userCorrectedAddress(String address, String NoParking){
		// Any failure is swallowed. The cache entry is dropped only after the request completes.
		HttpPost httppost = new HttpPost( saveUserChangesURL );
		
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("address", address));
        nameValuePairs.add(new BasicNameValuePair("no_parking", NoParking));
        nameValuePairs.add(new BasicNameValuePair("user_name", "user name" /*any info about user*/ ) );
        nameValuePairs.add(new BasicNameValuePair("code", pass_code));
        
        try {
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        	// Consuming the body releases the connection so the shared client can send the next
        	// request.
        	EntityUtils.consume(m_httpClient.execute(httppost).getEntity());
        	// the next lookup of this address asks the server again
        	m_lookupCache.remove(address);
        	
        } catch (Exception e) {
	    	// ignore exceptions
		} 
	}
	
	//-----------------------------------------------------------------------------------------------------
	// private implemetations of the interface methods 		  
	//-----------------------------------------------------------------------------------------------------
		
	// singleton instance	
	private static final StreetCleaningServer Instance = new StreetCleaningServer();

	// the post command parameters	
	private static final String pass_code = "PASS_CODE_PLACEHOLDER";
	// the system property "calraria.server" points the app at another server
	private static final String serverAddr = System.getProperty("calraria.server", "http://parkinglookup.example/");
	/**
	 * Both endpoints are appended to the base address, so it must end with "/".
	 */
	private static final String serverURL = serverAddr + "lookup.py";
	private static final String saveUserChangesURL = serverAddr + "userchanges.py";

	// some server responce strings
	private static final String responce_error = "Error: ";
	private static final String responce_noinfo    = "No info: ";
	private static final String responce_noparking = "Street cleaning: ";
		
	// parking info cache
	private HashMap<String, String> m_lookupCache = new HashMap<String, String>();
	private HttpClient m_httpClient = new DefaultHttpClient();
	
	private StreetCleaningServer(){
	}
	
	public void lookupAddress(String address){
		// Only non-empty replies are cached, so an empty reply or a failure is asked again next
		// time. A cached entry stays until userCorrectedAddress removes it.
		if( ! m_lookupCache.containsKey(address) ){
			String result = queryServer(address);
			if (result.length() > 0){
				m_lookupCache.put(address, result);
			}
		}
	}
	
	private String queryServer(String address){
		
		String result = "";
		HttpPost httppost = new HttpPost( serverURL );
		
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("address", address));
        nameValuePairs.add(new BasicNameValuePair("code", pass_code));
        
        try {
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse responsePOST = m_httpClient.execute(httppost);  
            HttpEntity resEntity = responsePOST.getEntity();
            result = EntityUtils.toString(resEntity);
            // Newlines are removed so the text after a marker is a single line.
            result = result.replace("\n", "");
            
        } catch (Exception e) {
        	String traceStr = "";
        	StackTraceElement[] trace = e.getStackTrace(); 
        	for(int i = 0 ; i < trace.length ; i++)
        	{
        		traceStr = traceStr + trace[i].toString();
        	}
		} 

		// Returns "" on any exception.
		return result;
	}
	
}
