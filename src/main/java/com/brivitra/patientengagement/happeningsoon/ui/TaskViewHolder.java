/*
 * Holds the views of one task status row in a RecyclerView and fills them from a TaskDetails. The
 * constructor looks up the child views once and saves the status text's original colors. bind then
 * sets the status icon and text, colors them from the current organization's theme when there is
 * one, and shows or hides the documenting-provider line together with its click action. Holders
 * are reused for different tasks, so bind sets visibility, listener and text color on both
 * branches of its checks.
 */
package com.brivitra.patientengagement.happeningsoon.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.ui.callbacks.ClickHandler;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.TaskDetails;

public class TaskViewHolder extends RecyclerView.ViewHolder {
    private View rowView;
    private TextView statusText;
    private TextView providerText;
    private ImageView statusIcon, providerChevron;
    /**
     * Saved by bindViews from the layout, before any bind changes them, and used to restore tasks
     * that have no status.
     */
    private ColorStateList defaultStatusTextColors;

    public TaskViewHolder( View rowView ) {
        super( rowView );
        this.rowView = rowView;

        bindViews();
    }

    private void bindViews() {
        statusIcon = rowView.findViewById( R.id.event_details_task_status_icon );
        statusText = rowView.findViewById( R.id.event_details_task_status_text );
        defaultStatusTextColors = statusText.getTextColors();

        providerText = rowView.findViewById( R.id.event_details_task_status_provider );
        providerChevron = rowView.findViewById( R.id.event_details_task_status_provider_chevron );
    }

    /**
     * Tints whatever drawable the view holds when called, so it must run after the image is set,
     * and the view must already have a drawable.
     */
    public static void tintIcon( ImageView view, int tintColor ) {
        Drawable icon = view.getDrawable().mutate();
        // SRC_ATOP keeps the drawable's shape and paints the tint over it. The drawable is mutated
        // first so the tint does not carry over to other users of the resource.
        icon.setColorFilter( (new PorterDuffColorFilter( tintColor, PorterDuff.Mode.SRC_ATOP )) );
    }

    public void bind( TaskDetails taskDetails, EncounterContext context, ClickHandler clickHandler ) {
        // May be null; then the status text color and the status icon tint are left as they are.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // A null status restores the default text color, so recycled rows do not keep a previous
        // task's color.
        if (taskDetails.getStatus() != null) {
            if (theme != null)
            {
                // COMPLETED takes the positive branded color and every other non-null status takes
                // the negative one.
                if (taskDetails.getStatus() == TaskDetails.TaskStatus.COMPLETED )
                statusText.setTextColor( theme.getBrandedColor( itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR ) );
                else{
                    statusText.setTextColor( theme.getBrandedColor( itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR ) );
                }
            }
        }
        else {
            statusText.setTextColor( defaultStatusTextColors );
        }


        // A fresh drawable is set on each bind, which drops any earlier tint; the provider branch
        // below tints this new image, so this line must come first.
        statusIcon.setImageResource(taskDetails.getStatusIcon());
        statusText.setText( taskDetails.getStatusText( rowView.getContext() ) );

        if (taskDetails.getDocumentingProvider() != null) {
            providerText.setText( rowView.getContext().getString( R.string.wp_happening_soon_task_details_documented_by, taskDetails.getDocumentingProvider().getDisplayName() ) );
            providerText.setVisibility( View.VISIBLE );
            providerChevron.setVisibility( View.VISIBLE );
            // Reset on every bind so a recycled row always shows the subtle color here.
            providerText.setTextColor( rowView.getContext().getResources().getColor( R.color.wp_SubtleTextColor ) );

            tintIcon( providerChevron, rowView.getContext().getResources().getColor( R.color.wp_SubtleTextColor ) );

            // The status icon is tinted only when a documenting provider exists and a theme is
            // present.
            if (theme != null)
            {
                if (taskDetails.getStatus() == TaskDetails.TaskStatus.COMPLETED )
                    tintIcon(statusIcon, theme.getBrandedColor( itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR ) );
                else{
                    tintIcon(statusIcon, theme.getBrandedColor( itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR ) );
                }
            }
            // The listener captures this task, and a later bind replaces it.
            rowView.setOnClickListener( (v) -> clickHandler.onProviderClicked( taskDetails.getProviderInfo() ) );
        }
        else {
            providerText.setVisibility( View.GONE );
            providerChevron.setVisibility( View.GONE );
            // Clears the listener so a recycled row does not open the previous task's provider.
            rowView.setOnClickListener( null );
        }
    }
}
