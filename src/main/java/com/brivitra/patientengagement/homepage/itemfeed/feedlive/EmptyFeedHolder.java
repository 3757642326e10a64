/*
 * Declares a public class with no fields or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

public class EmptyFeedHolder {
}
