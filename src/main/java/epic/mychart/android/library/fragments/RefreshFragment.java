package epic.mychart.android.library.fragments;

/**
 * A post-login fragment whose content is reloaded by its own refresh listeners.
 */
public abstract class RefreshFragment extends BaseFragment {
}
