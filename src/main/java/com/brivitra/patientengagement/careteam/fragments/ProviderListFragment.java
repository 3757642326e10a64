package com.brivitra.patientengagement.careteam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.members.CareTeamBioData;
import com.brivitra.patientengagement.careteam.members.CareTeamListItem;
import com.brivitra.patientengagement.careteam.members.CareTeamMemberBio;
import com.brivitra.patientengagement.careteam.members.CareTeamProvider;
import com.brivitra.patientengagement.careteam.members.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.members.OptionMenu;
import com.brivitra.patientengagement.careteam.members.OutpatientCareTeamProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Full list of care team members: the treatment team of an encounter, or the outpatient care team
 * of a patient. An encounter provider opens its bio; an outpatient provider opens the detail
 * dialog.
 */
public class ProviderListFragment extends Fragment implements Observer<OptionMenu>, CareTeamViewModel.ErrorCallback,
        OutpatientProviderDetailFragment.ProviderDialogListener {

    private static final String KEY_PATIENT_CONTEXT =
            "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_SHOW_ALL =
            "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_SHOW_ALL";
    private static final String KEY_TITLE =
            "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_TITLE";

    RecyclerView recyclerView;
    ProviderAdapter adapter;

    private PatientContext patientContext;
    private boolean showAll;
    private String title;
    private LiveData<OptionMenu> menuLiveData;
    private View loadingView;
    private View errorView;

    /**
     * @param context an EncounterContext for the treatment team, or a PatientContext for the outpatient care team
     * @param showAll whether providers who are neither current nor featured are listed too
     * @param title the screen title
     */
    public static ProviderListFragment newInstance(@NonNull PatientContext context, boolean showAll, String title) {
        ProviderListFragment toReturn = new ProviderListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, context);
        args.putBoolean(KEY_SHOW_ALL, showAll);
        args.putString(KEY_TITLE, title);
        toReturn.setArguments(args);
        return toReturn;
    }

    @Nullable
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            showAll = getArguments().getBoolean(KEY_SHOW_ALL);
            title = getArguments().getString(KEY_TITLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_providerlist_fragment, container, false);
        recyclerView = view.findViewById(R.id.wp_careteam_providerlist_recyclerview);
        loadingView = view.findViewById(R.id.wp_careteam_providerlist_loadingview);
        errorView = view.findViewById(R.id.wp_careteam_providerlist_errortext);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProviderAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnLayoutChangeListener(new ProviderListLayoutListener(this, layoutManager));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
        if (patientContext == null || getActivity() == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        CareTeamViewModel model = new ViewModelProvider(getActivity()).get(CareTeamViewModel.class);
        if (patientContext instanceof EncounterContext) {
            menuLiveData = model.getEncounterOptionMenus(getContext(), (EncounterContext) patientContext, this);
        } else {
            menuLiveData = model.getPatientOptionMenus(getContext(), patientContext, this);
        }
        menuLiveData.observe(getViewLifecycleOwner(), this);
    }

    @Override
    public void onChanged(OptionMenu optionMenu) {
        if (optionMenu == null) {
            return;
        }
        optionMenu.setShowAll(showAll);
        optionMenu.refreshDisplayItems();
        loadingView.setVisibility(View.GONE);
        adapter.setItems(optionMenu.getDisplayItems());
    }

    @Override
    public void onError(WebServiceFailedException exception) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        IComponentHost host = getComponentHost();
        if ((host == null || !host.handleWebServiceTaskFailed(exception)) && errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProviderHidden() {
        if (menuLiveData != null && menuLiveData.getValue() != null) {
            onChanged(menuLiveData.getValue());
        }
    }

    @Override
    public void onProviderHideFailed() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_careteam_providerdetail_hide_error, Toast.LENGTH_SHORT).show();
        }
    }

    void onProviderClicked(CareTeamListItem item) {
        if (item instanceof OutpatientCareTeamProvider) {
            OutpatientCareTeamProvider provider = (OutpatientCareTeamProvider) item;
            OutpatientProviderDetailFragment dialog =
                    OutpatientProviderDetailFragment.newInstance(patientContext, provider, provider.isHiddenFromProviderList());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "ProviderListFragment.ProviderDetail");
        } else if (item instanceof CareTeamProvider && patientContext instanceof EncounterContext && getComponentHost() != null) {
            CareTeamProvider provider = (CareTeamProvider) item;
            EncounterContext encounterContext = (EncounterContext) patientContext;
            ProviderBioFragment fragment;
            if (provider instanceof CareTeamBioData) {
                fragment = ProviderBioFragment.newInstance(encounterContext, new CareTeamMemberBio((CareTeamBioData) provider), provider.isFeatured());
            } else {
                fragment = ProviderBioFragment.newInstance(encounterContext, provider.getProviderID(), provider.isFeatured());
            }
            getComponentHost().launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
        }
    }

    /**
     * One row per provider: name and roles.
     */
    static class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ProviderViewHolder> {
        private final ProviderListFragment fragment;
        private List<CareTeamListItem> items = new ArrayList<>();

        ProviderAdapter(ProviderListFragment fragment) {
            this.fragment = fragment;
        }

        void setItems(List<CareTeamListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProviderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wp_careteam_providerlist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ProviderViewHolder holder, int position) {
            CareTeamListItem item = items.get(position);
            holder.image.setProviderImage(item, item.getName(), fragment.patientContext);
            holder.name.setText(item.getName());
            holder.role.setText(item.getRolesText(holder.itemView.getContext()));
            holder.itemView.setOnClickListener(v -> fragment.onProviderClicked(item));
        }

        static class ProviderViewHolder extends RecyclerView.ViewHolder {
            final ProviderImageView image;
            final TextView name;
            final TextView role;

            ProviderViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.wp_careteam_providerlist_item_image);
                name = view.findViewById(R.id.wp_careteam_providerlist_item_name);
                role = view.findViewById(R.id.wp_careteam_providerlist_item_role);
            }
        }
    }
}
