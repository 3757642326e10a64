package epic.mychart.android.library.personalize;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * The preferences of one person changed through the public person API; the same model as the
 * personalize screen's, with the names that API uses.
 */
public class PersonalPreferences extends PersonalPreference {
    public PersonalPreferences(Context context, IPEPerson person) {
        super(context, person);
    }

    public void clearPhoto() {
        deletePhoto();
    }

    /**
     * Keeps the changes once the server has accepted them.
     */
    public void save() {
        commitChanges();
    }
}
