package epic.mychart.android.library.messages;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.TextResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class that handles string formatting and generating.
 */
public final class MessageUtils {

    /**
     * Takes a MessageRecipient and formats the name so it can be presented.
     *
     * @param recipient The Message Recipient whose name is to be formatted.
     * @return The name of the Message Recipient.
     */
    public static String getDisplayName( MessageRecipient recipient ) {
        String displayName = recipient.getDisplayName();
        if ( !StringUtils.isNullOrWhiteSpace( displayName ) ) {
            return displayName;
        }
        else {
            return recipient.getName();
        }
    }

    /**
     * Builds up the list of message viewer names.  Viewers that do not have a name are filtered out.
     * @param context The context needed to resolve string resources.
     * @param viewers The list of viewers whose names are to be formatted.
     * @return The list of formatted viewer names.
     */
    public static String buildViewerNames(Context context, ArrayList<MessageViewer> viewers) {
        // Names are joined with the locale's list separator; viewers with null or blank names are
        // skipped and do not add separators. Example: "A", blank, "B" gives "A" + separator + "B".
        CharSequence allNamesConcat = "";
        final String LIST_SEPARATOR = TextResolver.getString(context,
                TextResolver.TextKey.ListSeparatorPrimary);

        StringBuilder sb = new StringBuilder(allNamesConcat);
        boolean isFirstViewer = true;
        for(MessageViewer viewer : viewers) {
            if (StringUtils.isNullOrWhiteSpace(viewer.getName())) {
                continue;
            }

            if (!isFirstViewer) {
                sb.append(LIST_SEPARATOR);
            }
            sb.append(viewer.getName());
            isFirstViewer = false;
        }

        return sb.toString();
    }

    /**
     * Takes a list of MessageViewer objects and puts their names into a CharSequence array.
     *
     * @param viewers The list of viewers whose names are to be formatted.
     * @return Array of the viewer names.
     */
    public static CharSequence[] getViewerNames(List<MessageViewer> viewers) {
        CharSequence[] strings = new CharSequence[viewers.size()];

        for (int itr = 0; itr < viewers.size(); itr++) {
            strings[itr] =  viewers.get(itr).getName();
        }

        return strings;
    }
}
