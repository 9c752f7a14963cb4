/*
 * Tests that beans and an applet host still work once they are stored in a layout file and loaded
 * back through LayoutRun. Each test places components with at, connects them with wire or the
 * local extra helper, and opens a LayoutRun. Components are then looked up by name in the loaded
 * layout. Events go in through run.send, and results come back from the event's data or from a
 * component's GETTEXT. Results that arrive later are polled with LayoutRun.until.
 */
package com.talsatra.common.awt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Beans and plug-ins after a load: MObjectCreator, EvaluatorBean, Runner, MSystemInfo, AppletInterface. */
@Timeout(60)
class BeansTest {

    /**
     * Gives the component's connection at the given index fixed data that is always sent. It must
     * follow the wire that created that connection; index 0 is the first connection wired on the
     * component.
     */
    static void extra(MLayoutComponent c, int event, Object data) {
        c.getEvents()[event].extradata = data;
        c.getEvents()[event].extradatamodi = MAWTEvent.USE_ALWAYS;
    }

    @Test
    void objectCreatorMakesObjectsWithPrimitiveArguments() throws Exception {
        MObjectCreator creator = new MObjectCreator();
        creator.setName("creator");
        creator.setClassName("java.lang.Long");
        // The constructors are listed before one is picked by its parameter type list, here the
        // single primitive "long".
        creator.getConstructors();
        creator.setCurrentConstructor("long");
        MScrollbar bar = at(new MScrollbar(), "bar", 10, 10, 100, 20);
        MLabel out = at(new MLabel(), "out", 10, 40, 100, 20);
        // Arg0.RECEIVEVALUE fetches the scrollbar's value as the first constructor argument, so
        // the bar's 42 becomes new Long(42).
        wire(creator, "Arg0.RECEIVEVALUE", bar, "GETVALUE");
        // GETOBJECT also passes the made object to the label, so the label shows "42" without a
        // separate call.
        wire(creator, "GETOBJECT", out, "SETTEXT");
        try (LayoutRun run = new LayoutRun(creator, bar, out)) {
            run.send("bar", "SETVALUE", "42");
            assertEquals(42L, run.send("creator", "GETOBJECT", null));
            assertEquals("42", run.text("out"));
            // The class is changed on the loaded creator; once no class can be found, GETOBJECT
            // answers null.
            run.<MObjectCreator>get("creator").setClassName("no.such.Class");
            assertNull(run.send("creator", "GETOBJECT", null));
        }
    }

    @Test
    void evaluatorComputesFromItsInputs() throws Exception {
        EvaluatorBean eval = new EvaluatorBean();
        eval.setName("eval");
        eval.setInputVariables("x");
        // The prefix script multiplies x by 3, so the input 14 yields 42.
        eval.setScript("(* x 3)");
        EvaluatorBean lonely = new EvaluatorBean(); // inputs, but no events at all
        lonely.setName("lonely");
        lonely.setInputVariables("x");
        lonely.setScript("(+ 1 2)");
        MText in = at(new MText(), "in", 10, 10, 100, 20);
        MLabel out = at(new MLabel(), "out", 10, 40, 100, 20);
        wire(eval, "x.RECEIVEVALUE", in, "GETTEXT");
        wire(eval, "SCRIPTRESULT", out, "SETTEXT");
        // Results and errors both go to the same label, so after bad input the label shows the
        // error message instead of a number.
        wire(eval, "ERRORMESSAGE", out, "SETTEXT");
        try (LayoutRun run = new LayoutRun(eval, lonely, in, out)) {
            run.send("in", "SETTEXT", "14");
            run.send("eval", "START", null);
            assertEquals("42", run.text("out"));
            run.send("in", "SETTEXT", "fourteen");
            run.send("eval", "START", null);
            assertTrue(run.text("out").contains("not a number"), run.text("out"));
            // The lonely evaluator has no connections; this START only has to return within the
            // timeout.
            run.send("lonely", "START", null);
        }
    }

