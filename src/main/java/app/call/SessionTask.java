/*
 * Runnable with three jobs, chosen by kind, and each constructor sets its own kind. Every job
 * reuses the generic target, payload, extra and two flag fields in a different way. Kind 0
 * finishes a local SDP answer: it may rewrite video direction lines and may change the DTLS role,
 * then hands the result to an SdpCreateListener. Kind 1 reports a messenger error to the
 * completion handler stored under a request id. Kind 2 creates and opens a gateway connection for
 * a signaling client when it has none.
 */
package app.call;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.SessionDescription;

import java.util.List;

import app.bridge2.ResultDispatcher;
import app.gateway.GatewayConnection;
import app.gateway.OpenConnectionTask;
import app.messenger.MessengerError;
import app.messenger.MessengerManager;
import signaling.SignalingClient;
import app.util.LogUtils;
import app.wrapper.WrapperHolder;

public final class SessionTask implements Runnable {
    /**
     * Kind 0: whether the receive-video rewrite may apply. Kind 1: selects the getUsers handler
     * map. Kind 2: first flag for OpenConnectionTask.
     */
    public final boolean flag1;
    /**
     * Kind 0: whether changing the DTLS role is considered. Kind 1, when flag1 is false: selects
     * getConversations over the generic request map. Kind 2: second flag for OpenConnectionTask.
     */
    public final boolean flag2;
    public final Object payload;
    public final Object target;
    public final int kind;
    public final Object extra;

    public SessionTask(WrapperHolder wrapperHolder, SessionDescription sessionDescription, boolean z, boolean z2, SdpCreateListener sdpCreateListener) {
        this.kind = 0;
        this.target = wrapperHolder;
        this.payload = sessionDescription;
        this.flag1 = z;
        this.flag2 = z2;
        this.extra = sdpCreateListener;
    }

