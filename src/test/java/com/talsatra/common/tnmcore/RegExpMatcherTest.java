/*
 * Runs RegExpMatcher.main with a pattern and a text, then checks the printed match count, the
 * matches and the captured variable values.
 */
package com.talsatra.common.tnmcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class RegExpMatcherTest {

    @Test
    void mainPrintsEachMatchWithItsVariable() throws Exception {
        // In "xxaxxbyyab", "a{x*}b" matches "axxb" with variable 0 = "xx", and then "ab", where
        // the braces capture nothing.
        String out = TestTools.stdout(() -> RegExpMatcher.main(new String[] {"a{x*}b", "xxaxxbyyab"}));
        assertTrue(out.contains("2 matches found"), out);
        assertTrue(out.contains("1. Result: axxb"), out);
        assertTrue(out.contains("1. variable, 0 value: xx"), out);
        assertTrue(out.contains("2. Result: ab"), out);
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aStarMatchingEmptyMovesOnThroughTheText() throws Exception {
        String out = TestTools.stdout(() -> RegExpMatcher.main(new String[] {"b*", "ab"}));
        assertTrue(out.contains("2 matches found"), out);
        assertTrue(out.contains("2. Result: b"), out);
    }
}
