/*
 * Pins LviAdapter's list rules using a minimal Row whose only state is its view type: updateItem
 * replaces the row of the same view type in the list the adapter was given, addItem places rows by
 * ascending view type, and removeItem removes the given instance.
 */
package com.milalor.tigoshop.ui.lvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LviAdapterTest {

    /**
     * Binds nothing, so only ordering and identity are under test.
     */
    private static class Row implements LviItem<RecyclerView.ViewHolder> {
        final int type;

        Row(int type) {
            this.type = type;
        }

        @Override
        public int getViewType() {
            return type;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @Test
    public void updateItemReplacesTheRowOfItsViewTypeInTheKeptList() {
        List<LviItem> items = new ArrayList<>(Arrays.asList(new Row(101), new Row(102), new Row(103)));
        LviAdapter adapter = new LviAdapter(items);
        Row banner = new Row(100);
        // Appended after construction; the count of 4 and assertSame below show the adapter works
        // on the caller's own list.
        items.add(banner);

        Row newCore = new Row(102);
        adapter.updateItem(newCore);
        // Replaces the row appended at index 3, which the adapter only knows about through the
        // shared list.
        adapter.updateItem(new Row(100));

        assertSame(items, adapter.getItems());
        assertEquals(4, adapter.getItemCount());
        assertSame(newCore, items.get(1));
        assertEquals(100, adapter.getItemViewType(3));
    }

    @Test
    public void addedRowsKeepViewTypeOrderAndRemoveTakesTheGivenRow() {
        LviAdapter adapter = new LviAdapter(new ArrayList<>());
        Row first = new Row(400);
        Row second = new Row(400);
        adapter.addItem(new Row(103));
        adapter.addItem(first);
        adapter.addItem(second);
        // The expected order is 100, 103, first, second: lower view types go first, and rows of
        // the same type keep the order they were added in.
        adapter.addItem(new Row(100));

        assertEquals(100, adapter.getItemViewType(0));
        assertSame(second, adapter.getItems().get(3));
        // Removes the given instance, so first, which has the same view type, stays behind and
        // moves to index 2.
        adapter.removeItem(second);
        assertEquals(3, adapter.getItemCount());
        assertSame(first, adapter.getItems().get(2));
    }
}
