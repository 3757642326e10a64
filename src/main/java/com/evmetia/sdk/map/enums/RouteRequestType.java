/*
 * Lists the two criteria a route request can use: fastest or shortest.
 */
package com.evmetia.sdk.map.enums;

public enum RouteRequestType {
	FASTEST,
	SHORTEST;
}
