package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A web view inside a layout, for rich text that is part of a screen rather than a page of its own.
 */
public class InlineWebViewContainer extends FrameLayout {
    private final WebView mWebView;

    public InlineWebViewContainer(Context context) {
        this(context, null);
    }

    public InlineWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void loadHtml(String html) {
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
