/*
 * TextView that sets itself selected in every constructor. A TextView scrolls marquee text only
 * while selected or focused, so text laid out with marquee ellipsizing scrolls without needing
 * focus.
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollableTextView extends TextView{
	
    public ScrollableTextView(Context context) {
        super(context);
        initEditMode();
        enableMarquee();
    }

    public ScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditMode();
        enableMarquee();
    }
    
    public ScrollableTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initEditMode();
        enableMarquee();
    }
    
    private void enableMarquee() {
    	setSelected(true);
    }
    
    
    private void initEditMode() {
        if(isInEditMode())        	
            return;
    }    
}
