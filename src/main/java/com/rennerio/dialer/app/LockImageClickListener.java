/*
 * Click handler that keeps a HomeFragment and forwards every click on the lock icon to its
 * toggleLock.
 */
package com.rennerio.dialer.app;

import android.view.View;

class LockImageClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    LockImageClickListener(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.toggleLock();
    }
}
