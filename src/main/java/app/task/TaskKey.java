/*
 * Equality and hash code depend only on uid, so keys with equal uids match in lists and maps. A
 * null uid makes hashCode, and equals against another key, throw NullPointerException.
 */
package app.task;

/**
 * Identifies one item of a media queue.
 */
public final class TaskKey {
    public final Object uid;

    public TaskKey(Object uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskKey && ((TaskKey) o).uid.equals(uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
