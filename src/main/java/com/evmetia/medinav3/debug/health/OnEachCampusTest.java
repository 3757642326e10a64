/*
 * Runs a health check once for each entry of the parsed campus UI config. Each entry's name is
 * matched to a venue whose map info has the same map name, and the implementer's
 * onEachCampusExecute receives the shared TestResult, that venue and the config entry. Entries
 * with no matching venue are skipped, so every per-campus check shares the same venue lookup.
 */
package com.evmetia.medinav3.debug.health;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.map.MapKit;

import java.util.List;

public interface OnEachCampusTest extends BaseHealthCheckTest.onExecuteTest {
    @Override
    default void onExecute(TestResult testResult) {
        Venue venue = null;
        for(final UiConfig uiConfig : App.ui().getCampusUIParsedJson()) {
            // The previous venue is reused when consecutive entries share its name, saving a full
            // venue scan; only the immediately preceding venue is compared.
            if(null == venue || !uiConfig.getName().equals(venue.getName())) {
                venue = getVenueFromConfig(uiConfig);
            }
            if(null != venue) {
                onEachCampusExecute(testResult, venue, uiConfig);
            }
        }
    }

    default Venue getVenueFromConfig(UiConfig uiConfig) {
        for (Venue v : getVenueList()) {
            // Venues whose map has no map info are passed over rather than matched.
            MapInfo mapInfo = MapKit.getMapInfoForId(v.getMapID());

            if (null != mapInfo && mapInfo.getMapName().equals(uiConfig.getName())) {
                return v;
            }
        }

        return null;
    }

    default List<Venue> getVenueList() {
        // A selected map ID of -1 is replaced by the default map ID before the DAO is built, and
        // this choice stays set in the helper after the call.
        if (App.helper().getSelectedMapId() == -1) {
            App.helper().setSelectedMapId(MapKit.getDefaultMapId());
        }

        return new MapDao(App.helper().getSelectedMapId()).getVenues();
    }

    void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig);
}
