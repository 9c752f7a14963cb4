/*
 * Runs the HTML display components, MTHTML and the older MHTML, inside LayoutRun layouts and
 * checks what they send and draw. Components are built and wired by name, then LayoutRun stores
 * and reloads them, so each check first fetches the reloaded instance by name. clickLink reads the
 * component's private linkList by reflection, scans for a point inside its first link block and
 * clicks there with the mouse. Other checks cover blocks compared by feature, replacing text in
 * section scrolling mode, room left for the scroll bar, and a restarted ticker thread.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import com.talsatra.common.awt.MHTML;
import com.talsatra.common.awt.MLabel;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.xml.MHTMLBlock;

import java.awt.Color;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** MTHTML and the older MHTML in a stored and reloaded layout: a clicked link is sent. */
@Timeout(60)
class HtmlTest {

    /**
     * The first anchor has both an href and a target, so one click can fill both the out and
     * target labels; the second anchor only names a place in the page.
     */
    static final String PAGE = "<p>Read the <a href=\"news.html\" target=\"main\">news</a> today.</p><p><a name=\"end\">End</a></p>";

    @Test
    void linksAreSentWhenClicked() throws Exception {
        MTHTML html = at(new MTHTML(), "html", 10, 10, 300, 80);
        MTLabel out = at(new MTLabel(), "out", 10, 100, 200, 20);
        MTLabel target = at(new MTLabel(), "target", 10, 130, 200, 20);
        // LINKCLICKED sends the link's href; the .SENDTARGET variant on the next line sends its
        // target name, which the asserts expect to be "main".
        wire(html, "LINKCLICKED", out, "SETTEXT");
        wire(html, "LINKCLICKED.SENDTARGET", target, "SETTEXT");
        // The older component gets the same page, but only its href event is joined, because only
        // the href is checked for it.
        MHTML old = at(new MHTML(), "old", 320, 10, 300, 80);
        MLabel oldOut = at(new MLabel(), "oldOut", 320, 100, 200, 20);
        wire(old, "LINKCLICKED", oldOut, "SETTEXT");
        try (LayoutRun run = new LayoutRun(html, out, target, old, oldOut)) {
            run.send("html", "SETTEXT", PAGE);
            run.send("old", "SETTEXT", PAGE);
            // The instances built above are not the ones on screen after the store and reload, so
            // the live copy is fetched by name before it is clicked.
            MTHTML h = run.get("html");
            clickLink(h);
            assertEquals("news.html", run.text("out"));
            assertEquals("main", run.text("target"));
            MHTML o = run.get("old");
            clickLink(o);
            assertEquals("news.html", run.text("oldOut"));
        }
    }

