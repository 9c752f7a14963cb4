/*
 * Calls a reflected method over and over on a background thread, pausing wait milliseconds between
 * calls. The runner field is both the thread handle and the stop flag: run() loops while it is
 * non-null. Method and object should be set before start(); start() and stop() may then be
 * repeated to restart the loop.
 */
package com.talsatra.common.tnmcore;

/**
  Daemon thread that repeatedly invokes a method on an object
*/
public class MDaemon implements Runnable{

   /**
    * Volatile so the loop in run() sees the null written by stop() from another thread.
    */
   private transient volatile Thread runner = null;
   /**
    * Pause between calls in milliseconds; zero or less means no pause.
    */
   private long wait = 10l;

   protected transient java.lang.reflect.Method method;
   protected transient Object object;
   protected transient Object arguments[];

   public MDaemon(){
   }

   public void setWait(long wait){
      this.wait = wait;
   }

   public long getWait(){
      return wait;
   }

   /**
    * Does nothing while a runner exists, so only one thread runs until stop() clears it.
    */
   public final void start(){
      if(runner == null){
         runner = new Thread(this,"MDaemon");
         runner.start();
      }
   }

   /**
    * Blocks the caller, polling every 10 ms, until the thread dies. Called from the daemon thread
    * itself, it would wait on its own thread forever.
    */
   public final void stop(){
      if(runner!=null){
         Thread current = runner;
         runner = null;
         // wait for termination
         while(current.isAlive()){
            try{
               Thread.currentThread().sleep(10);
            }catch(Exception exc){
            }
         }
      }
   }
   
   /**
    * Clears the flag without waiting; the loop ends after the current call and sleep.
    */
   public void stopDirect(){
      runner = null;
   }

   public boolean isRunning(){
      if(runner!=null&&runner.isAlive())return true;
      else return false;
   }
   
   public Thread getDaemonThread(){
      return runner;
   }

   public final void run(){
      while(runner!=null){

         try{
            work();
         }catch(Exception exc){
            exc.printStackTrace();
            runner = null;
         }
         if(wait > 0){
            try{
               java.lang.Thread.sleep(wait);
            }catch(Exception exc){}
         }
      }
   }

   public void work(){
      try{
         if(method == null){
            Tools.printError(this,"In Daemon: Can't call method 'null' !!");
            return;
         }

         if(method == null){
            Tools.printError(this,"In Daemon: Can't call method 'null' !!");
            return;
         }

         // Without arguments an empty array is passed, so the method must then take no parameters.
         if(arguments==null)arguments = new Object[0];

         method.invoke(object,arguments);
      }catch(Throwable exc){
         if(object instanceof Class){
            Tools.printError(exc,"In Daemon: method '"+object+"."+method.getName()+"' !");
         }
      }
   }

   public void setMethod(java.lang.reflect.Method method) {
      this.method = method;
   }

   public java.lang.reflect.Method getMethod() {
      return method;
   }
   public void setObject(Object object) {
      this.object = object;
   }

   public Object getObject() {
      return object;
   }



}
