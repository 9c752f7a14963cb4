package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MSerializable;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The MTester Class describes common MTester components
 * In general the MTester is an extension of the MInvisibleComponent
 * so it has no side-look
 * MTester specifications:
 * It can contain a list of named tests, that test the data coming
 * into it with the react() method.
 * These tests can be folowing :
 *   - Stringcompare types i.e. : equals (true, false),
 *                  lessthen (true, false), greater than (true, false)
 *   - Numbercompare types i.e. : equals (true, false),
 *                  lessthen (true, false) , greater than (true, false)
 *   - Numbercheck   contained number is integer (true, false),
 *                  contained number is float (true, false),
 *                  contained number is double (true, false),
 *   - Contains- test if the input string contains short String  (true, false)
 *   - Classcompare test, if the Objects Class is exactly a specified class
 *
 *
 * Depending of the result of the test the event chain continues with true, false or ERROR
 */

public class MTester extends MInvisibleComponent 
{
/* Test types */
static final long serialVersionUID = 823914798693258858L;
public static final int T_EQUALS_TO_STRING     =0; 
public static final int T_EQUALS_TO_NUMBER     =1;
public static final int T_LESS_THAN_STRING     =2;
public static final int T_LESS_THAN_NUMBER     =3;
public static final int T_GREATER_THAN_STRING  =4;
public static final int T_GREATER_THAN_NUMBER  =5;
public static final int T_IS_INTEGER           =7;
public static final int T_IS_FLOAT             =8;
public static final int T_IS_DOUBLE            =9;
public static final int T_IS_INSTANCE_OF       =10;
public static final int T_CONTAINS_STRING      =11;

private Hashtable tests; 

private transient String currentTest;
private transient TestInfo currentTestInfo;

public Object getCurrentAddonData()
{ if(currentTestInfo != null) return currentTestInfo.testdata ; else return null; }

public void setCurrentAddonData( Object v)
{ if(currentTestInfo != null) currentTestInfo.testdata = v; }

public String getCurrentTestType()
{
 if(currentTestInfo == null) {return "";}
 try {
  // getFields also returns inherited public fields. Every public static final T_ field takes part,
  // and the first one with a matching value wins, so values must be unique.
  Field[] fields = getClass().getFields();
  for(int i = 0; i <fields.length; i++) {
  int modif = fields[i].getModifiers();
  if(
   (modif & Modifier.PUBLIC) != 0
   && (modif & Modifier.STATIC) != 0
   && (modif & Modifier.FINAL) != 0
   && fields[i].getName().startsWith ("T_")
   )
   if(fields[i].getInt(this) == currentTestInfo.testtype) return fields[i].getName().replace   ( '_', ' ' ).substring(2);
  }
 }catch(Exception exc) {Tools.printError (exc, " Exception while searching for type!");}
 return "";
 }

public void setCurrentTestType(String str)
{
 if(currentTestInfo == null) { ; }
 else {
  try {
   // Inverse of getCurrentTestType: " is float " becomes T_IS_FLOAT. An unknown name prints an
   // error and leaves the type as it was.
   str = "T_"+str.trim().toUpperCase().replace(' ', '_');
    currentTestInfo.testtype = getClass().getField( str).getInt(this);
  }catch(Exception exc) {
   Tools.printError (exc, "Unknown test type '"+str+"' !");
  }
 }
}

public void setCurrentTestName(String str) 
{ currentTest = str; 
 if(tests == null) tests = new Hashtable();
 TestInfo ti  = (TestInfo) tests.get ( str );
 // Naming an unknown test creates it with type T_EQUALS_TO_STRING and null data.
 if(ti == null) {ti = new TestInfo(); ti.testtype = T_EQUALS_TO_STRING; tests.put(str, ti);} 
 currentTestInfo = ti;
}

public void setTestNameAsRemoved ( String str)
{
 if(tests == null | str == null) return;
 // currentTest and currentTestInfo are not cleared, so the current-test setters keep editing the
 // removed entry.
 tests.remove(str);
}

public String getCurrentTestName() 
{ 
 return currentTest; 
}

/**
 *  Sets the whole building set of the MTester, the tests (a copy of the given table is kept)
 */

public void setInternalTable(Hashtable ro_tests)
{ if(ro_tests != null) tests = (Hashtable) ro_tests.clone(); }

/**
 * returns the whole building set of the MTester 
 */
public Hashtable getInternalTable()
{ return tests; }

