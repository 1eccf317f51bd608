/*
 * Click handler for the float label that keeps a HomeFragment and forwards every click to its
 * toggleFloat.
 */
package com.rennerio.dialer.app;

import android.view.View;

class FloatTextClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    FloatTextClickListener(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.toggleFloat();
    }
}
