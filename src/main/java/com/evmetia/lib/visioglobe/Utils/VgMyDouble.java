/*
 * Boxes one mutable double that holders can read and overwrite.
 */
package com.evmetia.lib.visioglobe.Utils;

public class VgMyDouble {

	/**
	 * Reads 0.0 before any set call.
	 */
	private double mValue;
	
	public void set(double value) {
		mValue = value;
	}
	
	public double get() {
		return mValue;
	}
}