 /*
The result of a test is passed on as one of these events:
  - the testname in combination with =true
  - the testname in combination with =false
  - ERROR
*/

/**
 * Runs the named test on the given data.
 * Returns 1 if the test succeeded, 0 if it failed and 2 on error or unknown test.
 */
public int doTest(String testname, Object obj)
{ 
if(testname == null ) return 2;
// tests must not be null here, because this line is outside the try. react checks this before
// calling.
TestInfo ti = (TestInfo) tests.get( testname );
if(ti == null ) return 2;
String str1=null, str2=null;

try {
 if(obj != null) str1 = obj.toString();
 if(ti.testdata != null) str2 = ti.testdata.toString();
 switch (ti.testtype) {
  case T_EQUALS_TO_STRING:
    if(str1==null) {if ( str2 == null ) return 1; else return 0;}
    if(str1.equals( str2)==true)  return 1;
    else return 0;

//----------------------------------------
  case T_EQUALS_TO_NUMBER:
  {if(str1 ==null || str2 ==null) return 2;
   // A non-numeric string throws inside the try and yields 2. Example: "1" and "1.0" compare
   // equal.
   if(( new Double(str1) ).equals( new Double ( str2 )))  return 1; 
   else return 0;
  }

//----------------------------------------
  case T_LESS_THAN_STRING:
    {if(str1==null || str2 ==null) return 2;
    // The comparison is lexicographic, so "10" is less than "9".
    if(str1.compareTo ( str2 ) < 0)  return 1;
    else return 0;
  }

//----------------------------------------
  case T_LESS_THAN_NUMBER:
    { if(str1==null || str2 ==null) return 2;
      try{ Double d1 = new Double ( str1 ); Double d2 = new Double( str2); return d1.doubleValue ()<d2.doubleValue()?1:0;
   }catch (Exception exc) {return 2; }
  }

//----------------------------------------
  case T_GREATER_THAN_STRING:
    {if(str1==null || str2 ==null) return 2;
    if(str1.compareTo   ( str2 ) > 0) return 1;
    else return 0;
  }

//----------------------------------------
  case T_GREATER_THAN_NUMBER:
    {if(str1==null || str2 ==null) return 2;
      try{ Double d1 = new Double ( str1 ); Double d2 = new Double( str2); return d1.doubleValue ()>d2.doubleValue()?1:0;
   }catch (Exception exc) {return 2; }
  }

//----------------------------------------
  case T_IS_INTEGER:
  // A null input counts as "not a number" and yields 0, not 2.
  if(str1==null ) return 0;
  {try{new Integer ( str1 ); return 1; }
     catch(Exception exc) {return 0;}
   }

//----------------------------------------
  case T_IS_FLOAT:
  if(str1==null ) return 0;
  {try{new Float ( str1 ); return 1; }
      catch(Exception exc) {return 0;}
 }

//----------------------------------------
  case T_IS_DOUBLE:
  if(str1==null ) return 0;
  {try{new Double ( str1 ); return 1; }
    catch(Exception exc) {return 0;}
 }

//----------------------------------------
 case T_IS_INSTANCE_OF:
   // A null input matches a null or blank class name.
   if(str1==null) return (str2==null)?1:(str2.trim().length() == 0)?1:0;
   // Only an exact class-name match counts, so subclasses give 0.
   if((obj.getClass().getName()).equals(str2))return 1;
   else return 0;

//----------------------------------------
  case T_CONTAINS_STRING:
    {if(str1==null || str2 ==null) return 2;
    return (str1.indexOf  (   str2  )>-1) ? 1: 0;
    }
 
  // Unknown types, including value 6, which no constant uses, give 2.
  default: return 2;
  }// end switch
 }
  catch(Exception exc) {return 2;}
}


public String[] getReceivableMAWTEvents()
{
String[] ret = {"ERROR"};
String[] other = super.getReceivableMAWTEvents();
ret =   (String[]) Tools.concatenate( other, ret);
if(tests == null) return ret;
Enumeration nen = tests.keys();
 Vector nel = new Vector();
 while(nen.hasMoreElements()) {
  // Each test can emit three events: its plain name, name=false and name=true.
  String ep = nen.nextElement().toString();
  nel.addElement( ep);
  nel.addElement( ep +"=false");
  nel.addElement( ep +"=true");
 }
int nn = nel.size();
String[] nela = new String[nn];
nel.copyInto( nela );
ret =  (String[]) Tools.concatenate ( ret, nela );
return ret;
}


public void react(MAWTEvent ev )
{
 if(tests == null) {super.react(ev); return;}
 // An event whose name is a test name runs that test on the event's data.
 if(tests.get(ev.eventname) != null) {  
  int res = doTest(ev.eventname, ev.data);

  if(res == 0) this.react(new MAWTEvent(this, ev.eventname, ev.eventname +"=false", ev.data));
  else if(res==1) this.react(new MAWTEvent(this, ev.eventname, ev.eventname +"=true", ev.data));
   else {this.react(new MAWTEvent(this, ev.eventname , "ERROR", ev.data)); }
  // first the test result is passed on, then the event itself
  this.react(ev, ev.data);
 }
 else super.react(ev);
}

class TestInfo implements MSerializable
{public int testtype; public Object testdata; }

}
