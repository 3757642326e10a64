/*
 * Parses the compose options from XML: attachment settings, pool and provider recipient lists, and
 * subject categories. Tag names are lower-cased before they are compared, so matching ignores
 * case. All four holders are final and built once, and the getters return them directly, so
 * callers share and can change the parsed state.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageComposeSettings implements epic.mychart.android.library.custominterfaces.IXmlParsable {

    private final AttachmentSettings attachmentSettings = new AttachmentSettings();
    private final ArrayList< MessageRecipient > poolRecipients = new ArrayList<>();
    private final ArrayList< MessageRecipient > providerRecipients = new ArrayList<>();
    private final ArrayList< Category > subjectCategories = new ArrayList<>();

    @Override
    public void parse( XmlPullParser xmlResponseData, String endNode ) throws IOException, XmlPullParserException {
        int eventType = xmlResponseData.next();

        while ( ResponseParser.shouldContinueParsing( xmlResponseData, eventType, endNode ) ) {
            if ( eventType == XmlPullParser.START_TAG ) {
                // Locale.US keeps the lower-casing the same on every device, because locale rules
                // such as Turkish dotted and dotless i could otherwise break the matches.
                String startTag = ResponseParser.getTagName( xmlResponseData ).toLowerCase( Locale.US );
                if ( startTag.equals( "attachmentsettings" ) ) {
                    // The nested parser reads on until the closing attachmentsettings tag, so the
                    // outer loop picks up after it.
                    attachmentSettings.parse( xmlResponseData, "attachmentsettings" );
                }
                else if ( startTag.equals( "poollist" ) ) {
                    // Clearing first means a repeated element replaces the earlier list rather
                    // than appending to it.
                    poolRecipients.clear();
                    // Pool and provider items both use the wpmessagerecipient item tag, and only
                    // the list end tag tells the two lists apart.
                    poolRecipients.addAll( ResponseParser.parseList( xmlResponseData, "wpmessagerecipient", "poollist", MessageRecipient.class ).getItems() );
                }
                else if ( startTag.equals( "providerlist" ) ) {
                    providerRecipients.clear();
                    providerRecipients.addAll( ResponseParser.parseList( xmlResponseData, "wpmessagerecipient", "providerlist", MessageRecipient.class ).getItems() );
                }
                else if ( startTag.equals( "subjectlist" ) ) {
                    subjectCategories.clear();
                    // Subject items are read from wpobject elements as Category objects.
                    subjectCategories.addAll( ResponseParser.parseList( xmlResponseData, "wpobject", "subjectlist", Category.class ).getItems() );
                }
            }

            eventType = xmlResponseData.next();
        }
    }

    /**
     * Returns the internal list rather than a copy.
     */
    public ArrayList< MessageRecipient > getPoolRecipients() {
        return poolRecipients;
    }

    public ArrayList< MessageRecipient > getProviderRecipients() {
        return providerRecipients;
    }

    public ArrayList< Category > getSubjectCategories() {
        return subjectCategories;
    }

    public AttachmentSettings getAttachmentSettings() {
        return attachmentSettings;
    }
}
