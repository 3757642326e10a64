/*
 * Forwards a click on a server row to LoginPageState.onServerItemClicked, together with the row's
 * view holder, the clicked view and the WebServer this listener was built for.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;

class ServerItemClickListener implements View.OnClickListener {
    final LoginPageState owner;
    final LoginPageState.LoginViewHolder serverItem;
    final WebServer server;

    ServerItemClickListener(final LoginPageState owner, final LoginPageState.LoginViewHolder serverItem, final WebServer server) {
        this.owner = owner;
        this.serverItem = serverItem;
        this.server = server;
    }

    @Override
    public void onClick(final View view) {
        owner.onServerItemClicked(serverItem, view, server);
    }
}
