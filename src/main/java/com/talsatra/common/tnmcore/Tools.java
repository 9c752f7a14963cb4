package com.talsatra.common.tnmcore;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class contains many tools
 */
public class Tools
{
    public static  Properties properties = new Properties();
    public static  PrintWriter output          = null;

    public static  Object     primaryListener  = null;
    public static  Object     secondaryListener= null;

    private static Class[]    reactType        = {MAWTEvent.class};
    private static String     tnmdateformat    = "yyyy-MM-dd-kk-mm-ss";

    private static String     scottyVersion = "";     // will be filled after first call of getScottyVersion

    public static String getScottyVersion() {

        if ("".equals(Tools.scottyVersion))
        {
            try
            {
                Class sc = Class.forName("com.talsatra.scotty.Scotty");
                Tools.scottyVersion = sc.getField("SCOTTYVERSION").get(null).toString();
            }
            catch (Exception e)
            {
                Tools.scottyVersion = null;
            }
        }

        return scottyVersion;
    }

    public static byte[] UNZIPByteArray(byte[] src)
    {
        try {
            ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(src));
            ZipEntry ze = zin.getNextEntry();
            int length = (int)ze.getSize();
            if (length > 0)
            {
                byte[] result = new byte[length];
                int off = 0, n;
                while (off < length && (n = zin.read(result,off,length-off)) > 0) off += n;
                zin.close();
                return result;
            }
            // size unknown: read byte by byte
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try
            {
                int r = 0;
                while ((r = zin.read()) > -1) bout.write((byte)r);
                zin.close();
            }
            catch (Exception ex)
            {
            }
            return bout.toByteArray();
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    public static byte[] ZIPByteArray(byte[] src)
    {
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ZipOutputStream zout = new ZipOutputStream(bout);
            ZipEntry ze;
            zout.putNextEntry(ze = new ZipEntry("TNMSOFTWAREGMBH"));
            ze.setSize(src.length);
            zout.write(src,0,src.length);
            zout.closeEntry();
            zout.flush();
            zout.close();
            return bout.toByteArray();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String resolveURL(String url, MLayoutComponent comp) {
			try {
				new URL(url);
				return url;
			} catch (Exception e) {}
			try {
				Applet app = (Applet)comp.getActualConfiguration().get("ACTUALAPPLET");
				URL document_base = null;
				if (app != null) {
					document_base = app.getDocumentBase();
				} else {
					document_base = (URL)comp.getActualConfiguration().get("DOCUMENTBASE");
				}
				int port = document_base.getPort();
				String port_str = (port == -1) ? "" : ":" + port;
				String separator = (document_base.getProtocol().equals("file")) ? ":" : "://";
				String url_new = resolveURL(url,document_base.getProtocol() + separator + document_base.getHost() + port_str, document_base.toString());
				if (url_new != null) return url_new;
			} catch (Throwable e1) {}
			try {
				File f = new File(url);
				url = new URL("file:" + f.getAbsolutePath()).toString();
				return url;
			} catch (Exception e1) {
			}
			return null;
    }

    public static String resolveURL(String url, String server, String docbase) {
			try {
				new URL(url);
				return url;
			} catch (Exception e) {}
			try {
				String url_new;
				url = url.trim();
				if (url.startsWith("/")) {
					// absolute Pfad in Servername
					url_new = server + url;
				} else {
					url_new = new URL(new URL(docbase),url).toString();
				}
				new URL(url_new);
				return url_new;
			} catch (Exception exc) {}
			return null;
    }


    /** converts a object to a byte stream
      * @param src the object
      * @return byte stream
    */
    public static byte[] objectToByteArray(Object src){
      try {
        return (byte[])src;
      } catch (Exception ex) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(out);
            oo.writeObject(src);
            oo.close();
            out.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
      }
    }

    /** converts a byte stream to a object
      * @param data the byte stream
      * @return object
    */
    public static Object byteArrayToObject(byte[] data){
        try {
            java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(data);
            ObjectInputStream oi = new ObjectInputStream(in);
            Object res = oi.readObject();
            oi.close();
            in.close();
            return res;
        } catch (Throwable e) {
            return null;
        }
    }

    /** clone a object
      * @param src the origin
      * @return duplicated object
    */
    public static Object cloneObject(Object src){
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(out);
            oo.writeObject(src);
            oo.close();
            out.close();

            System.err.println("cloneObject = "+out.size());

            java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(out.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(in);
            Object res = oi.readObject();
            oi.close();
            in.close();

            System.err.println("Object wieder gelesen !");

            return res;
        } catch (Exception e) {
            if (e instanceof java.io.OptionalDataException) System.err.println("EOF is "+((OptionalDataException)e).eof);
            printError(e,"Can't clone object "+src+" !");
            e.printStackTrace();
            return null;
        }
    }

    /** convert a enumeration to a array
      * @param e enumeration
      * @return array
    */
    public static Object[] arrayFromEnumeration(Enumeration e){
      Vector v = new Vector();
      while (e.hasMoreElements()) v.addElement(e.nextElement());
      Object[] res = new Object[v.size()];
      v.copyInto(res);
      return res;
    }

    /** convert a enumeration to a String array
      * each element is converted to a string by <code>.toString()</code>
      * @param e enumeration
      * @return String array
    */
    public static String[] stringArrayFromEnumeration(Enumeration e){
      Vector v = new Vector();
      while (e.hasMoreElements()) v.addElement(e.nextElement().toString());
      String[] res = new String[v.size()];
      v.copyInto(res);
      return res;
    }

    /** convert a string to a String array
      * token delimed by new line ('\n')
      * @param text string with token to split
      * @return String array
    */
    public static String[] stringToArray(Object text){
      try {
        Vector buff = new Vector();
        String text_str = text.toString();
        if (text_str.length() > 0 && text_str.charAt(text_str.length()-1) == '\n') text_str+='\n';
        BufferedReader r = new BufferedReader(new StringReader(text_str));
        String line = null;
        while ((line = r.readLine()) != null) {
          buff.addElement(line);
        }
        String[] ntext = new String[buff.size()];
        buff.copyInto(ntext);
        return ntext;
      } catch (Exception e) {
        return null;
      }
    }

    /** concatenate elements of Object[] with delimeter string as String
      * @param dat elements to concatenate
      * @param delim delimeter between
      * @return concatenated String or null (if error :!)
    */
    public static String arrayToString(Object[] dat,String delim){
      try {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < dat.length;i++){
              if (i > 0) sb.append(delim);
              sb.append(dat[i]);
          }
          return sb.toString();
      } catch (Exception e) {
        return null;
      }
    }

