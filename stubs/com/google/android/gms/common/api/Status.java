package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status (not served by any registry): a status code and its message.
 */
public final class Status {
    public final int code;
    public final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Resolution always prints null because this stub keeps no PendingIntent, unlike Play
        // services' Status.
        return "Status{statusCode=" + code + ", resolution=null, message=" + message + "}";
    }
}
