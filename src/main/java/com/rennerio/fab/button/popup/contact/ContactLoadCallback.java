/*
 * Listens for the page indicator's dot update and, one second later, posts a removal task on a
 * Handler bound to the current thread's looper.
 */
package com.rennerio.fab.button.popup.contact;

import android.os.Handler;

import com.rennerio.fab.button.popup.PageIndicator;

class ContactLoadCallback implements PageIndicator.IndicatorListener {

    final ContactLoadTask task;

    ContactLoadCallback(ContactLoadTask t) {
        super();
        task =t;
    }


    @Override
    public void onDotsUpdated() {
        new Handler().postDelayed(new ContactRemoveTask(this),1000);
    }
}
