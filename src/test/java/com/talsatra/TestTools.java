package com.talsatra;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test helper: runs code with System.out captured. */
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
}
