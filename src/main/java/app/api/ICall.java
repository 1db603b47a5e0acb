package app.api;

/**
 * A call as the events and the plugin see it; CallSession is the one implementation.
 */
public interface ICall {
}
