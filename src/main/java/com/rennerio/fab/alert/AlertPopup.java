/*
 * Shows alerts in an overlay window that slides in from the top or bottom edge and out again, one
 * alert at a time. Alerts arrive through enqueue into an AlertQueue. The queue calls display while
 * isReady is true; display marks the popup busy and runs showAlert on the main thread. showAlert
 * does one of three things: shows the first alert, swaps content in place, or slides out and
 * re-enters when the gravity differs. Slides animate layoutParams.y, and the end of a slide sets
 * state and resumes the queue. Two handlers drive delayed dismissal and message cycling.
 */
package com.rennerio.fab.alert;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.util.AppLogger;

import java.util.ArrayList;

public class AlertPopup implements AlertQueue.QueueHost {

  public interface DismissCallback {
    void onDismiss();
  }

  /**
   * Removes and re-adds the root so the window is recreated with the new type.
   */
  public void setWindowType(int windowType) {
    this.windowType = windowType;
    layoutParams.type = windowType;
    detachView();
    attachView();
  }

  /**
   * isSystemErrorType checks this type to choose between an animated slide and an instant jump.
   */
  private int windowType = WindowManager.LayoutParams.TYPE_PHONE;
  /**
   * True while the queue may hand over the next alert. display clears it and resumeQueue sets it
   * again.
   */
  private boolean visible;
  ValueAnimator animator;
  AlertConfig alert;
  private Context context;
  private WindowManager windowManager;
  ViewGroup root;
  private ViewGroup container;
  private ViewGroup topBuffer;
  private ImageView icon;
  TextView messageView;
  private int messageIndex;
  WindowManager.LayoutParams layoutParams;
  private Handler hideHandler;
  private Handler textHandler;
  /**
   * Holds HIDDEN, EXITING, ENTERING or SHOWING.
   */
  int state;
  private AlertQueue queue;
  /**
   * Uptime in milliseconds when the current alert appeared; dismiss measures time on screen from
   * it.
   */
  private long startTime;
  private boolean attached = false;
  /**
   * Height of the alert body in pixels and the distance each slide travels. It is read once when
   * the class loads, so ThemeResources.instance must already be set by then.
   */
  private static int alertOffset = ThemeResources.instance
      .getDimenPixelSize(AppResources.DimenRes._54sdp);

  public AlertPopup(Context context) {
    super();
    try {
      this.context = context;
      visible = true;
      state = HIDDEN;
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      windowManager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      root = (ViewGroup) inflater.inflate(AppResources.LayoutRes.popup_alert,
          null);
      container = (ViewGroup) root
          .findViewById(AppResources.IdRes.alertContainer);
      topBuffer = (ViewGroup) root
          .findViewById(AppResources.IdRes.alertTopBuffer);
      icon = (ImageView) root.findViewById(AppResources.IdRes.alertIcon);
      messageView = (TextView) root
          .findViewById(AppResources.IdRes.alertMessage);
      messageView.setTypeface(ThemeResources.instance.getNormalFont());
      // The window is attached but hidden; a slide makes it visible.
      root.setVisibility(View.GONE);
      root.setOnClickListener(new DismissClickListener(this));
      // Must run before attachView, which adds the root with these params.
      updateLayoutParams();
      attachView();
      // These handlers bind to the constructing thread's looper, so the popup has to be built on a
      // looper thread.
      hideHandler = new Handler();
      textHandler = new Handler();
      queue = new AlertQueue(this);
      AppLogger.info("ALERT", "init");
    }
    catch (Exception e) {
      AppLogger.errorWithException("ALERT", "Alert", e);
    }
  }

