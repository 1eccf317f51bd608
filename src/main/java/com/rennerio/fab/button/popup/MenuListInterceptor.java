/*
 * Intercepts a menu list's touches while its touchEnabled is off or its swipe listener reports a
 * gesture, but never while loading is set; the inherited handlers then ignore the stream, so the
 * list neither scrolls nor clicks.
 */
package com.rennerio.fab.button.popup;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

class MenuListInterceptor extends RecyclerView.SimpleOnItemTouchListener {
	final WavRecyclerView menuList;
	
	MenuListInterceptor(WavRecyclerView menuList) {
		super();
		this.menuList = menuList;
	}
	
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
		return ((!menuList.touchEnabled) ||
                  (menuList.touchListener.isScrolling())) &&
				  (!menuList.loading);
	}	
}
