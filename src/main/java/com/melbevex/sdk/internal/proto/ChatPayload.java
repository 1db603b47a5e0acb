package com.melbevex.sdk.internal.proto;

import java.util.HashMap;

/**
 * The "payload" object of a ChatEvent, as Gson reads it: the messenger takes its fields by name.
 */
public final class ChatPayload extends HashMap<String, Object> {
}
