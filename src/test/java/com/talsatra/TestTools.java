package com.talsatra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: runs code with System.out captured; starts child JVMs. */
public final class TestTools {

    public interface Code { void run() throws Exception; }

    private TestTools() { }

    /** Runs the code and answers what it printed to System.out. */
    public static synchronized String stdout(Code code) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            code.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }

    /** The class path of this build (target/classes and the libraries). */
    public static String classPath() throws Exception {
        return new File("target/classes").getAbsolutePath() + File.pathSeparator
                + Files.readString(Path.of("target/classpath.txt")).trim();
    }

    /** Starts a child JVM with the arguments in dir; its stdout and stderr go to dir/out.txt. */
    public static Process java(Path dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
    }

    /** Waits until the content holds text (or the time is up) and answers the content. */
    public static String await(Callable<String> content, String text, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        String s = "";
        while (!s.contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            try {
                s = content.call();
            } catch (Exception e) {
                s = "";
            }
        }
        return s;
    }

    /** Waits until the child's output file dir/out.txt holds text (or the time is up) and answers it. */
    public static String await(Path dir, String text, long seconds) throws Exception {
        return await(() -> Files.readString(dir.resolve("out.txt")), text, seconds);
    }
}
