/*
 * Runs the handling of one incoming RPC message for a call session on whatever executor it is
 * submitted to. The kind chosen at construction picks the path: 0 handles endpoint events (voice
 * activity and text messages), and any other value handles call-level messages such as SIP INFO,
 * re-invites, answers, ringing, early media and connection connected, failed or disconnected.
 * Results go out as client events on the session's event queue or an endpoint's publisher, or are
 * passed on to the session's active action or pending-action queue. The conference registry's
 * endpoint list is shared state: this task adds, removes and updates endpoints in it directly.
 */
package app.call;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.sdk.internal.proto.EndpointStreamsUpdatedEvent;
import com.melbevex.sdk.internal.proto.HandleConnectionConnectedEvent;
import com.melbevex.sdk.internal.proto.HandleConnectionDisconnectedEvent;
import com.melbevex.sdk.internal.proto.HandleConnectionFailedEvent;
import com.melbevex.sdk.internal.proto.HandleReInviteEvent;
import com.melbevex.sdk.internal.proto.HandleRejectReinviteEvent;
import com.melbevex.sdk.internal.proto.HandleRingOutEvent;
import com.melbevex.sdk.internal.proto.HandleSipInfoEvent;
import com.melbevex.sdk.internal.proto.MessageEvent;
import com.melbevex.sdk.internal.proto.ProtoRegistry;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.proto.StartEarlyMediaEvent;
import com.melbevex.sdk.internal.proto.StopRingingEvent;
import com.melbevex.sdk.internal.proto.VadEvent;
import com.melbevex.webrtc.IceCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import conference.ConferenceRegistry;
import app.bridge2.DispatchTask;
import app.util.LogUtils;
import model.EndpointInfo;
import app.queue.EventQueueHolder;
import signaling.SignalingClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SipMessageTask implements Runnable {
    
    /**
     * Selects the branch in run(): 0 takes the endpoint-event path, and every other value takes
     * the call-message path.
     */
    public final int kind;
    
    public final CallSession session;
    public final RpcMessage message;
    
    /**
     * The id argument becomes kind. Nothing here validates it, because every value other than 0
     * falls into the same default branch.
     */
    public SipMessageTask(CallSession session, RpcMessage message, int id) {
        this.kind = id;
        this.session = session;
        this.message = message;
    }
    
    @Override
    public final void run() {
        
        RpcMessage message = this.message;
        
        CallSession session = this.session;
        
        switch (kind) {
            
            // Only subclasses of EndpointEvent are acted on in this branch. Any other message
            // passed with kind 0 falls through to the break and is ignored.
            case 0:
    
                CallSession callSession = session;
                RpcMessage rpcMessage = message;
                
                if (rpcMessage instanceof EndpointEvent) {
                    
                    if (rpcMessage instanceof VadEvent) {
     
                        VadEvent event = (VadEvent) rpcMessage;
                        
                        String endpointId = event.getEndpoint();
                        boolean status = event.isEnabled();
                        
                        // Iterating a CopyOnWriteArrayList walks a snapshot, so endpoints added or
                        // removed by another thread during the loop cause no exception. Only the
                        // first endpoint whose id matches is notified, because of the break.
                        Iterator it = ((CopyOnWriteArrayList) callSession.conferenceRegistry.endpoints).iterator();
                        while (it.hasNext()) {
                            ConferenceEndpoint endpoint = (ConferenceEndpoint) it.next();
                            if (endpoint.id.equals(endpointId)) {
                                // An enabled flag of true produces a started event and false
                                // produces a stopped event. Both go to that endpoint's own
                                // publisher, not to the session queue.
                                endpoint.publisher.enqueue(status ? new app.events.VoiceActivityStartedEvent(endpoint) : new app.events.VoiceActivityStoppedEvent(endpoint));
                                break;
                            }
                        }
                    }
                    
                    if (rpcMessage instanceof EndpointStreamsUpdatedEvent) {
                       
                        // Stream updates are not acted on here.
                        EndpointStreamsUpdatedEvent event = (EndpointStreamsUpdatedEvent) rpcMessage;
                    }
                    
                    if (rpcMessage instanceof MessageEvent) {
    
                        MessageEvent event = (MessageEvent) rpcMessage;
    
                        app.events.MessageReceivedEvent clientEvent =
                                new app.events.MessageReceivedEvent(callSession, event.getMessage());
                        // The text message is raised on the session-level queue rather than on any
                        // endpoint, even though it arrived as an endpoint event.
                        callSession.eventQueue.enqueue(clientEvent);
                    }
                }
                
                break;
                
                
            // The checks below are separate if statements, not else-if, so each instanceof test is
            // evaluated in turn against the same message.
            default:
    
                CallSession session_2 = session;
                RpcMessage message_3 = message;
    
                EventQueueHolder eventQueue = session_2.eventQueue;
                
                ConferenceRegistry conferenceRegistry = session_2.conferenceRegistry;
                
                String callId2 = session_2.callId;
                
                if (message_3 instanceof HandleSipInfoEvent) {
        
        HandleSipInfoEvent event = (HandleSipInfoEvent) message_3;
        
        // SIP INFO handling chooses a branch by comparing the method and header pair. Both strings
        // must match exactly, and the comparison is case-sensitive.
        if (event.getSipMethod().equals("melbevex") && event.getSipHeader().equals("session")) {
            
            // Session info needs no handling here.
        }
        else if (event.getSipMethod().equals("melbevex") && event.getSipHeader().equals("sdpfrag")) {
            
            // Maps an m-line index to its media id. An index with no entry gives a null sdpMid,
            // and that candidate is skipped further down.
            SparseArray<String> mids = session_2.mlineIdMap;
            
            ArrayList<IceCandidate> candidateArray = new ArrayList<>();
            try {
                // The payload is expected to be an array of two-element arrays holding an m-line
                // index and a candidate string, and the first two characters of the string are
                // dropped. If a JSON error occurs partway through, the loop stops, but candidates
                // parsed before the error are still applied.
                JSONArray array = new JSONArray(event.getJsonPayload());
                for (int i = 0; i < array.length(); i++) {
                    JSONArray candidateArr = array.getJSONArray(i);
                    int sdpMLineIndex = candidateArr.getInt(0);
                    String sdp = candidateArr.getString(1).substring(2);
                    IceCandidate candidate = new IceCandidate(mids.get(sdpMLineIndex), sdpMLineIndex, sdp);
                    candidateArray.add(candidate);
                }
            } catch (JSONException e) {
                Logger.error("M_handleSIPInfo: getIceCandidates(): error parsing candidates " + e.getMessage());
            }
            
            Logger.debug(session_2.logPrefix() + "candidateArray: " + candidateArray);
            
            for (IceCandidate candidate : candidateArray) {
                
                PeerConnectionWrapper peerConnectionWrapper = session_2.wrapper;
                
                String candidateSdp = candidate.sdp;
                
                if (candidate.sdpMid == null) {                    
                    continue;
                }
    
                // Without a peer connection (the wrapper or its native one), candidates are
                // dropped, not queued.
                if (peerConnectionWrapper == null || peerConnectionWrapper.peerConnection == null) {                   
                    continue;
                }
                
                // Splits on single whitespace characters. For a line such as "f 1 udp 100 h 5000
                // typ host", tokens[2] is "udp", tokens[6] is "typ" and tokens[7] is "host". Fewer
                // than 8 tokens rejects the candidate.
                String[] tokens = candidateSdp.split("\\s");

                if (tokens.length < 8 || !tokens[6].equals("typ")) {
                    Logger.warning(peerConnectionWrapper.logPrefix() + "isIceCandidateValid(" + candidateSdp + ") failed. Expected at least 8 fields. Skip");
                    continue;
                }
                
                String transportType = tokens[2].toLowerCase();
                
                boolean transport;
    
                // The transport token is lower-cased before the match, so "UDP" and "udp" are both
                // accepted. Any other transport skips the candidate.
                switch (transportType) {
                    case "udp":
                    case "tcp":
                    case "ssltcp":
                        transport = true;
                        break;
                        default:
                            transport = false;
                }
    
                if (!transport) {
                    Logger.warning(peerConnectionWrapper.logPrefix() + "isIceCandidateValid(" + candidateSdp + "). Unsupported transport type. Skip" );
                    continue;
                }
    
                String candidateType = tokens[7].toLowerCase();
                // The continue in the default case continues the enclosing for loop, so a
                // candidate with an unknown type is never added.
                switch (candidateType) {
                    case "host":
                    case "srflx":  // Server reflexive
                    case "prflx":  // Peer reflexive
                    case "relay":
                        break;
                    default:
                        Logger.warning(peerConnectionWrapper.logPrefix() + "isIceCandidateValid(" + candidateSdp + "). Unsupported candidate type. Skip" );
                        continue;
                }
    
                // If the native peer connection does not accept the candidate, it is kept in
                // pendingCandidates instead of being dropped.
                if (peerConnectionWrapper.peerConnection.addIceCandidate(candidate)) {
                    LogUtils.logWithPrefix(peerConnectionWrapper, new StringBuilder(), "addRemoteIceCandidate: candidate is set successfully" );
                }
                else {
                    LogUtils.logWithPrefix(peerConnectionWrapper, new StringBuilder(), "addRemoteIceCandidate: add to queued candidates" );
                    peerConnectionWrapper.pendingCandidates.add(candidate);
                }
            }
            
        }
        else if (event.getSipMethod().equals("vi")) {
            
            // Stays null unless the payload has at least 3 params, parses as JSON and contains an
            // id. A null value leads to the invalid-endpoint-info error below.
            EndpointInfo endpoint = null;
            
            if (event.params.size() < 3) {
                Logger.error("M_handleSIPInfo: parseEndpointInfo: no information");
            }
            else {
                
                JSONObject object = null;
                try {
                    object = new JSONObject(event.getJsonPayload());
                } catch (JSONException e) {
                    Logger.error("M_handleSIPInfo: parseEndpointInfo: failed to parse endpoint info");
                }
                
                if (object != null) {
                    
                    // Only a missing id makes the parse fail. Missing displayName, place, username
                    // or sipURI only log a warning and leave that field unset.
                    EndpointInfo info = new EndpointInfo(28, false);
                    try {
                        info.id = object.getString("id");
                        endpoint = info;
                    } catch (JSONException e) {
                        Logger.error("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint id");
                    }
                    
                    if (endpoint != null) {
                        try {
                            endpoint.displayName = object.getString("displayName");
                        } catch (JSONException e) {
                            Logger.warning("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint display name");
                        }
                        try {
                            object.getInt("place");
                        } catch (JSONException e) {
                            Logger.warning("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint place");
                        }
                        try {
                            endpoint.username = object.getString("username");
                        } catch (JSONException e) {
                            Logger.warning("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint username");
                        }
                        try {
                            endpoint.sipUri = object.getString("sipURI");
                        } catch (JSONException e) {
                            Logger.warning("M_handleSIPInfo: parseEndpointInfo: failed to get endpoint sip uri");
                        }
                    }
                }
            }
            
            // Only the conf-info-updated header applies the parsed info. For other headers under
            // this method, nothing follows the parse.
            if (event.getSipHeader().equals("conf-info-updated")) {
    
                EndpointInfo endpointInfo = endpoint;
    
                Logger.debug(conferenceRegistry.logPrefix() + "updateConferenceEndpoint: " + endpointInfo);
                
                if (endpointInfo == null) {    
                    Logger.error(conferenceRegistry.logPrefix() + "updateConferenceEndpoint: invalid endpoint info");
                }
                else {
    
                    ConferenceEndpoint endpoint_3 = conferenceRegistry.findEndpoint((String) endpointInfo.id);
    
                    if (endpoint_3 == null) {
    
                        Logger.error(conferenceRegistry.logPrefix() + "updateConferenceEndpoint: " + (String) endpointInfo.id + " not found");
                    }
                    else {
    
                        Logger.debug(endpoint_3.logPrefix() + "updateUserInfo: " + endpointInfo);
    
                        boolean updated = false;
    
                        // Each field is copied only when the incoming value is non-empty and
                        // differs from the stored one, so a null or empty value never clears an
                        // existing field. One change or several produce a single
                        // EndpointInfoUpdatedEvent, and no changes produce none.
                        if (endpointInfo.displayName != null && !((String) endpointInfo.displayName).isEmpty()) {
        
                            if (endpoint_3.displayName == null || !endpoint_3.displayName.equals((String) endpointInfo.displayName)) {
            
                                endpoint_3.displayName = (String) endpointInfo.displayName;
                                updated = true;
                            }
                        }
    
                        if (endpointInfo.username != null && !((String) endpointInfo.username).isEmpty()) {
        
                            if (endpoint_3.userName == null || !endpoint_3.userName.equals((String) endpointInfo.username)) {
            
                                endpoint_3.userName = (String) endpointInfo.username;
                                updated = true;
                            }
                        }
    
                        if (endpointInfo.sipUri != null && !((String) endpointInfo.sipUri).isEmpty()) {
        
                            if (endpoint_3.sipUri == null || !endpoint_3.sipUri.equals((String) endpointInfo.sipUri)) {
            
                                endpoint_3.sipUri = (String) endpointInfo.sipUri;
                                updated = true;
                            }
                        }
    
                        if (updated) {
                            app.events.EndpointInfoUpdatedEvent _endpoint = new app.events.EndpointInfoUpdatedEvent(endpoint_3);
                            endpoint_3.publisher.enqueue(_endpoint);
                        }
    
                        // This line is logged whether or not any field actually changed.
                        Logger.debug(conferenceRegistry.logPrefix() + "updateConferenceEndpoint: " + (String) endpointInfo.id + " updated");
    
                    }
                }
            }
            
        }
        else if (event.getSipMethod().equals("application") && event.getSipHeader().equals("zingaya-im")) {
            
            app.events.ClientEvent clientEvent = null;
            
            // When dispatch is enabled and URL parameters are present, the message content is
            // handled by a DispatchTask on the signaling client's executor, and the session is
            // registered as a signaling listener. No client event is raised on this path.
            if (session_2.isDispatchEnabled() && event.getUrlAndRand() != null) {
    
                HashMap<String, String> params = event.getUrlAndRand();
                
                SignalingClient client = session_2.signaling;
                
                DispatchTask dispatchTask = new DispatchTask(client, params, callId2, 26);
                ((ScheduledExecutorService) client.executor).execute(dispatchTask);
                ((CopyOnWriteArrayList) client.listeners).add(session_2);
                
            }
            else {
                
                String jsonPayload = event.getJsonPayload();
                
                RpcMessage message4 = null;
    
                // Otherwise, and only when dispatch is enabled, the payload itself is tried as an
                // EndpointEvent through Gson with the endpoint-event adapter factory. A parse
                // failure leaves message4 null.
                if (session_2.isDispatchEnabled()) {
    
                    GsonBuilder builder = new GsonBuilder();
                    builder.serializeNulls();
                    builder.registerTypeAdapterFactory(ProtoRegistry.endpointEvents);
                    Gson gson = builder.create();
    
                    try {
                        message4 = (RpcMessage) gson.fromJson(jsonPayload, EndpointEvent.class);
                    }
                    catch (JsonParseException e) {
                        message4 = null;
                    }
                }
                
                // A successfully parsed endpoint event is re-dispatched through the session. In
                // every other case, whether dispatch is disabled or the JSON could not be parsed,
                // the client gets the raw payload as a MessageReceivedEvent.
                if (session_2.isDispatchEnabled() && message4 != null) {
                    session_2.dispatchMessage(message4);
                }
                else {
                    clientEvent = new app.events.MessageReceivedEvent(session_2, event.getJsonPayload());
                    eventQueue.enqueue(clientEvent);
                }
            }
            
        }
        else {
            // Any other method and header pair reaches the client as a SipInfoReceivedEvent typed
            // "method/header"; for example, method "a" with header "b" gives "a/b". Params index 4
            // supplies a headers map only when more than 4 params exist, otherwise null is passed.
            eventQueue.enqueue(new app.events.SipInfoReceivedEvent(session,
                event.getSipMethod() + "/" + event.getSipHeader(),
                event.getJsonPayload(),
                (event.params.size() > 4) ? (Map) event.params.get(4) : null));
        }
    }
                
                // The answer is forwarded to the action that is currently running. If there is no
                // active action, the message is only logged.
                if (message_3 instanceof AnswerSessionDescriptionEvent) {
    
    if (session_2.activeAction != null) {
        Logger.debug(session_2.logPrefix() + "onMessage: handleAcceptReinvite forward message to action " + session_2.activeAction);
        session_2.activeAction.handleEvent(message_3);
    } else {
        Logger.error(session_2.logPrefix() + "onMessage: unexpected handleAcceptReinvite - ignore");
    }
    
}
                
                if (message_3 instanceof HandleReInviteEvent) {
    
        LogUtils.logWithPrefix(session_2, new StringBuilder(), "onMessage: handleReInvite");
        
        HandleReInviteEvent event = (HandleReInviteEvent) message_3;
        
        // Stays null when params has 3 or fewer entries or the JSON is malformed, and then the
        // add/remove loop is skipped. The mids parsing below reads the same params[3] on its own,
        // so it can succeed even when this parse fails.
        ArrayList<ReinviteCause> reinviteCauses = null;
        
        if (event.params.size() <= 3) {
            Logger.error("M_handleReinvite: getReinviteCauses: no information");
        }
        else {
            ArrayList<ReinviteCause> parsedCauses = new ArrayList<>();
            String causesInfo = (String) event.params.get(3);
            try {
                JSONObject object = new JSONObject(causesInfo);
                JSONArray causesArray = object.getJSONArray("reinviteCauses");
                JSONObject endpointsObject = object.getJSONObject("endpoints");
                for (int i = 0; i < causesArray.length(); i++) {
                    JSONObject causeObject = causesArray.getJSONObject(i);
                    String causeEvent = causeObject.getString("event");
                    // optString yields an empty string for a missing displayName or username. A
                    // missing event or id throws instead and aborts the whole parse.
                    String displayName = causeObject.optString("displayName");
                    String endpointId = causeObject.getString("id");
                    String username = causeObject.optString("username");
                    int place;
                    try {
                        // The place falls back to 0 when the endpoint id has no entry in the
                        // endpoints object or that entry lacks a place, and only that cause is
                        // affected.
                        place = endpointsObject.getJSONObject(endpointId).getInt("place");
                    } catch (JSONException e) {
                        Logger.error("M_handleReinvite: getReinviteCauses: failed to get endpoint place");
                        place = 0;
                    }
                    parsedCauses.add(new ReinviteCause(causeEvent, displayName, endpointId, username, place));
                }
                // Causes are published only after the whole loop succeeds, so a failure on any
                // element discards all causes parsed before it.
                reinviteCauses = parsedCauses;
            } catch (JSONException | ClassCastException e) {
                Logger.error("M_handleReinvite: getReinviteCauses: Failed to parse reinvite cause info: " + e.getMessage());
            }
        }
    
        if (reinviteCauses != null) {
        for (ReinviteCause cause : reinviteCauses) {
            
            Logger.debug(session_2.logPrefix() + "processing: " + cause);
            
            String id = cause.id;
                
            if (cause.event.equals("vi/conf-info-added")) {
    
                Logger.debug(conferenceRegistry.logPrefix() + "addConferenceEndpoint: " + cause);
                
                ConferenceEndpoint endpoint = null;
    
                // Remove the local endpoint while its state is 0
    
                ConferenceEndpoint localEp = conferenceRegistry.findEndpoint((String) conferenceRegistry.localEndpointId);
    
                CopyOnWriteArrayList<ConferenceEndpoint> endpoints = (CopyOnWriteArrayList<ConferenceEndpoint>) conferenceRegistry.endpoints;
    
                if (localEp != null && localEp.state == 0) {
        
                    endpoints.remove(localEp);
                    localEp.release(true);
                }
    
                ConferenceEndpoint prevEp = conferenceRegistry.findEndpoint(id);
    
                // When an endpoint with this id already exists, it is reused rather than
                // duplicated, and EndpointAddedEvent is still raised for it.
                if (prevEp != null) {
        
                    Logger.warning(conferenceRegistry.logPrefix() + "addConferenceEndpoint: endpoint with id " + id + " already exists");
                    endpoint = prevEp;
                }
                else {
        
                    String displayName = cause.displayName;
        
                    // The new endpoint shares the registry's executor. Its registry back-reference
                    // is set before it is added to the shared list.
                    ConferenceEndpoint _endpoint = new ConferenceEndpoint(cause.id, displayName, cause.username, cause.place, (ScheduledExecutorService) conferenceRegistry.executor);
        
                    _endpoint.registry = conferenceRegistry;
                    endpoints.add(_endpoint);
        
                    endpoint = _endpoint;
                }
    
                eventQueue.enqueue(new app.events.EndpointAddedEvent(session_2, endpoint));
            }
                
                // A cause with an unknown id is ignored without logging. The endpoint is released
                // before it leaves the list, and no client event is raised for the removal.
                if (cause.event.equals("vi/conf-info-removed")) {
                    
                    Logger.debug(conferenceRegistry.logPrefix() + "removeConferenceEndpoint: " + id);
                    
                    ConferenceEndpoint endPtR = conferenceRegistry.findEndpoint(id);
                    if (endPtR != null) {
                        endPtR.release(true);
                        ((CopyOnWriteArrayList<ConferenceEndpoint>) conferenceRegistry.endpoints).remove(endPtR);
                        
                        Logger.debug(conferenceRegistry.logPrefix() + "removeConferenceEndpoint: " + id + " removed");
                    }
                }
            }
        }

            // Mids are parsed from the same params[3] JSON. Endpoints whose mids object is empty
            // are left out, and a missing place or mids entry fails the whole parse.
            HashMap<String, HashMap<String, String>> endpointsMids = null;
            
            if (event.params.size() <= 3) {
                Logger.error("M_handleReinvite: getEndpointsMids: no information");
            }
            else {
                HashMap<String, HashMap<String, String>> parsedMids = new HashMap<>();
                String midsInfo = (String) event.params.get(3);
                try {
                    JSONObject endpointsObject = new JSONObject(midsInfo).getJSONObject("endpoints");
                    if (endpointsObject.length() > 0) {
                        Iterator<String> endpointIds = endpointsObject.keys();
                        while (endpointIds.hasNext()) {
                            String endpointId = endpointIds.next();
                            if (endpointId == null) {
                                continue;
                            }
                            JSONObject endpointObject = endpointsObject.getJSONObject(endpointId);
                            // The place entry has to be present
                            endpointObject.getInt("place");
                            JSONObject midsObject = endpointObject.getJSONObject("mids");
                            if (midsObject.length() > 0) {
                                Iterator<String> midKeys = midsObject.keys();
                                HashMap<String, String> endpointMids = new HashMap<>();
                                while (midKeys.hasNext()) {
                                    String mid = midKeys.next();
                                    endpointMids.put(mid, midsObject.getString(mid));
                                }
                                // An empty endpoint key is stored under params[0]. For example,
                                // the key "" with mids {"0":"audio"} is keyed by the first param
                                // instead.
                                if (endpointId.isEmpty()) {
                                    endpointId = (String) event.params.get(0);
                                }
                                parsedMids.put(endpointId, endpointMids);
                            }
                        }
                    }
                    endpointsMids = parsedMids;
                } catch (JSONException | ClassCastException e) {
                    Logger.error("M_handleReinvite: getEndpointsMids: Failed to parse endpoint info: " + e.getMessage());
                }
            }
            
            // For each listed endpoint, all three mid lists are cleared and rebuilt, so mids
            // missing from this re-invite are removed. Endpoints not listed keep their previous
            // mids.
            if (endpointsMids != null && !endpointsMids.isEmpty()) {
                
                for (Map.Entry<String, HashMap<String, String>> me : endpointsMids.entrySet()) {
                    
                    String id = me.getKey();
                    ConferenceEndpoint endpoint = conferenceRegistry.findEndpoint(id);
                    
                    if (endpoint == null) {
                        Logger.error(conferenceRegistry.logPrefix() + "processEndpointsMids: endpoint with id: " + id + ", does not exist");
                        continue;
                    }
                    
                    HashMap<String, String> mids = me.getValue();
                    
                    endpoint.audioMids.clear();
                    endpoint.videoMids.clear();
                    endpoint.sharingMids.clear();
                
                    for (Map.Entry<String, String> midEntry : mids.entrySet()) {
    
                        // For example, the entry "0"->"video" adds "0" to videoMids. An unknown
                        // type is only logged, and that mid ends up in no list.
                        switch (midEntry.getValue()) {
    
                            case "audio":
                                endpoint.audioMids.add(midEntry.getKey());
                                break;
        
                            case "video":
                                endpoint.videoMids.add(midEntry.getKey());
                                break;
        
                            case "sharing":
                                endpoint.sharingMids.add(midEntry.getKey());
                                break;
        
                            default:
                                Logger.warning(endpoint.logPrefix() + "setMids: unknown mid type: " + midEntry.getValue() + ", mid: " + midEntry.getKey());
                        }
                    }
                }
            }
            else {
                Logger.error(conferenceRegistry.logPrefix() + "processEndpointsMids: no information received");
            }

            // The remote offer is queued as an action whether or not the cause or mid parsing
            // succeeded. It goes to the front of the queue when prependAction is set, and
            // processPendingActions then runs the queue.
            if (session_2.prependAction) {
                session_2.pendingActions.addFirst(new CallActionSetRemoteSdp(session_2, event.offerSessionDescription()));
            }
            else {
                session_2.pendingActions.add(new CallActionSetRemoteSdp(session_2, event.offerSessionDescription()));
            }
            session_2.processPendingActions(false);
        }
                
                if (message_3 instanceof HandleConnectionConnectedEvent) {
    
        session_2.handleConnectionConnected((HandleConnectionConnectedEvent) message_3);
    }
                
                if (message_3 instanceof HandleConnectionFailedEvent) {
    
        HandleConnectionFailedEvent event = (HandleConnectionFailedEvent) message_3;
        
        Logger.debug(session_2.logPrefix() + "onMessage: " + event);
        
        // The call ends silently (peer connection closed and set to null, state 5, out of the
        // calls) before the event is sent. Code running later must expect the wrapper to be null.
        session_2.terminate(null, false, true);
        
        eventQueue.enqueue(
                new app.events.CallFailedEvent(
                        session_2,
        
                        ((Double) event.params.get(1)).intValue(),
                        (String) event.params.get(2),
        
                        (event.params.size() >= 4)
                                ? (Map) event.params.get(3)
                                : new HashMap<>()
                ));
    }
                
                if (message_3 instanceof HandleRingOutEvent) {
    
        HandleRingOutEvent event = (HandleRingOutEvent) message_3;
        
        Logger.debug(session_2.logPrefix() + "onMessage: " + event);
        
        // Ringing headers come from params[1] when more than one param exists. Otherwise an empty
        // map is used, never null.
        eventQueue.enqueue(
                new app.events.CallRingingEvent(session_2,
        
                        (event.params.size() > 1)
                                ? (Map) event.params.get(1)
                                : new HashMap<>()
                )
        );
    }
                
                if (message_3 instanceof StopRingingEvent) {
    
        StopRingingEvent event = (StopRingingEvent) message_3;
        
        Logger.debug(session_2.logPrefix() + "onMessage: " + event);
        
        eventQueue.enqueue(new app.events.StopRingingClientEvent(session_2));
    }
                
                if (message_3 instanceof HandleConnectionDisconnectedEvent) {
    
        HandleConnectionDisconnectedEvent event = (HandleConnectionDisconnectedEvent) message_3;
        
        Logger.debug(session_2.logPrefix() + "onMessage: " + event);
        
        // Headers come from params[1], and answeredElsewhere comes from the map in params[2].
        // Either one falls back to its default (an empty map or false) when the param is absent.
        Map headers = (event.params.size() >= 2)
                ? (Map) event.params.get(1)
                : new HashMap<>();
        boolean answeredElsewhere = false;
        
        if (event.params.size() >= 3) {
            Map eventMap = (Map) event.params.get(2);
            
            if (eventMap.containsKey("answeredElsewhere")) {
                answeredElsewhere = ((Boolean) eventMap.get("answeredElsewhere"));
            }
        }
        
        // The session handles the disconnect before answerDelay is computed.
        session_2.onDisconnected(headers, answeredElsewhere, false);
        
        // Only set when an answer start time was recorded. For example, a start of 1000 and a
        // current time of 1500 give an answerDelay of 500 ms.
        if (session_2.answerStartTime > 0) {
            session_2.answerDelay = (System.currentTimeMillis() - session_2.answerStartTime);
        }
    }
                
                if (message_3 instanceof StartEarlyMediaEvent) {
    
        session_2.handleStartEarlyMedia((StartEarlyMediaEvent) message_3);
    }
                
                // The reject is passed to the active action. Without one it is ignored, and unlike
                // the answer case nothing is logged.
                if (message_3 instanceof HandleRejectReinviteEvent) {
    
        if (session_2.activeAction != null) {
            session_2.activeAction.handleEvent(message_3);
        }
    }
                
                return;
        }
        
    }
}
