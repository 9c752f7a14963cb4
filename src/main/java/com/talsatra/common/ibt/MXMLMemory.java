/*
 * Converts the memory bean's Hashtable data to and from an XML text made of a MEMORY element that
 * holds ENTRY elements. setXMLData parses the text with MLNode and passes the root to
 * buildMemoryFromNodes, and the resulting table replaces the memory through setData. getXMLData
 * walks getData() recursively with serializeMemoryTree, escaping names and values as it goes.
 * Nested Hashtables are marked type="structured" so they read back as nested tables. react maps
 * SETASXMLDATA and GETASXMLDATA onto these two methods and hands every other event to the
 * superclass.
 */
package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MemoryBean;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.xml.MLNode;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements a memory which can be read/written using an XML-like interface.
 */
public class MXMLMemory extends MemoryBean {
    static final long serialVersionUID = -7221346572015638875L;

    /**
     * Builds the memory data.
     *
     * @return is a Hashtable containing the collected data.
     */
    protected Hashtable buildMemoryFromNodes(MLNode node) {
        Hashtable newdata = new Hashtable();
        String keyname = "";
        Vector childs = node.getChildNodes();
        // A node with no children gives an empty table. Child nodes not named ENTRY are skipped,
        // so text between entries does no harm.
        if(childs == null) return newdata;
        int l = childs.size();
        for(int i = 0; i < l; i++) {
            MLNode an = (MLNode) childs.elementAt(i);
            if(an.getNodeName().equals("ENTRY")) {
                String name = an.getAttribute("name");
                Object obj = null;
                if("structured".equals(an.getAttribute("type"))) {
                    // The first child of a structured entry is taken as the nested MEMORY node,
                    // and recursion builds a nested table from its own ENTRY children.
                    obj = buildMemoryFromNodes((MLNode) an.getChildNodes().elementAt(0));
                } else {
                    try {
                        obj = ((MLNode) an.getChildNodes().elementAt(0)).getNodeValue();
                    } catch(Exception exc) { obj = ""; }
                }
                // Entries without a name attribute are reported and dropped.
                if(name != null && obj != null) {
                    newdata.put(name, obj);
                } else {
                    Tools.printError(this, "ENTRY without name/object: ignored");
                }
            }
        }
        return newdata;
    }

    /**
     * Reads the XML-description of the memory data.
     *
     * @param xmlstring is a String containing the XML-formatted data.
     * @return is a Hashtable containing the collected data.
     */
    protected Hashtable readXMLMemoryData(String xmlstring) {
        MLNode node = MLNode.parseInput(new StringReader(xmlstring), null, "");
        return buildMemoryFromNodes(node);
    }

    public void setXMLData(String xmlstring) {
        if(xmlstring == null) return;
        setData(readXMLMemoryData(xmlstring));
    }

    protected void serializeMemoryTree(Hashtable ht, StringBuffer sb) {
        if(ht == null) return;
        sb.append("<MEMORY>\n");
        Enumeration tenum = ht.keys();
        // Hashtable enumeration order is not specified, so entries may be written in a different
        // order on each call.
        while(tenum.hasMoreElements()) {
            String key = tenum.nextElement().toString();
            sb.append("<ENTRY name=\""); sb.append(escapeXML(key)); sb.append("\"");
            Object val = ht.get(key);
            if(val instanceof Hashtable) {
                sb.append(" type=\"structured\""); // as buildMemoryFromNodes reads it
            }
            sb.append(">\n");
            if(val instanceof Hashtable) {
                serializeMemoryTree((Hashtable) val, sb);
            } else {
                // Any value that is not a Hashtable, a Vector included, is written as its toString
                // text rather than as nested entries.
                sb.append(escapeXML(String.valueOf(val)));
            }
            sb.append("\n</ENTRY>\n");
        }
        sb.append("</MEMORY>\n");
    }

    private static String escapeXML(String s) {
        StringBuffer out = new StringBuffer();
        // For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Text is only placed in element
        // content or in double-quoted attributes, which is why the apostrophe is left unescaped.
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c == '&') out.append("&amp;");
            else if(c == '<') out.append("&lt;");
            else if(c == '>') out.append("&gt;");
            else if(c == '"') out.append("&quot;");
            else out.append(c);
        }
        return out.toString();
    }

    public String getXMLData() {
        // Serializes the memory data:
        Hashtable ht = (Hashtable) getData();
        StringBuffer sb = new StringBuffer();

        serializeMemoryTree(ht, sb);
        return sb.toString();
    }

    /**
     * Returns the names of events I plan to receive.
     */
    public String[] getReceivableMAWTEvents() {
        String[] ret = new String[] {
            "SETASXMLDATA",
            "GETASXMLDATA",
        };
        String[] other = super.getReceivableMAWTEvents();
        ret = (String[]) Tools.concatenate(other, ret);
        return ret;
    }

    /**
     * Reacts to incoming MAWTEvents.
     *
     * @param ev is the received event.
     */
    public void react(MAWTEvent ev) {
        if(ev.eventname.equals("SETASXMLDATA")) {
            if(ev.data != null) {
                setXMLData(ev.data.toString());
            }
        } else
        if(ev.eventname.equals("GETASXMLDATA")) {
            String res = getXMLData();
            react(ev, res);
            // The XML is also stored in ev.data for the sender.
            ev.data = res;
            // Returning here skips the call at the end of the method, so the event is forwarded
            // only once.
            return;
        } else {
            super.react(ev);
            return;
        }
        // Only SETASXMLDATA reaches this line, and it forwards the event whether or not its data
        // was null.
        react(ev, ev.data);
    }

}
