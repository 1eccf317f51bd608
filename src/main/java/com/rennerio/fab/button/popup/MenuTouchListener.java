/*
 * Maps gestures from SwipeTouchListener onto its WavRecyclerView. Press, release, tap and long tap
 * go to the list's handlers; a swipe left selects with RIGHT and a swipe right with LEFT. Pinches
 * ask the adapter's strategy to enter delete mode (pinch in) or add mode (pinch out).
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;

class MenuTouchListener extends SwipeTouchListener {
    final WavRecyclerView menuList;

    MenuTouchListener(WavRecyclerView menuList, Context context) {
        super(context);
        this.menuList = menuList;
    }

    @Override
    public void onPress(MotionEvent event) {
        this.menuList.handleTouchDown(event);
        // A new press clears loading, which lets MenuListInterceptor intercept again.
        this.menuList.loading = false;
    }

    @Override
    public void onSwipeLeft() {
        menuList.selectItem(Gravity.RIGHT);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        this.menuList.handleTouchUp(event);
    }

    @Override
    public void onSwipeRight() {
        menuList.selectItem(Gravity.LEFT);
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        return this.menuList.handleSingleTap(event);
    }

    @Override
    public void onLongTap(MotionEvent event) {
        this.menuList.handleLongTap(event);
    }

    @Override
    public boolean onPinchIn() {
        return this.menuList.adapter.getStrategy().enableDeleteMode();
    }

    @Override
    public boolean onPinchOut() {
        return menuList.adapter.getStrategy().enableAddMode();
    }
}
