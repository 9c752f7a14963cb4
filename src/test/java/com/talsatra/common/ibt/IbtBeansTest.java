/*
 * Runs the computing beans of common/ibt inside BeanLayout instances and checks their answers and
 * collected outputs. The static table helper builds the Hashtable arguments many beans take and is
 * also imported by FileBeansTest. Tests send events by name, read results either from send's
 * return value or from slots filled by collect, and in one case from a connection to another bean.
 */
package com.talsatra.common.ibt;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.BeanLayout;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.awt.Template;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The invisible beans of common/ibt that compute within a layout. */
class IbtBeansTest {

    @TempDir
    File dir;

    /**
     * Takes alternating keys and values; an odd count throws on the missing value, and Hashtable
     * rejects null keys or values.
     */
    static Hashtable table(Object... kv) {
        Hashtable t = new Hashtable();
        for (int i = 0; i < kv.length; i += 2) t.put(kv[i], kv[i + 1]);
        return t;
    }

    @Test
    void regExpBeanNumbersTheVariablesOfEachRuleFromZero() {
        RegExpBean re = named(new RegExpBean(), "re");
        // Braces mark variables. The two lines of person hold three of them, numbered 0 to 2
        // across both lines, while year has only GETVAR0.
        re.setRegExpressionTable(table("person", "{[a-z]+}={[a-z]+};\nage={[0-9]+};", "year", "y{[0-9]+}"));
        BeanLayout l = new BeanLayout(re).collect(re, "person.SENDNOTFOUND", "notfound").run(dir);
        List<String> offered = Arrays.asList(l.bean("re").getReceivableMAWTEvents());
        assertTrue(offered.containsAll(List.of("person.GETVAR2", "year.GETVAR0")) && !offered.contains("year.GETVAR3"), offered.toString());
        l.send("re", "person", "name=ann;age=42;");
        assertEquals("name", l.send("re", "person.GETVAR0", null));
        assertEquals("ann", l.send("re", "person.GETVAR1", null));
        assertEquals("42", l.send("re", "person.GETVAR2", null));
        // "NAME" matches no rule, so the rule's SENDNOTFOUND fires with "-".
        l.send("re", "person", "NAME");
        assertEquals("-", l.out("notfound"));
    }

    @Test
    void shoppingCartTotalsItsGoods() {
        BeanLayout l = new BeanLayout(named(new ShoppingCart(), "cart")).run(dir);
        l.send("cart", "ADDGOOD", "apple");
        l.send("cart", "SETSELECTEDGOODPRIZE", "2.50");
        l.send("cart", "ADDGOOD", "apple");
        l.send("cart", "ADDGOOD", "pear");
        l.send("cart", "SETSELECTEDGOODPRIZE", "1");
        l.send("cart", "SETSELECTEDGOODTAX", "10");
        // Two apples at 2.50 make 5.00 and one pear at 1 makes 6.00; 10 percent tax on the pear
        // adds 0.10, giving 6.10. Commas are replaced for locales with a decimal comma.
        assertEquals("6.00", l.send("cart", "GETSUM", null).toString().replace(',', '.'));
        assertEquals("6.10", l.send("cart", "GETSUMWITHTAX", null).toString().replace(',', '.'));
        l.send("cart", "SETSELECTEDGOODNUMBER", "many"); // not a number: no pears
        // The unreadable quantity leaves the pear with none, so the sum drops back to the apples'
        // 5.00.
        assertEquals("5.00", l.send("cart", "GETSUM", null).toString().replace(',', '.'));
    }

    @Test
    void testerSendsTrueFalseOrError() {
        MTester tester = named(new MTester(), "tester");
        tester.setTesttable(table("adult", "greater than number"));
        tester.setReferencetable(table("adult", "17"));
        BeanLayout l = new BeanLayout(tester).collect(tester, "adult=true", "yes").collect(tester, "adult=false", "no")
            .collect(tester, "ERROR", "error").run(dir);
        // 18 is greater than the reference 17 and goes out on adult=true; 12 goes out on
        // adult=false.
        l.send("tester", "adult", "18");
        l.send("tester", "adult", "12");
        assertEquals(List.of("18", "12"), Arrays.asList(l.out("yes"), l.out("no")));
        l.send("tester", "adult", "old");
        // A value that is not a number sends ERROR and also counts as false.
        assertEquals(List.of("old", "old"), Arrays.asList(l.out("error"), l.out("no")));
    }

