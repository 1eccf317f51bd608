/*
 * Click handler that keeps a HomeFragment and forwards every click, whatever view was clicked, to
 * its toggleFloat.
 */
package com.rennerio.dialer.app;

import android.view.View;

class FloatImageClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    FloatImageClickListener(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.toggleFloat();
    }
}
