package com.talsatra.common.ibt;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This small java bean encapsulates some features to access the file system. In particular
 * the java bean can be used to write or read a textfile to/from the file system or it can read
 * files or directories or some properties of them.<br>
 *
 */
public class FileBean extends MInvisiblePlugin
{
  static final long serialVersionUID = -4909355002842646379L;
  /* The name of the file. This filename must be valid on the target system. If the java bean
     runs within an appletviewer some file system operations do not work properly because
     access the file system is a dangerous operation. */
  private String filename = "";

  /* The following constants are used to identify the operation which have to be carried out
     by the java bean. They are used internally.*/
  public final static int F_CREATE_FILE        = 0;
  public final static int F_READ_FILE          = 1;
  public final static int F_APPEND_TO_FILE     = 2;
  public final static int F_DELETE_FILE        = 3;
  public final static int F_LIST_DIRECTORY     = 4;
  public final static int F_CREATE_DIRECTORIES = 5;
  public final static int F_RENAME_FILE        = 6;
  public final static int F_MOVE_FILE          = 7;

  /* The current mode which was defined by using the property CurrentMode. */
  private int     mode = F_CREATE_FILE;
  /* The java bean deletes the filename really. */
  private boolean deletereally = false;
  /* Use binary access to the filename. This can be set by the property Binary. */
  private boolean binary = false;
  /* The CleanUp mode can be set. This property defines a time in seconds. This is the minimal
     time that have to pass before the java bean deletes a file in a directory. */
  private int  cleanupinterval = 60;
  /* During recursive removal of directories and files the current operation can be canceled
     by this flag. It is set after an according event was processed. */
  private transient boolean canceloperation = false;
  /* During recursive removal of directories and files this flag is set if all remaining
     entries may be deleted without asking again. */
  private transient boolean yesall = false;
  /* During reading and writing binaries it can be prevented to do a compression by this flag.*/
  private boolean dontunzip = false;

  protected boolean createDirUsedCounter = false;

  protected int[] listDirectoryFormat =null;
  protected String fileDateFormat = null;

  /**
   * The filename includes the URL of the filename to read. The should be already global
   * on the target system to avoid problems with the access of the system file.
   * @param filename  
   */
  public void setFileName(String filename){
    if(filename==null) this.filename = "";
    else               this.filename = filename;
  }
  public String getFileName(){
    return filename;
  }
  /**
   * Set a clean up interval time for the CleanUpDirectory operation. This intervall defines the
   * time in seconds for a minimal age for deleting files. The default for instance is 60,
   * that means a file will be deleted not before 60 seconds have past since its last
   * modification date.
   */
  public void setCleanUpTime(int dur){
    if(dur>0) cleanupinterval = dur;
  }
  public int getCleanUpTime(){
    return cleanupinterval;
  }
  /**
   * Set the flag to delete files really.
   */
  public void setDeleteReally(boolean del){
    deletereally = del;
  }
  public boolean getDeleteReally(){
    return deletereally;
  }
  /**
   * Set the binary mode. This means that instead of writing or reading text strings it will
   * be distinguished between java objects as byte arrays and files. Objects will be zipped
   * to avoid disk space.
   * @param m boolean value to switch on or switch off the binary mode.
   */
  public void setBinaryMode(boolean m){
    binary = m;
  }
  public boolean isBinaryMode(){
    return binary;
  }

  /**
   * Turn on or turn off the automatic naming of a directory if an old
   * directory exists before introowriting whiothout delete it.
   * @param createDirUsedCounter  
   */
  public void setCreateDirUsedCounter(boolean createDirUsedCounter){
    this.createDirUsedCounter = createDirUsedCounter;
  }
  public boolean isCreateDirUsedCounter(){
    return createDirUsedCounter;
  }

