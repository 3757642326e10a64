/*
 * Checks whether a file's real content fits its claimed extension by reading its first bytes and
 * searching them for a known signature. The signatures come from FileSignatures, either for the
 * file's own extension or for a list the caller supplies. The longest signature decides how many
 * bytes are read; the file's own extension decides how many are skipped first. The bytes are
 * turned into the same spaced upper-case hex text that FileSignatures uses, and the check passes
 * when any signature appears in that text. A file that cannot be read, or an extension with no
 * signatures, gives false.
 */
package epic.mychart.android.library.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import epic.mychart.android.library.customobjects.MyChartFile;

/**
 * Lookup utility class for checking multiple file signature formats against each file's first few bytes.
 *
 */
public final class FileSignatureMatcher {

    /**
     * Examines a file's first few bytes to determine if it matches the file signature of a supported
     * MyChartFile type. MyChartFile type is determined from the file extension.
     *
     * @param myChartFile The MyChartFile to test.
     * @return True iff the file is a valid MyChartFile.
     */
    public static boolean matchesFileType(MyChartFile myChartFile) {
        // Gets the list of possible file signatures from a file's extension.
        List<String> signatures = FileSignatures.getSignaturesForExtension(myChartFile.getExtension());

        // Gets the maximum number of bytes to check for the possible file signatures.
        int maxSignatureByteCount = getMaxSignatureByteCount(signatures);

        // Gets the first bytes of the file
        String firstBytes = readHeaderHex(myChartFile, maxSignatureByteCount);

        // Checks the file header against each possible file signature. We're only concerned whether
        // a signature is contained within the header; therefore, we're using the .contains() method
        // instead of .equals().
        for (String signature: signatures) {
            // Because each byte is two hex digits plus a space, a signature can only match at
            // whole-byte positions, but at any of them; in an eight-byte header, a four-byte
            // signature can match starting at byte 0 through byte 4.
            if (firstBytes.contains(signature)) {
                return true;
            }
        }

        // Reached when no signature matches, and also when the list is empty or the header could
        // not be read, since an empty header contains none of the signatures.
        return false;
    }

    /**
     * Examines a file's first few bytes to determine if it matches one of multiple file file signatures.
     * Allows users to pass in file extensions of their own.
     *
     * @param myChartFile The MyChartFile to test.
     * @param extensions File extensions to match.
     * @return True iff the file is a valid MyChartFile.
     */
    public static boolean matchesFileTypeWithSignatures(MyChartFile myChartFile, List<String> extensions) {
        // Unlike matchesFileType, the signatures come from the caller's extensions, but the skip
        // count in readHeaderHex still comes from the file's own extension.
        List<String> signatures = FileSignatures.getSignaturesForExtensions(extensions);

        // The longest signature across all given extensions decides the read length, so every list
        // can be checked against one header.
        int maxSignatureByteCount = getMaxSignatureByteCount(signatures);

        // Read once and reused for every signature below.
        String firstBytes = readHeaderHex(myChartFile, maxSignatureByteCount);

        for (String signature: signatures) {
            // Same byte-aligned contains check as matchesFileType, so one matching signature from
            // any of the given extensions is enough.
            if (firstBytes.contains(signature)) {
                return true;
            }
        }

        // Also false when extensions is empty, since no signature is collected.
        return false;
    }

    /**
     * Reads a few bytes from the beginning of a file.
     *
     * @param myChartFile The MyChartFile to read from.
     * @param numBytes The number of bytes to read.
     * @return The header bytes of the file converted to a hexadecimal String.
     */
    private static String readHeaderHex(MyChartFile myChartFile, int numBytes) {
        // A size of zero, which happens when there are no signatures, gives an empty buffer and an
        // empty hex string.
        byte[] buffer = new byte[numBytes];

        // Gets the number of bytes to skip for video extensions that have a header. This does NOT
        // apply to all MyChartFiles. For other extensions, the method will return 0 (skipping 0 bytes).
        int skipCount = FileSignatures.getVideoFormatCode(myChartFile.getExtension());
        // Stays empty if opening or reading the file throws, which makes every contains check
        // fail.
        String hexString = "";

        try {
            // A missing file throws FileNotFoundException, an IOException, and lands in the catch
            // below.
            BufferedInputStream inputStream = new BufferedInputStream(
                                              new FileInputStream(new File(myChartFile.getFilePath())));

            try {
                // Skips over the first few bytes (varies based on file type)
                inputStream.skip(skipCount);

                // Reads the first <numBytes> bytes
                inputStream.read(buffer, 0, numBytes);
            } finally {
                // Closed before formatting, since only the buffer is needed after this point.
                inputStream.close();
            }

            // Convert to hex string
            StringBuilder builder = new StringBuilder();
            // Every slot of the buffer is formatted, numBytes entries in all.
            for (int i = 0; i < numBytes; i++) {
                // Java's %X formats a negative byte as its unsigned value, so a byte of -1 prints
                // as FF rather than a sign-extended value; the trailing space separates each pair.
                builder.append(String.format("%02X ", buffer[i]));
            }

            // trim drops the final space, so two bytes give "AB CD" in the same form as the stored
            // signatures.
            hexString = builder.toString().trim();
        } catch (IOException e) {
            // do nothing as we will just return an empty string;
        }

        // Either the spaced hex header or, after a read error, the empty string.
        return hexString;
    }

    /**
     * Gets the maximum number of bytes needed to settle on a definitive file signature match.
     *
     * @param signatures The list of file signatures from possible file types.
     * @return The number of signature bytes
     */
    private static int getMaxSignatureByteCount(List<String> signatures) {
        // Starts at zero so an empty signature list leads to reading no bytes at all.
        int maxSignatureByteCount = 0;
        for (String signature: signatures) {
            // Counts space-separated pairs, so a signature written as eight pairs gives 8, and the
            // largest count across all signatures wins.
            maxSignatureByteCount = Math.max(maxSignatureByteCount, signature.split(" ").length);
        }
        // This count is the number of bytes readHeaderHex will read after its skip.
        return maxSignatureByteCount;
    }
}
