/*
 * Runs one session action chosen by kind, with key serving as a push token, a pending-call or
 * listener key, or the one-time-key argument. Kinds 0 and 1 unregister and register a push token.
 * They send at once when the authenticator state is 6 and queue the request otherwise. Kind 2
 * drops a pending call, then queues kind 3 on the shared executor to drop the matching request
 * listener. Any other kind requests a one-time key, and this is allowed only in authenticator
 * state 4.
 */
package com.melbevex.sdk.internal;

import a0.s_2;

import client.ClientConfig;

import com.melbevex.sdk.internal.proto.GenerateOneTimeKeyRequest;
import com.melbevex.sdk.internal.proto.RegisterPushTokenRequest;
import com.melbevex.sdk.internal.proto.UnregisterPushTokenRequest;

import executors.TaskExecutors;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class SessionActionTask implements Runnable {
    /**
     * Its meaning depends on kind, and cases 0 and 1 may replace it with JSON before sending.
     */
    public final String key;
    public final Session session;
    public final int kind;

    public SessionActionTask(Session session, String key, int kind) {
        this.kind = kind;
        this.session = session;
        this.key = key;
    }

    @Override
    public final void run() {
        Session session = this.session;
        String key = this.key;
        switch (this.kind) {
            case 0:
                ClientConfig config = session.clientConfig;
                String bundle = config.bundle;
                // With a non-empty bundle, key becomes the Gson JSON of the map from s_2.l plus a
                // "bundle" entry. A null or empty bundle sends the raw token.
                if (bundle != null && !bundle.isEmpty()) {
                    HashMap params = s_2.l("token", key);
                    params.put("bundle", config.bundle);
                    key = session.gson.toJson(params);
                }
                String uuid = UUID.randomUUID().toString();
                // In state 6, the uuid is registered with trackRequest before sending. Any other
                // state hands the same request to queueRequest instead.
                if (session.authenticator.state == 6) {
                    session.trackRequest(uuid);
                    session.connection.send(new UnregisterPushTokenRequest(key, uuid));
                    return;
                } else {
                    session.queueRequest(new UnregisterPushTokenRequest(key, uuid));
                    return;
                }
            case 1:
                // Same flow as kind 0, but builds a RegisterPushTokenRequest.
                ClientConfig registerConfig = session.clientConfig;
                String registerBundle = registerConfig.bundle;
                if (registerBundle != null && !registerBundle.isEmpty()) {
                    HashMap registerParams = s_2.l("token", key);
                    registerParams.put("bundle", registerConfig.bundle);
                    key = session.gson.toJson(registerParams);
                }
                String uuid2 = UUID.randomUUID().toString();
                if (session.authenticator.state == 6) {
                    session.trackRequest(uuid2);
                    session.connection.send(new RegisterPushTokenRequest(key, uuid2));
                    return;
                } else {
                    session.queueRequest(new RegisterPushTokenRequest(key, uuid2));
                    return;
                }
            case 2:
                session.pendingCalls.remove(key);
                // Listener removal runs later on TaskExecutors.shared, not on the current thread.
                TaskExecutors.shared.execute(new SessionActionTask(session, key, 3));
                return;
            case 3:
                // The removed listener, or null if the key had none, is passed to s_2.r.
                s_2.r(session.requestListeners.remove(key));
                return;
            default:
                ClientImpl authenticator = session.authenticator;
                // Any state other than 4 ends the login through finishLogin(null, 491) without
                // sending.
                if (authenticator.state != 4) {
                    Logger.error(authenticator.logPrefix() + "requestOneTimeKey: failed due to invalid state");
                    authenticator.session.finishLogin(null, 491);
                    return;
                }
                // The state moves to 5 before sending or scheduling, so running this kind again
                // meanwhile fails the state-4 check.
                authenticator.state = 5;
                // While rate limited, retry once the limit timer has expired.
                if (authenticator.rateLimited && authenticator.rateLimitTimer != null) {
                    // The remaining delay is cast to int. For example, 250 ms left logs and
                    // schedules a kind-1 ConnectTask after 250; 0 or less schedules it with 1 and
                    // logs nothing.
                    int delayMs = (int) authenticator.rateLimitTimer.getDelay(TimeUnit.MILLISECONDS);
                    if (delayMs > 0) {
                        Logger.info(authenticator.logPrefix() + "requestOneTimeKey: will try in " + delayMs + "ms (rate limit)");
                    }
                    authenticator.retry = authenticator.scheduler.schedule(new ConnectTask(authenticator, key, 1), delayMs > 0 ? delayMs : 1);
                    return;
                }
                authenticator.connection.send(new GenerateOneTimeKeyRequest(key));
                return;
        }
    }
}
