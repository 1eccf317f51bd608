/*
 * Shows contacts in the popup. reload fills the list from ContactQueries, and the add, update and
 * move hooks do nothing, so rows change only when reload runs.
 */
package com.rennerio.fab.button.popup.adapter;

import android.view.Gravity;

import com.rennerio.fab.AppResources.LayoutRes;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.cache.ContactIndex.ContactEntry;
import com.rennerio.fab.cache.ContactQueries;

import java.util.ArrayList;

public class ContactAdapter extends PopupAdapter<ContactEntry>
	{

	public ContactAdapter(ButtonPopupWindow popup, int gravity)
		{
		super(new ArrayList<ContactEntry>(), popup, gravity);
		}

	@Override
	public int getViewType()
		{
		return 0;
		}

	@Override
	protected int getLayoutResId(int gravity)
		{
		return gravity == Gravity.LEFT ? LayoutRes.popup_menu_contact_left
			: LayoutRes.popup_menu_contact_right;
		}

	@Override
	public void addItem(ContactEntry newItem)
		{
		return;
		}

	@Override
	public void updateItem(ContactEntry data, int index)
		{
		return;
		}

	@Override
	public void moveItem(ContactEntry data, int fromPos, int toPos)
		{
		return;
		}

	@Override
	public String getAdapterName()
		{
		return "CONTACT_ADAPTER";
		}

	@Override
	public void reload()
		{
		this.items.clear();
		this.items.addAll(ContactQueries.loadContacts(this.context, 0)
			.getContacts(false));
		}

	@Override
	public long getItemId(int index)
		{
		// The contact's id serves as the stable row id that PopupAdapter's setHasStableIds relies
		// on.
		return this.items.get(index).id;
		}

	}
