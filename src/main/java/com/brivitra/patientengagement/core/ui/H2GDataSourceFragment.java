package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup telling which organizations a piece of data came from: the page's name as its title and
 * one line per organization, or, for data that organizations reported differently, the list of
 * those organizations.
 */
public class H2GDataSourceFragment extends DialogFragment {

    private static final String ARG_SOURCE = "source";
    private static final String ARG_ORGANIZATIONS = "organizations";
    private static final String ARG_IS_DATA_SOURCE = "isDataSource";
    private static final String ARG_IS_ON_WELCOME_PAGE = "isOnWelcomePage";

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> organizations, String source,
                                                    boolean isDataSource) {
        return newInstance(organizations, source, isDataSource, false, false);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> organizations, String source,
                                                    boolean isDataSource, boolean showsLastRefresh) {
        return newInstance(organizations, source, isDataSource, showsLastRefresh, false);
    }

    /**
     * @param isDataSource     True when the organizations are where the data came from; false when they
     *                         reported conflicting data.
     * @param showsLastRefresh True to show when each organization's data was last refreshed.
     * @param isOnWelcomePage  True when shown over the welcome page, which the popup leaves open.
     */
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> organizations, String source,
                                                    boolean isDataSource, boolean showsLastRefresh,
                                                    boolean isOnWelcomePage) {
        // The organizations are kept as display lines, so the popup can be recreated from its
        // arguments.
        ArrayList<String> lines = new ArrayList<>();
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if (organizations != null) {
            for (PEOrganizationInfo organization : organizations) {
                if (organization == null || TextUtils.isEmpty(organization.getOrganizationName())) {
                    continue;
                }
                String line = organization.getOrganizationName();
                if (showsLastRefresh && organization.getLastRefreshDate() != null) {
                    line += " (" + format.format(organization.getLastRefreshDate()) + ")";
                }
                lines.add(line);
            }
        }
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        args.putStringArrayList(ARG_ORGANIZATIONS, lines);
        args.putBoolean(ARG_IS_DATA_SOURCE, isDataSource);
        args.putBoolean(ARG_IS_ON_WELCOME_PAGE, isOnWelcomePage);
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        List<String> lines = args.getStringArrayList(ARG_ORGANIZATIONS);
        String list = lines == null ? "" : TextUtils.join("\n", lines);
        String message = args.getBoolean(ARG_IS_DATA_SOURCE) ? list
                : getString(R.string.wp_h2g_data_source_conflict) + "\n\n" + list;
        // Over the welcome page the popup is closed only by its button.
        setCancelable(!args.getBoolean(ARG_IS_ON_WELCOME_PAGE));
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_SOURCE))
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
