/*
 * Builds both adapters over lists that the test grows, maps every non-ad position back to an item
 * with getItemAtPosition, and checks that each list item appears exactly once. It also checks the
 * loading and error modes, item lookup by position, and the insertion notice sent when loading
 * mode begins. View types are compared as the raw numbers 2, 3 and 4.
 */
package com.telreza.sync_contact_images.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.telreza.AppTestBase;
import com.telreza.sync_contact_images.models.DpImageInfo;
import com.telreza.sync_contact_images.models.TrimmedDpImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Both list adapters place ads at rows 2, 12, 22, ...: every item must show once and no ad row
 * may end the list.
 */
public class AdRowArithmeticTest extends AppTestBase {
    /**
     * The raw view-type values the adapters are expected to report for ad and loading rows.
     */
    private static final int AD = 2;
    private static final int LOADING = 3;

    private static void assertEveryItemShowsOnce(RecyclerView.Adapter<?> adapter, List<?> items, IntFunction<Object> itemAtPosition) {
        Set<Object> shown = new HashSet<>();
        // Ad rows are skipped. Every other row must give an item not seen before, since add
        // returns false on a repeat.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.getItemViewType(position) != AD) {
                assertEquals("row " + position + " of " + items.size(), true, shown.add(itemAtPosition.apply(position)));
            }
        }
        // Equal sets mean no list item is missing from the rows.
        assertEquals(new HashSet<>(items), shown);
        if (!items.isEmpty()) {
            // The last row must not be an ad; for example, 2 items give rows 0 and 1 with no ad
            // added at 2.
            assertNotEquals(AD, adapter.getItemViewType(adapter.getItemCount() - 1));
        }
    }

    @Test
    public void everyItemShowsAroundTheAdRowsInBothAdapters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DpImageInfo> dpImageInfos = new ArrayList<>();
        ArrayList<TrimmedDpImageInfo> trimmedDpImageInfos = new ArrayList<>();
        LatestDpImageInfosRecyclerAdapter latest = new LatestDpImageInfosRecyclerAdapter(activity, dpImageInfos, new RecyclerView(activity), -1, null);
        WaContactTimelineRecyclerAdapter timeline = new WaContactTimelineRecyclerAdapter(activity, trimmedDpImageInfos, new RecyclerView(activity), -1, null);
        // The check runs before each add, so the empty list is covered. Sizes 0 to 35 cross the ad
        // positions 2, 12, 22 and 32.
        for (int n = 0; n <= 35; n++) {
            assertEveryItemShowsOnce(latest, dpImageInfos, latest::getItemAtPosition);
            assertEveryItemShowsOnce(timeline, trimmedDpImageInfos, timeline::getItemAtPosition);
            dpImageInfos.add(new DpImageInfo(activity, new File("/contacts/" + n)));
            trimmedDpImageInfos.add(new TrimmedDpImageInfo(new File("/pictures/" + n)));
        }
    }

    @Test
    public void loadingRowEndsTheListAndErrorModeShowsOneRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DpImageInfo> dpImageInfos = new ArrayList<>();
        // 11 items are enough to reach the second ad position once the loading row is added.
        for (int i = 0; i < 11; i++) {
            dpImageInfos.add(new DpImageInfo(activity, new File("/contacts/" + i)));
        }
        LatestDpImageInfosRecyclerAdapter adapter = new LatestDpImageInfosRecyclerAdapter(activity, dpImageInfos, new RecyclerView(activity), -1, null);
        adapter.setToLoadingMode();
        // 11 items plus the ad at 2 give 12 rows; the ad at 12 and the loading row at 13 make 14.
        assertEquals(14, adapter.getItemCount());
        assertEquals(LOADING, adapter.getItemViewType(13));
        assertEquals(AD, adapter.getItemViewType(12));
        adapter.setToErrorMode();
        assertEquals(1, adapter.getItemCount());
        // Error mode shows a single row of type 4.
        assertEquals(4, adapter.getItemViewType(0));
        // In error mode no item has a row index.
        assertEquals(-1, adapter.getViewHolderIndexOfItem(dpImageInfos.get(0)));
        adapter.setToNormalMode();
        // The ad at 2 shifts later items down by one, so item 2 is at row 3 and item 3 at row 4.
        assertEquals(4, adapter.getViewHolderIndexOfItem(dpImageInfos.get(3)));
    }

    private static int[] insertedRows(RecyclerView.Adapter<?> adapter) {
        int[] inserted = new int[2];
        // The observer keeps only the start and count of the most recent insertion.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        return inserted;
    }

    @Test
    public void enteringLoadingModeAnnouncesTheLoadingRowAndTheAdRowItBringsInBothAdapters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<DpImageInfo> dpImageInfos = new ArrayList<>();
        ArrayList<TrimmedDpImageInfo> trimmedDpImageInfos = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            dpImageInfos.add(new DpImageInfo(activity, new File("/contacts/" + i)));
            trimmedDpImageInfos.add(new TrimmedDpImageInfo(new File("/pictures/" + i)));
        }
        LatestDpImageInfosRecyclerAdapter latest = new LatestDpImageInfosRecyclerAdapter(activity, dpImageInfos, new RecyclerView(activity), -1, null);
        WaContactTimelineRecyclerAdapter timeline = new WaContactTimelineRecyclerAdapter(activity, trimmedDpImageInfos, new RecyclerView(activity), -1, null);
        int[] insertedInLatest = insertedRows(latest);
        int[] insertedInTimeline = insertedRows(timeline);
        latest.setToLoadingMode();
        timeline.setToLoadingMode();
        // 12 rows before (ad at 2); the loading row brings the ad at 12, so rows 12 and 13 are new.
        assertArrayEquals(new int[]{12, 2}, insertedInLatest);
        assertArrayEquals(new int[]{12, 2}, insertedInTimeline);
    }
}