  /**
   * Set the format which is used to list a directory. Following column types are supported:<br>
   * <code>FileName</code>,<br>
   * <code>FileDate</code>,<br>
   * <code>Directory</code>,<br>
   * <code>Attributes</code>,<br>
   * <code>Size</code><br>
   * These column types can be order as required in a simple string array with a newline as
   * delimiter.
   * @param format order of the column types.
   */
  public void setListDirectoryFormatAsString(String format){
    String format_arr[] = Tools.stringToArray(format);
    Vector format_int = new Vector();
    for(int i=0; i<format_arr.length;i++){
      if("FileName".equals(format_arr[i])){
        format_int.addElement(new Integer(0));
        continue;
      }
      else if("FileDate".equals(format_arr[i])){
        format_int.addElement(new Integer(1));
        continue;
      }
      else if("Directory".equals(format_arr[i])){
        format_int.addElement(new Integer(2));
        continue;
      }
      else if("Attributes".equals(format_arr[i])){
        format_int.addElement(new Integer(3));
        continue;
      }
      else if("Size".equals(format_arr[i])){
        format_int.addElement(new Integer(4));
        continue;
      }
    }
    if(format_int.size()!=0){
      listDirectoryFormat = new int[format_int.size()];
      for(int i=0; i<listDirectoryFormat.length;i++){
        listDirectoryFormat[i] = ((Integer) format_int.elementAt(i)).intValue();
      }
    }
    else{
      listDirectoryFormat = new int[]{0};
    }
  }
  public String getListDirectoryFormatAsString(){
    if(listDirectoryFormat==null) return  "FileName";
    StringBuffer sb = new StringBuffer();
    for(int i=0; i<listDirectoryFormat.length;i++){
      if(i>0) sb.append('\n');
      if(     listDirectoryFormat[i] == 0) sb.append("FileName");
      else if(listDirectoryFormat[i] == 1) sb.append("FileDate");
      else if(listDirectoryFormat[i] == 2) sb.append("Directory");
      else if(listDirectoryFormat[i] == 3) sb.append("Attributes");
      else if(listDirectoryFormat[i] == 4) sb.append("Size");
    }
    return sb.toString();
  }

  /**
   * In zip mode the data will be compressed. It is possible to disbale this mode by
   * specifying false.
   * @param onoff true for data compression, false for ignore compression.
   */
  public void setZIPMode(boolean onoff){
    dontunzip = !onoff;
  }
  public boolean isZIPMode(){
    return !dontunzip;
  }
  
  //-------------methods to handle the properties---------------------------------------------
  /**
   * This method reads the current filename.
   */
  public Object mgetFilename(Object dat){
    return getFileName();
  }
  /**
   * This method returns the name of the file without its path.
   */
  public Object mreactGETABSOLUTENAME(Object dat){
    return new File(filename).getName();
  }

  /**
   * try to give the absolute path name of the file.
   */
  public Object mreactGETABSOLUTEPATH(Object dat){
     return new File(filename).getAbsolutePath();
  }

  /**
   * try to give the canonical path name of the file.
   */
  public Object mreactGETCANONICALPATH(Object dat){
    try{
      return new File(filename).getCanonicalPath();
    }
    catch(Exception exc){
      Tools.printError(exc, "In GETCANONICALPATH");
      return null;
    }
  }

  /**
   * This method gets the absolute parent path name to this file.
   * @return parent
   */
  public Object mreactGETABSOLUTEPARENT(Object dat){
    return (new File(new File(filename).getAbsoluteFile().getParent())).getAbsolutePath();
  }

  /**
   * This method gets the canonical parent path name to this file.
   * @return parent
   */
  public Object mreactGETCANONICALPARENT(Object dat){
    try{
      return (new File(new File(filename).getAbsoluteFile().getParent())).getCanonicalPath();
    }
    catch(Exception exc){
      Tools.printError(exc, "In GETCANONICALPATH");
      return null;
    }
  }
  /**
   * This method sets the filename.
   */
  public Object msetFilename(Object name){
    if(name!=null) setFileName(name.toString());
    else           setFileName("");
    return name;
  }
  /**
   * A specific mode of the filename bean can be defined.
   */
  public Object msetCurrentMode(Object mode){
    if(mode!=null)setCurrentFilemode(mode.toString());
    return mode;
  }
  public Object mgetCurrentMode(Object obj){
    return getCurrentFilemode();
  }
  /**
   * Define the current mode for the java bean. The mode is used to identify the action which
   * have to be performed. The mode is given by the name of one of the following constants
   * without the prefix "F_", where blanks may be used instead of underscores:<br>
   * F_READ_FILE          (read filename from file system),<br>
   * F_APPEND_TO_FILE     (append text data to filename),<br>
   * F_CREATE_FILE        (write textdata to file system),<br>
   * F_DELETE_FILE        (delete filename on the filesystem),<br>
   * F_LIST_DIRECTORY     (show the content of a directory),<br>
   * F_CREATE_DIRECTORIES (create a directory),<br>
   * F_RENAME_FILE        (rename the file within its directory),<br>
   * F_MOVE_FILE          (move the file to a new path).<br>
   * @param mode the mode of this java bean to define which operation have to be carried out.
   */
  public void setCurrentFilemode(String mode){
    try{
        if(mode==null) return;
		String str = "F_"+mode.trim().toUpperCase().replace(' ','_');
		this.mode =  getClass().getField(str).getInt(this);
	}
	catch(Exception exc){
      Tools.printError(exc, "Unknown test type '"+mode+"' !");
	}
  }

