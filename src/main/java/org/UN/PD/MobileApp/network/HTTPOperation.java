/*
 * Runs one HTTP GET or POST as a Runnable and hands the response body to an HTTPOperationListener,
 * with an optional database cache keyed by the request URI. The constructor builds the request,
 * header and body setters adjust it, and run() then picks between a direct fetch, a stored copy,
 * or a refetch of an expired entry, writing fresh bodies back to the cache. Status code, last
 * response and Last-Modified value stay in fields the listener can read through the operation it
 * receives. run() clears the request object when it ends, so every setter that touches the request
 * must be called before run().
 */
package org.UN.PD.MobileApp.network;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;

import org.UN.PD.MobileApp.calendar.caching.RequestObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HTTPOperation implements Runnable {
	public static final String DEF_USER_AGENT = "UN Procurement Mobile App 1.0";
	/**
	 * Any other type code leaves both request objects null, so addHeader does nothing and toString
	 * reports an unknown type.
	 */
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;

	private HttpGet httpGet = null;
	private HttpPost httpPost = null;

	/**
	 * Both are set only by the response handler inside run(); responseCode stays 0 until a
	 * response arrives.
	 */
	private HttpResponse httpResponse;
	private int responseCode;
	
	private HTTPOperationListener listener = null;
	/**
	 * Checked at the start of run() and after network calls; a cancel does not abort a request in
	 * flight, it only keeps the result from the listener and, on cached paths, from the database.
	 */
	private boolean cancelled = false;
	private String url = null;
	private int requestType = HTTP_GET;
	/**
	 * Caller-supplied values carried with the request; Hashtable rejects null keys and values with
	 * a NullPointerException.
	 */
	private Hashtable<String, Object> userInfo = null;
	private String lastModifiedDate;
	
	/**
	 * Stored with every cached RequestObject; together with takeFromCache false, a value of 0
	 * makes run() bypass the database entirely.
	 */
	private double requestExpiry;
	private boolean takeFromCache = true;
	/**
	 * Only records the state; the request is attempted either way.
	 */
	private boolean isNetworkAvailable;

	/**
	 * Only a GET gets the User-Agent here; a POST carries no headers until addHeader or
	 * setDefaultUserAgent is called.
	 */
	public HTTPOperation(String url, int reqType, boolean takeFromCache, double requestExpiry) {
		// The setting unpd.server (scheme and host, e.g. http://127.0.0.1:8080) points every request at another server.
		if (System.getProperty("unpd.server") != null)
			url = url.replaceFirst("^https?://[^/]+", System.getProperty("unpd.server"));
		this.url = url;
		this.requestType = reqType;
		this.takeFromCache = takeFromCache;
		this.requestExpiry = requestExpiry;
		userInfo = new Hashtable<String, Object>();

		if(requestType == HTTP_GET){
			httpGet = new HttpGet(url);
			httpGet.setHeader("User-Agent", DEF_USER_AGENT);

		}else if(requestType == HTTP_POST){
			httpPost = new HttpPost(url);
		}
	}

	public String getUrl() {
		return url;
	}

	public void addUserInfo(String key, Object value) {
		userInfo.put(key, value);
	}

	public Object getUserInfoForKey(String key) {
		return userInfo.get(key);
	}

	public void setDefaultUserAgent() {
		addHeader("User-Agent", DEF_USER_AGENT);
	}

	public boolean isNetworkNotAvailable() {
		return !isNetworkAvailable;
	}

	public static HTTPOperation buildDefaultRequest(String url) {
		// cached for two days (in seconds)
		HTTPOperation req = new HTTPOperation(url,HTTP_GET,true,Constants.DATABASE_EXPIRY_DEFAULT);
		// Sets the header the constructor already set for a GET; setHeader replaces it, so it is
		// not sent twice.
		req.setDefaultUserAgent();
		return req;
	}

	public void addHeader(String headerKey, String value) {
		if(requestType == HTTP_GET){
			httpGet.setHeader(headerKey, value);
		}else if(requestType == HTTP_POST){
			httpPost.setHeader(headerKey, value);
		}
	}

	public void setListener(HTTPOperationListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Only valid for POST operations: for a GET, httpPost is null and this throws
	 * NullPointerException.
	 */
	public void setPostMessage(String message) throws UnsupportedEncodingException {
		httpPost.setEntity(new StringEntity(message,"UTF-8"));
	}
	
	public String toString(){
		if(requestType == HTTP_GET){
			return httpGet.getRequestLine().toString();
		}else if(requestType == HTTP_POST){
			return httpPost.getRequestLine().toString();
		}else
			return "Can't determine request type.";
	}

	public int getResponseCode(){
		return responseCode;
	}
	
	public HttpResponse getHttpResponse(){
		return httpResponse;
	}
	
	@Override
	public void run() {
		// Returning here gives no callback at all, so setListener must be called before the
		// operation runs.
		if (cancelled)
			return;

		if(listener == null)
			return;

		// Cleared so a run served from cache, or a response without the header, reports null.
		lastModifiedDate = null;
		isNetworkAvailable = false;

		try {
			// Making HTTP request
			// Create a response handler
			ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]>() {
				public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					HttpEntity entity = response.getEntity();
					responseCode = response.getStatusLine().getStatusCode();
					// An error status (a 404 among them) returns null without storing the response,
					// so httpResponse keeps its previous value, no Last-Modified is read and no error
					// page is cached or delivered as data.
					if(responseCode >= 400)
					{
						return null;
					}
					httpResponse = response;
					if (entity != null) {
						try {
							// getFirstHeader returns null when the header is absent; the resulting
							// NullPointerException lands in the catch and leaves the value null.
							lastModifiedDate = httpResponse.getFirstHeader("Last-Modified").getValue();
						} catch (Exception e) {
							lastModifiedDate = null;
						}
						return EntityUtils.toByteArray(entity);
					}
					// A response without a body, such as a 304, yields null here; the cached paths
					// below then substitute the stored copy.
					return null;
				}
			};

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HashMap<String, byte[]>  requestObjectTable = null;
			byte[] data = null;
			
			if(UtilMethods.isNetworkAvailable())
			{
				isNetworkAvailable = true;
			}
			
			// Path 1, no cache: takeFromCache false with expiry 0 fetches directly, and the
			// database is neither read nor written.
			if(!takeFromCache && requestExpiry ==0)
			{
				Log.d("UNPD Logs", "This Request is not cached");
				if(requestType == HTTP_GET){
					data = httpClient.execute(httpGet, responseHandler);
				}else if(requestType == HTTP_POST){
					data = httpClient.execute(httpPost, responseHandler);
				}
			}
			else
			{
			
			if(requestType == HTTP_GET){
				// The key is the URI alone, so POSTs to the same URL with different bodies share
				// one cache entry.
				requestObjectTable  = UtilMethods.getDatabaseHandler().getCachedData(httpGet.getURI().toString());
			}
			else if(requestType == HTTP_POST)
			{
				requestObjectTable  = UtilMethods.getDatabaseHandler().getCachedData(httpPost.getURI().toString());
			}
			
			Log.d("UNPD Logs", "takeFromCache "+takeFromCache);
			// Path 2, cache first: no entry fetches and stores, an expired entry refetches with
			// fallback, and a fresh entry is served without any network call.
			if(takeFromCache)// Case for Cache pages 
			{
				// No entry yet: only non-null bodies are stored, so error responses are never
				// cached.
				if(requestObjectTable==null)
				{
					if(requestType == HTTP_GET){
						data = httpClient.execute(httpGet, responseHandler);
						if(!cancelled && listener != null){
							if(data!=null)
								UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(httpGet.getURI().toString(),data,UtilMethods.getCurrentDateInSeconds(), requestExpiry));
						}
						else
							return;

					}else if(requestType == HTTP_POST){
						data = httpClient.execute(httpPost, responseHandler);
						if(!cancelled && listener != null){
							if(data!=null)
								UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(httpPost.getURI().toString(),data,UtilMethods.getCurrentDateInSeconds(), requestExpiry));
						}
						else
							return;
					}
				}
					
				else if(requestObjectTable.get(Constants.DATABASE_HANDLER_EXPIRY).toString().equals(Constants.DATABASE_HANDLER_EXPIRY_EXPIRED.toString()))
				{
					// Expired entry: an exception or null body falls back to the stored data in
					// finally, so the listener still gets the old copy and the outer handler never
					// sees the error; a successful refetch or a 304 rewrites the entry with the
					// current time, restarting its expiry.
					if(requestType == HTTP_GET){
						data = null;
						
						try {
							data = httpClient.execute(httpGet, responseHandler);
							// Returning inside try still runs the finally blocks, but the listener
							// is not called.
							if(cancelled || listener == null)
								return;
							if(responseCode == 304 && requestObjectTable!=null)// Response is Not modified and the cache exists for it
							{
								Log.d("UNPD Logs", "Response is 304 so taking data from Database");
								data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
							}
							if(data!=null)
							{
								UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(httpGet.getURI().toString(),data,UtilMethods.getCurrentDateInSeconds(), requestExpiry));
							}
						} catch (Exception e) {
							Log.e("UNPD Logs", "Exception "+e.getMessage());
						}
						finally
						{
							if(data==null && requestObjectTable!=null)// Roll Back to cache
							{
								Log.d("UNPD Logs", "Request Failed so rolling back to cached data");
								data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
							}
						}
						
					}else if(requestType == HTTP_POST){
						data = null;
						try {
							data = httpClient.execute(httpPost, responseHandler);
							if(cancelled || listener == null)
								return;
							if(responseCode == 304 && requestObjectTable!=null)// Response is Not modified and the cache exists for it
							{
								Log.d("UNPD Logs", "Response is 304 so taking data from Database");
								data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
							}
							if(data!=null)
							{
								UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(httpPost.getURI().toString(),data,UtilMethods.getCurrentDateInSeconds(), requestExpiry));
							}
						} catch (Exception e) {
							Log.e("UNPD Logs", "Exception "+e.getMessage());
						}
						finally
						{
							if(data==null && requestObjectTable!=null)// Roll Back to cache
							{
								Log.d("UNPD Logs", "Request Failed so rolling back to cached data");
								data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
							}
						}
					}
				}
				
				else
				{
					// Fresh entry: responseCode stays 0 and lastModifiedDate stays null, since no
					// response was received.
					data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
				}
			}
			else //Case for All other Pages than cached
			{
				// Path 3, takeFromCache false with a non-zero expiry: always fetch, use the stored
				// copy only on a 304, and store the result; unlike path 2, a network exception
				// here reaches the outer handler.
				if(requestType == HTTP_GET){
					data = httpClient.execute(httpGet, responseHandler);
					
					if(!cancelled && listener != null){
						if(responseCode == 304)// Response is Not modified
						{
							if(requestObjectTable!=null)// and the cache exists for it then bring it from cache
							{
								Log.d("UNPD Logs", "Response is 304 so taking data from Database");
								data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
							}
						}
						if(data!=null)
						{
							UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(httpGet.getURI().toString(),data,UtilMethods.getCurrentDateInSeconds(), requestExpiry));

						}
					}
					else
						return;

				}else if(requestType == HTTP_POST){
					data = httpClient.execute(httpPost, responseHandler);
					if(!cancelled && listener != null){
						if(responseCode == 304)// Response is Not modified
						{
							if(requestObjectTable!=null)// and the cache exists for it then bring it from cache
							{
								Log.d("UNPD Logs", "Response is 304 so taking data from Database");
								data = requestObjectTable.get(Constants.DATABASE_HANDLER_DATA);
							}
						}
						if(data!=null)
						{
							UtilMethods.getDatabaseHandler().addRequestObject(new RequestObject(httpPost.getURI().toString(),data,UtilMethods.getCurrentDateInSeconds(),requestExpiry));
						}
					}
					else
						return;
				}
			}

			}

			// Fire off the listener
			try 
			{
			if (!cancelled && listener != null) {
				// A 404 goes to downloadFinished even though its data may be null, because the
				// handler returns null for it; every other null result goes to downloadFailed.
				if(responseCode == 404)
					listener.downloadFinished(data, this);
				else
				{
					if (data != null) {
						listener.downloadFinished(data, this);
					} else {
						listener.downloadFailed(this);
					}
				}
			}
			}
			catch(Exception e)
			{
				// errors thrown by the listener are ignored
			}
		} catch (Exception e) {
			// Exceptions not handled above, from the network or the database, are reported to
			// analytics with the request URI and then passed on as downloadFailed.
			System.out.println("HTTPOperation Exception message: "+e.getMessage());
			Log.e("UNPD Logs", "Exception "+e.getMessage());
			String description="";
			if(requestType==HTTP_GET)
			{
				 description = "Error on HTTP operation with URL:" + httpGet.getURI().toString() +" Exception "+ e.getMessage();			
			}
			else if(requestType== HTTP_POST)
			{
				description = "Error on HTTP operation with URL:" + httpPost.getURI().toString() +" Exception "+ e.getMessage();			
			}
			AnalyticTracker.googleAnalyticSharedManager().reportError(description);
			try {
				listener.downloadFailed(this);
			} catch (Exception ex) {
				// errors thrown by the listener are ignored
			}
		}
		finally{
			// Runs on every exit, early returns included; afterwards toString, addHeader and
			// setPostMessage find a null request object.
			if(requestType == HTTP_GET){
				httpGet=null;
			}else if(requestType == HTTP_POST){
				httpPost=null;
			}

		}
	}



	/**
	 * Null unless the last successful response carried both a body and a Last-Modified header.
	 */
	public String getLastModifiedDate() {
		return lastModifiedDate;
	}
}
