package epic.mychart.android.library.prelogin;

import android.view.View;
import android.widget.AdapterView;

class PreferredProvidersItemClickListener implements AdapterView.OnItemClickListener
{
    final PreferredProvidersActivity activity;

    PreferredProvidersItemClickListener(PreferredProvidersActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l)
    {
        // A position past the end of the provider list reloads the providers.
        if (position >= activity.providerList.getCount())
        {
            activity.reloadProviders();
        }
        // Otherwise, a provider was selected; ignore it while busy.
        else if (!activity.busy)
        {
            // The item is cast to WebServer, so the adapter must hold only WebServer items below
            // its count.
            activity.selectProvider((WebServer) activity.providerList.getItem(position), position);
        }
    }
}
