/*
 * Action controller for dial popup rows. It uses a green loading image rotated by 45 and sets the
 * animator's direction flag to false. On execution it flips the row's card and shows a green
 * "calling" alert with the request's name.
 */
package com.rennerio.dialer.button.wave;

import android.content.Context;

import com.rennerio.dialer.R;
import com.rennerio.fab.AlertHelper;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.ui.ActionController;

public class WaveButton extends ActionController {

    @Override
    protected int getLoadingResource() {
        return R.mipmap.green_plain;
    }

    @Override
    protected int getRotation() {
        return 45;
    }

    public WaveButton(Context context) {
        super(context);
        animator.setAnimationDirection(false);
    }

    @Override
    protected void onExecute() {
        super.onExecute();

        button.startFlip();
        // Every tilde is removed and the rest upper-cased, so a name "~ann" shows as "calling
        // ANN".
        AlertHelper.show(
                "calling " + request.name.replace("~", "").toUpperCase(),
                ThemeResources.instance.getGreen());
    }

    @Override
    protected String getLogTag() {
        return "WAVER";
    }

    @Override
    public void reset() {
        super.reset();
    }
}
