/*
 * Builds the BaseStrategy for a popup adapter. The base create always throws
 * UnsupportedOperationException, so a usable factory must override it.
 */
package com.rennerio.fab.button.popup.contact;

import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;

public class StrategyFactory
	{
	protected ButtonPopupWindow popup;

	public StrategyFactory(ButtonPopupWindow popup)
		{
		this.popup = popup;
		}

	public BaseStrategy create(PopupAdapter adapter)
		{
		throw new UnsupportedOperationException("AdapterStrategy - get");
		}
	}
