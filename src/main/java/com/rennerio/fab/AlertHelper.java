/*
 * Builds an AlertConfig from one or more messages and publishes it through ThemeResources. A bare
 * message defaults to a red alert at the top. A message with a colour defaults to the bottom.
 * Every overload passes sticky as true. A red alert at the top is treated as a cancel: its
 * messages are upper-cased and it gets the red cancel icon.
 */
package com.rennerio.fab;

import android.view.Gravity;

import com.rennerio.fab.alert.AlertConfig;

import java.util.ArrayList;

public class AlertHelper {

  public static void show(String message) {
    show(message, ThemeResources.instance.getRed(), Gravity.TOP, true);
  }

  public static void show(String message, int color) {
    show(message, color, Gravity.BOTTOM, true);
  }

  public static void show(String message, int color, int gravity, boolean sticky) {
    show(new String[]{message}, color, gravity, sticky);
  }

  public static void show(String[] messages, int color, int gravity, boolean sticky) {
    // Only the exact red colour at TOP counts as a cancel. A red alert at BOTTOM, as show(message,
    // red) produces, keeps its text unchanged and gets no icon.
    boolean isCancel = (color == ThemeResources.instance.getRed())
        && (Gravity.TOP == gravity);
    AlertConfig alert = new AlertConfig();
    alert.color = ThemeResources.instance.toTransparent(color);
    alert.sticky = sticky;
    alert.gravity = gravity;
    if (isCancel) {
      ArrayList<String> uppercaseList = new ArrayList<String>();
      for (String message : messages) {
        uppercaseList.add(message.toUpperCase());
      }
      int count = uppercaseList.size();
      String[] upperMessages = new String[count];
      upperMessages = uppercaseList.toArray(upperMessages);
      alert.addMessages(upperMessages);
      alert.color = ThemeResources.instance.toTransparent(color);
      alert.icon = AppResources.DrawableRes.red_cancel;
    }
    else {
      alert.addMessages(messages);
    }
    ThemeResources.instance.publish(alert);
  }
}
