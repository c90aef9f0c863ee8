/*
 * Holds a color code and a color value as a pair of strings, with a full constructor, an empty
 * constructor and plain getters and setters.
 */
package com.daldelor.extendedcalendarview;

public class ColorObject {
	String color_code;
	String color_value;

	public ColorObject(String color_code, String color_value) {
		super();
		this.color_code = color_code;
		this.color_value = color_value;
	}
	public ColorObject() {
	}
	public String getColor_code() {
		return color_code;
	}
	public void setColor_code(String color_code) {
		this.color_code = color_code;
	}
	public String getColor_value() {
		return color_value;
	}
	public void setColor_value(String color_value) {
		this.color_value = color_value;
	}
	
	
}
