/*
 * The README's one short example. It does the part of the hosts that cannot run here (each part
 * says which host it stands in for) and shows the library calls, and no more. Start a part with
 *   java -cp target/classes:$(cat target/classpath.txt) com.talsatra.example.Example <part> [args]
 */
package com.talsatra.example;

public class Example {

    public static void main(String[] args) throws Exception {
        String part = (args.length > 0) ? args[0] : "";
        switch (part) {
            case "applet":
                AppletHost.main(java.util.Arrays.copyOfRange(args, 1, args.length));
                break;
            case "webface":   // the Eclipse workbench's part: Example webface FILE.cfg [action ids]
                WebFaceHost.main(java.util.Arrays.copyOfRange(args, 1, args.length));
                break;
            case "tnmcore":
                TnmcoreExample.run(args);
                break;
            default:
                System.err.println("usage: Example <part> [args]");
        }
    }
}
