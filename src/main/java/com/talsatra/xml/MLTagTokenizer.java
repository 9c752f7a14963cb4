/*
 * Splits the inside of a markup tag into its name and then alternating attribute names and values,
 * as MLNode.parseInput does with a begin tag such as a x="1" y=2. Each nextToken call consumes the
 * front of stringToParse, and nameFound together with the type of the previous token decides what
 * is read next. MLNode reads the name with nextToken before calling getAttributes, which pairs
 * each following attribute token with its value. An error sets tokenType to ERROR, drops the rest
 * of the string and is printed unless isSilent is set.
 */
package com.talsatra.xml;

import com.talsatra.common.tnmcore.Tools;

import java.util.Hashtable;

public class MLTagTokenizer {
  String stringToParse;
  protected int tokenType;
  protected boolean nameFound = false;
  protected boolean isSilent = false;

  public static int TAGNAME = -1;
  public static int ATTRIBUTE = -2;
  public static int VALUE = -3;
  public static int ERROR = -4;

  public MLTagTokenizer(String tag) {
    stringToParse = tag;
  }

  public void setSilent(boolean b) {
    isSilent = b;
  }
  
  public boolean isSilent(){
    return isSilent;
  }
  
  public int getType() {
    return tokenType;
  }
  
  /**
   * A remainder of only whitespace is cleared, so a trailing space after the last value ends the
   * loop in getAttributes.
   */
  public boolean hasMoreTokens() {
    if (stringToParse == null)
      return false;
    else if (stringToParse.trim().length() == 0) {
      stringToParse = null;
      return false;
    }
    
    return true;
  }
  
  public String nextToken() {
    if (stringToParse == null)
      return null;
    
    // After the name, an ATTRIBUTE token is followed by a value; a TAGNAME or VALUE token is
    // followed by an attribute name up to '='.
    if (nameFound) {
      if (tokenType == ATTRIBUTE) {
        int index = stringToParse.indexOf(' ');
        tokenType = VALUE;
        // The last value is the whole remainder without its surrounding quotes; an empty remainder
        // makes charAt throw, and the catch then returns an empty value, so x= gives x with "".
        if (index == -1) {
          String ret = stringToParse;
          try {
            if (ret.charAt(0) == '"')
              ret = ret.substring(1);
            if (ret.charAt(ret.length() - 1) == '"')
              ret = ret.substring(0, ret.length()-1);
          } catch (Exception e) {
          }
          stringToParse = null;
          
          return ret;
        } else {
          String ret;
          // A quoted value runs to its closing quote and may contain spaces, so "a b" y=2 gives a
          // b and leaves y=2.
          if(stringToParse.charAt(0) == '"'){
            index = stringToParse.indexOf('"', 1);
            if(index==-1){
              if (!isSilent) 
                Tools.printError(this, "Parsing failed. Missing '\"' at the end of value !");
              tokenType = ERROR;
              stringToParse = null;
              return null;
            }
            ret = stringToParse.substring(1, index);  
            stringToParse = stringToParse.substring(index + 1).trim();
          } 
          else {
            ret = stringToParse.substring(0, index);
            stringToParse = stringToParse.substring(index + 1).trim();
          }
          return ret;
        }
      } else {
        int index = stringToParse.indexOf('=');
        if (index == -1) {
          if (!isSilent) 
            Tools.printError(this, "Parsing failed. Attribute without value found !");
          tokenType = ERROR;
          stringToParse = null;
          return null;
        } else if (index == 0) {
           if (!isSilent)
            Tools.printError(this, "Parsing failed. Attribute without name found !");
          tokenType = ERROR;

          stringToParse = null;
          return null;
         } else {
          tokenType = ATTRIBUTE;
          String ret = stringToParse.substring(0, index);
          stringToParse = stringToParse.substring(index + 1).trim();
          return ret.trim();
        }
      }
    } else {
      nameFound = true;
      // The remainder after the first space is kept untrimmed, because the attribute branch trims
      // names itself.
      int index = stringToParse.indexOf(" ");
      tokenType = TAGNAME;
      if (index == -1) {
        String ret = stringToParse;
        stringToParse = null;
        return ret;
      } else {
        String ret = stringToParse.substring(0, index);
        stringToParse = stringToParse.substring(index + 1);
        return ret;
      }
    }
  }

  public Hashtable getAttributes() {
    Hashtable res = new Hashtable();
    String key = null, value = null;
    
    // A failed value comes back null with stringToParse cleared, so that pair is left out and the
    // loop ends; x="1" y=2 gives x to 1 and y to 2.
    while (hasMoreTokens()) {
      key = nextToken();
      value = nextToken();
      if (value != null)
        res.put(key, value);
    }
    
    return res;
  }
}
