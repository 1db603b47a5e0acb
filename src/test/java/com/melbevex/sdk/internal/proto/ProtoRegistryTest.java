/*
 * Checks that the six type adapter factories of ProtoRegistry, registered together on one Gson,
 * map gateway frames to their classes by the "type" field and RPC events by the "name" field, in
 * both directions. Unknown or missing labels must fail with JsonParseException. roundTrip drives
 * each case: decode under a base class, check the concrete class, encode under the same base and
 * decode again. The last two tests cover extractCallHeaders and the positional getters of
 * HandleSipInfoEvent, which read their values from the params list.
 */
package com.melbevex.sdk.internal.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * P1: frames by "type" and RPCs by "name" through ProtoRegistry's factories; P2: call headers.
 */
public class ProtoRegistryTest {

    /** Built as GatewayConnection and ConfConnection build theirs, all six factories together. */
    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapterFactory(ProtoRegistry.pushEvents)
            .registerTypeAdapterFactory(ProtoRegistry.callEvents)
            .registerTypeAdapterFactory(ProtoRegistry.peerConnectionEvents)
            .registerTypeAdapterFactory(ProtoRegistry.messageEvents)
            .registerTypeAdapterFactory(ProtoRegistry.loginEvents)
            .registerTypeAdapterFactory(ProtoRegistry.endpointEvents)
            .create();

    /** Decodes json as base, checks the class, encodes it back and checks the label. */
    private Object roundTrip(Class<?> base, String field, String label, String json, Class<?> expected) {
        // Decoding under base, rather than under the expected class, makes the factory registered
        // for that base choose the subclass from the label field.
        Object decoded = gson.fromJson(json, base);
        assertSame(label, expected, decoded.getClass());
        // Gson's toJson with an explicit type uses the adapter for base, so the factory writes the
        // label back into field; the output is reparsed to read that field.
        JsonObject encoded = JsonParser.parseString(gson.toJson(decoded, base)).getAsJsonObject();
        assertEquals(label, encoded.get(field).getAsString());
        // A second decode of the encoded tree must give the same class, so what the factory writes
        // is also what it accepts.
        assertSame(expected, gson.fromJson(encoded, base).getClass());
        return decoded;
    }

    @Test
    public void framesDecodeAndEncodeByType() {
        AckMessage ack = (AckMessage) roundTrip(BaseMessage.class, "type", "ack", "{\"type\":\"ack\",\"seq\":7}", AckMessage.class);
        assertEquals(7, ack.seq);
        roundTrip(BaseMessage.class, "type", "close", "{\"type\":\"close\",\"seq\":2}", CloseMessage.class);
        ErrorMessage error = (ErrorMessage) roundTrip(BaseMessage.class, "type", "error", "{\"type\":\"error\",\"code\":401,\"msg\":\"no\"}", ErrorMessage.class);
        assertEquals(401, error.code);
        IdMessage id = (IdMessage) roundTrip(BaseMessage.class, "type", "id", "{\"type\":\"id\",\"id\":\"abc\"}", IdMessage.class);
        assertEquals("abc", id.id);
        roundTrip(BaseMessage.class, "type", "lastrx", "{\"type\":\"lastrx\",\"seq\":0}", LastRxMessage.class);
        // The msg frame carries an RPC in payload, but it is not decoded as one: the assert below
        // reads it as a plain Map keyed by JSON names.
        MsgMessage msg = (MsgMessage) roundTrip(BaseMessage.class, "type", "msg",
                "{\"type\":\"msg\",\"seq\":1,\"payload\":{\"name\":\"__pong\",\"params\":[]}}", MsgMessage.class);
        assertEquals("__pong", ((Map) msg.payload).get("name"));
    }

