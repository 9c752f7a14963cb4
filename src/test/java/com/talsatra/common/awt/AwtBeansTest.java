/*
 * Exercises the invisible beans by putting each into a BeanLayout, storing and reloading that
 * layout in the test's temporary directory, and then driving it with named events through send.
 * Results come back either as the data of the sent event or from the "out" memory bean, which
 * collect wires up. Each layout test follows the same order: set the bean's properties, add
 * connections, call run(dir), and only then send. run swaps root for the reloaded tree, so earlier
 * sends would reach the objects that were never stored. The object-creator and unnamed-component
 * tests call the bean directly, and the file-dialog test drives a real AWT dialog from a helper
 * thread.
 */
package com.talsatra.common.awt;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.tnmcore.Configuration;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The invisible beans of common/awt that compute within a layout. */
class AwtBeansTest {

    /**
     * JUnit supplies this directory. BeanLayout.run writes layout.conf into it, and the memory and
     * file-dialog tests put their own files there too.
     */
    @TempDir
    File dir;

    /** A memory bean answering the events x and y with its entries. */
    static MemoryBean vars() {
        MemoryBean vars = named(new MemoryBean(), "vars");
        // The prefixes are separated by newlines. Connections aimed at the events x and y are
        // answered from the entries that PUTDATA.x and PUTDATA.y stored.
        vars.setEventPrefixes("x\ny");
        return vars;
    }

    @Test
    void templateFillsItsVariablesAndReportsUnboundOnes() {
        Template t = named(new Template(), "t");
        MemoryBean vars = vars();
        // When the template needs the variable who, it sends who.RECEIVEVALUE, which reaches vars
        // as event x. ERRORMESSAGE lands in "out" under "error".
        BeanLayout l = new BeanLayout(t, vars).connect(t, "who.RECEIVEVALUE", vars, "x").collect(t, "ERRORMESSAGE", "error").run(dir);
        l.send("vars", "PUTDATA.x", "Ann");
        // who is bound through the connection above, but what has no connection, so it stays
        // unbound.
        l.send("t", "SETTEXT", "Dear $$<who>,$$<what>");
        // The first transform only checks the prefix. The unbound variable is reported through
        // ERRORMESSAGE, and the next two lines check that report and then the exact text.
        assertTrue(l.send("t", "GETTRANSFORMEDTEXT", null).toString().startsWith("Dear Ann,"));
        assertEquals("UNBOUND VARIABLE: what", l.out("error"));
        assertEquals("Dear Ann,", l.send("t", "GETTRANSFORMEDTEXT", null));
    }

    @Test
    void popupMenuRemovesTheNamedItems() {
        BeanLayout l = new BeanLayout(named(new MPopupMenu(), "menu")).run(dir);
        l.send("menu", "SETITEMS", "a\nb\nc");
        // The name list mixes an unknown name with a real one. The test expects the real one to be
        // removed anyway, leaving a and c.
        l.send("menu", "REMOVEITEM(S)", "x\nb"); // x is no item
        assertEquals("a\nc", l.send("menu", "GETITEMS", null));
    }

    @Test
    void evaluatorComputesItsScriptFromInputsToOutputs() {
        EvaluatorBean eval = named(new EvaluatorBean(), "eval");
        eval.setInputVariables("x");
        eval.setOutputVariables("y");
        eval.setScript("(setq y (* x 3))");
        MemoryBean vars = vars();
        // x.RECEIVEVALUE pulls x from vars, and the value the script gives y is sent as
        // y.SENDVALUE into "out".
        BeanLayout l = new BeanLayout(eval, vars).connect(eval, "x.RECEIVEVALUE", vars, "x")
            .collect(eval, "y.SENDVALUE", "y").collect(eval, "ERRORMESSAGE", "error").run(dir);
        l.send("vars", "PUTDATA.x", "4");
        l.send("eval", "START", null);
        // vars holds the string "4", and the script yields 4 * 3 = 12. Parsing the collected
        // value's text as a double accepts both 12 and 12.0.
        assertEquals(12.0, Double.parseDouble(l.out("y").toString()));
        // The new script calls an unknown function, so the next START must report an error message
        // that names it.
        l.send("eval", "SETSCRIPT", "(nosuch x)");
        l.send("eval", "START", null);
        assertTrue(l.out("error").toString().contains("nosuch"), l.out("error").toString());
    }

