/*
 * Base for the popup's recycler adapters. It holds the item list and inflates every row as a
 * ContactViewHolder from the layout its subclass picks for the popup's side. Binding goes to a
 * BaseStrategy that the popup's strategy factory builds. Subclasses supply items through reload
 * and the add, update, move and delete hooks. The enabled flag, false after construction and after
 * clearItems, gates how strategies handle cache events.
 */
package com.rennerio.fab.button.popup.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.contact.BaseStrategy;
import com.rennerio.util.AppLogger;

import java.util.HashMap;
import java.util.List;

public abstract class PopupAdapter<T> extends RecyclerView.Adapter
	{
	protected Context context;
	protected List<T> items;
	protected int gravity = Gravity.NO_GRAVITY;
	private int layoutId;
	private boolean enabled = false;
	protected static HashMap<String, Handler> handlers = new HashMap<>();
	protected BaseStrategy strategy;
	public ButtonPopupWindow popup;

	public abstract int getViewType();

	protected abstract int getLayoutResId(int gravity);

	public PopupAdapter(List<T> items, ButtonPopupWindow popup, int gravity)
		{
		this.context = popup.getActivityContext();
		this.items = items;
		this.gravity = gravity;
		// getLayoutResId runs inside the base constructor, before subclass fields are set, so
		// overrides may use only the gravity argument.
		this.layoutId = getLayoutResId(gravity);
		this.popup = popup;
		setEnabled(false);
		// With stable ids the recycler relies on getItemId giving each item a lasting id.
		setHasStableIds(true);
		// Runs last, so the factory receives a fully set adapter; setStrategy registers the new
		// strategy at once.
		setStrategy(this.popup.createStrategyFactory().create(this));
		}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
		return inflateViewHolder(parent, viewType);
		}

	public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType)
		{
		return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.layoutId,
			parent, false), this);
		}

	public void setStrategy(BaseStrategy s)
		{
		// The outgoing strategy is reset, which unregisters it and cancels its posted work, before
		// the new one registers.
		if (this.strategy != null)
			{
			this.strategy.reset();
			}
		this.strategy = s;
		this.strategy.register();
		}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
		bindHolder((ContactViewHolder) holder, position);
		}

	public void bindHolder(ContactViewHolder holder, int position)
		{
		// A failing bind is logged under the adapter name instead of being thrown out of the
		// recycler.
		try
			{
			this.strategy.bind(holder, position);
			}
		catch (Exception e)
			{
			AppLogger.errorWithException(getAdapterName(), "onBindViewHolder", e);
			}
		}

	public abstract void addItem(T item);

	public abstract void updateItem(T item, int index);

	public abstract void moveItem(T item, int fromPos, int toPos);

	@Override
	public int getItemCount()
		{
		return this.items.size();
		}

	/**
	 * Disables the adapter and empties the list; no notify call is made here.
	 */
	public void clearItems()
		{
		setEnabled(false);
		this.items.clear();
		this.strategy.reset();
		}

	protected void log(String message)
		{
		AppLogger.info(getAdapterName(), "~ " + message);
		}

	public void deleteItems(List<T> removed)
		{
		}

	public void setEnabled(boolean enable)
		{
		this.enabled = enable;
		}

	public boolean isEnabled()
		{
		return this.enabled;
		}

	// true when this adapter is the one shown by the active recycler
	public boolean isActive()
		{
		// Adapters are compared by name, so two adapters of the same subclass count as the same.
		return this.popup.getActiveRecycler() == null ? false : this.popup.getActiveRecycler()
			.getAdapter() == null ? false : this.popup.getActiveRecycler()
			.getAdapter().getAdapterName().equals(getAdapterName());
		}

	public abstract void reload();

	public abstract String getAdapterName();

	public List<T> getItems()
		{
		return this.items;
		}

	public BaseStrategy getStrategy()
		{
		return this.strategy;
		}
	}
