/*
 * Shows one editable preference card per person in the user context and saves changed cards to the
 * server. Cards sit in a RecyclerView whose column count follows the orientation. Taking or
 * choosing a photo goes through an optional crop step, tracked by request codes 1, 2 and 3, before
 * applyPhoto sets it on selectedPreference. Saving, from the menu or the unsaved-changes dialog,
 * sends only the changed preferences through PersonalizeSaver. On success it commits them,
 * broadcasts "personalPreferencesUpdated" and finishes the activity.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.customobjects.FileAttachment;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.NotificationIntentFactory;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalizeFragment extends Fragment implements IComponentFragment, FileUtil.FileChooserTypeSelectionListener {

    /**
     * Holds one entry per person, in the order of the user context's person list; adapter
     * positions and saved indexes refer to this order.
     */
    ArrayList<PersonalPreference> preferences = new ArrayList<>();

    /**
     * Holds the image being worked on across the camera, chooser and crop steps. It is saved and
     * restored so a result arriving after recreation still finds it.
     */
    private ExternalFile temporaryPhotoFile;
    /**
     * Limits the disclaimer to once per fragment instance. It is not saved, so the disclaimer can
     * show again after recreation.
     */
    private boolean photoDisclaimerShown;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<PersonalPreferenceViewHolder> adapter = new PersonalPreferenceAdapter(this);
    /**
     * The card whose photo is being changed. It is set when the user picks take or select, and
     * applyPhoto reads it when the image returns.
     */
    private PersonalPreference selectedPreference;
    private IComponentHost componentHost;

    /**
     * Notified after each photo set or cleared so the change is reported beyond the card itself.
     */
    PreferenceChangeListener photoListener = new FragmentPreferenceChangeListener(this);

    /**
     * @return True if unsaved changes exist, false otherwise.
     */
    boolean hasUnsavedChanges() {
        // getChangedPreferences returns null without a context, and that counts as no unsaved
        // changes.
        List<PersonalPreference> changedPreferences = getChangedPreferences();
        if (changedPreferences == null) {
            return false;
        }
        return getChangedPreferences().size() > 0;
    }

    private void processTakenPhoto() {
        launchPhotoCrop();
    }

    private void showUnsavedChangesDialog() {
        String title = getString(R.string.wp_personalize_unsaved_updates_title);
        String message = getString(R.string.wp_personalize_unsaved_updates_message);
        AlertUtil.AlertDialogFragment unsavedUpdatesDialog = AlertUtil.makeAlertFragment(getContext(), getUserContext(), title, message, true);

        // Save finishes the activity only after a successful save; Discard finishes it at once
        // without saving.
        unsavedUpdatesDialog.addPositiveButton(getString(R.string.wp_personalize_unsaved_updates_save_button), (dialog, which) -> onSaveClicked(dialog, which));
        unsavedUpdatesDialog.addNegativeButton(getString(R.string.wp_personalize_unsaved_updates_discard_button), (dialog, which) -> onDiscardClicked(dialog, which));

        // The dialog appears only through the host, so without one it is not shown, although
        // handleBackNavigation still reports the back press as handled.
        if(componentHost!=null) {
            componentHost.launchComponentFragment(unsavedUpdatesDialog, NavigationType.ALERT);
        }
    }

    private void launchImageChooser() {
        // Request code 1 marks the chooser result, which onActivityResult passes to
        // setPhotoFromUri.
        Intent chooser = FileUtil.getImageChooserIntent(new String[0]);
        startActivityForResult(chooser, 1);
    }

    /**
     * Sets the title shown by the component host.
     */
    private void setPersonalizeTitle() {
        if(componentHost!=null) {
            componentHost.setComponentTitle(getString(R.string.wp_personalize_title));
        }
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new PersonalPreferenceItemDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);

        if (getContext() != null) {
            // The column count is set here from the current orientation and set again in
            // onConfigurationChanged.
            int orientation = getContext().getResources().getConfiguration().orientation;
            updateColumnCount(orientation);
        }
    }

    private void launchCamera() {
        if (getContext() == null) {
            return;
        }

        // The camera writes into this new temporary jpg file. When external storage is
        // unavailable, an error toast is shown and no camera is launched.
        this.temporaryPhotoFile = new ExternalFile(getContext(), ExternalFile.StorageType.TEMPORARY, "jpg");

        if (!this.temporaryPhotoFile.isAvailable()) {
            String message = getString(R.string.wp_generic_toast_extstoragenotavailable);
            ToastUtil.makeErrorText(getContext(), message, Toast.LENGTH_LONG).show();
            return;
        }

        Uri photoLocation = this.temporaryPhotoFile.getUri(getContext());

        Intent pictureTakerIntent = FileUtil.getImageTakerIntent(getContext(), photoLocation);

        // Request code 2 marks the camera result; the photo is then read from temporaryPhotoFile,
        // not from the returned intent.
        startActivityForResult(pictureTakerIntent, 2);
    }

    @Override
    public boolean handleBackNavigation() {
        // Shows unsaved changes dialog if there are changes to save.
        if(hasUnsavedChanges()) {
            showUnsavedChangesDialog();
            // True tells the host the back press was consumed while the dialog decides; false lets
            // normal back navigation continue.
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results leave selectedPreference and every photo untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                setPhotoFromUri(data.getData());
                break;
            case 2:
                processTakenPhoto();
                break;
            case 3:
                // Crop result: a bitmap in the "data" extra is used when present; otherwise
                // applyPhoto loads one from the returned URI.
                Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
                Uri uri = data.getData();
                applyPhoto(bitmap, uri);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IComponentHost) {
            // The host is kept only if the context implements IComponentHost; otherwise the title,
            // dialogs and photo options are never launched.
            componentHost=((IComponentHost) context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no user context or person list, the preference list stays empty.
        if (getUserContext() != null && getUserContext().getPersonList() != null) {
            List<IPEPerson> personList = getUserContext().getPersonList();

            for (IPEPerson person : personList) {
                PersonalPreference preference = new PersonalPreference(getContext(), person);
                preferences.add(preference);

            }
        }
        if(savedInstanceState!=null) {
            // -1 means no card was mid-update when the state was saved. The index is looked up in
            // the freshly built list, so it matches the same person only if the person list keeps
            // its order.
            int index = savedInstanceState.getInt("personalPreferencesIndexUndergoingPhotoUpdate", -1);
            if(index != -1) {
                selectedPreference = preferences.get(index);
            }
            // Restored so that a camera or crop result arriving after recreation can still find
            // its image.
            temporaryPhotoFile = (ExternalFile)savedInstanceState.getParcelable("temporaryPhotoFile");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wp_personalize, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_personalize_fragment, container, false);
        recyclerView=view.findViewById(R.id.wp_recycler_view);
        setPersonalizeTitle();
        applyThemeBackground(view);
        setupRecyclerView();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_menu_personalize_save) {
            // Only changed preferences are sent; onPrepareOptionsMenu enables this item only while
            // there are some.
            savePreferences(getChangedPreferences());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.wp_menu_personalize_save).setEnabled(hasUnsavedChanges());
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(getUserContext()!=null) {
            // The result goes to FileUtil together with this fragment and the user context;
            // without a user context it is not passed on.
            FileUtil.onRequestPermissionsResultForFragment(requestCode, permissions, grantResults, this, getUserContext());
        }
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(selectedPreference !=null) {
            // Stores the position in preferences, not the object itself, and onCreate maps it
            // back.
            outState.putInt("personalPreferencesIndexUndergoingPhotoUpdate", preferences.indexOf(selectedPreference));
        }
        if(temporaryPhotoFile != null) {
            outState.putParcelable("temporaryPhotoFile", temporaryPhotoFile);
        }
    }

    @Override
    public void onUserCanceledTypeSelection() {
    }

    @Override
    public void onUserChoseType(FileChooserType type) {
        switch(type) {
            // These are the two types requested in handlePhotoOptionSelected; each one starts its
            // activity with its own request code.
            case ImageChooser:
                launchImageChooser();
                break;
            case ImageTaker:
                launchCamera();
                break;
        }
    }

    final void showPhotoOptions(final PersonalPreference personalPreference) {
        if (getContext() == null) {
            return;
        }

        epic.mychart.android.library.attachment.BuilderDialogFragment photoOptionsFragment = epic.mychart.android.library.attachment.BuilderDialogFragment.newInstance();

        final AlertDialog.Builder optionBuilder = new AlertDialog.Builder(getContext());
        photoOptionsFragment.setBuilder(optionBuilder);

        final List<PhotoAction> options = new ArrayList<>();

        optionBuilder.setNegativeButton(getString(R.string.wp_generic_cancel), null); //if the user selects 'cancel', dismiss the dialog

        // Taking a photo needs both camera and photo access, selecting needs only photo access,
        // and delete appears only when a photo is set. With no camera, photo access and a photo
        // set, the list is select, then delete.
        if (ActivityCleaner.canTakePhoto(getContext()) && ActivityCleaner.canAccessPhotos()) {
            options.add(PhotoAction.TAKE_NEW_PHOTO);
        }

        if (ActivityCleaner.canAccessPhotos()) {
            options.add(PhotoAction.SELECT_EXISTING_PHOTO);
        }

        if (personalPreference.getPhotoState() == PhotoState.PHOTO_SET) {
            options.add(PhotoAction.DELETE_PHOTO);
        }

        //handle the selected option
        DialogInterface.OnClickListener callback = (dialogInterface, which) -> handlePhotoOptionSelected(options, personalPreference, dialogInterface, which);

        // Labels are built in the same order as options, so the clicked index picks the matching
        // action in handlePhotoOptionSelected.
        int length = options.size();
        String[] optionStrings = new String[length];

        for (int x = 0; x < length; x++) {
            optionStrings[x] = options.get(x).getString(getContext());
        }

        optionBuilder.setItems(optionStrings, callback);

        // The builder is shown only through the host's alert navigation.
        if(componentHost!=null) {
            componentHost.launchComponentFragment(photoOptionsFragment, NavigationType.ALERT);
        }
    }

    final UserContext getUserContext() {
        // Returns null when the fragment was not created through newInstance; most callers then
        // skip their work.
        if(getArguments()!=null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    final void showSaveError() {
        // The indicator shown by savePreferences is dismissed first. Nothing is committed, so the
        // changes stay pending and save remains enabled.
        LoadingDialog.dismissLoadingIndicator(this);
        String error = getString(R.string.wp_personalize_error_failed_save);
        ToastUtil.makeErrorText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    void onSaveSucceeded() {
        LoadingDialog.dismissLoadingIndicator(this);

        // Changes are committed only here, on success; after a failure they still count as
        // unsaved.
        List<PersonalPreference> preferences = getChangedPreferences();
        if (preferences != null) {
            for (PersonalPreference preference : preferences) {
                preference.commitChanges();
            }
        }
        if (getContext() != null) {
            // Sent in-process through LocalBroadcastManager; receivers listen for this action
            // name.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("personalPreferencesUpdated"));
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public static PersonalizeFragment newInstance(UserContext userContext) {
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        // The user context travels in the arguments, which keeps it across recreation for
        // getUserContext to read.
        args.putParcelable("userContext", userContext);
        fragment.setArguments(args);
        return fragment;
    }


    private void applyThemeBackground(View view) {
        if(getUserContext()==null || getUserContext().getOrganization()==null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        // The background comes from the organization's branded theme; without a theme the layout's
        // own background stays.
        view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    /**
     * Attempts to save changes to preferences to the server.
     * @param preferences The preferences to save.
     */
    private void savePreferences(List<PersonalPreference> preferences) {
        // The request starts before the indicator is shown; its outcome goes to
        // PersonalizeSaveCallback, which is given this fragment.
        PersonalizeApi.PersonalizeSaver.save(preferences, new PersonalizeSaveCallback(this));
        LoadingDialog.showLoadingIndicator(this);
    }

    enum PhotoAction {
        TAKE_NEW_PHOTO(R.string.wp_personalize_take_photo_button),
        SELECT_EXISTING_PHOTO(R.string.wp_personalize_select_photo_button),
        DELETE_PHOTO(R.string.wp_personalize_delete_photo_button);

        /**
         * String resource id of the label shown in the photo options list.
         */
        int _stringResourceId;

        PhotoAction(int stringResourceId) {
            _stringResourceId = stringResourceId;
        }

        public String getString(Context context) {
            return context.getString(_stringResourceId);
        }
    }

    /**
     * Handle a {@link PhotoAction} which the user has selected. This method does not have any checks on its inputs, so take care
     * that it is called correctly.
     *
     * @param options           List of {@link PhotoAction} from which the user has selected.
     * @param personalPreference Preference of {@link epic.mychart.android.library.personalize.PersonalPreference} whose photo is to be changed.
     * @param dialogInterface   The {@link DialogInterface} where this selection was made.
     * @param selection         Which index within {@param options} was selected.
     */
    private void handlePhotoOptionSelected(List<PhotoAction> options, PersonalPreference personalPreference, DialogInterface dialogInterface, int selection) {
        // selection indexes into options, which showPhotoOptions built in the same order as the
        // labels shown.
        PhotoAction selectedAction = options.get(selection);
        switch (selectedAction) {
            case TAKE_NEW_PHOTO:
                // Stored before the type selection so the result handlers know which card receives
                // the photo.
                selectedPreference = personalPreference;
                FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageTaker));
                break;
            case SELECT_EXISTING_PHOTO:
                selectedPreference = personalPreference;
                FileUtil.getFileChooserTypeSelectionForFragment(this, Collections.singleton(FileChooserType.ImageChooser));
                break;
            case DELETE_PHOTO:
                // Delete applies at once, with no selection flow or activity result.
                clearPhoto(personalPreference);
                break;
        }
    }

    private void setPhotoFromUri(Uri uri) {
        if (getContext() == null || uri == null) {
            return;
        }
        // A chosen image is wrapped as a permanent-storage file, then goes through the same crop
        // step as a camera photo.
        temporaryPhotoFile = ExternalFile.fromUri(getContext(), ExternalFile.StorageType.PERMANENT, uri);

        launchPhotoCrop();
    }

    private void launchPhotoCrop() {
        if (getContext() == null) {
            return;
        }

        FileAttachment attachment = new FileAttachment(getContext(), temporaryPhotoFile);
        attachment.setType(Attachment.Type.IMAGE);

        // Asks for a 1024 by 1024 crop. When no crop intent is available, the uncropped image is
        // applied directly.
        Intent cropperIntent = NotificationIntentFactory.getCropIntent(getContext(), attachment, 1024, 1024, null, true);

        if (cropperIntent == null) {
            // No crop intent is available, so apply the photo to the preference directly.
            applyPhoto(null, temporaryPhotoFile.getUri(getContext()));
        }
        else {
            // Request code 3 marks the crop result handled in onActivityResult.
            startActivityForResult(cropperIntent, 3);
        }
    }

    /**
     * Iterates over the list of preferences in this fragment to determine which ones have had changes made
     * to them, and adds those to a list to return.
     *
     * @return The list of preferences which have been changed.
     */
    List<PersonalPreference> getChangedPreferences() {
        // null means no context. An empty list means nothing changed. Callers check for null.
        if (getContext() == null) {
            return null;
        }
        List<PersonalPreference> changedPreferences = new ArrayList<>();
        for (PersonalPreference preference : preferences) {
            // Each preference decides whether it changed, and it needs a context to do so.
            if (preference.hasChanges(getContext())) {
                changedPreferences.add(preference);
            }
        }
        return changedPreferences;
    }

    void applyPhoto(Bitmap photoBitmap, Uri uri) {
        if (getContext() == null) {
            return;
        }

        // Without a bitmap, the image is read from the URI. Any failure leaves the bitmap null,
        // and setPhoto still receives null.
        if (photoBitmap == null) {
            try {
                photoBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
            }
            catch (Exception e) {
                photoBitmap = null;
            }
        }

        String disclaimer = TextResolver.getText(getContext(), TextResolver.TextKey.PersonalizePhotoDisclaimer);
        // The disclaimer shows once per instance and only if its text is non-empty; the photo is
        // applied either way.
        if (!photoDisclaimerShown && !StringUtil.isNullOrEmpty(disclaimer)) {
            AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.makeAlertFragment(getContext(), ContextProvider.getThemeForCurrentOrganization(),
                    null, disclaimer, true);
            dialogFragment.addOKButton(getContext(), null);
            dialogFragment.show(getChildFragmentManager(), null);
            photoDisclaimerShown = true;
        }
        selectedPreference.setPhoto(photoBitmap);
        // Only the card at this position is redrawn.
        int index = preferences.indexOf(selectedPreference);
        adapter.notifyItemChanged(index);
        photoListener.onPreferenceChanged();
    }

    private void onDiscardClicked(DialogInterface dialogInterface, int i) {
        if (getActivity() != null) {
            // Discard closes the activity without committing, so pending changes are dropped.
            getActivity().finish();
        }
    }

    private void clearPhoto(final PersonalPreference preference) {
        preference.deletePhoto();
        int index = preferences.indexOf(preference);
        adapter.notifyItemChanged(index);
        photoListener.onPreferenceChanged();
    }

    private void onSaveClicked(DialogInterface dialogInterface, int i) {
        savePreferences(getChangedPreferences());
    }

    private void updateColumnCount(int orientation) {
        // Portrait uses one column and any other orientation uses two; each call replaces the
        // layout manager with a new one.
        int columns = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 2;
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
