/*
 * Runnable that, when run, sets the list's scrollbar color to the value its popup's
 * getScrollbarColor returns.
 */
package com.rennerio.fab.button.popup;

class ScrollbarColorUpdater implements Runnable {
	final WavRecyclerView menuList;
	
	ScrollbarColorUpdater(WavRecyclerView menuList)  {
		super();
		this.menuList = menuList;
	}
	
	public void run()  {
		this.menuList.setScrollbarColor(this.menuList.popup.getScrollbarColor());
	}
}
