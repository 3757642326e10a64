package com.evmetia.sdk.location.manager;

import com.evmetia.sdk.core.model.LocationCoordinate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logger used to manage and recover some types of log entries in the path
 * storage.
 */
public class PositionLogger {
	
	/**
	 * Position Logger entry class.
	 */
	public class Entry {
		
		/**
		 * Entry date timestamp (in milliseconds)
		 */
		public long timestamp;
		
		/**
		 * Entry type
		 */
		public int type;
		
		/**
		 * Status value
		 * Only available with <code>type = ENTRY_TYPE_STATUS</code>.
		 */
		public int status;
		
		/**
		 * Location information.
		 * Only available with <code>type = ENTRY_TYPE_LOCATION</code>.
		 */
		public LocationCoordinate location;
		
		/**
		 * Marker value.
		 * Only available with <code>type = ENTRY_TYPE_MARKER</code>.
		 */
		public String marker;
		
		/**
		 * Initialize all the member variables.
		 */
		public Entry() {
			status = -1;
			location = null;
			marker = null;
		}
		
		/**
		 * Convert the instance to a JSON formatted string.<br/>
		 * The entry type is used to determine the format of the returned 
		 * string.
		 * @return <code>StringBuilder</code> instance
		 */
		public StringBuilder toJsonString() {
			StringBuilder sb = new StringBuilder();
			sb.append('{');
			
			// write at least the timestamp value
			sb.append("\"timestamp\": ");
			sb.append(timestamp);
			sb.append(",");
			
			// Check entry type
			if (type == ENTRY_TYPE_STATUS) {
				
				// Status value
				sb.append("\"type\": \"status\",");
				sb.append("\"value\": ");
				sb.append(status);
				
			}
			else if (type == ENTRY_TYPE_LOCATION) {
				
				// Location value
				sb.append("\"type\": \"location\",");
				sb.append("\"value\": ");
				// Assumes location entries always carry a location; the add methods copy one in,
				// so a null would only come from direct edits to the public field.
				sb.append(location.toJsonString());
			
			}
			else if (type == ENTRY_TYPE_MARKER) {
				
				// Marker value
				sb.append("\"type\": \"marker\",");
				sb.append("\"value\": ");
				// The marker is quoted and escaped so that fromJsonString can read it back.
				sb.append(JSONObject.quote(marker));
			}
			
			sb.append('}');
			return sb;
		}
	}
	
	/**
	 * Available entry types.
	 */
	public static final int ENTRY_TYPE_MARKER = 1;
	public static final int ENTRY_TYPE_STATUS = 2;
	public static final int ENTRY_TYPE_LOCATION = 3;
	
	private ArrayList<Entry> mEntries;
	private Map<Long, Integer> mLogEntryMap;
	
	/**
	 * Initialize all the member variables.
	 */
	public PositionLogger() {
		mEntries = new ArrayList<Entry>();
		mLogEntryMap = new HashMap<Long, Integer>();
	}
	
	/**
	 * Clear all the stored data.
	 */
	public void clear() {
		mEntries.clear();
		mLogEntryMap.clear();
	}
	
	/**
	 * Add a status value entry to the log.<br/>
	 * Timestamp is set at the current value.
	 * @param aStatus Status value
	 */
	public void addStatus(int aStatus) {
		addStatus(System.currentTimeMillis(), aStatus);
	}
	
	/**
	 * Add a status value entry to the log.
	 * @param aTimestamp Timestamp entry (in milliseconds)
	 * @param aStatus Status value
	 */
	public void addStatus(long aTimestamp, int aStatus) {
		Entry entry = new Entry();
		entry.timestamp = aTimestamp;
		entry.type = ENTRY_TYPE_STATUS;
		entry.status = aStatus;
		mEntries.add(entry);
		// The map keeps only the last index per timestamp, so entries added in the same
		// millisecond hide earlier ones from findEntryByTimestamp while staying in the list.
		mLogEntryMap.put(aTimestamp, mEntries.size() - 1);
	}
	
	/**
	 * Add a location value entry to the log.<br/>
	 * Timestamp is set at the current value.
	 * @param aLocation Instance of <code>LocationCoordinate</code>
	 */
	public void addLocation(LocationCoordinate aLocation) {
		addLocation(System.currentTimeMillis(), aLocation);
	}
	