    /** concatenate elements of Vector with delimeter string as String
      * @param dat elements to concatenate
      * @param delim delimeter between
      * @return concatenated String or null (if error :!)
    */
    public static String vectorToString(Vector dat,String delim){
      try {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < dat.size();i++){
              if (i > 0) sb.append(delim);
              sb.append(dat.elementAt(i).toString());
          }
          return sb.toString();
      } catch (Exception e) {
        return null;
      }
    }

    /** split a string by whitespace
      * @param text string with token to split
      * @return String array
    */
    public static String[] splitString(Object text){
      try {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(text.toString());
        while (st.hasMoreElements()) {
          String token = st.nextToken();
          if (token.charAt(0) == '"') {
                  token = token.substring(1);
                  while (!token.endsWith("\"") && st.hasMoreElements()) {
                      token += " "+st.nextToken();
                  }
                  int last_char_index = token.length() -1;
                  if (token.charAt(last_char_index) == '"') token = token.substring(0,last_char_index);
          } else if (token.charAt(0) == '\\'){
            for (int i = 1; i < token.length(); i++) {
              if (token.charAt(i) == '"') {token = token.substring(1);break;}
              else if (token.charAt(i) != '\\') break;
            }
          }
          v.addElement(token);
        }
        String[] ntext = new String[v.size()];
        v.copyInto(ntext);
        return ntext;
      } catch (Exception e) {
        return null;
      }
    }

    /** replaces all whitespaces (space, tab ,newline, carriage-return,...) of a string by a space
     * @param str a string
     * @return the converted string or the null-string (if input-string was null)
     */
    public static String removeWhitespaces(String str){
        if (str==null)
            return null;
        StringBuffer strbuf = new StringBuffer();
        int len = str.length(); for (int i=0; i<len; i++){
            if (Character.isWhitespace(str.charAt(i)) == true) strbuf.append(' ');
            else strbuf.append(str.charAt(i));
        }
        return strbuf.toString();
    }

    /**
     * this method converts primitive objects (object not memory) into a Wrapper
     * if the object is no primitive type only the reference will be returned
     * @param obj the object to convert (can be any Object)
     * @return the created wrapper if the object obj is primitive or the object reference
     */
    public static Object primitiveToWrapper(Object obj){
        if (obj==null)
            return null;
        if (obj.getClass().isPrimitive()==false)
            return obj;
        try{
            // for integer (lowercase) fix int -> integer
            String name = obj.getClass().getName();
            if (name.equals("int")) name = "integer";
            Object[] args = {obj};
            Class[] argsTypes = {obj.getClass()};
            //create correct wrapper
            Constructor wrapper = Class.forName("java.lang."+name.substring(0,1).toUpperCase()+name.substring(1)).getConstructor(argsTypes);
            return wrapper.newInstance(args);
        } catch (Exception exc) {
            System.out.println("Error: Can't create wrapper for '"+obj+"'!");
            return null;
        }
    }

    /**
     * this method converts the wrapper-obj into the classname of the primitive type
     * @param obj object to convert
     * @return classname of the primitive as class
     */
    public static Class getWrapperToPrimitive(Object obj){
        if (obj==null) return null;
        Class primType;
        Class obj_cl = obj.getClass();
        try{
            primType = (Class)obj_cl.getField("TYPE").get(obj);
            return primType;
            } catch (Exception exc) {
        }
        return obj_cl;
    }

    /** concatenate array1 + array2
      * @param array1 head part of new array, can be null => return array2
      * @param array2 tail part of new array, can be null
      * @return new array with concatenated elements
    */
    public static Object[] concatenate(Object[] array1, Object[] array2){
      if (array1 == null && array2 == null) return null;
      if (array1 == null){
          array1 = array2;
          array2 = new Object[0];
      }
      if (array2 == null) array2 = new Object[0];
      Class type = array1.getClass().getComponentType();
      Object[] dest = (Object[])Array.newInstance( type, array1.length+array2.length);
      for (int i= 0; i < array1.length; i++){
        dest[i] = array1[i];
      }
      for (int i= 0; i < array2.length; i++){
        dest[array1.length+i] = array2[i];
      }
      return dest;
    }

    /** concatenate source1 + source2
      *    source1 can be a Vector or a Java Object array
      *    source2 must be the same type as source1, can be null
      *    if source1 is instance of Vector than a new Vector is returned
      * @param source1 head part of new concatenated array/vector, can be null => return source2
      * @param source2 tail part of new concatenated array/vector, can be null
      * @return new array/vector with concatenated elements
      */
    public static Object concatenate(Object source1, Object source2){
        if (source1 == null && source2 == null) return null;
        if (source1 == null) source1 = source2;
        if (source1 instanceof Vector) {
            Vector dest = new Vector();
            if (source2 == null) source2 = new Vector();
            int len = ((Vector)source1).size();
            for (int i= 0; i < len; i++){
                dest.addElement(((Vector)source1).elementAt(i));
            }
            len = ((Vector)source2).size();
            for (int i= 0; i < len; i++){
                dest.addElement(((Vector)source2).elementAt(i));
            }
            return dest;
        }
        Class type = source1.getClass().getComponentType();
        if (source2 == null) source2 = Array.newInstance( type, 0);
        Object dest = Array.newInstance( type, Array.getLength(source1)+Array.getLength(source2));
        for (int i= 0; i < Array.getLength(source1); i++){
            Array.set(dest,i,Array.get(source1, i));
        }
        for (int i= 0; i < Array.getLength(source2); i++){
            Array.set(dest,Array.getLength(source1)+i,Array.get(source2, i));
        }
        return dest;
    }


    /** remove elem from array, the checking is done by != between elements
      * @param array array for removeing elem
      * @param elem element to remove
      * @return new array without elem
    */
    public static Object[] removeElement(Object[] array, Object elem){
            if (array==null) return null;
            if (array.length==0) return array;
            Class type = array.getClass().getComponentType();
            int i=0, j=0;; Object[] array_new = (Object[])Array.newInstance( type, array.length-1);
            while (j < array_new.length) {
              if (array[i] != elem || i != j) array_new[j] = array[i]; else j--;
              i++; j++;
            }
            if (i == j && array[i] != elem) return array;
            return array_new;
    }

    /** remove element at index
      * @param array array for removeing elem
      * @param index element to remove
      * @return new array without elem
    */
    public static Object[] removeElement(Object[] array, int index){
            if (array==null) return null;
            if (array.length==0) return array;
            if (index >= array.length || index < 0) return array;
            Class type = array.getClass().getComponentType();
            int i=0, j=0;; Object[] array_new = (Object[])Array.newInstance( type, array.length-1);
            while (j < array_new.length) {
              if (index != i) array_new[j] = array[i]; else j--;
              i++; j++;
            }
            return array_new;
    }


    /** write a log message in error category
    */
    public static void printError(Object obj,String comment) {
        println("Error: "+comment);
        if (obj instanceof Throwable) println("   "+obj);
    }

    public static void printErrorStack(Object obj,String comment) {
        if (comment != null) println("Error: "+comment);
        if (obj instanceof Throwable){
            if (output != null){
                ((Throwable)obj).printStackTrace(output);
                output.flush();
            } else ((Throwable)obj).printStackTrace();
    }
    }

    /** write a log message in warning category
    */
    public static void printWarning(Object obj,String comment) {
        println("Warning: "+comment);
        if (obj instanceof Throwable) println("   "+obj);
    }

    /** write a log message in info category
    */
    public static void printInfo(Object obj,String comment) {
        println("Info: "+comment);
        if (obj instanceof Throwable) println("   "+obj);
    }

    /** write a log message in debug category
    */
    public static void printDebug(Object obj,String comment) {
        println("Debug: "+obj+":"+comment);
    }

    /** System.out.println Object
    */
    public static void println(Object obj) {
        if (output != null){
            output.println(""+obj);
            if (output != null) output.flush();
        } else System.err.println(""+obj);
    }

    /** returns the index of the obj or -1 if not found
      * @param arr the arrayobject
      * @param obj the object search for in arr
      * @return index of obj in arr, otherwise -1
      */
    public static int indexOf(Object[] arr, Object obj){
        if (arr==null)
            return -1;
        for (int i=0; i<arr.length; i++){
            if (arr[i].equals(obj))
                return i;
        }
        return -1;
    }

    /** is the performance over Numbers and Strings it is not generic !!!
      * @param tosort array for sorting
      * @param data additional array to tosort (often tosort is part of data)
    */
    public static void sortBubble(Object[] tosort, Object[] data){
      if (tosort == null || tosort.length <= 1) return;
      double n_value;
      Date d_value;
      boolean isNum = tosort[0] instanceof Number, isDate = tosort[0] instanceof Date;
      for (int i = 1; i < tosort.length && !(isNum||isDate);i++){
        isNum = tosort[i] instanceof Number; isDate = tosort[i] instanceof Date;
      }
      for (int i = 0; i < tosort.length; i++) {
        for (int j = i + 1; j <tosort.length; j++) {
          n_value = isNum ? (tosort[i] == null ? 0.0 : ((Number)tosort[i]).doubleValue()):0.0;
          d_value = isDate ? (Date)tosort[i] : null ;
          if ((tosort[j] != null || tosort[i] != null)&&
              (tosort[j] == null ||
                (isNum && ((Number)tosort[j]).doubleValue() < n_value) ||
                (isDate && (d_value != null) && ((Date)tosort[j]).before(d_value)) ||
                (!isNum && !isDate && (tosort[j]!=null) && (tosort[i]!=null) && ((String)tosort[j]).compareTo((String)tosort[i]) < 0)
              ))
          {
            Object swap;
            swap = tosort[j]; tosort[j] = tosort[i]; tosort[i] = swap;
            if (data != null) {
              swap = data[j]; data[j] = data[i]; data[i] = swap;
            }
          }
        }
      }
    }

    /** sorts elements between start and stop
      * @param tosort array for sorting
      * @param data additional array to tosort (often tosort is part of data)
      * @param start index start sorting
      * @param stop index stop sorting
    */
    public static void sort(Object[] tosort,Object[] data,int start,int stop){
      int    lo = start;
      int    hi = stop;
      if( stop > start) {
        Object  T;
        Object d;
        Object mid = tosort[ (start + stop)/2 ];
        double mv;
        boolean isNum = mid instanceof Number, isDate = mid instanceof Date;

        while ( lo <= hi ) {
          if (isNum) {
            mv = ((Number)mid).doubleValue();
            while ( (lo < stop) && (tosort[lo] == null || ((Number)tosort[lo]).doubleValue() <  mv)) lo++ ;
          } else if (isDate) {
            while ( (lo < stop) && (tosort[lo] == null || ((Date)tosort[lo]).before((Date)mid))) lo++;
          } else {
            if (mid != null) while ( (lo < stop) && (tosort[lo] == null || ((String)tosort[lo]).compareTo((String)mid) <  0)) lo++;
          }

          if (isNum) {
            mv = ((Number)mid).doubleValue();
            while ( (hi > start) && (tosort[hi] != null && mv <  ((Number)tosort[hi]).doubleValue())) hi-- ;
          } else if (isDate) {
            while ( (hi > start) && (tosort[hi] != null && ((Date)mid).before((Date)tosort[hi]))) hi--;
          } else {
            while ( (hi > start) && (tosort[hi] != null && (mid == null || ((String)mid).compareTo((String)tosort[hi]) <  0))) hi--;
          }

          if( lo <= hi ) {
            T = tosort[lo]; tosort[lo] = tosort[hi]; tosort[hi] = T;
            if (data != null) {
              d = data[lo]; data[lo] = data[hi]; data[hi] = d;
            }
            lo++;
            hi--;
          }
        }
        if( start < hi ) sort( tosort, data, start, hi );
        if( lo < stop  ) sort( tosort, data, lo, stop );
      }
    }

    /** sorts elements between start and stop ALPAHBETIC CASE-SENSITIVE
      * @param names array of Strings to be sorted
      * @param start index start sorting
      * @param stop index stop sorting
    */

        public static void sortStrings(String[] names,int start,int stop) {
      Tools.sort(names,null,start,stop);
    }

    public static boolean isEventOk(MAWTEvent ev, String method) {
        boolean ok = isEventOk(primaryListener,method,ev);
        if (ok == false) return false;
        return isEventOk(secondaryListener, method, ev);
    }

    protected static boolean isEventOk(Object object, String method, MAWTEvent ev) {
        if (object == null) return true;
        Object ret = null;
        try {
            ret = object.getClass().getMethod(method,reactType).invoke(object,new MAWTEvent[]{ev});
        } catch (Throwable e) {
        }
        if (ret == null) return true;
        return new Boolean(ret.toString()).booleanValue();
    }

    /** converts a <code>Date</code> to a <code>String</code> with default
        *   date.
        * @param date Date to convert
        * @return converted date as String
    */
    public static String dateToString(Date date) {
        return dateToString(date,tnmdateformat);
    }

    /** converts a <code>String</code> to <code>Date</code> with default 
        *   date format
        * @param date Date as String to convert
        * @return converted String as Date
    */
    public static Date stringToDate(String date) {
        return stringToDate(date,tnmdateformat);
    }

    /** converts a <code>Date</code> to a <code>String</code> with given
      *   date format
      * @param date Date to convert
      * @param dateformat date format
    */
    public static String dateToString(Date date,String dateformat){
      if (date == null) return "";
      return new SimpleDateFormat(dateformat).format(date);
    }

    /** converts a <code>String</code> to <code>Date</code> with given
      *   dateformat
      * @param date String to convert to Date
      * @param dateformat date format
    */
    public static Date stringToDate(String date,String dateformat){
      if (date == null) return null;
      if (date.trim().length() == 0) return stringToDate(dateToString(new Date(),dateformat),dateformat);
      try {
          return new SimpleDateFormat(dateformat).parse(date,new ParsePosition(0));
      } catch (Exception e) {
        return null;
      }
    }

    public static String[] removeDuplicateStrings(String[] names){
        if (names == null) return null;
        Vector res = new Vector();
        Hashtable tab = new Hashtable();
        for (int i =0; i< names.length; i++){
            if (tab.get(names[i]) == null){
                tab.put(names[i],names[i]);
                res.addElement(names[i]);
            }
        }
        String[] r = new String[res.size()];
        res.copyInto(r);
        return r;
    }

}