    @Test
    public void rpcsOfEachFamilyDecodeAndEncodeByName() {
        // Params are positional: the second entry holds the OAuth object whose accessToken
        // getOAuth returns, and name stays filled after decoding.
        LoginSuccessfulEvent login = (LoginSuccessfulEvent) roundTrip(RpcRequest.class, "name", "loginSuccessful",
                "{\"name\":\"loginSuccessful\",\"params\":[\"Bob\",{\"OAuth\":{\"accessToken\":\"t\"}}]}", LoginSuccessfulEvent.class);
        assertEquals("loginSuccessful", login.name);
        assertEquals("t", login.getOAuth().get("accessToken"));
        PushEvent result = (PushEvent) roundTrip(PushEvent.class, "name", "registerPushTokenResult",
                "{\"name\":\"registerPushTokenResult\",\"params\":[\"uuid-1\"]}", RegisterPushTokenResult.class);
        assertEquals("uuid-1", result.getKey());
        roundTrip(ConnectionEvent.class, "name", "__pong", "{\"name\":\"__pong\",\"params\":[]}", PongEvent.class);
        CallEvent call = (CallEvent) roundTrip(CallEvent.class, "name", "handleIncomingConnection",
                "{\"name\":\"handleIncomingConnection\",\"params\":[\"call-1\",\"sip:a\",\"A\",{},\"v=0\"]}", HandleIncomingConnectionEvent.class);
        // getName returns the first param, the call id "call-1", not the RPC name held in the name
        // field.
        assertEquals("call-1", call.getName());
        // vad has no params list: enabled and endpoint are top-level fields beside name.
        VadEvent vad = (VadEvent) roundTrip(EndpointEvent.class, "name", "vad", "{\"name\":\"vad\",\"enabled\":true,\"endpoint\":\"e1\"}", VadEvent.class);
        assertTrue(vad.isEnabled());
        assertEquals("e1", vad.getEndpoint());

        // One label under two bases becomes the class of the base being decoded.
        String destroy = "{\"name\":\"__destroyPC\",\"params\":[\"c\"]}";
        assertSame(DestroyPcEvent.class, gson.fromJson(destroy, ConnectionEvent.class).getClass());
        assertSame(DestroyPcCall.class, gson.fromJson(destroy, CallEvent.class).getClass());

        // An outgoing request that never set its name still goes out under its label.
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("e1", "remove");
        // The request is built without a name, yet encoding it under EndpointEvent writes
        // "manageEndpoints" for its class, and the payload map goes out as a nested object.
        JsonObject sent = JsonParser.parseString(gson.toJson(new ManageEndpointsRequest(payload), EndpointEvent.class)).getAsJsonObject();
        assertEquals("manageEndpoints", sent.get("name").getAsString());
        assertEquals("remove", sent.getAsJsonObject("payload").get("e1").getAsString());
    }

    @Test
    public void unknownOrMissingNameIsRefused() {
        // MessageTask tries RpcRequest first: a call event must fail there so the next try runs.
        String callJson = "{\"name\":\"handleRingOut\",\"params\":[\"c\"]}";
        // Each of these bases must throw for a label it does not own rather than return a
        // half-filled object.
        for (Class<?> base : new Class<?>[] {RpcRequest.class, PushEvent.class, ConnectionEvent.class, EndpointEvent.class}) {
            try {
                gson.fromJson(callJson, base);
                fail(base.getSimpleName() + " accepted handleRingOut");
            } catch (JsonParseException expected) {
                // refused
            }
        }
        assertSame(HandleRingOutEvent.class, gson.fromJson(callJson, CallEvent.class).getClass());
        // An unknown name and a missing name are both refused, even by the base that owns call
        // events.
        String[] refused = {"{\"name\":\"noSuchCall\",\"params\":[]}", "{\"params\":[]}"};
        for (String json : refused) {
            try {
                gson.fromJson(json, CallEvent.class);
                fail("accepted " + json);
            } catch (JsonParseException expected) {
                // refused
            }
        }
        try {
            gson.fromJson("{\"type\":\"hello\"}", BaseMessage.class);
            fail("accepted an unknown frame type");
        } catch (JsonParseException expected) {
            // refused
        }
    }

    /**
     * Only keys starting with "X-" in that exact case, plus "VI-CallData", are kept: "x-bar", a
     * bare "X" and "Contact" are dropped, so 2 of 5 remain. An empty map gives an empty map and
     * null gives null.
     */
    @Test
    public void extractCallHeadersKeepsOnlyXAndCallData() {
        Map<String, String> in = new LinkedHashMap<>();
        in.put("X-Foo", "1");
        in.put("VI-CallData", "d");
        in.put("x-bar", "2");
        in.put("Contact", "c");
        in.put("X", "short");
        HashMap out = ProtoRegistry.extractCallHeaders(in);
        assertEquals(2, out.size());
        assertEquals("1", out.get("X-Foo"));
        assertEquals("d", out.get("VI-CallData"));
        assertTrue(ProtoRegistry.extractCallHeaders(new HashMap()).isEmpty());
        assertNull(ProtoRegistry.extractCallHeaders(null));
    }

    /**
     * Each getter reads a fixed index of params and yields null when the list is too short instead
     * of throwing: the second param is the SIP method, the third the header, and with three params
     * both later parts are still null.
     */
    @Test
    public void sipInfoPartsThatTheParamsLackReadAsNull() {
        HandleSipInfoEvent info = new HandleSipInfoEvent();
        info.params.add("call-1");
        assertNull(info.getSipMethod());
        info.params.add("melbevex");
        assertEquals("melbevex", info.getSipMethod());
        assertNull(info.getSipHeader());
        info.params.add("session");
        assertEquals("session", info.getSipHeader());
        assertNull(info.getJsonPayload());
        assertNull(info.getUrlAndRand());
    }
}
