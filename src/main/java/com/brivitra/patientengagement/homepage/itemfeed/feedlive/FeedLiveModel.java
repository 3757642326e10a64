/*
 * Holds the home-page feed as observable sections and drives its loading, ordering, item removal
 * and auditing. observeFeed creates the FeedLiveData once, starts loadFeed and registers a local
 * broadcast receiver; loadFeed marks the model LOADING, blanks the feed and asks a FeedDataSource
 * for data, whose callbacks store the failed organizations, set the status and call updateFeed or
 * showError. updateFeed re-sorts sections with sortForPerson around the person set by setPerson
 * and, after a successful load, audits the first section's header. The status in _loadingStatus
 * and the deferred-refresh fields are shared with the listener and receiver classes, which write
 * them directly.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.homepage.FeedStatus;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit.ActionAuditServiceFactory;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit.AuditableItem;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit.HeaderFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Wrapper layer that keeps the feed data apart from its loading and refreshing. A broadcast
 * invalidates the feed so that it is reloaded. This class also provides access to the
 * organizations that failed to load the feed.
 */
public class FeedLiveModel extends FeedStatus implements FeedLiveData.Listener{

    /**
     * Created once by observeFeed or updateFeed; package-private so FeedInvalidatedReceiver can
     * check for active observers. loadFeed assumes it already exists.
     */
    FeedLiveData<List<FeedSection>> feedLiveData;
    @Nullable private LocalBroadcastManager broadcastManager;
    @Nullable private BroadcastReceiver invalidationReceiver;
    /**
     * Set together with userContext and appContext when an invalidation arrives while no one
     * observes the feed; onRefresh then reloads with them and loadFeed clears all three.
     */
    boolean pendingRefresh;
    UserContext userContext;
    Context appContext;
    /**
     * Organizations last reported for a load, written by OrganizationsLoadListener and compared
     * against the next report.
     */
    List<PEOrganizationInfo> organizations;

    /**
     * Person and family order used by sortForPerson on each updateFeed; both stay null until
     * setPerson, and while null the feed order is left as delivered.
     */
    private IPEPerson person;
    private List<IPEPerson> persons;
    /**
     * Cleared by OrganizationsLoadListener when a new organization appears; only
     * setOrganizationsUnchanged sets it true.
     */
    boolean organizationsUnchanged = false;

    /**
     * Sort the feed sections to put the current person first, followed by the family members in order.
     * @param person Person whose section goes first
     * @param persons Family members giving the order of the sections
     * @param sections Unsorted collection of FeedSection
     * @return Ordered collection of FeedSection
     */
    public static List<FeedSection> sortForPerson(IPEPerson person, List<IPEPerson> persons, List<FeedSection> sections) {
        // Without a person or family order the input list is returned as is.
        if(person == null || persons == null){
            return sections;
        }
        //Collection to be returned
        List<FeedSection> ret = new ArrayList<>();

        // The order of people is first. This iterates over that list and put all their sections at
        // the top
        for (IPEPerson mozPers: persons) {
            // Each family member claims at most one section, matched by identifier ignoring case.
            // The match is removed from the caller's list, so that list is changed, and the break
            // leaves the loop before its iterator is used again.
            for (FeedSection sec: sections){
                if (sec.getIdentifier() != null && sec.getIdentifier().equalsIgnoreCase(mozPers.getIdentifier()))
                {
                    ret.add(sec);
                    sections.remove(sec);
                    break;
                }
            }
        }

        // Sections with a null identifier or no matching family member keep their relative order
        // after the matched ones.
        if(sections.size() > 0)
        {
            //This will take whatever is left and put it below what we already have
            ret.addAll(sections);
        }

        int persIndex = -1;
        // This loop finds the current person's section and moves it to the front.
        for (int i = 0; i < ret.size(); i++) {
            if (ret.get(i).getIdentifier() != null && ret.get(i).getIdentifier().equalsIgnoreCase(person.getIdentifier()))
            {
                persIndex = i;
                break;
            }
        }

        // Index 0 means already first and -1 means no section for the person. Example: family [A,
        // B], sections [b, x, a], person B gives [a, b, x], then b moves to the front for [b, a,
        // x].
        if (persIndex > 0) {
            FeedSection currentPatientFeedSection = ret.get(persIndex);
            ret.remove(persIndex);
            ret.add(0, currentPatientFeedSection);
        }

        //Return the list with the current person at the top followed by the family members
        return ret;
    }

