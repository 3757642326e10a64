package epic.mychart.android.library.utilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Makes pull parsers over the XML text of web service replies.
 */
public final class XmlParserUtil {

    private XmlParserUtil() {
    }

    public static XmlPullParser createParser(String xml) throws XmlPullParserException {
        return ResponseParser.createParser(xml);
    }
}
