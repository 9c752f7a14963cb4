package com.talsatra.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsatra.TestTools;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MLNodeTest {

    @Test
    void mainPrintsTheTreeIndentedWithAttributesSorted(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("t.xml");
        Files.writeString(xml, "<root b=\"2\" a=\"1\"><child x=\"y\">text &amp; more</child><leaf/></root>");
        String out = TestTools.stdout(() -> MLNode.main(new String[] {xml.toString()}));
        assertEquals("<root a=\"1\" b=\"2\">\n  <child x=\"y\">text &amp; more</child>\n  <leaf/>\n</root>\n",
                out.strip().replace("\r", "") + "\n");
    }
}
