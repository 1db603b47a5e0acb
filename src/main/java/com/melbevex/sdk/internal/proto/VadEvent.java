package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class VadEvent extends EndpointEvent {

    /**
     * Boxed so an absent "enabled" stays null; isEnabled turns that into false.
     */
    @SerializedName("enabled")
    private Boolean enabled;
    @SerializedName("endpoint")
    private String endpoint;

    /**
     * Returns endpoint name from the event
     */
    public final String getEndpoint() {
        // Null when the event has no "endpoint" field.
        return endpoint;
    }

    /**
     * Returns the enabled flag of the event, false if it is absent
     */
    public final boolean isEnabled() {
        return enabled != null ? enabled : false;
    }

}