	/**
	 * Add a location value entry to the log.
	 * @param aTimestamp Timestamp entry (in milliseconds)
	 * @param aLocation Instance of <code>LocationCoordinate</code>
	 */
	public void addLocation(long aTimestamp, LocationCoordinate aLocation) {
		Entry entry = new Entry();
		entry.timestamp = aTimestamp;
		entry.type = ENTRY_TYPE_LOCATION;
		// The location is copied so later changes to the caller's object do not alter the logged
		// history.
		entry.location = new LocationCoordinate(aLocation);
		mEntries.add(entry);
		mLogEntryMap.put(aTimestamp, mEntries.size() - 1);
	}
	
	/**
	 * Add a marker value entry to the log.<br/>
	 * Timestamp is set at the current value.
	 * @param aMarker Marker value
	 */
	public void addMarker(String aMarker) {
		addMarker(System.currentTimeMillis(), aMarker);
	}
	
	/**
	 * Add a marker value entry to the log.
	 * @param aTimestamp Timestamp entry (in milliseconds)
	 * @param aMarker Marker value
	 */
	public void addMarker(long aTimestamp, String aMarker) {
		Entry entry = new Entry();
		entry.timestamp = aTimestamp;
		entry.type = ENTRY_TYPE_MARKER;
		entry.marker = aMarker;
		mEntries.add(entry);
		mLogEntryMap.put(aTimestamp, mEntries.size() - 1);
	}
	
	/**
	 * Search a log entry by the specifying the provided timestamp.<br/>
	 * In the event of two entries with the same timestamp, the last added
	 * entry is returned.
	 * @param aTimestamp Timestamp value (ms)
	 * @return The ordinal of the record, otherwise -1 if not found any entry.
	 */
	public int findEntryByTimestamp(long aTimestamp) {
		if (mLogEntryMap == null) {
			return -1;
		}
		Integer idx = mLogEntryMap.get(aTimestamp);
		if (idx == null) {
			return -1;
		}
		else {
			return idx;
		}
	}
	
	/**
	 * Search a marker entry by a value contained in the marker entry.<br/>
	 * In case of two entries with-field marker the same value is returned 
	 * the first entry.
	 * @param aMarker Value to search
	 * @return The ordinal of the record, otherwise -1 if not found any entry.
	 */
	public int findEntryMarker(String aMarker) {
		int result = -1;
		int i = 0;
		for (Entry entry : mEntries) {
			if (entry.type == ENTRY_TYPE_MARKER) {
				// Throws if a marker entry holds a null marker or aMarker is null. Only the first
				// match is returned.
				if (entry.marker.contentEquals(aMarker)) {
					result = i;
					break;
				}
			}
			i++;
		}
		return result;
	}
	
	/**
	 * Returns a reference to the log entries.
	 * @return The list of log entries.
	 */
	public List<Entry> getEntries() {
		// The live list is returned, so callers see new entries and can change the log directly.
		return mEntries;
	}
	
