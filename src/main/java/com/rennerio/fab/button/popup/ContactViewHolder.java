/*
 * Holds the views of one popup list row; each view is looked up by id and set up only if the
 * inflated layout has it. Text views get the strategy's typeface. The icon slot gets a FlipView at
 * index 0, sized to the tuck button, whose flips go through ContactItemListener. The
 * call-direction slot gets a PageIndicator. The holder tags its own view so it can be found from
 * the view.
 */
package com.rennerio.fab.button.popup;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rennerio.fab.PopupResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.TuckButtonManager;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.ui.ActionController;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    public ActionController controller;
    public TextView nameText;
    public TextView detailText;
    public TextView durationText;
    public FrameLayout iconContainer;
    public FrameLayout callDirContainer;

    public ContactViewHolder(View view, final PopupAdapter presenter) {
        super(view);
        nameText = (TextView) view.findViewById(PopupResources.IdRes.menu_contact_name);
        detailText = (TextView) view.findViewById(PopupResources.IdRes.menu_contact_detail);
        iconContainer = (FrameLayout) view.findViewById(PopupResources.IdRes.menu_icon);
        callDirContainer = (FrameLayout) view.findViewById(PopupResources.IdRes.menu_call_dir);
        durationText = (TextView) view.findViewById(PopupResources.IdRes.menu_call_duration);

        if (nameText != null) {
            // The presenter and its strategy must be non-null whenever a text view is present.
            nameText.setTypeface((presenter.getStrategy().getTypeface()));
        }

        if (detailText != null) {
            detailText.setTypeface((presenter.getStrategy().getTypeface()));
        }

        if (durationText != null) {
            durationText.setTypeface((presenter.getStrategy().getTypeface()));
        }

        if (iconContainer != null) {
            int buttonSize = TuckButtonManager.getButtonSize();
            FlipView button = new FlipView(view.getContext(), buttonSize, buttonSize, new ContactItemListener(this, presenter), 200);
            iconContainer.addView(button, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (callDirContainer != null) {
            int width = ThemeResources.instance.getDimenPixelSize(PopupResources.DimenRes._40sdp);
            int height = ThemeResources.instance.getDimenPixelSize(PopupResources.DimenRes._30sdp);
            callDirContainer.addView(new PageIndicator(view.getContext()), width, height);
        }

        view.setTag(this);
    }

    /**
     * Relies on the constructor having inserted the FlipView at index 0; throws if the row has no
     * icon container.
     */
    public FlipView getIconButton() {
        return (FlipView) iconContainer.getChildAt(0);
    }
}
