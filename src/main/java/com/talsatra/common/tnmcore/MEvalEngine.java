/*
 * Feeds input streams to static handler methods found by reflection. Byte streams use each byte
 * read as a code selecting a processCode<N> method; character streams use each
 * whitespace-separated word to select a processCommand<Name> method. The sequential methods queue
 * (stream, data) pairs in inputBuffer, and a single worker thread (run) drains them. The parallel
 * and wait variants run a child engine that shares the handler tables. addProcessorClass should
 * run before input arrives. evalAllData decides whether one command or every command of a stream
 * is handled.
 */
package com.talsatra.common.tnmcore;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
  Class to process data from streams with given filters
*/
public class MEvalEngine implements Runnable{

   /**
    * Maps the word after "processCommand" to its handler method.
    */
   protected Hashtable methodtable = new Hashtable();
   /**
    * Indexed by code. Slots with no handler hold Integer placeholders, so casting them to Method
    * throws, evaluateStream catches it, and that stream ends.
    */
   protected java.util.Vector methodarray = new java.util.Vector();
   /**
    * Holds stream and data objects alternately; run() removes them two at a time.
    */
   protected Vector inputBuffer = new Vector();
   protected Method defaultStreamMethod = null;
   protected Method defaultReaderMethod = null;
   protected boolean evalAllData = false;
   /**
    * Non-null while a worker drains the queue. run() clears it under the lock, so the next
    * sequential call starts a new worker.
    */
   protected Thread globalThread = null;
   /**
    * Holds the stream that last replaced the queue. Evaluation of any other stream sees this and
    * stops after its current command.
    */
   protected Object newdata = null;

   public MEvalEngine(boolean evalAllData){
      this.evalAllData = evalAllData;
   }

   public void addProcessorClass(Class cl){
      try{
         Method m[] = cl.getMethods();
         for(int i=0;i<m.length;i++){
            String name = m[i].getName();
            if(name.startsWith("processCode")){
               try{
                  // The name's numeric suffix is the code, so processCode7 fills slot 7. A
                  // non-numeric suffix throws and is caught for that method only.
                  int code = Integer.parseInt(name.substring("processCode".length()));
                  if(java.lang.reflect.Modifier.isStatic(m[i].getModifiers())){
                     Class pl[] = m[i].getParameterTypes();
                     // Handlers must be static and take two parameters: an InputStream type, then
                     // any object.
                     if((pl.length==2) && InputStream.class.isAssignableFrom(pl[0]) && Object.class.isAssignableFrom(pl[1])){
                        int ms = methodarray.size();
                        // enlarge methodarray
                        if(ms <= code){
                           // Pads with placeholders up to the code. Example: size 3 and code 5 add
                           // entries 3, 4 and 5, and slot 5 is then replaced by the method.
                           for(int j = ms;j<=code;j++)methodarray.addElement(new java.lang.Integer(j));
                        }
                        methodarray.setElementAt(m[i],code);
                     }
                  }
               }catch(Exception exc){
                  exc.printStackTrace();
               }
            }else if(name.startsWith("processCommand")){
               try{
                  if(java.lang.reflect.Modifier.isStatic(m[i].getModifiers())){
                     Class pl[] = m[i].getParameterTypes();
                     if((pl.length==2) && Reader.class.isAssignableFrom(pl[0]) && Object.class.isAssignableFrom(pl[1])){
                        // processCommandPrint is stored under "Print". A later method with the
                        // same suffix replaces the earlier one.
                        methodtable.put(name.substring("processCommand".length()),m[i]);
                     }
                  }
               }catch(Exception exc){
                  exc.printStackTrace();
               }
            }
         }
      }catch(Exception exc){
         exc.printStackTrace();
      }
   }

   /**
    * With append false, queued pairs are dropped and is becomes newdata, so a running evaluation
    * in evalAllData mode stops after its current command.
    */
   public synchronized void processInputSequential(InputStream is,Object obj,boolean append){
      if(append){
         inputBuffer.addElement(is);
         inputBuffer.addElement(obj);
      }else{
         Vector nv = new Vector();
         nv.addElement(is);
         nv.addElement(obj);
         inputBuffer = nv;
         newdata = is;
      }

      // start workerthread
      if(globalThread == null){
         globalThread = new Thread(this);
         globalThread.start();
      }
   }

   /**
    * The child shares the same handler tables but has its own queue and thread, so this engine's
    * queue is untouched.
    */
   public void processInputParallel(InputStream is,Object obj){
      MEvalEngine me = new MEvalEngine(evalAllData);
      me.methodtable = methodtable;
      me.methodarray = methodarray;
      me.inputBuffer.addElement(is);
      me.inputBuffer.addElement(obj);
      me.globalThread = new Thread(me);
      me.globalThread.start();
   }

