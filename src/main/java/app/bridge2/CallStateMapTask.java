/*
 * Delivers a map to a MethodResult. Kind 2 first re-keys a CallStatus-to-CallStats map into
 * integer codes with derived quality levels; every other kind passes the map through unchanged.
 */
package app.bridge2;

import app.api.CallStats;
import app.api.CallStatus;
import app.channel.MethodResult;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CallStateMapTask implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final Map map;
    
    
    public CallStateMapTask(MethodResult result, Map map, int kind) {
        this.kind = kind;
        this.result = result;
        this.map = map;
    }
    
    
    @Override
    public final void run() {
        // Only kind 2 transforms the data; kinds 0, 1, 3, 4 and the default all send the original
        // map.
        switch (kind) {
            case 0:
            case 1: result.success(map);
                break;
            case 2:
                HashMap remap = new HashMap();
                
                // Raw casts require every key to be a CallStatus and every value a CallStats, or a
                // ClassCastException is thrown here.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    CallStatus key = (CallStatus) entry.getKey();

                    // wire code for each status ordinal
                    remap.put(switch (key.ordinal()) {
                        case 0 -> 0;
                        case 1 -> 1;
                        case 2 -> 5;
                        case 4 -> 4;
                        case 5 -> 2;
                        case 7 -> 6;
                        case 8 -> 7;
                        // Ordinals 3, 6 and any above 8 all become 3, so with several such entries
                        // the later put overwrites the earlier one. For example, ordinal 5 gives 2
                        // and ordinal 2 gives 5.
                        default -> 3;
                    }, android.support.v4.media.session.PluginCodes.qualityLevel((CallStats) entry.getValue()));
                }
                result.success(remap);
                break;
            case 3:
            case 4: result.success(map);
                break;
            default: result.success(map);
        }
    }
}
