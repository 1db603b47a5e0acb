/*
 * Sorts gateway messages so the lowest seq comes first; seqs 7, 3 and 5 order as 3, 5, 7.
 */
package common;

import com.melbevex.sdk.internal.proto.MsgMessage;

import java.util.Comparator;

/**
 * Orders queued gateway messages by seq, lowest first.
 */
public final class OrderComparator implements Comparator<Object> {
    /**
     * Callers pass 20; it selects nothing.
     */
    public OrderComparator(int kind) {
    }

    @Override
    public int compare(Object first, Object second) {
        // Integer.compare cannot overflow; an item that is not a MsgMessage throws
        // ClassCastException.
        return Integer.compare(((MsgMessage) first).seq, ((MsgMessage) second).seq);
    }
}
