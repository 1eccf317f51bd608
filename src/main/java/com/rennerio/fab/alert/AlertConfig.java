/*
 * Mutable description of one alert: its messages, optional icon resource, background colour,
 * gravity, stickiness, and timings in milliseconds. By default it is a 3000 ms bottom alert that
 * is not sticky.
 */
package com.rennerio.fab.alert;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.Collections;

public class AlertConfig {

  /**
   * getMessages returns this list itself, so callers see and can change the live contents.
   */
  private ArrayList<String> messages = new ArrayList<String>();
  public Integer icon;
  public int color;
  public int duration = 3000;
  public int enterDuration = 200;
  public int exitDuration = 400;
  public int gravity = Gravity.BOTTOM;
  public boolean sticky = false;

  public ArrayList<String> getMessages() {
    return messages;
  }

  public void addMessages(String... newMessages) {
    Collections.addAll(this.messages, newMessages);
  }

}
