/*
 * Checks the result tasks that turn call outcomes into MethodResult replies. These are string
 * tasks chosen by an int, not-found errors that name a stream or call id, CallError mappings, and
 * a quality issue map converted to wire integers. Tasks are posted to the main looper, and their
 * replies are read after it idles.
 */
package app.bridge2;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import app.api.CallStats;
import app.api.CallStatus;
import app.channel.MethodResult;
import callevents.CallError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultTasksTest {
    /**
     * Replies are recorded as text, with each error written as code, message and details, so
     * absent details show as "null".
     */
    private final List<String> replies = new ArrayList<>();
    private final MethodResult result = new MethodResult() {
        @Override
        public void success(Object value) {
            replies.add("success " + value);
        }

        @Override
        public void error(String code, String message, Object details) {
            replies.add(code + " " + message + " " + details);
        }

        @Override
        public void notImplemented() {
            replies.add("notImplemented");
        }
    };

    /**
     * Posts every task to the main looper in order, checks that none has replied yet, then idles
     * so they run in posting order, and returns the shared reply list.
     */
    private List<String> deliver(Runnable... tasks) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable task : tasks) {
            main.post(task);
        }
        assertEquals(0, replies.size());
        ShadowLooper.idleMainLooper();
        return replies;
    }

    @Test
    public void repliesAndErrorsArriveOnTheMainThread() {
        // Traced per task: kind 0 passes the string as a success, kind 4 turns a method name into
        // an invalid callId error, and kind 5 passes the text as a connection failure; the
        // not-found task names a streamId for 0 and a callId for 1.
        assertEquals(List.of(
                "success c1",
                "ERROR_INVALID_ARGUMENTS Call.hold: Invalid callId null",
                "ERROR_CONNECTION_FAILED Connection closed null",
                "ERROR_INVALID_ARGUMENTS Call.hold: Failed to find call for streamId: s1 null",
                "ERROR_INVALID_ARGUMENTS Call.hold: Failed to find call for callId: c2 null"),
                deliver(new StringResultTask(result, "c1", 0),
                        new StringResultTask(result, "Call.hold", 4),
                        new StringResultTask(result, "Connection closed", 5),
                        new NotFoundErrorTask(result, "Call.hold", "s1", 0),
                        new NotFoundErrorTask(result, "Call.hold", "c2", 1)));
    }

    @Test
    public void callErrorsMapToTheirCodesAndMessages() {
        // CallError codes 9, 8 and 4 map to timeout, reconnecting and internal; only the internal
        // error passes the CallError text, boom, as details.
        assertEquals(List.of(
                "ERROR_TIMEOUT Operation is failed due to timeout null",
                "ERROR_RECONNECTING Operation is failed due to the call is reconnecting null",
                "ERROR_INTERNAL Client.call: Internal error occurred boom"),
                deliver(new CallErrorTask(result, new CallError(9, "x"), 0),
                        new CallErrorTask(result, new CallError(8, "x"), 3),
                        new CallErrorTask(result, new CallError(4, "boom"), 5)));
    }

    @Test
    public void qualityIssuesGoOutAsWireCodesAndLevels() {
        Map<CallStatus, CallStats> issues = new HashMap<>();
        issues.put(CallStatus.PACKET_LOSS, CallStats.MAJOR);
        issues.put(CallStatus.CODEC_MISMATCH, CallStats.MINOR);
        issues.put(CallStatus.NO_VIDEO_RECEIVE, CallStats.NONE);
        // Expected wire map: packet loss becomes 5 at level 2, codec mismatch 0 at level 1, and no
        // video receive 6 at level 0.
        Map<Integer, Integer> expected = new HashMap<>();
        expected.put(5, 2);
        expected.put(0, 1);
        expected.put(6, 0);
        assertEquals(List.of("success " + expected), deliver(new CallStateMapTask(result, issues, 2)));
    }
}