  private void setMessageText(String messageText) {
    // Views may only be changed on the main thread, so calls from other threads post a SetTextTask
    // instead.
    boolean isMainThread = (Looper.getMainLooper().getThread() == Thread
        .currentThread());
    if (isMainThread) {
      messageView.setText(messageText);
    }
    else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new SetTextTask(this, messageText));
    }
  }

  /**
   * Instant counterpart of an animated slide, used for system-error windows. It jumps to the
   * target y and then does what AnimationEndListener does. After showing, it resumes the queue.
   * After hiding, it resets and runs the callback, or resumes the queue when there is none.
   */
  private void transition(boolean show, final DismissCallback callback, int targetY) {
    state = show ? SHOWING : HIDDEN;
    setVisible(show);
    layoutParams.y = targetY;
    updateView();
    if (show) {
      resumeQueue();
    }
    else {
      reset();
      if (callback != null) {
        callback.onDismiss();
      }
      else {
        resumeQueue();
      }
    }
  }

  /**
   * Bottom alerts get no buffer; top alerts reserve the status bar height above their content.
   */
  private void setTopBufferHeight(boolean atBottom) {
    ViewGroup.LayoutParams bufferParams = topBuffer.getLayoutParams();
    int offset = atBottom ? 0 : getStatusBarHeight();
    bufferParams.height = offset;
    topBuffer.setLayoutParams(bufferParams);
  }

  /**
   * Example with a 1920 px screen, a 60 px status bar and a 150 px offset. A bottom alert shows by
   * moving y from 1860 to 1710 and hides by moving from 1710 back to 1860. A top alert shows from
   * -210 to -60 and hides in reverse.
   */
  final void slide(final boolean show, final DismissCallback callback) {
    int sourceY;
    int targetY;
    if (!show) {
      // EXITING is set before the slide starts, so refreshPosition can cancel a running exit.
      state = EXITING;
    }
    // With no alert yet, the popup is placed at the bottom.
    boolean atBottom = alert == null
        || (alert.gravity == Gravity.BOTTOM);
    Point screenSize = getScreenSize();
    int statusBarHeight = getStatusBarHeight();
    if (atBottom) {
      if (show) {
        sourceY = screenSize.y - statusBarHeight;
        targetY = screenSize.y - alertOffset - statusBarHeight;
      }
      else {
        sourceY = screenSize.y - alertOffset - statusBarHeight;
        targetY = screenSize.y - statusBarHeight;
      }
    }
    else {
      if (show) {
        sourceY = 0 - alertOffset - statusBarHeight;
        targetY = 0 - statusBarHeight;
      }
      else {
        sourceY = 0 - statusBarHeight;
        targetY = 0 - alertOffset - statusBarHeight;
      }
    }
    setTopBufferHeight(atBottom);
    // System-error windows skip the animation and jump straight to the target.
    if (isSystemErrorType()) {
      transition(show, callback, targetY);
    }
    else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new AnimateSlideTask(this, show, sourceY, targetY, callback));
    }
  }

  final void resumeQueue() {
    visible = true;
    queue.showNext();
  }

  /**
   * If the first message matches the one on screen, the current alert is hidden and the new one is
   * not shown. If the gravity differs, the current alert slides out and ShowNextCallback shows the
   * new one afterwards. Otherwise the content is swapped in place. Only the first message of each
   * alert is compared.
   */
  final void showAlert(AlertConfig selectedAlert) {
    try {
      boolean isDisplayed = isShowing();
      AppLogger.info("ALERT", "newAlert. COLOR: " + selectedAlert.color);
      if (isDisplayed) {
        String shownMessage = alert.getMessages().get(0);
        String newMessage = selectedAlert.getMessages().get(0);
        if (shownMessage.equals(newMessage)) {
          // Drops the pending sticky dismiss, which would slide it out a second time at once.
          cancelCallbacks();
          hide();
        }
        else {
          // SWAP
          cancelCallbacks();
          if (alert.gravity != selectedAlert.gravity) {
            dismiss(false, new ShowNextCallback(this, selectedAlert));
          }
          else {
            // Restarts the on-screen clock so a later dismiss waits the full duration of the new
            // alert.
            startTime = SystemClock.uptimeMillis();
            showNext(selectedAlert);
          }
        }
      }
      else {
        showFirst(selectedAlert);
      }
    }
    catch (Exception e) {
      AppLogger.errorWithException("ALERT", "newAlert", e);
    }
  }

  /**
   * Auto-dismiss is scheduled only when sticky is true. Otherwise the alert stays until it is
   * tapped, hidden or replaced.
   */
  private void scheduleHide() {
    if (alert.sticky) {
      hideHandler.postDelayed(new DelayedDismissTask(this), alert.duration);
    }
  }

  /**
   * Width spans the screen. Height is alertOffset, plus the status bar height for top alerts so
   * the top buffer fits. The starting y is just off screen: at the bottom edge, or alertOffset
   * above the top.
   */
  private void updateLayoutParams() {
    int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

    boolean atBottom = alert == null
        || (alert.gravity == Gravity.BOTTOM);
    Point screenSize = getScreenSize();
    int width = screenSize.x;
    int height = alertOffset + (atBottom ? 0 : getStatusBarHeight());
    int y = atBottom ? screenSize.y : (0 - alertOffset);
    int format = PixelFormat.TRANSPARENT;
    layoutParams = new WindowManager.LayoutParams(width, height,
        0, y, windowType, flags, format);
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
  }

  final void updateView() {
    try {
      windowManager.updateViewLayout(root, layoutParams);
    }
    catch (Exception e) {
      AppLogger.errorWithException("ALERT", "updateView", e);
    }
  }

  /**
   * With several messages, each call shows the next one and schedules the following one after
   * duration divided by the count. For example, 3 messages with 3000 ms switch every 1000 ms, and
   * the last stays until dismissal. An empty list throws and is logged here.
   */
  final void showText() {
    try {
      ArrayList<String> messages = alert.getMessages();
      int messageCount = messages.size();
      if (messageCount == 0) {
        throw new IllegalArgumentException("No message set!");
      }
      else if (messageCount > 1) {
        setMessageText(messages.get(messageIndex));
        messageIndex++;
        if (messageIndex < messageCount) {
          textHandler.postDelayed(new ScheduledMessageTask(this),
              alert.duration / messageCount);
        }
      }
      else {
        setMessageText(messages.get(0));
      }
    }
    catch (Exception e) {
      AppLogger.errorWithException("ALERT", "showText", e);
    }
  }

  private void updateIcon() {
    if (alert.icon != null) {
      icon.setImageResource(alert.icon);
      icon.setVisibility(View.VISIBLE);
    }
    else {
      icon.setVisibility(View.GONE);
    }
  }

  /**
   * The attached flag keeps addView and removeView paired, so neither runs twice in a row.
   */
  private void attachView() {
    if (!attached) {
      windowManager.addView(root, layoutParams);
      attached = true;
    }
  }

  private void detachView() {
    if (attached) {
      windowManager.removeView(root);
      attached = false;
    }
  }

  private Point getScreenSize() {
    Display display = windowManager.getDefaultDisplay();
    Point screenSize = new Point();
    display.getSize(screenSize);
    return screenSize;
  }

  /**
   * A null token removes every pending post on both handlers: message cycling and delayed
   * dismissal.
   */
  private void cancelCallbacks() {
    textHandler.removeCallbacksAndMessages(null);
    hideHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Makes the popup ready for a fresh alert: first message, hidden view, no pending tasks.
   */
  final void reset() {
    messageIndex = 0;
    root.setVisibility(View.GONE);
    cancelCallbacks();
  }

  private boolean isSystemErrorType() {
    return layoutParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
  }

  public void enqueue(AlertConfig alert) {
    queue.enqueue(alert);
  }

  public void setVisible(boolean v) {
    int visibility = v ? View.VISIBLE : View.GONE;
    root.setVisibility(visibility);
  }

  /**
   * Does nothing unless the alert is entering or showing. A non-immediate dismiss waits out the
   * rest of the duration. For example, an alert shown 1200 ms ago with a duration of 3000 ms
   * slides out after 1800 more ms.
   */
  public void dismiss(boolean immediate, final DismissCallback callback) {
    if (isShowing()) {
      if (!immediate) {
        long endTime = SystemClock.uptimeMillis();
        long timeOnScreen = endTime - startTime;
        long delta = alert.duration - timeOnScreen;
        if (delta > 0) {
          hideHandler.postDelayed(new DelayedSlideTask(this, callback),
              delta);
        }
        else {
          slide(false, callback);
        }
      }
      else {
        slide(false, callback);
      }
    }
  }

  // Alert states
  static final int HIDDEN = 0;
  static final int EXITING = 1;
  private static final int ENTERING = 2;
  static final int SHOWING = 3;

  /**
   * The queue hands over a new alert only while this is true.
   */
  @Override
  public boolean isReady() {
    return visible;
  }

  /**
   * Clears visible first, so the queue holds further alerts until resumeQueue runs.
   */
  @Override
  public synchronized void display(AlertConfig selectedAlert) {
    visible = false;
    boolean isMainThread = Looper.getMainLooper().getThread() == Thread
        .currentThread();
    AppLogger.info("ALERT", "MSG='" + selectedAlert.getMessages().get(0) + "', MAIN=" + isMainThread);
    if (isMainThread) {
      showAlert(selectedAlert);
    }
    else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new ShowAlertTask(this, selectedAlert));
    }
  }

  /**
   * ENTERING counts as showing, so an alert arriving during the entry slide is handled as a swap
   * or a hide.
   */
  public boolean isShowing() {
    return state == SHOWING
        || state == ENTERING;
  }

  /**
   * Reads the platform status_bar_height dimension. The result is 0 if the dimension is not found
   * or the lookup throws.
   */
  public int getStatusBarHeight() {
    int result = 0;
    try {
      int resourceId = context.getResources().getIdentifier(
          "status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        result = context.getResources().getDimensionPixelSize(resourceId);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * alert must be set before updateLayoutParams, which reads its gravity. startTime is set here so
   * dismiss can measure time on screen.
   */
  protected void showFirst(AlertConfig selectedAlert) {
    state = ENTERING;
    alert = selectedAlert;
    startTime = SystemClock.uptimeMillis();
    updateLayoutParams();
    updateView();
    showText();
    updateIcon();
    applyColor(selectedAlert);
    scheduleHide();
    slide(true, null);
  }

  /**
   * Recomputes width and y for the current screen size, for example after rotation. y follows
   * bottom placement: screen height minus alertOffset while showing, and screen height otherwise.
   * A running exit slide is cancelled and the popup reset. Cancelling also fires the slide's end
   * listener.
   */
  public void refreshPosition() {
    boolean cancelled = false;
    if (animator != null) {
      if (animator.isRunning()) {
        if (state == EXITING) {
          animator.cancel();
          cancelled = true;
          state = HIDDEN;
        }
      }
    }
    Point screenSize = getScreenSize();
    int targetY = isShowing() ? (screenSize.y - alertOffset)
        : screenSize.y;
    layoutParams.width = screenSize.x;
    layoutParams.y = targetY;
    updateView();
    if (cancelled) {
      reset();
    }
  }

  /**
   * No slide happens because the gravity is unchanged. resumeQueue runs at once, so a queued alert
   * can replace this one straight away.
   */
  protected void showNext(AlertConfig selectedAlert) {
    alert = selectedAlert;
    messageIndex = 0;
    showText();
    updateIcon();
    applyColor(selectedAlert);
    scheduleHide();
    resumeQueue();
  }

  /**
   * Waits out the remaining duration, then slides out and resumes the queue.
   */
  public void hide() {
    dismiss(false, null);
  }

  protected void applyColor(AlertConfig selectedAlert) {
    container.setBackgroundColor(selectedAlert.color);
  }

}
