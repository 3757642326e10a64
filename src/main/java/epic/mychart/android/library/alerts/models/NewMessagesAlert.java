/*
 * Builds a new-messages alert from its alert info, keeping the subject, provider name and KEY
 * value. With exactly one message it deep-links to that message's detail; otherwise it deep-links
 * to the message list. The display text includes subject and provider only when both are
 * non-blank. It adds the patient's nickname whenever ViewTextUtil.shouldShowPatientName says so.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;

/**
 * Alert representing a pluralized list of new message alerts
 *
 */
public class NewMessagesAlert extends BaseAlert implements IWPNewMessagesAlert{

    private String messageSubject;
    private String providerName;
    /**
     * Taken from the KEY field of the alert info; getLaunchIntent sends it as the "messageid"
     * deep-link parameter when the count is 1.
     */
    private String messageId;

    public NewMessagesAlert(DummyAlert alert) {
        super(alert);
        messageSubject = alert.getAlertInfo().getSubject();
        providerName = alert.getAlertInfo().getProviderName();
        messageId = alert.getAlertInfo().getValue(AlertInfo.Field.KEY);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        String dlLink;
        // Only a single message has one target to open; a count of 0 or of 2 or more goes to the
        // list route, which takes no parameters.
        if (getCount() == 1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("messageid", getMessageId());
            // The id is passed as read from the alert info, with the encrypted flag sent as the
            // string "false".
            params.put("isencrypted", Boolean.toString(false));
            dlLink = DeepLinkRouter.buildDeepLink("messagedetail", params);
        } else {
            // The cast tells the compiler which parameter type of buildDeepLink the null is meant
            // for.
            dlLink = DeepLinkRouter.buildDeepLink("messages", (HashMap<String, String>) null);
        }
        return DeepLinkRouter.getDeepLinkIntent(context,dlLink);
    }

    @Override
    public Bitmap getIconBitmap() {
        return SpringboardItem.MESSAGES_LIST.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_messages;
    }

    @Override
    protected boolean isServerUnsupported() {
        return false;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getMessageSubject() {
        return messageSubject;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // Falls back to the count-only "_2010" wording if the subject or the provider is null,
        // empty or whitespace, since the detailed strings take both values.
        if (StringUtil.isNullOrWhiteSpace(getMessageSubject()) || StringUtil.isNullOrWhiteSpace(getProviderName())) {
            return ViewTextUtil.shouldShowPatientName(getPatient())?
                    context.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_pt_2010, count, getPatient().getNickname(), count) :
                    context.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_2010, count, count);
        } else {
            // E.g. count 1 with provider and subject present and the patient name shown: the
            // arguments are nickname, provider, subject, then 1.
            return ViewTextUtil.shouldShowPatientName(getPatient())?
                    context.getResources().getQuantityString(R.plurals.wp_alerts_newmessage_pt, count, getPatient().getNickname(), getProviderName(), getMessageSubject(), count) :
                    context.getResources().getQuantityString(R.plurals.wp_alerts_newmessage, count, getProviderName(), getMessageSubject(), count);
        }
    }
}
