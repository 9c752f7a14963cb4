package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The MT* panels in a stored and reloaded layout: tabbed cards, a dynamic panel, a component ticker. */
@Timeout(60)
class PanelsTest {

    static LayoutRun run;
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
        MTDynamicPanel dyn = at(new MTDynamicPanel(), "dyn", 220, 10, 150, 60);
        wire(dyn, "LOADED", out, "SETTEXT");
        dyn.getEvents()[0].extradata = "loaded";
        dyn.getEvents()[0].extradatamodi = MAWTEvent.USE_ALWAYS;
        wire(dyn, "ERROR", out, "SETTEXT");
        MTComponentTicker ticker = at(new MTComponentTicker(), "ticker", 220, 80, 150, 80);
        ticker.addComponent(at(new MTLabel(), "news", 0, 30, 150, 20));
        run = new LayoutRun(out, cards, dyn, ticker);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    @Test
    void tabsShowTheirCard() throws Exception {
        MTCards2 cards = run.get("cards");
        LayoutRun.click(cards.buttons.getMCardButtonAt(0), 5, 5);
        assertEquals("first", run.send("cards", "GETCURRENTCARDNAME", null));
        assertTrue(run.<MTLabel>get("first").isVisible());
        assertFalse(run.<MTLabel>get("second").isVisible());
        run.send("cards", "SHOWCARD", "second");
        assertEquals("Card1", run.send("cards", "GETCURRENTCARDINDEX", null));
    }

    @Test
    void dynamicPanelLoadsItsSource() throws Exception {
        run.send("dyn", "SETSOURCE", inner.getPath());
        assertTrue(LayoutRun.until(() -> "loaded".equals(run.text("out"))));
        MContainer content = (MContainer) run.<MTDynamicPanel>get("dyn").getMVisibleComponent();
        assertEquals("inside", LayoutRun.send(content.getMLayoutComponentAt(0), "GETTEXT", null));
        run.send("dyn", "SETSOURCE", new File(inner.getParentFile(), "missing.conf").getPath());
        assertTrue(LayoutRun.until(() -> run.text("out").startsWith("Error")));
    }

    @Test
    void tickerMovesItsComponentsUp() throws Exception {
        MTLabel news = run.get("news");
        run.send("ticker", "STARTTICKER", null);
        assertTrue(LayoutRun.until(() -> news.getLocation().y < 25));
        run.send("ticker", "STOPTICKER", null);
        Thread.sleep(300);
        int y = news.getLocation().y;
        Thread.sleep(300);
        assertEquals(y, news.getLocation().y);
    }
}
