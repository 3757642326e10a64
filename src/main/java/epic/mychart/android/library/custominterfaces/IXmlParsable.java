package epic.mychart.android.library.custominterfaces;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An object that reads itself from a web service's XML, from the parser's current element up to
 * the given end tag.
 */
public interface IXmlParsable {
    void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException;
}
