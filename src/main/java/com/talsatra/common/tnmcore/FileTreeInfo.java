/*
 * Builds a table from each plain file's path, relative to a root directory, to its last-modified
 * time and SHA-1 digest, and compares two such tables. checkTree() must run on both trees before
 * diff(). diff() fills four transient lists, and printDifferences() and update() read those lists,
 * so both must be called after diff(). main shows the order: scan the first tree, print it, scan
 * the second tree, diff, print.
 */
package com.talsatra.common.tnmcore;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  Class to manage files on the filesystem
*/
public class FileTreeInfo{

   /**
    * Keys are paths relative to rootdir, joined with File.separator. Values are two-element arrays
    * {Long modification time, byte[] digest or null}.
    */
   protected Hashtable fileinfo = new Hashtable();
   protected File rootdir;

   /**
    * Together with the next three lists, this stays null until diff() runs, so printDifferences()
    * or update() called earlier throws NullPointerException.
    */
   protected transient java.util.Vector notfound;
   protected transient java.util.Vector samedata;
   protected transient java.util.Vector differentdata;
   protected transient java.util.Vector notinother;

   public FileTreeInfo(String name){
      try{
         // Creating the File does not check that the path exists. A missing directory shows up
         // later, when checkTree() gets null from rootdir.list() and records nothing.
         rootdir = new File(name);
      }catch(Exception exc){
         System.out.println("file not found : "+name);
      }
   }

   /**
    * Recurses into directories and records only plain files. A file that cannot be read is
    * recorded without a digest, so diff() counts it as different, not as missing.
    */
   protected void checkTree(String keyname){

      try{
         File af = new File(rootdir,keyname);
         if(af.isDirectory()){
            // If the directory cannot be listed, list() gives null and fl.length throws. The catch
            // below then records nothing, because af is not a plain file.
            String fl[]  = af.list();
            for(int i=0;i<fl.length;i++){
               // Keys grow one level per recursion, so file b.txt inside a top-level directory a
               // becomes "a" + separator + "b.txt".
               checkTree(keyname+File.separator+fl[i]);
            }
         }else{
            long mtime = af.lastModified();
            // The whole file is loaded into one buffer sized from its length before hashing.
            byte data[] = new byte[(int)af.length()];
            FileInputStream fi = new FileInputStream(af);
            fi.read(data);
            fi.close();
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(data);
            byte[] hash = sha.digest();

            Object dat[] = new Object[2];
            dat[0] = new Long(mtime);
            dat[1] = hash;
            fileinfo.put(keyname,dat);
         }
      }catch(Exception exc){
         File af = new File(rootdir,keyname);
         // Only plain files get a fallback entry. It keeps the time but stores a null digest.
         if(af.isFile())fileinfo.put(keyname,new Object[]{new Long(af.lastModified()),null});
      }
   }

   public void printInfo(){

      Enumeration tenum = fileinfo.keys();
      while(tenum.hasMoreElements()){
         String name = (String)tenum.nextElement();
         Object dat[] = (Object[])fileinfo.get(name);
         // The hash size prints 20 for a SHA-1 digest and 0 for a file that could not be read.
         System.out.println(name+" last modified: "+(new Date(((Long)dat[0]).longValue()))+" hashsize: "+(dat[1]==null?0:((byte[])dat[1]).length));
      }
   }

   public void printDifferences(){
      System.out.println("Not found:");
      for(int i=0;i<notfound.size();i++){
         System.out.println(notfound.elementAt(i));
      }
      System.out.println("Same:");
      for(int i=0;i<samedata.size();i++){
         System.out.println(samedata.elementAt(i));
      }
      System.out.println("Differentdata:");
      for(int i=0;i<differentdata.size();i++){
         System.out.println(differentdata.elementAt(i));
      }
      System.out.println("Not in other:");
      for(int i=0;i<notinother.size();i++){
         System.out.println(notinother.elementAt(i));
      }
   }

