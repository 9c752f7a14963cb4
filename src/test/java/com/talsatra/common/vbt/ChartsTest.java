package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;

import java.awt.Color;
import java.awt.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** DChart in a stored and reloaded layout draws the series it is sent. */
@Timeout(60)
class ChartsTest {

    @Test
    void chartDrawsAddedAndRemovedSeries() throws Exception {
        try (LayoutRun run = new LayoutRun(at(new DChart(), "chart", 10, 10, 300, 200))) {
            Component c = run.<DChart>get("chart").getInternalComponent();
            run.send("chart", "ADDDATA", "#0000ff\nsales\n2\n3\n5\nmany\n4"); // "many" is no number and left out
            run.send("chart", "ADDDATA", "#00ff00\ncosts\n2\n1\n2\n2");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 200));
            assertTrue(LayoutRun.pixels(c, Color.green) > 100);
            run.send("chart", "REMOVEDATA", "sales");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) == 0));
            run.send("chart", "SETCHARTTYPE", "2 x"); // "x" is no type and left out
            assertEquals(2, run.<DChart>get("chart").m_chartType);
        }
    }

    @Test
    void chartDrawsNoZeroRowOnceItsRangeNoLongerSpansZero() throws Exception {
        try (LayoutRun run = new LayoutRun(at(new DChart(), "fresh", 10, 10, 300, 200), at(new DChart(), "old", 320, 10, 300, 200))) {
            DChart old = run.get("old");
            Component c = old.getInternalComponent(), f = run.<DChart>get("fresh").getInternalComponent();
            run.send("old", "ADDDATA", "#0000ff\ns\n1\n-5\n5");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 0));
            run.send("old", "REMOVEALLDATA", null);
            run.send("old", "ADDDATA", "#0000ff\ns\n1\n1\n20");
            run.send("fresh", "ADDDATA", "#0000ff\ns\n1\n1\n20");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, old.getForeground()) == LayoutRun.pixels(f, old.getForeground())));
        }
    }

    @Test
    void chartDrawsNoAxesWhenTheyAreTurnedOff() throws Exception {
        try (LayoutRun run = new LayoutRun(at(new DChart(), "chart", 10, 10, 300, 200))) {
            DChart chart = run.get("chart");
            Component c = chart.getInternalComponent();
            chart.m_showHorizGridLines = chart.m_showVertGridLines = false; // grid lines would cover the axes
            run.send("chart", "ADDDATA", "#0000ff\ns\n1\n1\n5");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 0));
            int shown = LayoutRun.pixels(c, chart.getForeground());
            chart.m_showAxises = false;
            chart.repaint();
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, chart.getForeground()) < shown - 100));
        }
    }

}
