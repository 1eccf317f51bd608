/*
 * Defines how a popup row is bound and how it reacts to gestures. Images, listener registration
 * and gesture handling are left to subclasses. prepareButton fills a row's FlipView, and
 * updateLayout colours its page indicator from a CallRecord. reset unregisters the strategy and
 * cancels its own handler's messages and every handler in the static pendingHandlers map, which
 * all strategies share.
 */
package com.rennerio.fab.button.popup.contact;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.rennerio.fab.AppResources.ButtonRes;
import com.rennerio.fab.AppResources.DimenRes;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.TuckButtonManager;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.PageIndicator;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.events.CallRecord;

import java.util.HashMap;

public abstract class BaseStrategy
	{
	/**
	 * Static, so shared by every strategy; reset clears animating but not busy.
	 */
	private static boolean busy = false;
	private static boolean animating = false;
	protected static final int blackColor = ThemeResources.instance.getColor(android.R.color.black);

	protected static HashMap<String, Handler> pendingHandlers = new HashMap<>();
	protected Handler handler;

	protected static int paddingBottom = ThemeResources.instance
		.getDimenPixelSize(DimenRes._2sdp);
	protected static int negativeMargin = ThemeResources.instance
		.getDimenPixelSize(DimenRes._minus5sdp);

	protected abstract int getFrontImageRes();

	protected abstract Bitmap getFrontImage();

	protected abstract int getBackImageRes();

	protected abstract Bitmap getBackImage();

	/**
	 * Back image for rows marked for deletion.
	 */
	protected int getSelectedRes()
		{
		return ButtonRes.red_cancel;
		}

	public Typeface getTypeface()
		{
		return ThemeResources.instance.getLiteFont();
		}

	protected ButtonPopupWindow popup;

	private PopupAdapter adapter;

	protected BaseStrategy(ButtonPopupWindow popup, PopupAdapter adapter)
		{
		this.popup = popup;
		this.adapter = adapter;
		this.handler = new Handler();
		}

	public void onAttach()
		{
		}

	public abstract void register();

	public abstract void unregister();

	public abstract void onSwipe(int gravity);

	public abstract void onSwipeLeft(ContactViewHolder holder);

	public abstract void onSwipeRight(ContactViewHolder holder);

	public abstract void onTap(ContactViewHolder holder);

	public abstract void onLongPress(ContactViewHolder holder);

	public abstract void onPressEnd(ContactViewHolder holder);

	public abstract void onRecycle(ContactViewHolder holder);

	public abstract boolean enableDeleteMode();

	public abstract boolean enableAddMode();

	public abstract void bind(ContactViewHolder holder, int position);

	public abstract void onClick(ContactViewHolder holder);

	/**
	 * The end of a touch on a row; taps and holds reach the row hooks on their own.
	 */
	public void onTouchUp(ContactViewHolder holder)
		{
		}

	/**
	 * The tag is not used here; the base only makes sure the front face shows.
	 */
	protected void applyOverlay(FlipView view, Object tag)
		{
		if (!view.isFrontShowing())
			{
			view.flip();
			}
		}

	/**
	 * Type 0 is gold when duration is 0 and green otherwise. Type 1 is green, type 2 is red, and
	 * any other type stays gold.
	 */
	private int getStateColor(CallRecord rec)
		{
		int color = ThemeResources.instance.getGold();

		switch (rec.callType)
			{
			case 0:
				color = rec.duration == 0L ? ThemeResources.instance.getGold() : ThemeResources
					.instance.getGreen();
				break;
			case 1:
				color = ThemeResources.instance.getGreen();
				break;
			case 2:
				color = ThemeResources.instance.getRed();
				break;
			}

		return color;
		}

	// returns a gravity value (right or left) depending on popup side and call type
	private int getIndicatorGravity(CallRecord rec)
		{
		// Left popup: type 0 gives LEFT and any other type RIGHT. Right popup: type 0 gives RIGHT
		// and any other type LEFT.
		boolean isLeft = this.popup.getGravity() == Gravity.LEFT;
		if (isLeft)
			{
			return rec.callType != 0 ? Gravity.RIGHT : Gravity.LEFT;
			}
		return rec.callType == 0 ? Gravity.RIGHT : Gravity.LEFT;
		}

	protected void updateLayout(FrameLayout layout, CallRecord rec)
		{
		if (layout == null)
			{
			return;
			}
		// The indicator must be the layout's first child; it is drawn on the right when the
		// computed gravity is RIGHT.
		PageIndicator indicator = (PageIndicator) layout.getChildAt(0);
		indicator.configure(getStateColor(rec), getIndicatorGravity(rec) == Gravity.RIGHT);
		}

	protected FlipView prepareButton(FrameLayout container, Object data)
		{
		FlipView view = (FlipView) container.getChildAt(0);
		// The tag is set first because the image and overlay steps, and later gestures, read the
		// entry from it. The overlay runs last, so the face shown matches the images just set.
		view.setTag(data);

		setFrontImage(view, data);
		setBackImage(view, data);
		applyOverlay(view, data);

		return view;
		}

	protected void setFrontImage(FlipView view, Object data)
		{
		// A resource id of 0 means no resource, so a bitmap at the button size is used instead.
		int res = getFrontImageRes();
		if (res != 0)
			{
			view.setFrontImageResource(res);
			}
		else
			{
			view.setFrontBitmap(getFrontImage(), TuckButtonManager.getButtonSize());
			}
		}

	protected void setBackImage(FlipView view, Object data)
		{
		int res = getBackImageRes();
		if (res != 0)
			{
			view.setBackImageResource(res);
			}
		else
			{
			view.setBackBitmap(getBackImage(), TuckButtonManager.getButtonSize());
			}
		}

	public void reset()
		{
		unregister();
		handler.removeCallbacksAndMessages(null);

		// The map is static, so this cancels handlers posted by other strategies as well.
		for (String key : pendingHandlers.keySet())
			{
			pendingHandlers.get(key).removeCallbacksAndMessages(null);
			}
		pendingHandlers.clear();
		animating = false;
		}

	public PopupAdapter getAdapter()
		{
		return this.adapter;
		}

	protected boolean isAdapterEnabled()
		{
		// Subclasses check this before acting on cache events; the adapter is disabled while a
		// delete runs.
		return getAdapter().isEnabled();
		}

	}