	/**
	 * Returns the log entries as a JSON formatted string.
	 * @return A JSON array made of JSON objects in the format:
	 * {"timestamp":<i><b>x</b></i>,"type":<i><b>y</b></i>}
	 * <ul><li><i><b>x</b></i>: a numeric value with the entry timestamp 
	 * (required).</li>
	 * <li><i><b>y</b></i>: a string value with the log type: status, marker or 
	 * location.</li>
	 * </ul>
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (Entry entry : mEntries) {
			// A length over 1 means at least one entry follows the opening bracket, so a comma is
			// needed. An empty log gives "[]".
			if (sb.length() > 1) {
				sb.append(',');
			}
			StringBuilder buf = entry.toJsonString();
			sb.append(buf);
		}
		sb.append(']');
		return sb.toString();
	}
	
	/**
	 * Returns the log entries as GZIP compressed UTF-8 JSON.
	 * @return The compressed data, or null on failure.
	 */
	public byte[] toZippedJson() {
		byte[] buf = null;
		try {
			String data = toJsonString();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    GZIPOutputStream z = new GZIPOutputStream(bos);
		    byte[] dataBytes = data.getBytes("UTF-8");
		    try {	    	
		    	z.write(dataBytes);
		    }
		    finally {
		    	// Closing the GZIP stream writes the trailer, so the bytes are taken only after
		    	// close; reading them earlier would give a truncated archive.
		    	z.close();
		    }
		    buf = bos.toByteArray();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	    return buf;
	}
	
	/**
	 * Replaces the log entries with the ones in the GZIP compressed JSON data.
	 * @param aZippedData The compressed data.
	 */
	public void fromZippedJson(byte[] aZippedData) {
		byte[] buf = null;
		final int BUFFER_SIZE = 32000;
		byte[] buffer = new byte[BUFFER_SIZE];
        
        ByteArrayOutputStream bis = new ByteArrayOutputStream();
        ByteArrayInputStream is = new ByteArrayInputStream(aZippedData);
		try {
			GZIPInputStream gz = new GZIPInputStream(is);
			try {
				while (true) {
					
					// Reads in chunks up to the end of stream (-1), so data larger than the buffer
					// is fully inflated.
					int bytesReadCount = gz.read(buffer, 0, BUFFER_SIZE);
					if (bytesReadCount == -1)
						break;
					
					// write down to output stream
					bis.write(buffer, 0, bytesReadCount);
				}
				
				bis.flush();
				
			}
			finally {
				gz.close();
			}
			
			// On corrupt or non-GZIP input an IOException skips this step and the current entries
			// stay untouched, since clear() runs only inside fromJsonString.
			buf = bis.toByteArray();
			if (buf != null) {
				String s = new String(buf, "UTF-8");
				fromJsonString(s);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			
		}
        
	}
	
	/**
	 * Replaces the log entries with the ones in the JSON formatted string.
	 * @param aJson JSON array as produced by {@link #toJsonString()}
	 */
	public void fromJsonString(String aJson) {
		ArrayList<Entry> previousEntries = new ArrayList<Entry>(mEntries);
		Map<Long, Integer> previousMap = new HashMap<Long, Integer>(mLogEntryMap);
		try {
			
			// make sure the local list is empty
			clear();
			
			// read the provided JSON formatted data
			JSONArray items = new JSONArray(aJson);
			
			// pass thru the array items to extract the values
			for (int i = 0; i < items.length(); i++) {
				
				// read the item
				JSONObject item = items.getJSONObject(i);
				if (item == null) {
					continue;
				}
				
				// extract the timestamp value
				long timestamp = item.optLong("timestamp", -1);
				// -1 is the missing-timestamp marker, so a stored timestamp of exactly -1 is also
				// dropped.
				if (timestamp == -1) {
					continue;
				}
				
				// read the entry type and extract the correct value
				String type = item.optString("type", null);
				if (type == null) {
					continue;
				}
				
				if (type.contentEquals("location")) {
					
					JSONObject loc = item.optJSONObject("value");
					if (loc != null) {
						LocationCoordinate lc = new LocationCoordinate();
						lc.setLatitude(loc.optDouble("lat", 0));
						lc.setLongitude(loc.optDouble("lng", 0));
						lc.setAltitude(loc.optDouble("alt", 0));
						lc.setAccuracy(loc.optDouble("acc", 0));
						lc.setBearing(loc.optDouble("bear", 0));
						// Missing numeric fields default to 0, and "geo" must be exactly 1 to mean
						// geographic coordinates.
						lc.setUsingGeoCoordinates(loc.optInt("geo", 0) == 1);
						addLocation(timestamp, lc);
					}
					
				} else if (type.contentEquals("status")) {
					
					int status = item.optInt("value", -1);
					// -1 marks a missing value, so a status of -1, such as STATUS_UNDEFINED, is
					// not restored.
					if (status != -1) {
						addStatus(timestamp, status);
					}
					
				} else if (type.contentEquals("marker")) {
					
					String marker = item.optString("value", null);
					if (marker != null) {
						addMarker(timestamp, marker);
					}
					
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			clear();
			mEntries.addAll(previousEntries);
			mLogEntryMap.putAll(previousMap);
		}
	}	
	
}