   /**
    * Entry point for a scan: it recurses from each top-level name and returns without recording
    * anything when rootdir cannot be listed.
    */
   public void checkTree(){
      String dir[] = rootdir.list();
      if(dir == null)return;
      for(int i=0;i<dir.length;i++){
         checkTree(dir[i]);
      }
   }

   /**
    * Returns true only when both digests exist and match byte for byte, so two unreadable files
    * always count as different.
    */
   protected boolean compareIfEqual(byte digest1[],byte digest2[]){
      boolean res = true;

      if(digest1!=null && digest2!=null){
         if(digest1.length != digest2.length)return false;
         for(int i=0;i<digest1.length;i++)if(digest1[i] != digest2[i])return false;
      }else return false;
      return res;
   }

   /**
    * Names from other go to notfound if absent here, to samedata if the digests match, and to
    * differentdata otherwise; modification times are not compared. A second pass lists names only
    * here in notinother. Example: this {a,b}, other {b,c}, b identical, gives notfound [c],
    * samedata [b], notinother [a].
    */
   public void diff(FileTreeInfo other){

      // Fresh lists on every call keep repeated diffs from adding to earlier results.
      notfound = new java.util.Vector();
      samedata = new java.util.Vector();
      differentdata = new java.util.Vector();
      notinother = new java.util.Vector();

      // search for all files from the other dir
      Enumeration otherfiles = other.fileinfo.keys();

      while(otherfiles.hasMoreElements()){
         String othername = (String)otherfiles.nextElement();
         Object otherdata[] = (Object[])other.fileinfo.get(othername);
         Object thisdata[] = (Object[])fileinfo.get(othername);

         if(thisdata == null){
            notfound.addElement(othername);
         }else if(compareIfEqual((byte[])otherdata[1],(byte[])thisdata[1])){
            samedata.addElement(othername);
         }else{
            differentdata.addElement(othername);
         }
      }

      // search for all files from this dir
      Enumeration thisfiles = fileinfo.keys();

      while(thisfiles.hasMoreElements()){
         Object key = thisfiles.nextElement();
         Object otherdata = other.fileinfo.get(key);
         if(otherdata == null)notinother.addElement(key);
      }

   }
   
   protected boolean fileNewer(String name,FileTreeInfo other){
      Object thisdat[] = (Object[])fileinfo.get(name);
      Object otherdat[] = (Object[])other.fileinfo.get(name);
      if((thisdat!=null)&&(otherdat!=null))return true;
      else return false;
   }
   

   /**
    * With delete set, files listed in notinother are removed under this tree's rootdir. Setting test
    * only logs the names and leaves the disk untouched.
    */
   public void update(boolean test,
                      boolean log,
                      boolean delete,
                      boolean overwrite,
                      boolean overwriteifnewer,
                      FileTreeInfo otherinfo,
                      Hashtable otherdata){

      // Depends on the lists from an earlier diff(). Any exception is printed and ends the update.
      try{
         if(delete){
            if(log)System.out.println("Removing files");
            for(int i=0;i<notinother.size();i++){
               // The relative names are resolved against this tree's root, so deletions hit only
               // this side.
               File f = new File(rootdir,notinother.elementAt(i).toString());
               if(log)System.out.println("Removing: "+f);
               if(!test)f.delete();
            }
         }

         if(overwriteifnewer){
            for(int i=0;i<differentdata.size();i++){
               System.out.println(differentdata.elementAt(i));
            }
            return;
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }
   
   /**
    * Needs two root paths as arguments. All differences are reported from the first tree's point
    * of view.
    */
   public static void main(String arg[]){
      FileTreeInfo fi = new FileTreeInfo(arg[0]);
      fi.checkTree();
      fi.printInfo();
      FileTreeInfo fi2 = new FileTreeInfo(arg[1]);
      fi2.checkTree();
      fi.diff(fi2);
      fi.printDifferences();
   }
}
