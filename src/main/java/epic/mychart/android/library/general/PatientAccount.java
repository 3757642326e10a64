package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One person on the signed-in account: the name, and the nickname, colour and photo the user chose
 * for that person. The colour is kept as its 1-based position among the person colours (0 when none
 * was chosen).
 */
public class PatientAccount implements IPEPatient, IWPPatient {
    private static final int PLACEHOLDER_SIZE = 96;

    private final String mId;
    private final String mName;
    private final Set<String> mSecurityPoints;
    private String mNickname;
    private int mColorValue;
    private Bitmap mPhoto;
    private String mNowContextId;
    private List<IPEAlert> mAlerts = new ArrayList<>();
    private boolean mAdmitted;
    private boolean mInED;

    public PatientAccount(String id, String name, String nickname, int colorValue, Bitmap photo, Collection<String> securityPoints) {
        mId = id;
        mName = name;
        mNickname = nickname;
        mColorValue = colorValue;
        mPhoto = photo;
        mSecurityPoints = new HashSet<>(securityPoints);
    }

    /**
     * @return The patients among the people of the signed-in account.
     */
    public static List<PatientAccount> getAccounts() {
        List<PatientAccount> accounts = new ArrayList<>();
        for (IPEPerson person : FeatureAccess.getPersonManager().getPersonList()) {
            if (person instanceof PatientAccount) {
                accounts.add((PatientAccount) person);
            }
        }
        return accounts;
    }

    /**
     * @return The patient's position in the account's person list, or -1 when it is not there.
     */
    public static int getPatientIndex(IWPPatient patient) {
        return FeatureAccess.getPersonManager().getPersonList().indexOf(patient);
    }

    @Override
    public String getIdentifier() {
        return mId;
    }

    @Override
    public String getAccountId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getFullname() {
        return mName;
    }

    /**
     * @return The nickname, or the name when none was chosen.
     */
    @Override
    public String getNickname() {
        return StringUtils.isNullOrWhiteSpace(mNickname) ? mName : mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    /**
     * @return The chosen person colour, or the colour of the person's place in the list.
     */
    @Override
    public int getColor(Context context) {
        if (mColorValue > 0) {
            return BrandingTheme.getPersonColorAt(context, mColorValue);
        }
        return BrandingTheme.getPersonColor(context, this);
    }

    public int getColorValue() {
        return mColorValue;
    }

    public void setColorValue(int colorValue) {
        mColorValue = colorValue;
    }

    /**
     * @return The person's photo, or null when none is set.
     */
    public Bitmap getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
    }

    /**
     * Passes the photo to the listener; without one, the initials on the person's colour when
     * useDefaultPhoto is set, else a failure.
     */
    @Override
    public void getPhoto(Context context, boolean useDefaultPhoto, IWPPersonPhotoListener listener) {
        if (listener == null) {
            return;
        }
        if (mPhoto != null) {
            listener.onBitmapLoaded(mPhoto);
        } else if (useDefaultPhoto) {
            listener.onBitmapLoaded(makeInitialsPhoto(context));
        } else {
            listener.onBitmapFailedToLoad();
        }
    }

    /**
     * As above, for listeners of the image loader: the photo comes as a drawable of this person's
     * photo source.
     */
    @Override
    public void getPhoto(Context context, boolean useDefaultPhoto, IImageLoaderListener listener) {
        if (listener == null) {
            return;
        }
        PersonPhotoDataSource source = new PersonPhotoDataSource(this);
        Bitmap photo = mPhoto != null ? mPhoto : useDefaultPhoto ? makeInitialsPhoto(context) : null;
        if (photo != null) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), photo), source);
        } else {
            listener.onImageLoadFailed(source);
        }
    }

    private Bitmap makeInitialsPhoto(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getColor(context));
        StringBuilder initials = new StringBuilder();
        for (String part : getNickname().trim().split("\\s+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(part.charAt(0)));
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(PLACEHOLDER_SIZE / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = PLACEHOLDER_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(initials.toString(), PLACEHOLDER_SIZE / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * @return The signed-in user's URL: the people on an account are served by the user's
     * organisation.
     */
    @Override
    public String getWebServiceUrl(UrlType urlType) {
        IPEUser user = FeatureAccess.getCurrentUser();
        return user == null ? null : user.getWebServiceUrl(urlType);
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return mSecurityPoints.contains(securityPoint);
    }

    @Override
    public String getNowContextId() {
        return mNowContextId;
    }

    @Override
    public void setNowContextId(String nowContextId) {
        mNowContextId = nowContextId;
    }

    @Override
    public List<IPEAlert> getAlerts() {
        return mAlerts;
    }

    @Override
    public boolean isAdmitted() {
        return mAdmitted;
    }

    @Override
    public boolean isInED() {
        return mInED;
    }

    /**
     * @return Whether this person is the signed-in user.
     */
    public boolean isSelf() {
        IPEUser user = SessionUtil.getCurrentUser();
        return user != null && mId != null && mId.equals(user.getIdentifier());
    }
}
