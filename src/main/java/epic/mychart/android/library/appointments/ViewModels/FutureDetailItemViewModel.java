/*
 * Holds header text, body text, button data and display state as observables that a view can
 * watch, plus two flags that decide which `State` is shown. Subclasses call `reset` then
 * `settleState` before filling text and button. `completeAction` and `clearActionState` toggle
 * `actionComplete`; `startLoading` and `settleState` toggle `loading`.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.details.FutureDetailViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;

public abstract class FutureDetailItemViewModel extends FutureDetailViewModel {

    public enum State {
        DISPLAYING_BUTTON,
        LOADING,
        ACTION_COMPLETE
    }

    /**
     * Raw observables. Header and body hold `BannerState`, `buttonData` holds `ButtonViewModel`,
     * and `state` holds `State`, starting at `DISPLAYING_BUTTON`.
     */
    private final PEChangeObservable headerText = new PEChangeObservable<>(null);
    private final PEChangeObservable bodyText = new PEChangeObservable<>(null);
    private final PEChangeObservable buttonData = new PEChangeObservable<>(null);
    private final PEChangeObservable state = new PEChangeObservable<>(State.DISPLAYING_BUTTON);
    /**
     * When true, `settleState` shows `ACTION_COMPLETE` instead of `DISPLAYING_BUTTON`.
     */
    private boolean actionComplete = false;
    /**
     * When true, `clearActionState` keeps `LOADING` instead of showing the button.
     */
    private boolean loading = false;

    /**
     * Call to reset the ViewModel to start over. Nulls the header and body text and shows the loading state
     */
    public void reset() {
        setHeaderText((BannerState) null);
        setBodyText((BannerState) null);
        setState(State.LOADING);
        // `reset` leaves `loading` and button data untouched.
        actionComplete = false;
    }

    /**
     * Sets the header label for this ViewModel
     * @param text Text to be set to header
     */
    public void setHeaderText(BannerState text) {
        headerText.setValue(text);
    }

    /**
     * Sets the text label for this ViewModel
     * @param text Text to be set to label
     */
    public void setBodyText(BannerState text) {
        bodyText.setValue(text);
    }

    /**
     * Sets the text and icon for this ViewModel's button
     * @param data Text and icon to be set to button
     */
    public void setButtonData(ButtonViewModel data) {
        buttonData.setValue(data);
    }

    /**
     * Set the state of the ViewModel
     * @param state new state to be set to model
     */
    public void setState(State state) {
        this.state.setValue(state);
    }

    @Override
    public PEChangeObservable getDetail() {
        return bodyText;
    }
    @Override
    public PEChangeObservable getButton() {
        return buttonData;
    }

    @Override
    public PEChangeObservable getHeader() {
        return headerText;
    }

    @Override
    public PEChangeObservable getAction() {
        return state;
    }

    /**
     * Marks the action as complete
     */
    public void completeAction() {
        setState(State.ACTION_COMPLETE);
        actionComplete = true;
    }

    public void clearActionState() {
        // Clears completion but shows `LOADING` if `startLoading` ran without a later
        // `settleState`.
        setState(loading ? State.LOADING : State.DISPLAYING_BUTTON);
        actionComplete = false;
    }

    public void startLoading() {
        setState(State.LOADING);
        loading = true;
    }

    public void settleState() {
        // Ends loading and shows either the completed state or the button, depending on
        // `actionComplete`.
        setState(actionComplete ? State.ACTION_COMPLETE : State.DISPLAYING_BUTTON);
        loading = false;
    }
}
