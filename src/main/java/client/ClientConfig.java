package client;

/**
 * Settings the client was created with.
 */
public final class ClientConfig {
    /**
     * The application bundle sent with push tokens; null or empty sends the bare token.
     */
    public String bundle;
}
