package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;

/**
 * Receives the outcome of a login started through WPAPIAuthentication. The login runs on behalf
 * of a FragmentActivity or a Fragment, one of which must be returned.
 */
public interface IWPOnLoginListener {

    void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink);

    Fragment getFragment();

    FragmentActivity getFragmentActivity();
}
