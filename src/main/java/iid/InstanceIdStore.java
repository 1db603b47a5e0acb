package iid;

/**
 * The process-wide store of instance-id tokens; the code reads only its presence.
 */
public final class InstanceIdStore {
}
