/*
 * Callback for a completed token request. It passes the returned token and expiry to
 * ShareEverywhereFragment.onObtainedShareToken, along with the accessor name captured when the
 * request was made.
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

class ShareTokenCompleteListener implements OnWebServiceCompleteListener<ShareToken> {
    final ShareEverywhereFragment fragment;
    final String accessorName;
    ShareTokenCompleteListener(ShareEverywhereFragment fragment, String accessorName) {
        this.fragment = fragment;
        this.accessorName = accessorName;
    }
    @Override
    public void onWebServiceComplete(ShareToken shareToken) {
        fragment.onObtainedShareToken(shareToken.getShareToken(),
                shareToken.getExpiration(), accessorName);
    }
}