    /** A text that the root's ACTUALIZE sends before the window is shown is drawn; MHTML draws no tag boxes. */
    @Test
    void textSentAtStartIsDrawn() throws Exception {
        MPanel root = at(new MPanel(), "root", 0, 0, 640, 400);
        MTHTML html = at(new MTHTML(), "html", 10, 10, 300, 80);
        MHTML old = at(new MHTML(), "old", 320, 10, 300, 80);
        root.addComponent(html);
        root.addComponent(old);
        // The fourth argument is fixed data, so the root's ACTUALIZE delivers PAGE itself to
        // SETTEXT rather than the event's own data.
        wire(root, "ACTUALIZE", html, "SETTEXT", PAGE);
        wire(root, "ACTUALIZE", old, "SETTEXT", PAGE);
        try (LayoutRun run = new LayoutRun(LayoutRun.storeRoot(root))) {
            MVisibleComponent h = run.get("html"), o = run.get("old");
            // LayoutRun.until polls, because drawing happens after the window appears; any black
            // pixel counts as drawn text.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(h.getInternalComponent(), Color.black) > 0));
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(o.getInternalComponent(), Color.black) > 0));
            assertEquals(0, LayoutRun.pixels(o.getInternalComponent(), Color.yellow));
        }
    }

    @Test
    void blocksWithEqualNamesBuiltApartHaveTheSameFeatures() {
        // The names are built by concatenation at run time, so a and b hold equal but separate
        // strings, and hasSameFeatures must compare them by value.
        MHTMLBlock a = new MHTMLBlock(null, null), b = new MHTMLBlock(a, null);
        String family = "Dialog";
        a.setFontName(family + "_BOLD_12");
        b.setFontName(family + "_BOLD_12");
        a.linkHRef = family + ".html";
        b.linkHRef = family + ".html";
        assertTrue(a.hasSameFeatures(b));
    }

    /** Section scrolling at the last section, then a text with fewer sections; paging with no text. */
    @Test
    void textWithFewerSectionsReplacesTheText() throws Exception {
        // A paging message goes to a fresh component that has no text and is not in a layout; the
        // check only needs this call not to throw.
        LayoutRun.send(new MTHTML(), "NEXTPAGE", null);
        try (LayoutRun run = new LayoutRun(at(new MTHTML(), "html", 10, 10, 300, 80))) {
            MTHTML html = run.get("html");
            html.setVerticalScrollBarEnabled(true);
            // The scroll bar and section mode are turned on before any text is set, so the
            // three-section page is laid out in sections.
            html.setSectionScrollingMode(true);
            run.send("html", "SETTEXT", section("a") + section("b") + section("c"));
            // Moving to the last section, then setting a text that has only two sections, leaves
            // the old position past the end of the new text.
            run.send("html", "GOTOSECTION", "c");
            run.send("html", "SETTEXT", section("x") + section("y"));
            assertEquals(section("x") + section("y"), run.text("html"));
        }
    }

    /** A text that first overflows is laid out beside the scroll bar, with and without document bounds. */
    @Test
    void overflowingTextLeavesRoomForTheScrollBar() throws Exception {
        try (LayoutRun run = new LayoutRun(at(new MTHTML(), "html", 10, 10, 200, 60), at(new MTHTML(), "framed", 220, 10, 200, 60))) {
            // 80 repeats of "ab " give 240 characters, far more than fit in a 200 by 60 box, so
            // the text overflows on its first layout.
            String text = "<p>" + "ab ".repeat(80) + "</p>";
            for (String name : new String[] {"html", "framed"}) {
                MTHTML html = run.get(name);
                html.setVerticalScrollBarEnabled(true);
                // The second component gets document bounds 195 wide, so the check also holds when
                // the document area is set explicitly.
                if (name.equals("framed")) html.setDocumentBounds(new java.awt.Rectangle(0, 0, 195, 60));
                run.send(name, "SETTEXT", text);
                assertTrue(html.verticalScrollBar.isVisible());
                // The laid-out width must end at or before the scroll bar's left edge; the message
                // names the component and the width that failed.
                assertTrue(html.getMaxWidth() <= html.verticalScrollBar.getLocation().x, name + " " + html.getMaxWidth());
            }
        }
    }

    /** The ticker started again before its first thread got to run: that thread has ended, the new one runs. */
    @Test
    void tickerStartedTwiceEndsTheFirst() throws Exception {
        // Only the ticker thread waits 500 ms before entering the real loop, so the restart below
        // happens while the first thread has not yet run.
        MTHTML html = new MTHTML() {
            public void run() { // a ticker thread that the scheduler starts late
                try { if (Thread.currentThread() == tickerThread) Thread.sleep(500); } catch (InterruptedException e) {}
                super.run();
            }
        };
        html.setTickerMode(1);
        Thread first = html.tickerThread;
        // Changing the delay restarts the ticker; by the time this call returns, the first thread
        // must already have ended and its replacement must be running.
        html.setTickerDelay(50);
        assertFalse(first.isAlive());
        assertTrue(html.tickerThread.isAlive());
        // Stopping the ticker keeps its thread from outliving the check.
        html.stopTicker();
    }

    /**
     * Builds one section as a paragraph with a named anchor followed by five numbered paragraphs,
     * so each section is taller than a single line.
     */
    static String section(String name) {
        return "<p><a name=\"" + name + "\">" + name + "</a></p><p>1</p><p>2</p><p>3</p><p>4</p><p>5</p>";
    }

    /** Clicks with the mouse on the first link of a page. */
    static void clickLink(MVisibleComponent html) throws Exception {
        // Waits for pending layout and painting, so the link blocks have positions before they are
        // searched.
        LayoutRun.idle();
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so
        // linkList must be declared directly on MTHTML and on MHTML.
        java.lang.reflect.Field f = html.getClass().getDeclaredField("linkList");
        f.setAccessible(true);
        MHTMLBlock link = (MHTMLBlock) ((Vector) f.get(html)).elementAt(0);
        // The 300 by 80 grid matches the component size used in these layouts; with x in the outer
        // loop, the first hit is the leftmost point of the link, topmost at that x.
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 80; y++)
                if (link.isLinkParent(new java.awt.Point(x, y))) {
                    // The click lands 2 pixels right of and below the first hit point.
                    LayoutRun.click(html.getInternalComponent(), x + 2, y + 2);
                    return;
                }
        // Reached only when no point of the grid is inside the first link.
        throw new AssertionError("no link on the page");
    }
}