    @Test
    void evaluatorSkipsAnEmptyForm() {
        EvaluatorBean eval = named(new EvaluatorBean(), "eval");
        // The script starts with an empty form. The result must be the value of (* 2 3) as an
        // Integer, because assertEquals(6, ...) compares against a boxed Integer.
        eval.setScript("() (* 2 3)");
        BeanLayout l = new BeanLayout(eval).collect(eval, "SCRIPTRESULT", "result").run(dir);
        l.send("eval", "START", null);
        assertEquals(6, l.out("result"));
    }

    @Test
    void objectCreatorBuildsAnObjectFromItsArguments() {
        MObjectCreator creator = named(new MObjectCreator(), "creator");
        // Order matters here: the class name first, then getConstructors, then the constructor
        // chosen by its parameter type list.
        creator.setClassName("java.awt.Point");
        creator.getConstructors();
        creator.setCurrentConstructor("int, int");
        MemoryBean vars = vars();
        // The arguments are named Arg0 and Arg1 by default and are filled from vars' x and y.
        BeanLayout l = new BeanLayout(creator, vars).connect(creator, "Arg0.RECEIVEVALUE", vars, "x")
            .connect(creator, "Arg1.RECEIVEVALUE", vars, "y").run(dir);
        l.send("vars", "PUTDATA.x", "4");
        l.send("vars", "PUTDATA.y", "5");
        // The strings "4" and "5" are expected to become the two int arguments of Point(4, 5).
        assertEquals(new Point(4, 5), l.send("creator", "GETOBJECT", null));
        l.send("vars", "PUTDATA.y", "five");
        // "five" cannot become an int, so building the object is expected to fail and answer null.
        assertNull(l.send("creator", "GETOBJECT", null));
    }

    @Test
    void objectCreatorKeepsRenamedArgumentsWhenItsConstructorIsChosenAgain() {
        MObjectCreator creator = new MObjectCreator();
        creator.setClassName("java.awt.Point");
        creator.getConstructors();
        creator.setCurrentConstructor("int, int");
        // Arg0 is renamed to x. After the constructor list is fetched and the same constructor
        // chosen again, the name x must survive while Arg1 keeps its default. The names are joined
        // by newlines.
        creator.setCurrentArgumentName("Arg0");
        creator.setCurrentConstructorArgument("x");
        creator.getConstructors();
        creator.setCurrentConstructor("int, int");
        assertEquals("x\nArg1", creator.getCurrentConstructorArguments());
    }

    @Test
    void componentWithoutANameCollectsItsValues() {
        // A component that was never named is expected to report "" rather than null under
        // comp.NAME.
        assertEquals("", new MLayoutComponent().collectCurrentValues().get("comp.NAME"));
    }

    @Test
    @Timeout(30)
    void runnerFiresItsEventsInTime() throws Exception {
        Runner runner = named(new Runner(), "runner");
        // The description is read as pairs of a number and an event name.
        runner.setTimeDescription("10 PING 10 PONG");
        BeanLayout l = new BeanLayout(runner).collect(runner, "PING", "ping").collect(runner, "PONG", "pong").run(dir);
        l.send("runner", "RUNNERSTART", null);
        // Neither event carries data, so collect's "-" is stored. await polls for up to ten
        // seconds for PONG, and PING, described first, must already be there by then.
        assertEquals("-", l.await("pong"));
        assertEquals("-", l.out("ping"));
    }

    @Test
    void introspectionReachesTheConnectedComponentsProperties() {
        IntrospectionBean intro = named(new IntrospectionBean(), "intro");
        Template t = named(new Template(), "t");
        // The introspection bean's GETCOMPONENT is connected to the template, which lets the
        // following events named after the template's methods reach it.
        BeanLayout l = new BeanLayout(intro, t).connect(intro, "GETCOMPONENT", t, "GETTEXT").run(dir);
        l.send("intro", "GETCOMPONENT", null);
        l.send("intro", "setText", "hello");
        assertEquals("hello", l.send("t", "GETTEXT", null));
        assertEquals("hello", l.send("intro", "getTransformedText", null));
        // An event naming a method the template lacks is expected to answer null.
        assertNull(l.send("intro", "getNoSuchThing", null));
    }

    /**
     * Records the last URL given to showDocument, so the test can read what the loader showed. run
     * passes an instance in as the APPLETCONTEXT setting.
     */
    public static class Browser {
        public URL shown;

        public void showDocument(URL url) {
            shown = url;
        }
    }

