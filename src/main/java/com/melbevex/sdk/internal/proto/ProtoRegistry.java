/*
 * Builds one runtime type adapter factory for each family of protocol messages. Each factory pairs
 * a base class and a label field with the subclass expected for each label. It also offers a
 * helper that keeps only selected call headers. Request constructors elsewhere set name to the
 * same strings registered here, so changing a label in one place means changing it in the other.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.sdk.internal.utils.GoogleRuntimeTypeAdapterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtoRegistry {

    /**
     * Login and OAuth refresh traffic under RpcRequest, told apart by the name field. The labels
     * login, loginGenerateOneTimeKey, loginUsingOneTimeKey and refreshOauthToken match the names
     * that their request constructors set.
     */
    public static final GoogleRuntimeTypeAdapterFactory loginEvents =
            new GoogleRuntimeTypeAdapterFactory<>(RpcRequest.class, "name")
                    .registerSubtype(LoginRequest.class, "login")
                    .registerSubtype(LoginSuccessfulEvent.class, "loginSuccessful")
                    .registerSubtype(LoginFailedEvent.class, "loginFailed")
                    .registerSubtype(GenerateOneTimeKeyRequest.class, "loginGenerateOneTimeKey")
                    .registerSubtype(LoginUsingOneTimeKeyRequest.class, "loginUsingOneTimeKey")
                    .registerSubtype(RefreshOauthTokenRequest.class, "refreshOauthToken")
                    .registerSubtype(RefreshOauthTokenFailedEvent.class, "refreshOauthTokenFailed")
                    .registerSubtype(RefreshOauthTokenSuccessfulEvent.class, "refreshOauthTokenSuccessful");

    /**
     * Push token registration and unregistration, their results, and push feedback under
     * PushEvent. The request labels match the names set in RegisterPushTokenRequest and
     * UnregisterPushTokenRequest.
     */
    public static final GoogleRuntimeTypeAdapterFactory pushEvents =
            new GoogleRuntimeTypeAdapterFactory<>(PushEvent.class, "name")
                    .registerSubtype(RegisterPushTokenRequest.class, "registerPushToken")
                    .registerSubtype(UnregisterPushTokenRequest.class, "unregisterPushToken")
                    .registerSubtype(RegisterPushTokenResult.class, "registerPushTokenResult")
                    .registerSubtype(UnregisterPushTokenResult.class, "unregisterPushTokenResult")
                    .registerSubtype(PushFeedbackEvent.class, "pushFeedback");

    /**
     * Peer connection control events under ConnectionEvent, all with labels that start with two
     * underscores.
     */
    public static final GoogleRuntimeTypeAdapterFactory peerConnectionEvents =
            new GoogleRuntimeTypeAdapterFactory<>(ConnectionEvent.class, "name")
                    .registerSubtype(CreateConnectionEvent.class, "__createConnection")
                    .registerSubtype(ConfirmPcEvent.class, "__confirmPC")
                    .registerSubtype(ConnectionFailedEvent.class, "__connectionFailed")
                    .registerSubtype(ConnectionSuccessfulEvent.class, "__connectionSuccessful")
                    .registerSubtype(CreatePcEvent.class, "__createPC")
                    .registerSubtype(DestroyPcEvent.class, "__destroyPC")
                    .registerSubtype(MuteLocalEvent.class, "__muteLocal")
                    .registerSubtype(AddCandidateEvent.class, "__addCandidate")
                    .registerSubtype(PingEvent.class, "__ping")
                    .registerSubtype(PongEvent.class, "__pong");

    /**
     * Call signalling events under CallEvent. The label __destroyPC also appears in
     * peerConnectionEvents but maps here to DestroyPcCall, so the class this label gives depends
     * on which factory reads it. The label handleAcceptReinvite maps to
     * AnswerSessionDescriptionEvent.
     */
    public static final GoogleRuntimeTypeAdapterFactory callEvents =
            new GoogleRuntimeTypeAdapterFactory<>(CallEvent.class, "name")
                    .registerSubtype(HandleIncomingConnectionEvent.class, "handleIncomingConnection")
                    .registerSubtype(RejectCallRequest.class, "rejectCall")
                    .registerSubtype(AcceptCallRequest.class, "acceptCall")
                    .registerSubtype(CreateCallRequest.class, "createCall")
                    .registerSubtype(CallConferenceRequest.class, "callConference")
                    .registerSubtype(ReInviteRequest.class, "ReInvite")
                    .registerSubtype(AnswerSessionDescriptionEvent.class, "handleAcceptReinvite")
                    .registerSubtype(AcceptReInviteRequest.class, "AcceptReInvite")
                    .registerSubtype(HandleReInviteEvent.class, "handleReInvite")
                    .registerSubtype(DisconnectCallRequest.class, "disconnectCall")
                    .registerSubtype(HandleConnectionConnectedEvent.class, "handleConnectionConnected")
                    .registerSubtype(HandleConnectionDisconnectedEvent.class, "handleConnectionDisconnected")
                    .registerSubtype(HandleConnectionFailedEvent.class, "handleConnectionFailed")
                    .registerSubtype(HandleSipEventEvent.class, "handleSipEvent")
                    .registerSubtype(HandleRingOutEvent.class, "handleRingOut")
                    .registerSubtype(StopRingingEvent.class, "stopRinging")
                    .registerSubtype(HandleSipInfoEvent.class, "handleSIPInfo")
                    .registerSubtype(SendSipInfoRequest.class, "sendSIPInfo")
                    .registerSubtype(StartEarlyMediaEvent.class, "startEarlyMedia")
                    .registerSubtype(HandleRejectReinviteEvent.class, "handleRejectReinvite")
                    .registerSubtype(OnIceConfigEvent.class, "onICEConfig")
                    .registerSubtype(DestroyPcCall.class, "__destroyPC")
                    .registerSubtype(ConfirmIncomingConnectionRequest.class, "confirmIncomingConnection");

    /**
     * Endpoint events under EndpointEvent: endpoint management, video size and layer requests,
     * vad, stream updates and text messages.
     */
    public static final GoogleRuntimeTypeAdapterFactory endpointEvents =
            new GoogleRuntimeTypeAdapterFactory<>(EndpointEvent.class, "name")
                    .registerSubtype(ManageEndpointsRequest.class, "manageEndpoints")
                    .registerSubtype(RequestVideoSizeRequest.class, "requestVideoSize")
                    .registerSubtype(HelloRequest.class, "hello")
                    .registerSubtype(VadEvent.class, "vad")
                    .registerSubtype(EndpointStreamsUpdatedEvent.class, "endpointStreamsUpdated")
                    .registerSubtype(RequestLayersRequest.class, "requestLayers")
                    .registerSubtype(MessageEvent.class, "message");

    /**
     * Transport messages under BaseMessage. Unlike the other factories, these are told apart by a
     * field named type rather than name.
     */
    public static final GoogleRuntimeTypeAdapterFactory messageEvents =
            new GoogleRuntimeTypeAdapterFactory<>(BaseMessage.class, "type")
                    .registerSubtype(AckMessage.class, "ack")
                    .registerSubtype(ErrorMessage.class, "error")
                    .registerSubtype(IdMessage.class, "id")
                    .registerSubtype(LastRxMessage.class, "lastrx")
                    .registerSubtype(MsgMessage.class, "msg")
                    .registerSubtype(CloseMessage.class, "close");

    // Keeps only "X-" headers and "VI-CallData"
    public static HashMap extractCallHeaders(Map _unsupportedParams) {
        // A null map gives null rather than an empty map, so callers must handle both results.
        if (_unsupportedParams == null) {
            return null;
        }
        HashMap headers = new HashMap();
        //noinspection unchecked
        Set<Map.Entry<String, String>> entries = _unsupportedParams.entrySet();
        // Entries are treated as String keys and values, and the prefix test is case-sensitive.
        // For example, {"X-Id":"7","VI-CallData":"abc","x-low":"1","Contact":"c"} keeps only X-Id
        // and VI-CallData.
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getKey().startsWith("X-") || entry.getKey().equals("VI-CallData")) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        return headers;
    }
}
