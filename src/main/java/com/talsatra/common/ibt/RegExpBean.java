package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.tnmcore.RegExpMatcher;
import com.talsatra.common.tnmcore.Tools;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bean that can match regular expressions in documents and send back
 * matching regions or variables found in the matches.
 * This bean knows following events:
 * <ul>
 * <li> SETREGEXPTABLE
 * <li> GETREGEXPTABLE
 * </ul>
 * Besides that, every rule defined in the regular expression
 * table installes following events:
 * <ul>
 * <li> RULENAME
 * <li> RULENAME.SENDMATCHES
 * <li> RULENAME.SENDNOTFOUND
 * <li> RULENAME.GETVAR0
 * <li> RULENAME.GETVAR1
 * <li> ...
 * </ul>
 * When a event RULENAME occurs with data string, the bean will try to 
 * match the regular expressions defined by the RULENAME rule. When one matches,
 * it outputs the matched text (as RULENAME.SENDMATCHES) / an event RULENAME.SENDNOTFOUND, if
 * it didn't match / the variables found in the matches with the rule and action
 * "GETVAR[nr]" will return the value of the variable number <em>n</em> of the RULENAME
 * regular expressions.
 * <br><strong>Note:</strong>
 * The variables are set when the RULENAME event is matched and
 * are ordered at the same order as the rules are
 * specified and are counted starting at 0.
 * <br>A new variable event number n start after the old events
 * for earlier variables. 
 */
public class RegExpBean extends MInvisibleComponent {
    static final long serialVersionUID = 8081711483020796968L;
    /**
     * Maps each rule name to its patterns in a form Tools.stringToArray can split; every key also
     * becomes a receivable event.
     */
    protected Hashtable regexp = new Hashtable();
    /**
     * Compiled matchers per rule name; transient, so they are rebuilt lazily after deserialization
     * or after a new table is set.
     */
    protected transient Hashtable regexpcompiled;
    /**
     * Variable values from the latest match, keyed by the full GETVAR event name.
     */
    protected transient Hashtable matchvars;

    public Hashtable getRegExpressionTable() {
        // Shallow copy: rules can be added or removed on it without affecting this bean, but the
        // values are shared.
        return (Hashtable)regexp.clone();
    }

    public void setRegExpressionTable(Hashtable tab) {
        if (tab!=null) {
            // The table is kept by reference, not copied; a null table is ignored.
            regexp = tab;
            // Dropping the cache forces the next match to compile the new patterns.
            regexpcompiled = null;
        }
    }

    protected RegExpMatcher[] installRegExp(String name) {
        String exp[] = Tools.stringToArray(regexp.get(name));
        if (exp==null) return null;
        if (regexpcompiled==null) regexpcompiled = new Hashtable();
        // Compiled arrays are cached per name, so editing a stored entry in place only takes
        // effect after setRegExpressionTable.
        RegExpMatcher[] m = (RegExpMatcher[])regexpcompiled.get(name);
        if (m!=null) return m;
        Vector ok = new Vector();
        for (int i=0; i<exp.length; i++) {
            try {
                ok.addElement(new RegExpMatcher(exp[i]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        m = new RegExpMatcher[ok.size()];
        ok.copyInto(m);
        regexpcompiled.put(name, m);
        return m;
    }

    @Override
    public String[] getReceivableMAWTEvents() {
        String[] ret = {
            "SETREGEXPTABLE", "GETREGEXPTABLE"
        };
        String[] other = super.getReceivableMAWTEvents();
        ret = (String[])Tools.concatenate(other, ret);
        Vector nev = new Vector();
        Enumeration tenum = regexp.keys();
        while (tenum.hasMoreElements()) {
            String key = (String) tenum.nextElement();
            int vn = 0; // each rule numbers its variables from 0, as doMatch stores them
            nev.addElement(key);
            nev.addElement(key+".SENDMATCHES");
            nev.addElement(key+".SENDNOTFOUND");
            RegExpMatcher rm[] = installRegExp(key);
            if (rm!=null) {
                for (int i=0; i<rm.length; i++) {
                    int vj = rm[i].getVarNumber();
                    for (int j=0; j<vj; j++) {
                        nev.addElement(key+".GETVAR"+vn);
                        vn++;
                    }
                }
            }
        }
        other = new String[nev.size()];
        nev.copyInto(other);
        ret = (String[])Tools.concatenate(other, ret);
        return ret;
    }

    private void doMatch(String regname, String text) {
        try {
            RegExpMatcher[] rm = installRegExp(regname);
            if (rm==null) return;
            Vector sendmatches = new Vector();
            // A fresh table on every match, so values from any earlier match, of any rule, are
            // discarded.
            matchvars = new Hashtable();
            for (int i=0, vbase=0; i<rm.length; vbase+=rm[i].getVarNumber(), i++) {
                Object[] result = rm[i].matchWith(new StringReader(text));
                if (result!=null) {
                    for (int j=0; j<result.length; j++) {
                        // Each result entry is an array: element 0 is the matched text, later
                        // elements hold variable values.
                        sendmatches.addElement((String)((Object[])result[j])[0]);
                        for (int k=1; k<((Object[])result[j]).length; k++) {
                            // Variable k of matcher i follows the variables of the matchers
                            // before it. Repeated hits on one key are joined with newlines.
                            String ak = regname+".GETVAR"+(vbase+k-1);
                            String ov = (String)matchvars.get(ak);
                            if (ov==null)
                                matchvars.put(ak,
                                    Tools.arrayToString((Object[])
                                        ((Object[])result[j])[k], "\n"));
                            else
                                matchvars.put(ak,
                                    ov+"\n"+
                                    Tools.arrayToString((Object[])
                                        ((Object[])result[j])[k], "\n"));
                        }
                    }
                }
            }
            if (sendmatches.size()==0) {
                // not found
                String ename = regname+".SENDNOTFOUND";
                react(new MAWTEvent(this, ename, ename, null));
                return;
            }
            String ename = regname+".SENDMATCHES";
            String[] eresult = new String[sendmatches.size()];
            sendmatches.copyInto(eresult);
            react(new MAWTEvent(this, ename, ename,
                                Tools.arrayToString(eresult, "\n")));
        } catch (Exception e) {
            e.printStackTrace();
       }
    }

    @Override
    public void react(MAWTEvent ev) {
        // Branch order matters: a rule named like an inherited event shadows it whenever data is
        // present.
        if (ev.eventname.equals("SETREGEXPTABLE") && ev.data!=null) {
            setRegExpressionTable((Hashtable)ev.data);
        } else if (ev.eventname.equals("GETREGEXPTABLE")) {
            ev.data = getRegExpressionTable();
        } else if (ev.eventname!=null && regexp.get(ev.eventname)!=null && ev.data!=null) {
            doMatch(ev.eventname, ev.data.toString());
        } else if (matchvars!=null && matchvars.get(ev.eventname)!=null) {
            ev.data = matchvars.get(ev.eventname).toString();
        } else {
            super.react(ev);
            return;
        }
        // Handled events are passed on with their possibly replaced data; unhandled ones stop
        // after super.react.
        react(ev, ev.data);
    }
}
