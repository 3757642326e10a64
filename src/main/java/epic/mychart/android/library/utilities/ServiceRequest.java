package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.io.IOException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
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
    private final ResultCallback2<T> mCallback;
    private ServiceType mServiceType = ServiceType.MyChart_2012_Service;
    private volatile Call mCall;
    private volatile boolean mCancelled;

    public ServiceRequest(Context context, ResultCallback2<T> callback) {
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    public void setServiceType(ServiceType serviceType) {
        mServiceType = serviceType;
    }

    /**
     * Posts the XML body to path; the callback receives the answer's text.
     */
    public void send(String path, String body) {
        IPEUser user = SessionUtil.getCurrentUser();
        String root = user == null ? null : user.getWebServiceUrl(UrlType.Interconnect);
        if (root == null) {
            root = mContext.getString(R.string.Branding_URL);
        }
        Request.Builder builder = new Request.Builder()
                .url(root + path)
                .header("X-MyChart-Service", mServiceType.getNamespace())
                .post(RequestBody.create(body, XML));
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
                mCallback.onSuccess((T) text);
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
