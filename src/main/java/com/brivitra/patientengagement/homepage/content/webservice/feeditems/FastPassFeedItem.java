/*
 * Feed item for a FastPass offer, a new opening that can replace an existing appointment, with
 * details for both the existing and the offered visit. respondToOffer resolves a PatientContext,
 * marks the item as in flight and passes the request to a data provider, AuditService by default.
 * On a reply, handleSuccessfulPostRequest records the status and, for most outcomes, copies each
 * serialized field of the returned item onto this one by reflection before calling the listener.
 * On an error, the header and details are replaced with generic error text and the status becomes
 * FAILURE. The listener is held only weakly, so one that has been collected gets no callback.
 */
package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.views.StackedDateView;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.content.webservice.AuditService;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of a FeedItem representing a FastPass Appointment item, which provides details on a new opening to see an available provider.
 * Supports Request Accept or Request Decline
 */

@SuppressWarnings("unused")
public class FastPassFeedItem extends FeedItem {


    @SerializedName("ExistingAccessibleText")
    private String _existingAccessibleText;

    @SerializedName("ExistingAppointment")
    private VisitDisplayDetails _existingAppointment;

    @SerializedName("ExistingAppointmentCsn")
    private String _existingAppointmentCsn;

    @SerializedName("ExistingHeaderDisplayText")
    private String _existingHeaderDisplayText;

    /**
     * Raw code read through OfferStatus; 0 is ACTIVE. handleSuccessfulPostRequest also compares it
     * against ACTIVE's raw value directly.
     */
    @SerializedName("Status")
    private int _offerStatus;

    @SerializedName("OfferedAppointment")
    private VisitDisplayDetails _offeredAppointment;

    @SerializedName("NewAccessibleText")
    private String _newAccessibleText;

    @SerializedName("NewHeaderDisplayText")
    private String _newHeaderDisplayText;

    @SerializedName("DetailsDisplayText")
    private String _detailsDisplayText;

    @SerializedName("HeaderDisplayText")
    private String _headerDisplayText;

    /**
     * Not serialized; it stays UNKNOWN until a reply or error arrives.
     */
    private RespondToOfferResponse.ResponseStatus _postResponseStatus = RespondToOfferResponse.ResponseStatus.UNKNOWN;
    /**
     * Set when a request starts; cleared on both the reply path and the error path.
     */
    private boolean _postRequestInFlight = false;

    /**
     * Once set to true it stays true for this instance. Because it has no serialized name, the
     * reflective copy never overwrites it.
     */
    private boolean  _shouldForceYear;

    /**
     * @return the body text of the FastPass Feed Item
     */
    public String getDetailsDisplayText() {
        return _detailsDisplayText;
    }

    /**
     * @return the accessibility text for the left column
     */
    public String getExistingAccessibleText() {
        return _existingAccessibleText;
    }

    /**
     * @return the left column visit details
     */
    public VisitDisplayDetails getExistingAppointment() {
        return _existingAppointment;
    }

    /**
     * @return the appointment CSN of the existing appointment
     */
    public String getExistingAppointmentCsn() {
        return _existingAppointmentCsn;
    }

    /**
     * @return the left column header text
     */
    public String getExistingHeaderDisplayText() {
        return _existingHeaderDisplayText;
    }

    /**
     * @return The subject of the FastPass feed item
     */
    public String getHeaderDisplayText() {
        return _headerDisplayText;
    }

    /**
     * @return the accessibility text for the right column
     */
    public String getNewAccessibleText() {
        return _newAccessibleText;
    }

    /**
     * @return the right column header text
     */
    @SuppressWarnings("WeakerAccess")
    public String getNewHeaderDisplayText() {
        return _newHeaderDisplayText;
    }

    /**
     * @return the Status of the feed item
     */
    public OfferStatus getOfferStatus() {
        return OfferStatus.getEnumForValue(_offerStatus);
    }

    /**
     * @return the right column visit details
     */
    public VisitDisplayDetails getOfferedAppointment() {
        return _offeredAppointment;
    }


