/*
 * Peer connection event registered under __addCandidate; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class AddCandidateEvent extends ConnectionEvent {

}