  /**
   * Returning the current mode of this file bean.
   * @return String the result.
   */
  public String getCurrentFilemode(){
    try{
      Field fields[] = this.getClass().getFields();
      for(int i=0; i<fields.length; i++){
        int modif = fields[i].getModifiers();
        if( (modif&Modifier.PUBLIC)!=0 && (modif&Modifier.STATIC)!=0 &&
            (modif&Modifier.FINAL)!=0 && fields[i].getName().startsWith("F_") &&
            fields[i].getInt(this)==mode) return fields[i].getName().replace('_',' ').substring(2);
      }
    }
    catch(Exception exc){
      Tools.printError(exc, " Exception while searching for type!");
    }
    return "";
  }

  /**
   * Lock a file. A lock file is written. At the moment the creation of the file is not an
   * atomic operation. This can be a problem at the moment. A lock file older than a minute is
   * left from a run that ended without unlocking, and is taken over.
   * @param file filename which should be locked.
   * @return boolean true if the lock could be done, false if not.
   */
  static public boolean lockFile(String file){
    File lockfile = new File(file+".lock");
    boolean canLock=false;
    while(lockfile.exists() && lockfile.lastModified() > System.currentTimeMillis()-60000){
      try{Thread.sleep(300);}
      catch(Exception exc){
      }
    }
    try{
      FileWriter fw = new FileWriter(lockfile);
      fw.write("LOCK",0,4);
      fw.flush();
      fw.close();
      canLock = true;
    }
    catch(Exception exc){
    }
    return canLock;
  }
  /**
  * remove the lock file.
  */
  static public boolean unlockFile(String file){
    try{
      File lockfile = new File(file+".lock");
      lockfile.delete();
    }
    catch(Exception exc){
    }
    return true;
  }

  /**
   * The method mreactappendToFilename is used to add a string to the filename. A new filename
   * with the old name and the abstract path will be created. If the parameter is null the
   * operation will be skipped. Note that the filename is not used for file system access. It
   * will be used for checking the existence of a file or for writing or reading in text or
   * binary mode.
   * @parameter item the function will modify only the filename. But it will not access the
   *             file system.
   */

  public Object mreactappendToFilename(Object data){
    if(data!=null){
      String f = data.toString();
      f = f.replace('/',File.separatorChar);
      f = f.replace('\\',File.separatorChar);
      if(filename!=null) filename = (new File(new File(filename), f).toString());
      else               filename = f;
    };
    return data;
  }
  /**
   * This function tests whether a file exits. If the file does not exists the event
   * 'fileExists=false' will be trigger. If the file exists the event 'fileExists=true'
   * will be triggered.
   */
  public Object mreactfileExists(Object data){
    File file = new File(filename);
    if(file.exists()) mreact("fileExists=true",data);
    else              mreact("fileExists=false",data);
    return data;
  }
  /**
   * This method can be used to tell the java bean a subdirectory which have to be used
   * for reading and writing files.
   */
  public Object mreactchangeDirectory(Object data){
    if(data!=null){
      try{
        String fn = data.toString().trim();
        File current_file = new File(filename);
        // for the case that the filename points to a file take the parent
        if(!current_file.isDirectory() && current_file.exists()){
          current_file = new File(current_file.getParent());
        }

        if(fn.equals("..")){
          if(current_file.getParent()!=null) filename = (new File(current_file.getParent())).getCanonicalPath();
          return data;
        }
        File new_file = new File(current_file,fn);

        if(!new_file.exists()){
          new_file = new File(fn);
        }
        if(new_file.exists()){
          if(!new_file.isDirectory()){
            // the new file is not a directory, take the parent
            new_file = new File(new_file.getParent());
          }
          filename = new_file.getCanonicalPath();
        }
      }
      catch(Exception exc){
        Tools.printErrorStack(exc, "Can't change directory to '"+data+"'");
      }
    }
    return data;
  }
  /**
   * True will be returned if the current filename points to a directory, false if
   * the filename points to a file.
   */
  public Object mreactIsDirectory(Object data){
    File f = new File(filename);
    return new Boolean(f.isDirectory());
  }

