package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * Told how a change to a person's personalisation went; error is null on success.
 */
public interface IWPPersonManagerListener {

    void onColorSetForPerson(IWPPerson person, WPAPIError error);

    void onNicknameSetForPerson(IWPPerson person, WPAPIError error);

    void onPhotoSetForPerson(IWPPerson person, WPAPIError error);
}
