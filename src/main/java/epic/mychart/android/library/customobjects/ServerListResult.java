package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of items from a server response, with string extras that travel with it (such as paging
 * flags).
 */
public class ServerListResult<T> {

    private ArrayList<T> mItems = new ArrayList<>();
    private HashMap<String, String> mExtras = new HashMap<>();

    public ArrayList<T> getList() {
        return mItems;
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    public ArrayList<T> getResults() {
        return mItems;
    }

    public void setItems(ArrayList<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
    }

    public HashMap<String, String> getExtras() {
        return mExtras;
    }

    public void setExtras(HashMap<String, String> extras) {
        mExtras = extras;
    }
}
