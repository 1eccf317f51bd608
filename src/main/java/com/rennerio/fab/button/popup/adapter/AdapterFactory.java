package com.rennerio.fab.button.popup.adapter;

import com.rennerio.fab.button.popup.ButtonPopupWindow;

public class AdapterFactory
	{
	/**
	 * type 0 gives a contact adapter and 1 a call-log adapter; any other value returns null.
	 */
	public PopupAdapter create(ButtonPopupWindow popup, int gravity, int type)
		{
		PopupAdapter adapter = null;
		switch (type)
			{
			case 0:
				adapter = new ContactAdapter(popup, gravity);
				break;
			case 1:
				adapter = new CallLogAdapter(popup, gravity);
				break;
			}
		return adapter;
		}
	}
