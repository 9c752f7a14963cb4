/*
 * Fills in installation templates. main collects values for ROOT, UROOT, JAVAHOME, PS and MAIL,
 * plus HOST when the host name lookup succeeds, then walks the working directory tree. Each file
 * ending in .ptempl is copied line by line to the same path without that ending, with every
 * @@@KEY@@@ marker replaced by its value. Keys missing from the table become DEFAULT.
 */
package com.talsatra.scotty;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Hashtable;

public class patch {

  private static final void processFile(File f,Hashtable template){
    BufferedReader br = null;
    BufferedWriter bw = null;
    try {
      br = new BufferedReader(new FileReader(f));
      String nf = f.getAbsolutePath();
      // Example: conf/server.xml.ptempl is written to conf/server.xml, which is overwritten if it
      // already exists.
      nf = nf.substring(0,nf.length()-".ptempl".length());
      System.out.println("Configuring file: " + nf);
      bw = new BufferedWriter(new FileWriter(nf));
      String line = "";
      while((line = br.readLine()) != null){
        int pos = 1;
        // replace every @@@KEY@@@ with its value from the template table
        while((pos = line.indexOf("@@@")) > -1){
          int endp = line.indexOf("@@@",pos+4);
          String key = line.substring(pos+3,endp);
          String val = (String)template.get(key);
          if(val == null){
            System.out.println(key + " not found");
            val = "DEFAULT";
          }
          StringBuffer sb = new StringBuffer(line.substring(0,pos));
          sb.append(val);
          // Skips the key plus both three-character markers. Example: in "x@@@PS@@@y", pos is 1
          // and key is "PS", so the text resumes at index 1 + 2 + 6 = 9, giving "x" + value + "y".
          sb.append(line.substring(pos + key.length() + 6));
          line = sb.toString();
        }
        bw.write(line);
        bw.newLine();
      }
      bw.flush();
      bw.close();
      br.close();
    }
    catch(Exception e){
      e.printStackTrace();
    }
    finally {
      // The finally block closes both streams even when an exception stops the copy part-way.
      try { if(bw != null) bw.close(); } catch(Exception e){}
      try { if(br != null) br.close(); } catch(Exception e){}
    }
  }

  private static final void processDirectory(String dir,Hashtable template){
    try {
      File dirf = new File(dir);
      String[] fl = dirf.list();
      for(int i = 0;i < fl.length;i++){
        File current = new File(dirf,fl[i]);
        if(current.isDirectory()){
          // Subdirectories are handled depth-first with the same table.
          processDirectory(current.getAbsolutePath(),template);
        }
        else
          if(fl[i].endsWith(".ptempl"))
            processFile(current,template);
      }
    }
    catch(Exception e){}
  }

  private static void addData(Hashtable ht,String key,String value){
    System.out.println(key + " = " + value);
    ht.put(key,value);
  }

  public static void main(String[] arg){
    System.out.println("Installation procedure starting ...");
    Hashtable data = new Hashtable();
    addData(data,"ROOT",System.getProperty("user.dir"));
    // Example: C:\scotty becomes C:/scotty.
    addData(data,"UROOT",System.getProperty("user.dir").replace('\\','/'));
    addData(data,"JAVAHOME",System.getProperty("java.home"));
    addData(data,"PS",File.separator);
    String host = "";
    try {
      host = InetAddress.getLocalHost().getHostName();
      addData(data,"HOST",host);
    }
    catch(Exception e){
      // After a failed lookup HOST is not added, so its markers become DEFAULT, while MAIL still
      // uses "localhost".
      host = "localhost";
    }
    addData(data,"MAIL",System.getProperty("user.name") + "@" + host);
    processDirectory(System.getProperty("user.dir"),data);
  }
}