  /**
   * Return the byte length of the file. The filesystem must support access to that file.
   * If there is a problem the java bean returns -1.
   */
  public Object mreactGetFileSize(Object data){
    File f = new File(filename);
    if(!f.exists()){
      return new Long(-1);
    }
    return new Long(f.length());
  }
  /**
   * Try to return a list with the available root devices.
   */
  public Object mreactGetDeviceList(Object nothing){
    StringBuffer strbuf = new StringBuffer();
    // try to get the root devices with a new approach of the Java.io package
    try{
      Method m = File.class.getMethod("listRoots");
      if(m!=null){
        File roots[] = (File[])m.invoke(null);
        for(int i=0; i<roots.length; i++){
          if(i>0) strbuf.append('\n');
String path = roots[i].getAbsolutePath();
          strbuf.append(path);
        }
      }
    }
    catch(Exception exc){
    }
    if(strbuf.length()==0){
      try{
        // use the current path name to get all root devices
        String path = (new File("")).getCanonicalPath().toUpperCase();
        if(path.length()>1 && path.charAt(1)==':' && path.charAt(0)>='A' && path.charAt(0)<='Z'){
          strbuf.append("A:\\");
          // now look for valid characters other than A
          for(char letter='B'; letter<='Z'; letter++){
            // look for valid character
            File f = new File(letter+":\\");
            if(f.exists() && f.canRead()){
              strbuf.append('\n');
              strbuf.append(f.getAbsolutePath());
            }
          }
        }
      }
      catch(Exception exc){
      }
    }
    try{
      if(strbuf.length()==0) strbuf.append("/");
      if(System.getProperty("user.home")!=null){
        strbuf.append('\n');
        strbuf.append(System.getProperty("user.home"));
      }
      if(System.getProperty("user.dir")!=null){
        strbuf.append('\n');
        strbuf.append(System.getProperty("user.dir"));
      }
      if(System.getProperty("java.home")!=null){
        strbuf.append('\n');
        strbuf.append(System.getProperty("java.home"));
      }
      if(System.getProperty("java.io.tmpdir")!=null){
        strbuf.append('\n');
        strbuf.append(System.getProperty("java.io.tmpdir"));
      }
      return strbuf.toString();
    }
    catch(Exception exc){
      // assume that "/" will work
      return "/";
    }
  }

  /**
   * Deletes all filename if they are older than the given cleanup seconds. This must be
   * defined before using this method. Use the property CleanUpTime. In contrast to other
   * methods a filename directory is required not a special filename.
   */
  public Object mreactCleanUpDirectory(Object data){
    if(filename.length()==0) return data;
    File f = new File(filename).getAbsoluteFile();
    if(!f.isDirectory()){
      f = new File(f.getParent());
    }
    String fi[] = f.list();
    if(fi==null) return data;
    long current = System.currentTimeMillis();
    for(int i=0; i<fi.length; i++){
      File cf = new File(f, fi[i]);
      if(current-cf.lastModified() > 1000L*cleanupinterval){
        if(deletereally){
          try{cf.delete();}
          catch(Exception exc){
            // ignore this
          }
        }
        else{
          Tools.printInfo(null, "delete "+cf);
        }
      }
    }
    return data;
  }

