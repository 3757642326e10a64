package com.brivitra.patientengagement.core.utilities;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Audit trail of what the patient did in the app: entries of the access log (each with its
 * mnemonics, e.g. "DCS" for a document) and uses of tracked features, written to the device log.
 */
public final class AuditUtil {
    private static final String TAG = "AuditUtil";

    private AuditUtil() {
    }

    /** Kinds of access-log entries. */
    public enum E1MEntryType {
        DOCUMENT_DETAILS_DOWNLOADED
    }

    /** Features whose use is counted. */
    public enum FeatureTrackingMetric {
        UNKNOWN,
        MOBILE_GO_TO_LOGIN_PAGE,
        MOBILE_GO_TO_SIGNUP,
        MOBILE_JUMP_TO_ACCOUNT
    }

    /** One access-log entry: its type and its mnemonic values. */
    public static final class Entry {
        private final E1MEntryType mType;
        private final Map<String, String> mMnemonics = new LinkedHashMap<>();

        private Entry(E1MEntryType type) {
            mType = type;
        }

        public Entry addMnemonic(String mnemonic, String value) {
            mMnemonics.put(mnemonic, value);
            return this;
        }

        public E1MEntryType getType() {
            return mType;
        }

        public Map<String, String> getMnemonics() {
            return Collections.unmodifiableMap(mMnemonics);
        }
    }

    public static Entry createEntry(E1MEntryType type) {
        return new Entry(type);
    }

    public static void writeEntryToE1M(Entry entry) {
        Log.i(TAG, entry.getType() + " " + entry.getMnemonics());
    }

    public static void logFeatureUse(FeatureTrackingMetric metric) {
        Log.i(TAG, "feature used: " + metric);
    }
}
