/*
 * Orders objects by their toString text. Each string is split into runs of ASCII digits and runs
 * of other characters, and the runs are compared pairwise. Digit runs are compared by numeric
 * value, first by length and then digit by digit. Other runs are compared ignoring case. Nulls
 * sort first, so "file2" comes before "file10".
 */
package com.evmetia.medinav3.utils;

import java.util.Comparator;

/**
 * Standard alphanumeric comparator implementation for sorting strings
 */
public class AlphaNumericComparator<T> implements Comparator<T> {

    /**
     * Length of string is passed in for improved efficiency (only need to calculate it once)
     **/
    private String getChunk(String s, int slength, int marker) {
        StringBuilder chunk = new StringBuilder();
        // Needs marker < slength. The first character decides whether the rest of the run is read
        // as digits or as non-digits.
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    @Override
    public int compare(T t1, T t2) {
        if (t1 == null) {
            return (t2 == null) ? 0 : - 1;
        } else if (t2 == null) {
            return 1;
        }

        String s1 = t1.toString();
        String s2 = t2.toString();

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            // Moving the marker forward by the chunk length places it at the start of the next
            // run.
            thisMarker += thisChunk.length();

            String thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // A longer digit run counts as larger: "10" against "9" gives 2 - 1 = 1.
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        // With equal lengths, the first differing digit decides: "12" against "19"
                        // gives '2' - '9' = -7.
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                // Treats "Abc" and "abc" as equal, so the comparison moves on to the next runs.
                result = thisChunk.compareToIgnoreCase(thatChunk);
            }

            if (result != 0) {
                return result;
            }
        }

        // When every compared run is equal, the shorter string comes first: "a1" against "a1b"
        // gives 2 - 3 = -1.
        return s1Length - s2Length;
    }

    private boolean isDigit(char ch) {
        // Only ASCII 0–9 count as digits; other Unicode digits go into the text runs.
        return (ch >= '0' && ch <= '9');
    }
}
