/*
 * Gives each route algorithm choice a fixed integer code, from 1 to 3.
 */
package com.evmetia.sdk.map.enums;

public enum RouteAlgorithmType {
	AUTO(1),
	ORIGINAL(2),
	INTERSECTION(3);
	
	private int type = -1;
	private RouteAlgorithmType(int type) {
		this.type = type;
	} 
	
	public int getType() {
		return type;
	}
}
