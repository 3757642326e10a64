package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.general.PatientAccount;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

/**
 * One person's nickname, color and photo as the user edits them. The serialized fields are what
 * SavePersonalPreferences receives: the color and the photo are sent only when they were changed.
 */
public class PersonalPreference {
    @SerializedName("PersonID")
    private final String personId;

    @SerializedName("Nickname")
    private String nickname;

    @SerializedName("Color")
    private Integer color;

    /**
     * The new photo as a base64 JPEG.
     */
    @SerializedName("Photo")
    private String photo;

    @SerializedName("DeletePhoto")
    private boolean deletePhoto;

    private final transient IPEPerson person;
    private transient String committedNickname;
    private transient Bitmap photoBitmap;
    private transient boolean photoChanged;
    private transient PhotoState photoState;

    public PersonalPreference(Context context, IPEPerson person) {
        this.person = person;
        this.personId = person.getIdentifier();
        this.nickname = person.getNickname();
        this.committedNickname = nickname;
        this.photoState = getAccountPhoto() != null ? PhotoState.PHOTO_SET : PhotoState.NO_PHOTO;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @param color The color value the server stores for the person.
     */
    public void setColor(Integer color) {
        this.color = color;
    }

    /**
     * @return The color value chosen, else the person's own (1 - 7), or 0 when neither is known.
     */
    int getColorValue() {
        if (color != null) {
            return color;
        }
        return person instanceof PatientAccount ? ((PatientAccount) person).getColorValue() : 0;
    }

    PhotoState getPhotoState() {
        return photoState;
    }

    /**
     * The photo to show: the one just chosen, or else the person's current photo, or nothing once
     * the photo was deleted.
     */
    Bitmap getPhoto(Context context) {
        if (photoChanged) {
            return photoBitmap;
        }
        return getAccountPhoto();
    }

    private Bitmap getAccountPhoto() {
        return person instanceof PatientAccount ? ((PatientAccount) person).getPhoto() : null;
    }

    public void setPhoto(Bitmap bitmap) {
        photoBitmap = bitmap;
        photo = encode(bitmap);
        deletePhoto = false;
        photoChanged = true;
        photoState = bitmap != null ? PhotoState.PHOTO_SET : PhotoState.NO_PHOTO;
    }

    public void deletePhoto() {
        photoBitmap = null;
        photo = null;
        deletePhoto = true;
        photoChanged = true;
        photoState = PhotoState.NO_PHOTO;
    }

    boolean hasChanges(Context context) {
        return !Objects.equals(nickname, committedNickname) || color != null || photoChanged;
    }

    /**
     * Called once the server has saved the changes: they become the committed state, and the
     * person on the account takes them.
     */
    void commitChanges() {
        if (person instanceof PatientAccount) {
            PatientAccount account = (PatientAccount) person;
            account.setNickname(nickname);
            if (color != null) {
                account.setColorValue(color);
            }
            if (photoChanged) {
                account.setPhoto(photoBitmap);
            }
        }
        committedNickname = nickname;
        color = null;
        photo = null;
        deletePhoto = false;
        photoChanged = false;
    }

    private static String encode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
