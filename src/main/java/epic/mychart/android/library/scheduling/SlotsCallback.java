package epic.mychart.android.library.scheduling;

import java.util.ArrayList;
import java.util.Date;

/**
 * The slots of one date of the slot pages, with whether they are loaded.
 */
public class SlotsCallback {

    public enum Status { Unknown, Loading, Loaded }

    private final Date date;
    private Status status = Status.Unknown;
    private ArrayList<Slot> slots = new ArrayList<>();

    public SlotsCallback(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    /**
     * Stores the loaded slots of the date and marks it loaded.
     */
    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots == null ? new ArrayList<>() : slots;
        this.status = Status.Loaded;
    }
}