  public Object mreactAccessFile(Object data){
    File f = new File(filename);
    Object result = null;

    /* store an error if it occures. */
    try{
      switch(mode){
        case F_READ_FILE:
          if(f.exists()){  // exception case
            try{
              lockFile(filename);  /* try to lock it with error checking and retry. */
              if(!binary){ // in text-mode - Readlines+println
                BufferedReader r = new BufferedReader(new FileReader(f));
                StringBuffer sb = new StringBuffer();
                int i=0;
                while((i=r.read()) != -1){
                  sb.append((char)i);
                }
                r.close();
                result = sb.toString();
              }
              else{ // in binary mode an Object will be expected which has to be read
                int l = (int)f.length();
                byte buffer[] = new byte[l];
                FileInputStream fin = new FileInputStream(f);
                fin.read(buffer);
                fin.close();
                try{
                  // here UNZIPByteArray could fail
                  if(!dontunzip){
                    byte buffer2[] = Tools.UNZIPByteArray(buffer);
                    if(buffer2!=null) buffer = buffer2;
                  }
                  result = Tools.byteArrayToObject(buffer);
                  // !!! valid result?
                  if(result==null) throw new Exception();
                  buffer = null;
                }
                catch(Exception exc){
                  // simply forget that it is not a valid object
                  result = buffer;
                }
              }
            }
            catch(Exception exc){
              mreact("ERROR", exc.toString());
              FileBean.unlockFile(filename);
              return result;
            }
            FileBean.unlockFile(filename);
          }
          break;
        case F_DELETE_FILE:
          if(f.exists()){  // exception case
            lockFile(filename); /* try to lock it with error checking and retry. */
            try{
              deleteDirectoryTree(f.toString(),true,false);
            }
            catch(Exception exc){
              mreact("ERROR", exc.toString());
            }
            FileBean.unlockFile(filename);
          }
          result = data;
          break;
        case F_CREATE_FILE:
          if(data!=null){
            try{
              lockFile(filename);  /* try to lock it with error checking and retry. */
              if(!binary){ // in text-mode - Readlines+println
                PrintWriter pwriter = new PrintWriter(new FileWriter(f));
                String data_str = data.toString();
                String data_arr[] = Tools.stringToArray(data_str);
                for(int i=0; i<data_arr.length;i++){
                  pwriter.println(data_arr[i]);
                }
                pwriter.flush();
                pwriter.close();
              }
              else{ // in binary mode an Object will be expected which has to be write
                FileOutputStream fo = null;
                Object bytes = data;
                // convert an object to a byte-array
                if(!(bytes instanceof byte[])){
                  bytes = Tools.objectToByteArray(bytes);
                }
                if(!dontunzip){
                  bytes = Tools.ZIPByteArray((byte[])bytes);
                }
                fo = new FileOutputStream(filename);
                fo.write((byte[])bytes);
                fo.flush();
                fo.close();
              }
            }
            catch(Exception exc){
              mreact("ERROR", exc.toString());
              FileBean.unlockFile(filename);
              return null;
            }
            FileBean.unlockFile(filename);
          }
          result = data;
          break;
        case F_APPEND_TO_FILE:
          if(data!=null){
            FileBean.lockFile(filename);
            /* output the collected name of data */
            try{
              if(!binary){
                // in text-mode - Readlines+println
                PrintWriter pwriter = null;
                if(f.exists()){
                  pwriter = new PrintWriter(new FileWriter(f.toString(),true)); // true... append
                }
                else{
                  pwriter = new PrintWriter(new FileWriter(f));
                }
                String data_str = data.toString();
                String data_arr[] = Tools.stringToArray(data_str);
                for(int i=0; i<data_arr.length;i++){
                  pwriter.println(data_arr[i]);
                }
                pwriter.flush();
                pwriter.close();
              }
              else{ // in binary mode an Object will be expected which has to be write
                FileOutputStream fo = null;
                // convert an object to a byte-array
                if(!(data instanceof byte[])){
                  data = Tools.objectToByteArray(data);
                }
                if(f.exists()) fo = new FileOutputStream(f.toString(), true);
                else           fo = new FileOutputStream(f);
                fo.write((byte[])data);
                fo.flush();
                fo.close();
              }
            }
            catch(Exception exc){
              mreact("ERROR", exc.toString());
              FileBean.unlockFile(filename);
              return null;
            }
            FileBean.unlockFile(filename);
          }
          result = data;
          break;
        case F_LIST_DIRECTORY:
          // return the names of all filename within a directory
          try{
            File dir_file = new File(filename);
            // get the parent if filename points to a file
            if(!dir_file.isDirectory()){
              dir_file = new File(dir_file.getParent());
            }
            String files[] = dir_file.list();
            String filter = (String)data;
            if(filter!=null){
              filter = filter.trim();
              // custom filter
              if(filter.length()==0) filter = null;
            }
            if(filter!=null){
              Vector res = new Vector();
              for(int i=0; i<files.length; i++){
                if(files[i].endsWith(filter)){
                  res.addElement(files[i]);
                }
              }
              files = new String[res.size()];
              res.copyInto(files);
            }
            if(listDirectoryFormat==null)
              listDirectoryFormat = new int[1];
            // default date format
            if(fileDateFormat==null)
              fileDateFormat = "dd.MM.yyyy";

            SimpleDateFormat format = new SimpleDateFormat(fileDateFormat);
            StringBuffer strbuf = new StringBuffer();
            for(int i=0; i<files.length; i++){
              if(i>0)
                strbuf.append('\n');
              for(int j=0; j<listDirectoryFormat.length; j++){
                if(j>0)
                  strbuf.append('\n');
                File file_local = new File(dir_file, files[i]);
                if(listDirectoryFormat[j]==0){
                  strbuf.append(file_local.getName());
                  if(file_local.isDirectory())
                    strbuf.append(File.separator);
                }
                else if(listDirectoryFormat[j]==1){
                  strbuf.append(format.format(new Date(file_local.lastModified())));
                }
                else if(listDirectoryFormat[j]==2){
                  if(file_local.isDirectory())
                    strbuf.append("DIR");
                }
                else if(listDirectoryFormat[j]==3){
                  if(file_local.canRead())  strbuf.append("r");
                  else                     strbuf.append("_");
                  if(file_local.canWrite()) strbuf.append("w");
                  else                     strbuf.append("_");
                }
                else if(listDirectoryFormat[j]==4){
                  strbuf.append(file_local.length());
                }
              }
            }
            result = strbuf.toString();
          }
          catch(Exception exc){
            throw new Exception("file not found: "+filename);
          }
          break;
        case F_CREATE_DIRECTORIES:
          // create a directory
          if(createDirUsedCounter){
            if(f.exists()){

              String f_name = f.getName();

              // try to parse the counter
              long counter = 0;
              int index = f_name.length()-1;
              while(index>=0){
                try{
                  counter = (new Long(f_name.substring(index))).longValue();
                  index--;
                }
                catch(Exception exc){
                  break;
                }
              }
              index++;
              counter+=1;

              String f_prefix = (new File(f.getAbsoluteFile().getParent())).getAbsolutePath()+File.separatorChar+f_name.substring(0, index);

              while((f= new File(f_prefix+counter)).exists()){
                counter++;
              }
            }
            filename = f.getAbsolutePath();
          }
          if(!f.mkdirs()){
            throw new Exception("can't create directory: "+filename);
          }
          result = data;
          break;
        case F_RENAME_FILE:
          if(data!=null){
            File filename_new =  new File(new File(f.getAbsoluteFile().getParent()),new File(data.toString()).getName());
            if(f.renameTo(filename_new)){
              filename = filename_new.getAbsolutePath();
              result = data;
            }
            else{
              throw new Exception("can't rename file '"+f.getAbsolutePath()+"' to '"+filename_new.getAbsolutePath()+"'");
            }
          }
          break;
        case F_MOVE_FILE:
          if(data!=null){
            File filename_new =  new File(data.toString());
            if(f.renameTo(filename_new)){
              filename = filename_new.getAbsolutePath();
              result = data;
            }
            else{
              throw new Exception("can't move file '"+f.getAbsolutePath()+"' to '"+filename_new.getAbsolutePath()+"'");
            }
          }
          break;
      }// switch
    }
    catch(Exception exc){
      mreact("ERROR", exc.toString());
      return result;
    }
    /* return the collected data, for binary objects null... */
    mreact("AccessFileOk", result);
    return result;
  }

