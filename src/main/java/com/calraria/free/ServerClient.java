package com.calraria.free;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import android.util.Log;

public class ServerClient {

	// the crash report server; the system property "calraria.server" points it elsewhere
	public static final String TEST_SERVER_ADDR = System.getProperty("calraria.server", "http://crashreport.example/");

	// post the properties as a form, return the server's answer or null on failure
	public static String sendDataToServer(String url, Map<String, String> properties, String tag, int timeout){
		HttpPost httppost = new HttpPost( url );
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> property : properties.entrySet()) {
        	nameValuePairs.add(new BasicNameValuePair(property.getKey(), property.getValue()));
        }

        try {
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        	HttpResponse response = httpClient.execute(httppost);
        	return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
        	Log.e(tag, "sending to " + url + " failed: " + e);
        	return null;
        }
	}
}
