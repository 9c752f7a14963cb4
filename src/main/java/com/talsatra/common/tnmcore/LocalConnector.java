/*
 * Delivers events by a direct method call to the receiver's module in the same process.
 */
package com.talsatra.common.tnmcore;

/**
  class to connect to a local module
  @see com.talsatra.common.tnmcore.Module
*/
public class LocalConnector extends Connector{

   public LocalConnector(ModuleWrapper sender,ModuleWrapper receiver){
       super(sender,receiver);
   }

   /**
    * Returns false when the receiver wrapper has no module; otherwise the module's own result.
    */
   public boolean sendMEvent(MEvent event){
      Module m = Receiver.getModule();
      if(m!=null)return m.receiveMEvent(event,this);
      else return false;
   }
   
   /**
    * Reports active unconditionally.
    */
   public boolean isActive(){
      return true;
   }
      
}