    /**
     * Observers of FeedLiveData that also hear about single removals; removeItem reaches each one
     * still held through FeedLiveData's weak references.
     */
    public interface FeedObserver<T, I> extends Observer<T> {
        /**
         * Callback for when an item is removed from the feed through
         * {@link FeedLiveModel#removeItem(FeedItem, String)}.
         * @param deletingFrom Full data set minus removed item
         * @param removed Item that no longer is in the feed
         */
        void onItemRemoved(@Nullable T deletingFrom, @Nullable I removed);
    }

    /**
     * Source of feed data; observeFeed accepts any implementation, while the other entry points in
     * this class use FeedLoader.
     */
    public interface FeedDataSource {

        void loadFeedItem(IPEPerson person, String detailUrl, OnWebServiceCompleteListener<FeedDetailResponse> completeListener,
                          OnWebServiceErrorListener errorListener);

        void loadFeed(UserContext userContext, FeedRequest feedRequest, OnWebServiceCompleteListener<FeedResponse> completeListener,
                      OnWebServiceErrorListener errorListener,
                      final OrganizationsListener organizationsListener);
    }

    /**
     * Network-backed FeedDataSource that also sends audit requests for header items.
     */
    class FeedLoader implements FeedDataSource{

        @Override
        public void loadFeedItem(final IPEPerson person, final String detailUrl, final OnWebServiceCompleteListener<FeedDetailResponse> completeListener,
                                 OnWebServiceErrorListener errorListener){
            // Builds its context from the current organization's first user, whatever user the
            // caller holds.
            final UserContext userContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0));
            // Without the home page feature this method returns without calling either listener,
            // unlike loadFeed, which reports an error.
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                // A patient gets a context scoped to that patient; any other person uses the user
                // context.
                final UserContext username = (person instanceof IPEPatient) ? ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient)person) : userContext;
                //Strip the deep link scheme from the detail URL
                String url = detailUrl;
                // Drops the 11-character scheme prefix; e.g. that prefix followed by "a/b" leaves
                // "a/b" for createService.
                if(detailUrl.startsWith("epichttp://") ){
                    url = detailUrl.substring(11);
                }
                ((WebService) FeedWebServiceProvider.getInstance().createService(username, url)).setCompleteListener(completeListener)
                        .setErrorListener(errorListener).run();
            }
        }

        @Override
        public void loadFeed(UserContext userContext, FeedRequest feedRequest,
                             OnWebServiceCompleteListener<FeedResponse> completeListener,
                             OnWebServiceErrorListener errorListener, final OrganizationsListener organizationsListener){
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                WebService service = (WebService) FeedWebServiceProvider.getInstance().createService(userContext, feedRequest);
                // The completion callback is wrapped so failed organizations reach
                // organizationsListener before completeListener runs.
                service.setCompleteListener(new FailedOrganizationsCompleteListener(this, organizationsListener, service, completeListener))
                    .setErrorListener(errorListener).run();
            }
            else{
                //Home page feature is unavailable, report it as an error
                errorListener.onWebServiceError(null);
            }
        }

        /**
         * Sends audit ids from a header item; it returns silently when either argument is null,
         * when there is no organization or user, or when the auditing feature is off.
         */
        public void auditItems(IPEPerson person, HeaderFeedItem headerFeedItem) {
            if (person == null || headerFeedItem == null) {
                return;
            }

            OrganizationContext organizationContext = ContextProvider.get().getContext();
            if (organizationContext == null || organizationContext.getOrganization() == null || organizationContext.getUsers() == null || organizationContext.getUsers().size() <= 0) {
                return;
            }

            UserContext context = ContextProvider.get().getContext(organizationContext.getOrganization(), ContextProvider.get().getContext().getUsers().get(0));
            if (context == null || context.getOrganization() == null
                    || !context.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
                return;
            }

            ArrayList<String> cctIds = new ArrayList<>();
            // Blank or null audit ids are skipped; an item list with none still sends a request
            // with an empty id list.
            for (AuditableItem item : headerFeedItem.getAuditableItems()) {
                if (!StringUtils.isNullOrWhiteSpace(item.getAuditId())) {
                    cctIds.add(item.getAuditId());
                }
            }

            CctIdsRequest request = new CctIdsRequest(cctIds);
            IWebService<AuditResponse> service;
            // A user is audited in its user context; any other person is cast to IPEPatient and
            // audited in a patient context.
            if (person instanceof IPEUser) {
                service = ActionAuditServiceFactory.getInstance().createService(context, request);
            } else {
                PatientContext patientContext = ContextProvider.get().getContext(
                        ContextProvider.get().getContext().getOrganization(),
                        context.getUser(),
                        (IPEPatient)person
                );
                service = ActionAuditServiceFactory.getInstance().createService(patientContext, request);
            }

            // No listeners are set, so the result and any failure are not observed here.
            service.run();
        }
    }

    /**
     * Callback that receives the organizations that failed to load the feed.
     */
    public interface OrganizationsListener {
        /**
         * Callback that receives the organizations that failed to load the feed.
         * @param organizations The organizations reported by the web service
         */
        void onOrganizationsLoaded(List<PEOrganizationInfo> organizations);
    }

    private void handleItemAction(IPEPerson person, @NonNull FeedItem item, String url, FeedDataSource feedDataSource){
        // Topic 701 only calls setPreventSecondaryLoginAlert on the registered component, if any,
        // and loads nothing; any other topic fetches the detail URL, with results going to the
        // item-action listeners.
        if(item.getTopicId() == 701)
        {
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if(componentAPI!=null)
            {
                componentAPI.setPreventSecondaryLoginAlert();

            }
        }
        else
        {
            feedDataSource.loadFeedItem(person, url, new ItemActionCompleteListener(this), new ItemActionErrorListener(this));
        }
    }

    /**
     * Collects client state for the feed request from optional components; a missing component
     * leaves the defaults: no secondary login methods, a null monitored CSN and empty context and
     * account strings.
     */
    private FeedRequest buildRequest(final Context context, final UserContext userContext){
        List<IMyChartRefComponentAPI.SecondaryLoginMethod> availableMethods = new ArrayList<>();
        String currentlyMonitoredCSN = null;
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI != null) {
            availableMethods = componentAPI.getAvailableSecondaryLoginMethodsToSetUp(context);
            currentlyMonitoredCSN = componentAPI.getMonitoredAppointmentCSN(context);
        }

        String availableMyChartNowContexts = "";
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if(myChartNowComponentAPI != null){
            final List<String> availableMyChartNowContextList = myChartNowComponentAPI.getMyChartNowAvailableContexts();
            // Comma-joined; e.g. contexts ["a", "b"] become "a,b".
            availableMyChartNowContexts = TextUtils.join(",",availableMyChartNowContextList);
        }
        String accountType = "";
        if(userContext != null && userContext.getOrganization() != null) {
            accountType = userContext.getOrganization().getWebsiteName();
        }
        // The two booleans say whether passcode and fingerprint setup are available, taken from
        // the method list.
        return new FeedRequest(context, availableMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE), availableMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.FINGERPRINT), availableMyChartNowContexts, accountType, currentlyMonitoredCSN);
    }

    /**
     * Ignored while a load runs, so repeated broadcasts or refreshes don't start overlapping
     * requests.
     */
    final void loadFeed(final Context context, final UserContext userContext, final FeedDataSource dataSource){
        if(_loadingStatus == LoadingStatus.LOADING){
            return;
        }
        // Any deferred refresh is consumed by this load, so its stored arguments are released.
        pendingRefresh = false;
        this.userContext = null;
        this.appContext = null;
        _loadingStatus = LoadingStatus.LOADING;
        //Clear out old FeedSections
        feedLiveData.setValue(new LinkedList<FeedSection>());
        // With FeedLoader, organizations arrive before the sections; each listener returns early
        // once the status is CANCELED.
        dataSource.loadFeed(userContext, buildRequest(context, userContext), new FeedLoadCompleteListener(FeedLiveModel.this),
                new FeedLoadErrorListener(FeedLiveModel.this),new OrganizationsLoadListener(FeedLiveModel.this));
    }

    /**
     * Replaces the feed with one section of null identifier holding a single ErrorFeedItem;
     * updateFeed passes it through sortForPerson, which leaves it as the lone leftover.
     */
    final void showError(){
        List<FeedItem> items = new ArrayList<>();
        items.add(new ErrorFeedItem());
        FeedSection section = new FeedSection(null,items);
        List<FeedSection> sectionList = new ArrayList<>();
        sectionList.add(section);
        updateFeed(sectionList);
    }

    /**
     * Registers the invalidation receiver only once per model; it keeps the userContext from this
     * first call for later reloads, and onCleared unregisters it.
     */
    public LiveData<List<FeedSection>> observeFeed(Context context, UserContext userContext) {
        if(invalidationReceiver == null) {
            invalidationReceiver = new FeedInvalidatedReceiver(this, userContext);
            broadcastManager = LocalBroadcastManager.getInstance(context);
            // Any local broadcast with this action string triggers FeedInvalidatedReceiver.
            broadcastManager.registerReceiver(invalidationReceiver, new IntentFilter("FeedLiveModel.Feed_Invalidated"));
        }
        return observeFeed(context,userContext, new FeedLoader());
    }

    public LiveData<List<FeedSection>> observeFeed(Context context,
                                                   UserContext userContext, FeedDataSource dataSource) {
        // Only the first call creates the data and starts a load; later calls return the same
        // instance with no reload.
        if (feedLiveData == null) {
            feedLiveData = new FeedLiveData<>(this);
            loadFeed(context, userContext, dataSource);
        }
        return feedLiveData;
    }

    /**
     * Callback for FeedLiveData, reloads the feed if it was invalidated while not observed
     */
    @Override
    public void onRefresh() {
        // FeedLiveData calls this; it reloads only when an invalidation was deferred, using the
        // context and user saved then.
        if (pendingRefresh) {
            loadFeed(appContext,userContext, new FeedLoader());
        }
    }

    public void setPerson(IPEPerson person, List<IPEPerson> familyMembers)
    {
        //If we're setting the same Person from previous configuration, nothing to do
        Boolean sameFam = (this.person != null && person != null
                && TextUtils.equals(this.person.getIdentifier(), person.getIdentifier()));
        if (sameFam) {
            return;
        }
        this.person = person;
        this.persons = familyMembers;
        // Re-sorting goes through updateFeed, so after a successful load the header audit is sent
        // again.
        if (feedLiveData != null && feedLiveData.getValue() != null)
        {
            //Update the order when the parent person changes
            updateFeed(feedLiveData.getValue());
        }
    }

    public void removeItem(@Nullable FeedItem feedItem, String deepLink){
        // Does nothing for a null item or before any feed data exists.
        if(feedItem != null && feedLiveData != null && feedLiveData.getValue() != null){
            for(FeedSection section : feedLiveData.getValue()){
                if(section.getItems() != null){
                    // Only the first section holding the item loses it; removal matches by the
                    // item's equals.
                    if(section.getItems().remove(feedItem)){
                        for(WeakReference<FeedObserver> feedObserver : feedLiveData.getObservers()){
                            FeedObserver observer = feedObserver.get();
                            if(observer != null){
                                // Each observer gets the whole, already shortened data set and the
                                // removed item; cleared references are skipped.
                                observer.onItemRemoved(feedLiveData.getValue(), feedItem);
                            }
                        }
                        // A non-blank deep link runs the item's action for the person the section
                        // resolves from the first user's context.
                        if (!StringUtils.isNullOrWhiteSpace(deepLink))
                        {
                            IPEPerson currentPatient = section.getPerson(ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0)));
                            handleItemAction(currentPatient, feedItem, deepLink, new FeedLoader());
                        }
                        // Stops after the first match, so one call removes at most one occurrence.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sorts the given sections around the current person, publishes them, and after a successful
     * load audits the header of the first section, which is the person's own when one matched.
     */
    public void updateFeed(List<FeedSection> newFeed){
        if(feedLiveData == null) {
            feedLiveData = new FeedLiveData<>(this);
        }
        // sortForPerson removes matched entries from the passed list, so the caller's list
        // changes.
        newFeed = sortForPerson(person, persons, newFeed);
        feedLiveData.setValue(newFeed);
        // Empty feeds, canceled loads and error sections skip the audit.
        if (feedLiveData.getValue().size() > 0 && _loadingStatus == LoadingStatus.SUCCESS) {
            FeedLoader loader = new FeedLoader();
            loader.auditItems(person, feedLiveData.getValue().get(0).getHeaderItem());
        }
    }

    public void setOrganizationsUnchanged(boolean organizationsUnchanged) {
        this.organizationsUnchanged = organizationsUnchanged;
    }

    @MainThread
    public void cancel(){
        // Set before showError so updateFeed skips the audit and the pending load's listeners
        // ignore their results; a later loadFeed can still start, since only LOADING blocks it.
        _loadingStatus = LoadingStatus.CANCELED;
        showError();
    }

    @MainThread
    public boolean getOrganizationsUnchanged() {
        return organizationsUnchanged;
    }

    @MainThread
    public List<PEOrganizationInfo> getOrganizations() {
        return organizations;
    }

    @MainThread
    public IPEPerson getPerson() {
        return person;
    }

    @Override
    @MainThread
    protected void onCleared() {
        super.onCleared();
        // Unregisters the receiver added by observeFeed so broadcasts no longer reach this model.
        if(invalidationReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(invalidationReceiver);
            invalidationReceiver = null;
            broadcastManager = null;
        }
    }
}
