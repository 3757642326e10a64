/*
 * Shows a clickable banner when location access or Bluetooth is off, and opens the
 * start-permissions activity class from the app factory when it is tapped. The view inflates its
 * layout and applies its colors in init, then stays invisible until a caller runs
 * checkForNeededAction. That method picks the message for the current device state and shows or
 * hides the banner. Text and colors can come from XML attributes, and zero colors fall back to app
 * color resources.
 */
package com.evmetia.medinav3.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.utils.SysHelper;

/**
 * A view that tells users their bluetooth/location services aren't activated.
 * Once the user clicks this view, the app opens the start permissions activity.
 */
public class ActionNeededView extends LinearLayout {

    private TextView mActionTextView;
    private String mActionText;
    private int mBackgroundColor;
    private int mTextColor;

    public ActionNeededView(Context context) {
        super(context);
        init();
    }

    public ActionNeededView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.ActionNeededView);
        // Both colors default to 0 when the attribute is absent; init treats 0 as unset
        // and substitutes a color resolved from the app color resources.
        mBackgroundColor = attribute.getInt(R.styleable.ActionNeededView_actionBackground, 0);
        mTextColor = attribute.getInt(R.styleable.ActionNeededView_actionTextColor, 0);
        mActionText = attribute.getString(R.styleable.ActionNeededView_actionText);
        attribute.recycle();
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void checkForNeededAction() {
        boolean isLocationEnabled = SysHelper.isLocationEnabledAndPermited(getContext());
        // On emulators Bluetooth always counts as on, so only the location state can make the
        // banner appear there.
        boolean isBluetoothOn = SysHelper.isBluetoothEnabled() || SysHelper.isEmulator();//always on on emulators.

        if (!isLocationEnabled || !isBluetoothOn) {
            // Picks one of three messages. Both off gives the combined message, and location off
            // with Bluetooth on gives the location message. The remaining case, location on with
            // Bluetooth off, gives the Bluetooth message.
            if (!isLocationEnabled && !isBluetoothOn) {
                mActionText = getResources().getString(R.string.messageActionNeededBluetoothLocation);
            } else if (!isLocationEnabled) {
                mActionText = getResources().getString(R.string.messageActionNeededLocation);
            } else {
                mActionText = getResources().getString(R.string.messageActionNeededBluetooth);
            }

            mActionTextView = this.findViewById(R.id.action_needed_text);
            mActionTextView.setText(mActionText);
            setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the banner keeps its layout space while hidden.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the stored text into the label without rechecking device state; before any check that
     * text is whatever the actionText attribute gave, or null.
     */
    public void setText() {
        mActionTextView = this.findViewById(R.id.action_needed_text);
        mActionTextView.setText(mActionText);
    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_action_needed, this);

        // Starts hidden; only checkForNeededAction makes it visible.
        setVisibility(View.INVISIBLE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = ActionNeededView.this.getContext();
                Intent intent = new Intent(ctx, App.factory().get(BaseClassFactory.CLASS_START_PERMISSIONS_ACTIVITY));
                ctx.startActivity(intent);
            }
        });

        if (0 == mBackgroundColor) {
            mBackgroundColor = getResources().getColor(R.color.action_needed_background);
        }

        if (0 == mTextColor) {
            mTextColor = getResources().getColor(R.color.white);
        }

        setBackgroundColor(mBackgroundColor);

        mActionTextView = view.findViewById(R.id.action_needed_text);
        mActionTextView.setTextColor(mTextColor);
    }
}