   /**
    * Runs on the caller's thread and returns only after the stream is evaluated.
    */
   public void processInputWaitForCompletion(InputStream is,Object obj){
      MEvalEngine me = new MEvalEngine(evalAllData);
      me.methodtable = methodtable;
      me.methodarray = methodarray;
      me.inputBuffer.addElement(is);
      me.inputBuffer.addElement(obj);
      me.run();
   }

   /**
    * Same queueing as the InputStream variant; run() later picks the evaluator by the stream's
    * type.
    */
   public synchronized void processInputSequential(Reader is,Object obj,boolean append){
      if(append){
         inputBuffer.addElement(is);
         inputBuffer.addElement(obj);
      }else{
         Vector nv = new Vector();
         nv.addElement(is);
         nv.addElement(obj);
         inputBuffer = nv;
         newdata = is;
      }

      // start workerthread
      if(globalThread == null){
         globalThread = new Thread(this);
         globalThread.start();
      }
   }

   public void processInputParallel(Reader is,Object obj){
      MEvalEngine me = new MEvalEngine(evalAllData);
      me.methodtable = methodtable;
      me.methodarray = methodarray;
      me.inputBuffer.addElement(is);
      me.inputBuffer.addElement(obj);
      me.globalThread = new Thread(me);
      me.globalThread.start();
   }

   public void processInputWaitForCompletion(Reader is,Object obj){
      MEvalEngine me = new MEvalEngine(evalAllData);
      me.methodtable = methodtable;
      me.methodarray = methodarray;
      me.inputBuffer.addElement(is);
      me.inputBuffer.addElement(obj);
      me.run();
   }

   /**
    * Each word read (up to white space) selects a processCommand handler, which gets the reader and
    * obj and reads its own operands from the same reader. Without evalAllData only the first command
    * is handled, and end of stream ends the loop.
    */
   protected void evaluateStream(Reader is,Object obj){
      // The same argument array is reused for every handler call on this stream.
      Object arg[] = new Object[2];
      arg[0] = is;
      arg[1] = obj;

      Method m = null;
      try{
         while(true){
            StringBuffer command = new StringBuffer();
            // Skips leading white space, then collects a word; the white space that ends it is
            // consumed. For "Print hello", the handler gets the reader positioned at "hello".
            int c = is.read();
            while(c!=-1 && Character.isWhitespace((char)c))c = is.read();
            while(c!=-1 && !Character.isWhitespace((char)c)){
               command.append((char)c);
               c = is.read();
            }
            if(command.length()==0)return;
            // An unknown word leaves m null. The call then throws, the exception is printed, and
            // the stream ends.
            m = (Method)methodtable.get(command.toString());
            m.invoke(null,arg);
            if(evalAllData == false){
               return;
            }
            // stop when another stream has replaced this one
            if(is!=newdata && newdata!=null){
               // Clearing newdata here keeps the replacing stream from being stopped by this same
               // check when it runs.
               newdata = null;
               return;
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   protected void evaluateStream(InputStream is,Object obj){
      Object arg[] = new Object[2];
      arg[0] = is;
      arg[1] = obj;

      int code = 0;
      Method m = null;
      try{
         while(true){
            // Each byte 0-255 is one code; the handler reads its own operands from the same
            // stream. End of stream returns.
            code = is.read();
            if(code==-1)return;
            // A code past the table's end throws, which is caught and ends the stream.
            m = (Method)methodarray.elementAt(code);
            m.invoke(null,arg);
            if(evalAllData == false){
               return;
            }
            // stop when another stream has replaced this one
            if(is!=newdata && newdata!=null){
               newdata = null;
               return;
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Loops until the queue is empty. Pairs are taken under the lock, but evaluation runs outside
    * it, so callers can queue more input meanwhile. Streams are not closed here.
    */
   public void run(){

      Object actualstream=null,actualdata=null;
      while(true){
         synchronized(this){
            if(inputBuffer.size()==0){
               // Cleared inside the same lock as the emptiness check, so an input queued right
               // after is not left without a worker.
               globalThread = null;
               return;
            }
            actualstream = inputBuffer.firstElement();
            inputBuffer.removeElementAt(0);
            actualdata = inputBuffer.firstElement();
            inputBuffer.removeElementAt(0);
         }

         if(actualstream instanceof Reader)evaluateStream((Reader)actualstream,actualdata);
         else evaluateStream((InputStream)actualstream,actualdata);
         synchronized(this){
            // Once the replacing stream itself has finished, clearing newdata lets streams
            // appended after it run in full.
            if(newdata==actualstream)newdata = null;
         }
      }
   }
}
