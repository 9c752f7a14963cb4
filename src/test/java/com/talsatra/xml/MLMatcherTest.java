/*
 * Tests that matching a parsed XML template against parsed data gives a table of variable
 * bindings, and an empty one when a fixed attribute value differs.
 */
package com.talsatra.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.Test;

class MLMatcherTest {

    /**
     * Both strings are parsed into trees before matching; the returned Hashtable is compared with
     * Map.of by content, since map equality ignores the implementation class.
     */
    private static Hashtable match(String template, String data) {
        return new MLMatcher().match(MLNode.parseInput(new StringReader(template), null, "t"),
                MLNode.parseInput(new StringReader(data), null, "d"));
    }

    @Test
    void bindsANameAndAValueVariableWhereTheStructureMatchesAndNothingElse() {
        String template = "<people><person $field=\"Smith\" age=\"$age\" kind=\"staff\"><note/></person></people>";
        // $field takes the name of the data attribute whose value is Smith, lastname, and $age
        // takes 42; the extra leaf element and the note's text do not stop the match.
        assertEquals(Map.of("field", "lastname", "age", "42"), match(template,
                "<people><leaf/><person kind=\"staff\" lastname=\"Smith\" age=\"42\"><note>hi</note></person></people>"));
        // Only kind differs, guest against staff, so nothing is bound.
        assertEquals(Map.of(), match(template, "<people><person kind=\"guest\" lastname=\"Smith\" age=\"42\"/></people>"));
    }
}
