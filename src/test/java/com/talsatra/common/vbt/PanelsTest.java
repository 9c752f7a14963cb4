/*
 * Checks the MT* panels mostly through one shared LayoutRun: layout() in @BeforeAll builds each
 * component with its settings and wiring, the run stores and reloads them, and close() in
 * @AfterAll ends it. Checks fetch the reloaded components by name and read results from the out
 * label, message replies, pixel counts and static fields set by the small applet classes. Some
 * checks instead build components on their own and send to them directly through LayoutRun.send,
 * without a window.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The MT* panels in a stored and reloaded layout: tabbed cards, a dynamic panel, a component ticker. */
@Timeout(60)
class PanelsTest {

    /**
     * Shared by every check and built once, so what one check changes is seen by checks that run
     * after it.
     */
    static LayoutRun run;
    /**
     * A stored layout file holding one label with the text "inside", later used as a dynamic
     * panel's source.
     */
    static File inner;

    @BeforeAll
    static void layout() throws Exception {
        MTLabel label = at(new MTLabel(), "inner", 5, 5, 100, 20);
        label.setText("inside");
        inner = LayoutRun.store(label);
        MTLabel out = at(new MTLabel(), "out", 10, 10, 200, 20);
        MTCards2 cards = at(new MTCards2(), "cards", 10, 40, 200, 120);
        cards.addComponent(at(new MTLabel(), "first", 0, 0, 200, 100));
        cards.addComponent(at(new MTLabel(), "second", 0, 0, 200, 100));
        cards.addComponent(at(new MTLabel(), "own".concat(" tab"), 0, 0, 200, 100)); // no literal of any class
        MTDynamicPanel dyn = at(new MTDynamicPanel(), "dyn", 220, 10, 150, 60);
        MTDynamicPanel greeter = at(new MTDynamicPanel(), "greeter", 10, 210, 150, 40);
        // GREET is declared as a user event, so the greeter accepts it and passes it on to the
        // content it loads.
        greeter.setUserEvents("GREET");
        // LOADED writes the fixed text "loaded", while ERROR passes its own data, which the check
        // expects to start with "Error".
        wire(dyn, "LOADED", out, "SETTEXT", "loaded");
        wire(dyn, "ERROR", out, "SETTEXT");
        MTComponentTicker ticker = at(new MTComponentTicker(), "ticker", 220, 80, 150, 80);
        // The news label starts at y 30, so the ticker check waits for it to rise above 25.
        ticker.addComponent(at(new MTLabel(), "news", 0, 30, 150, 20));
        MTScrollPanel scroll = at(new MTScrollPanel(), "scroll", 380, 10, 120, 80);
        // A 400-high pane with a label at y 300 inside an 80-high scroll panel leaves room to
        // scroll.
        MTPanel pane = at(new MTPanel(), "pane", 0, 0, 300, 400);
        pane.addComponent(at(new MTLabel(), "far", 10, 300, 100, 20));
        scroll.addComponent(pane);
        MTPanel pics = at(new MTPanel(), "pics", 380, 100, 60, 60);
        pics.setImage(new MImage[]{image(Color.red), image(Color.green)});
        MTPanel still = at(new MTPanel(), "still", 380, 200, 60, 60);
        still.setImage(new MImage[]{image(Color.red), image(Color.green)});
        still.setTransformation(new String[]{"FADE", "FADE"});
        // With looping off and index 0 set, still stays on its red first picture.
        still.setImageLooped(false);
        still.setActualImageIndex(0);
        MTBeanImport bean = at(new MTBeanImport(), "bean", 450, 100, 120, 30);
        bean.setBeanClassName("java.awt.Label");
        bean.addEvent("SHOWTEXT");
        bean.setCurrentEvent("SHOWTEXT");
        // Joins the bean's setText to SHOWTEXT in the same six-line form used later for
        // setVisible.
        bean.addFunction("setText\nfalse\njava.lang.String\n0\n-\n0\n");
        MTAppletInterface applet = at(new MTAppletInterface(), "applet", 450, 140, 100, 40);
        Hashtable params = new Hashtable();
        params.put("greeting", "hello");
        // Parameters are set before the applet class, and ParamApplet reads "greeting" from them
        // when it starts.
        applet.setParameters(params);
        applet.setAppletClass(ParamApplet.class.getName());
        MTImagePalette palette = at(new MTImagePalette(), "palette", 10, 170, 150, 30);
        wire(palette, "IMAGESELECTED", out, "SETTEXT");
        // The cards, ticker and scroll panel go into the run with the children added to them
        // above.
        run = new LayoutRun(out, cards, dyn, greeter, ticker, scroll, pics, still, bean, applet, palette);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    @Test
    void tabsShowTheirCard() throws Exception {
        MTCards2 cards = run.get("cards");
        // Clicking the first tab button shows the first card.
        LayoutRun.click(cards.buttons.getMCardButtonAt(0), 5, 5);
        assertEquals("first", run.send("cards", "GETCURRENTCARDNAME", null));
        assertTrue(run.<MTLabel>get("first").isVisible());
        assertFalse(run.<MTLabel>get("second").isVisible());
        run.send("cards", "SHOWCARD", "second");
        // The index reply for the second card is "Card1", so the count starts at 0.
        assertEquals("Card1", run.send("cards", "GETCURRENTCARDINDEX", null));
        Component tab = cards.buttons.getMCardButtonAt(2); // drawn after the load
        // Tab 2 counts as drawn once any pixel shows its background's brighter shade.
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(tab, tab.getBackground().brighter()) > 0));
        // Moves the first card to position 2, so tab 0 now belongs to a different card, and
        // clicking it must show that card.
        cards.moveCard(0, 2);
        MTCards2.MCardButton first = cards.buttons.getMCardButtonAt(0);
        LayoutRun.click(first, 5, 5);
        assertEquals(first.mcomp.getName(), run.send("cards", "GETCURRENTCARDNAME", null)); // a moved card's tab shows that card
    }

    @Test
    void movedCardThatIsNotShownStaysHidden() {
        MTCards cards = new MTCards();
        MTLabel a = new MTLabel(), b = new MTLabel(), c = new MTLabel();
        cards.addComponent(a);
        cards.addComponent(b);
        cards.addComponent(c); // the last card added is shown
        // Moving a hidden card must neither show it nor hide the card that is shown.
        cards.moveCard(0, 1);
        assertFalse(a.isVisible());
        assertTrue(c.isVisible());
    }

    @Test
    void dynamicPanelLoadsItsSource() throws Exception {
        run.send("dyn", "SETSOURCE", inner.getPath());
        assertTrue(LayoutRun.until(() -> "loaded".equals(run.text("out"))));
        // The loaded layout's root container; its first child is the stored label.
        MContainer content = (MContainer) run.<MTDynamicPanel>get("dyn").getMVisibleComponent();
        assertEquals("inside", LayoutRun.send(content.getMLayoutComponentAt(0), "GETTEXT", null));
        // No file of that name exists, so the load fails and ERROR reaches the out label.
        run.send("dyn", "SETSOURCE", new File(inner.getParentFile(), "missing.conf").getPath());
        assertTrue(LayoutRun.until(() -> run.text("out").startsWith("Error")));
    }

    @Test
    void userEventsGoIntoTheLoadedContent() throws Exception {
        MTLabel greeted = at(new MTLabel(), "greeted", 5, 5, 100, 20);
        MPanel root = new MPanel();
        root.addComponent(greeted);
        // In the stored content, GREET on the root sets greeted's text to the event data.
        wire(root, "GREET", greeted, "SETTEXT");
        run.send("greeter", "SETSOURCE", LayoutRun.storeRoot(root).getPath());
        MTDynamicPanel greeter = run.get("greeter");
        StringWriter printed = new StringWriter();
        // Printed output is captured, so the check can show that GREET was not reflected back into
        // the panel; it is set back to null in finally.
        Tools.output = new PrintWriter(printed);
        try {
            assertTrue(LayoutRun.until(() -> { // sent again until the content has loaded and is joined
                run.send("greeter", "GREET", "hi");
                MContainer content = (MContainer) greeter.getMVisibleComponent();
                return content != null && "hi".equals(LayoutRun.send(content.getMLayoutComponentAt(0), "GETTEXT", null));
            }));
        } finally {
            Tools.output = null;
        }
        assertFalse(printed.toString().contains("internalReact"), printed.toString()); // not sent back in, endlessly
    }

    @Test
    void tickerMovesItsComponentsUp() throws Exception {
        MTLabel news = run.get("news");
        run.send("ticker", "STARTTICKER", null);
        // The label rises from y 30 while the ticker runs.
        assertTrue(LayoutRun.until(() -> news.getLocation().y < 25));
        run.send("ticker", "STOPTICKER", null);
        // The first wait lets a step already in progress finish; the label must then stay put
        // through the next 300 ms.
        Thread.sleep(300);
        int y = news.getLocation().y;
        Thread.sleep(300);
        assertEquals(y, news.getLocation().y);
    }

    /**
     * Writes a 40 by 40 solid PNG to a temporary file and wraps its path in an MImage.
     */
    static MImage image(Color color) throws Exception {
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), MediaTest.png(color, 40, 40));
        return new MImage(file.getPath(), false);
    }

    /** An applet that reads its parameter when it starts. */
    public static class ParamApplet extends Applet {
        /**
         * Static, so a check can read it without a reference to the applet that the reloaded
         * interface creates.
         */
        static String seen;

        public void init() {
            seen = getParameter("greeting");
        }
    }

    @Test
    void scrollPanelScrollsItsPaneWithTheWheel() throws Exception {
        // The robot moves the real mouse over the scroll panel and turns the wheel two notches;
        // the pane's y going negative shows it scrolled.
        java.awt.Point p = run.<MTScrollPanel>get("scroll").getInternalComponent().getLocationOnScreen();
        LayoutRun.robot().mouseMove(p.x + 30, p.y + 30);
        LayoutRun.robot().mouseWheel(2);
        LayoutRun.idle();
        assertTrue(run.<MTPanel>get("pane").getLocation().y < 0);
    }

    @Test
    void panelShowsItsNextPicture() throws Exception {
        Component c = run.<MTPanel>get("pics").getInternalComponent();
        // pics loops, so after green is shown, the next picture wraps around to red.
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.green) > 1000));
        run.send("pics", "NEXTPIC", null);
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.red) > 1000));
    }

    @Test
    void panelWithoutLoopingKeepsItsFirstPictureOnPrevpic() throws Exception {
        Component c = run.<MTPanel>get("still").getInternalComponent();
        assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.red) > 1000));
        run.send("still", "PREVPIC", null);
        // The wait leaves time for the fade, if any, to run; red must still fill the panel
        // afterwards.
        Thread.sleep(600);
        assertTrue(LayoutRun.pixels(c, Color.red) > 1000);
    }

    @Test
    void panelWithoutLoopingStepsForwardFromItsFirstPicture() throws Exception {
        // Both the new panel and the older MPanel start at index 0 with looping off, and NEXTPIC
        // moves each to 1.
        MTPanel panel = new MTPanel();
        panel.setImageLooped(false);
        panel.setImage(new MImage[]{image(Color.red), image(Color.green), image(Color.blue)});
        LayoutRun.send(panel, "NEXTPIC", null);
        assertEquals(1, panel.getActualImageIndex());
        MPanel old = new MPanel();
        old.setImageLooped(false);
        old.setImage(new MImage[]{image(Color.red), image(Color.green), image(Color.blue)});
        LayoutRun.send(old, "NEXTPIC", null);
        assertEquals(1, old.getActualImageIndex());
    }

    @Test
    void beanImportCallsTheBeanForItsEvents() throws Exception {
        MTBeanImport bean = run.get("bean");
        run.send("bean", "SHOWTEXT", "from an event");
        // The event's data becomes the argument of the joined setText call on the bean.
        assertEquals("from an event", ((Label) bean.getBean()).getText());
        assertEquals("java.awt.Label", run.send("bean", "GETBEANCLASS", null));
        // name, blank line, parameter types with commas, then with spaces: four lines a method
        assertEquals(4 * Label.class.getMethods().length, bean.getAllFunctions().split("\n", -1).length);
        run.send("bean", "SETBEANCLASS", "no.such.Bean"); // no class: no bean
        assertNull(bean.getBean());
    }

    @Test
    void beanImportCallsAPrimitiveParameterWithAnEventWithoutData() {
        MTBeanImport hider = new MTBeanImport();
        hider.setBeanClassName("java.awt.Label");
        hider.addEvent("HIDE");
        hider.setCurrentEvent("HIDE");
        // setVisible takes a boolean; HIDE arrives without data, which the bean call turns into
        // false.
        hider.addFunction("setVisible\nfalse\nboolean\n0\n-\n0\n");
        LayoutRun.send(hider, "HIDE", null); // no data: false
        assertFalse(((Label) hider.getBean()).isVisible());
    }

    /** An applet that notes that it was stopped. */
    public static class StoppedApplet extends Applet {
        /**
         * Static, so it can be read after the interface has dropped the applet.
         */
        static boolean stopped;

        public void stop() {
            stopped = true;
        }
    }

    @Test
    void appletIsStoppedWhenItsClassChanges() {
        MTAppletInterface plugin = new MTAppletInterface();
        plugin.setAppletClass(StoppedApplet.class.getName());
        // Starts the first applet, so that changing the class stops it.
        plugin.initializeApplet();
        plugin.setAppletClass(ParamApplet.class.getName());
        assertTrue(StoppedApplet.stopped);
    }

    @Test
    void appletGetsItsParametersAfterALoad() throws Exception {
        // Polls until ParamApplet.init has read the "greeting" parameter set in layout().
        assertTrue(LayoutRun.until(() -> "hello".equals(ParamApplet.seen)));
    }

    @Test
    void imagePaletteSendsTheClickedImage() throws Exception {
        MTImagePalette palette = run.get("palette");
        MImage blue = image(Color.blue);
        // Nothing else adds images to this palette, so the blue image gets the first button.
        run.send("palette", "APPENDIMAGE", blue);
        LayoutRun.idle();
        LayoutRun.click(((MTButton) palette.getMLayoutComponentAt(0)).getInternalComponent(), 5, 5);
        // IMAGESELECTED sends the image's toString text to the out label.
        assertEquals(blue.toString(), run.text("out"));
    }
}
