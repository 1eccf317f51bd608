package com.rennerio.fab.button.popup;

import android.view.animation.Animation;
import android.widget.FrameLayout;

class PopupAnimationListener implements Animation.AnimationListener {
	final ButtonPopupWindow popup;
	final boolean toList;
	final FrameLayout backList;
	final FrameLayout frontList;
	
	PopupAnimationListener(ButtonPopupWindow popup, boolean toList, FrameLayout backList, FrameLayout frontList) {
		super();
		this.popup = popup;
		this.toList = toList;
		this.backList = backList;
		this.frontList = frontList;
	}
	
	/**
	 * toList, backList and frontList are those of animateSwitch. The container that slid out
	 * drops to 0.1 alpha, and the other one comes to the front. Busy is released in every case,
	 * which lets the next switch start.
	 */
	public void onAnimationEnd(Animation animation)  {
		if (toList) {
			this.backList.setAlpha(0.1f);
			this.frontList.bringToFront();
			
			if (!popup.highlighting) {
				this.popup.getOverlayContainer().bringToFront();
			}	
		} else {
			this.frontList.setAlpha(0.1f);
		}	
		
		this.popup.setBusy(false);
	}
	
	public void onAnimationRepeat(Animation animation) {}
	
	public void onAnimationStart(Animation animation)  {
	
	}	
}
