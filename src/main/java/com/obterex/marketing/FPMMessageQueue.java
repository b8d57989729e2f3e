/*
 * Holds one process-wide FIFO list of pending messages. FPMController enqueues while a service is
 * not set up, then drains it by calling isEmpty, head and dequeue; head and dequeue throw on an
 * empty list.
 */
package com.obterex.marketing;

import android.util.Log;

import java.util.LinkedList;

public enum FPMMessageQueue {
  INSTANCE;

  private static String logTag = "FPMMessageQueue";
  private LinkedList<FPMMessage> queue = new LinkedList<FPMMessage>();

  public boolean isEmpty() {
    return queue.isEmpty();
  }

  public FPMMessage head() {
    return queue.getFirst();
  }

  public void enqueue(FPMMessage event) {
    Log.i(logTag, "Enqueue event");
    queue.add(event);
  }

  public FPMMessage dequeue() {
    Log.i(logTag, "Dequeue event");
    return queue.removeFirst();
  }
}
