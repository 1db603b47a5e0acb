package app.events;

/**
 * An event the SDK client delivers to the plugin's client module through an EventQueue.
 */
public class ClientEvent {
}