    @Test
    void converterAndEventManipulatorHandOnTheirResults() {
        MConverter conv = named(new MConverter(), "conv");
        conv.setCommands(table("b", "<B>"));
        MEventManipulator manip = named(new MEventManipulator(), "manip");
        manip.setUserEvents("price");
        Template tmpl = named(new Template(), "tmpl");
        tmpl.setText("fetched");
        BeanLayout l = new BeanLayout(conv, manip, tmpl).collect(conv, "TEXTTOHTML.SEND", "html")
            .collect(conv, "TEXTTOHTML.ERROR", "error").connect(manip, "price.RECEIVEVALUE", tmpl, "GETTRANSFORMEDTEXT")
            .collect(manip, "price.SENDVALUE", "price").run(dir);
        // "<" is escaped to "&lt;" and the command \b is replaced by its table entry "<B>".
        l.send("conv", "TEXTTOHTML", "a<b \\b x");
        assertEquals("a&lt;b <B> x", l.out("html"));
        l.send("conv", "TEXTTOHTML", "\\zz");
        assertEquals("Unknown Command \\zz", l.out("error"));
        // START with "3" goes out as price.RECEIVEVALUE to the template, and the template's text
        // "fetched" comes back out as price.SENDVALUE.
        l.send("manip", "price.START", "3");
        assertEquals("fetched", l.out("price"));
    }

    @Test
    void invisibleTableCalculatesWithFunctionLibrary() {
        BeanLayout l = new BeanLayout(named(new MInvisibleTable(), "table")).run(dir);
        l.send("table", "setNames", "price");
        l.send("table", "setTableAsHashtable", table("price.0", "2.5", "price.1", "4"));
        l.send("table", "setOperations", table("total", "addNumber column 0", "bad", "noSuchFunction column 0"));
        // addNumber over column 0 adds 2.5 and 4 into 6.5; an operation naming an unknown function
        // yields null.
        assertEquals(6.5, l.send("table", "Calculate", "total"));
        assertNull(l.send("table", "Calculate", "bad"));
    }

    @Test
    void beanAccessReachesComponentsInsideInvisibleContainers() {
        MSContainer group = named(new MSContainer(), "group");
        group.addComponent(named(new Template(), "inner"));
        BeanLayout l = new BeanLayout(group, named(new MBeanAccess(), "access")).run(dir);
        // Keys have the form component.EVENT; the key without a dot carries no event and is passed
        // over.
        l.send("access", "PROPAGATEVALUES", table("inner.SETTEXT", "hi", "nodot", "x"));
        // "GETTEXT x" calls GETTEXT on inner and stores the answer under the key x.
        assertEquals(table("x", "hi"), l.send("access", "COLLECTVALUES", table("inner", "GETTEXT x")));
    }

    @Test
    void beanImportCallsTheImportedBeansMethods() {
        BeanLayout l = new BeanLayout(named(new MInvisibleBeanImport(), "import")).run(dir);
        l.send("import", "SETBEANCLASS", "no.such.Bean");
        assertNull(l.send("import", "GETBEAN", null));
        l.send("import", "SETBEANCLASS", "java.lang.StringBuilder");
        l.send("import", "F_AddEvent", "add");
        l.send("import", "F_SetCurrentEvent", "add");
        // The newline-separated fields describe a call to append with one String parameter on the
        // imported object.
        l.send("import", "F_AddFunction", "append\ntrue\njava.lang.String\n\n\n0\n\n\n");
        l.send("import", "add", "ab");
        // Both calls go to the same StringBuilder, so "ab" and "cd" accumulate into "abcd".
        assertEquals("abcd", l.send("import", "add", "cd").toString());
    }

