package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements a simple test bean. It supports MAWTEvents and can be used to check various values, especially strings.
 */
public class MTester extends MInvisibleComponent {
    static final long serialVersionUID = 4300567860645710040L;
    
    /**
     * Test for content equality (as strings)?
     */
    public final static int T_EQUALS_TO_STRING = 0;

    /**
     * Test for number equality (as doubles)?
     */
    public final static int T_EQUALS_TO_NUMBER = 1;

    /**
     * Test for alphabetical order (as strings)?
     */
    public final static int T_LESS_THAN_STRING = 2;

    /**
     * Strict test for numerical order (as doubles)?
     */
    public final static int T_LESS_THAN_NUMBER = 3;

    /**
     * Test for alphabetical order (as strings)?
     */
    public final static int T_GREATER_THAN_STRING = 4;

    /**
     * Strict test for numerical order (as doubles)?
     */
    public final static int T_GREATER_THAN_NUMBER = 5;

    /**
     * Test for the data being null?
     */
    public final static int T_EQUALS_NULL = 6;

    /**
     * Test for ability to be parsed as integer?
     */
    public final static int T_IS_INTEGER = 7;

    /**
     * Test for ability to be parsed as float?
     */
    public final static int T_IS_FLOAT = 8;

    /**
     * Test for ability to be parsed as double?
     */
    public final static int T_IS_DOUBLE = 9;

    /**
     * Test for the object to be of a certain class?
     */
    public final static int T_IS_INSTANCE_OF = 10;

    /**
     * Test for string one to contain string two.
     */
    public final static int T_CONTAINS_STRING = 11;

    /**
     * Test for string one to contain a date, formatted with string two as Java date/time expression (SimpleDateFormat).
     */
    public final static int T_IS_DATE = 12;

    /**
     * Test for data being a not-null not-blank string?
     */
    public final static int T_IS_NOT_EMPTY_STRING = 13;

    /**
     * Test for the data to be equal to the reference object, comparing tables, vectors and arrays element by element.
     */
    public final static int T_EQUALS_TO_OBJECT = 14;

    /**
     * Test for the string being a date or empty.
     */
    public final static int T_IS_DATE_OR_EMPTY = 15;

    /**
     * Maps each test key to an Object[2]: slot 0 holds the Integer test type (one of the T_
     * constants) and slot 1 holds the reference object. Both table setters rebuild this map and
     * keep the other slot.
     */
    private Hashtable tests;

    /**
     * When true, a test that ends in an error also sends "<key>=false" after "ERROR", so listeners
     * waiting for false see it.
     */
    protected boolean isFalseOnErrorMode = true;

    /**
     * Temporary reference data set by SETTEMPDATA; used once by the next test instead of the stored reference.
     */
    private transient Object tempData = null;

    /**
     * Sets the Hashtable of tests to be performed.
     *
     * @param ht is a Hashtable containing the tests.
     */
    public void setTesttable(Hashtable ht) {
        // The whole table is rebuilt, so keys missing from ht are dropped together with their
        // references. Keys still present keep their old reference.
        if(tests == null) tests = new Hashtable();
        Hashtable oldtests = tests;
        tests = new Hashtable();
        Enumeration tenum = ht.keys();
        while(tenum.hasMoreElements()) {
            Object key = tenum.nextElement();
            Object val = ht.get(key);
            Object[] tdat = new Object[2];
            try {
                // A name such as "less than number" becomes "T_LESS_THAN_NUMBER" and is looked up
                // by reflection. Any public field of the runtime class qualifies.
                val = "T_" + val.toString().trim().toUpperCase().replace(' ', '_');
                tdat[0] = new Integer(getClass().getField((String) val).getInt(this));
            } catch(Exception exc) {
                Tools.printError(exc, "Unknown test type '" + val + "' !");
                // An unknown name falls back to 0, which is T_EQUALS_TO_STRING.
                tdat[0] = new Integer(0);
            }
            Object ot = oldtests.get(key);
            if(ot != null)
                tdat[1] = ((Object[]) ot)[1];
            else
                tdat[1] = null;
            tests.put(key, tdat);
        }
    }

