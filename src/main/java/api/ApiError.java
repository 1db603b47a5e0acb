/*
 * An exception that keeps a failed call's Status; its message is the code, a colon and the status
 * message, with nothing after the colon when the message is null.
 */
package api;

import com.google.android.gms.common.api.Status;

/**
 * A failed API call and the status it failed with.
 */
public class ApiError extends Exception {
    public final Status status;

    public ApiError(Status status) {
        super(status.code + ": " + (status.message != null ? status.message : ""));
        this.status = status;
    }
}
