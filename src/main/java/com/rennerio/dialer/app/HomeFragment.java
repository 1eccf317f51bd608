/*
 * Home screen fragment that fills the version and year placeholders in its texts, hides the share
 * section, and wires the float, lock and privacy rows to toggle methods. The float and lock
 * toggles act on the service of the hosting MainActivity, then redraw their icon from FabSettings:
 * green and thick when the setting is on, plain otherwise. The two toggles call each other so that
 * switching floating off also toggles lock when lock is on, and switching lock on also toggles
 * float when floating is off.
 */
package com.rennerio.dialer.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennerio.dialer.R;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.metrics.FabSettings;
import com.rennerio.util.AppLogger;

import java.util.Calendar;

public class HomeFragment extends BaseFragment
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_home;
    }

    @Override
    protected String getLogTag()
    {
        return "HOME_SCREEN";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates the same layout that getLayoutResId names. Unlike in the base class, an
        // inflation exception here is not caught.
        View result = inflater.inflate(R.layout.fragment_home, container, false);
        if (result != null)
        {
            try
            {
                // If the fragment is detached, activity is null and the next call throws. The
                // outer catch logs it and skips the rest of the setup.
                Activity activity = getActivity();
                logMessage("onCreateView");

                try
                {
                    // NameNotFoundException is caught on its own, so a missing package only leaves
                    // the version text untouched. The rest of the setup still runs.
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                    TextView text = findTextView(R.id.txtVersion, result);
                    if (text != null)
                    {
                        String version = pInfo.versionName;
                        // Replaces the "{VERSION}" placeholder in the layout text, so "v{VERSION}"
                        // with versionName "1.2" becomes "v1.2". A null versionName makes replace
                        // throw, and the outer catch handles that.
                        text.setText(text.getText().toString().replace("{VERSION}", version));
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    AppLogger.errorWithException(getLogTag(), "onCreate", e);
                }

                TextView text = findTextView(R.id.txtCopyRight, result);
                if (text != null)
                {
                    Calendar now = Calendar.getInstance();
                    // Replaces "{YEAR}" with the current calendar year of the default locale and
                    // time zone, written as decimal text.
                    text.setText(text.getText().toString().replace("{YEAR}", "" + now.get(Calendar.YEAR)));
                }

                ViewGroup share = findViewGroup(R.id.layoutShare, result);
                if (share != null)
                {
                    // GONE also removes the section from layout, not just from sight.
                    share.setVisibility(View.GONE);
                }

                // These six lookups are not null-checked. A missing view throws
                // NullPointerException, which the outer catch logs, and then neither icon is drawn
                // by the two check calls below.
                findTextView(R.id.txtFloat, result).setOnClickListener(new FloatTextClickListener(this));
                findImageView(R.id.imgFloat, result).setOnClickListener(new FloatImageClickListener(this));
                findTextView(R.id.txtLock, result).setOnClickListener(new LockTextClickListener(this));
                findImageView(R.id.imgLock, result).setOnClickListener(new LockImageClickListener(this));
                findTextView(R.id.txtPrivacy, result).setOnClickListener(new PrivacyTextClickListener(this));
                findImageView(R.id.imgPrivacy, result).setOnClickListener(new PrivacyImageClickListener(this));

                // result is passed explicitly because getView() is still null while onCreateView
                // runs.
                checkFloatSettings(result);
                checkLockSettings(result);
            }
            catch (Exception e)
            {
                AppLogger.errorWithException(getLogTag(), "onCreate", e);
            }
        }

        return result;
    }

    /**
     * Called with the new view during creation, and with null after a toggle so that the lookup
     * falls back to getView(). A missing icon is skipped, and any exception is logged.
     */
    private void checkFloatSettings(View parent)
    {
        try
        {
            AppCompatImageView img = findImageView(R.id.imgFloat, parent);
            if (img != null)
            {
                if (FabSettings.isFloat(getContext()))
                {
                    img.setColorFilter(ThemeResources.instance.getGreen());
                    img.setImageResource(R.drawable.ic_basic_paperplane_thick);
                }
                else
                {
                    img.clearColorFilter();
                    img.setImageResource(R.drawable.ic_basic_paperplane);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.errorWithException(getLogTag(), "checkFloatSettings", e);
        }
    }

    private void checkLockSettings(View parent)
    {
        try
        {
            AppCompatImageView img = findImageView(R.id.imgLock, parent);
            if (img != null)
            {
                // Mirrors checkFloatSettings for the lock icon. Setting the image before the
                // filter makes no difference, because the filter applies to whatever image is
                // shown.
                if (FabSettings.isFloatWhenLocked(getContext()))
                {
                    img.setImageResource(R.drawable.ic_basic_lock_thick);
                    img.setColorFilter(ThemeResources.instance.getGreen());
                }
                else
                {
                    img.clearColorFilter();
                    img.setImageResource(R.drawable.ic_basic_lock);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.errorWithException(getLogTag(), "checkFloatSettings", e);
        }
    }

    /**
     * Flips the float setting through the service and then redraws the icon from FabSettings. The
     * icon therefore shows whatever the service stored, not newValue itself.
     */
    final void toggleFloat()
    {
        Context context = getContext();
        boolean newValue = !FabSettings.isFloat(context);
        getMainActivity().getService().setVisible(newValue);
        checkFloatSettings(null);

        // Turning floating off while lock is on calls toggleLock. That call sees lock on, computes
        // false and unregisters, and its own condition then fails, so it does not call back here.
        if (!newValue && FabSettings.isFloatWhenLocked(context)) {
            toggleLock();
        }
    }

    /**
     * Registers or unregisters the phone-lock behaviour on the service, depending on the inverted
     * current setting, and then redraws the lock icon.
     */
    final void toggleLock()
    {
        Context context = getContext();
        boolean newValue = !FabSettings.isFloatWhenLocked(context);
        if (newValue) {
            getMainActivity().getService().registerPhoneLock();
        } else {
            getMainActivity().getService().unregisterPhoneLock();
        }

        checkLockSettings(null);

        // Turning lock on while floating is off calls toggleFloat. That call sees isFloat false,
        // computes true, and its own condition then fails, so it does not call back here.
        if (newValue && !FabSettings.isFloat(context)) {
            toggleFloat();
        }
    }

    /**
     * Looks the description up from getView(), so it does nothing before the view exists. GONE
     * becomes VISIBLE, and any other state, including INVISIBLE, becomes GONE.
     */
    final void togglePrivacyDescription()
    {
        final TextView desc = findTextView(R.id.txtPrivacyDescription, null);
        if (desc != null)
        {
            desc.setVisibility(desc.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
    }
}