    public SessionTask(SignalingClient signalingClient, GatewayParams gatewayParams, boolean z, List list, boolean z2) {
        this.kind = 2;
        this.target = signalingClient;
        this.payload = gatewayParams;
        this.flag1 = z;
        this.extra = list;
        this.flag2 = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i2 = 0;
        switch (this.kind) {
            case 0:
                WrapperHolder wrapperHolder = (WrapperHolder) this.target;
                SdpUtils sdpUtils = SdpUtils.getInstance();
                SessionDescription sessionDescription2 = (SessionDescription) this.payload;
                boolean z = this.flag1;
                PeerConnectionWrapper peerConnectionWrapper = (PeerConnectionWrapper) wrapperHolder.wrapper;
                // When video is not received, the lines of each m=video section are rewritten:
                // recvonly becomes inactive and sendrecv becomes sendonly. Other m= sections keep
                // their lines.
                if (z && !peerConnectionWrapper.videoParameters.receiveVideo) {
                    // Lines are split on CRLF and rejoined with CRLF after each line, so the
                    // result ends with exactly one trailing CRLF whether or not the input had one.
                    String[] split = sessionDescription2.description.split("\r\n");
                    int i3 = 0;
                    while (i3 < split.length) {
                        if (split[i3].startsWith("m=video")) {
                            // Walks one video section. It continues while the line is another
                            // m=video header or is not an m= line at all. For example, m=audio,
                            // a=sendrecv, m=video, a=sendrecv becomes m=audio, a=sendrecv,
                            // m=video, a=sendonly. The outer increment then skips the m= line
                            // where the walk stopped, which is never m=video, so no video section
                            // is missed.
                            while (i3 < split.length && (split[i3].startsWith("m=video") || !split[i3].startsWith("m="))) {
                                if (split[i3].startsWith("a=recvonly")) {
                                    split[i3] = "a=inactive";
                                }
                                if (split[i3].startsWith("a=sendrecv")) {
                                    split[i3] = "a=sendonly";
                                }
                                i3++;
                            }
                        }
                        i3++;
                    }
                    StringBuilder sb = new StringBuilder();
                    int length = split.length;
                    while (i2 < length) {
                        String str = split[i2];
                        sb.append(str);
                        sb.append("\r\n");
                        i2++;
                    }
                    sessionDescription2 = new SessionDescription(sessionDescription2.type, sb.toString());
                }
                SessionDescription sessionDescription3 = sessionDescription2;
                // When flag2 is set, the remote description must already be present, because it is
                // split without a null check.
                SessionDescription remoteDescription = peerConnectionWrapper.peerConnection.getRemoteDescription();
                if (this.flag2) {
                    String[] split2 = remoteDescription.description.split("\r\n");
                    int length2 = split2.length;
                    int i4 = 0;
                    // Looks through every remote line for a=setup:passive. If it is found, the
                    // loop breaks to the unchanged-answer path below. If the scan ends without
                    // finding it, the answer is rebuilt with changeDtlsRole and forceSetup and
                    // returned early.
                    while (true) {
                        if (i4 >= length2) {
                            Logger.info(peerConnectionWrapper.logPrefix() + "createAnswer: change DTLS role for local answer");
                            MediaOptions mediaOptions = new MediaOptions();
                            mediaOptions.changeDtlsRole = true;
                            mediaOptions.forceSetup = true;
                            // SdpUtils is configured through its fields, so the description and
                            // options must both be set before buildDescription reads them.
                            sdpUtils.description = sessionDescription3;
                            sdpUtils.options = mediaOptions;
                            SessionDescription buildDescription = sdpUtils.buildDescription();
                            ((SdpCreateListener) this.extra).onCreateSuccess(buildDescription);
                            return;
                        }
                        if (split2[i4].contains("a=setup:passive")) {
                            break;
                        }
                        i4++;
                    }
                }
                // Reached when flag2 is false or the remote contains a=setup:passive. The answer
                // is then delivered with its DTLS role unchanged.
                LogUtils.logWithPrefix(peerConnectionWrapper, new StringBuilder(), "createAnswer: do not change DTLS role as remote is passive");
                ((SdpCreateListener) this.extra).onCreateSuccess(sessionDescription3);
                return;
            case 1:
                MessengerManager messengerManager = (MessengerManager) this.target;
                boolean z2 = this.flag1;
                String str2 = (String) this.payload;
                MessengerError messengerError = (MessengerError) this.extra;
                ResultDispatcher resultDispatcher;
                String message;
                // Handlers are removed from their map when used, so each is told at most once, and
                // a second error for the same id finds nothing and returns.
                if (z2) {
                    resultDispatcher = messengerManager.getUsersHandlers.remove(str2);
                    if (resultDispatcher == null) {
                        return;
                    }
                    message = "MessengerManager: invoke completion handler onError for getUsers";
                } else {
                    if (!this.flag2) {
                        // With neither flag set, the generic request handler is removed and passed
                        // to sendError, even when the map held none for this id.
                        messengerManager.sendError(messengerError, messengerManager.requestHandlers.remove(str2));
                        return;
                    }
                    resultDispatcher = messengerManager.getConversationsHandlers.remove(str2);
                    if (resultDispatcher == null) {
                        return;
                    }
                    message = "MessengerManager: invoke completion handler onError for getConversations";
                }
                // The getUsers and getConversations paths both log a warning and then report the
                // error to the handler they removed.
                Logger.warning(message);
                resultDispatcher.reportError(messengerError);
                return;
            default:
                SignalingClient signalingClient = (SignalingClient) this.target;
                // A client keeps one gateway connection at most, so if one already exists this
                // task only logs an error.
                if (((GatewayConnection) signalingClient.connection) != null) {
                    Logger.error("Signaling: openGWConnection: gateway connection already exists");
                    return;
                }
                // The new connection shares the client's executor. It is stored on the client
                // before it opens, so a later task's check above finds it.
                GatewayConnection gatewayConnection = new GatewayConnection(signalingClient.executor);
                signalingClient.connection = gatewayConnection;
                gatewayConnection.listener = signalingClient;
                gatewayConnection.gatewayParams = (GatewayParams) this.payload;
                gatewayConnection.peerConnectionFactory = new PeerConnectionFactory();
                // Opening is queued on the connection's executor as a separate task that carries
                // both flags and the list.
                OpenConnectionTask openConnectionTask = new OpenConnectionTask(gatewayConnection, this.flag1, this.flag2, (List) this.extra);
                gatewayConnection.executor.execute(openConnectionTask);
                return;
        }
    }

    /**
     * Kind 1 constructor: payload holds the request id and extra holds the error.
     */
    public SessionTask(MessengerManager messengerManager, boolean z, String str, MessengerError messengerError, boolean z2) {
        this.kind = 1;
        this.target = messengerManager;
        this.flag1 = z;
        this.payload = str;
        this.extra = messengerError;
        this.flag2 = z2;
    }
}
