package com.telmeno.naosdk.api.external;

/** The application's listener of sensor needs, handed with each client to the engine. */
public interface NAOSensorsListener {
}
