/*
 * Holds one cached response: the URL key, the raw bytes, and the request time and lifetime, both
 * in seconds. DatabaseHandler treats an entry as expired when the current time minus requestDate
 * exceeds expiryDelay.
 */
package org.UN.PD.MobileApp.calendar.caching;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * structure to model a response
 */

public class RequestObject {

	/**
	 * Primary key URL
	 */
	private String url;

	/**
	 * Value associated to the primary key
	 */
	private byte[] data;

	/**
	 * Date in seconds
	 */
	private double requestDate;

	/**
	 * Delay in seconds before the data expires
	 */
	private double expiryDelay;

	public RequestObject(String url, byte[] data, double requestDate, double expiryDelay) {
		this.url = url;
		this.data = data;
		this.requestDate = requestDate;
		this.expiryDelay = expiryDelay;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public double getRequestDate() {
		return requestDate;
	}

	/**
	 * Takes a long, but the field is a double, so whole seconds are stored.
	 */
	public void setRequestDate(long requestDate) {
		this.requestDate = requestDate;
	}

	public double getExpiryDelay() {
		return expiryDelay;
	}

	public void setExpiryDelay(long expiryDelay) {
		this.expiryDelay = expiryDelay;
	}

	@Override
	public String toString() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd");
			// requestDate is in seconds and is scaled to milliseconds for Date, e.g. 1.5e9 becomes
			// 1.5e12; the long cast drops any fraction.
			String dateString = sdf.format(new Date((long) (requestDate * 1000)));
			// expiryDelay is shown in hours, so 86400 prints as 24.0. data prints through the
			// array's default toString, not its bytes.
			return "RequestObject [url=" + url + ", data=" + data + ", requestDate = " + dateString
					+ ", expiryDelay = " + (expiryDelay / 3600) + " hours ]";
		} catch (Exception ex) {
			Log.e("UNPD Logs", "RequestObject toString " + ex.getMessage());
		}
		// Reached only when formatting throws.
		return "";
	}


}
