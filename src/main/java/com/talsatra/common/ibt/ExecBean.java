package com.talsatra.common.ibt;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Ein Bean, das ein externes Kommando ausführt. Die Eingabe wird als
 * Schlüssel=Wert-Zeilen übergeben, die Ausgabe wird als Konfigurationstabelle
 * eingelesen.
 * <dl>
 * <dt><b>Attributes-IN:</b></dt>
 * <dd><b>SETCOMMAND</b> (<code>String</code>) Setzt das Kommando, das auf
 *              die Kommandozeile übergeben wird.</dd>
 * <dd><b>GETCOMMAND</b> (<i>Output-Attribut</i>,kein Input)  (<code>String</code>)
 *              Liefert das gespeicherte Kommando.</dd>
 * <dt><b>Attributes-(IN)-OUT:</b></dt>
 * <dd><b>DOEXEC</b> (INPUT:<code>Hashtable</code>,OUTPUT:?) Ruft das eigentliche
 *              Kommando auf mit dem Return als OUTPUT</dd>
 * </dl>
 */

public class ExecBean extends MInvisiblePlugin {
  static final long serialVersionUID = -6180033429720018749L;
  private String command=null;
  private String tempdir=null;
  private String intro=null;
  private String endtext=null;

  public static final int CALLBYPIPE=0;
  public static final int CALLBYFILE=1;
  public static final int CALLBYRESULTNAME=2;
  public static final int CALLBYRESULTFILENAMEFILE=3;

  private int callmode=CALLBYPIPE;
  public void setCallMode(int mode) { if (mode<0) mode=0; if (mode>3) mode=3;
                                      callmode=mode; }
  public int getCallMode() { return callmode; }

  /** Setzt das auf die Kommandozeile übergebene Kommando */
  public void setCommand(String co) { command=co; }
  public String getCommand() { return command; }

  /** Setzt zu Beginn zu schreibenden Text für die Übergabedatei */
  public void setIntro(String txt) { intro=txt; }
  public String getIntro() { return intro; }

  /** Setzt den am Ende anzuhängenden Text */
  public void setEndText(String txt) { endtext=txt; }
  public String getEndText() { return endtext; }

  /**
   * Setzen des Arbeitsverzeichnisses, insbesondere für CALLBYFILE.
   */
  public void setWorkingDir(String wdir) {
    if (wdir!=null) { wdir=wdir.trim();
                      if (wdir.length()==0) wdir=null; }
    tempdir=wdir;
  }

  public String getWorkingDir() { return tempdir; }

  /** Schreibt ein Hashtable als Konfigurationstabelle **/
  protected void writeInputFile(Hashtable dat,Writer w) throws Exception {
    String lineend=System.getProperty("line.separator");
    Enumeration tenum=dat.keys();
    String wtext=getIntro();
    if ((wtext!=null) && (wtext.trim().length()>0)) { w.write(wtext); w.write(lineend); }
    while (tenum.hasMoreElements()) {
      String key=tenum.nextElement().toString();
      Object val=dat.get(key);
      if (val instanceof Vector) {
        Vector v=(Vector)val;
        int l=v.size();
        for (int i=0;i<l;i++) {
          w.write(key); w.write("="); w.write(v.elementAt(i).toString());
          w.write(lineend); }
      }
      else { w.write(key); w.write("="); w.write(val.toString()); w.write(lineend); }
    }
    wtext=getEndText();
    if ((wtext!=null) && (wtext.trim().length()>0)) { w.write(wtext); w.write(lineend); }
    w.flush(); w.close();
  }

  /** Liest die Ausgabe als Properties und liefert deren interne Tabelle */
  protected Object readOutputFile(InputStream inp) {
    Configuration cfg=Configuration.readConfigurationFromProperties(inp);
    return cfg.getInternalTable();
  }

  /** Liest einen Strom im Hintergrund leer, damit der Prozess nicht blockiert */
  private static void drainInBackground(final InputStream in) {
    Thread t=new Thread() {
      public void run() {
        try { byte[] buf=new byte[4096]; while (in.read(buf)>=0) { } }
        catch (Exception e) { }
        finally { try { in.close(); } catch (Exception e) { } }
      }
    };
    t.setDaemon(true); t.start();
  }

  /** Zerlegt das Kommando wie Runtime.exec und hängt die Dateinamen als eigene Argumente an */
  private String[] splitCommand(String[] files) {
    StringTokenizer st=new StringTokenizer(command);
    String[] res=new String[st.countTokens()+files.length];
    int i=0;
    while (st.hasMoreTokens()) res[i++]=st.nextToken();
    for (int j=0;j<files.length;j++) res[i++]=files[j];
    return res;
  }

  protected Object callExecViaPipes(Runtime rt,Object data) {
    Process proc=null;
    try {
      proc=rt.exec(command);
      drainInBackground(proc.getErrorStream());
      OutputStream out=proc.getOutputStream();
      writeInputFile((Hashtable)data,new OutputStreamWriter(out));
      InputStream inp=proc.getInputStream();
      Object res=readOutputFile(inp);
      proc.waitFor();
      inp.close(); out.close();

      return res;
    } catch (Exception e) {
      Tools.printError(e,"Error while calling extern command \""+command+"\"");
      if (proc!=null) proc.destroy();
      return null;
    }
  }

