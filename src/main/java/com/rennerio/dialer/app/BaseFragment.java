/*
 * Abstract fragment base that inflates the layout a subclass names and gives typed view lookups
 * and tag-prefixed logging. Inflation errors are logged and swallowed, so onCreateView can return
 * null instead of throwing. Each lookup helper searches the given parent, or the fragment's own
 * root from getView() when the parent is null. That root exists only after onCreateView has
 * returned.
 */
package com.rennerio.dialer.app;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennerio.dialer.MainActivity;
import com.rennerio.util.AppLogger;

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View result = null;
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself. Attaching it here as well would add it twice.
            result = inflater.inflate(getLayoutResId(), container, false);
        } catch (Exception e) {
            // On failure result stays null, and the fragment then has no UI.
            AppLogger.errorWithException("BaseFragment", "onCreate", e);
        }

        return result;
    }

    protected MainActivity getMainActivity() {
        // The cast throws ClassCastException if the fragment is hosted by another activity type.
        // It returns null while the fragment is detached.
        return (MainActivity) getActivity();
    }

    /**
     * A null parent means "search the fragment's root view". The result is null when no root
     * exists yet, and the cast fails if the id names a view of another type.
     */
    protected TextView findTextView(@IdRes int id, View parent) {
        if (parent == null) {
            parent = getView();
        }

        return parent != null ? (TextView) parent.findViewById(id) : null;
    }

    protected ViewGroup findViewGroup(@IdRes int id, View parent) {
        if (parent == null) {
            parent = getView();
        }

        return parent != null ? (ViewGroup) parent.findViewById(id) : null;
    }

    protected AppCompatImageView findImageView(@IdRes int id, View parent) {
        if (parent == null) {
            parent = getView();
        }

        return parent != null ? (AppCompatImageView) parent.findViewById(id) : null;
    }

    protected void logMessage(String message) {
        logMessageDetail(message, null);
    }

    /**
     * The detail is appended after ": " only when it is non-empty, so "tap" with "button" logs
     * "tap: button", and a null or "" detail logs the message alone.
     */
    protected void logMessageDetail(String message, String detail) {
        if (detail != null && detail.length() > 0) {
            message += ": " + detail;
        }

        AppLogger.info(getLogTag(), message);
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract String getLogTag();
}
