package epic.mychart.android.library.utilities;

import android.util.Log;
import android.util.Xml;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ServerListResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the XML replies of the MyChart web services into models, and writes the XML of requests.
 */
public final class ResponseParser {

    private static final String TAG = "ResponseParser";

    private ResponseParser() {
    }

    // region reading

    public static XmlPullParser createParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml == null ? "" : xml));
        return parser;
    }

    /**
     * The current element's name without its namespace prefix.
     */
    public static String getTagName(XmlPullParser parser) {
        String name = parser.getName();
        if (name == null) {
            return "";
        }
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    public static String getElementName(XmlPullParser parser) {
        return getTagName(parser);
    }

    /**
     * True until the end of the document or the end tag named endTag.
     */
    public static boolean continueParsing(XmlPullParser parser, int eventType, String endTag) {
        if (eventType == XmlPullParser.END_DOCUMENT) {
            return false;
        }
        return !(eventType == XmlPullParser.END_TAG && getTagName(parser).equalsIgnoreCase(endTag));
    }

    public static boolean shouldContinue(XmlPullParser parser, int eventType, String endTag) {
        return continueParsing(parser, eventType, endTag);
    }

    public static boolean shouldContinueParsing(XmlPullParser parser, int eventType, String endTag) {
        return continueParsing(parser, eventType, endTag);
    }

    public static boolean isInsideElement(XmlPullParser parser, int eventType, String endTag) {
        return continueParsing(parser, eventType, endTag);
    }

    public static boolean isInElement(XmlPullParser parser, int eventType, String endTag) {
        return continueParsing(parser, eventType, endTag);
    }

    public static boolean isBeforeEndTag(XmlPullParser parser, int eventType, String endTag) {
        return continueParsing(parser, eventType, endTag);
    }

    /**
     * The constant of type whose name matches value, ignoring case; fallback when none does.
     */
    public static <E extends Enum<E>> E enumValue(Class<E> type, String value, E fallback) {
        for (E candidate : type.getEnumConstants()) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        return fallback;
    }

    /**
     * Reads the items named itemTag up to the end of listTag. The text of other leaf elements in the
     * list goes into the result's extras.
     */
    public static <T extends IXmlParsable> ServerListResult<T> parseList(XmlPullParser parser, String itemTag,
            String listTag, Class<T> itemClass) throws XmlPullParserException {
        ServerListResult<T> result = new ServerListResult<>();
        ArrayList<T> items = new ArrayList<>();
        try {
            int eventType = parser.next();
            while (continueParsing(parser, eventType, listTag)) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = getTagName(parser);
                    if (tag.equalsIgnoreCase(itemTag)) {
                        T item = newInstance(itemClass);
                        item.parse(parser, itemTag);
                        items.add(item);
                    } else if (!tag.equalsIgnoreCase(listTag) && parser.getDepth() > 1) {
                        // The answer's root element wraps the list; it is no extra.
                        String text = parser.nextText();
                        result.getExtras().put(tag, text);
                    }
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            throw new XmlPullParserException(e.getMessage(), parser, e);
        }
        result.setItems(items);
        return result;
    }

    /**
     * Adds the text of every element up to the end of endTag to list.
     */
    public static void parseStringList(XmlPullParser parser, int eventType, List<String> list, String endTag)
            throws XmlPullParserException, IOException {
        eventType = parser.next();
        while (continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                list.add(parser.nextText());
            }
            eventType = parser.next();
        }
    }

    /**
     * Reads key and value element pairs up to the end of arrayTag into map.
     */
    public static void parseKeyValueArray(String arrayTag, String keyTag, String valueTag, XmlPullParser parser,
            Map<String, String> map) throws XmlPullParserException, IOException {
        String key = null;
        int eventType = parser.next();
        while (continueParsing(parser, eventType, arrayTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = getTagName(parser);
                if (tag.equalsIgnoreCase(keyTag)) {
                    key = parser.nextText();
                } else if (tag.equalsIgnoreCase(valueTag)) {
                    String value = parser.nextText();
                    if (key != null) {
                        map.put(key, value);
                        key = null;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Parses the element named tag in xml into a new modelClass. Returns null when the reply can't be
     * read.
     */
    public static <T extends IXmlParsable> T parse(String xml, String tag, Class<T> modelClass) {
        try {
            XmlPullParser parser = createParser(xml);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.START_TAG && getTagName(parser).equalsIgnoreCase(tag))) {
                eventType = parser.next();
            }
            T model = newInstance(modelClass);
            if (eventType == XmlPullParser.START_TAG) {
                model.parse(parser, tag);
            }
            return model;
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "could not parse " + tag, e);
            return null;
        }
    }

    public static <T extends IXmlParsable> T parseResponse(String xml, String tag, Class<T> modelClass) {
        return parse(xml, tag, modelClass);
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no default constructor for " + modelClass.getName(), e);
        }
    }

    // endregion

    // region writing

    public static String openTag(String name) {
        return "<" + name + ">";
    }

    public static String element(String name) {
        return openTag(name);
    }

    /**
     * The opening tag of a request's root element, in the namespace of its service version.
     */
    public static String startTag(String name, XmlNamespaces.Namespace namespace) {
        return "<" + name + " xmlns=\"" + namespace.getUri() + "\">";
    }

    /**
     * The opening tag of a request's root element, in the namespace of the service version.
     */
    public static String openRequest(String name, ServiceRequest.ServiceType serviceType) {
        return "<" + name + " xmlns=\"" + serviceType.getNamespace() + "\">";
    }

    public static String startTag(String name, ServiceRequest.ServiceType serviceType) {
        return openRequest(name, serviceType);
    }

    public static String closeTag(String name) {
        return "</" + name + ">";
    }

    public static String endTag(String name) {
        return closeTag(name);
    }

    /**
     * An element holding value, with XML special characters escaped; a null value gives an empty
     * element.
     */
    public static String createElement(String name, String value) {
        return openTag(name) + escape(value) + closeTag(name);
    }

    public static String element(String name, String value) {
        return createElement(name, value);
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // endregion
}
