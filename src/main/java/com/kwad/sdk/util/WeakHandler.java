/*
 * Handler that forwards each message to a weakly held callback, so the handler does not keep the
 * callback alive, and messages arriving after it is collected are dropped. Exceptions from the
 * callback are passed to ErrorReporter instead of being thrown on the handler's thread.
 */
package com.kwad.sdk.util;

import android.os.Handler;
import android.os.Message;

import com.kwad.sdk.log.ErrorReporter;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

  private WeakReference<MessageCallback> listenerRef;

  public WeakHandler(MessageCallback listener) {
    listenerRef = new WeakReference<>(listener);
  }

  @Override
  public void handleMessage(Message msg) {
    try {
      if (listenerRef == null) {
        return;
      }
      MessageCallback listener = listenerRef.get();
      if (listener == null) {
        return;
      }
      listener.onMessage(msg);
    } catch (Exception e) {
      ErrorReporter.report(e);
    }
    super.handleMessage(msg);
  }

  public interface MessageCallback {

    void onMessage(Message message);

  }

}
