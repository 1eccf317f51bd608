/*
 * Keeps the popup's call-log rows in step with the call-log cache. reload copies the cache's
 * entries, and the add, update and move hooks edit the list only while this adapter is the one the
 * popup's active recycler shows. deleteItems disables the adapter and hands the chosen entries to
 * a DeleteCallLogTask. Its DeleteCompleteListener then edits the rows, and a ResumeRunnable
 * re-enables the adapter.
 */
package com.rennerio.fab.button.popup.adapter;

import android.view.Gravity;

import com.rennerio.fab.AlertHelper;
import com.rennerio.fab.AppResources.LayoutRes;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.events.CallLogCache;
import com.rennerio.fab.events.CallLogContainer.CallLogEntry;
import com.rennerio.fab.events.DeleteCallLogTask;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends PopupAdapter<CallLogEntry>
	{
	private static String typeName = "CALLLOG_ADAPTER";

	public CallLogAdapter(ButtonPopupWindow popup, int gravity)
		{
		super(new ArrayList<CallLogEntry>(), popup, gravity);
		}

	@Override
	public int getViewType()
		{
		return 1;
		}

	@Override
	protected int getLayoutResId(int gravity)
		{
		return gravity == Gravity.LEFT ? LayoutRes.popup_menu_calllog_left
			: LayoutRes.popup_menu_calllog_right;
		}

	@Override
	public void addItem(CallLogEntry entry)
		{
		if (entry == null || !isActive())
			{
			return;
			}
		log("newItem");
		// Measured before the insert. With 2 rows this is true, the list grows to 3, and the
		// recycler is told to show 3 rows; with 3 or more rows the visible count is left alone.
		boolean isEmpty = items.size() < 3;

		items.add(0, entry);
		notifyItemInserted(0);
		this.popup.getActiveRecycler().setSelected(0);
		if (isEmpty)
			{
			this.popup.getActiveRecycler().setVisibleCount(items.size(), true);
			}
		}

	@Override
	public void updateItem(CallLogEntry entry, int index)
		{
		// The list is not edited here; only a rebind of the row at index is requested.
		if (entry == null || items.size() <= index || !isActive())
			{
			return;
			}
		log("updateItem. pos: " + index + ", currIndex: " + items.indexOf(entry));
		notifyItemChanged(index);
		}

	@Override
	public void moveItem(CallLogEntry entry, int fromPos, int toPos)
		{
		if (entry == null || items.size() <= fromPos || toPos < 0 || !isActive())
			{
			return;
			}
		log("moveItem. from: " + fromPos + ", to: " + toPos + ", currIndex: "
			+ items.indexOf(entry));
		// Removal comes before the insert, so toPos counts positions in the list without the moved
		// entry.
		items.remove(fromPos);
		items.add(toPos, entry);
		notifyItemRemoved(fromPos);
		notifyItemInserted(toPos);
		this.popup.getActiveRecycler().setSelected(toPos);
		}

	@Override
	public void deleteItems(List<CallLogEntry> removed)
		{
		// Nothing is deleted when the cache holds no call log or no entries were given.
		if (CallLogCache.getInstance().isCallLogEmpty())
			{
			return;
			}
		if (removed.size() == 0)
			{
			return;
			}
		// Stays disabled until a ResumeRunnable runs 200 ms after the task reports back, so
		// CallLogStrategy ignores cache events meanwhile.
		setEnabled(false);

		if (removed.size() == 1 && removed.get(0).callIds.size() == 1)
			{
			AlertHelper.show("DELETED", popup.getScrollbarColor(), Gravity.BOTTOM, false);
			}
		else
			{
			AlertHelper.show("DELETING...", popup.getScrollbarColor(), Gravity.BOTTOM, false);
			}

		// With 5 rows: removing 5 sets dismissOnEmpty and leaves clearAll false. Removing 3 leaves
		// 2 and sets clearAll. Removing 1 leaves 4 with both false, so the rows are removed one by
		// one.
		boolean dismissOnEmpty = this.items.size() - removed.size() == 0;
		// fewer than three remaining entries: rebuild the list instead of removing rows
		boolean clearAll = dismissOnEmpty
			|| this.items.size() - removed.size() >= 3 ? false
			: true;

		DeleteCallLogTask task = new DeleteCallLogTask(this.context, this.popup.getScrollbarColor(),
			new DeleteCompleteListener(this, clearAll, dismissOnEmpty, removed));
		task.execute(removed.toArray(new CallLogEntry[removed.size()]));
		}

	@Override
	public String getAdapterName()
		{
		return typeName;
		}

	@Override
	public void reload()
		{
		this.items.clear();
		this.items.addAll(CallLogCache.getInstance().getCache().entries);
		}

	@Override
	public long getItemId(int index)
		{
		// Stable ids are on, so each entry needs at least one call id; the first one is its id.
		return this.items.get(index).callIds.get(0);
		}


	}
