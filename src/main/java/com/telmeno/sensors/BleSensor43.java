/*
 * Drives Bluetooth LE scanning: startSensing calls checkAvailable, which starts a legacy LeScan
 * below API 21 or posts a BluetoothLeScanner scan on the looper thread from API 21. Results from
 * either path are posted to scanHandler, stored with addMeasurement and, when isIntervalElapsed
 * allows, signalled to handler as message 1. setPowerMode picks the power level. In VERY_LOW,
 * startScan alternates idle windows of timeDown seconds with scanning cooldowns of timeUp seconds,
 * using handler timers that share the lowPowerActive and cooldownActive flags. Wake-up and
 * coverage events from BeaconWakeUpController call resume, pause and processScanResult.
 */
package com.telmeno.sensors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.telmeno.helpers.Log;
import com.telmeno.models.WakeUpListener;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.controllers.BeaconWakeUpController;

import java.util.List;

public class BleSensor43 extends BleSensor implements BluetoothAdapter.LeScanCallback, WakeUpListener {

	private ScanCallback scanCallback;
	/**
	 * Set on scanHandler after a result arrives and cleared by stopSensing; it only gates the
	 * one-time success log.
	 */
	boolean firstDataReceived = false;
    /**
     * Passed to each ScanSettings built in startScan; nothing here changes it from low latency.
     */
    private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    /**
     * True during a VERY_LOW idle window, when startScan returns without starting the scanner;
     * also set by setWakeupAlarm and setLowPowerActive.
     */
    private boolean lowPowerActive = false;
    /**
     * True during the timeUp period after a window ends; while it is set, startScan in VERY_LOW
     * performs a real scan instead of opening a new window.
     */
    private boolean cooldownActive = false;


    public BleSensor43(ContextWrapper context, ISensorObserver observer) {
        super(context, observer);
    }


    /**
     * Reads the timeDown option as seconds, since callers multiply it by 1000. Returns 0 when the
     * map is null or empty or the key is absent; Long.valueOf throws NumberFormatException on a
     * non-numeric value.
     */
    private long getTimeDown() {
        long result = 0;
        if (uuidMap==null || uuidMap.getOptions().isEmpty()){
            return result;
        }
        String val = uuidMap.getOptions().get("timeDown");
        if (val == null) return result;
        result = Long.valueOf(val);
        return result;
    }

    /**
     * Builds the scan callback once and reuses it, so that stopScan stops the scan with the same
     * instance startScan registered.
     */
    private ScanCallback getScanCallback() {
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Only logged, because startScan sets report delay 0 and results arrive one at
                    // a time through onScanResult.
                    Log.alwaysWarn(getClass().getName(), "BLE Scan : onBatchScanResults ..........................");
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.alwaysWarn(getClass().getName(), "BLE Scan : onScanFailed with code : " + errorCode);
                    // A registration failure re-runs checkAvailable, which retries the start up to
                    // three times. An already-started error goes through restartScan's stop then
                    // start, and an internal error falls to reset.
                    if (errorCode==ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED){
                        checkAvailable();
                    }
                    if (errorCode==ScanCallback.SCAN_FAILED_ALREADY_STARTED){
                        restartScan();
                    }else if (errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR){
                        reset();
                    }
                }

                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    // The flag is set inside the posted runnable, so results arriving before it
                    // runs can each log this line.
                    if (!firstDataReceived) {
                        Log.alwaysWarn(getClass().getName(), "BLE Scan : success, first measurement received from the sensor");
                    }

                    scanHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            firstDataReceived = true;

