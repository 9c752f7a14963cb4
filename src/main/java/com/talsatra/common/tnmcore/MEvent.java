/*
 * Base event that only stores the source object passed at construction; LogEvent builds on it.
 */
package com.talsatra.common.tnmcore;

import java.io.Serializable;

/**
  Base class for data events
*/
public class MEvent implements MMessage,Serializable{
   
   private Object Source;
    
   public MEvent(Object source){
      Source = source;
   }
    
   public Object getSource(){
      return Source;
   }
}
