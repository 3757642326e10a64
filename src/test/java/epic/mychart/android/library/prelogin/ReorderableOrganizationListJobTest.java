package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An organisation picked up in the reorderable list moves to the row it is dragged to; held at the
 * list's bottom edge, the list scrolls by itself and the organisation moves along.
 */
@RunWith(RobolectricTestRunner.class)
public class ReorderableOrganizationListJobTest {

    @Test
    public void draggedOrganisationMovesAndTheListScrollsAtTheEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReorderableOrganizationListView list = new ReorderableOrganizationListView(activity, null);
        List<String> orgs = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            orgs.add("Org " + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, orgs);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        shadowOf(Looper.getMainLooper()).idle();

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        move(list, MotionEvent.ACTION_MOVE, list.getChildAt(2).getTop() + 1);
        assertEquals("Org 0", adapter.getItem(2));

        move(list, MotionEvent.ACTION_MOVE, 799);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        move(list, MotionEvent.ACTION_UP, 799);
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(adapter.getPosition("Org 0") > list.getFirstVisiblePosition());
    }

    private static void move(ReorderableOrganizationListView list, int action, int y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
