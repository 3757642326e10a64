package epic.mychart.android.library.appointments.details;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * An implementation of DisplayableText.PlainText.Provider used to get combined text values from two given
 * DisplayableText objects.
 */
class CombinedTextProvider implements DisplayableText.PlainText.Provider
{
    final CopayDetailViewModel parent;
    final DisplayableText firstSource;
    final DisplayableText secondSource;

    /**
     * Constructor for storing the first and second DisplayableText sources and parent view model to fetch text from.
     * @param viewModel the parent view model
     * @param firstSource the first DisplayableText source
     * @param secondSource the second DisplayableText source
     */
    CombinedTextProvider(CopayDetailViewModel viewModel, DisplayableText firstSource, DisplayableText secondSource)
    {
        this.parent = viewModel;
        this.firstSource = firstSource;
        this.secondSource = secondSource;
    }

    /**
     * Fetches the two given sources and combines them using the newline character as a separator
     *
     * @param context the context to use for fetching strings.
     * @return the combined string value.
     */
    @Override
    public String getText(Context context)
    {
        // Whitespace-only sources are dropped, and the newline goes in only when both parts have
        // text; for example "A" and "B" give "A\nB", while "" and "B" give "B".
        String combined = "";
        // The first source may be null, but the second is dereferenced unconditionally and must
        // not be.
        if (firstSource != null)
        {
            String first = firstSource.resolve(context);
            if (!StringUtils.isNullOrWhiteSpace(first))
            {
                combined += first;
            }
        }

        String second = secondSource.resolve(context);
        if (!StringUtils.isNullOrWhiteSpace(second))
        {
            if (!StringUtils.isNullOrWhiteSpace(combined))
            {
                combined += "\n";
            }

            combined += second;
        }

        return combined;
    }
}
