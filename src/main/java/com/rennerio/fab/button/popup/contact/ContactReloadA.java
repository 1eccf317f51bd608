/*
 * When the popup's dismissal completes, reloads the active list's items, tells its adapter that
 * the whole data set changed, and then re-enables touch on the popup.
 */
package com.rennerio.fab.button.popup.contact;

import com.rennerio.fab.button.popup.ButtonPopupWindow;

class ContactReloadA implements ButtonPopupWindow.DismissListener {

    final CallLogStrategy strategy;

    ContactReloadA(CallLogStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onComplete() {
        strategy.popup.getActiveRecycler().reloadItems();
        strategy.popup.getActiveRecycler().getAdapter().notifyDataSetChanged();
        strategy.popup.setTouchEnabled(true);
    }
}
