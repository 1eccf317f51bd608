/*
 * Floats a view in its own window through WindowManager and moves it around the screen. The
 * constructor calls the subclass's createViews, which must set view and layoutParams, and then
 * attaches unless createViews cleared showOnCreate. Moving methods only write layoutParams, and
 * updateLayout pushes them to the window while it is attached. The saved Position, the 1–10 grid
 * in computeEdgePosition and adjustToScreen all share screenSize: computeEdgePosition refreshes it
 * and adjustToScreen treats it as the old size.
 */
package com.rennerio.fab.button;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.rennerio.fab.ButtonService;
import com.rennerio.util.AppLogger;

public abstract class FloatingButton<T extends View> {
	
	protected Context context;
	protected GestureDetectorCompat gestureDetector;
	protected WindowManager windowManager;	
	protected boolean showOnCreate = true;	
	/**
	 * Whether the view is in the window manager. attach and detach check it so repeated calls do
	 * nothing, and updateLayout is skipped while it is false.
	 */
	protected boolean added = false;
	public T view;
	public Point screenSize;
	public WindowManager.LayoutParams layoutParams;
	/**
	 * Created by the first setPosition and changed in place after that, so an object returned by
	 * getPosition sees later updates.
	 */
	private Position position = null;

	public FloatingButton(Context context, WindowManager windowManager) {
		this.context = context;	
		this.windowManager = windowManager;		
		// Runs inside the base constructor, so createViews executes before any subclass field
		// initializers or constructor body.
		initialize();
	}
	
	private void initialize() {
		createViews();
		if (showOnCreate)
			attach();
	}
	
	protected abstract void createViews();
	
	public synchronized void attach() {
		if (!added) {
			windowManager.addView(view, layoutParams);
			added = true;
		}
	}
	
	public synchronized void updateLayout() {
		if (added) {
			windowManager.updateViewLayout(view, layoutParams);
		}
	}
	
	public synchronized void detach() {
		if (added) {
			windowManager.removeView(view);
			added = false;
		}
	}
	
	public Position getPosition() {
		return position;
	}
	
	public void refreshPosition() {
		// Copies the window's current coordinates into the saved position.
		if (layoutParams != null) {
			setPosition(layoutParams.x, layoutParams.y);
		}
	}	
	
	public synchronized void destroy() {
		detach();
		view = null;
	}
		
	public synchronized WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/** Get the dimensions of device screen bounds */
	public synchronized Point getScreenSize() {
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}			
	
	protected abstract String getLogTag();	
	
	protected synchronized void setGestureListener(GestureDetector.OnGestureListener listener) {
		gestureDetector = new GestureDetectorCompat(context, listener);
	}
	
	protected synchronized void logError(String message, Exception ex) {
		AppLogger.errorWithException(getLogTag(), message, ex);
	}	
	
	/* Set the dimensions of the FAB */
	public synchronized boolean setSize(int width, int height) {
		// Only layoutParams change here. True means the width or height differed, and nothing
		// reaches the window until updateLayout.
		boolean result = false;
		if (layoutParams.width != width || layoutParams.height != height) {
			layoutParams.width = width;
			layoutParams.height = height;
			result = true;
		}
		return result;
	}	
	
	public void setPosition(int x, int y) {
		if (position == null) {
			position = new Position(x, y);
		}
		else {
			position.setX(x);
			position.setY(y);
		}
	}
	
	protected synchronized Position computeEdgePosition(int edge) {
		Position pos = null;
		// Null comes back when there is no window manager, edge is 0 or outside 1–10, or
		// ButtonService is not running. Edge 10 hands back the saved Position object itself, which
		// may be null.
		if (windowManager != null && edge != 0) { 
			if (ButtonService.running) {
				int width = layoutParams.width;
				int height = layoutParams.height;
				screenSize = getScreenSize();                    
				// Integer division centers the button: a 1080x1920 screen and a 150x150 button
				// give xCenter 465 and yCenter 885, so edge 6 yields (930, 885).
				int xCenter = (screenSize.x - width) / 2;
				int yCenter = (screenSize.y - height) / 2;
				// 1-9: screen grid from top-left to bottom-right, 10: last saved position
				switch(edge) {
					case 1:
						pos = new Position(0, 0);
						break;
					case 2:
						pos = new Position(xCenter, 0);
						break;
					case 3:
						pos = new Position(screenSize.x - width, 0);
						break;
					case 4:
						pos = new Position(0, yCenter);
						break;
					case 5:
						pos = new Position(xCenter, yCenter);
						break;
					case 6:
						pos = new Position(screenSize.x - width, yCenter);
						break;
					case 7:
						pos = new Position(0, screenSize.y - height);
						break;
					case 8:
						pos = new Position(xCenter, screenSize.y - height);
						break;
					case 9:
						pos = new Position(screenSize.x - width, screenSize.y - height);
						break;
					case 10:
						pos = getPosition();
						break;
					default:
						break;
				}				
			}
		}
		return pos;
	}
	
	/**
	 * Changes the window params only; call updateLayout to move the window.
	 */
	public synchronized void moveTo(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
	}
	
	public synchronized void snapToEdge(int edge) {
		Position pos = computeEdgePosition(edge);
		if (pos != null) {
			moveTo(pos.getX(), pos.getY());			
		}
	}	
	
	public synchronized void adjustToScreen() {
		// Rescale the current and saved positions to the new screen size
		Point newScreenSize = getScreenSize();
		// screenSize must already hold the previous size. With x 540 on a 1080-wide screen the
		// ratio is 0.5, so a 1920-wide screen gives x 960.
		float xRatio = layoutParams.x / (float)screenSize.x;
		float yRatio = layoutParams.y / (float)screenSize.y;
		moveTo((int)(newScreenSize.x * xRatio), (int)(newScreenSize.y * yRatio));
		Position pos = getPosition();
		if (pos != null) {
			xRatio = pos.getX() / (float)screenSize.x;
			yRatio = pos.getY() / (float)screenSize.y;
			pos.setX((int)(newScreenSize.x * xRatio));
			pos.setY((int)(newScreenSize.y * yRatio));
		}
		screenSize = newScreenSize;		
	}	

	public synchronized T getView() {
		return view;
	}	
	
	/**
	 * Mutable coordinate pair; each accessor locks this instance.
	 */
	public static class Position {
		private int x;
		private int y;	
		
		public Position(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public synchronized int getX() {
			return x;
		}

		public synchronized void setX(int x) {
			this.x = x;
		}

		public synchronized int getY() {
			return y;
		}

		public synchronized void setY(int y) {
			this.y = y;
		}
	}	
}
