package com.telmeno.naosdk.api;

/** One beacon of a list that the engine translated for the measurement logger. */
public class LoggerBeaconData {
}
