/*
 * Connects a contact row's flip button to the adapter's strategy: when the button finishes
 * flipping, the strategy's onClick receives the row's holder, and raw touches are never consumed.
 */
package com.rennerio.fab.button.popup;

import android.view.MotionEvent;

import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;

class ContactItemListener implements FlipView.FlipListener {
	final ContactViewHolder holder;
	final PopupAdapter presenter;
	
	ContactItemListener(ContactViewHolder holder, PopupAdapter presenter) {
		super();
		this.holder = holder;
		this.presenter = presenter;
	}
	
	@Override
	public void onFlipped(FlipView view) {
		if ((this.presenter != null) && (this.presenter.getStrategy() != null)) {
			this.presenter.getStrategy().onClick(this.holder);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event)  {
		return false;
	}
}
