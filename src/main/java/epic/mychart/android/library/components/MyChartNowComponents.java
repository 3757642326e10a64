package epic.mychart.android.library.components;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;

/**
 * Lets a host app embed a component's fragment (e.g. the MyChart Now screen): the wrapper is the
 * component's host, opening each screen the component launches in a screen of its own.
 */
public class MyChartNowComponents {

    private MyChartNowComponents() {
    }

    public static Fragment wrapFragment(Fragment fragment) {
        HostFragment host = new HostFragment();
        host.mContent = fragment;
        return host;
    }

    /**
     * Shows the wrapped fragment and hosts it.
     */
    public static class HostFragment extends Fragment implements IComponentHost {
        Fragment mContent;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(R.id.wp_now_component_host);
            return layout;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            if (savedInstanceState == null && mContent != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.wp_now_component_host, mContent).commit();
            }
        }

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType type) {
            if (getContext() != null) {
                startActivity(ComponentActivity.makeIntent(getContext(), fragment));
            }
        }

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) {
            launchComponentFragment(fragment, type);
        }

        @Override
        public void closeComponentFragment(int containerViewId) {
            Fragment fragment = getChildFragmentManager().findFragmentById(containerViewId);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        @Override
        public void setComponentTitle(String title) {
            if (getActivity() != null) {
                getActivity().setTitle(title);
            }
        }

        @Override
        public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException exception) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException exception) {
            handleWebServiceTaskFailed(exception);
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }

        @Override
        public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
        }
    }
}
