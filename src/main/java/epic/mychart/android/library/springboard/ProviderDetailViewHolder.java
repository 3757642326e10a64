package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Builds the detail view of one provider: photo, name, PCP label and pin, specialty, when last
 * seen, phone and note, each shown as the provider's flags ask.
 */
public class ProviderDetailViewHolder {

    private static final int IMAGE_TINT = Color.rgb(0x1E, 0x6F, 0xB8);

    private final View mView;

    /**
     * @param canDial  True to open the dialer when the phone number is tapped.
     * @param isHeader True to show the name larger, as the head of a screen.
     */
    public ProviderDetailViewHolder(Context context, Provider provider, boolean canDial, boolean isHeader) {
        mView = LayoutInflater.from(context).inflate(R.layout.wp_scr_provider_detail, null, false);

        TextView name = mView.findViewById(R.id.wp_provider_detail_name);
        name.setText(provider.getPreferredName());
        if (isHeader) {
            name.setTextSize(20);
        }
        mView.findViewById(R.id.wp_provider_detail_pcp).setVisibility(provider.isPCP() ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.wp_provider_detail_pin).setVisibility(provider.shouldShowPin() ? View.VISIBLE : View.GONE);

        setText(R.id.wp_provider_detail_specialty, provider.shouldShowSubtitle() ? provider.getSpecialty() : null);
        String visitDate = provider.getVisitDate();
        setText(R.id.wp_provider_detail_visit_date, StringUtil.isNullOrWhiteSpace(visitDate) ? null
                : context.getString(R.string.wp_provider_detail_last_seen, visitDate));
        String phone = provider.showSecondaryPhoneView() ? provider.getPhoneNumber() : null;
        TextView phoneView = setText(R.id.wp_provider_detail_phone, phone);
        if (canDial && !StringUtil.isNullOrWhiteSpace(phone)) {
            phoneView.setOnClickListener(v -> v.getContext().startActivity(
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone)))));
        }
        setText(R.id.wp_provider_detail_note, provider.getNote());

        ImageView image = mView.findViewById(R.id.wp_provider_detail_image);
        if (StringUtil.isNullOrWhiteSpace(provider.getImageDownloadURL())) {
            image.setVisibility(View.GONE);
        } else {
            Picasso.get().load(provider.getImageDownloadURL()).into(image);
            if (provider.shouldTintImageBlue()) {
                image.setColorFilter(IMAGE_TINT, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private TextView setText(int id, String text) {
        TextView view = mView.findViewById(id);
        view.setText(text);
        view.setVisibility(StringUtil.isNullOrWhiteSpace(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    public View getView() {
        return mView;
    }
}
