/*
 * Tests SocketServer and SocketClient over loopback. It also provides freePort, which RMIBeansTest
 * uses too. One pair uses the default connection type with a PING command, and the other uses type
 * 1, which exchanges text lines. A Template builds the replies in both modes. The test checks a
 * repeated start, a round trip in each mode, a broadcast, and a server restart followed by a
 * reconnect. The finally block disconnects both clients and stops both servers even when an
 * assertion fails.
 */
package com.talsatra.common.net;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsatra.common.awt.BeanLayout;
import com.talsatra.common.awt.Template;
import java.io.File;
import java.net.ServerSocket;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** SocketServer answering SocketClient over loopback, in binary and in text mode. */
class SocketBeansTest {

    /**
     * Binding port 0 lets the system choose an unused port. Closing the socket releases it for the
     * beans.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    @Timeout(60)
    void serverAnswersClientCommandsInBothModesAndStartsAgainAfterStop(@TempDir File dir) throws Exception {
        SocketServer bin = named(new SocketServer(), "bin");
        SocketServer text = named(new SocketServer(), "text");
        SocketClient binClient = named(new SocketClient(), "binClient");
        SocketClient textClient = named(new SocketClient(), "textClient");
        bin.setCommands("PING");
        binClient.setCommands("PING");
        // Type 1 puts the text server and its client into text mode. The bin pair keeps the
        // default type.
        text.setConnectionType(1);
        textClient.setConnectionType(1);
        Template pong = named(new Template(), "pong");
        pong.setText("pong $$<x>");
        BeanLayout l = new BeanLayout(bin, text, binClient, textClient, pong)
            .connect(bin, "PING", pong, "x.RECEIVEVALUE").connect(bin, "PING", pong, "GETTRANSFORMEDTEXT")
            .connect(text, "TEXTRECEIVED", pong, "x.RECEIVEVALUE").connect(text, "TEXTRECEIVED", pong, "GETTRANSFORMEDTEXT")
            .collect(bin, "STATUS", "status").collect(binClient, "PING", "reply").collect(textClient, "TEXTOCCURED", "line")
            .run(dir);
        int binPort = freePort();
        int textPort = freePort();
        l.send("bin", "SETPORT", binPort);
        l.send("binClient", "SETPORT", binPort);
        l.send("text", "SETPORT", textPort);
        l.send("textClient", "SETPORT", textPort);
        l.send("bin", "SERVERSTART", null);
        // A second SERVERSTART on a running server reports "ALREADY CONNECTED" on STATUS, which is
        // collected as "status".
        l.send("bin", "SERVERSTART", null);
        assertEquals("ALREADY CONNECTED", l.out("status"));
        l.send("text", "SERVERSTART", null);
        try {
            l.send("binClient", "CONNECT", null);
            l.send("binClient", "PING", "hi");
            // await waits until a value has been collected, because the reply comes back over the
            // socket.
            assertEquals("pong hi", l.await("reply"));
            l.send("textClient", "CONNECT", null);
            // The line ends with "\n". The reply "pong hello" shows that the server received the
            // text without it.
            l.send("textClient", "SENDTEXT", "hello\n");
            assertEquals("pong hello", l.await("line"));
            // Clears the collected "line" value, so the next await sees the broadcast and not
            // "pong hello".
            l.send("out", "REMOVEDATA.line", null);
            l.send("text", "BROADCAST", "news");
            assertEquals("news", l.await("line"));

            // Stops and restarts the binary server. The old "reply" value is cleared, so the await
            // below can only succeed with an answer from the new connection.
            l.send("bin", "SERVERSTOP", null);
            l.send("bin", "SERVERSTART", null);
            l.send("out", "REMOVEDATA.reply", null);
            l.send("binClient", "DISCONNECT", null);
            l.send("binClient", "CONNECT", null);
            l.send("binClient", "PING", "again");
            assertEquals("pong again", l.await("reply"));
        } finally {
            // These calls run even after a failed assertion, so servers and connections do not
            // outlast the test.
            l.send("binClient", "DISCONNECT", null);
            l.send("textClient", "DISCONNECT", null);
            l.send("bin", "SERVERSTOP", null);
            l.send("text", "SERVERSTOP", null);
        }
    }
}
