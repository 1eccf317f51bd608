/*
 * Click handler that keeps a HomeFragment and forwards every click on the lock label to its
 * toggleLock.
 */
package com.rennerio.dialer.app;

import android.view.View;

class LockTextClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    LockTextClickListener(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.toggleLock();
    }
}
