/*
 * Builds three tables in one shared layout: an MTTable and an older MVisibleTable, each wired from
 * SELECTED to its own label, and a dynamic MTTable with a title row. Tests fill them with rows,
 * given as a string or as an array, then page, jump and click, and read the shown cells back
 * through cell(). cell() finds a cell by its position among the table's children, which assumes
 * two columns shown line by line.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLabel;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.awt.MVisibleTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** MTTable and the older MVisibleTable in a stored and reloaded layout: pages and selection. */
@Timeout(60)
class TablesTest {

    static LayoutRun run;
    static final String ROWS = "2\na0\nb0\na1\nb1\na2\nb2\na3\nb3\na4\nb4\na5\nb5\na6\nb6";

    @BeforeAll
    static void layout() throws Exception {
        MTLabel out = at(new MTLabel(), "out", 10, 10, 200, 20);
        MTTable table = at(new MTTable(), "table", 10, 40, 200, 150);
        table.setTypes("string\nstring");
        wire(table, "SELECTED", out, "SETTEXT");
        MVisibleTable old = at(new MVisibleTable(), "old", 220, 40, 200, 150);
        old.setTypes("lstring\nlstring");
        MLabel oldOut = at(new MLabel(), "oldOut", 220, 10, 200, 20);
        wire(old, "SELECTED", oldOut, "SETTEXT");
        MTTable dyn = at(new MTTable(), "dyn", 430, 40, 200, 150);
        dyn.setTypes("string\nstring");
        dyn.setTitleEnabled(true);
        dyn.setDynamic(true);
        run = new LayoutRun(out, table, old, oldOut, dyn);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    /** The text of a shown cell (line, column) of a table. */
    static String cell(MContainer table, int line, int column) {
        return String.valueOf(LayoutRun.send(table.getMLayoutComponentAt(line * 2 + column), "GETTEXT", null));
    }

    @Test
    void tablePagesAndSendsTheClickedCell() throws Exception {
        MTTable t = run.get("table");
        run.send("table", "SETTABLEASSTRING", ROWS);
        assertEquals("7", run.send("table", "GETLINECOUNT", null));
        run.send("table", "NEXTPAGE", null);
        assertEquals("a5", cell(t, 0, 0));
        run.send("table", "PREVIOUS", null);
        assertEquals("b4", cell(t, 0, 1));
        run.send("table", "BEGINFROMLINE", "top"); // not a number: line 0
        assertEquals("a0", cell(t, 0, 0));
        MVisibleComponent second = (MVisibleComponent) t.getMLayoutComponentAt(3);
        LayoutRun.click(second.getInternalComponent(), 5, 5);
        assertEquals("3", run.text("out"));
        run.send("table", "SELECT", "3"); // the selected cell again: deselected
        assertEquals("", run.send("table", "GETSELECTED", null));
    }

    @Test
    void dynamicTableWithTitlesShowsDataSetAfterItWasEmpty() throws Exception {
        MTTable t = run.get("dyn");
        run.send("dyn", "CLEAR", null);
        // CLEAR first empties the table, so the data is set on an empty dynamic table.
        run.send("dyn", "SETTABLEASSTRING", "2\na0\nb0\na1\nb1");
        assertTrue(t.getMLayoutComponentAt(1) instanceof MTHTML); // the title row stays
        assertEquals("a0", cell(t, 1, 0));
        assertEquals("b1", cell(t, 2, 1));
    }

    @Test
    void oldTablePagesAndSendsTheClickedCell() throws Exception {
        MVisibleTable t = run.get("old");
        // The outer array holds the columns and each inner array the lines of one column, so
        // {a0..a6} is the first column.
        run.send("old", "SETTABLEASARRAY", new String[][]{{"a0", "a1", "a2", "a3", "a4", "a5", "a6"}, {"b0", "b1", "b2", "b3", "b4", "b5", "b6"}});
        run.send("old", "NEXTPAGE", null);
        assertEquals("a5", cell(t, 0, 0));
        run.send("old", "BEGINFROMLINE", null);
        assertEquals("a0", cell(t, 0, 0));
        MVisibleComponent second = (MVisibleComponent) t.getMLayoutComponentAt(3);
        LayoutRun.click(second.getInternalComponent(), 5, 5);
        assertEquals("3", run.text("oldOut"));
        run.send("old", "SELECT", "3"); // the selected cell again: deselected
        assertEquals("", run.send("old", "GETSELECTED", null));
    }
}
