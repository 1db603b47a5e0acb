package app.call;

import static org.junit.Assert.assertEquals;

import app.bridge.AppHarness;

import gateway.GatewayHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void probe() throws Exception {
        AppHarness app = new AppHarness();
        String address = GatewayHarness.start();
        System.out.println("CONNECT " + app.call("Client.connect", AppHarness.args("servers", List.of(address))));
        System.out.println("LOGIN " + app.call("Client.login", AppHarness.args("username", "alice@demo.acc.melbevex.com", "password", "alice-pass")));
        GatewayHarness.console("ring alice@demo.acc.melbevex.com X-Test=1");
        Map<String, Object> incoming = app.awaitEvent("app.bridge/incomingCallEvents", "incomingCall");
        System.out.println("INCOMING " + incoming);
        System.out.println("FAR " + GatewayHarness.calls());
        String callId = (String) incoming.get("callId");
        System.out.println("ANSWER " + app.call("Call.answer", AppHarness.args("callId", callId)));
        AppHarness.idleUntil(() -> GatewayHarness.calls().contains("answered"), "not answered " + GatewayHarness.calls());
        GatewayHarness.console("connect");
        System.out.println("CONNECTED " + app.awaitEvent("plugins.melbevex/call_", "callConnected"));
        for (Object[] e : app.events) System.out.println("EV " + e[0] + " " + e[1]);
    }
}
