/*
 * Gives each way of changing floors a fixed integer code, with UNDEFINED as -1.
 */
package com.evmetia.sdk.map.enums;

public enum FloorChangeType {
	UNDEFINED (-1),
	STAIRS (1),
	ESCALATOR (2),
	ELEVATOR (3);
	
	private int type = -1;
	private FloorChangeType(int type) {
		this.type = type;
	} 
	
	public int getType() {
		return type;
	}
}
