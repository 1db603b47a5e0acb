/*
 * Runs work on the executor, chosen by kind. Kind 0 handles one raw gateway text message for a
 * GatewayConnection: it parses the envelope, keeps the receive sequence and the ack schedule, runs
 * the connectivity check while connecting, trims or resends the send queue on LastRx and Ack
 * messages, and passes application events to the listener. Kinds 1 and 2 fail the connectivity
 * check when local SDP creation or setting fails. Any other kind applies a Typeface to a
 * TokenInfo. All sequence state lives on the connection: lastRxSeq, ackedSeq, remoteLastRx and
 * sendQueue, shared with GatewayTask.
 */
package app.gateway;

import util.Logger2;

import app.ui.TokenInfo;

import android.graphics.Typeface;

import com.google.gson.JsonParseException;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenSuccessfulEvent;
import com.melbevex.sdk.internal.proto.AckMessage;
import com.melbevex.sdk.internal.proto.CloseMessage;
import com.melbevex.sdk.internal.proto.ErrorMessage;
import com.melbevex.sdk.internal.proto.IdMessage;
import com.melbevex.sdk.internal.proto.LastRxMessage;
import com.melbevex.sdk.internal.proto.MsgMessage;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.proto.ConnectionFailedEvent;
import com.melbevex.sdk.internal.proto.PushEvent;
import com.melbevex.sdk.internal.proto.ConnectionSuccessfulEvent;
import com.melbevex.sdk.internal.proto.RpcRequest;
import com.melbevex.sdk.internal.proto.CreateConnectionEvent;
import com.melbevex.sdk.internal.proto.ChatEvent;
import com.melbevex.sdk.internal.proto.ConnectionEvent;
import com.melbevex.sdk.internal.proto.CallEvent;
import com.melbevex.sdk.internal.proto.BaseMessage;
import com.melbevex.sdk.internal.proto.PongEvent;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.utils.Scheduler;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.SessionDescription;

import app.bridge.DispatchHelper;
import app.bridge.PlaybackController;
import app.call.AudioConstraints;
import app.call.PeerConnectionFactory;
import app.call.PeerConnectionWrapper;
import app.dispatch2.DispatchTask;
import app.sdp.ConnectivitySdpListener;
import app.session.ConnectionInfo;