    /**
     * Find the name for the test type.
     */
    private String getTestName(Integer ti) {
        // Reverse of the lookup in setTesttable: T_LESS_THAN_NUMBER gives "LESS THAN NUMBER". A
        // null or unmatched type gives "".
        try {
            int tii = ti.intValue();
            Field[] fields = this.getClass().getFields();
            for (int i = 0; i < fields.length; i++) {
                int modif = fields[i].getModifiers();
                if ((modif & Modifier.PUBLIC) != 0 && (modif & Modifier.STATIC) != 0 && (modif & Modifier.FINAL) != 0) {
                    if (fields[i].getName().startsWith("T_") && fields[i].getInt(this) == tii)
                        return fields[i].getName().replace('_', ' ').substring(2);
                }
            }
            return "";
        } catch (Exception exc) {
            Tools.printError(exc, " Exception while searching for type!");
        }
        return "";
    }

    /**
     * Returns the toplevel Hashtable of tests being performed.
     *
     * @return is a Hashtable containing the tests.
     */
    public Hashtable getTesttable() {
        if(tests == null) tests = new Hashtable();
        Hashtable ht = new Hashtable();
        Enumeration tenum = tests.keys();
        while(tenum.hasMoreElements()) {
            Object key = tenum.nextElement();
            Object val = tests.get(key);
            ht.put(key, getTestName((Integer) ((Object[]) val)[0]));
        }
        return ht;
    }

    /**
     * Sets the Hashtable of references against which the events data shall be compared.
     *
     * @param ht is a Hashtable containing the comparison references.
     */
    public void setReferencetable(Hashtable ht) {
        // Also rebuilds the table, so only keys in ht survive. A new key gets a null type, and
        // doTest then answers 2 for it.
        if(tests == null) tests = new Hashtable();
        Hashtable oldtests = tests;
        tests = new Hashtable();
        Enumeration tenum = ht.keys();
        while(tenum.hasMoreElements()) {
            Object key = tenum.nextElement();
            Object val = ht.get(key);
            Object[] tdat = new Object[2];
            Object ot = oldtests.get(key);
            if(ot != null)
                tdat[0] = ((Object[]) ot)[0];
            else
                tdat[0] = null;
            tdat[1] = val;
            tests.put(key, tdat);
        }
    }

    /**
     * Returns the toplevel Hashtable of references against which the events data shall be compared.
     *
     * @return is a Hashtable containing the comparison references.
     */
    public Hashtable getReferencetable() {
        if(tests == null) tests = new Hashtable();
        Hashtable ht = new Hashtable();
        Enumeration tenum = tests.keys();
        while(tenum.hasMoreElements()) {
            Object key = tenum.nextElement();
            Object val = tests.get(key);
            ht.put(key, ((Object[]) val)[1]);
        }
        return ht;
    }

    /**
    * FALSE if an error occured and ERROR shall be transmitted only.
    * TRUE ensures that errors returns false if this member is set.
    */
    public void setFalseOnErrorMode(boolean isFalseOnErrorMode) {
        this.isFalseOnErrorMode = isFalseOnErrorMode;
    }

    /**
    * FALSE if an error occured and ERROR shall be transmitted only.
    * TRUE ensures that errors returns false if this member is set.
    */
    public boolean isFalseOnErrorMode() {
        return isFalseOnErrorMode;
    }

