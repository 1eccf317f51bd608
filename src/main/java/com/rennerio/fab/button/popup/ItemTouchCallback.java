/*
 * Reports only horizontal swipe in its movement flags, but since item-view swipe and long-press
 * drag are both off, a swipe starts only if startSwipe is called on the helper. onMove returns
 * false and onSwiped does nothing, so this callback never moves or removes a row.
 */
package com.rennerio.fab.button.popup;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private WavRecyclerView list;

    public ItemTouchCallback(WavRecyclerView list) {
        this.list = list;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }
}