import signaling.SignalingClient;
import signaling.SignalingMessageTask;
import signaling.SignalingTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class MessageTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;

    public MessageTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                String message = (String) payload;
                GatewayConnection connection = (GatewayConnection) target;

                com.google.gson.Gson gson = connection.gson;
                BaseMessage baseMessage;
                try {
                    // The envelope is parsed first only to learn its type; a parse error drops the
                    // message after logging.
                    baseMessage = gson.fromJson(message, BaseMessage.class);
                } catch (JsonParseException e) {
                    Logger.error(connection.logPrefix() + "onMessage: failed to parse message: " + e.getMessage());
                    return;
                }

                if (baseMessage instanceof MsgMessage) {
                    MsgMessage msg = (MsgMessage) baseMessage;
                    // lastRxSeq is updated before the check, so the two tests below compare the
                    // same value, msg.seq.
                    connection.lastRxSeq = msg.seq;
                    // The periodic ack task is started on the first message and restarted when
                    // exactly 50 messages are unacked. Example: ackedSeq 10 and seq 60 gives delay
                    // 0, so GatewayTask kind 5 acks 60 at once and then every 5 s. Seq 1 gives
                    // delay 5000.
                    if (msg.seq == 1 || connection.lastRxSeq - connection.ackedSeq == 50) {
                        if (connection.ackFuture != null) {
                            // The old schedule is cancelled first so that only one ack task runs
                            // at a time.
                            connection.ackFuture.cancel(false);
                            connection.ackFuture = null;
                        }
                        int delay = msg.seq - connection.ackedSeq == 50 ? 0 : 5000;
                        GatewayTask ackTask = new GatewayTask(connection, 5);
                        connection.ackFuture = connection.executor.scheduleAtFixedRate(ackTask, delay, 5000L, TimeUnit.MILLISECONDS);
                    }

                    String json;
                    try {
                        // The payload is cut from the raw text with org.json and re-serialized,
                        // because the Gson envelope parse does not give it in a form the typed
                        // parses below can use.
                        json = new JSONObject(message).getJSONObject("payload").toString();
                    } catch (JSONException e) {
                        Logger.error(connection.logPrefix() + "onMessage: failed to parse message payload " + e.getMessage());
                        return;
                    }

                    // state 1: connecting
                    if (connection.state == 1) {
                        ConnectionEvent connectionEvent;
                        try {
                            connectionEvent = gson.fromJson(json, ConnectionEvent.class);
                        } catch (JsonParseException e) {
                            Logger.error(connection.logPrefix() + "onMessage: failed to parse connection message");
                            return;
                        }

                        Logger2.log(connection.logPrefix() + "onMessage: " + message);

                        // The zClient path runs the connectivity check; other clients count the
                        // connection as established as soon as a CreateConnectionEvent arrives.
                        if (connection.state == 1) {
                            if (connection.zClient) {
                                ConnectivityState connectivityState = connection.connectivityCheck;
                                if (connectionEvent instanceof com.melbevex.sdk.internal.proto.CreatePcEvent) {
                                    RpcMessage createPcEvent = (com.melbevex.sdk.internal.proto.CreatePcEvent) connectionEvent;
                                    String name = createPcEvent.getName();
                                    PeerConnectionWrapper remotePeerConnection = connectivityState.peerConnection;
                                    // The remote OFFER SDP is taken from the event's second
                                    // parameter and set on the check's peer connection;
                                    // PlaybackController kind 21 receives the result.
                                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, (String) createPcEvent.params.get(1));
                                    remotePeerConnection.setRemoteDescription(sdp, new PlaybackController(connectivityState, 21, name));
                                }
                                boolean z = connectionEvent instanceof ConnectionFailedEvent;
                                GatewayConnection myConnection = connectivityState.connection;
                                if (z) {
                                    GatewayConnection.connectionFailed(myConnection, "handleConnectMessage: Connectivity check failed");
                                }
                                if (connectionEvent instanceof ConnectionSuccessfulEvent) {
                                    Logger.info(myConnection.logPrefix() + "handleConnectMessage: Connectivity check is successful");
                                    connectivityState.connectivityPassed = true;
                                }
                                // The connection is finished only on DestroyPcEvent. The 30 s
                                // timeout is cancelled and the peer connection disposed first, and
                                // onConnectionEstablished is called only if a
                                // ConnectionSuccessfulEvent was seen earlier.
                                if (connectionEvent instanceof com.melbevex.sdk.internal.proto.DestroyPcEvent) {
                                    ScheduledFuture scheduledFuture = connectivityState.timeoutFuture;
                                    if (scheduledFuture != null) {
                                        scheduledFuture.cancel(true);
                                        connectivityState.timeoutFuture = null;
                                    }
                                    PeerConnectionWrapper peerConnectionWrapper = connectivityState.peerConnection;
                                    if (peerConnectionWrapper != null) {
                                        peerConnectionWrapper.dispose();
                                        connectivityState.peerConnection = null;
                                    }
                                    if (connectivityState.connectivityPassed) {
                                        myConnection.onConnectionEstablished();
                                    }
                                }
                            } else if (connectionEvent instanceof CreateConnectionEvent) {
                                connection.onConnectionEstablished();
                            }
                        }
                    } else if (msg.payload != null && connection.listener != null) {
                        RpcMessage rpcEvent;
                        try {
                            // The payload is tried as RpcRequest, PushEvent, CallEvent,
                            // ConnectionEvent and ChatEvent in that order. The first parse that
                            // does not throw wins, and the event is dropped only if all five
                            // throw.
                            rpcEvent = gson.fromJson(json, RpcRequest.class);
                        } catch (JsonParseException ignored) {
                            try {
                                rpcEvent = gson.fromJson(json, PushEvent.class);
                            } catch (JsonParseException ignored1) {
                                try {
                                    rpcEvent = gson.fromJson(json, CallEvent.class);
                                } catch (JsonParseException ignored2) {
                                    try {
                                        rpcEvent = gson.fromJson(json, ConnectionEvent.class);
                                    } catch (JsonParseException ignored3) {
                                        try {
                                            rpcEvent = gson.fromJson(json, ChatEvent.class);
                                        } catch (JsonParseException e) {
                                            Logger.error("Signaling: onMessage: failed to parse " + json + e.getMessage());
                                            rpcEvent = null;
                                        }
                                    }
                                }
                            }
                        }

                        if (rpcEvent != null) {
                            // A pong cancels the timeout armed by GatewayTask kind 1 and returns
                            // at once, so pongs are neither logged nor passed to the listener.
                            if (rpcEvent instanceof PongEvent) {
                                if (connection.pongFuture != null && !connection.pongFuture.isCancelled()) {
                                    connection.pongFuture.cancel(true);
                                    connection.pongFuture = null;
                                }
                                return;
                            } else if (rpcEvent instanceof com.melbevex.sdk.internal.proto.LoginSuccessfulEvent) {
                                Logger.info(connection.logPrefix() + "onMessage: loginSuccessful, seq: " + msg.seq);
                            } else if (rpcEvent instanceof RefreshOauthTokenSuccessfulEvent) {
                                Logger.info(connection.logPrefix() + "onMessage: refreshOauthTokenSuccessful, seq: " + msg.seq);
                            } else if (rpcEvent instanceof ChatEvent && (((ChatEvent) rpcEvent).getEvent().equals("onSendMessage") || ((ChatEvent) rpcEvent).getEvent().equals("onEditMessage") || ((ChatEvent) rpcEvent).getEvent().equals("onRetransmitEvents"))) {
                                // Chat messages are logged with each text value masked, e.g.
                                // "text" : "hi" becomes "text" : "*****"; the pattern matches only
                                // this exact spacing.
                                Logger.info(connection.logPrefix() + "onMessage: " + message.replaceAll("\"text\" : \"[^\"]*\"", "\"text\" : \"*****\""));
                            } else {
                                Logger2.log(connection.logPrefix() + "onMessage: " + message);
                            }

                            SignalingClient listener = connection.listener;
                            // The listener is called through the Scheduler singleton, not directly
                            // from this task.
                            Scheduler.getInstance().execute(new SignalingMessageTask(listener, rpcEvent, 0));
                        }
                    } else {
                        Logger.error(connection.logPrefix() + "onMessage: invalid message payload");
                    }
                } else {
                    // Acks are frequent, so they are the only control messages not logged at info
                    // level.
                    if (!(baseMessage instanceof AckMessage)) {
                        Logger.info(connection.logPrefix() + "onMessage: " + message);
                    }
                    if (baseMessage instanceof LastRxMessage) {
                        LastRxMessage lastRxMessage = (LastRxMessage) baseMessage;
                        int lastSeq = connection.lastRxSeq;
                        LastRxMessage lastRxResponse = new LastRxMessage();
                        lastRxResponse.seq = lastSeq;
                        // Each LastRx from the peer is answered with our own lastRxSeq before the
                        // peer's value is stored.
                        connection.sendMessage(lastRxResponse, true);
                        connection.remoteLastRx = lastRxMessage.seq;
                        // The connectivity check starts only for a zClient that is still
                        // connecting and whose peer reports nothing received (remoteLastRx 0).
                        // DispatchTask 16 on the check is scheduled to fire after 30 s, and the
                        // DestroyPcEvent handler cancels it.
                        if (connection.state == 1 && connection.remoteLastRx == 0 && connection.zClient) {
                            ConnectivityState check = new ConnectivityState(connection);
                            connection.connectivityCheck = check;
                            check.timeoutFuture = connection.executor.schedule(new DispatchTask(16, check), 30000L, TimeUnit.MILLISECONDS);

                            ArrayList<PeerConnection.IceServer> ice = new ArrayList<>();
                            // The ICE server list is empty, and TCP candidates are disabled.
                            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(ice);
                            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
                            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
                            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

                            PeerConnectionFactory factory = connection.peerConnectionFactory;
                            check.peerConnection = new PeerConnectionWrapper(factory, rtcConfig);
                            // An offer is created and the wrapper started; SDP failures come back
                            // as kinds 1 and 2 of this class.
                            check.peerConnection.createOffer(new AudioConstraints(), null);
                            check.peerConnection.start();
                        }

                        // state 5: resuming after reconnect
                        if (connection.state == 5) {
                            // Resuming after a reconnect: confirmed messages are dropped from the
                            // head of sendQueue, then the rest are resent.
                            connection.state = 2;

                            boolean end;
                            do {
                                MsgMessage unconfirmedMsg = (MsgMessage) connection.sendQueue.peek();
                                if (unconfirmedMsg == null) break;

                                end = false;
                                // The loop stops at a head above remoteLastRx or just after
                                // removing the head equal to it. Example: queue 4,5,6,7 and
                                // remoteLastRx 5 removes 4 and 5 and stops with 6,7 left; queue
                                // 4,6 removes 4 and stops at 6.
                                if (unconfirmedMsg.seq > connection.remoteLastRx) {
                                    Logger.info(connection.logPrefix() + "handleLastRxMessage: all messages are unconfirmed, resend them");
                                    end = true;
                                }
                                if (unconfirmedMsg.seq <= connection.remoteLastRx) {
                                    connection.sendQueue.remove(unconfirmedMsg);
                                    Logger.info(connection.logPrefix() + "handleLastRxMessage: removed message with seq " + unconfirmedMsg.seq + " from messageQueue, mRemoteLastRx: " + connection.remoteLastRx);
                                }
                                if (unconfirmedMsg.seq == connection.remoteLastRx) {
                                    end = true;
                                    Logger.info(connection.logPrefix() + "handleLastRxMessage: removed all confirmed messages from queue");
                                }
                            } while (!end);

                            // Polled messages above remoteLastRx are resent with false, unlike the
                            // other sends here. They go back into the queue when the loop ends, so
                            // a later reconnect can resend them again.
                            ArrayList<MsgMessage> resentMessages = new ArrayList<>();
                            while (true) {
                                // Each remaining message above remoteLastRx is polled, resent and
                                // collected. When the queue runs dry they are added back in the
                                // same order, so a queue of 6,7 is resent and ends as 6,7 again.
                                MsgMessage unconfirmedMsg = (MsgMessage) connection.sendQueue.poll();
                                if (unconfirmedMsg == null) {
                                    connection.sendQueue.addAll(resentMessages);
                                    break;
                                }
                                if (unconfirmedMsg.seq > connection.remoteLastRx) {
                                    connection.sendMessage(unconfirmedMsg, false);
                                    resentMessages.add(unconfirmedMsg);
                                    String logPrefix = connection.logPrefix();
                                    Logger.info(logPrefix + "handleLastRxMessage: resending message with seq " + unconfirmedMsg.seq + ", mRemoteLastRx: " + connection.remoteLastRx);
                                    continue;
                                }
                                // A polled message at or below remoteLastRx ends the loop; it is
                                // not put back, but the collected resent ones are.
                                if (!resentMessages.isEmpty()) {
                                    connection.sendQueue.addAll(resentMessages);
                                }
                                break;
                            }
                            resentMessages.clear();
                            SignalingClient listener = connection.listener;
                            if (listener != null) {
                                // SignalingTask kind 1 tells the listener once the queue has been
                                // resent.
                                Scheduler.getInstance().execute(new SignalingTask(listener, 1));
                            }
                        }
                        // Sending is enabled after any LastRx, in every state, including when none
                        // of the branches above ran.
                        connection.sendingEnabled = true;
                    } else if (baseMessage instanceof IdMessage) {
                        IdMessage idMessage = (IdMessage) baseMessage;
                        String features = null;
                        // The reconnector is created once, only when the transport's connection
                        // info has features; later IdMessages leave it unchanged.
                        ConnectionInfo info = connection.transport.info;
                        if (info != null) {
                            features = info.details.inner.features;
                        }
                        if (features != null && connection.reconnector == null) {
                            connection.reconnector = new GatewayReconnector(idMessage.id, features, connection.executor);
                        }
                    } else if (baseMessage instanceof AckMessage) {
                        AckMessage ackMsg = (AckMessage) baseMessage;
                        // The receive time is kept for GatewayTask kind 0, which logs and clears
                        // these entries.
                        connection.pendingPongs.put("i:" + ackMsg.seq, System.currentTimeMillis());
                        Future closeFuture = connection.closeTimeout;
                        // While a close is pending (GatewayTask kind 3 armed), an ack ends it: the
                        // timeout is cancelled and the transport closed at once instead of waiting
                        // for the timer.
                        if (closeFuture != null && connection.transport != null) {
                            closeFuture.cancel(true);
                            connection.closeTimeout = null;
                            connection.transport.close(1000);
                        } else {
                            // Otherwise the ack is cumulative: every queued message at the head
                            // with seq at or below it is dropped, e.g. queue 3,4,5 and ack 4
                            // leaves 5.
                            connection.remoteLastRx = ackMsg.seq;
                            while (true) {
                                MsgMessage unconfirmedMsg = (MsgMessage) connection.sendQueue.peek();
                                if (unconfirmedMsg != null && unconfirmedMsg.seq <= connection.remoteLastRx) {
                                    connection.sendQueue.remove(unconfirmedMsg);
                                } else {
                                    break;
                                }
                            }
                        }
                    } else if (baseMessage instanceof CloseMessage) {
                        CloseMessage closeMsg = (CloseMessage) baseMessage;
                        // The close is acked with its own seq before the connection is closed.
                        connection.sendMessage(new AckMessage(closeMsg.seq), true);
                        connection.closeConnection(true);
                    } else if (baseMessage instanceof ErrorMessage) {
                        connection.closeConnection(true);
                    }
                }
                break;
            case 1:
                // Kind 1 reaches the ConnectivityState through the DispatchHelper's secondary
                // PlaybackController and fails the check when the local SDP could not be created.
                GatewayConnection connection1 = ((ConnectivityState) ((PlaybackController) ((DispatchHelper) target).secondary).target).connection;
                Logger.error(connection1.logPrefix() + "local sdp is not created, " + ((String) payload));
                GatewayConnection.connectionFailed(connection1, "Connectivity check failed");
                break;
            case 2:
                // Kind 2 follows the same chain, starting from the listener's dispatchHelper, when
                // setting the local SDP failed.
                GatewayConnection connection2 = ((ConnectivityState) ((PlaybackController) ((DispatchHelper) ((ConnectivitySdpListener) target).dispatchHelper).secondary).target).connection;
                Logger.error(connection2.logPrefix() + "local sdp set is failed, " + ((String) payload));
                GatewayConnection.connectionFailed(connection2, "Connectivity check failed");
                break;
            default:
                ((TokenInfo) target).setTypeface((Typeface) payload);
                break;
        }
    }
}
