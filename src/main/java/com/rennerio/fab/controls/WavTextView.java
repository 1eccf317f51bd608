/*
 * Shows text in a custom font: each of the four constructors, after the superclass setup, sets a
 * typeface loaded from the app's assets at the file name held in a string resource.
 */
package com.rennerio.fab.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennerio.fab.AppResources;

public class WavTextView extends TextView {
    public WavTextView(Context context) {
        super(context);
        applyFont();
    }

    public WavTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public WavTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WavTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont();
    }

    private void applyFont() {
        // The font is loaded from assets again for every view created, with nothing shared between
        // instances.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(AppResources.StringRes.font_lite)));
    }
}