    /**
     * The "real" test is called here, from within "react".
     *
     * @param testname is the Hashtable's key of the test to be performed.
     * @param data is the MAWTEvent-send object.
     * @return 1 if the test returns true, 0 if not and 2 if an error occured.
     */
    public int doTest(String testname, Object data) {
        if(testname == null) return 2;
        // Results are 1 for true, 0 for false and 2 for an error, including an unknown key.
        Object[] tdat = (Object[]) tests.get(testname);
        if(tdat == null) return 2;
        try {
            // The data to be compared:
            String str1 = null;
            if(data != null) str1 = data.toString();
            // The reference data for comparison:
            String str2 = null;
            // A temporary reference is used by exactly one test and then cleared. The raw object
            // is kept for the object comparison.
            Object temp_data = tempData;
            if(tempData != null) {
                str2 = tempData.toString();
                tempData = null;
            } else {
                if(tdat[1] != null) {
                    str2 = tdat[1].toString();
                }
            }
            // A null type slot throws here and ends in the outer catch, which returns 2.
            switch (((Integer) tdat[0]).intValue()) {
                case T_EQUALS_TO_STRING:
                    if(str1 == null) {
                        if(str2 == null)
                            return 1;
                        else
                            return 0;
                    }
                    if(str1.equals(str2)) return 1;
                    return 0;
                case T_EQUALS_TO_NUMBER:
                    if(str1 == null || str2 == null) return 2;
                    // Unparseable text throws and gives 2. Double.equals treats NaN as equal to
                    // NaN and 0.0 as different from -0.0.
                    if(new Double(str1).equals(new Double(str2)))
                        return 1;
                    return 0;
                case T_LESS_THAN_STRING:
                    if(str1 == null || str2 == null) return 2;
                    // Compares UTF-16 code units and is case sensitive, so "10" is less than "9"
                    // and "Z" is less than "a".
                    if(str1.compareTo(str2) < 0) return 1;
                    return 0;
                case T_LESS_THAN_NUMBER:
                    if(str1 == null || str2 == null) return 2;
                    try {
                        Double d1 = new Double(str1);
                        Double d2 = new Double(str2);
                        // Any comparison with NaN is false, so the result is 0, not 2.
                        if(d1.doubleValue() < d2.doubleValue())
                            return 1;
                        return 0;
                    } catch(Exception exc) {
                        return 2;
                    }
                case T_GREATER_THAN_STRING:
                    if(str1 == null || str2 == null) return 2;
                    if(str1.compareTo(str2) > 0) return 1;
                    return 0;
                case T_GREATER_THAN_NUMBER:
                    if(str1 == null || str2 == null) return 2;
                    try {
                        Double d1 = new Double(str1);
                        Double d2 = new Double(str2);
                        if(d1.doubleValue() > d2.doubleValue())
                            return 1;
                        return 0;
                    } catch(Exception exc) {
                        return 2;
                    }
                case T_EQUALS_TO_OBJECT:
                    // Compares the original objects rather than their strings, so tables, vectors
                    // and arrays are compared by content.
                    return objectsEquals(data, temp_data != null ? temp_data : tdat[1]);
                case T_EQUALS_NULL:
                    if(str1 == null) return 1;
                    return 0;
                case T_IS_INTEGER:
                    if(str1 == null) return 0;
                    try {
                        // Accepts only plain int text: "1.0", "2147483648" and text with spaces
                        // all give 0.
                        new Integer(str1);
                        return 1;
                    } catch(Exception exc) {
                        return 0;
                    }
                case T_IS_FLOAT:
                    if(str1 == null) return 0;
                    try {
                        // Float parsing ignores surrounding whitespace and accepts forms such as
                        // "NaN", "1e5" and "2f". "1e40" passes as Infinity.
                        new Float(str1);
                        return 1;
                    } catch(Exception exc) {
                        // Fall back to locale-aware number format checking:
                        NumberFormat format = NumberFormat.getInstance();
                        format.setParseIntegerOnly(false);
                        ParsePosition pp = new ParsePosition(0);
                        Number number = format.parse(str1, pp);
                        // Requiring the whole string to be consumed rejects "12abc", whose parse
                        // stops after 2 of 5 characters. A value such as "1,5" can still pass in a
                        // locale that uses a decimal comma.
                        if(number != null && pp.getIndex() >= str1.length())
                            return 1;
                        return 0;
                    }
                case T_IS_DOUBLE:
                    if(str1 == null) return 0;
                    try {
                        new Double(str1);
                        return 1;
                    } catch(Exception exc) {
                        // Fall back to locale-aware number format checking:
                        NumberFormat format = NumberFormat.getInstance();
                        format.setParseIntegerOnly(false);
                        ParsePosition pp = new ParsePosition(0);
                        Number number = format.parse(str1, pp);
                        if(number != null && pp.getIndex() >= str1.length())
                            return 1;
                        return 0;
                    }
                case T_IS_INSTANCE_OF:
                    if(str1 == null) {
                        // Null data counts as an instance of a blank class name.
                        if(str2 == null || str2.trim().length() == 0) return 1;
                        return 0;
                    }
                    // Only the exact runtime class name matches, so subclasses and interfaces give
                    // 0. The reference is not trimmed.
                    if(data.getClass().getName().equals(str2)) return 1;
                    return 0;
                case T_CONTAINS_STRING:
                    if(str1 == null || str2 == null) return 2;
                    // An empty reference is contained in every string and gives 1.
                    if(str1.indexOf(str2) <= -1) return 0;
                    return 1;
                case T_IS_DATE_OR_EMPTY:
                    // Falls through on purpose, so a non-empty value gets the full date test.
                    if(str1 == null || str1.trim().length() == 0) return 1;
                    // non-empty: continue with the date test
                case T_IS_DATE:
                    // For T_IS_DATE, null data throws inside the inner try and gives 0. An invalid
                    // pattern also gives 0, not 2.
                    if(str2 == null) return 2;
                    try {
                        // Leading or trailing blanks make the value fail rather than being
                        // skipped.
                        if(str1.trim().length() != str1.length()) return 0;
                        SimpleDateFormat sdf = new SimpleDateFormat(str2);
                        // Non-lenient parsing rejects impossible dates such as day 30 of February
                        // instead of rolling them over.
                        sdf.setLenient(false);
                        ParsePosition pp = new ParsePosition(0);
                        Date date = sdf.parse(str1, pp);
                        // The parser stops where the pattern ends, so text after the date fails
                        // the test.
                        if(date != null && pp.getIndex() >= str1.length())
                            return 1;
                        return 0;
                    } catch(Exception exc) { }
                    return 0;
                case T_IS_NOT_EMPTY_STRING:
                    if(str1 == null) return 0;
                    if(str1.trim().length() > 0) return 1;
                    return 0;
            }
        } catch(Exception exc2) {
            return 2;
        }
        // Reached only for a type code with no matching case.
        return 2;
    }