                            // Refreshing lastDataTime here keeps processScanResult from accepting
                            // background results while foreground results keep arriving.
                            lastDataTime = System.currentTimeMillis();
                            String deviceAddress = result.getDevice().getAddress();
                            long currentTime = System.currentTimeMillis();
                            addMeasurement(deviceAddress, result.getRssi(), currentTime, result.getScanRecord().getBytes());
                            // Removing pending message 1 before sending it keeps at most one such
                            // message queued from this path, however many results arrive.
                            if (isIntervalElapsed(currentTime)){
                                if (handler!=null) {
                                    handler.removeMessages(1);
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    });
                }
            };
        }
        return scanCallback;
    }

    /**
     * Same parsing rules as getTimeDown, applied to the timeUp option in seconds.
     */
    private long getTimeUp() {
        long result = 0;
        if (uuidMap==null || uuidMap.getOptions().isEmpty()){
            return result;
        }
        String val = uuidMap.getOptions().get("timeUp");
        if (val == null) return result;
        result = Long.valueOf(val);
        return result;
    }

	/**
	 * Tries to start scanning up to three times and sleeps 500 ms on the calling thread after each
	 * failure, so a full failure blocks about 1.5 s. From API 21, startScan reports success once
	 * the start is posted, so later scanner errors show up in onScanFailed rather than here.
	 */
	protected boolean checkAvailable() {
		if (bluetoothAdapter != null) {
			boolean scanLaunch = false;
			int compteur = 0;
			while (!scanLaunch && compteur < 3) {
				if (Build.VERSION.SDK_INT < 21) {
					// Stops any earlier legacy scan on this callback before starting a new one.
					bluetoothAdapter.stopLeScan(this);
					scanLaunch = bluetoothAdapter.startLeScan(this);
				} else {
					scanLaunch = startScan();
				}
				if (!scanLaunch) {
					Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): didnt suceed in start scan, new try...");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				compteur++;
			}
			if (scanLaunch) {
				Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): scan launched !");
				return true;
			} else {
				Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): failed to launch scan");
				return false;
			}
		} else {
			Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): bluetooth is null !!");
			return false;
		}
	}

	/**
	 * In VERY_LOW, the first call opens a low-power window and returns true without scanning, and
	 * calls during that window do the same; only during the cooldown does it fall through to a
	 * real scan. Example with timeDown 10 and timeUp 5: the scanner is stopped for 10 s, then
	 * scans for 5 s, and on API 24+ the cooldown's restartScan opens the next window.
	 */
	private synchronized boolean startScan() {

        if (powerLevel == PowerLevel.VERY_LOW) {
            if (!lowPowerActive && !cooldownActive) {
                startLowPowerWindow();
                return true;
            } else if (lowPowerActive) {
                return true;
            }
        }

        final ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(scanMode);
        builder.setReportDelay(0L);
        builder.build();

        // Callback type and match mode are set only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        // Uses the cached callback so that stopScan can later stop this exact scan.
        final ScanCallback callback = getScanCallback();
        try {
            Log.restricted(getClass().getName(), "BLE Sensor: startScan ("+callback+")");
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs on the looper, because the adapter can
                    // be turned off between posting and running.
                    if (bluetoothAdapter==null || !bluetoothAdapter.isEnabled()) return;
                    BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                    if ( scanner != null){
                        scanner.startScan(scanFilters, builder.build(), callback);
                    }
                }
            });
        }catch (Exception e){
            Log.alwaysWarn(getClass().getName(), "Enable to start Ble Sensor: "+e.toString());
            return false;
        }
        // Below API 24, a foreground scan schedules one restart after restartDelay. restartScan
        // calls startScan again, so the restart repeats while state is 2 or 3.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            if (foregroundScan==true) {
                scheduleRestart();
            }
        }
        return true;
	}

	/**
	 * Stops the scan registered with the cached scanCallback and does nothing if no API 21 scan
	 * was ever started. Scanner exceptions are logged, or dropped for a NullPointerException.
	 */
	protected synchronized void stopScan() {
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
	        if (Build.VERSION.SDK_INT < 21) {
	            bluetoothAdapter.stopLeScan(this);
	        }
	        if (Build.VERSION.SDK_INT >= 21) {
	            if ((bluetoothAdapter.getBluetoothLeScanner() != null) && (scanCallback != null)) {
	                try {
                        Log.restricted(getClass().getName(), "BLE Sensor: stopScan ("+scanCallback+")");
						bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
	                } catch (IllegalArgumentException e) {
						Log.alwaysWarn(getClass().getName(), "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
	                } catch (NullPointerException e) {
	                    // ignored
	                } catch (IllegalStateException e) {
						Log.alwaysWarn(getClass().getName(), "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
	                }
	            }
	        }
	    }
	}

	/**
	 * Builds a broadcast to WakeupReceiver once and caches it. With request code 0 and
	 * FLAG_UPDATE_CURRENT, the alarm in setWakeupAlarm reuses this one intent. Returns null while
	 * context is null.
	 */
	protected PendingIntent getPendingIntent() {
		if (pendingIntent == null){
			if (context != null) {
				Intent intent = new Intent(context, WakeupReceiver.class);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		return pendingIntent;
	}

	@Override
	public void onEnterMonitoringRegion() {
	    Log.restricted(getClass().getName(), " >> onEnterMonitoringRegion");
        resume();
	}

	@Override
	public void processScanResult(ScanResult result) {
		// Background results are taken only while running (state 2) and after more than 20 000 ms
		// without foreground data; for example, lastDataTime 25 s ago passes. This path does not
		// update lastDataTime, so background results keep passing until foreground data arrives.
		if ((System.currentTimeMillis() - lastDataTime) > 20000 && state==2) {
            String deviceAddress = result.getDevice().getAddress();
            long currentTime = System.currentTimeMillis();
            addMeasurement(deviceAddress, result.getRssi(), currentTime, result.getScanRecord().getBytes());
            if (handler!=null) {
                Log.restricted(getClass().getName(), " >> send data from BACKground scan");
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
            }
		}
	}

	@Override
	public void setScanFilters(List<String> filters) {
        // Replaces all filters with one device-address filter per entry. startScan reads
        // scanFilters when it builds each scan, so changes apply from the next start or restart.
        scanFilters.clear();
		if (scanFilters == null) {
			Log.alwaysWarn(getClass().getSimpleName(), "Scan filter not initialized: unable to set filer");
		} else {
			if (Build.VERSION.SDK_INT >= 21) {
                for (String addr : filters) {
                    ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(addr).build();
                    scanFilters.add(scanFilter);
                }
			} else{
				Log.alwaysWarn(getClass().getSimpleName(), "cannot set scan filter before API 21");
			}
		}
	}


	@Override
	public void onExitMonitoringRegion() {
	    Log.restricted(getClass().getName(), " >> onExitMonitoringRegion");
	}

    public void setLowPowerActive(boolean isLPActive) {
        this.lowPowerActive = isLPActive;
    }

    @Override
	public void onEnterCoverage() {
		Log.restricted(getClass().getName(), " >> onEnterCoverage");

	}

	@Override
	protected synchronized boolean startSensing() {
		// On API 26+, unless the sensor is managed externally, registers this object for wake-up
		// and coverage callbacks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !externallyManaged) {
			BeaconWakeUpController wc = new BeaconWakeUpController(context);
			wc.addWakeUpListener(this);
		}
        // Resetting both times starts the 20 s background gate in processScanResult from now.
        dataBuffer.clear();
        scanStartTime = System.currentTimeMillis();
        lastDataTime = System.currentTimeMillis();
		if (bluetoothAdapter == null) {
			Log.alwaysWarn(getClass().getName(), "BLE Sensor BluetoothAdapter.getDefaultAdapter() is null");
			return false;
		} else {
			if (checkAvailable()) {
				// State 2 is what isRunning, restartScan and processScanResult treat as running.
				setState(2);
                return true;
			}
		}
        return false;
	}


	@Override
	public void onExitCoverage() {
		Log.restricted(getClass().getName(), " >> onExitCoverage");
		pause();
	}

    @Override
	protected void stopSensing() {
		if (bluetoothAdapter != null) {
			if (Build.VERSION.SDK_INT < 21) {
				bluetoothAdapter.stopLeScan(this);
			} else {
				stopScan();
			}
		}
		// Cleared so the next session logs its first result again.
		firstDataReceived = false;
        synchronized (dataBuffer){
            dataBuffer.clear();
        }
		// The background wake-up scan is left on when keepBackgroundScan returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !keepBackgroundScan() && !externallyManaged) {
			BeaconWakeUpController wc = new BeaconWakeUpController(context);
			wc.stopWakeUpBackgroundScan(this, false);
		}
	}

	@Override
	public boolean isRunning() {
	    return state == 2;
	}

	protected void scheduleRestart() {
		Handler h = new Handler(looper);
		h.postDelayed(new Runnable() {
			@Override
	        public void run() {
				restartScan();
			}
		}, restartDelay);
	}

	
	/**
	 * Below API 21 this does nothing. The stop always runs, but the scan restarts only in state 2
	 * or 3, so pending timers and scan failures do not revive a stopped sensor.
	 */
	public void restartScan() {
	    if (Build.VERSION.SDK_INT >= 21) {
	        try {
	            stopScan();
	        }catch (Exception e){
	            Log.alwaysWarn(getClass().getName(), "Internal Android exception scanning for beacons");
	        }
	        if (state == 2 || state == 3) {
	            startScan();
	        }
	    }
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		// Legacy result path below API 21: handled on scanHandler like onScanResult, with the raw
		// scanRecord stored as the measurement payload.
		scanHandler.post(new Runnable() {
			@Override
			public void run() {
			    firstDataReceived = true;
                String deviceAddress = device.getAddress();
				long currentTime = System.currentTimeMillis();
				addMeasurement(deviceAddress, rssi, currentTime, scanRecord);
				if (isIntervalElapsed(currentTime)){
					if (handler!=null) {
						handler.removeMessages(1);
						handler.sendEmptyMessage(1);
					}
				}
			}
		});
	}



    /**
     * Marks a window active. timeDown seconds later, if the window is still active, it ends the
     * window, starts the cooldown and restarts the scan so the cooldown scan actually runs.
     * Calling setLowPowerActive(false) before then makes that timer do nothing.
     */
    public void startLowPowerWindow() {
        long timeDown = getTimeDown();
        lowPowerActive = true;
        Handler h = new Handler(looper);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lowPowerActive) {
                    lowPowerActive = false;
                    startCooldown();
                    restartScan();
                }
            }
        }, timeDown*1000);

    }


    /**
     * After timeUp seconds the cooldown ends; from API 24 the scan then restarts, which in
     * VERY_LOW opens the next window.
     */
    public void startCooldown() {
        long timeUp = getTimeUp();
        cooldownActive = true;
        Handler h = new Handler(looper);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                cooldownActive = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    restartScan();
                }
            }
        }, timeUp*1000);
    }


    /**
     * Sets lowPowerActive and arms an elapsed-realtime wakeup alarm timeDown seconds ahead that
     * fires getPendingIntent; with timeDown 0 the alarm is due at once.
     */
    protected void setWakeupAlarm() {
        if (context != null) {
            lowPowerActive = true;
            long delayInMilliseconds = getTimeDown()*1000;
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayInMilliseconds, getPendingIntent());
            Log.writeToLog(getClass().getName(), "Set a wakeup alarm to go off " + delayInMilliseconds + " : " + context.getApplicationContext());
        }
    }

    @Override
	public void setPowerMode(TSENSORPOWERMODE m) {
		Log.alwaysWarn(getClass().getName(), "set Power Mode from native : " + m);
		// HIGH also arms the wakeup alarm and, from API 24, restarts the scan at once so the new
		// level applies.
		if ( m== TSENSORPOWERMODE.HIGH) {
			powerLevel = PowerLevel.HIGH;
            setWakeupAlarm();
			if (Build.VERSION.SDK_INT >= 24){
				restartScan();
			}
		}else if( m == TSENSORPOWERMODE.LOW){
			// VERY_LOW needs both timeDown and timeUp to be positive; for example, timeDown 10
			// with timeUp 0 gives LOW. Modes other than HIGH and LOW leave powerLevel as it was.
			if (getTimeDown() > 0 && getTimeUp() > 0) {
                powerLevel = PowerLevel.VERY_LOW;
            } else {
                powerLevel = PowerLevel.LOW;
            }
		}
		if (Build.VERSION.SDK_INT >= 24 && powerLevel == PowerLevel.VERY_LOW){
			// Modify the scan setting right away and restart the scan to apply them
			restartScan();
		}
	}





	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting Ble sensors from native .....");
        // Externally managed sensors ignore start and stop. Otherwise start sends action 0 and
        // stop sends action 1 through sendAction.
        if (externallyManaged) return;
        startRequested = true;
		sendAction(0,0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping ble sensors from native .....");
        if (externallyManaged) return;
		startRequested= false;
		sendAction(1, 0);
	}



}
