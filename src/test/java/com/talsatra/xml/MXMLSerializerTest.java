/*
 * Builds a container named group holding a Template named inner with text, runs it beside an
 * MXMLSerializer in a BeanLayout on a temporary directory, and checks the parent's serialized
 * output under two function lists.
 */
package com.talsatra.xml;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.BeanLayout;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.awt.Template;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MXMLSerializerTest {

    @Test
    void serializesTheParentsTreeIncludingInvisibleContainers(@TempDir File dir) {
        MSContainer group = named(new MSContainer(), "group");
        Template inner = named(new Template(), "inner");
        inner.setText("hi there");
        group.addComponent(inner);
        // The serializer is reached in each send call by the name ser given here.
        BeanLayout l = new BeanLayout(group, named(new MXMLSerializer(), "ser")).run(dir);
        l.send("ser", "SETFUNCTIONLIST", "Name");
        // With the list set to Name, the output must contain the inner component's name but not
        // its text.
        String names = (String) l.send("ser", "GETSERIALIZEDPARENT", null);
        assertTrue(names.contains("inner") && !names.contains("hi there"), names);
        l.send("ser", "SETFUNCTIONLIST", " "); // blank: every property again
        // The same call now has to include the Template's text as well.
        String all = (String) l.send("ser", "GETSERIALIZEDPARENT", null);
        assertTrue(all.contains("hi there"), all);
    }
}
