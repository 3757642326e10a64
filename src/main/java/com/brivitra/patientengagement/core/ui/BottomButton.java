/*
 * Draws a full-width action button as a custom View that animates between an expanded rounded bar
 * with icon and text and a collapsed circle at one end: the right end in left-to-right layouts,
 * the left end in right-to-left ones. A single progress value from 0 to 1 drives the whole shape.
 * An ObjectAnimator sets it through the public setAnimation setter, and updateButtonSize turns it
 * into the button bounds, corner rounding, fitted text size and text and icon positions. onDraw,
 * the touch handler and the outline provider all read those results. Scroll listeners attached to
 * a RecyclerView, ScrollView or ListView call expandButton at the top of the content and
 * shrinkButton after scrolling down past a threshold, unless TalkBack is on. A click is reported
 * through callOnClick when a press starts and ends inside the button bounds.
 */
package com.brivitra.patientengagement.core.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class BottomButton extends View
{
    /**
     * POSITIVE fills the button with the brand's positive color; SECONDARY_NEGATIVE paints white
     * with an outline and uses the brand's negative text color.
     */
    public enum BottomButtonStyle
    {
        POSITIVE,
        SECONDARY_NEGATIVE
    }
    private BottomButtonStyle _style;
    /**
     * Kept so that a new expand or shrink can cancel an animation that is still running.
     */
    private ObjectAnimator _currentAnimator;
    /**
     * Target state of the last expand or shrink request, not the current progress; it turns
     * repeated requests in the same direction into no-ops.
     */
    private boolean _expanded;

    //Needs to be set to maximum font size of bottom button text
    private static final float MAX_TEXT_SIZE = 16;
    /**
     * Smallest size in sp that the fitting loop in updateButtonSize tries before it falls back to
     * ellipsizing.
     */
    private static final float MIN_TEXT_SIZE = 8;

    /**
     * _text as drawn: the same string, or an ellipsized copy when it does not fit even at
     * MIN_TEXT_SIZE.
     */
    private String _visibleText;
    /**
     * Gap in pixels between the view edges and the drawn button on every side, also subtracted as
     * text padding.
     */
    private int _buttonMargin;
    private int _buttonCornerRadius;
    /**
     * Full view height: the bottom button dimension plus one margin above and one below.
     */
    private int _buttonHeight;
    private float _textOffsetY;
    /**
     * Vertical centre of the text's glyph bounds relative to the baseline, usually negative
     * because glyphs sit above the baseline.
     */
    private float _textCenterOffsetY;
    private int _iconOffsetY;
    private int _iconSize;
    private int _iconMargin;
    /**
     * Drawn text width in px, capped at the available width after ellipsizing; used to centre text
     * and icon as one block.
     */
    private float _textWidth;
    private int _backgroundColor;

    /**
     * Set equal to _backgroundColor in initialize and applied while a touch is held down.
     */
    private int _backgroundPressedColor;
    private int _backgroundDisabledColor;

    /**
     * The visible button inside the view, in view coordinates; hit-testing, the outline clip and
     * all centring use it rather than the view size.
     */
    private RectF _buttonBounds;

    /**
     * Corner radius given to the outline provider: half the inner height when collapsed,
     * _buttonCornerRadius when expanded.
     */
    private float _buttonRounding;
    /**
     * 0 is fully collapsed and 1 fully expanded; values in between come from the animator.
     */
    private float _animationProgress;

    private String _text = "";
    private TextPaint _textPaint;
    private Drawable _iconDrawable;
    private Paint _backgroundPaint;
    private Paint _backgroundOutlinePaint;
    private Rect _textViewBounds;
    private boolean _isRtl;
    private ViewTreeObserver.OnScrollChangedListener _scrollChangedListener;
    /**
     * Records that onDetachedFromWindow removed the listener, so that onAttachedToWindow re-adds
     * it once and not twice.
     */
    private boolean _scrollChangedListenerRemoved;

    public BottomButton(Context context)
    {
        this(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so initialize runs exactly once however the view is
     * created.
     */
    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Updates the button text and redraws it without requesting a layout pass. Given that this
     * button will be watching lists/tables and may be animating during a layout, layout should
     * not be unnecessarily triggered.
     *
     * @param value The new text to use for the button
     */
    public void setText(String value)
    {
        // The text is painted on the canvas rather than held by a text view, so it is also set as
        // the content description for accessibility services to read.
        String contentDescription = value;
        setContentDescription(contentDescription);

        _text = value;
        // value must not be null; updateButtonSize measures it.
        updateButtonSize();

        invalidate();
    }

    public void setText(int stringResourceId)
    {
        // toString drops any styling the string resource carries.
        String stringValue = getContext().getText(stringResourceId).toString();
        setText(stringValue);
    }

    private void updateTextOffsetY()
    {
        // Gives the baseline that centres the glyph bounds on the button's centre line: with a
        // centre of 50 and a glyph centre of -6, the text is drawn at baseline 56.
        _textOffsetY = _buttonBounds.centerY() - _textCenterOffsetY;
    }

    /**
     * Updates the icon of the button without requesting a layout pass. Given that this button
     * will be watching lists/tables and may be animating during a layout, layout should not be
     * unnecessarily triggered.
     *
     * @param resourceId The resource containing the new image to render for this button.
     */
    public void setDrawable(int resourceId)
    {
        Drawable resourceDrawable = null;
        if(resourceId != 0){
            // The cast requires a bitmap resource, because its bitmap is rescaled below.
            resourceDrawable = (BitmapDrawable) getResources().getDrawable(resourceId);
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (resourceDrawable != null && theme != null)
        {
            _iconMargin = getResources().getDimensionPixelOffset(R.dimen.wp_general_margin_half);
            _iconSize = (int) getResources().getDimension(R.dimen.wp_general_bottom_button_image_size);
            // Rescales the bitmap to an _iconSize square and tints it with the theme's positive
            // button text color. The new size and margin reach text fitting only on the next
            // updateButtonSize call, which comes from measuring, setText or an animation step.
            _iconDrawable = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(((BitmapDrawable) resourceDrawable).getBitmap(), _iconSize, _iconSize, true));
            UiUtil.colorifyDrawable(_iconDrawable, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
        }
        else
        {
            // With no icon or no theme, size and margin drop to zero so text centring and the
            // available text width ignore the icon; they are restored if an icon is set later.
            _iconDrawable = null;
            _iconMargin = 0;
            _iconSize = 0;
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Disabling swaps the fill to the unbranded disabled color, and enabling restores the
        // normal one; onTouchEvent ignores every event while the button is disabled.
        super.setEnabled(enabled);
        if (enabled)
        {
            _backgroundPaint.setColor(_backgroundColor);
        }
        else
        {
            _backgroundPaint.setColor(_backgroundDisabledColor);
        }
        invalidate();
    }

    private void initialize(Context context, AttributeSet attrs)
    {
        // Direction comes from a resource flag, not from the view's layout direction. It decides
        // which end the collapsed button sits at and whether the icon comes before or after the
        // text.
        _isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);

        _buttonMargin = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_margin);
        _buttonCornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_button_corner_radius);
        _buttonHeight = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_bottom_button_height) + (_buttonMargin * 2);
        _iconMargin = context.getResources().getDimensionPixelOffset(R.dimen.wp_general_margin_half);
        _iconSize = (int) getResources().getDimension(R.dimen.wp_general_bottom_button_image_size);

        _buttonBounds = new RectF();
        _textViewBounds = new Rect();

        // set colors based on brand
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme the three colors stay 0, which is fully transparent.
        if (theme != null)
        {
            _backgroundColor =  theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            _backgroundPressedColor =  _backgroundColor;
            _backgroundDisabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor); //this color is not branded
        }

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(_backgroundColor);
        _backgroundPaint.setAntiAlias(true);

        _backgroundOutlinePaint = new Paint();
        _backgroundOutlinePaint.setColor(_backgroundColor);
        _backgroundOutlinePaint.setAntiAlias(true);
        _backgroundOutlinePaint.setStyle(Paint.Style.STROKE);
        // Only the SECONDARY_NEGATIVE style draws with this 20dp stroke.
        _backgroundOutlinePaint.setStrokeWidth(UiUtil.convertDPtoPX(getContext(),20));


        // Must exist before setStyle runs, because setStyle sets its color.
        _textPaint = getPaintFromTextStyle(getContext(), R.style.WP_Text_Button_Big);
        setStyle(BottomButtonStyle.POSITIVE);

        // With clipping to the outline on, everything onDraw paints is cut to the rounded
        // _buttonBounds. This clip is what makes the full-view rectangle in onDraw appear as a bar
        // or circle. setAnimation calls invalidateOutline so the clip follows each animation step.
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                // this outline provider handles our button rounding, setting the corner radius here changes
                // the appearance of the rounded corners when the button is at different sizes
                outline.setRoundRect((int) _buttonBounds.left,
                                     (int) _buttonBounds.top,
                                     (int) _buttonBounds.right,
                                     (int) _buttonBounds.bottom,
                                     _buttonRounding);
            }
        };
        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);
        setElevation(getContext().getResources().getDimensionPixelSize(R.dimen.cardview_default_elevation));

        if (attrs != null)
        {
            // Reads android:src from the layout XML as a raw resource id; it is 0 when absent,
            // which setDrawable treats as no icon.
            int iconResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            int[] androidAttributes = {android.R.attr.text};
            TypedArray arr = context.obtainStyledAttributes(attrs, androidAttributes);
            // Both calls run before the first measure, so their sizing uses zero view dimensions
            // until onMeasure recomputes it.
            setText(arr.getText(0).toString());
            arr.recycle();
            setDrawable(iconResourceId);
        }

        _expanded = true;
        // Starts fully expanded with text alpha 255; invalidation is skipped because the view is
        // still being constructed.
        setAnimation(1.0f, false);
    }

    /**
     * Colors change only when a theme exists; otherwise only the style field changes. In
     * SECONDARY_NEGATIVE the text, fill and outline paints all take the negative text color, and
     * onDraw paints white underneath.
     */
    public void setStyle(BottomButtonStyle style)
    {
        _style = style;
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            switch (style)
            {
                case POSITIVE:
                    _backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    _textPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                    _backgroundPaint.setColor(_backgroundColor);
                    _backgroundOutlinePaint.setColor(_backgroundColor);
                    break;
                case SECONDARY_NEGATIVE:
                    _backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
                    _textPaint.setColor(_backgroundColor);
                    _backgroundPaint.setColor(_backgroundColor);
                    _backgroundOutlinePaint.setColor(_backgroundColor);
                    break;
            }
        }
        invalidate();

    }

    /**
     * Builds a paint from a text appearance style, with the size in px (0 if missing), the bold
     * and italic flags from textStyle, and the color (black if missing). updateButtonSize's
     * fitting later replaces the size, and setStyle replaces the color when a theme exists.
     */
    private static TextPaint getPaintFromTextStyle(Context context, int textStyleResId)
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        TypedArray arr = context.obtainStyledAttributes(textStyleResId,
                new int[]{android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor});
        textPaint.setTextSize(arr.getDimensionPixelSize(0, 0));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, arr.getInt(1, Typeface.NORMAL)));
        textPaint.setColor(arr.getColor(2, Color.BLACK));
        arr.recycle();
        return textPaint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The desired size is _buttonHeight on both axes. With a match_parent or exact width, the
        // parent's size wins, so the button's width normally comes from the layout.
        int measuredWidth = resolveSizeAndState(_buttonHeight, widthMeasureSpec, 1);
        int measuredHeight = resolveSizeAndState(_buttonHeight, heightMeasureSpec, 1);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Bounds and text fitting read the measured size, so they are recomputed once that size is
        // set.
        updateButtonSize();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (_style == BottomButtonStyle.POSITIVE)
        {
            // Fills the whole view; the outline clip trims this to the current rounded button
            // bounds.
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), _backgroundPaint);
        }
        else if (_style == BottomButtonStyle.SECONDARY_NEGATIVE)
        {
            // Background
            canvas.drawColor(Color.WHITE);
            // Paints white first so the negative-colored text stands out, then strokes a rounded
            // rectangle along the view edge; the outline clip limits what shows.
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),_buttonCornerRadius,_buttonCornerRadius,_backgroundOutlinePaint);
        }

        // Text and icon are centred as one block whose width is (icon + margin) * progress + text.
        // In left-to-right layouts the icon comes first: with left 16, width 368, icon 24, margin
        // 8 and text 100 at progress 1, the block is 132 wide, the icon sits at 134 and the text
        // at 166. At progress 0 the icon is centred alone, and the text, now transparent, is
        // centred too.
        int textXOffset;
        int iconXOffset;
        if (_isRtl)
        {
            // Mirrored: the text starts the block, and the icon follows after the text and margin
            // (text at 134, icon at 242 in the same example).
            textXOffset = (int) (
                    _buttonBounds.left
                   +(_buttonBounds.width() - ((_iconSize + _iconMargin)* _animationProgress + _textWidth)) / 2.0f);
            iconXOffset = (int) ((int) (
                    _buttonBounds.left
                   +(_buttonBounds.width() - (_iconSize + (_iconMargin + _textWidth)* _animationProgress)) / 2.0f)
                   +(_textWidth + _iconMargin)* _animationProgress);
        }
        else
        {
            textXOffset = (int) ((int) (
                    _buttonBounds.left
                   +(_buttonBounds.width() - ((_iconSize + _iconMargin)* _animationProgress + _textWidth)) / 2.0f)
                   +(_iconSize + _iconMargin)* _animationProgress);
            iconXOffset = (int) (
                    _buttonBounds.left
                   +(_buttonBounds.width() - (_iconSize + (_iconMargin + _textWidth)* _animationProgress)) / 2.0f);
        }

        //Text
        canvas.drawText(_visibleText, textXOffset, _textOffsetY, _textPaint);

        //Icon
        if (_iconDrawable != null)
        {
            // Bounds are reset on every frame because the x position moves with the animation.
            _iconDrawable.setBounds(iconXOffset, _iconOffsetY, iconXOffset + _iconSize, _iconOffsetY + _iconSize);
            _iconDrawable.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            // Returning false while disabled leaves the event to the views beneath.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Only presses inside the visible button are claimed. A DOWN in the margin or beside a
            // collapsed button returns false below, so the rest of that gesture is not delivered
            // here.
            if (_buttonBounds.contains(event.getX(), event.getY()))
            {
                _backgroundPaint.setColor(_backgroundPressedColor);
                invalidate();
                return true;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // A click fires only if the finger lifts inside the button bounds; the normal color is
            // restored either way.
            boolean pressHandled = false;
            if (_buttonBounds.contains(event.getX(), event.getY()))
            {
                playSoundEffect(SoundEffectConstants.CLICK);
                callOnClick();
                pressHandled = true;
            }
            _backgroundPaint.setColor(_backgroundColor);
            invalidate();
            return pressHandled;
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            _backgroundPaint.setColor(_backgroundColor);
            invalidate();
            return true;
        }

        // Other actions, such as moves, return false without changing any state.
        return false;
    }

    public void expandButton()
    {
        if (_expanded)
        {
            return;
        }

        _expanded = true;
        // Animates from the current progress, so reversing a shrink midway continues from where it
        // stopped instead of jumping.
        doAnimation(_animationProgress, 1.0f);
    }

    public void shrinkButton()
    {
        if (!_expanded)
        {
            return;
        }

        _expanded = false;
        doAnimation(_animationProgress, 0.0f);
    }

    private void doAnimation(float start, float end)
    {
        // Skips creating an animator when the progress already equals the target.
        if (start == end)
        {
            return;
        }

        if (_currentAnimator != null && _currentAnimator.isRunning())
        {
            // Cancelling keeps two animators from writing the progress at once; start was read
            // before this point, and cancelling leaves the progress at its last value.
            _currentAnimator.cancel();
        }

        // The property name "animation" resolves by reflection to the public setAnimation(float),
        // which is called each frame with values from start to end over 300ms after a 50ms delay.
        _currentAnimator = ObjectAnimator.ofFloat(this, "animation", start, end);
        _currentAnimator.setDuration(300);
        _currentAnimator.setStartDelay(50);
        _currentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        _currentAnimator.start();
    }

    @SuppressWarnings("unused") // Uses this value with reflection, which finds only public setters
    public void setAnimation(float animationProgress)
    {
        setAnimation(animationProgress, true);
    }

    private void setAnimation(float animationProgress, boolean invalidate)
    {
        _animationProgress = animationProgress;
        // Text fades with the progress: 0.5 gives alpha 127, and 0 makes the text fully
        // transparent while collapsed.
        _textPaint.setAlpha((int) (_animationProgress * 255));
        updateButtonSize();

        if (invalidate)
        {
            invalidate();
            // The outline depends on the bounds and rounding, so it is refreshed on every step to
            // keep the clip in step with the drawn size.
            invalidateOutline();
        }
    }

    private void updateButtonSize()
    {
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int smallDimension = measuredHeight - (_buttonMargin * 2);
        // The collapsed button is a square of the inner height, and the expanded one spans the
        // width between the margins; progress interpolates linearly between them. With height 100,
        // margin 16 and width 400, the inner height is 68, so the width is 68 at progress 0, 218
        // at 0.5 and 368 at 1.
        int targetWidth = (int) (smallDimension + _animationProgress * (measuredWidth - (_buttonMargin * 2) - smallDimension));

        float buttonLeft, buttonRight;
        // Right-to-left layouts keep the left edge fixed and left-to-right layouts keep the right
        // edge fixed, so the button collapses toward that end.
        if (_isRtl)
        {
            buttonLeft = _buttonMargin;
            buttonRight = _buttonMargin + targetWidth;
        }
        else
        {
            buttonRight = measuredWidth - _buttonMargin;
            buttonLeft = measuredWidth - (targetWidth + _buttonMargin);
        }
        _buttonBounds.set(buttonLeft, _buttonMargin, buttonRight,measuredHeight - _buttonMargin);

        int cornerSize = smallDimension / 2;
        // Rounding goes from half the inner height (34 in the example, which makes a circle) to
        // the configured corner radius.
        _buttonRounding = cornerSize + _animationProgress * ((float) _buttonCornerRadius - cornerSize);

        // Room for text after the icon, its margin and a margin on each side. When collapsed this
        // is often negative, so the text shrinks to the minimum and is ellipsized while alpha 0
        // hides it.
        float maxTextWidth = _buttonBounds.width() - _iconSize - _iconMargin - (_buttonMargin * 2);

        //Try to adjust text size, min text size is 8sp
        _visibleText = _text;
        // Tries 16sp, then 15sp and so on, stopping at the first size that fits. After measuring
        // at 8sp the size drops to 7 and the loop ends, so the paint is left at the last size
        // tried, which is the size drawn.
        float fontSize = MAX_TEXT_SIZE;
        do
        {
            _textPaint.setTextSize(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, getResources().getDisplayMetrics())
            );
            // _text starts empty, so this also runs before the first setText.
            _textPaint.getTextBounds(_text, 0,_text.length(), _textViewBounds);
            _textWidth = _textViewBounds.width();
            fontSize = fontSize - 1;
        }
        while(_textWidth> maxTextWidth && fontSize >= MIN_TEXT_SIZE);

        //Won't fit if reached min text size, we need to truncate (line length is too long)
        if (_textWidth> maxTextWidth)
        {
            // Cuts the text with an ellipsis at 8sp to the available width, and that width is then
            // used for centring.
            _visibleText = TextUtils.ellipsize(_text, _textPaint, maxTextWidth, TextUtils.TruncateAt.END).toString();
            _textWidth = maxTextWidth;
        }

        // Taken from the last bounds measured for the full _text, so an ellipsized text keeps the
        // same vertical centring.
        _textCenterOffsetY = _textViewBounds.exactCenterY();
        _iconOffsetY = (int) (_buttonBounds.centerY() - _iconSize / 2);
        updateTextOffsetY();
    }

    /**
     * Each call adds another scroll listener; it passes the scroll delta and the list's total
     * vertical scroll offset.
     */
    public void setRecyclerView(RecyclerView recyclerView)
    {
        // We don't want to hide the button, so don't attach this listener
        // if we expect that the user will be using TalkBack.
        if (!AccessibilityUtil.isTalkBackEnabled(getContext()) && recyclerView != null)
        {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    onViewScrolled(dy, recyclerView.computeVerticalScrollOffset());
                }
            });
        }
    }

    public void setScrollView(final ScrollView scrollView)
    {
        // We don't want to hide the button, so don't attach this listener
        // if we expect that the user will be using TalkBack.
        if (!AccessibilityUtil.isTalkBackEnabled(getContext()) && scrollView != null)
        {
            _scrollChangedListenerRemoved = false;
            _scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged()
                {
                    // Passes scrollY as both the delta and the offset, so any position past the
                    // threshold counts as scrolling down and shrinks the button, and only a return
                    // to 0 expands it.
                    onViewScrolled(scrollView.getScrollY(), scrollView.getScrollY());
                }
            };
            // Added to the scroll view's observer; detaching and attaching below remove and re-add
            // it through this view's own observer.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(_scrollChangedListener);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (_scrollChangedListener != null && _scrollChangedListenerRemoved)
        {
            getViewTreeObserver().addOnScrollChangedListener(_scrollChangedListener);
            _scrollChangedListenerRemoved = false;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (_scrollChangedListener != null && !_scrollChangedListenerRemoved)
        {
            getViewTreeObserver().removeOnScrollChangedListener(_scrollChangedListener);
            _scrollChangedListenerRemoved = true;
        }
        super.onDetachedFromWindow();
    }

    
    /**
     * Scrolling back up does not expand the button; only an offset of exactly 0 does. With a 200px
     * threshold, scrolling down to 250 shrinks it, and it stays small until the top is reached.
     */
    private void onViewScrolled(int dy, int scrollOffset)
    {
        // We've reached the top of the scrolled view, so show the button
        if (scrollOffset == 0)
        {
            expandButton();
        }
        // We've passed the threshold (scrolled far enough down), so hide the button
        else if (dy > 0 && scrollOffset > getResources().getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold))
        {
            shrinkButton();
        }
    }

    @Deprecated // Prefer using the RecyclerView function listed
    public void setListView(ListView listView, int approxRowSize)
    {
        // We don't want to hide the button, so don't attach this listener
        // if we expect that the user will be using TalkBack.
        if (!AccessibilityUtil.isTalkBackEnabled(getContext()) && listView != null)
        {
            // setOnScrollListener replaces any listener already set on the list, since a ListView
            // keeps only one.
            listView.setOnScrollListener(new ListViewScrollListener(approxRowSize));
        }
    }
    
    /**
     * @deprecated Prefer using the RecyclerView function listed.
     */
    @Deprecated
    public void setGrowableListView(ListView listView, int approxRowSize)
    {
        // We don't want to hide the button, so don't attach this listener
        // if we expect that the user will be using TalkBack.
        if (!AccessibilityUtil.isTalkBackEnabled(getContext()) && listView != null)
        {
            listView.setOnScrollListener(new ListViewScrollListener(approxRowSize));
        }
    }

    /**
     * Estimates the scroll position as the first visible row index times the given row size, and
     * derives the delta from the previous estimate.
     */
    private class ListViewScrollListener implements AbsListView.OnScrollListener
    {
        private int _approxRowSize;
        private int _lastY;

        ListViewScrollListener(int approxRowSize)
        {
            _approxRowSize = approxRowSize;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // With 60px rows and item 5 first visible, yPos is 300, and if the last value was 240
            // the delta is 60. Scrolling within a row changes neither value, and the top is
            // detected only once item 0 is first.
            int yPos = _approxRowSize * firstVisibleItem; //This is only approximate, based on the given row size

            onViewScrolled(yPos - _lastY, yPos);

            _lastY = yPos;
        }
    }
}
