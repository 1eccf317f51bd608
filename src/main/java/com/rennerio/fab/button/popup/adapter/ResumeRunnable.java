/*
 * Re-enables the adapter that owns the given delete listener once it is posted after a delete.
 */
package com.rennerio.fab.button.popup.adapter;

class ResumeRunnable implements Runnable
	{
	final DeleteCompleteListener listener;

	ResumeRunnable(DeleteCompleteListener listener)
		{
		this.listener = listener;
		}

	@Override
	public void run()
		{
		this.listener.owner.setEnabled(true);
		}
	}
