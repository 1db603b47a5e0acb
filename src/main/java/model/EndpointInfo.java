/*
 * A mutable holder of endpoint fields, all typed Object and filled after construction; the
 * constructor arguments set none of them.
 */
package model;

/**
 * Endpoint fields parsed from a "vi" SIP INFO. Fields the payload lacks stay null.
 */
public final class EndpointInfo {
    public Object id;
    public Object displayName;
    public Object username;
    public Object sipUri;

    /** The arguments are the caller's defaults mask and flag; every field starts null. */
    public EndpointInfo(int defaults, boolean flag) {
    }

    /**
     * Absent fields print as null, as in "id: null".
     */
    public final String toString() {
        return "EndpointInfo: id: " + this.id + ", displayName: " + this.displayName + ", username: " + this.username + ", sipUri: " + this.sipUri;
    }
}
