package com.talsatra.common.tnmcore;

import java.io.Serializable;

/**
 *  MString is a serializable string holder that keeps its
 *  characters and rebuilds the String on demand
 *
 */
public class MString implements Serializable{

  static final long serialVersionUID = -6666403109675297380L;

  protected char[] chars = null;
  /**
   * This field is not serialized. After deserialization it is null, and toString() rebuilds it
   * from chars.
   */
  protected transient String string = null;

  public MString(String string){
    this.string = string;
    this.chars=new char[string.length()];
    string.getChars(0, string.length(), chars, 0);
  }
  public String toString(){ if ( string==null ){ string = new String(chars); } return string; }
}