  @Override
  public String[] getPluginEvents(){
    String[] myevents = {
      "CONFIRMFILE",
      "CONFIRMDIRECTORY",
      "ERROR",
      "AccessFileOk",
      "fileExists=true",
      "fileExists=false",
    };
    return myevents;
  }
  // private method to handle the deletion of a directory tree
  // if first is set to true a new deletion process will start
  private void deleteDirectoryTree(String path, boolean first, boolean dontask) throws Exception{
    if(first){
      canceloperation = false;
      yesall = false;
    }
    // a request to cancel the operation was sent already
    if(canceloperation){
      return;
    }
    File f = new File(path);
    String confirm = null;
    if(f.isDirectory()){
      confirm = "CONFIRMDIRECTORY";
    }
    else{
      confirm = "CONFIRMFILE";
    }
    if(!dontask && !yesall){
      Object res = mreact(confirm, path);
      // the caller do not distinguish between yes or no
      if (res == path){
        // continue
        dontask = true;
      }
      else if(res.equals("CANCEL")){
        canceloperation = true;
        return;
      }
      else if(res.equals("YESALL")){
        yesall = true;
        dontask = true;
      }
      else if(res.equals("NO")){
        return;
      }
      else if(!res.equals("YES")){
        canceloperation = true;
        return;
      }
    }
    if(f.isDirectory()){
      String fl[] = f.list();
      for(int i=0; i< fl.length; i++){
        File rf = new File(f, fl[i]);
        deleteDirectoryTree(rf.toString(), false, dontask);
      }
      // now the parent directory can be deleted
      if(!f.delete()){
        throw new Exception("can't delete directory "+path);
      }
    }
    else{
      if(!f.delete()){
        throw new Exception("can't delete file "+path);
      }
    }
  }
}
