package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.io.IOException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.sharedmodel.ResponseWrapper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to one of the organisation's MyChart web services: an XML body posted to a path under
 * the signed-in user's web-service root (the branded server before sign-in), with the user's token.
 * The answer's text, or the error, reaches the callback on the main thread.
 */
public class ServiceRequest<T> {

    private static final String TAG = "ServiceRequest";
    private static final MediaType XML = MediaType.get("text/xml; charset=utf-8");
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final ResultCallback2<? super T> mCallback;
    private ServiceType mServiceType = ServiceType.MyChart_2012_Service;
    private volatile Call mCall;
    private volatile boolean mCancelled;
    private Context mScreen;
    private String mProgressMessage;
    private boolean mBlocking;
    private ProgressDialog mProgress;
    private int mImageWidth;
    private int mImageHeight;
    private Class<?> mResponseClass;
    private String mResponseTag;

    public ServiceRequest(Context context, ResultCallback2<? super T> callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    public ServiceRequest(ResultCallback2<? super T> callback) {
        this(MyChartManager.applicationContext, callback);
    }

    /**
     * @param progressMessage What a blocking request shows over the screen while it runs.
     */
    public ServiceRequest(Context context, String progressMessage, ResultCallback2<? super T> callback) {
        this(context, callback);
        mScreen = context;
        mProgressMessage = progressMessage;
    }

    /**
     * The model the answer is read into: a ResponseWrapper keeps its text, an IXmlParsable is
     * parsed from it; without one the callback gets the text.
     */
    public void setResponseClass(Class<?> responseClass) {
        mResponseClass = responseClass;
    }

    /**
     * Posts the XML body to the feature's path for the signed-in session.
     */
    public void executePost(String feature, String body, IPEUser session) {
        post(session, feature, body, true);
    }

    /**
     * Gets the feature's path with the parameters as path segments, and reads the element named
     * responseTag of the answer into responseClass.
     */
    public void executeGet(String feature, String[] parameters, Class<T> responseClass, String responseTag) {
        StringBuilder path = new StringBuilder(feature);
        for (String parameter : parameters) {
            path.append('/').append(Uri.encode(parameter));
        }
        mResponseClass = responseClass;
        mResponseTag = responseTag;
        IPEUser user = SessionUtil.getCurrentUser();
        enqueue(user, new Request.Builder().url(resolve(user, path.toString()))
                .header("X-MyChart-Service", mServiceType.getNamespace()).get(), true, false);
    }

    /**
     * A blocking request keeps the screen behind a progress dialog until its answer arrives.
     */
    public void setBlocking(boolean blocking) {
        mBlocking = blocking;
    }

    /**
     * Posts the XML body to path for the person at patientIndex of the account (-1: the account
     * itself, not one of its people).
     */
    public void execute(String path, String body, int patientIndex) {
        if (mBlocking && mScreen instanceof Activity && !((Activity) mScreen).isFinishing()) {
            mProgress = ProgressDialog.show(mScreen, null, mProgressMessage, true, false);
        }
        send(path + (path.contains("?") ? "&" : "?") + "PatientIndex=" + patientIndex, body);
    }

    public void setServiceType(ServiceType serviceType) {
        mServiceType = serviceType;
    }

    /**
     * Posts the XML body to path; the callback receives the answer's text.
     */
    public void send(String path, String body) {
        post(SessionUtil.getCurrentUser(), path, body, true);
    }

    /**
     * Posts the XML body to path for the signed-in user; the session key is the user's token, which
     * every request carries.
     */
    public void send(String path, String body, String sessionKey) {
        send(path, body);
    }

    /**
     * Posts the XML body to path under the user's web-service root, with the user's token when
     * authenticated is set; the callback receives the answer's text.
     */
    public void sendRequest(String path, String body, IPEUser user, boolean authenticated) throws IOException {
        post(user, path, body, authenticated);
    }

    /**
     * Posts the XML body to path for the user, with the user's token.
     */
    public void sendRequest(String path, String body, IPEUser user) {
        post(user, path, body, true);
    }

    /**
     * Whether the request keeps the screen behind a progress dialog while it runs.
     */
    public void setShowProgress(boolean showProgress) {
        mBlocking = showProgress;
    }

    private void post(IPEUser user, String path, String body, boolean authenticated) {
        Request.Builder builder = new Request.Builder()
                .url(resolve(user, path))
                .header("X-MyChart-Service", mServiceType.getNamespace())
                .post(RequestBody.create(body, XML));
        enqueue(user, builder, authenticated, false);
    }

    /**
     * Fetches the image at url (absolute, or under the web-service root) for the signed-in user;
     * the callback receives it as a Bitmap, scaled down to about width x height when both are set.
     */
    public void loadImage(String url, int width, int height, boolean authenticated) {
        IPEUser user = SessionUtil.getCurrentUser();
        mImageWidth = width;
        mImageHeight = height;
        enqueue(user, new Request.Builder().url(url.contains("://") ? url : resolve(user, url)).get(), authenticated, true);
    }

    private String resolve(IPEUser user, String path) {
        String root = user == null ? null : user.getWebServiceUrl(UrlType.Interconnect);
        if (root == null) {
            root = mContext.getString(R.string.Branding_URL);
        }
        return root + path;
    }

    private void enqueue(IPEUser user, Request.Builder builder, boolean authenticated, boolean image) {
        String token = user == null || !authenticated ? null : user.getToken(TokenType.MyChart);
        if (token != null) {
            builder.header("Authorization", TokenType.MyChart.getAuthHeaderPrefix() + token);
        }
        mCall = OkHttpClientSingleton.getClient().newCall(builder.build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!mCancelled) {
                    deliverError(new ErrorResult(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mCancelled) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful()) {
                    String text = response.body() == null ? "" : response.body().string();
                    ErrorResult error = new ErrorResult(new IOException("HTTP " + response.code() + ": " + text));
                    error.setStatusCode(response.code());
                    deliverError(error);
                } else if (image) {
                    deliverSuccess(decodeBitmap(response.body() == null ? new byte[0] : response.body().bytes()));
                } else {
                    deliverSuccess(response.body() == null ? "" : response.body().string());
                }
                response.close();
            }
        });
    }

    /**
     * Drops the request: its answer, when it still comes, reaches no callback.
     *
     * @param mayInterruptIfRunning Whether a request already sent is aborted as well.
     * @return Whether the request was still to be answered and is now dropped.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean dropped = !mCancelled;
        mCancelled = true;
        Call call = mCall;
        if (mayInterruptIfRunning && call != null) {
            call.cancel();
        }
        return dropped;
    }

    private Bitmap decodeBitmap(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mImageWidth > 0 && mImageHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= mImageWidth && options.outHeight / (sample * 2) >= mImageHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(Object text) {
        sMainHandler.post(() -> {
            dismissProgress();
            try {
                Object result = text;
                if (mResponseClass == ResponseWrapper.class) {
                    result = new ResponseWrapper((String) text);
                } else if (mResponseClass != null && IXmlParsable.class.isAssignableFrom(mResponseClass)) {
                    result = ResponseParser.parse((String) text, mResponseTag, (Class<? extends IXmlParsable>) mResponseClass);
                }
                mCallback.onSuccess((T) result);
            } catch (Throwable t) {
                Log.e(TAG, "callback failed", t);
            }
        });
    }

    private void deliverError(ErrorResult error) {
        sMainHandler.post(() -> {
            dismissProgress();
            try {
                mCallback.onError(error);
            } catch (Throwable t) {
                Log.e(TAG, "callback failed", t);
            }
        });
    }

    /**
     * The version of the web service a request is written for; each version has its own XML
     * namespace.
     */
    public enum ServiceType {
        MyChart_2010_Service("2010"),
        MyChart_2011_Service("2011"),
        MyChart_2012_Service("2012"),
        MyChart_2016_Service("2016"),
        MyChart_2017_Service("2017"),
        MyChart_2018_Service("2018");

        private final String mVersion;

        ServiceType(String version) {
            mVersion = version;
        }

        /**
         * @return The XML namespace of the requests and answers of this version.
         */
        public String getNamespace() {
            return "urn:MyChart-" + mVersion + ":Services";
        }
    }
}
