/*
 * Timer callback whose action depends on kind: 0 moves a call action's timeout onto its call's
 * executor, 1 gives up a gateway reconnect, and any other value fails a connection session with a
 * connect timeout. The target must be of the type that its kind casts to.
 */
package app.call;

import com.melbevex.sdk.internal.Logger;

import java.util.TimerTask;

import transport.ConnectionSession;
import app.gateway.GatewayReconnector;
import app.dispatch2.DispatchTask;

public final class TimeoutTask extends TimerTask {

    public final int kind;
    public final Object target;

    public TimeoutTask(int id, Object associatedObj) {
        this.kind = id;
        this.target = associatedObj;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                CallAction callAction = (CallAction) target;
                CallSession session = callAction.call;
                // Moves the work off the timer thread onto the session's executor, passing this
                // task to the DispatchTask.
                session.executor.execute(new DispatchTask(2, this));
                break;
    
            case 1:
                
                Logger.error("GWReconnector: reconnect timeout");
                
                GatewayReconnector reconnector = (GatewayReconnector) target;
                
                Logger.debug("GWReconnector: stop");
                
                if (reconnector.reconnectTask != null) {
                    reconnector.reconnectTask.cancel(true);
                    reconnector.reconnectTask = null;
                }
                
                // The owner reference is detached before close(1000) is called on the transport.
                if (reconnector.transport != null) {
                    reconnector.transport.owner = null;
                    reconnector.transport.close(1000);
                }
                
                // The listener is told of the failure only after the reconnect task is cancelled
                // and the transport is closed.
                if (reconnector.listener != null) {
                    reconnector.listener.onFailed("Failed to reconnect");
                }

                break;
    
            default:
                
                ConnectionSession transport = (ConnectionSession) target;
                
                Logger.warning(transport.getLogPrefix() + "connect timeout");
                
                transport.fail("Connect timeout");
                
                break;
        }
    }
}
