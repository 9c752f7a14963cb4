/*
 * An event that carries a numeric log level and a message text, along with the source given to
 * MEvent.
 */
package com.talsatra.common.tnmcore;

/**
  Event to log messages in the modulesystem
*/
public class LogEvent extends MEvent{
    
    private int loglevel;
    private String message;
       
    public LogEvent(int loglevel,String message,Object source){
       super(source);
       this.loglevel = loglevel;
       this.message = message;
    }
    
    public int getLogLevel(){
       return loglevel;
    }
    
    public String getMessage(){
       return message;
    }
    
    /**
     * When the source is not a Module, the cast fails and the source's toString() is used instead.
     * A null source makes that fallback throw.
     */
    public String getModuleName(){
       try{
          return ((Module)getSource()).getModuleName();
       }catch(Exception exc){
          return getSource().toString();
       }
    }
    
}
