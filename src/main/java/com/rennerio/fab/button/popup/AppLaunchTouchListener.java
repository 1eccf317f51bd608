package com.rennerio.fab.button.popup;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.rennerio.util.AppLogger;

class AppLaunchTouchListener implements View.OnTouchListener {
	final ButtonPopupWindow popup;
	final String className;
	
	AppLaunchTouchListener(ButtonPopupWindow popup, String className) {
		this.popup = popup;
		this.className = className;
	}
	
	/**
	 * Starts the target class once a touch is released, and consumes every event. A failure is
	 * logged and the event is left unconsumed.
	 */
	public boolean onTouch(View view, MotionEvent event)  {
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		try {
			Intent intent = new Intent();
			intent.setClassName(this.popup.context, this.className);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.popup.context.startActivity(intent);
		} catch (Exception exc) {
			AppLogger.errorWithException(
					"BUTTON_POPUP_WINDOW", "OPEN APP", exc);
			return false;
		}
		return true;
	}
}
