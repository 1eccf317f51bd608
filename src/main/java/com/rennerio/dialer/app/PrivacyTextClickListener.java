/*
 * Click handler that keeps a HomeFragment and forwards every privacy label click to
 * togglePrivacyDescription.
 */
package com.rennerio.dialer.app;

import android.view.View;

class PrivacyTextClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    PrivacyTextClickListener(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.togglePrivacyDescription();
    }
}
