package com.brivitra.patientengagement.homepage.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The person's whole menu, which the quick links' "View all" opens: the person's features from the
 * homepage menus, each opening as its quick link does.
 */
public class MenuFragment extends ListFragment {

    private static final String KEY_PATIENT_CONTEXT = "KEY_PATIENT_CONTEXT";

    private PatientContext mPatientContext;
    private MenuItem[] mFeatures = new MenuItem[0];

    public static MenuFragment newInstance(PatientContext patientContext) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPatientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT);
        MenusLiveModel menusLiveModel = new ViewModelProvider(this).get(MenusLiveModel.class);
        menusLiveModel.getQuickLinkMenus(requireContext().getApplicationContext(), mPatientContext).observe(getViewLifecycleOwner(), menus -> {
            MenuItem[] features = menusLiveModel.getFeatures(mPatientContext.getPatient().getIdentifier());
            mFeatures = features != null ? features : new MenuItem[0];
            List<CharSequence> names = new ArrayList<>();
            for (MenuItem feature : mFeatures) {
                names.add(feature.getDisplayText());
            }
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        });
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        IDeepLinkComponentAPI component = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
        if (component != null) {
            component.launchActivity(requireContext(), mPatientContext.getPatient(), mFeatures[position].getLaunchUri(), null);
        }
    }
}
