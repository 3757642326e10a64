package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.util.Log;

import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.io.IOException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ErrorResult;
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
    private Class<?> mResponseClass;
    private String mResponseTag;
    private volatile Call mCall;
    private volatile boolean mCancelled;

    public ServiceRequest(Context context, ResultCallback2<? super T> callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    /**
     * A request whose progress message the screen shows itself while it waits.
     */
    public ServiceRequest(Context context, String progressMessage, ResultCallback2<? super T> callback) {
        this(context, callback);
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
        send(session, feature, new Request.Builder().post(RequestBody.create(body, XML)));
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
        send(SessionUtil.getCurrentUser(), path.toString(), new Request.Builder().get());
    }

    public void setServiceType(ServiceType serviceType) {
        mServiceType = serviceType;
    }

    /**
     * Posts the XML body to path; the callback receives the answer's text.
     */
    public void send(String path, String body) {
        executePost(path, body, SessionUtil.getCurrentUser());
    }

    private void send(IPEUser user, String path, Request.Builder builder) {
        String root = user == null ? null : user.getWebServiceUrl(UrlType.Interconnect);
        if (root == null) {
            root = mContext.getString(R.string.Branding_URL);
        }
        builder.url(root + path).header("X-MyChart-Service", mServiceType.getNamespace());
        String token = user == null ? null : user.getToken(TokenType.MyChart);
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
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    deliverSuccess(text);
                } else {
                    deliverError(new ErrorResult(new IOException("HTTP " + response.code() + ": " + text)));
                }
                response.close();
            }
        });
    }

    /**
     * Drops the request: its answer, when it still comes, reaches no callback.
     *
     * @param mayInterruptIfRunning Whether a request already sent is aborted as well.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        Call call = mCall;
        if (mayInterruptIfRunning && call != null) {
            call.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(String text) {
        sMainHandler.post(() -> {
            try {
                Object result = text;
                if (mResponseClass == ResponseWrapper.class) {
                    result = new ResponseWrapper(text);
                } else if (mResponseClass != null && IXmlParsable.class.isAssignableFrom(mResponseClass)) {
                    result = ResponseParser.parse(text, mResponseTag, (Class<? extends IXmlParsable>) mResponseClass);
                }
                mCallback.onSuccess((T) result);
            } catch (Throwable t) {
                Log.e(TAG, "callback failed", t);
            }
        });
    }

    private void deliverError(ErrorResult error) {
        sMainHandler.post(() -> {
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
