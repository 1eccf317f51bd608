/*
 * Binds call-log entries to popup rows and keeps them in step with the CallLogCache singleton,
 * which it listens to between register and unregister. Cache events reach the adapter only while
 * it is enabled. A type 2 call reaching the top raises the missed-call counter in FabSettings.
 * Gestures drive a delete mode, kept as a pending set in the cache's container: the first swipe
 * marks an entry and flips its button to the selected image, and taps and presses add or drop
 * entries. A tap on a marked row hands all pending entries to the adapter's deleteItems. The
 * delete and add modes switch the unique-call-logs setting and rebuild the cache.
 */
package com.rennerio.fab.button.popup.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.HapticFeedbackConstants;

import com.rennerio.fab.AppResources.DimenRes;
import com.rennerio.fab.AppResources.DrawableRes;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.PageIndicator;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.events.CallLogCache;
import com.rennerio.fab.events.CallLogContainer;
import com.rennerio.fab.events.CallLogContainer.CallLogEntry;
import com.rennerio.fab.events.CallLogListener;
import com.rennerio.fab.events.CallRecord;
import com.rennerio.fab.metrics.FabSettings;
import com.rennerio.fab.ui.ImageRenderer;
import com.rennerio.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class CallLogStrategy extends BaseStrategy implements CallLogListener
	{
	private static final int hairline = ThemeResources.instance.getDimenPixelSize(DimenRes._1sdp);

	protected CallLogStrategy(ButtonPopupWindow popup, PopupAdapter adapter)
		{
		super(popup, adapter);
		}

	@Override
	public void register()
		{
		// Called from PopupAdapter.setStrategy; reset undoes it through unregister.
		CallLogCache.getInstance().addListener(this);
		}

	@Override
	public void unregister()
		{
		CallLogCache.getInstance().removeListener(this);
		}

	protected CallLogContainer getRepository()
		{
		return CallLogCache.getInstance().getCache();
		}

	@Override
	public void onSwipeLeft(ContactViewHolder holder)
		{
		removeItem(holder);
		}

	@Override
	public void onSwipe(int gravity)
		{
		try
			{
			// Exceptions from the popup are logged rather than thrown out of the gesture.
			this.popup.showFromItem(0, gravity);
			}
		catch (Exception e)
			{
			AppLogger.errorWithException("CallLogStrategy", "onSwipe", e);
			}
		}

	@Override
	public void onAdded(CallLogEntry entry)
		{
		AppLogger.info("CallLogStrategy", "onCallLogAdded: Allow: " + isAdapterEnabled());

		if (isAdapterEnabled())
			{
			if (entry.getRecord().callType == 2)
				{
				FabSettings.incrementMissedCalls(this.popup.getActivityContext());
				}
			getAdapter().addItem(entry);
			}
		}

	@Override
	public void onRemoved(CallLogEntry entry, int oldIndex)
		{
		PopupAdapter adapter = getAdapter();

		AppLogger.info("CallLogStrategy", "onCallLogUpdated: Allow: " + isAdapterEnabled());

		if (isAdapterEnabled())
			{
			// A cache with no added entries closes the popup instead of editing rows.
			if (getRepository().addedCount <= 0)
				{
				popup.dismiss();
				}
			else
				{
				// A null entry asks for a full refresh. With 2 adapter rows the recycler reloads
				// its items; with 3 or more, the adapter reloads from the cache and redraws every
				// row.
				if (entry == null)
					{
					if (adapter.getItems().size() < 3)
						{
						this.popup.getActiveRecycler().reloadItems();
						}
					else
						{
						adapter.reload();
						adapter.notifyDataSetChanged();
						}
					}
				else
					{
					// Only a type 2 entry updated at index 0 counts toward the missed-call
					// counter.
					if (oldIndex == 0 && entry.getRecord().callType == 2)
						{
						FabSettings.incrementMissedCalls(this.popup.getActivityContext());
						}
					adapter.updateItem(entry, oldIndex);
					}

				}
			}
		}

	@Override
	public void onMoved(CallLogEntry entry, int oldIndex, int newIndex)
		{
		AppLogger.info("CallLogStrategy", "onCallLogMoved: Allow: " + isAdapterEnabled());

		if (isAdapterEnabled())
			{
			// Counted only when a type 2 entry moves to the top.
			if (newIndex == 0 && entry.getRecord().callType == 2)
				{
				FabSettings.incrementMissedCalls(this.popup.getActivityContext());
				}
			getAdapter().moveItem(entry, oldIndex, newIndex);
			}
		}

	@Override
	protected void setFrontImage(FlipView view, Object data)
		{
		CallLogEntry entry = (CallLogEntry) data;
		// The image rendered from lookupUri in the scrollbar colour comes first. A missing uri or
		// a null render falls back to the base resource or bitmap.
		if (entry.lookupUri != null)
			{
			Drawable drawable = ImageRenderer.render(entry.lookupUri,
				this.popup.getScrollbarColor());
			if (drawable == null)
				{
				super.setFrontImage(view, data);
				}
			else
				{
				view.setFrontImageDrawable(drawable);
				}
			}
		else
			{
			super.setFrontImage(view, data);
			}
		}

	@Override
	public void onClick(ContactViewHolder holder)
		{
		this.popup.cancelDismiss();
		}

	@Override
	public void bind(ContactViewHolder holder, int position)
		{
		try
			{
			// Positions past the end of the list are skipped. The layout is bound first, then the
			// button (which sets the tag), then the text; any failure is printed, not thrown.
			if (getAdapter().getItems().size() > position)
				{
				CallLogEntry entry = (CallLogEntry) getAdapter().getItems().get(position);
				if (entry != null)
					{
					CallRecord rec = entry.getRecord();
					updateLayout(holder.callDirContainer, rec);

					prepareButton(holder.iconContainer, entry);
					bindText(holder, entry, rec, position);
					}
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		}

	protected void bindText(ContactViewHolder holder, CallLogEntry entry, CallRecord rec, int index)
		{
		Typeface tf = getTypeface();
		// With a received missed-call count of 2, type 2 rows at index 0 and 1 get the normal font
		// and zero bottom padding. A type 2 row at index 2 keeps the lite font and paddingBottom.
		int pendingPadding = paddingBottom;

		// unseen missed calls at the top use the normal font and no bottom padding
		if (index < FabSettings.getReceivedMissedCall(popup.getActivityContext())
			&& rec.callType == 2)
			{
			tf = ThemeResources.instance.getNormalFont();
			pendingPadding = 0;
			}

		holder.detailText.setTypeface(tf);
		holder.nameText.setTypeface(tf);
		holder.nameText.setTextColor(blackColor);
		holder.detailText.setTextColor(blackColor);

		holder.nameText.setPadding(holder.nameText.getPaddingLeft(), holder.nameText.getPaddingTop(),
			holder.nameText.getPaddingRight(), pendingPadding);

		if (rec == null || entry == null)
			{
			return;
			}

		String name = rec.name;
		// A record whose name equals its number shows the number without its plus prefix. An entry
		// used 3 times shows its name followed by (3).
		if (rec.name.equals(rec.number))
			{
			name = CallRecord.stripPrefix(rec.number, "+");
			}
		if (entry.useCount > 1)
			{
			name = name + " (" + entry.useCount + ")";
			}

		holder.nameText.setText(name);
		holder.detailText.setText(rec.getDateText());
		holder.durationText.setText(rec.formatDuration());
		}

	@Override
	protected void setBackImage(FlipView view, Object data)
		{
		CallLogEntry entry = (CallLogEntry) data;
		// Marked entries show the selected image on the back, so a rebound row keeps its mark.
		if (getRepository().isPending(entry))
			{
			view.setBackImageResource(getSelectedRes());
			}
		else
			{
			super.setBackImage(view, data);
			}
		}

	@Override
	public void onTap(ContactViewHolder holder)
		{
		// Does nothing outside delete mode. A row showing its back is already marked, so tapping
		// it deletes every pending entry; a row showing its front is marked and flipped instead.
		if (getRepository().hasPending())
			{
			FlipView view = holder.getIconButton();
			if (!view.isFrontShowing())
				{
				getAdapter().deleteItems(getRepository().getPending());
				}
			else
				{
				CallLogEntry entry = (CallLogEntry) view.getTag();
				getRepository().addPending(entry);
				view.setBackImageResource(getSelectedRes());
				view.startFlip();
				}
			}
		}

	@Override
	protected void applyOverlay(FlipView view, Object data)
		{
		CallLogEntry entry = (CallLogEntry) data;
		// Marked entries are turned to their back; unmarked ones fall back to showing the front.
		if (getRepository().isPending(entry))
			{
			if (view.isFrontShowing())
				{
				view.flip();
				}
			}
		else
			{
			super.applyOverlay(view, data);
			}
		}

	@Override
	public void onLongPress(ContactViewHolder holder)
		{
		// Acts only in delete mode and only on a row showing its front. The entry leaves the
		// pending set and gets the unmarked back image again.
		if (getRepository().hasPending())
			{
			FlipView view = holder.getIconButton();
			CallLogEntry entry = (CallLogEntry) view.getTag();

			if (view.isFrontShowing())
				{
				getRepository().removePending(entry);
				setBackImage(view, entry);
				}
			}
		}

	@Override
	public void onSwipeRight(ContactViewHolder holder)
		{
		removeItem(holder);
		}

	@Override
	public void onPressEnd(ContactViewHolder holder)
		{
		// A row showing its front is marked before it flips. A row showing its back just flips and
		// stays in the pending set.
		if (getRepository().hasPending())
			{
			FlipView view = holder.getIconButton();

			if (view.isFrontShowing())
				{
				CallLogEntry entry = (CallLogEntry) view.getTag();
				getRepository().addPending(entry);
				view.setBackImageResource(getSelectedRes());
				}
			view.startFlip();
			}
		}

	@Override
	public void reset()
		{
		super.reset();
		// Pending marks are cleared after the base reset, so the next strategy starts outside
		// delete mode.
		getRepository().clearPending();
		}

	@Override
	public void onRecycle(ContactViewHolder holder)
		{
		}

	public void toggleDelayed(ContactViewHolder holder)
		{
		CallRecord rec = getEntry(holder).getRecord();

		// Rows with the same number and date text share one key and so one pending handler.
		String key = rec.number + rec.getDateText();
		PageIndicator indicator = (PageIndicator) holder.callDirContainer.getChildAt(0);

		// If a handler is already stored, it is cancelled, the date text comes back and all dots
		// show. Otherwise the display text shows and a ContactLoadTask is posted for 500 ms, in
		// the shared map where reset can cancel it.
		if (pendingHandlers.containsKey(key))
			{
			pendingHandlers.get(key).removeCallbacksAndMessages(null);
			holder.detailText.setText(rec.getDateText());

			pendingHandlers.remove(key);
			indicator.showAllDots();
			}
		else
			{
			holder.detailText.setText(rec.getDisplayText());
			Handler handler = new Handler();
			handler.postDelayed(new ContactLoadTask(this, indicator, holder, rec, key), 500);

			pendingHandlers.put(key, handler);
			}
		}

	protected CallLogEntry getEntry(ContactViewHolder holder)
		{
		if (holder == null)
			{
			return null;
			}
		return (CallLogEntry) holder.getIconButton().getTag();
		}

	protected void removeItem(ContactViewHolder holder)
		{
		FlipView view = holder.getIconButton();

		CallLogEntry entry = (CallLogEntry) view.getTag();
		CallLogContainer repo = getRepository();

		// Haptic feedback fires on every swipe, in either branch.
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		// In delete mode a swipe starts a flip on every cached row whose back shows a marked
		// entry. Marked entries not among those rows leave the pending set, and their rows are
		// refreshed by their index in the container's entries.
		if (repo.hasPending())
			{
			List<CallLogEntry> currFound = new ArrayList<>();
			List<FlipView> flipViews = new ArrayList<>();

			for (ContactViewHolder h : this.popup.getActiveRecycler().getCachedViews())
				{
				FlipView v = h.getIconButton();
				CallLogEntry e = (CallLogEntry) v.getTag();

				if (repo.isPending(e) && !v.isFrontShowing())
					{
					flipViews.add(v);
					currFound.add(e);
					}
				}

			// pending entries that are not visible any more are dropped
			List<CallLogEntry> toRemove = new ArrayList<>();
			for (CallLogEntry pending : repo.getPending())
				{
				if (currFound.indexOf(pending) < 0)
					{
					toRemove.add(pending);
					}
				}

			for (CallLogEntry pending : toRemove)
				{
				repo.removePending(pending);
				getAdapter().notifyItemChanged(repo.entries.indexOf(pending));
				}

			for (FlipView flipView : flipViews)
				{
				flipView.startFlip();
				}
			}
		else
			{
			// Outside delete mode the swipe enters it: the popup highlights the delete icon and
			// the swiped entry becomes the first pending one.
			this.popup.highlightItem(DrawableRes.ic_delete_black_24dp, null);
			repo.addPending(entry);
			view.setBackImageResource(getSelectedRes());
			view.startFlip();
			}
		}

	@Override
	public boolean enableDeleteMode()
		{
		Context context = this.popup.getActivityContext();
		// Acts only when unique call logs are off. It disables touch, highlights with a
		// ContactReloadA callback, turns the setting on and rebuilds the cache; the result is
		// false either way.
		if (!FabSettings.isUniqueCallLogs(context))
			{
			this.popup.setTouchEnabled(false);
			this.popup.highlightItem(DrawableRes.ic_remove_circle_black_24dp,
				new ContactReloadA(this));
			FabSettings.setUniqueCallLogs(context, true);

			CallLogCache.getInstance().buildCache(null);
			}
		return false;
		}

	@Override
	public boolean enableAddMode()
		{
		Context context = this.popup.getActivityContext();
		// The reverse of enableDeleteMode: it acts only when unique call logs are on and turns
		// them off.
		if (FabSettings.isUniqueCallLogs(context))
			{
			this.popup.setTouchEnabled(false);
			this.popup.highlightItem(DrawableRes.ic_add_circle_black_24dp, new ContactReloadB(this));
			FabSettings.setUniqueCallLogs(context, false);

			CallLogCache.getInstance().buildCache(null);
			}
		return false;
		}
	}
