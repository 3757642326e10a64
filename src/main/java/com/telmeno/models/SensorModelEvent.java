package com.telmeno.models;

/** An event of a sensor's model (e.g. how many beacons or access points a scan saw). */
public abstract class SensorModelEvent {
}
