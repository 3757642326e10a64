/*
 * Shows a screen during a route while the user changes floors by elevator, escalator or stairs,
 * and decides when the route may resume. Callers set the next step, the transport type and the
 * listener before the view is created, because onCreateView reads the floor name and type that
 * those setters store. Each created view hides its layout and reveals it ten seconds later through
 * a main-thread handler, which onDestroyView clears. Tapping the button compares the floor of the
 * place at the last known location with the step's floor. On a match it resumes the route and
 * closes; otherwise it asks once for confirmation and then closes without resuming.
 */
package com.evmetia.medinav3.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.model.RouteStep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ElevatorTransitionFragment extends Fragment {

    private static final String TAG = ElevatorTransitionFragment.class.getSimpleName();
    /**
     * Ten seconds, that is 10000 ms, between view creation and the reveal of the transition
     * layout.
     */
    private static final long DEFAULT_TIMER_TO_SHOW_SCREEN = TimeUnit.SECONDS.toMillis(10);
    /**
     * Placeholder in the not-on-expected-floor message; resumeRoute replaces it with
     * mExpectedFloorName.
     */
    private static final String TAG_FLOOR_MESSAGE = "%%FLOOR_NAME%%";

    private String mExpectedFloorName;
    private RouteStep mNextStep;
    /**
     * PlaceLocationType id; stays 0 unless setTransportationTypeByCurrentLocation runs, and any id
     * other than stairs or escalator keeps the layout's own text and image.
     */
    private int mLocationType;

    private ElevatorTransitionListener mListener;

    private ConstraintLayout mElevatorLayout;

    /**
     * Bound to the main looper so the delayed reveal touches views on the UI thread; onDestroyView
     * clears every message posted to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * onCallResumeRoute fires only when the expected floor is reached, while onTransitionUIEnd
     * fires on every closeFragment call.
     */
    public interface ElevatorTransitionListener {
        void onCallResumeRoute();
        void onTransitionUIEnd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elevator_transition, container, false);

        view.findViewById(R.id.btn_elevator_transition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeRoute(true);
            }
        });

        ((TextView) view.findViewById(R.id.txt_elevator_transition_floor)).setText(mExpectedFloorName);

        mElevatorLayout = view.findViewById(R.id.elevator_transition_layout);

        TextView textExitAt = view.findViewById(R.id.txt_elevator_transition_exit_at);
        ImageView transitionImage = view.findViewById(R.id.elevator_transition_image);

        // Only stairs and escalator replace the exit text and image; the elevator case and unknown
        // ids use what the layout inflates.
        if (mLocationType == PlaceLocationType.Stairs.getId()) {
            textExitAt.setText(R.string.elevator_transition_exit_stairs);
            transitionImage.setImageResource(R.drawable.icon_stair_transition);
        } else if (mLocationType == PlaceLocationType.Escalator.getId()) {
            textExitAt.setText(R.string.elevator_transition_exit_escalator);
            transitionImage.setImageResource(R.drawable.icon_escalotor_transition);
        }

        // Every new view schedules its own reveal; the pending runnable is cancelled when the
        // view goes away.
        scheduleFragmentToShow();

        return view;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback, so the delayed reveal never runs against
        // the layout of a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //-- if the activity is not aware of the location we shouldn't use this screen
        if (!(getActivity() instanceof BaseLocationAwareActivity)) {
            // Only logs and lets the screen continue; hasReachedExpectedFloor later casts the
            // activity to BaseLocationAwareActivity.
            Log.e(TAG, "This screen needs to be aware of the location in order to work properly");
        }
    }

    /**
     * Must run before onCreateView, which shows mExpectedFloorName, and before any tap, since
     * hasReachedExpectedFloor reads mNextStep.
     */
    public void setNextStep(RouteStep nextStep) {
        mNextStep = nextStep;
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        // The step's floor name is used as the floor's map id for the lookup, the same key
        // hasReachedExpectedFloor compares against.
        Floor floor = mapDao.getFloorInVenueByMapId(App.helper().getSelectedVenue().getID(), mNextStep.getFloorName());
        mExpectedFloorName = floor.getName();
    }

    public void setResumeRouteListener(ElevatorTransitionListener listener) {
        this.mListener = listener;
    }

    private void setTranspostatioType(int locationType) {
        mLocationType = locationType;
    }

    /**
     * Picks the type of the first elevator, escalator or stairs place, in list order, whose
     * altitude equals the coordinate's. For example, with places [escalator at altitude 2, stairs
     * at altitude 3] and a coordinate at altitude 3, stairs is chosen.
     */
    public void setTransportationTypeByCurrentLocation(LocationCoordinate coordinate) {
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

        List<PlaceLocationType> valid = new ArrayList<>();
        valid.add(PlaceLocationType.Elevator);
        valid.add(PlaceLocationType.Escalator);
        valid.add(PlaceLocationType.Stairs);

        List<Place> list = mapDao.getNearestPlaceInVenue(App.helper().getSelectedVenue().getID(), coordinate, null, valid, null);
        if (list != null && !list.isEmpty()) {
            for (Place p : list) {
                if (p.getLocation().getAltitude() == coordinate.getAltitude()) {
                    setTranspostatioType(p.getLocationType());
                    return;
                }
            }
        }

        // Reached when the list is null or empty, or when no place shares the coordinate's
        // altitude; elevator is the default.
        setTranspostatioType(PlaceLocationType.Elevator.getId());

    }

    /**
     * Removes the fragment only while it is visible, but notifies onTransitionUIEnd in every case.
     */
    public void closeFragment() {
        if (isVisible()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
        if (mListener != null) {
            mListener.onTransitionUIEnd();
        }
    }


    /**
     * The posted runnable reads mElevatorLayout from the view that scheduled it; onDestroyView
     * cancels it if that view goes first.
     */
    private void scheduleFragmentToShow() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mElevatorLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "Showing Transition to: " + mExpectedFloorName + " using PlaceLocationType: " + mLocationType + " for step: " + mNextStep);
            }
        }, DEFAULT_TIMER_TO_SHOW_SCREEN);
    }

    /**
     * isFirstAttempt is true from the button and false from the dialog's positive answer, so the
     * dialog appears at most once per tap.
     */
    private void resumeRoute(boolean isFirstAttempt) {
        if (hasReachedExpectedFloor()) {
            if (mListener != null) {
                mListener.onCallResumeRoute();
            }
            closeFragment();
        } else {
            if (isFirstAttempt) {
                // "No" only dismisses the dialog and leaves the screen open; "yes" checks the
                // floor again.
                final BaseDialog dialog = BaseDialog.newInstanceNoTitle(
                        getString(R.string.elevator_transition_not_on_expected_floor_message).replace(TAG_FLOOR_MESSAGE, mExpectedFloorName),
                        getString(R.string.yes),
                        getString(R.string.no));
                dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Passing false makes an off-floor result close the screen instead of
                        // showing the dialog again.
                        resumeRoute(false);
                    }
                });

                dialog.show(getActivity().getSupportFragmentManager(), "ElevatorUIDialog");
            } else {
                // The user confirmed leaving while still off the expected floor, so the screen
                // closes without onCallResumeRoute.
                closeFragment();
            }
        }
    }

    /**
     * True only when a place exists at the last location and its floor's map id equals the step's
     * floor name.
     */
    private boolean hasReachedExpectedFloor() {
        BaseLocationAwareActivity activity = (BaseLocationAwareActivity) getActivity();
        LocationCoordinate coordinate = activity.getLastLocation(true);
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

        Place place = mapDao.getPlaceAtLocation(coordinate);
        if (place == null) {
            // No place at the current coordinate counts as not yet on the expected floor.
            return false;
        }
        Floor floor = mapDao.getFloor(place.getFloorID());

        return mNextStep.getFloorName().equals(floor.getMapId());
    }

}
