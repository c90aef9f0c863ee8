/*
 * Holds a named amount and a percentage share that PCAdapter assigns later. It is Parcelable so it
 * can travel in a Parcel; writeToParcel and the private Parcel constructor must keep the same
 * order: name, value, then percentage.
 */
package org.UN.PD.MobileApp.statistics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class PCObject implements Parcelable {
	
	private static String LOG_TAG = "PCObject";

	private String name;
	private double value;
	/**
	 * Stays 0.0 until setValuePercentage is called.
	 */
	private double valuePercentage;
	
	public PCObject(String name, Double value){
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Parses with a US "0.00" pattern that has no grouping, so "1234.5" gives 1234.5, "1,234.50"
	 * stops at the comma and gives 1, and an unparseable string leaves the value at 0.
	 */
	public PCObject(String name, String value){
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		Number number = 0;
		try {
			number = df.parse(value);
		} catch (ParseException e) {
			Log.d(LOG_TAG,"Parsing Exception "+e.getMessage());
			e.printStackTrace();
		}
		this.name = name;
		this.value = number.doubleValue();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getValuePercentage() {
		return valuePercentage;
	}

	public void setValuePercentage(double value) {
		this.valuePercentage = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeDouble(value);
		dest.writeDouble(valuePercentage);
		
	}
	
	public static final Creator<PCObject> CREATOR = new Creator<PCObject>() {
		
		@Override
		public PCObject createFromParcel(Parcel source) {
			return new PCObject(source);
		}

		@Override
		public PCObject[] newArray(int size) {
			return new PCObject[size];
		}
	};
	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	private PCObject(Parcel source){
		this.name = source.readString();
		this.value = source.readDouble();
		this.valuePercentage = source.readDouble();
	}

	@Override
	public String toString() {
		return "PCObject [name=" + name + ", value=" + value + ", valuePercentage=" + valuePercentage + "]";
	}

	
}