    /** Help-method checking obj1.equals(obj2) in all cases (from null test to array recursive tests).
     */
    protected int objectsEquals(Object obj1, Object obj2) {
        // Returns 1 or 0 in the same code scheme as doTest, so the result can be returned
        // directly.
        if(obj1 == obj2) return 1;
        if(obj1 == null || obj2 == null) return 0;
        if(obj1.equals(obj2)) return 1;
        if(obj1 instanceof Hashtable && obj2 instanceof Hashtable) {
            // Compare tables:
            Hashtable h1 = (Hashtable) obj1;
            Hashtable h2 = (Hashtable) obj2;
            // Hashtable values are never null, so a key missing from h2 yields null and fails the
            // comparison.
            if(h1.size() != h2.size()) return 0;
            for(Enumeration keys = h1.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                if(objectsEquals(h1.get(key), h2.get(key)) != 1)
                    return 0;
            }
            return 1;
        } else
        if(obj1 instanceof Vector && obj2 instanceof Vector) {
            // Compare vectors:
            int len = ((Vector) obj1).size();
            if(len != ((Vector) obj2).size()) return 0;
            for(int i = 0; i < len; i++) {
                if(objectsEquals(((Vector) obj1).elementAt(i), ((Vector) obj2).elementAt(i)) != 1)
                    return 0;
            }
            return 1;
        } else
        if(obj1.getClass().isArray() && obj2.getClass().isArray()) {
            int len = Array.getLength(obj1);
            if(len != Array.getLength(obj2)) return 0;
            for(int i = 0; i < len; i++) {
                if(objectsEquals(Array.get(obj1, i), Array.get(obj2, i)) != 1)
                    return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Returns the names of events I plan to receive.
     */
    public String[] getReceivableMAWTEvents() {
        // For each test key, the key itself plus "<key>=false" and "<key>=true" are added below.
        String[] ret = new String[] {"ERROR", "SETTEMPDATA", "TESTMEMORY", "RESETTEMPDATA"};
        String[] other = super.getReceivableMAWTEvents();
        ret = (String[]) Tools.concatenate(other, ret);
        if(tests == null) return ret;
        // Add all possible tests' names:
        Enumeration eventPrefixes = tests.keys(); // events supported by this bean
        Vector nel = new Vector();
        while (eventPrefixes.hasMoreElements()) {
            String ep = eventPrefixes.nextElement().toString();
            nel.addElement(ep);
            nel.addElement(ep + "=false");
            nel.addElement(ep + "=true");
        }
        int nn = nel.size();
        String[] nela = new String[nn];
        nel.copyInto(nela);
        Tools.sortStrings(nela, 0, // start at 0 for complete sorting...
            nn - 1 // stop at last array element
        );
        ret = (String[]) Tools.concatenate(ret, nela);
        return ret;
    }

    /**
     * Reacts to incoming MAWTEvents.
     *
     * @param ev is the received event.
     */
    public void react(MAWTEvent ev) {
        // Without a test table, every event goes to the superclass unchanged.
        if(tests == null) {
            super.react(ev);
            return;
        }
        if(ev.eventname.equals("SETTEMPDATA")) {
            // The stored value serves as the reference for the next test only (see doTest).
            tempData = ev.data;
            react(ev, ev.data);
        } else
        if(ev.eventname.equals("RESETTEMPDATA")) {
            tempData = null; // reset the data...
            react(ev, ev.data);
        } else
        if(ev.eventname.equals("TESTMEMORY") && ev.data instanceof Hashtable) {
            // One event object is reused and changed for every result, so it carries only the
            // latest values after the loop.
            MAWTEvent nev = new MAWTEvent(this, null, null, null);
            nev.source = this; // send own events
            Hashtable data = (Hashtable) ev.data;
            Enumeration alltests = data.keys();
            boolean allok = true;
            while(alltests.hasMoreElements()) {
                Object key = alltests.nextElement();
                String key_str = key.toString();
                if(tests.get(key_str) != null) {
                    Object val = data.get(key);
                    int res = doTest(key_str, val);
                    // Errors count as failures here, and they are sent as "<key>=false" without an
                    // "ERROR" event, whatever isFalseOnErrorMode is set to.
                    if(res != 1) allok = false;
                    nev.ineventname = key_str;
                    nev.eventname = res != 1 ? key_str + "=false" : key_str + "=true";
                    nev.data = val;
                    react(nev);
                }
            }
            react(ev, allok + "");
        } else
        if(tests.get(ev.eventname) != null) {
            int res = doTest(ev.eventname, ev.data);
            if(res == 0) {
                // Result events re-enter react. Their names are not test keys, so they reach the
                // superclass.
                react(new MAWTEvent(this, ev.eventname, ev.eventname + "=false", ev.data));
            } else
            if(res == 1) {
                react(new MAWTEvent(this, ev.eventname, ev.eventname + "=true", ev.data));
            } else {
                react(new MAWTEvent(this, ev.eventname, "ERROR", ev.data));
                if(isFalseOnErrorMode)
                    react(new MAWTEvent(this, ev.eventname, ev.eventname + "=false", ev.data));
            }
            // The incoming event is passed on after its results.
            react(ev, ev.data);
        } else super.react(ev);
    }

    /**
     * From MPersistable.
     */
    public Hashtable collectCurrentValues() {
        Hashtable res = new Hashtable();
        res.put("comp.NAME", getName());
        StringBuffer sb = new StringBuffer();
        if(tests == null) tests = new Hashtable();
        Enumeration tenum = tests.keys();
        while(tenum.hasMoreElements()) {
            // Writes three lines per test: key, test name, reference. A null reference is written
            // as an empty line.
            if(sb.length() > 0) sb.append("\n");
            Object key = tenum.nextElement();
            Object val = tests.get(key);
            sb.append(key.toString()); sb.append("\n");
            sb.append(getTestName((Integer) ((Object[]) val)[0])); sb.append("\n");
            val = ((Object[]) val)[1];
            sb.append(val == null ? "" : val.toString());
        }
        System.err .println(sb.toString());
        res.put("comp.TESTDATA", sb.toString());
        return res;
    }

    /**
     * From MPersistable.
     */
    public void provideCurrentValues(Hashtable data) {
        if(data == null) return;
        try {
            setName(data.get("comp.NAME").toString());
            String[] tspez = Tools.stringToArray(data.get("comp.TESTDATA").toString());
            Hashtable td = new Hashtable();
            Hashtable rt = new Hashtable();
            // Reads the same triples. A blank or missing reference is left out, and a missing name
            // line throws and skips both setters.
            if(tspez != null) for(int i = 0; i < tspez.length; i+=3) {
                String k = tspez[i];
                // The stored name, such as "LESS THAN NUMBER", maps back to its constant in
                // setTesttable.
                td.put(k, tspez[i + 1]);
                if(tspez.length > i + 2 && tspez[i+2].trim().length() > 0)
                    rt.put(k, tspez[i + 2].trim());
            }
            // Types are set on a fresh table first, so every test starts without a reference.
            // The stored references are then filled in for the keys that have one.
            tests = null;
            setTesttable(td);
            for(Enumeration renum = rt.keys(); renum.hasMoreElements();) {
                Object rk = renum.nextElement();
                ((Object[]) tests.get(rk))[1] = rt.get(rk);
            }
        } catch(Exception ex) { ex.printStackTrace(); }
    }
}
