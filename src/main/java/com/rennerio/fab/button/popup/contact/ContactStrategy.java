/*
 * Sets the popup behaviour for lists of contact entries: add and delete modes are off, a swipe
 * opens the popup from item 1, and a tap only cancels a pending dismiss. bind looks up the entry
 * at a position in the adapter's items, prepares its icon button, and writes the name and phone in
 * the theme's normal font and the blackColor value. rebind repeats only the text part, using the
 * entry stored on the icon button. The icon shows the contact's photo when one renders, and
 * otherwise the base strategy's image.
 */
package com.rennerio.fab.button.popup.contact;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.button.FlipView;
import com.rennerio.fab.button.popup.ButtonPopupWindow;
import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.adapter.PopupAdapter;
import com.rennerio.fab.cache.ContactIndex;
import com.rennerio.fab.ui.ImageRenderer;
import com.rennerio.util.AppLogger;

public abstract class ContactStrategy extends BaseStrategy {

    /**
     * Computed once, when the class loads, from ThemeResources.instance, so that instance must
     * exist before this class is first used.
     */
    protected static int bottomPadding = ThemeResources.instance.getDimenPixelSize(AppResources.DimenRes._1sdp);

    protected ContactStrategy(ButtonPopupWindow popup, PopupAdapter adapter) {super(popup,adapter); }

    @Override
    public boolean enableAddMode() {
        return false;
    }

    @Override
    public boolean enableDeleteMode() {
        return false;
    }

    @Override
    public void onSwipe(int gravity) {
        // Any failure while showing the popup is logged here, so a swipe never throws to its
        // caller.
        try {
            popup.showFromItem(1, gravity);
        } catch (Exception e) {
            AppLogger.errorWithException("ContactStrategy", "onSwipe", e);
        }
    }

    @Override
    public void register() {}

    @Override
    public void unregister() {}

    @Override
    protected void setFrontImage(FlipView iconRoot, Object data) {
        // data must be a ContactEntry. A null photo URI, or one that ImageRenderer returns null
        // for, falls back to the base image.
        Uri uri =((ContactIndex.ContactEntry)data).photo;
        if (uri!=null) {
            Drawable d = ImageRenderer.render(uri, popup.getScrollbarColor());
            if (d==null) {
                super.setFrontImage(iconRoot,data);
            } else {
                iconRoot.setFrontImageDrawable(d);
            }
        }
        else {
            super.setFrontImage(iconRoot,data);
        }
    }

    @Override
    public void onClick(ContactViewHolder holder) {
        popup.cancelDismiss();
    }

    @Override
    public void onRecycle(ContactViewHolder holder) {

    }

    @Override
    public void bind(ContactViewHolder holder, int position) {
        try {
            // A position at or past the item count leaves the holder untouched; for example,
            // position 5 with 5 items returns here.
            if (!(getAdapter().getItems().size()>position)) return;
            ContactIndex.ContactEntry data = (ContactIndex.ContactEntry)getAdapter().getItems().get(position);
            if (data == null) return;

            prepareButton(holder.iconContainer, data);

            bindText(holder, data);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void rebind(ContactViewHolder holder) {
        // Reads the ContactEntry from the icon button's tag. A null tag reaches bindText, which
        // then only resets the styling.
        ContactIndex.ContactEntry info = (ContactIndex.ContactEntry)holder.getIconButton().getTag();
        bindText(holder, info);
    }

    protected void bindText(ContactViewHolder holder, ContactIndex.ContactEntry info ) {
        // Styling is applied before the null check, so a reused row always gets the fixed bottom
        // padding, normal font and text colour, even with no entry.
        holder.nameText.setPadding(holder.nameText.getPaddingLeft(), holder.nameText.getPaddingTop(), holder.nameText.getPaddingRight(), bottomPadding);

        Typeface nf = ThemeResources.instance.getNormalFont();

        holder.detailText.setTypeface(nf);
        holder.nameText.setTypeface(nf);

        holder.detailText.setTextColor(blackColor);
        holder.nameText.setTextColor(blackColor);


        if (info==null)
            return;

        holder.nameText.setText(info.displayName);

        // The unknown placeholder shows an empty detail line. Every other entry shows
        // getDisplayPhone: its primary or first normalized number.
        if (info.isUnknown()) {
            holder.detailText.setText("");
        }
        else {
            holder.detailText.setText(info.getDisplayPhone());
        }
    }

    public void onDetach(ContactViewHolder holder) {
    }
}
