package com.rennerio.fab.button.popup;

import android.view.animation.Animation;
import android.widget.FrameLayout;

class PopupAnimationListener implements Animation.AnimationListener {
	final ButtonPopupWindow popup;
	final boolean animatingIn;
	final FrameLayout layout;
	final FrameLayout layout1;
	
	PopupAnimationListener(ButtonPopupWindow buttonpopupwindow, boolean animatingIn, FrameLayout listLayout, FrameLayout connectedLayout) {
		super();
		this.popup = buttonpopupwindow;
		this.animatingIn = animatingIn;
		this.layout = listLayout;
		this.layout1 = connectedLayout;
	}
	
	/**
	 * animatingIn mirrors toList in animateSwitch. The container that slid out drops to 0.1 alpha,
	 * and the other one comes to the front. Busy is released in every case, which lets the next
	 * switch start.
	 */
	public void onAnimationEnd(Animation animation)  {
		if (animatingIn) {
			this.layout.setAlpha(0.1f);
			this.layout1.bringToFront();
			
			if (!popup.highlighting) {
				this.popup.getOverlayContainer().bringToFront();
			}	
		} else {
			this.layout1.setAlpha(0.1f);
		}	
		
		this.popup.setBusy(false);
	}
	
	public void onAnimationRepeat(Animation animation) {}
	
	public void onAnimationStart(Animation animation)  {
	
	}	
}