    /**
     * @return UNKNOWN unless request to accept or request to decline are sent, then one of {@link RespondToOfferResponse.ResponseStatus}
     */
    public RespondToOfferResponse.ResponseStatus getPostResponseStatus() {
        return _postResponseStatus;
    }

    /**
     * @return R.layout.wp_hmp_feed_fast_pass
     */
    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fast_pass;
    }

    /**
     * @return True if a request to accept or request to decline is currently in flight
     */
    public boolean isPostRequestInFlight() {
        return _postRequestInFlight;
    }


    /**
     * Sends a request to accept or decline and updates this FastPass object to reflect the response.
     * If the request is successful, this instance's data will reflect the response object's data.
     * @param caller Context to use during the web request
     * @param responder IPEPerson that is responding to the offer.
     * @param apiPath The API path to make the call to
     * @param responseCallback A Data Handler to handle the response, will be called after this object's internals are set.
     */
    public void respondToOffer(Context caller, IPEPerson responder, String apiPath, IFeedCellPostResponseListener responseCallback) {
        respondToOffer(caller, responder, apiPath, responseCallback, null);
    }




    /**
     * True when the two visits fall in different years, for example an offer in December against
     * an existing visit the next January. Also true when StackedDateView says either date on its
     * own needs a year. A false result is not cached and is recomputed on each call. If either
     * appointment is null, the result is false unless an earlier call already cached true.
     */
    public boolean shouldForceYear(){
        if(_shouldForceYear){
            return true;

        } else if(getOfferedAppointment() != null && getExistingAppointment() != null) {
            if (getOfferedAppointment().getYear() != getExistingAppointment().getYear()) {
                _shouldForceYear = true;
                return true;

            }else if(StackedDateView.shouldShowYear(getOfferedAppointment().getDate(), false) ||
                    StackedDateView.shouldShowYear(getExistingAppointment().getDate(), false))
            {
                _shouldForceYear = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Sends a request to accept or decline and updates this FastPass object to reflect the response.
     * If the request is successful, this instance's data will reflect the response object's data.
     * Nothing is sent unless the responder is an IPEPatient.
     * @param caller Context to use during the web request
     * @param responder IPEPerson that is responding to the offer.
     * @param apiPath The API path to make the call to.
     * @param responseCallback A Data Handler to handle the response, will be called after this object's internals are set.
     * @param dataProvider If null, DefaultFastPassDataProvider is used.
     */
    public void respondToOffer(Context caller, IPEPerson responder, String apiPath, IFeedCellPostResponseListener responseCallback, IFastPassDataProvider dataProvider) {
        // Any other kind of responder is ignored: no request is sent, the in-flight flag is
        // untouched and no callback fires.
        if(responder instanceof IPEPatient) {
            // Builds the context from the current organization, the first user in the current
            // context and the responding patient.
            PatientContext patientContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(),
                    ContextProvider.get().getContext().getUsers().get(0), (IPEPatient)responder);

            respondToOffer(caller, patientContext, apiPath, responseCallback, dataProvider);
        }
    }

    /**
     * Sends a request to accept or decline and updates this FastPass object to reflect the response.
     * If the request is successful, this instance's data will reflect the response object's data.
     * @param caller Context to use during the web request
     * @param context The patient context that is responding to the offer.
     * @param apiPath The API path to make the call to.
     * @param responseCallback A Data Handler to handle the response, will be called after this object's internals are set.
     *                         Only weakly referenced.
     * @param dataProvider If null, DefaultFastPassDataProvider is used.
     */
    public void respondToOffer(final Context caller, PatientContext context, final String apiPath, final IFeedCellPostResponseListener responseCallback, IFastPassDataProvider dataProvider) {
        // Set before the hand-off, so isPostRequestInFlight reports true while the provider call
        // is pending.
        _postRequestInFlight = true;
        IFastPassDataProvider provider = (dataProvider == null) ? new DefaultFastPassDataProvider() : dataProvider;
        // Only this weak reference reaches the anonymous listeners, so the caller must keep its
        // own strong reference to get callbacks.
        final WeakReference<IFeedCellPostResponseListener> responseListener = new WeakReference<>(responseCallback);
        provider.respondToOffer(context, apiPath, new OnWebServiceCompleteListener<RespondToOfferResponse>() {
            @Override
            public void onWebServiceComplete(RespondToOfferResponse response) {
                // The listener may already be gone here; handleSuccessfulPostRequest still updates
                // the item and just skips the callback.
                handleSuccessfulPostRequest(response, responseListener.get());
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                _postRequestInFlight = false;
                // Unhides the item and replaces its header and details with generic error strings
                // taken from the caller's resources. The caller is captured by this listener.
                FastPassFeedItem.this.setHidden(false);
                FastPassFeedItem.this._headerDisplayText = caller.getResources().getString(R.string.wp_core_permissions_error_title);
                FastPassFeedItem.this._detailsDisplayText = caller.getResources().getString(R.string.wp_generic_servererror);
                FastPassFeedItem.this._postResponseStatus = RespondToOfferResponse.ResponseStatus.FAILURE;

                IFeedCellPostResponseListener listener = responseListener.get();
                if(listener != null) {
                    listener.handlePostFailure(FastPassFeedItem.this);
                }
            }
        });
    }

    /**
     * Runs for every non-error reply, including one with FAILURE status; only the web-service
     * error path is handled elsewhere.
     */
    private void handleSuccessfulPostRequest(RespondToOfferResponse offerResponse, IFeedCellPostResponseListener callback) {
        _postRequestInFlight = false;
        _postResponseStatus = offerResponse.getResponseStatus();

        // This item's offer status is read only when the reply status is FAILURE, because the
        // first condition short-circuits.
        FastPassFeedItem responseFastPass = offerResponse.getFastPassFeedItem();

        // The response's fields are not copied for a failure on a still-active offer,
        // a successful "request decline", or an unknown response status.
        if ((offerResponse.getResponseStatus() != RespondToOfferResponse.ResponseStatus.FAILURE || responseFastPass._offerStatus != FastPassFeedItem.OfferStatus.ACTIVE._value) &&
                (offerResponse.getResponseStatus() != RespondToOfferResponse.ResponseStatus.SUCCESS || offerResponse.getRequestType() != FastPassFeedItem.RequestType.DECLINE) &&
                offerResponse.getResponseStatus() != RespondToOfferResponse.ResponseStatus.UNKNOWN) {
            // Fields copy, for example, on SUCCESS with ACCEPT, or on FAILURE when the returned
            // offer is EXPIRED. getDeclaredFields excludes inherited fields, so FeedItem's fields
            // are added separately. BaseFeedItem fields are not copied.
            List<Field> fastPassThenFeedItem  = new ArrayList<>();
            Collections.addAll(fastPassThenFeedItem, FastPassFeedItem.class.getDeclaredFields());
            Collections.addAll(fastPassThenFeedItem, FeedItem.class.getDeclaredFields());
            for(Field field : fastPassThenFeedItem) {
                // Only serialized fields are copied, so flags such as _isHidden, the layout flags
                // and _shouldForceYear keep their local values. The offered visit is kept when
                // accepting, and the existing CSN and new accessible text are always kept.
                if(field.isAnnotationPresent(SerializedName.class)
                        && !(field.getName().equals("_offeredAppointment") && offerResponse.getRequestType() == FastPassFeedItem.RequestType.ACCEPT)
                        && !field.getName().equals("_existingAppointmentCsn")
                        && !field.getName().equals("_postResponseStatus")
                        && !field.getName().equals("_newAccessibleText"))
                {
                    try {
                        field.setAccessible(true);
                        // Overwrites the local value with the returned item's value, including a
                        // null.
                        field.set(this, field.get(responseFastPass));
                    } catch (IllegalAccessException e) {
                        // A field that cannot be accessed is skipped and the loop goes on; the
                        // stack trace is printed only on internal builds.
                        IApplicationComponentAPI app = ComponentAPIProvider.getComponentAPIProvider()
                                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                        if (app != null && app.isInternalBuild()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Call the data binder callback with the updated information.
        if(callback != null) {
            // Called after any copying is done, and also when nothing was copied, so the listener
            // always sees the final state.
            callback.handlePostResponse(offerResponse, this);
        }
    }

    /**
     * A data provider implementation that makes a call to {@link AuditService#respondToOffer}
     * to accept or decline the offer
     * IF you would like a data provider that does not call this endpoint, implement the
     * {@link IFastPassDataProvider} interface and pass it to the respondToOffer method.
     */
    private static class DefaultFastPassDataProvider implements IFastPassDataProvider {
        @Override
        public void respondToOffer(PatientContext context, String apiPath, OnWebServiceCompleteListener<RespondToOfferResponse> responseListener, OnWebServiceErrorListener errorListener) {
            String apiCall = apiPath.startsWith("epichttp://") ? apiPath.substring(11) : "";

            // Builds the request, attaches both listeners and then starts it; the listeners are
            // set before run.
            AuditService.getInstance()
                .respondToOffer(context, apiCall)
                .setCompleteListener(responseListener)
                .setErrorListener(errorListener)
                .run();
        }
    }

    /**
     * This describes the type of post request that was sent.
     */
    @SuppressWarnings("unused")
    public enum RequestType {

        /**
         * These codes match the integer in RespondToOfferResponse's RequestType field.
         */
        UNKNOWN(0),
        ACCEPT(1),
        DECLINE(2);

        private final int _value;

        RequestType(int value) {
            _value = value;
        }

        /**
         * Codes that match no constant return UNKNOWN, never null.
         */
        public static RequestType getEnumForValue(int value)
        {
            RequestType[] values = values();
            for (RequestType enumValue : values)
            {
                if (enumValue._value == value)
                {
                    return enumValue;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Codes come from the item's "Status" key; UNKNOWN (-1) is also the fallback for unmatched
     * codes.
     */
    public enum OfferStatus {
        UNKNOWN(-1),
        ACTIVE(0),
        ACCEPTED(1),
        DECLINED(2),
        EXPIRED(3),
        UNAVAILABLE(4),
        DELETED(5);
        private final int _value;

        OfferStatus(int value) { _value = value; }

        /**
         * Same linear lookup as RequestType, so getOfferStatus never returns null.
         */
        public static OfferStatus getEnumForValue(int value)
        {
            OfferStatus[] values = values();
            for (OfferStatus enumValue : values)
            {
                if (enumValue._value == value)
                {
                    return enumValue;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * This interface represents an object that handles the callback from the "Request to Accept"
     * or "Request to Decline" post requests. This object is passed to respondToOffer.
     */
    public interface IFeedCellPostResponseListener {
        /**
         * Will be called when the webservice call completes
         * @param response the response from the web service call
         * @param originatingFastPassFeedItem the fast pass feed item that initiated the webservice call
         */
        void handlePostResponse(Object response, BaseFeedItem originatingFastPassFeedItem);


        /**
         * Will be called when the webservice call returns with an error.
         * The implementer of this interface should handle a server error and update the form to reflect the error state.
         * @param item the fast pass feed item that initiated the webservice call
         */
        void handlePostFailure(BaseFeedItem item);
    }

    /**
     * This interface represents an object that will handle a request to accept or decline an offer.
     * This object allows for the actual web service call to be implemented elsewhere.
     */
    public interface IFastPassDataProvider {
        /**
         *
         * @param patientContext the patient context to use to accept or decline the fast pass
         * @param networkingUrl the url to provide for the accept or decline url.
         * @param responseListener the listener to notify when the response returns.
         * @param errorListener the listener to notify when the web service call returns an error
         */
        void respondToOffer(PatientContext patientContext, String networkingUrl, OnWebServiceCompleteListener<RespondToOfferResponse> responseListener, OnWebServiceErrorListener errorListener);
    }
}
