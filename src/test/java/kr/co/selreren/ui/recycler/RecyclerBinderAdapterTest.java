/*
 * Robolectric tests of the two recycler adapters, run against a fresh activity made in setUp. The
 * first test fills a RecyclerBinderAdapter through both of its add methods and checks the order,
 * view types, binding, click reporting and clearing. The second drives an EndlessScrollListener
 * over a RecyclerAdapter that sits in a RecyclerView laid out by hand, and records which pages it
 * asks for. The helpers build the items and binders, mimic the create-then-bind calls a
 * RecyclerView makes, and fake a scroll to the end.
 */
package kr.co.selreren.ui.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerBinderAdapterTest {

    public static class Holder extends BaseHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /** Binds in the BaseHolder form, calling super (as LeftMenuBinder does). */
    public static class Header extends BaseBinder {
        /**
         * Header inflates simple_list_item_2, which holds a text1 view to look up, while Row
         * inflates simple_list_item_1, whose root view is itself a TextView, so Row can cast
         * itemView directly.
         */
        public Header(Activity activity, ViewType viewType, Object data) {
            super(activity, viewType, android.R.layout.simple_list_item_2, Holder.class, data);
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText("header " + mData);
        }
    }

    /** Binds in the Object form and reports clicks (as the item binders do). */
    public static class Row extends BaseBinder {
        public Row(Activity activity, ViewType viewType, Object data) {
            super(activity, viewType, android.R.layout.simple_list_item_1, Holder.class, data);
        }

        @Override
        public void onBindViewHolder(Object holder, final int position) {
            final Holder h = (Holder) holder;
            ((TextView) h.itemView).setText("row " + mData);
            // mlistener is never set in this constructor; the click check in the first test
            // expects the listener passed to addBinders to arrive here, so that the row's data
            // reaches the clicked list.
            h.itemView.setOnClickListener(v -> mlistener.action("item", h, v, position, mData));
        }
    }

    private Activity activity;
    /**
     * Receives the item of each reported click, in order; the listener below ignores the command,
     * holder, view and position.
     */
    private final List<Object> clicked = new ArrayList<>();
    private final BinderListener listener = (command, holder, view, position, item) -> clicked.add(item);

    @Before
    public void setUp() {
        // buildActivity().setup() takes the activity through create, start and resume, giving the
        // binders and views a live context for each test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Boxed integers from 'from' up to but not including 'to', so items(0, 2) gives [0, 1].
     */
    private static ArrayList<Object> items(int from, int to) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) list.add(i);
        return list;
    }

    /**
     * One ItemRow per integer, all with the same view type, for the endless-scroll test.
     */
    private List<BaseBinder> rows(int from, int to) {
        List<BaseBinder> list = new ArrayList<>();
        for (int i = from; i < to; i++) list.add(new ItemRow(activity, ItemViewType.VIEW_1, i));
        return list;
    }

    /**
     * Does what a RecyclerView does for one position: it creates a holder for that position's view
     * type, using a throwaway FrameLayout as the parent, and then binds it.
     */
    private BinderViewHolder bind(RecyclerBinderAdapter adapter, int position) {
        BinderViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void sectionsComeInOrderAndBothBindFormsAreReached() {
        RecyclerBinderAdapter adapter = new RecyclerBinderAdapter();
        // SECTION_2 is added before SECTION_1, yet position 0 must be the header, so the adapter
        // has to order rows by section and not by insertion. The expected count is 3: one header
        // plus the two rows of items(0, 2).
        adapter.addBinders(activity, Section.SECTION_2, Row.class, ViewType.VIEW_2, items(0, 2), listener);
        adapter.addBinder(Section.SECTION_1, new Header(activity, DefaultViewType.VIEW_1, "/sdcard"));

        assertEquals(3, adapter.getItemCount());
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        BinderViewHolder header = bind(adapter, 0);
        assertEquals("header /sdcard", ((TextView) header.itemView.findViewById(android.R.id.text1)).getText().toString());
        // Position 2 is the second row of SECTION_2, whose data is 1, hence "row 1".
        BinderViewHolder row = bind(adapter, 2);
        assertEquals("row 1", ((TextView) row.itemView).getText().toString());
        // performClick runs the listener that Row set while binding, so clicked becomes [1].
        row.itemView.performClick();
        assertEquals(Arrays.asList((Object) 1), clicked);

        ArrayList<DataBinder> rows = (ArrayList<DataBinder>) adapter.getBinders(Section.SECTION_2);
        // assertSame passes only because both sides are the same Integer object: add(i) and the
        // literal 0 both box through Integer.valueOf, which caches the values from -128 to 127.
        assertSame(0, rows.get(0).getData());
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void endlessScrollAsksForPageOneFirstAndStartsOverAfterAClear() {
        RecyclerAdapter adapter = new RecyclerAdapter();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        final List<Integer> pages = new ArrayList<>();
        // Each onLoadMore call records only the page number, so the asserts can check the order in
        // which pages were asked for.
        EndlessScrollListener scroll = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                pages.add(currentPage);
            }
        };

        adapter.addItems(rows(0, 20));
        scrollToEnd(list, scroll);
        // The second scroll adds no items, so the test expects no further request; pages stays
        // [1].
        scrollToEnd(list, scroll);
        assertEquals(Arrays.asList(1), pages);

        adapter.addItems(rows(20, 40));
        scrollToEnd(list, scroll);
        assertEquals(Arrays.asList(1, 2), pages);

        // After clear, a scroll over the empty list and then three new rows must restart the
        // count, so the next request is page 1 again.
        adapter.clear();
        scrollToEnd(list, scroll);
        adapter.addItems(rows(0, 3));
        scrollToEnd(list, scroll);
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }

    /** An ItemBinder row, built by SectionAdapter through reflection. */
    public static class ItemRow extends ItemBinder {
        public ItemRow(Activity activity, ViewType viewType, Object data) {
            super(activity, viewType, android.R.layout.simple_list_item_1, ItemHolder.class, data);
        }
    }

    public static class ItemHolder extends BaseViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The list has no window to lay it out, so it is measured and laid out at an exact 480×400. It
     * is then scrolled to the last position and laid out again so the last row is on screen.
     * Finally onScrolled is called directly with dy 10, which stands for a downward scroll. With
     * no items there is no last position to scroll to, and only the layout and the onScrolled call
     * run.
     */
    private static void scrollToEnd(RecyclerView list, EndlessScrollListener scroll) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        if (list.getAdapter().getItemCount() > 0) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
        }
        scroll.onScrolled(list, 0, 10);
    }
}
