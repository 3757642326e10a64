/*
 * A route's user type; DEFAULT is its only value.
 */
package com.evmetia.medinav3.routebuilder;

import java.io.Serializable;

public enum RouteUser implements Serializable {
    DEFAULT
}