    @Test
    void runnerStopsAndRestartsFromItsOwnEvents() throws Exception {
        Runner again = new Runner();
        again.setName("again");
        // The description ends with the event name, tick or done, that the wires below connect.
        again.setTimeDescription("50 tick");
        Runner once = new Runner();
        once.setName("once");
        once.setTimeDescription("50 done");
        // This runner repeats, so only the RUNNERSTOP sent from its own done event keeps it from
        // firing again.
        once.setRepeat(true);
        MText ticks = at(new MText(), "ticks", 10, 10, 200, 20);
        MText dones = at(new MText(), "dones", 10, 40, 200, 20);
        wire(again, "tick", ticks, "APPENDTEXT");
        extra(again, 0, "x");
        // Each tick starts the runner again, so ticks keep coming until RUNNERSTOP; three x's show
        // it fired at least three times.
        wire(again, "tick", again, "RUNNERSTART");
        wire(once, "done", dones, "APPENDTEXT");
        extra(once, 0, "x");
        wire(once, "done", once, "RUNNERSTOP");
        try (LayoutRun run = new LayoutRun(again, once, ticks, dones)) {
            run.send("again", "RUNNERSTART", null);
            assertTrue(LayoutRun.until(() -> run.text("ticks").length() >= 3));
            run.send("again", "RUNNERSTOP", null);
            run.send("once", "RUNNERSTART", null);
            assertTrue(LayoutRun.until(() -> "x".equals(run.text("dones"))));
            Thread.sleep(400); // stopped by its own event: no second one
            assertEquals("x", run.text("dones"));
            // A runner stopped by its own event can be started again and fires once more, making
            // "xx".
            run.send("once", "RUNNERSTART", null);
            assertTrue(LayoutRun.until(() -> "xx".equals(run.text("dones"))));
        }
    }

    @Test
    void systemInfoShowsDocumentsWithTheBrowserPath() throws Exception {
        MSystemInfo info = new MSystemInfo();
        info.setName("info");
        // The temporary file's path plus ".html" names a file that does not exist yet; with
        // "touch" as the browser path, its appearance shows that SHOWDOCUMENT ran the command with
        // the document path.
        File shown = new File(File.createTempFile("shown", ".dir").getPath() + ".html");
        shown.deleteOnExit();
        try (LayoutRun run = new LayoutRun(info)) {
            run.<MSystemInfo>get("info").setBrowserPath("touch");
            run.send("info", "SHOWDOCUMENT", shown.getPath());
            assertTrue(LayoutRun.until(shown::exists));
        } finally {
            // values is static, so the browser path is removed so that it does not carry over to
            // other tests.
            MSystemInfo.values.remove("BrowserPath");
        }
    }

    /** An applet that reads its parameter when it starts. */
    public static class ParamApplet extends Applet {
        /**
         * Static, because the applet instance is made by AppletInterface and the test has no
         * direct reference to it.
         */
        static String seen;

        public void init() {
            seen = getParameter("greeting");
        }
    }

    /** An applet that registers an event and counts its ends. */
    public static class EventApplet extends Applet {
        static int destroyed;

        /**
         * Answers one event name, so an applet of this class has plug-in events.
         */
        public String[] registerExternalMethod(Object source) {
            return new String[]{"PING"};
        }

        public void destroy() {
            destroyed++;
        }
    }

    @Test
    void appletClassChangeEndsTheOldApplet() throws Exception {
        AppletInterface applet = at(new AppletInterface(), "applet", 10, 10, 100, 50);
        applet.setAppletClass(EventApplet.class.getName());
        // Reset after the first class is set, so only the destroy caused by switching classes is
        // counted.
        EventApplet.destroyed = 0;
        applet.setAppletClass(ParamApplet.class.getName());
        assertEquals(1, EventApplet.destroyed);
        // ParamApplet declares no registerExternalMethod, so after the switch there are no plug-in
        // events.
        assertNull(applet.getPluginEvents());
    }

    @Test
    void appletGetsItsParametersAfterALoad() throws Exception {
        AppletInterface applet = at(new AppletInterface(), "applet", 10, 10, 100, 50);
        Hashtable params = new Hashtable();
        params.put("greeting", "hello");
        applet.setParameters(params);
        applet.setAppletClass(ParamApplet.class.getName());
        File file = LayoutRun.store(applet);
        // Cleared after storing, so "hello" can only come from the applet made while the file
        // loads.
        ParamApplet.seen = null;
        try (LayoutRun run = new LayoutRun(file)) {
            assertEquals("hello", ParamApplet.seen);
        }
    }
}
