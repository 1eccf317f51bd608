/*
 * Receives the result of a call-log delete and applies the choice CallLogAdapter.deleteItems made.
 * On success it reloads the active recycler, dismisses the popup, or removes each deleted entry's
 * row. Whatever the result, it re-enables the adapter 200 ms later through a ResumeRunnable.
 */
package com.rennerio.fab.button.popup.adapter;

import android.os.Handler;

import com.rennerio.fab.events.CallLogContainer.CallLogEntry;
import com.rennerio.fab.events.DeleteCallLogTask;

import java.util.List;

class DeleteCompleteListener implements DeleteCallLogTask.DeleteCallback
	{
	final CallLogAdapter owner;
	final boolean clearAll;
	final boolean dismissOnEmpty;
	final List<CallLogEntry> removed;

	DeleteCompleteListener(CallLogAdapter owner, boolean clearAll, boolean dismissOnEmpty,
		List<CallLogEntry> removed)
		{
		this.owner = owner;
		this.clearAll = clearAll;
		this.dismissOnEmpty = dismissOnEmpty;
		this.removed = removed;
		}

	@Override
	public void onDeleteFinished(boolean success)
		{
		if (success)
			{
			if (this.clearAll)
				{
				this.owner.popup.getActiveRecycler().reloadItems();
				}
			else
				{
				if (dismissOnEmpty)
					{
					this.owner.popup.dismiss();
					}
				else
					{
					int i;
					for (CallLogEntry entry : this.removed)
						{
						// Entries already gone give -1 and are skipped. Each index is looked up
						// after the earlier removals, so positions stay right.
						i = this.owner.items.indexOf(entry);
						if (i >= 0)
							{
							this.owner.items.remove(i);
							this.owner.notifyItemRemoved(i);
							}
						}
					}
				}
			}
		new Handler().postDelayed(new ResumeRunnable(this), 200);
		}
	}
