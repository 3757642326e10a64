/*
 * Collects a free-text description and a list of screenshot file paths, then submits them as a
 * help-desk report through ReportsDao. Arguments supply the action bar title and the report
 * subject. The add-image button checks the attachment limit and the storage permission before it
 * opens a picture chooser, whose result returns in onActivityResult and is appended to
 * screenshotPathList, the list this fragment shares with ScreenshotListAdapter. The send button
 * builds the report, derives its type from the subject and attaches only the first listed path. A
 * non-empty response finishes the host activity.
 */
package com.evmetia.medinav3.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.reports.dao.ReportsDao;
import com.evmetia.medinav3.data.reports.dao.impl.ReportsDaoZendeskImpl;
import com.evmetia.medinav3.data.reports.model.HelpDeskReport;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.PictureChooserUtils;
import com.evmetia.sdk.core.utils.SysHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportIssueDescriptionFragment extends BaseAppFragment implements View.OnClickListener {

    private static final String TAG = ReportIssueDescriptionFragment.class.getSimpleName();
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_FILE = "file";
    /**
     * Request codes that route the permission callback and the chooser result back to the matching
     * handler below; each is compared against incoming codes only, so the two values just need to
     * differ from other codes this fragment receives.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1000;
    private static final int PICK_IMAGE_REQUEST = 100;
    /**
     * Checked only in the add-image click handler: with three paths listed, the click shows a
     * toast instead of opening the chooser.
     */
    private static final int MAX_ATTACHMENT_NUMBER = 3;
    /**
     * Argument key, also used by ReportIssueTypeFragment when it builds this fragment's arguments.
     */
    public static final String REPORT_SUBJECT = "paramSubject";
    /**
     * The same list instance is handed to the adapter, so every add or remove here must be
     * followed by a notify call on screenshotListAdapter for the thumbnails to match.
     */
    private List<String> screenshotPathList;
    private ScreenshotListAdapter screenshotListAdapter;
    private EditText editReportIssueDescription;
    private AlertDialog dialog;
    private String paramTitle;
    private String paramSubject;
    /**
     * Path returned when the chooser is shown; used as the screenshot path when the chooser result
     * carries no data URI.
     */
    private String latestPhotoPath;
    public ReportIssueDescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_issue_description, container, false);

        initParams(getArguments());
        initViews(view);

        return view;
    }

    /**
     * With a non-null Bundle, a missing key falls back to the report_issue string. With a null
     * Bundle both fields stay null, so the action bar gets a null title and sendReport files the
     * report as a "problem".
     */
    private void initParams(Bundle params) {
        if (params != null) {
            paramTitle = params.getString("paramTitle", getString(R.string.report_issue));
            paramSubject = params.getString(REPORT_SUBJECT, getString(R.string.report_issue));
        }
    }

    /**
     * The cast requires the host activity to be a BaseAppActivity.
     */
    private void initViews(View view) {
        ((BaseAppActivity) getActivity()).setActionBarTitle(paramTitle);

        RecyclerView recyclerView = view.findViewById(R.id.screenshotsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setHasFixedSize(true);

        editReportIssueDescription = view.findViewById(R.id.editReportIssueDescription);
        // The list is created here rather than at field declaration, and the adapter receives this
        // instance.
        screenshotPathList = new ArrayList<>();
        screenshotListAdapter = new ScreenshotListAdapter(getActivity(), screenshotPathList);
        screenshotListAdapter.setOnRemoveClickListener(new ScreenshotListAdapter.ScreenshotViewHolder.OnRemoveScreenshotClickListener() {
            @Override
            public void onClick(int position) {
                // Removes by the adapter position reported by the tapped holder, then tells the
                // adapter exactly which row disappeared.
                screenshotPathList.remove(position);
                screenshotListAdapter.notifyItemRemoved(position);
            }
        });
        recyclerView.setAdapter(screenshotListAdapter);

        view.findViewById(R.id.btnReportIssueAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenshotPathList.size() < MAX_ATTACHMENT_NUMBER) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    // Without the permission the chooser is deferred: onRequestPermissionsResult
                    // opens it once the user grants access.
                    if (!SysHelper.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(permissions, PERMISSIONS_REQUEST_READ_STORAGE);
                    } else {
                        latestPhotoPath = PictureChooserUtils.showPictureSourceDialog(getActivity(), PICK_IMAGE_REQUEST);
                    }
                } else {
                    Toast.makeText(App.get(), getString(R.string.max_attachment_number), Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.btnReportIssueSend).setOnClickListener(this);
    }

    /**
     * Turns a chooser URI into a filesystem path. A "file" URI yields its path directly. A
     * "content" URI is queried for the first row, and one column is read. Null comes back for a
     * null URI, any other scheme, an empty cursor, an absent column, an empty value, or a query
     * refused with IllegalArgumentException or SecurityException.
     */
    private String getRealPathFromURI(Uri uri) {
        String result = null;
        if (uri == null) {
            return null;
        }

        if (SCHEME_FILE.equals(uri.getScheme())) {
            result = uri.getPath();
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
            try (Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null)) {
                if ((null != cursor) && cursor.moveToFirst()) {
                    int columnIndex;
                    // For URIs from this provider the display-name column is read instead of the
                    // media data column.
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    }
                    // getColumnIndex returns -1 when the provider did not return the requested
                    // column.
                    if (columnIndex != -1) {
                        String temp_result = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(temp_result)) {
                            result = temp_result;
                        }
                    }
                }
            } catch (IllegalArgumentException | SecurityException exception) {
                // the path stays null when the provider refuses the query
            }
        }
        return result;
    }

    /**
     * Builds and sends one report. The type test is case-sensitive: a subject containing
     * "feedback" yields "question", while any other subject, or null, yields "problem".
     */
    private void sendReport(String firstName, String lastName, String email) {
        ReportsDao reportsDao = new ReportsDaoZendeskImpl();
        HelpDeskReport report = new HelpDeskReport();
        String type;

        if (paramSubject != null && paramSubject.contains("feedback")) {
            type = "question";
        } else {
            type = "problem";
        }

        report.setType(type);
        report.setSubject(paramSubject);

        // The only caller, onClick, passes three nulls, so the plain body with " [Android]" is
        // what is sent. If any argument were non-null, null parts would be concatenated as the
        // text "null".
        if (firstName != null || lastName != null || email != null) {
            report.setEmail(email);
            report.setBody(editReportIssueDescription.getText().toString() + ". " + "Reported by " + firstName + " " + lastName + ", " + email + "." + "[Android]");
        } else {
            report.setBody(editReportIssueDescription.getText().toString() + " [Android]");
        }

        report.setPriority("normal");
        report.setStatus("new");

        // onPostExecute reads a null object as a network failure and an empty String as a rejected
        // report. Any other String counts as success and closes the host activity. Each outcome
        // then dismisses the dialog if it is showing.
        ReportsDao.WebTaskInterface webTaskInterface = new ReportsDao.WebTaskInterface() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object object) {
                if (object == null) {
                    Toast.makeText(App.get(), App.get().getString(R.string.network_not_avalaible), Toast.LENGTH_SHORT).show();
                    Log.e(getClass().getSimpleName(), "onShow - report not sent");
                } else {
                    // The cast requires the DAO to deliver a String for a non-null result.
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(App.get(), App.get().getString(R.string.couldnt_sent_report), Toast.LENGTH_SHORT).show();
                        Log.e(getClass().getSimpleName(), "onShow - report not sent.");
                    } else {
                        Log.d(getClass().getSimpleName(), "RESPONSE: " + result);
                        Toast.makeText(App.get(), App.get().getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                        // The response can arrive after the fragment has left its activity, when
                        // getActivity returns null.
                        if ((getActivity() != null) && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        // Only the path at index 0 is uploaded; any further listed screenshots stay on screen but
        // are not sent.
        if (screenshotPathList != null && !screenshotPathList.isEmpty()) {
            reportsDao.sendHelpDeskReportWithFile(getActivity(), report, screenshotPathList.get(0), webTaskInterface);
        } else {
            reportsDao.sendHelpDeskReport(getActivity(), report, webTaskInterface);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under RESULT_OK the path comes from the data URI when there is one, otherwise from
        // latestPhotoPath. When neither yields a path, an error toast is shown. The adapter is
        // refreshed in every RESULT_OK case.
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = getRealPathFromURI(uri);
                    if (path != null) {
                        screenshotPathList.add(path);
                    } else {
                        Toast.makeText(App.get(), getString(R.string.there_was_an_error), Toast.LENGTH_SHORT).show();
                    }
                } else if (!TextUtils.isEmpty(latestPhotoPath)) {
                    screenshotPathList.add(latestPhotoPath);
                } else {
                    Toast.makeText(App.get(), getString(R.string.there_was_an_error), Toast.LENGTH_SHORT).show();
                    Log.e(getClass().getSimpleName(), "Photo Path is empty or null. Image file was not created before picture intent.");
                }
                screenshotListAdapter.notifyDataSetChanged();
            } else {
                Log.e(TAG, "request code:" + resultCode + " is different from RESULT_OK. ");
                Toast.makeText(App.get(), getString(R.string.file_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
            // The decision re-reads the permission state instead of inspecting grantResults. A
            // grant opens the chooser at once, so the user's add-image tap continues without a
            // second tap.
            if (!SysHelper.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(App.get(), getString(R.string.application_requires_permission), Toast.LENGTH_LONG).show();
            } else {
                latestPhotoPath = PictureChooserUtils.showPictureSourceDialog(getActivity(), PICK_IMAGE_REQUEST);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener.
        if (v.getId() == R.id.btnReportIssueSend) {
            sendReport(null, null, null);
        }
    }
}
