/*
 * Click handler that keeps a HomeFragment and forwards every privacy icon click to
 * togglePrivacyDescription.
 */
package com.rennerio.dialer.app;

import android.view.View;

class PrivacyImageClickListener implements View.OnClickListener
{
    final HomeFragment fragment;

    PrivacyImageClickListener(HomeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.togglePrivacyDescription();
    }
}
