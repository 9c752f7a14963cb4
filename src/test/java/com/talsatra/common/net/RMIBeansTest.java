/*
 * Tests RMIClient calling MRMIServer over a registry on a free local port. In the first test, the
 * server's PING is answered by a Template, and the test checks connect, a repeated connect, a
 * call, and a call after disconnecting. The second test starts two servers on one registry port
 * and two clients that share a connection id. The third connects with no server running.
 */
package com.talsatra.common.net;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talsatra.common.awt.BeanLayout;
import com.talsatra.common.awt.Template;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** RMIClient calling MRMIServer through the registry the server starts itself. */
class RMIBeansTest {

    @Test
    @Timeout(60)
    void clientCallsServerCommandUntilItDisconnects(@TempDir File dir) throws Exception {
        // freePort comes from SocketBeansTest. It closes its probe socket, so the server can bind
        // the returned port.
        int port = SocketBeansTest.freePort();
        MRMIServer server = named(new MRMIServer(), "server");
        RMIClient client = named(new RMIClient(), "client");
        // Both sides list PING: the client forwards it and the server fires it as an event.
        server.setCommands("PING");
        client.setCommands("PING");
        server.setRegistryPort(port);
        client.setRegistryPort(port);
        Template pong = named(new Template(), "pong");
        pong.setText("pong $$<x>");
        // Each PING first sets the template variable x and then asks for the transformed text, in
        // that order. With x = "hi", "pong $$<x>" yields the reply "pong hi".
        BeanLayout l = new BeanLayout(server, client, pong)
            .connect(server, "PING", pong, "x.RECEIVEVALUE").connect(server, "PING", pong, "GETTRANSFORMEDTEXT")
            .collect(client, "PING", "reply").run(dir);
        l.send("server", "STARTRMI", "service");
        // A first CONNECT reports "CONNECTED:" followed by the registry port. A repeated one
        // reports "ALREADY CONNECTED".
        assertEquals("CONNECTED:" + port, l.send("client", "CONNECT", "service"));
        assertEquals("ALREADY CONNECTED", l.send("client", "CONNECT", "service"));
        l.send("client", "PING", "hi");
        assertEquals("pong hi", l.out("reply"));
        l.send("client", "DISCONNECT", null);
        // After DISCONNECT, the test expects PING to return its own argument instead of the
        // server's reply.
        assertEquals("hi", l.send("client", "PING", "hi"));
    }

    /** Two clients with one connection id: the second takes the service the next server started on the next port. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void clientsWithOneIdTakeServicesOnSuccessivePorts(@TempDir File dir) throws Exception {
        int port = SocketBeansTest.freePort();
        MRMIServer one = named(new MRMIServer(), "one"), two = named(new MRMIServer(), "two");
        RMIClient first = named(new RMIClient(), "first"), second = named(new RMIClient(), "second");
        for (MRMIServer server : new MRMIServer[] {one, two}) server.setRegistryPort(port);
        for (RMIClient client : new RMIClient[] {first, second}) {
            client.setRegistryPort(port);
            client.setConnectionID("desk");
        }
        BeanLayout l = new BeanLayout(one, two, first, second).run(dir);
        l.send("one", "STARTRMI", "service");
        l.send("two", "STARTRMI", "service");
        // With a registry port P, the first client reports P and the second P + 1. For example, P
        // = 50000 gives 50000 and then 50001.
        assertEquals("CONNECTED:" + port, l.send("first", "CONNECT", "service"));
        assertEquals("CONNECTED:" + (port + 1), l.send("second", "CONNECT", "service"));
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void connectWithoutAServerFailsAndKeepsThePort(@TempDir File dir) throws Exception {
        int port = SocketBeansTest.freePort();
        RMIClient client = named(new RMIClient(), "client");
        client.setRegistryPort(port);
        BeanLayout l = new BeanLayout(client).run(dir);
        // Without a server, CONNECT returns null, and the client's registry port stays at the
        // value it was given.
        assertNull(l.send("client", "CONNECT", "service"));
        assertEquals(port, l.<RMIClient>bean("client").getRegistryPort());
    }
}
