/*
 * Shows either a remote page or inline HTML in a WebView, configured by the fragment's arguments,
 * with an optional Continue button. Every show or resume blanks the WebView and, 500 ms later,
 * loads the URL when the network is up, otherwise the inline HTML. When Continue is enabled, links
 * outside the alert pages open in another app. Tapping Continue logs an analytics event, then
 * either records the selected venue's campus and dismisses the dialog fragment tagged
 * "SplashDialogFragment", or finishes the activity. A detach that is not a configuration change
 * dismisses that dialog and notifies the cancel listener.
 */
package com.evmetia.medinav3.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.WebViewDialogFragment;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.utils.SysHelper;

import java.util.Objects;

public class MainWebViewFragment extends BaseAppFragment implements View.OnClickListener {

	private static final String TAG = MainWebViewFragment.class.getSimpleName();
    private View containerView;
	/**
	 * Both come from the arguments; url wins only while the network is available, and htmlData is
	 * the fallback.
	 */
	private String url,htmlData;
    private Boolean enableContinueButton = false;
    private CancelledWebViewListener cancelledWebViewListener;
    /**
     * Decides what Continue does: dismiss the hosting dialog fragment (true) or finish the
     * activity (false).
     */
    private boolean fromDialog;

    public MainWebViewFragment() {
		// The instance and its fields survive configuration changes, but the view is rebuilt, so
		// onCreateView runs initialize again.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		containerView = inflater.inflate(R.layout.fragment_main_webview, container, false);
		// Must run after containerView is inflated, because initialize looks the Continue button
		// up inside it.
		initialize(getArguments());
		return containerView;
	}

	private void initialize(Bundle args) {
		// Without arguments the fields keep their values, so a fresh fragment hides the button and
		// reloadPage loads nothing.
		if (args != null) {
			url = args.getString("url");
			htmlData = args.getString("htmlData");
            enableContinueButton = args.getBoolean("enableContinueButton", false);
            fromDialog = args.getBoolean("fromDialog", false);
		}

		TextView txtWebButton = containerView.findViewById(R.id.txtWebButton);
		txtWebButton.setVisibility(!enableContinueButton ? View.GONE : View.VISIBLE);
		txtWebButton.setOnClickListener(this);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		reloadPage();
	}	

	@Override
	public void onResume() {
		super.onResume();
		reloadPage();
	}
	
	private void reloadPage() {
        // Blanking first keeps the previous page from showing during the 500 ms wait before the
        // real load.
        if (getView() != null) {
            ((WebView) getView().findViewById(R.id.webPage)).loadUrl("about:blank");
        }
		if (getView() != null && (url != null || htmlData != null)) {
            // The handler uses the calling thread's looper. The view may be gone when the runnable
            // fires, so loadWebPage checks getView again.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						loadWebPage(url, htmlData);
					}
				}, 500);

		}
	}

	private void loadWebPage(String url, String htmlData) {
		if (getView() == null) return;		
		
        // Each load installs new clients and settings on the same WebView, replacing the ones set
        // by earlier loads.
        WebView webPage = getView().findViewById(R.id.webPage);
		webPage.setWebChromeClient(new WebChromeClient());
		webPage.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.d(TAG,"onPageStarted URL = " + url);
					if (getView() != null){
                        getView().findViewById(R.id.progressWebPageLoad).setVisibility(View.VISIBLE);
					}
                    super.onPageStarted(view, url, favicon);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// With Continue enabled, a tapped URL without "cxt-mobile-alerts" is sent to
					// an ACTION_VIEW intent, and returning true stops the WebView from loading it.
					// Returning false lets the WebView load it. With Continue disabled, every link
					// stays inside the WebView.
					if(enableContinueButton && !url.contains("cxt-mobile-alerts")){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                    return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.d(TAG,"onPageFinished URL = " + url);
					if (getView() != null){
                        // INVISIBLE hides the spinner but keeps its layout space.
                        getView().findViewById(R.id.progressWebPageLoad).setVisibility(View.INVISIBLE);
                        super.onPageFinished(view, url);
					}
					
				}
		});
		// This replaces the plain WebChromeClient set above, so JavaScript alerts are shown as a
		// native dialog instead.
		webPage.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				new AlertDialog.Builder(getActivity())
						.setTitle(null)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() 
								{
 									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										// The OK button confirms the JsResult; a cancel by
										// back press cancels it.
										result.confirm();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										result.cancel();
									}
								})
						.setCancelable(true)
						.create()
						.show();
			
				// Returning true tells the WebView the app handles the alert, and the page's
				// script waits until the JsResult is confirmed or cancelled.
				return true;
			}
		});
		
		// Loaded pages may depend on scripts and DOM storage, so both are enabled before loading.
		webPage.getSettings().setJavaScriptEnabled(true);
		webPage.getSettings().setDomStorageEnabled(true);

		// Example: with a URL but no network, a non-empty htmlData is shown instead. If htmlData
		// is also empty, the WebView stays on about:blank.
		if (!TextUtils.isEmpty(url) && SysHelper.isNetworkAvailable(App.get())) {
            webPage.loadUrl(url);
		} else if (!TextUtils.isEmpty(htmlData)) {
            webPage.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
		}
	}

    @Override
    public void onClick(View v){
        // Does nothing when Continue is disabled; the button is also hidden in that case.
        if(enableContinueButton){
            AnalyticsKit.logEvent(AnalyticsEventType.EmergencyAlertContinue);
            if(fromDialog) {
                AlertMessageManager.getInstance().addCampus(App.helper().getSelectedVenue().getID());
                dismissAlertDialog();
            } else {
                // Throws NullPointerException if the fragment is no longer attached to an
                // activity.
                Objects.requireNonNull(getActivity()).finish();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retained instance outlives a rotation, so a configuration change is not treated as
        // the user leaving.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        // Apart from configuration changes this runs on every detach, not only after Continue, so
        // the listener also fires when the user leaves another way.
        dismissAlertDialog(); // in AlertDialog case dismiss alert dialog
        if(cancelledWebViewListener != null){
            cancelledWebViewListener.onCancelled();
        }
    }

    /**
     * The listener is a plain field, not an argument, so the caller has to set it on this
     * instance.
     */
    public void setCancelledWebViewListener(CancelledWebViewListener cancelledWebViewListener) {
        this.cancelledWebViewListener = cancelledWebViewListener;
    }

    public interface CancelledWebViewListener{
        void onCancelled();
    }

    private void dismissAlertDialog() {
        WebViewDialogFragment webViewDialogFragment = (WebViewDialogFragment)
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentByTag("SplashDialogFragment");
        // Nothing happens when no fragment has that tag.
        if(webViewDialogFragment != null){
            webViewDialogFragment.dismiss();
        }
    }
}
