/*
 * Sends one HTTP request through the Apache HttpClient and returns the response body as a string,
 * with an empty string standing for any failure. The POST path form-encodes name/value pairs and
 * reads the body whatever the status. The GET path keeps the body only for status 200. Each call
 * builds its own client, so calls share no state.
 */
package com.ralmerex;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	public String doPost(String url, List<NameValuePair> nameValuePairs) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		String returnString = "";
		try {
			// The pairs go out as an application/x-www-form-urlencoded body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpclient.execute(httppost);
			returnString = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnString;
	}

	@SuppressWarnings("deprecation")
	public String doGet(String url) {
		HttpParams httpParameters = new BasicHttpParams();
		// Both limits are in milliseconds: 3000 ms to connect, and 3000 ms of silence while
		// reading before an IOException is thrown.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url);
		String returnString = "";
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any other status, such as 404, returns the empty string, the same result as a failed
			// connection.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				returnString = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnString;
	}
}
