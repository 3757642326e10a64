/*
 * Holds fixed tables of file signatures, stored as upper-case hex byte strings separated by single
 * spaces, and maps a file extension to its table. FileSignatureMatcher reads a file header in the
 * same hex format and checks it against these strings. Lookups ignore case, and an unknown
 * extension gives an empty list rather than an error. A second lookup gives the number of leading
 * bytes to skip before the header is read, which is non-zero only for some video extensions.
 */
package epic.mychart.android.library.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A databank of file signatures for various file types.
 */
public final class FileSignatures {

    // GIF87a  - 47 49 46 38 37 61
    // GIF89a  - 47 49 46 38 39 61
    // GIF
    private static List<String> gifSignatures = Arrays.asList(
        "47 49 46 38 37 61",
        "47 49 46 38 39 61"
    );

    // FF D8 FF DB
    // FF D8 FF E0
    // FF D8 FF E1
    // JPG/JPEG
    private static List<String> jpegSignatures = Arrays.asList(
        "FF D8 FF DB",
        "FF D8 FF E0",
        "FF D8 FF E1"
    );

    // 89 50 4E 47 0D 0A 1A 0A
    // PNG
    private static List<String> pngSignatures = Arrays.asList(
        "89 50 4E 47 0D 0A 1A 0A"
    );

    // 49 49 2A 00
    // 4D 4D 00 2A
    // 4D 4D 00 2B
    // 49 20 49
    // TIFF
    private static List<String> tiffSignatures = Arrays.asList(
        "49 49 2A 00",
        "4D 4D 00 2A",
        "4D 4D 00 2B",
        "49 20 49"
    );

    // 42 4D
    // BMP
    private static List<String> bmpSignatures = Arrays.asList(
        "42 4D"
    );

    // 49 49 2A 00
    // 4D 4D 00 2A
    // 4D 4D 00 2B
    // 49 20 49
    // TIF
    private static List<String> tifSignatures = Arrays.asList(
        "49 49 2A 00",
        "4D 4D 00 2A",
        "4D 4D 00 2B",
        "49 20 49"
    );

    // 25 50 44 46
    // PDF
    private static List<String> pdfSignatures = Arrays.asList(
        "25 50 44 46"
    );

    // FF D8 FF DB
    // FF D8 FF E0
    // FF D8 FF E1
    // JPEG
    private static List<String> jpegAltSignatures = Arrays.asList(
        "FF D8 FF DB",
        "FF D8 FF E0",
        "FF D8 FF E1"
    );

    // 50 4B 03 04
    // 50 4B 05 06
    // 50 4B 07 08
    // 50 4B 03 04 14 00 06 00
    // D0 CF 11 E0 A1 B1 1A E1
    // 0D 44 4F 43
    // CF 11 E0 A1 B1 1A E1 00
    // DB A5 2D 00
    // EC A5 C1 00
    //DOCX
    private static List<String> docxSignatures = Arrays.asList(
        "50 4B 03 04",
        "50 4B 05 06",
        "50 4B 07 08",
        "50 4B 03 04 14 00 06 00",
        "D0 CF 11 E0 A1 B1 1A E1",
        "0D 44 4F 43",
        "CF 11 E0 A1 B1 1A E1 00",
        "DB A5 2D 00",
        "EC A5 C1 00"
    );

    // 6D 6F 6F 76
    // 66 72 65 65
    // 6D 64 61 74
    // 77 69 64 65
    // 70 6E 6F 74
    // 73 6B 69 70
    // QuickTime and MOV
    private static List<String> quickTimeSignatures = Arrays.asList(
        "6D 6F 6F 76",
        "66 72 65 65",
        "6D 64 61 74",
        "77 69 64 65",
        "70 6E 6F 74",
        "73 6B 69 70"
    );

    // 52 49 46 46
    // AVI
    private static List<String> aviSignatures = Arrays.asList(
            "52 49 46 46"
    );

    // 00 00 01 BA
    // 00 00 01 B3
    // MPEG
    private static List<String> mpegSignatures = Arrays.asList(
            "00 00 01 BA",
            "00 00 01 B3"
    );

