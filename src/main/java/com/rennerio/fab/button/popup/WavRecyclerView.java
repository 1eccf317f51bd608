/*
 * Shows a popup's rows and turns raw touches into actions on the current adapter's strategy.
 * initialize wires a starting adapter, a WavLayoutManager, an item touch helper and the touch
 * listeners, and showPopup later replaces the adapter with one the popup builds. A touch-down
 * records the row under the finger in touchedView. The tap and long-press handlers then pick an
 * action by whether the event falls inside that row's icon FlipView. A Handler on the creating
 * thread holds the delayed scrollbar color restore, which cancelPending and clearSelection drop.
 */
package com.rennerio.fab.button.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.SoundEffects;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.popup.adapter.ContactAdapter;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.util.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup list. initialize(popup) must run before touch or popup calls, because they use popup,
 * adapter and the layout manager.
 */
public class WavRecyclerView extends RecyclerView {

    /**
     * Rows the height was last set for, capped at 3. Because it starts at 0, a count of 0 never
     * resizes, while any positive count resizes on the first call.
     */
    private int spanCount = 0;
    boolean touchEnabled = true;
    /**
     * Last color pushed to the thumb. setScrollbarColor skips a repeat, so a first call with 0
     * does nothing.
     */
    private int scrollbarColor;
    private ItemTouchHelper itemTouchHelper;
    private Handler handler;
    /**
     * Set only by showPopup. The ContactAdapter installed in initialize is not kept here, so this
     * stays null until the first showPopup.
     */
    PopupAdapter adapter;
    ButtonPopupWindow popup;
    SwipeTouchListener touchListener;
    /**
     * Row view under the last touch-down; null when the touch hit no row, and after
     * clearSelection.
     */
    public View touchedView;
    boolean loading = false;

    public WavRecyclerView(Context context) {
        super(context);
        initHandler();
    }

    public WavRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public WavRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    void handleTouchDown(MotionEvent ev) {
    	// Any pending color restore is dropped and the popup's scrollbar color is applied now.
    	// Each row view's tag must hold its ContactViewHolder.
    	cancelPending();
    	setScrollbarColor(popup.getScrollbarColor());
        touchedView = findChildViewUnder((int) ev.getX(), (int) ev.getY());
        if (touchedView != null) {
            ContactViewHolder holder =  ((ContactViewHolder)touchedView.getTag());
            adapter.getStrategy().onClick(holder);
        }
    }