  /**
   * Funktionsweise: Erzeugt zwei Dateinamen. Schreibt das Eingabe-File,
   * ruft das Kommando auf, liest das Ausgabe-File, loescht die Files.
   */
  protected Object callExecViaInputOutputFiles(Runtime rt,Object data) {
    String infile=new File(new File(tempdir),"m"+System.currentTimeMillis()+
                           "x"+(int)(Math.random()*1000.0)+".in").toString();
    String outfile=new File(new File(tempdir),"m"+System.currentTimeMillis()+
                            "x"+(int)(Math.random()*1000.0)+".out").toString();
    Object res=null;
    try {
      writeInputFile((Hashtable)data,new FileWriter(infile));
      Process proc=rt.exec(splitCommand(new String[]{infile,outfile}));
      drainInBackground(proc.getErrorStream());
      proc.waitFor();
      FileInputStream fis=new FileInputStream(outfile);
      res=readOutputFile(fis);
      fis.close();
    } catch (Exception e) {
      Tools.printError(e,"Error while calling extern command \""+command+"\"");
    }
    // Aufräumen
    new File(infile).delete();
    new File(outfile).delete();

    return res;
  }

  /**
   * Funktionsweise: Erzeugt zwei Dateinamen. Schreibt das Eingabe-File,
   * ruft das Kommando auf, liest aus dem Ausgabe-File den Namen der
   * Ergebnisdatei, liest diese, loescht die Files.
   */
  protected Object callExecViaInputOutputFilenameFile(Runtime rt,Object data) {
    String infile=new File(new File(tempdir),"m"+System.currentTimeMillis()+
                           "x"+(int)(Math.random()*1000.0)+".in").toString();
    String outfile=new File(new File(tempdir),"m"+System.currentTimeMillis()+
                            "x"+(int)(Math.random()*1000.0)+".out").toString();
    Object res=null;
    try {
      writeInputFile((Hashtable)data,new FileWriter(infile));
      Process proc=rt.exec(splitCommand(new String[]{infile,outfile}));
      drainInBackground(proc.getErrorStream());
      proc.waitFor();
      BufferedReader reader=new BufferedReader(new FileReader(outfile));
      String outfile_name=new File(new File(tempdir),reader.readLine().trim()).toString();
      reader.close();
      FileInputStream fis=new FileInputStream(outfile_name);
      res=readOutputFile(fis);
      fis.close();
      new File(outfile_name).delete();
    } catch (Exception e) {
      Tools.printError(e,"Error while calling extern command \""+command+"\"");
    }
    // Aufräumen
    new File(infile).delete();
    new File(outfile).delete();

    return res;
  }

  /**
   * Funktionsweise: Erzeugt einen Dateinamen für das Eingabefile.
   * Schreibt das Eingabe-File,
   * ruft das Kommando auf (ohne outfilename), erzeugt sich Namen aus der Ausgabe
   * liest das Ausgabe-File, loescht die Files.
   */
  protected Object callExecViaInputFileOutputName(Runtime rt,Object data) {
    String infile=new File(new File(tempdir),"m"+System.currentTimeMillis()+
                           "x"+(int)(Math.random()*1000.0)+".in").toString();
    Object res=null;
    try {
      writeInputFile((Hashtable)data,new FileWriter(infile));
      Process proc=rt.exec(splitCommand(new String[]{infile}));
      drainInBackground(proc.getErrorStream());
      proc.waitFor();
      InputStream inp=proc.getInputStream();
      BufferedReader reader=new BufferedReader(new InputStreamReader(inp));
      String outfile_name=new File(new File(tempdir),reader.readLine().trim()).toString();
      reader.close();
      FileInputStream fis=new FileInputStream(outfile_name);
      res=readOutputFile(fis);
      fis.close();
      new File(outfile_name).delete();
    } catch (Exception e) {
      e.printStackTrace();
      Tools.printError(e,"Error while calling extern command \""+command+"\"");
    }
    // Aufräumen
    new File(infile).delete();

    return res;
  }

  public Object mreactSETCOMMAND(Object data) {
    if (data==null) setCommand("");
    else setCommand(data.toString());
    return data;
  }

  public Object mreactGETCOMMAND(Object data) {
    return getCommand();
  }

  public Object mreactDoExec(Object data) {
    if ((data!=null) && (data instanceof Hashtable) && (command!=null)) {
      try {
        Runtime rt=Runtime.getRuntime();
        Object res=null;
        switch (getCallMode()) {
          case CALLBYPIPE : res=callExecViaPipes(rt,data); break;
          case CALLBYFILE : res=callExecViaInputOutputFiles(rt,data); break;
          case CALLBYRESULTNAME : res=callExecViaInputFileOutputName(rt,data); break;
          case CALLBYRESULTFILENAMEFILE : res=callExecViaInputOutputFilenameFile(rt,data); break;
        }
        return res;
      } catch (Exception e) {
        Tools.printError(e,"Error while handling DoExec");
        return null;
      }
    }
    return null;
  }
}
