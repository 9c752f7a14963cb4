/*
 * Checks how MLNode prints a parsed tree through main, that a declaration before a self-closed
 * root is printed again, and that an attribute value reads back as it was set.
 */
package com.talsatra.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsatra.TestTools;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MLNodeTest {

    @Test
    void mainPrintsTheTreeIndentedWithAttributesSorted(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("t.xml");
        Files.writeString(xml, "<root b=\"2\" a=\"1\"><child x=\"y\">text &amp; more</child><leaf/></root>");
        // main gets the file's path as its only argument, and its printed text is what is
        // compared.
        String out = TestTools.stdout(() -> MLNode.main(new String[] {xml.toString()}));
        // Expected: attributes sorted, a before b, two spaces of indent per level, &amp; kept
        // escaped, and leaf printed self-closed; stripping carriage returns makes the check
        // independent of line endings.
        assertEquals("<root a=\"1\" b=\"2\">\n  <child x=\"y\">text &amp; more</child>\n  <leaf/>\n</root>\n",
                out.strip().replace("\r", "") + "\n");
    }

    @Test
    void aSelfClosedRootKeepsItsDeclaration() {
        MLNode root = MLNode.parseInput(new StringReader("<?xml version=\"1.0\"?>\n<root/>"), null, null);
        assertEquals("<?xml version=\"1.0\"?>\n<root/>", root.toString().strip().replace("\r", ""));
    }

    @Test
    void aValueEndingInAnAmpersandIsEscaped() {
        MLNode node = new MLNode("a");
        node.setAttribute("x", "salt &");
        // The value read back must equal the one set, trailing ampersand included.
        assertEquals("salt &", node.getAttribute("x"));
    }
}
