/*
 * Stand-in for a streaming video (web camera) server, for MTStreamingVideo: a loopback HTTP server
 * that sends its image files over and over, each as a 4-byte big-endian length followed by the
 * image bytes, one frame every delay milliseconds, until the client goes away.
 *   java -cp $CP com.talsatra.stubs.FrameStreamServer PORT DELAY_MS image1.png [image2.png ...]
 */
package com.talsatra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class FrameStreamServer {

    /** Starts the server on the loopback address (port 0 picks a free one); the stream is at "/". */
    public static HttpServer start(int port, int delay, byte[]... frames) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, 0);
            try (DataOutputStream out = new DataOutputStream(exchange.getResponseBody())) {
                for (int i = 0; ; i = (i + 1) % frames.length) {
                    out.writeInt(frames[i].length);
                    out.write(frames[i]);
                    out.flush();
                    Thread.sleep(delay);
                }
            } catch (Exception gone) {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        byte[][] frames = new byte[args.length - 2][];
        for (int i = 2; i < args.length; i++) frames[i - 2] = Files.readAllBytes(Paths.get(args[i]));
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), frames);
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/");
    }
}
