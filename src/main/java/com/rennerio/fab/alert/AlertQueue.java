/*
 * First-in, first-out list of pending alerts bound to one host. enqueue appends and hands over the
 * head only if the host reports ready. showNext removes the head and displays it, and does nothing
 * on an empty queue. Both methods lock the queue, so an enqueue and a showNext never interleave.
 */
package com.rennerio.fab.alert;

import com.rennerio.util.AppLogger;

import java.util.LinkedList;

public class AlertQueue extends LinkedList<AlertConfig> {

  public static interface QueueHost {
    boolean isReady();
    void display(AlertConfig alert);
  }

  private QueueHost queueHost;

  public AlertQueue(QueueHost queueHost) {
    super();
    this.queueHost = queueHost;
  }

  public synchronized void showNext() {
    int count = size();
    boolean ready = count > 0;
    AppLogger.info("AlertQueue", "READY: " + ready);
    if (ready) {
      AlertConfig alert = removeFirst();
      queueHost.display(alert);
    }
  }

  public synchronized void enqueue(AlertConfig selectedAlert) {
    super.addLast(selectedAlert);
    boolean ready = queueHost.isReady();
    AppLogger.info("AlertQueue", "PUSH: " + ready);
    if (ready) {
      showNext();
    }
  }

}
