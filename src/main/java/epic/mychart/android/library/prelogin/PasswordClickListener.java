/*
 * Switches a login row to password sign-in: a click on the bound view hands that row's view holder
 * to the LoginPageState, which selects the PASSWORD auth method.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;

class PasswordClickListener implements View.OnClickListener {
    final LoginPageState owner;
    final LoginPageState.LoginViewHolder serverItem;

    PasswordClickListener(final LoginPageState owner, final LoginPageState.LoginViewHolder serverItem) {
        this.owner = owner;
        this.serverItem = serverItem;
    }

    @Override
    public void onClick(final View view) {
        owner.selectAuthMethod(serverItem, LoginPageState.AuthMethod.PASSWORD);
    }
}
