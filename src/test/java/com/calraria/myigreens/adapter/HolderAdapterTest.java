/*
 * Tests BaseViewHolder and the InnerBaseAdapter it builds. Holders are made by reflection from
 * private nested and inner classes, bound to rows, and reused when a row is recycled. Data is read
 * through the adapter, and clicks bound by a holder reach the adapter's listener with a position
 * and an action. Views are built against a ListView in a Robolectric activity, and the events and
 * clicks lists record what the holders and the listener saw, in order.
 */
package com.calraria.myigreens.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.myigreens.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HolderAdapterTest {

    private ListView parent;
    /**
     * Written by InnerRow. JUnit makes a new test instance for each test, so the list starts empty
     * each time.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each entry is whether the adapter matched, then the position, then the action, as written by
     * listening.
     */
    private final List<String> clicks = new ArrayList<>();
    /**
     * An instance field read by InnerRow, so that holder works only when made with this test as
     * its outer instance.
     */
    private final String prefix = "第";

    @Before
    public void setUp() {
        parent = new ListView(Robolectric.setupActivity(Activity.class));
    }

    /** A private nested holder with a private constructor: the row binds a click, its title another. */
    private static class Row extends BaseViewHolder<String> {
        /**
         * Static count of Row constructions; the test that reads it resets it first.
         */
        static int created;
        TextView title;

        private Row() {
            created++;
        }

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_msg_system);
            title = (TextView) findViewById(R.id.tv_title);
        }

        @Override
        protected void onDataChanged(int position, String data) {
            title.setText(data);
            // The whole row is bound with no action, which reports -1; the title alone reports
            // action 3.
            bindClick(getView(), position);
            bindClick(title, position, 3);
        }
    }

    /** A private inner holder: made with the outer instance it reads from. */
    private class InnerRow extends BaseViewHolder<String> {
        TextView text;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            text = new TextView(context);
            setContentView(text);
        }

        @Override
        protected void onDataChanged(int position, String data) {
            events.add("changed " + position + " " + data);
            text.setText(prefix + position + " " + data);
            justBindClickData(text, position, 5);
        }

        @Override
        protected void afterDataChanged(int position, String data) {
            // getPosition and getData must already hold what onDataChanged received, since the
            // test expects 1 and b here too.
            events.add("after " + getPosition() + " " + getData());
        }
    }

    private <T> InnerBaseAdapter<T> listening(InnerBaseAdapter<T> a) {
        // adapter == a checks the listener is handed the very adapter it was set on, and prints
        // true when it is.
        a.setOnItemClickListener((adapter, v, position, action) ->
                clicks.add((adapter == a) + " " + position + " " + action));
        return a;
    }

    // ---- holders and data binding

    /** One holder per new row, by reflection; a recycled row keeps its holder and gets the new data. */
    @Test
    public void holdersMadeByReflectionAndReused() {
        Row.created = 0;
        // null is the outer instance, which a static nested class does not need.
        InnerBaseAdapter<String> a = BaseViewHolder.adapter(Row.class, null, List.of("绿萝", "龟背竹"));
        View row = a.getView(0, null, parent);
        Row holder = (Row) BaseViewHolder.fetch(row);
        assertEquals("绿萝", holder.title.getText().toString());
        // Passing the row back as convertView returns the same view, rebinds it to position 1 and
        // makes no new Row.
        assertSame(row, a.getView(1, row, parent));
        assertSame(holder, BaseViewHolder.fetch(row));
        assertEquals("龟背竹", holder.title.getText().toString());
        assertEquals(1, Row.created);
        // A null convertView always gets a new row and holder, so the count rises to 2.
        assertTrue(a.getView(1, null, parent) != row);
        assertEquals(2, Row.created);

        // An inner class needs its outer instance: this is passed so InnerRow can reach events and
        // prefix.
        InnerBaseAdapter<String> inner = BaseViewHolder.adapter(InnerRow.class, this, List.of("a", "b"));
        // Position 1 with data b gives prefix, then 1, a space and b. onDataChanged runs before
        // afterDataChanged.
        assertEquals("第1 b", ((TextView) inner.getView(1, null, parent)).getText().toString());
        assertEquals(List.of("changed 1 b", "after 1 b"), events);
    }

    /** The list is kept by reference; positions outside it read as null; a null list is empty. */
    @Test
    public void dataKeptByReference() {
        List<String> data = new ArrayList<>();
        // A null list starts the adapter at 0 rows.
        InnerBaseAdapter<String> a = BaseViewHolder.adapter(Row.class, null, null);
        assertEquals(0, a.getCount());
        // The list is held, not copied, so the later add shows in getCount and getItem.
        a.setData(data, false);
        data.add("x");
        assertEquals(1, a.getCount());
        assertEquals("x", a.getItem(0));
        // getData takes any int: 1 past the end and -1 both give null instead of throwing.
        assertNull(a.getData(1));
        assertNull(a.getData(-1));
        a.setData(null, true);
        assertEquals(0, a.getCount());
    }

    // ---- click binding

    /** A bound click reports the adapter, the row and the action (-1 for a plain row click). */
    @Test
    public void clicksReportPositionAndAction() {
        InnerBaseAdapter<String> a = listening(BaseViewHolder.adapter(Row.class, null, List.of("a", "b", "c")));
        View row = a.getView(2, null, parent);
        // A row click then a title click on position 2 give actions -1 and 3, in that order.
        row.performClick();
        row.findViewById(R.id.tv_title).performClick();
        assertEquals(List.of("true 2 -1", "true 2 3"), clicks);
        assertTrue("the holder stays the row's tag", BaseViewHolder.fetch(row) instanceof Row);

        // Recycling the row for position 0 rebinds its clicks, so the same view now reports 0.
        a.getView(0, row, parent).performClick();
        assertEquals("true 0 -1", clicks.get(2));
    }

    /** Click data alone sets no listener; the adapter raises the click from it, and not without it. */
    @Test
    public void clickDataRaisedByAdapter() {
        InnerBaseAdapter<String> a = listening(BaseViewHolder.adapter(InnerRow.class, this, List.of("a", "b")));
        View text = a.getView(1, null, parent);
        // performClick returns false when a view has no OnClickListener, which shows
        // justBindClickData set none.
        assertFalse(text.performClick());
        assertTrue(clicks.isEmpty());
        assertTrue(a.performClick(text));
        assertEquals(List.of("true 1 5"), clicks);
        // A view no holder bound carries no click data, so the adapter returns false and records
        // nothing.
        assertFalse(a.performClick(new View(parent.getContext())));
        assertEquals(1, clicks.size());
    }
}
