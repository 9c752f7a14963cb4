/*
 * Tests DChart beans placed with LayoutRun.at and run in a LayoutRun, which try-with-resources
 * closes. Data and settings are sent as events, and some fields are set directly. Results are
 * checked by counting the pixels of a colour in a screenshot of the component with
 * LayoutRun.pixels, polled with LayoutRun.until because painting is asynchronous. grid places
 * charts three to a row, and bounds finds the box around the pixels of a colour, which places
 * checks use.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** DChart in a stored and reloaded layout draws the series it is sent. */
@Timeout(60)
class ChartsTest {

    @Test
    void chartDrawsAddedAndRemovedSeries() throws Exception {
        try (LayoutRun run = new LayoutRun(at(new DChart(), "chart", 10, 10, 300, 200))) {
            Component c = run.<DChart>get("chart").getInternalComponent();
            // Each ADDDATA argument starts with the series colour and its name, followed by lines
            // of values.
            run.send("chart", "ADDDATA", "#0000ff\nsales\n2\n3\n5\nmany\n4"); // "many" is no number and left out
            run.send("chart", "ADDDATA", "#00ff00\ncosts\n2\n1\n2\n2");
            // Polled until the blue series covers more than 200 pixels. The green series, sent
            // with it, must then cover more than 100.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 200));
            assertTrue(LayoutRun.pixels(c, Color.green) > 100);
            run.send("chart", "REMOVEDATA", "sales");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) == 0));
            run.send("chart", "SETCHARTTYPE", "2 x"); // "x" is no type and left out
            // From "2 x", only 2 is kept as the chart type.
            assertEquals(2, run.<DChart>get("chart").m_chartType);
        }
    }

    @Test
    void chartDrawsNoZeroRowOnceItsRangeNoLongerSpansZero() throws Exception {
        try (LayoutRun run = new LayoutRun(at(new DChart(), "fresh", 10, 10, 300, 200), at(new DChart(), "old", 320, 10, 300, 200))) {
            DChart old = run.get("old");
            Component c = old.getInternalComponent(), f = run.<DChart>get("fresh").getInternalComponent();
            // The first data gives the old chart a range from -5 to 5, which spans zero.
            run.send("old", "ADDDATA", "#0000ff\ns\n1\n-5\n5");
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, Color.blue) > 0));
            run.send("old", "REMOVEALLDATA", null);
            run.send("old", "ADDDATA", "#0000ff\ns\n1\n1\n20");
            run.send("fresh", "ADDDATA", "#0000ff\ns\n1\n1\n20");
            // Both charts now hold the same positive data. Equal counts of foreground pixels mean
            // the old chart draws nothing left over from its earlier range.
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
            // Setting the field directly needs the repaint. Without axes, at least 100 fewer
            // foreground pixels are expected.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(c, chart.getForeground()) < shown - 100));
        }
    }

    /** Lines of width 1, an area combined with points, and horizontal bars in slots under 10 px. */
    @Test
    void lineAreaAndNarrowHorizontalBarChartsDrawTheirSeries() throws Exception {
        String[] names = {"line", "area", "both", "bars"}, types = {"2", "4", "4 1", "64"};
        try (LayoutRun run = new LayoutRun(grid(names))) {
            String values = "";
            // 40 values cycling 1, 2, 3, 4, 5, 1, ..., sent only to the bars chart.
            for (int j = 0; j < 40; j++) values += "\n" + (j % 5 + 1);
            for (int i = 0; i < names.length; i++) {
                run.send(names[i], "SETCHARTTYPE", types[i]);
                run.send(names[i], "SETLEGENDMODE", "none");
                run.send(names[i], "SETCHARVALUESVISIBLE", "false");
                // The first three charts get the values 1, 5 and 2. The bar chart gets the 40
                // values, so its slots stay under 10 px in a chart 180 px high.
                run.send(names[i], "ADDDATA", "#0000ff\ns\n1" + (i < 3 ? "\n1\n5\n2" : values));
            }
            Component line = run.<DChart>get("line").getInternalComponent(), bars = run.<DChart>get("bars").getInternalComponent();
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(line, Color.blue) > 50));
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(bars, Color.blue) > 200));
            int area = LayoutRun.pixels(run.<DChart>get("area").getInternalComponent(), Color.blue);
            int both = LayoutRun.pixels(run.<DChart>get("both").getInternalComponent(), Color.blue);
            // The area chart must fill more than 1000 pixels. Adding points may add fewer than 200
            // more.
            assertTrue(area > 1000 && both < area + 200, area + " " + both); // three 6 px points more, no wedges
        }
    }

    /** The plot beside a left legend reaches the axis end, a legend is as wide as its widest name, and a pie sits in its area's middle. */
    @Test
    void chartPartsKeepTheirPlaces() throws Exception {
        String[] names = {"left", "right", "two", "four", "pie"};
        try (LayoutRun run = new LayoutRun(grid(names))) {
            for (String name : names) run.send(name, "SETCHARVALUESVISIBLE", "false");
            for (String name : new String[] {"left", "right"}) {
                run.send(name, "SETLEGENDMODE", name);
                run.send(name, "ADDDATA", "#0000ff\ns\n1\n1\n5\n2");
            }
            for (String name : new String[] {"two", "four"}) {
                run.send(name, "ADDDATA", "#0000ff\na\n1");
                // "two" gets one "a" and one "b", and "four" gets one "a" and three "b". Both have
                // the same widest name, so their plots should start at the same x.
                for (int i = name.equals("two") ? 1 : 3; i > 0; i--) run.send(name, "ADDDATA", "#ff0000\nb\n1");
            }
            DChart pie = run.get("pie");
            pie.m_isTitleVisible = false;
            run.send("pie", "SETLEGENDMODE", "none");
            run.send("pie", "SETCHARTTYPE", "32");
            run.send("pie", "ADDDATA", "#0000ff\ns\n1\n3");
            Component left = run.<DChart>get("left").getInternalComponent(), right = run.<DChart>get("right").getInternalComponent();
            // Equal blue counts mean the plot beside a left legend is as large as the plot beside
            // a right one.
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(left, Color.blue) == LayoutRun.pixels(right, Color.blue)));
            assertEquals(bounds(run.<DChart>get("two").getInternalComponent(), Color.blue).x, bounds(run.<DChart>get("four").getInternalComponent(), Color.blue).x);
            // slices are drawn in XOR mode, the data area is the chart less 5 px at the left and top and 15 px at the right and bottom
            Color xor = new Color(Color.blue.getRGB() ^ pie.m_backChartColor.getRGB() ^ pie.getBackground().getRGB());
            assertTrue(LayoutRun.until(() -> LayoutRun.pixels(pie.getInternalComponent(), xor) > 1000));
            Rectangle slice = bounds(pie.getInternalComponent(), xor);
            // The centre x is 5 + (200 - 20) / 2 = 95, and the centre y is 5 + (180 - 20) / 2 =
            // 85, each allowed to be off by 1 px.
            assertEquals(5 + (200 - 20) / 2, slice.getCenterX(), 1);
            assertEquals(5 + (180 - 20) / 2, slice.getCenterY(), 1);
        }
    }

    /** 200 x 180 charts of these names, three to a row. */
    static DChart[] grid(String... names) {
        DChart[] charts = new DChart[names.length];
        // Column i % 3 and row i / 3, with 10 px gaps. For example, i = 4 gives x = 10 + 210 = 220
        // and y = 10 + 190 = 200.
        for (int i = 0; i < names.length; i++) charts[i] = at(new DChart(), names[i], 10 + 210 * (i % 3), 10 + 190 * (i / 3), 200, 180);
        return charts;
    }

    /** The smallest rectangle around the pixels of a colour that a component shows on the screen. */
    static Rectangle bounds(Component c, Color color) {
        // Scans every pixel of the screenshot and compares RGB with alpha masked off. The result
        // stays null when the colour does not appear.
        BufferedImage img = LayoutRun.shot(c);
        Rectangle r = null;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff))
                    r = (r == null) ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
        return r;
    }
}