    @Test
    void xmlMemoryStoresAndExportsNestedData() {
        MXMLMemory mem = named(new MXMLMemory(), "mem");
        BeanLayout l = new BeanLayout(mem, named(new MXMLMemory(), "copy"));
        l.connect(mem, "GETASXMLDATA", l.bean("out"), "INCREMCURRENTNUMBER").run(dir);
        l.send("mem", "PUTDATA.name", "ann");
        l.send("mem", "SETCURRENTKEY", "list");
        l.send("mem", "SETDATAASARRAY", "a\nb");
        l.send("mem", "MERGEMEMORY", table("address", table("city", "Bonn")));
        assertEquals(List.of("a", "b"), Arrays.asList((Object[]) l.send("mem", "GETDATAASARRAY", null)));
        l.send("copy", "SETASXMLDATA", l.send("mem", "GETASXMLDATA", null));
        // The counter shows GETASXMLDATA's output was passed on to the connected bean exactly
        // once.
        assertEquals("1", l.send("out", "GETCURRENTNUMBER", null)); // the XML is forwarded once
        assertEquals(l.send("mem", "GETMEMORY", null), l.send("copy", "GETMEMORY", null));
        // An entry without a name is skipped, leaving the copy's memory empty.
        l.send("copy", "SETASXMLDATA", "<MEMORY><ENTRY>x</ENTRY></MEMORY>"); // no name: skipped
        assertEquals(table(), l.send("copy", "GETMEMORY", null));
    }

    @Test
    void regExpBeanMatchesWithTheRulesValidPatterns() {
        RegExpBean re = named(new RegExpBean(), "re");
        // The first line has an unclosed brace, so only the valid y{[0-9]+} line can match
        // "y1999".
        re.setRegExpressionTable(table("year", "{[0-9]+\ny{[0-9]+}"));
        BeanLayout l = new BeanLayout(re).collect(re, "year.SENDMATCHES", "found").run(dir);
        l.send("re", "year", "y1999");
        assertEquals("y1999", l.out("found"));
    }

    @Test
    void testerRunsRestoredTestsWithoutReference() {
        MTester tester = named(new MTester(), "tester");
        tester.setTesttable(table("name", "is not empty string"));
        MTester copy = new MTester();
        // The copy gets only the collected values, without the reference table set on the
        // original.
        copy.provideCurrentValues(tester.collectCurrentValues());
        BeanLayout l = new BeanLayout(copy).collect(copy, "name=true", "yes").run(dir);
        // The copy was never named, so its reaching it as "tester" depends on the restored values.
        l.send("tester", "name", "ann");
        assertEquals("ann", l.out("yes"));
    }

    @Test
    void xmlMemoryKeepsMarkupInKeysAndValues() {
        BeanLayout l = new BeanLayout(named(new MXMLMemory(), "mem"), named(new MXMLMemory(), "copy")).run(dir);
        // Quote, angle brackets and ampersand in key and value must survive the XML export and
        // import.
        l.send("mem", "PUTDATA.a\"b", "<b>bold</b> & more");
        l.send("copy", "SETASXMLDATA", l.send("mem", "GETASXMLDATA", null));
        assertEquals(l.send("mem", "GETMEMORY", null), l.send("copy", "GETMEMORY", null));
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void animatorStopsALoopedScript() throws Exception {
        MAnimator anim = named(new MAnimator(), "anim");
        anim.setScript("pos\nline");
        anim.setAnimations(table("pos", "0,0,10,10\n0,0,10,20"));
        anim.setLooped(true);
        BeanLayout l = new BeanLayout(anim).collect(anim, "pos.SENDVALUE", "pos").run(dir);
        l.send("anim", "START", null);
        // With looping on, the first value shows the script runs; STOP then ends the loop, and
        // WAIT returns once it has, inside the timeout.
        assertNotNull(l.await("pos"));
        l.send("anim", "STOP", null);
        l.send("anim", "WAIT", null);
    }
}