    /**
     * Compares raw screen coordinates against the view's on-screen box with exclusive edges: a
     * 50x40 view at (100, 200) matches only 100 < x < 150 and 200 < y < 240.
     */
    private static boolean isInside(MotionEvent event, View view) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        return !(event.getRawX() <= x || event.getRawX() >= x + view.getWidth() || event.getRawY() <= y || event.getRawY() >= y + view.getHeight());
    }

    void handleTouchUp(MotionEvent ev) {
        if (touchedView != null) {
            ContactViewHolder holder = (ContactViewHolder)touchedView.getTag();
            adapter.getStrategy().onTouchUp(holder);
        }
    }

    /**
     * Returns true once a touched row has an icon: a tap inside the icon plays a click and calls
     * onTap, and a tap elsewhere calls onPressEnd. Returns false when no row was touched or the
     * row has no icon.
     */
    final boolean handleSingleTap(MotionEvent ev) {
        if (touchedView != null) {
            ContactViewHolder holder = (ContactViewHolder)touchedView.getTag();
            FlipView v = holder.getIconButton();
            if (v != null) {
                if (isInside(ev, v)) {
                    SoundEffects.instance.playClick();
                    adapter.getStrategy().onTap(holder);
                } else {
                    adapter.getStrategy().onPressEnd(holder);
                }
                return true;
            }
        }
        return false;
    }

    private void initHandler() {
        handler = new Handler();
    }

    /**
     * Inside the row's icon a long tap becomes onLongPress, and elsewhere on the row onSwipeLeft.
     * Nothing happens without a touched row or an icon.
     */
    final void handleLongTap(MotionEvent ev) {
        if (touchedView != null) {
            ContactViewHolder holder = (ContactViewHolder)touchedView.getTag();
            FlipView v = holder.getIconButton();
            if (v != null) {
                if (isInside(ev, v)) {
                    adapter.getStrategy().onLongPress(holder);
                } else {
                    adapter.getStrategy().onSwipeLeft(holder);
                }
            }
        }
    }

    /**
     * A count of 1 or less uses 76sdp, 2 uses 132sdp, and 3 or more uses 184sdp, so three or more
     * rows share the tallest height.
     */
    public int computeItemHeight(int count) {
        int dimenId;
        if (count >= 3) {
            dimenId = AppResources.DimenRes._184sdp;
        } else if (count == 2) {
            dimenId = AppResources.DimenRes._132sdp;
        } else {
            dimenId = AppResources.DimenRes._76sdp;
        }
        return ThemeResources.instance.getDimenPixelSize(dimenId);
    }

    public SwipeTouchListener createTouchListener(Context context) {
        // initialize calls this once, so an override changes the listener set on the view.
        return new MenuTouchListener(this, context);
    }

    public List<ContactViewHolder> getVisibleHolders(FlipView src, boolean sameClass) {
        // Walks the visible adapter positions. A null src keeps every holder; otherwise a holder
        // stays when its first icon child's tag equals src's tag and sameClass is true, or differs
        // and sameClass is false.
        List<ContactViewHolder> result = new ArrayList<>();
        WavLayoutManager layoutManager = getLayoutManager();
        int startPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();
        for (int i = startPos; i <= endPos; i++) {
            ContactViewHolder holder = (ContactViewHolder) findViewHolderForAdapterPosition(i);
            if (src == null) {
                result.add(holder);
            } else if (((FlipView) holder.iconContainer.getChildAt(0)).getTag().equals(src.getTag()) == sameClass) {
                result.add(holder);
            }
        }
        return result;
    }

    public void clearSelection() {
    	handler.removeCallbacksAndMessages(null);
    	// Cancels delayed work, empties the adapter's items and forgets the touched row.
    	if (adapter != null) {
    		adapter.clearItems();
    	}
    	touchedView = null;
    }

    /**
     * The old adapter is cleared before the popup builds the new one, and the new one is reset,
     * registered again (the reset unregisters it) and reloaded before attaching. The scrollbar
     * color drops to 0 and is restored after 2000 ms, unless a touch calls cancelPending first.
     */
    public void showPopup(int type, int gravity) {
        loading = true;
        cancelPending();
        setScrollbarColor(0);
        if (adapter != null) {
        	adapter.clearItems();
        }
        adapter = popup.createPopupAdapter(gravity, type);
        adapter.getStrategy().reset();
        adapter.getStrategy().register();
        adapter.reload();
        setAdapter(adapter);
        handler.postDelayed(new ScrollbarColorUpdater(this), 2000);
        // Sizes from the new item count with saving on, so the popup records the count under this
        // view's id.
        setVisibleCount(adapter.getItemCount(), true);
        adapter.setEnabled(true);
    }

    public void setVisibleCount(int count, boolean saveChoice) {
        int newSpanCount;
        // The span caps at 3 and the height follows it: 5 items give span 3, 184sdp and a
        // scrollbar (more than 3); 3 items give span 3 without one; 2 items give 132sdp. The
        // height is only reassigned when the span changes, so going from 4 to 5 items keeps it.
        if (count >= 3) {
            newSpanCount = 3;
        } else {
            newSpanCount = count;
        }
        if (newSpanCount != this.spanCount) {
            this.spanCount = newSpanCount;
            int height = computeItemHeight(count);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
        }
        setScrollbarEnabled(count > 3);
        if (saveChoice) {
            popup.updateItemHeight(getId(), count);
        }
    }

    public void initialize(ButtonPopupWindow popup) {
        this.popup = popup;
        Context context = getContext();
        // Installs a ContactAdapter built from the popup's gravity, then the layout manager that
        // getLayoutManager casts to, then touch handling through the helper, createTouchListener
        // and a MenuListInterceptor.
        setHasFixedSize(true);
        setAdapter(new ContactAdapter(popup, popup.getGravity()));
        setLayoutManager(new WavLayoutManager(context));
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(this));
        itemTouchHelper.attachToRecyclerView(this);
        touchListener = createTouchListener(context);
        setOnTouchListener(touchListener);
        addOnItemTouchListener(new MenuListInterceptor(this));
    }

    public void reloadItems() {
    	// Needs an adapter from an earlier showPopup; rebuilds with its view type and the popup's
    	// current gravity.
    	showPopup(adapter.getViewType(), popup.getGravity());
    }

    public void selectItem(int gravity) {
    	adapter.getStrategy().onSwipe(gravity);
    }

    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public PopupAdapter getAdapter() {
        return adapter;
    }

    public List<ContactViewHolder> getCachedViews() {
        // Covers every attached child view, which can differ from the range getVisibleHolders
        // reads.
        List<ContactViewHolder> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            result.add((ContactViewHolder) getChildViewHolder(getChildAt(i)));
        }
        return result;
    }

    @Override
    public WavLayoutManager getLayoutManager() {
        // Null before initialize; the cast assumes the WavLayoutManager installed there.
        return (WavLayoutManager) super.getLayoutManager();
    }

    public void setAllowTouch(boolean set) {
        touchEnabled = set;
    }

    public void setScrollbarColor(int value) {
        try {
            // Reaches View's private scroll cache and its scrollbar drawable by field name, and
            // swaps the vertical thumb for a ColorDrawable of value; 0 gives a fully transparent
            // thumb. Any exception along the way is logged and the call returns.
            if (scrollbarColor != value) {
                scrollbarColor = value;
                Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
                scrollCacheField.setAccessible(true);
                Object scrollCache = scrollCacheField.get(this);
                Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
                scrollBarField.setAccessible(true);
                Object scrollBar = scrollBarField.get(scrollCache);
                Method setThumbMethod = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
                setThumbMethod.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(value);
                setThumbMethod.invoke(scrollBar, colorDrawable);
            }
        } catch (Exception e) {
            AppLogger.errorWithException("RECYCLER_VIEW", "setScrollbarColor", e);
        }
    }

    public void setScrollbarEnabled(boolean enabled) {
        getLayoutManager().setScrollbarEnabled(enabled);
    }

    /**
     * LEFT puts the bar on the right. Every other gravity puts it on the left.
     */
    public void setScrollbarPosition(int gravity) {
        if (gravity == Gravity.LEFT) {
            setVerticalScrollbarPosition(SCROLLBAR_POSITION_RIGHT);
        } else {
            setVerticalScrollbarPosition(SCROLLBAR_POSITION_LEFT);
        }
    }

    public void setSelected(int pos) {
        // An overload beside setSelected(boolean) that only scrolls the position into view and
        // leaves the selection state alone.
        getLayoutManager().scrollToPosition(pos);
    }
}