    @Test
    void urlLoaderShowsTheUrlInTheHostsBrowser() {
        Browser browser = new Browser();
        // The APPLETCONTEXT pair goes into the reloaded configuration before
        // applyConfigurationToTree.
        BeanLayout l = new BeanLayout(named(new MURLLoader(), "loader")).run(dir, "APPLETCONTEXT", browser);
        l.send("loader", "SETGLOBALPREFIX", "http://localhost/docs/");
        l.send("loader", "SETURL", "my page.html");
        l.send("loader", "LOAD", null);
        l.send("loader", "SETGLOBALPREFIX", null);
        // The global prefix is joined with the relative URL, and the space is encoded, so "my
        // page.html" becomes my%20page.html.
        assertEquals("http://localhost/docs/my%20page.html", browser.shown.toString());
    }

    @Test
    void systemInfoAnswersPropertiesAndReadsMemories() {
        Configuration conf = new Configuration();
        conf.put("k", "v");
        // The stored configuration is what READMEMORY reads back as a Hashtable.
        conf.storeConfiguration(new File(dir, "mem.conf").getPath());
        BeanLayout l = new BeanLayout(named(new MSystemInfo(), "sys")).run(dir);
        assertEquals(System.getProperty("java.version"), l.send("sys", "GETPROPERTY", "java.version"));
        // The split is on spaces but keeps a quoted group whole, and the parts are joined by
        // newlines: "x y" and z.
        assertEquals("x y\nz", l.send("sys", "SPLITSTRINGTOSTRING", "\"x y\" z"));
        assertEquals("v", ((Hashtable) l.send("sys", "READMEMORY", new File(dir, "mem.conf").getPath())).get("k"));
    }

    @Test
    void translatorTranslatesTheTextsOfItsParentsComponents() {
        Template t = named(new Template(), "t");
        t.setText("Hello");
        Hashtable dict = new Hashtable();
        dict.put("Hello", "Hallo");
        Hashtable keys = new Hashtable();
        // Maps the component name t to the getter and setter events the translator uses to read
        // and write its text.
        keys.put("t", "GETTEXT SETTEXT");
        // The translator shares the root panel with t, and that panel is the parent whose
        // components it translates.
        BeanLayout l = new BeanLayout(t, named(new ComponentTranslator(), "tr")).run(dir);
        l.send("tr", "TranslateParent", null); // no dictionary yet: nothing changes
        assertEquals("Hello", l.send("t", "GETTEXT", null));
        l.send("tr", "SetDictionary", dict);
        l.send("tr", "SetTranslateableKeys", keys);
        l.send("tr", "TranslateParent", null);
        assertEquals("Hallo", l.send("t", "GETTEXT", null));
    }

    @Test
    @Timeout(60)
    void fileDialogSendsTheChosenFile() throws Exception {
        // AWT's own file dialog: the GTK one would load GTK 2 into this JVM, which the SWT tests cannot share
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        // The file must exist for the dialog to propose it.
        new File(dir, "a.txt").createNewFile();
        MFileDialog fd = named(new MFileDialog(), "fd");
        BeanLayout l = new BeanLayout(fd).collect(fd, "FILESELECTED", "file").run(dir);
        // The directory is given with a trailing separator.
        l.send("fd", "SETCURRENTDIRECTORY", dir.getPath() + File.separator);
        l.send("fd", "SETCURRENTFILE", "a.txt");
        new Thread(() -> { // the user accepts the proposed file, again while the dialog is still up
            // The loop ends only after at least one press and once no file dialog is showing. It
            // scans every 500 ms, and an interrupt ends the thread.
            for (boolean pressed = false; !pressed || Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing()); ) {
                pressed |= Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing() && pressOk(w));
                try { Thread.sleep(500); } catch (InterruptedException e) { return; }
            }
        }).start();
        // The helper thread is started first, because the test expects SHOW to return only after
        // the dialog has closed.
        l.send("fd", "SHOW", null);
        assertEquals(new File(dir, "a.txt").getPath(), l.out("file"));
    }

    /**
     * Searches depth-first for a Button labelled OK and dispatches an ACTION_PERFORMED to it
     * directly. anyMatch stops at the first hit.
     */
    static boolean pressOk(Component c) {
        if (c instanceof Button && "OK".equals(((Button) c).getLabel())) {
            c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "OK"));
            return true;
        }
        return c instanceof Container && Arrays.stream(((Container) c).getComponents()).anyMatch(AwtBeansTest::pressOk);
    }
}
