/*
 * Dispatches one of five handlers chosen by kind. Kind 0 handles a message from a
 * ConnectionRequest's reconnect session, kind 1 a gateway connection's transport close, kind 2 a
 * freshly created local SDP, kind 3 a local SDP that has been set, and any other kind a Connector
 * session close. owner, value and message are cast differently for each kind, so a caller must
 * pass objects that match the kind it picks. Kinds 2 and 3 run in sequence: kind 2 applies the SDP
 * with a ConnectivitySdpListener, and the three-argument constructor builds kind 3 from such a
 * listener.
 */
package app.conference;

import app.bridge.DispatchHelper;
import app.bridge.PlaybackController;
import app.call.PeerConnectionWrapper;
import app.call.TimeoutTask;
import connector.Connector;
import app.gateway.ConnectivityState;
import app.gateway.GatewayConnection;
import app.gateway.GatewayReconnector;
import util.Logger2;
import app.net.ConnectionRequest;
import app.sdp.ConnectivitySdpListener;
import signaling.ConnectorListener;
import signaling.SignalingClient;
import signaling.SignalingTask;
import transport.ConnectionSession;

import com.google.gson.JsonParseException;
import com.melbevex.sdk.internal.proto.HelloRequest;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.sdk.internal.proto.ConfirmPcEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.utils.Scheduler;
import com.melbevex.webrtc.SessionDescription;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class ConfTask implements Runnable {
    public final int kind;
    public final String message;
    public final Object value;
    public final Object owner;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Reconnect handshake: wait for the connect confirmation on the new transport.
                String rawMessage = this.message;
                ConnectionRequest connectionRequest = (ConnectionRequest) this.owner;
                // Only a message from the session the request is still waiting on is handled;
                // anything else returns silently.
                if (((ConnectionSession) connectionRequest.session) == ((ConnectionSession) this.value)) {
                    EndpointEvent endpointEvent;
                    try {
                        endpointEvent = connectionRequest.parser.fromJson(rawMessage, EndpointEvent.class);
                    } catch (JsonParseException e) {
                        Logger.error("ConfReconnector: onMessage: failed to parse: " + rawMessage + " " + e.getMessage());
                        return;
                    }
                    // Only a HelloRequest counts as confirmation; any other parsed event is logged
                    // as unexpected and the session stays in place.
                    if (endpointEvent instanceof HelloRequest) {
                        Logger.info("ConfReconnector: onMessage: received connect confirmation");
                        ConnectionSession connectionSession = (ConnectionSession) connectionRequest.session;
                        // The session is detached from the request by clearing its owner and
                        // listener, so its later callbacks no longer reach this reconnect logic,
                        // and attempts goes back to zero for the next reconnect.
                        connectionSession.owner = null;
                        connectionSession.setListener(null);
                        connectionRequest.session = null;
                        connectionRequest.attempts = 0;
                        // Cancelling the pending retry timer stops a retry from firing after the
                        // handshake has succeeded.
                        Future future = (ScheduledFuture) connectionRequest.timeoutFuture;
                        if (future != null) {
                            future.cancel(true);
                            connectionRequest.timeoutFuture = null;
                        }
                        ConnectorListener connectorListener = (ConnectorListener) connectionRequest.listener;
                        if (connectorListener != null) {
                            connectorListener.onConnect((ConnectionSession) this.value);
                            // Clearing the listener after onConnect makes success reported once;
                            // the session passed on is the one that sent the confirmation.
                            connectionRequest.listener = null;
                            return;
                        }
                        return;
                    }
                    Logger.error("ConfReconnector: onMessage: unexpected message");
                    return;
                }
                return;
            case 1:
                GatewayConnection gatewayConnection = (GatewayConnection) this.owner;
                ConnectionSession connectionSession2 = gatewayConnection.transport;
                ConnectionSession closedSession = (ConnectionSession) this.value;
                // A close from a session that is no longer the gateway's transport is ignored.
                if (connectionSession2 == closedSession) {
                    Logger.warning(gatewayConnection.logPrefix() + "onClose: " + closedSession);
                    // Ping and pong timers are cancelled so no keep-alive runs on the dead
                    // transport.
                    Future future2 = gatewayConnection.pingFuture;
                    if (future2 != null) {
                        future2.cancel(true);
                        gatewayConnection.pingFuture = null;
                    }
                    Future future3 = gatewayConnection.pongFuture;
                    if (future3 != null) {
                        future3.cancel(true);
                        gatewayConnection.pongFuture = null;
                    }
                    gatewayConnection.transport = null;
                    // The transport is cleared and sending disabled before deciding between
                    // reconnect and shutdown, so both paths start from a closed state.
                    gatewayConnection.sendingEnabled = false;
                    if (gatewayConnection.gatewayParams != null && gatewayConnection.reconnector != null) {
                        int i = gatewayConnection.state;
                        // A reconnect starts only when gateway params and a reconnector exist,
                        // state is neither 4 nor 5, and calls are active. For example, state 2
                        // with one call moves to state 5 and reconnects, while a second close
                        // during state 5 falls through to stop.
                        if (i != 4 && i != 5 && !gatewayConnection.gatewayParams.session.callContext.calls.isEmpty()) {
                            gatewayConnection.state = 5;
                            Logger.info(gatewayConnection.logPrefix() + "onClose: start reconnecting");
                            SignalingClient signalingClient = gatewayConnection.listener;
                            if (signalingClient != null) {
                                // The listener is notified through a kind 0 SignalingTask on the
                                // Scheduler.
                                Scheduler.getInstance().execute(new SignalingTask(signalingClient, 0));
                            }
                            GatewayReconnector gatewayReconnector = gatewayConnection.reconnector;
                            boolean reconnectFlag = gatewayConnection.huawei;
                            String clientType = gatewayConnection.zClient ? "zclient" : "voxmobile";
                            Logger.info("GWReconnector: start");
                            // The reconnector gets its listener, flag and client type before
                            // reconnect uses its built URL.
                            gatewayReconnector.listener = gatewayConnection;
                            gatewayReconnector.isHuawei = reconnectFlag;
                            gatewayReconnector.clientId = clientType;
                            gatewayReconnector.reconnect(gatewayReconnector.buildUrl());
                            // A kind 1 TimeoutTask fires on the reconnector's timer after 30000
                            // ms, which is 30 seconds.
                            gatewayReconnector.timer.schedule(new TimeoutTask(1, gatewayReconnector), 30000L);
                            return;
                        }
                    }
                    if (gatewayConnection.listener != null) {
                        // Without a reconnect, the connection is stopped first and then reported
                        // closed, with message as the reason.
                        gatewayConnection.stop(true);
                        gatewayConnection.listener.onConnectionClosed(gatewayConnection, this.message);
                        break;
                    }
                }
                break;
            case 2:
                DispatchHelper dispatchHelper = (DispatchHelper) this.owner;
                // The ConnectivityState is reached through the helper's secondary object and that
                // object's target.
                PlaybackController playbackController = (PlaybackController) dispatchHelper.secondary;
                ConnectivityState connectivityState = (ConnectivityState) playbackController.target;
                Logger.debug(connectivityState.connection.logPrefix() + "local sdp is created:");
                SessionDescription sdp = (SessionDescription) this.value;
                Logger2.logSdp(sdp.description);
                PeerConnectionWrapper peerConnectionWrapper = connectivityState.peerConnection;
                // The listener carries the message, the SDP and the helper for the step after the
                // local description is set.
                ConnectivitySdpListener listener = new ConnectivitySdpListener();
                listener.message = this.message;
                listener.sdp = sdp;
                listener.dispatchHelper = dispatchHelper;
                peerConnectionWrapper.setLocalDescription(sdp, listener);
                return;
            case 3:
                DispatchHelper dispatchHelper2 =
                        (DispatchHelper) ((ConnectivitySdpListener) this.owner).dispatchHelper;
                ConnectivityState connectivityState2 =
                        (ConnectivityState) ((PlaybackController) dispatchHelper2.secondary)
                                .target;
                Logger.debug(connectivityState2.connection.logPrefix() + "local sdp is set");
                GatewayConnection connection = connectivityState2.connection;
                String description = ((SessionDescription) this.value).description;
                // The confirmation request holds two params in order: the task's message, then the
                // SDP text.
                RpcMessage confirmRequest = new ConfirmPcEvent();
                confirmRequest.name = "__confirmPC";
                confirmRequest.params.add(this.message);
                confirmRequest.params.add(description);
                connection.sendRequest(confirmRequest);
                return;
            default:
                Connector gatewayConnector = (Connector) this.owner;
                ConnectionSession connectionSession3 = (ConnectionSession) this.value;
                Logger.info(
                        "GWConnector: onClose: "
                                + Integer.toHexString(connectionSession3.hashCode()));
                // While no transport is selected, this session's pending timer is removed and
                // cancelled, and connectTask runs again to try another.
                if (!gatewayConnector.selected) {
                    ScheduledFuture scheduledFuture =
                            gatewayConnector.transports.remove(connectionSession3);
                    if (scheduledFuture != null) {
                        scheduledFuture.cancel(true);
                    }
                    ((ScheduledExecutorService) gatewayConnector.executor)
                            .execute(gatewayConnector.connectTask);
                }
                // The session's owner is cleared in either case, so it no longer points at this
                // connector.
                connectionSession3.owner = null;
                // Failure is reported only when no servers remain and no transports are pending;
                // for example, with one other transport still open nothing is reported yet.
                if (gatewayConnector.servers.isEmpty()
                        && gatewayConnector.transports.isEmpty()) {
                    ConnectorListener connectorListener = (ConnectorListener) gatewayConnector.listener;
                    if (connectorListener != null) {
                        connectorListener.onFailed(this.message);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Always builds a kind 3 task, so the holder is cast back to ConnectivitySdpListener in run.
     */
    public ConfTask(ConnectivitySdpListener listener, String message, SessionDescription sessionDescription) {
        this.kind = 3;
        this.owner = listener;
        this.message = message;
        this.value = sessionDescription;
    }

    /**
     * Any kind other than 0 to 3 runs the connector-close branch.
     */
    public ConfTask(Object owner, Object value, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.message = message;
    }
}