    // 66 74 79 70
    // MP4
    private static List<String> mp4Signatures = Arrays.asList(
            "66 74 79 70"
    );

    // 00 00 01 BA
    // 47
    // 00 00 01 B3
    // MPEG-stream
    private static List<String> mpegStreamSignatures = Arrays.asList(
        "00 00 01 BA",
        "47",
        "00 00 01 B3"
    );

    // 30 26 B2 75
    // WMV
    private static List<String> wmvSignatures = Arrays.asList(
            "30 26 B2 75"
    );

    // 66 74 79 70
    // 66 74 79 70
    // 3G/3GPP
    private static List<String> threeGpSignatures = Arrays.asList(
        "66 74 79 70",
        "66 74 79 70"
    );

    /**
     * Gets a list of possible file signatures for a file of the given extension.
     *
     * @param videoExtension The file extension.
     * @return The list of file signatures.
     */
    static List<String> getSignaturesForExtension(String videoExtension) {

        // toUpperCase uses Locale.US so that matching does not depend on the device's language,
        // where some locales map letters differently; "gif" and "Gif" both become "GIF". A null
        // extension throws NullPointerException here.
        switch (videoExtension.toUpperCase(Locale.US)) {
            case "GIF":
                return gifSignatures;
            case "JPG":
                // JPG and JPEG, and TIF and TIFF, map to separate lists that hold the same
                // entries, so either spelling matches the same headers.
                return jpegSignatures;
            case "PNG":
                return pngSignatures;
            case "TIFF":
                return tiffSignatures;
            case "BMP":
                return bmpSignatures;
            case "TIF":
                return tifSignatures;
            case "PDF":
                return pdfSignatures;
            case "JPEG":
                return jpegAltSignatures;
            case "DOCX":
                return docxSignatures;
            // QT and MOV share one list by falling through to the same return.
            case "QT":
            case "MOV":
                return quickTimeSignatures;
            case "AVI":
                return aviSignatures;
            case "MPG":
                return mpegSignatures;
            case "MP4":
                return mp4Signatures;
            case "MPEG":
                // The MPEG list includes a one-byte entry, so with the contains check in
                // FileSignatureMatcher, that single byte anywhere in the header is enough to
                // match.
                return mpegStreamSignatures;
            case "WMV":
                return wmvSignatures;
            case "3GP":
            case "3GPP":
                return threeGpSignatures;
            default:
                // An unknown extension yields an immutable empty list; callers that add to the
                // returned list must copy it first.
                return Collections.emptyList();
        }
    }

    /**
     * Gets the number of bytes to skip before scanning for a video file's signature, which
     * is the offset of the bytes containing the file type metadata.
     *
     * @param videoExtension The video file extension.
     * @return The number of bytes to skip. Will return 0 if no bytes need to be skipped.
     */
    static int getVideoFormatCode(String videoExtension) {
        // Uses the same Locale.US upper-casing as getSignaturesForExtension, so both lookups agree
        // on spelling.
        switch (videoExtension.toUpperCase(Locale.US)) {
            case "MOV":
                // These video types read their header after skipping four bytes, so their
                // signatures are compared against the bytes that follow the skip, not the file's
                // opening bytes.
                return 4;
            case "MP4":
                return 4;
            case "3GP":
                return 4;
            case "3GPP":
                return 4;
            case "QT":
                return 4;
            default:
                // Every other extension, images and documents included, is read from its first
                // byte.
                return 0;
        }
    }

    /**
     * Gets a list of file signatures for the given extensions.
     *
     * @param extensions List of file extensions.
     * @return A list of corresponding file signatures.
     */
    static List<String> getSignaturesForExtensions(List<String> extensions) {
        // The lists are joined in a new ArrayList, which leaves the shared static lists and the
        // immutable empty list untouched.
        List<String> signatures = new ArrayList<>();

        for (String extension : extensions) {
            // Duplicates are kept: passing ["JPG", "JPEG"] gives six entries, three from each
            // list.
            signatures.addAll(getSignaturesForExtension(extension));
        }

        // An empty extensions list gives an empty signature list, which makes any match attempt
        // return false.
        return signatures;
    }
}
