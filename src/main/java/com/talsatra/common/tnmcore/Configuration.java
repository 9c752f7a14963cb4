/*
 * Holds string-keyed settings in a Hashtable and moves them between memory, key=value text and a
 * zip stream whose single entry is the serialized object. On reading, a string source is tried
 * first as a URL and then as a file path. A name ending in .prop is parsed as text, and anything
 * else is deserialized from the zip form. URL reads go through getAuthorizedInputStream, which
 * adds the static Authorization and User-Agent values. Failures are not thrown: methods return
 * null or a partial result and record the exception in the static lastException, which the
 * configuration readers and writers reset on entry.
 */
package com.talsatra.common.tnmcore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Configuration implements Serializable {
    static final long serialVersionUID = 7516765174265087811L;

    /**
     * Maps a source string to the Configuration last read from it; readCachedConfiguration creates
     * it when it is still null.
     */
    private static Hashtable configcache = null;
    public static Exception lastException = null;

    /**
     * Process-wide current configuration, set by setActual and read by getActual and
     * getActualValue.
     */
    private static Configuration actual = null;

    private Hashtable configuration = new Hashtable();

    public static String httpAuthorization = null;  // null or the value of an Authorization header
    public static String httpUserAgent = null;      // null or the value of a User-Agent header


    public static Configuration readConfiguration(URL url) {
        lastException = null;
        try {
            // getFile is the path plus any query, so a query after .prop sends the source to the
            // zip reader.
            if (url.getFile().endsWith(".prop")) return readConfigurationFromProperties(url);
            else return readConfiguration(getAuthorizedInputStream(url));
        }
        catch (Exception e) { lastException = e; e.printStackTrace(); return null; }
    }

    public static Configuration readConfigurationFromProperties(InputStream ins) {
        return readConfigurationFromProperties(ins, true);
    }

    /**
     * In multiple mode a repeated key collects its values in a Vector in file order, so a=1, a=2,
     * a=3 gives [1, 2, 3]; otherwise the last line wins. Lines starting with # are skipped, as are
     * lines whose = is missing or comes first. An exception stops reading but still returns what
     * was parsed so far, not null.
     */
    public static Configuration readConfigurationFromProperties(InputStream ins, boolean isMultipleMode) {
        lastException = null;
        Configuration cfg = new Configuration();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(ins));

            String line = null;
            while ((line=br.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#")) {
                    int separator = line.indexOf("=");
                    if (separator < 1) continue;
                    String key = line.substring(0,separator).trim();
                    String value = line.substring(separator+1).trim();

                    Object existing = cfg.get(key);
                    if (existing!=null && isMultipleMode) {   // hat bereits Einträge
                        if (existing instanceof Vector) {
                            ((Vector)existing).addElement(value);
                        } else {
                            Vector values = new Vector();
                            values.addElement(existing);
                            values.addElement(value);
                            cfg.put(key, values);
                        }
                    }
                    else cfg.put(key, value);  // neuer Eintrag
                }
            }
            br.close();
        }
        catch (Exception e) { lastException = e; System.out.println("error reading properties"); }

        return cfg;
    }

    /**
     * Unlike the stream variant, a failure to open the URL yields null rather than an empty
     * configuration.
     */
    private static Configuration readConfigurationFromProperties(URL url) {
        lastException = null;
        try {
            InputStream ins = getAuthorizedInputStream(url);
            Configuration cfg = readConfigurationFromProperties(ins);
            ins.close();
            return cfg;
        }
        catch (Exception e) {
            lastException = e; System.err.println("error reading properties from "+url); return null;
        }
    }


    public static void clearConfigurationCache() {
        configcache = new Hashtable();
    }

    /**
     * With forcenew the source is reread and the cached entry replaced; otherwise only a cache
     * miss reads. A failed reread returns null but leaves the older cached entry in place.
     */
    public static synchronized Configuration readCachedConfiguration(String fn, boolean forcenew) {
        lastException = null;
        if (configcache == null)  configcache = new Hashtable();

        Configuration cfg = null;

        if (forcenew) {
            cfg = readConfiguration(fn);
            if (cfg != null) configcache.put(fn, cfg);
        }
        else {
            cfg = (Configuration)configcache.get(fn);
            if (cfg == null) {
                cfg = readConfiguration(fn);
                if (cfg != null) configcache.put(fn, cfg);
            }
        }
        // Callers get the object returned by Tools.cloneObject instead of the cached instance.
        if (cfg !=null) cfg = (Configuration)Tools.cloneObject(cfg);
        return cfg;
    }

    public static Configuration readConfiguration(InputStream instream) {
        lastException = null;
        Configuration res = null;
        try {
            ZipInputStream zin = new ZipInputStream(instream); // dekomprimiere...
            ZipEntry ze = zin.getNextEntry();
            // getSize returns -1 when the entry header carries no size. A stream with no entry
            // leaves ze null, which ends in the catch with null returned.
            int length = (int)ze.getSize();

            if (length > 0) { // entry size is known, read the whole entry first
            byte[] data = new byte[length];
            int count = 0;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends; a short entry leaves trailing zeros.
            while (count < length) {
                int n = zin.read(data, count, length - count);
                if (n < 0) break;
                count += n;
            }
            zin.close();

            ByteArrayInputStream dataIn = new ByteArrayInputStream(data);
            ObjectInputStream objin = new ObjectInputStream(dataIn);
            res = (Configuration)objin.readObject();
            objin.close();

            } else {
             // Without a known size, the object stream reads straight from the zip stream, which
             // reports end of data at the end of the entry.
             ObjectInputStream objin = new ObjectInputStream(zin);
             res = (Configuration)objin.readObject();
             objin.close();
             zin.close();
            }
        }
        catch (Exception e) {
        lastException = e;
        Tools.printErrorStack(e, "Error  while reading configuration !");
        System.out.println(e);
        e.printStackTrace();
    }
        catch (Throwable exc) {
           // Errors that are not Exceptions are only printed; lastException stays null and null is
           // returned.
           Tools.printError(exc, "While reading configuration");
        }
        return res;
    }


    /** src may be an URL or an filename
     */
    public static Configuration readConfiguration(String src) {
        lastException = null;
        if (src != null) src = src.trim();

        try {
            // Only a string the URL constructor rejects, such as conf/app.cfg without a scheme,
            // falls back to a file. A valid URL whose read fails returns null without trying a
            // file.
            URL url = new URL(src);
            return readConfiguration(url);
        }
        catch (Exception e) {
            try {
                if (src.endsWith(".prop")) return readConfigurationFromProperties(new URL("FILE:"+src));
                FileInputStream fi = new FileInputStream(src);
                Configuration res = readConfiguration(fi);
                fi.close();
                return res;
            }
            catch (Exception ex) {
                // Reports the URL error for ordinary names and the file error for .prop names.
                lastException = e;
                if (src != null && src.endsWith(".prop")) lastException = ex;
                return null;
            }
        }
    }

    public static void setActual(Configuration cfg) {
        actual = cfg;
    }

    public static Configuration getActual() {
        return actual;
    }

    public static Object getActualValue(String key, Object defaultvalue) {
        if (actual == null) return defaultvalue;
        return actual.get(key, defaultvalue);
    }

    public Configuration() {
    }

    /**
     * A failed read leaves c null; the NullPointerException that follows is caught, and the table
     * stays empty.
     */
    public Configuration(String name) {
        super();

        lastException = null;
        try {
            Configuration c = readConfiguration(new URL(name));
            configuration = c.configuration;
        }
        catch (Exception e) {
            lastException = e;
            System.err.println("error while reading configuration");
        }
    }

    public Enumeration keys() {
        return configuration.keys();
    }

    /**
     * Rebuilds each table into a fresh Hashtable sized to its entry count plus two, handling
     * nested Configuration values first. The recursion skips only a direct self-reference.
     */
    private static void optimize(Configuration con) {
        Hashtable copy = new Hashtable(con.configuration.size()+2);

        for (Enumeration keys = con.configuration.keys(); keys.hasMoreElements(); ) {
            String key = (String)keys.nextElement();
            Object data = con.configuration.get(key);
            if (data instanceof Configuration && data != con) optimize((Configuration)data);
            copy.put(key,data);
        }

        con.configuration = copy;
    }

    public void storeConfiguration(OutputStream out) {
        lastException = null;
        try {
            // The version string goes into this object's own table, so it remains after storing.
            String sv = Tools.getScottyVersion();
            if(sv != null)
            configuration.put("SCOTTYVERSION", sv);

            optimize(this);

            ZipOutputStream zout = new ZipOutputStream(out);
            ZipEntry ze;
            zout.putNextEntry(ze = new ZipEntry("TNMSOFTWAREGMBH"));

            // Serializing into memory first gives the byte count, which is set as the entry size
            // so readConfiguration can take its known-size path.
            ByteArrayOutputStream b_out = new ByteArrayOutputStream();
            ObjectOutputStream objout = new ObjectOutputStream(b_out);
            objout.writeObject(this);
            objout.flush();
            objout.close();

            byte[] data = b_out.toByteArray();
            ze.setSize(data.length);

            zout.write(data, 0, data.length);
            zout.closeEntry();
            zout.flush();
            zout.finish();

            // The caller's stream is closed here, so nothing can be written to it after this call.
            try {
                out.flush();
                out.close();
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        catch (Exception e) { System.err.println("Can't store configuration"); lastException = e; e.printStackTrace(); }
    }

    public void storeConfiguration(String file) {
        lastException = null;
        if (file == null) return;
        if (file.endsWith(".prop")) {
            try {
                // Values are written with toString, so reading the file back yields strings or
                // Vectors of strings whatever their original types. The header line starts with #
                // and is skipped on reading.
                FileWriter fw = new FileWriter(file);
                fw.write("# TNM Property-File\n");
                Enumeration cenum = configuration.keys();
                while (cenum.hasMoreElements()) {
                    Object key = cenum.nextElement();
                    Object val = configuration.get(key);
                    // a repeated key, read into a Vector, is written as one line per value again
                    Object[] vals = (val instanceof Vector) ? ((Vector)val).toArray() : new Object[] {val};
                    for (int i = 0; i < vals.length; i++) {
                        fw.write(key.toString());
                        fw.write("=");
                        fw.write(vals[i].toString());
                        fw.write("\n");
                    }
                }
                fw.close();
                return;
            }
            catch (Exception e) { System.err.println("Can't store configuration."); lastException = e; }
        }
        else {
            try {
                FileOutputStream out = new FileOutputStream(file);
                storeConfiguration(out);
                out.close();
            }
            catch (Exception e) { e.printStackTrace(); System.err.println("Can't store configuration"); lastException = e; }
        }
    }

    public void put(String key, Object value) {
        if (value == null || key == null) return;  // null keys and values are not stored
        configuration.put(key, value);
    }

    public Object get(String key) {
        if (key != null) return configuration.get(key);
        return null;
    }

    /**
     * A missing key stores the default, so later plain get calls find it. A null default stores
     * nothing and null is returned.
     */
    public Object get(String key, Object defaultvalue) {
        Object res = get(key);

        if (res == null) {
            put(key, defaultvalue);
            return defaultvalue;
        }
        return res;
    }

    public void mergeConfiguration(URL url) {
        Configuration c = readConfiguration(url);

        if (c != null) mergeConfiguration(c);
    }

    /**
     * Entries from c replace entries with the same key; the value objects are shared, not copied.
     */
    public void mergeConfiguration(Configuration c) {
        for (Enumeration keys = c.configuration.keys(); keys.hasMoreElements(); ) {
            String key = (String)keys.nextElement();
            Object data = c.configuration.get(key);
            put(key, data);
        }
    }

    /**
     * The given table is used directly, so a later change through either reference is seen by
     * both.
     */
    public void setInternalTable(Hashtable htable) {
        if (htable != null)
            configuration = htable;
    }

    public Hashtable getInternalTable() {
        return configuration;
    }

    /**
     * A failed read gives null, which put ignores, so no entry is added.
     */
    public void addConfiguration(String name, URL url) {
        Configuration c = readConfiguration(url);
        put(name, c);
    }

    public static byte[] readDataFromURL(URL url) throws IOException {
        byte[] res = (byte[])null;
        InputStream in = getAuthorizedInputStream(url);
        res = in.readAllBytes();
        in.close();
        return res;
    }


    /** generates a configuration object from a given object.
        The name of the get() methods (without the first "get" 3 characters)
        will be used as the key value.
        input:
            <code>Object</code> instance to be analyzed and generate out of it a configuration object.
        output:
            <code>Configuration</code> object
        <br/><em>Usage</em>
        <pre>Configuration.generateConfigurationFromObject(this);</pre>
    */
    public static Configuration generateConfigurationFromObject(Object obj) {
        lastException = null;
        Configuration config = new Configuration();
        try {
         Class cl = obj.getClass();
         Object[] arg = new Object[0];

            // Each public no-argument method whose name starts with get, from the object's class
            // up to Object, stores its result under the name without get. For example, getName()
            // becomes key Name, and Object.getClass() adds key Class. put drops null results, and
            // any exception ends the walk with the entries gathered so far.
            while (cl!=null) {
                Method [] m = cl.getDeclaredMethods();
                for (int i=0; i<m.length; i++) {
                    if (m[i].getName().startsWith("get") &&
                       m[i].getParameterTypes().length==0 &&
                       Modifier.isPublic(m[i].getModifiers())
                    )
                       config.put( (m[i].getName()).substring(3), m[i].invoke(obj, arg) );
                }
                cl = cl.getSuperclass();
            }
        }

        catch (Exception e) { lastException=e; }

        return config;
    }


    /**
        Removes entries given in the <code>String</code> array from the currently stored list.
        <br/><em>Usage</em>
        <pre>  Configuration config = new Configuration();
                <em>String[] remove = {"yourkey1", "yourkey2"};
                config.removeEntries(remove);</em>
        </pre>
    */
    public void removeEntries(String[] keys) {
        for (int i = 0 ; i < keys.length ; i++) {
            configuration.remove(keys[i]);
        }
    }

    // calls set<key>(value) on the object for every entry; the setter may take a primitive or a
    // supertype of the value
    public void applyToObject(Object obj) {
        Enumeration e = configuration.keys();
        Object[] vals = new Object[1];

        while (e.hasMoreElements()) {
            try {
                String name = e.nextElement().toString();
                Object val  = get(name);
                vals[0] = val;
                // Statement resolves set<name> at run time, so key Name calls setName(value). A
                // key without a matching setter only records lastException, and the loop goes on.
                new java.beans.Statement(obj, "set"+name, vals).execute();
            }
            catch (Exception ex) {
                lastException = ex;
            }
        }
    }

    /** sets http authorization and agent if necessary and connect to it
    */
    public static InputStream getAuthorizedInputStream(URL url) throws IOException {
        // Request properties have to be set before getInputStream connects, so the headers come
        // first.
        URLConnection uc = url.openConnection();

        // sets http authorization and agent if necessary
        if (httpAuthorization != null)
            uc.setRequestProperty("Authorization", httpAuthorization);
        if (httpUserAgent != null)
            uc.setRequestProperty("User-Agent", httpUserAgent);

        return uc.getInputStream();
    }
}
