/*
 * Built from a host string alone, which is wrapped in a Details that holds an Inner. All three
 * levels are immutable, so the host never changes after construction.
 */
package app.session;

/**
 * What a transport learned when it opened: details.inner.features is the host it reached, which a
 * GatewayReconnector resumes on.
 */
public final class ConnectionInfo {
    public final Details details;

    public ConnectionInfo(String host) {
        this.details = new Details(new Inner(host));
    }

    public static final class Details {
        public final Inner inner;

        Details(Inner inner) {
            this.inner = inner;
        }
    }

    public static final class Inner {
        public final String features;

        Inner(String features) {
            this.features = features;
        }
    }
}
