/*
 * Acts as the log listener and forwards log lines to an event stream. onListen sets the stream's
 * sink and onCancel clears it.
 */
package plugin;

import android.os.Handler;

import app.channel.EventSink;
import app.channel.StreamHandler;

import com.melbevex.sdk.internal.DispatchTask;

import logging.LogListener;

/**
 * The SDK log stream: set as Logger.listener, it hands each log line to DispatchTask kind 1, which
 * sends it as an "onLogMessage" event on the main thread while the Flutter side listens.
 */
public final class LogEventEmitter implements LogListener, StreamHandler {
    public final Handler handler;
    /**
     * Null while nobody listens; SdkTask kind 4 reads it when sending and drops the value when it
     * is null.
     */
    public EventSink eventSink;

    public LogEventEmitter(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onLogMessage(int level, String message) {
        // run is called directly, so DispatchTask's work starts on the thread that logged.
        new DispatchTask(level, message).run();
    }

    @Override
    public final void onListen(Object arguments, EventSink events) {
        eventSink = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        eventSink = null;
    }
}
