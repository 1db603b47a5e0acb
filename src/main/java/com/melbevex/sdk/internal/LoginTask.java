/*
 * Sends one of three kinds of authentication request, chosen by mode: a password login, a token
 * login or an OAuth token refresh. A login starts only from authenticator state 4; it moves the
 * state to 5 and arms a 60 s timeout that ClientTask cancels when the result arrives. Local
 * failures are reported through Session.finishLogin with a code instead of being sent. All three
 * modes honour the rate-limit timer that ClientTask starts after a 5xx result, deferring the send
 * until that timer expires.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.LoginRequest;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public final class LoginTask implements Runnable {

    public final Session session;
    /**
     * Mode 0 puts the user name here, mode 1 the access token, and other modes the refresh token;
     * secret holds the password in mode 0 and the user name otherwise.
     */
    public final String username;
    public final String secret;
    public final int mode;

    public LoginTask(Session session, String str, String str2, int mode) {
        this.mode = mode;
        this.session = session;
        this.username = str;
        this.secret = str2;
    }

    @Override
    public final void run() {
        // mode 0: password login, 1: token login, otherwise: token refresh
        switch (this.mode) {
            case 0:
                Session session = this.session;
                HashMap hashMap = new HashMap();
                // deviceToken goes into the extra map of every request.
                hashMap.put("deviceToken", session.deviceToken);
                ClientImpl authenticator = session.authenticator;
                int i = authenticator.state;
                String str = this.username;
                if (i == 4) {
                    String str2 = this.secret;
                    int indexOf = str == null ? -1 : str.indexOf("@");
                    boolean validCredentials = true;
                    try {
                        // A missing '@' or a null name reports 404, and an empty or null password
                        // reports 401; neither case sends anything or changes the state.
                        if (indexOf == -1) {
                            authenticator.session.finishLogin(null, 404);
                            validCredentials = false;
                        } else if (str2 == null || str2.isEmpty()) {
                            authenticator.session.finishLogin(null, 401);
                            validCredentials = false;
                        } else {
                            // the password is sent as a lowercase hex MD5 of "user:melbevex.com:password"
                            StringBuilder sb = new StringBuilder();
                            sb.append(str.substring(0, indexOf));
                            sb.append(":melbevex.com:");
                            sb.append(str2);
                            // getBytes uses the platform default charset, and the 16-byte digest
                            // becomes 32 lowercase hex characters.
                            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes());
                            StringBuilder sb2 = new StringBuilder();
                            for (byte b : digest) {
                                sb2.append(String.format("%02X", new Object[]{Byte.valueOf(b)}));
                            }
                            str2 = sb2.toString().toLowerCase();
                        }
                    } catch (NoSuchAlgorithmException unused) {
                        // If MD5 is unavailable, str2 keeps the secret as given and the login
                        // still goes ahead.
                        Logger.info(authenticator.logPrefix() + "loginWithPassword: basic credential type");
                    }
                    if (validCredentials) {
                        // State 5 and the 60 s timeout are set before the request leaves, so the
                        // result that ClientTask handles always finds a login in flight.
                        authenticator.state = 5;
                        authenticator.loginTimeout = authenticator.scheduler.schedule(new LoginTimeoutTask(authenticator, 3), 60000);
                        Delayed delayed;
                        // While rate limited, the send is deferred by the timer's remaining delay,
                        // with a minimum of 1 ms; for example, 3200 ms left schedules the retry
                        // after 3200 ms, and an already expired timer gives 1 ms.
                        if (authenticator.rateLimited && (delayed = authenticator.rateLimitTimer) != null) {
                            int delay = (int) delayed.getDelay(TimeUnit.MILLISECONDS);
                            if (delay > 0) {
                                Logger.info(authenticator.logPrefix() + "loginWithPassword: will try in " + delay + "ms (rate limit)");
                            }
                            authenticator.retry = authenticator.scheduler.schedule(new SendPasswordLoginTask(authenticator, str, str2, hashMap, 1), delay > 0 ? delay : 1);
                        } else {
                            LoginRequest loginRequest = new LoginRequest(str, hashMap, str2);
                            authenticator.connection.send(loginRequest);
                        }
                    }
                } else {
                    Logger.warning(authenticator.logPrefix() + "loginWithPassword: failed due to invalid state");
                    // Any state other than 4 reports 491 without sending.
                    authenticator.session.finishLogin(null, 491);
                }
                session.displayUser = str == null ? null : str.replace(".melbevex.com", "");
                return;
            case 1:
                Session session2 = this.session;
                HashMap hashMap2 = new HashMap();
                String str3 = this.username;
                // The access token travels in the map, and the user name is the first LoginRequest
                // argument, with an empty password.
                hashMap2.put("accessToken", str3);
                hashMap2.put("deviceToken", session2.deviceToken);
                ClientImpl authenticator2 = session2.authenticator;
                int i2 = authenticator2.state;
                String str4 = this.secret;
                if (i2 == 4) {
                    // Here the timeout is armed before the state changes, the reverse of the
                    // password path; both happen before any send.
                    authenticator2.loginTimeout = authenticator2.scheduler.schedule(new LoginTimeoutTask(authenticator2, 1), 60000);
                    authenticator2.state = 5;
                    Delayed delayed2;
                    if (authenticator2.rateLimited && (delayed2 = authenticator2.rateLimitTimer) != null) {
                        int delay2 = (int) delayed2.getDelay(TimeUnit.MILLISECONDS);
                        if (delay2 > 0) {
                            Logger.info(authenticator2.logPrefix() + "loginWithToken: will try in " + delay2 + "ms (rate limit)");
                        }
                        // SendLoginTask mode 0 carries the deferred token login, and mode 1 below
                        // carries the deferred refresh.
                        authenticator2.retry = authenticator2.scheduler.schedule(new SendLoginTask(authenticator2, str4, hashMap2, 0), delay2 > 0 ? delay2 : 1);
                    } else {
                        LoginRequest loginRequest2 = new LoginRequest(str4, hashMap2, "");
                        authenticator2.connection.send(loginRequest2);
                    }
                } else {
                    Logger.warning(authenticator2.logPrefix() + "loginWithToken: failed due to invalid state");
                    authenticator2.session.finishLogin(null, 491);
                }
                // The display name comes from the user name held in secret, not from the token.
                session2.displayUser = str4.replace(".melbevex.com", "");
                return;
            default:
                Session session3 = this.session;
                HashMap hashMap3 = new HashMap();
                String str5 = this.username;
                hashMap3.put("refreshToken", str5);
                hashMap3.put("deviceToken", session3.deviceToken);
                ClientImpl authenticator3 = session3.authenticator;
                int i3 = authenticator3.state;
                String str6 = this.secret;
                // A refresh is allowed in states 4, 5 and 6 and neither changes the state nor arms
                // a login timeout; in any other state the attempt is only logged, with no
                // finishLogin call.
                if (i3 != 4 && i3 != 5 && i3 != 6) {
                    Logger.error(authenticator3.logPrefix() + "refreshToken: failed due to invalid state");
                } else if (authenticator3.rateLimited && authenticator3.rateLimitTimer != null) {
                    int delay3 = (int) authenticator3.rateLimitTimer.getDelay(TimeUnit.MILLISECONDS);
                    if (delay3 > 0) {
                        Logger.info(authenticator3.logPrefix() + "refreshTokens: will try in " + delay3 + "ms (rate limit)");
                    }
                    authenticator3.retry = authenticator3.scheduler.schedule(new SendLoginTask(authenticator3, str6, hashMap3, 1), delay3 > 0 ? delay3 : 1);
                } else {
                    // With no rate limit active, the request is sent immediately with the user
                    // name and the map holding the refresh and device tokens.
                    RefreshOauthTokenRequest refreshOauthTokenRequest = new RefreshOauthTokenRequest(str6, hashMap3);
                    authenticator3.connection.send(refreshOauthTokenRequest);
                }
                return;
        }
    }
}
