/*
 * Publishes the edited layout into the directory of a publish settings file as an HTML page, a
 * configuration file and a jar. The constructor loads the settings. doPublish picks a base name
 * and fills the HTML template from the settings with the root component's background color, its
 * size and the file names. writeProgrammData then stores the configuration and builds the jar from
 * the root component plus extra classes gathered by per-class generators. Errors are printed
 * rather than thrown.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.MExpressionTokenizer;
import com.talsatra.scotty.ImageStorageOptimizer;
import com.talsatra.scotty.MJarBuilder;
import com.talsatra.scotty.PluginFileReader;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class Publisher
{

  Properties props=new Properties();
  WebFaceEditor editor=null;
  File publishdir=null;

  public Publisher(String publishfile,WebFaceEditor editor)
  {
    try
    {
      FileInputStream fin=new FileInputStream(publishfile);
      props.load(fin);
      fin.close();
    }catch (Exception ex)
    {
      ex.printStackTrace();
      // A null table marks a failed load, and doPublish then does nothing.
      props=null;
    }
    this.editor=editor;
    // All output files go into the directory that holds the settings file.
    publishdir=(new File(publishfile)).getParentFile();
  }

  public void doPublish()
  {
    if (props==null) return;
    props.list(System.out);

    String bname=props.getProperty("basename");

    // Without a basename setting, the current file name without its last extension is used, so
    // form.wf becomes form; .wf stays whole because epos must be above 0.
    if (bname==null)
    {
      bname=editor.getCurrentFile().getName();
      int epos=bname.lastIndexOf(".");
      if (epos>0)
        bname=bname.substring(0,epos);
    }

    try
    {
      File cfile=new File(publishdir,bname+".conf");

      //Create HTML-Text

      MVisibleComponent comp=(MVisibleComponent)editor.getRootComponent();
      Color bgcol=comp.getBackground();
      // Each channel becomes two hex digits, padding single digits with a zero: red 10, green 255,
      // blue 0 gives #0aff00.
      String redh=Integer.toHexString(bgcol.getRed());
      if (redh.length()==1) redh="0"+redh;
      String greenh=Integer.toHexString(bgcol.getGreen());
      if (greenh.length()==1) greenh="0"+greenh;
      String blueh=Integer.toHexString(bgcol.getBlue());
      if (blueh.length()==1) blueh="0"+blueh;

      Dimension d=comp.getSize();

      Hashtable data=new Hashtable();
      data.put("bgcolor","#"+redh+greenh+blueh);
      data.put("jar",bname+".jar");
      data.put("width",String.valueOf(d.width));
      data.put("height",String.valueOf(d.height));
      data.put("conf",bname+".conf");

      StringBuffer sb=new StringBuffer();
      // The template is web.0, web.1 and onward up to web.999 joined together; the first missing
      // key ends it, so a gap drops every later line.
      for (int i=0;i<1000;i++)
      {
        String l=props.getProperty("web."+i);
        if (l==null) break;
        sb.append(l);
      }

      String html=fillTemplate(sb.toString(),data);

      PrintWriter out=new PrintWriter(new FileOutputStream(
                            new File(publishdir,bname+".html")));
      out.println(html);
      out.close();

      boolean applet=true;
      // Only application=true, in any letter case, builds an application; any other value or no
      // value gives an applet.
      if (props.getProperty("application","false").equalsIgnoreCase("true"))
        applet=false; else applet=true;

      writeProgrammData(
        new File(publishdir,bname+".conf"),
        new File(publishdir,bname+".jar"),applet);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public String cleanUpForXML(String s)
  {
    // Only &, < and > are escaped, while quotes pass through unchanged. Null yields null.
    if (s==null) return null;
    StringBuffer sb=new StringBuffer();
    int l=s.length();
    for (int i=0;i<l;i++)
    {
      char c=s.charAt(i);
      if (c=='&') { sb.append("&amp;"); continue; }
      if (c=='<') { sb.append("&lt;"); continue; }
      if (c=='>') { sb.append("&gt;"); continue; }
      sb.append(c);
    }
    return sb.toString();
  }

  protected String expandVariable(String vname,Hashtable data)
  {
    StringBuffer sb=new StringBuffer();
    int atpos=vname.indexOf('@',1);
    String name=(atpos<0)?vname.substring(1):vname.substring(1,atpos);
    String trenn=(atpos<0)?"":vname.substring(atpos+1);
    Enumeration enu=data.keys();

    boolean first=true;

    while(enu.hasMoreElements())
    {
      String param=(String)enu.nextElement();
      if (param.startsWith(name))
      {
        if (first)
          first=false;
        else sb.append(trenn);
        sb.append(data.get(param));
      }
    }
    return sb.toString();
  }

  private String fillTemplate(String templ,Hashtable data)
  {
    boolean xmlmode=false;
    // A template starting with < or its escaped form counts as markup; inserted values are then
    // escaped unless they start that way too.
    if (templ.trim().startsWith("<") || templ.trim().startsWith("&lt;"))
      xmlmode=true;

    StringBuffer buff=new StringBuffer();
    MExpressionTokenizer vartok=new MExpressionTokenizer(templ);
    vartok.setArgumentUsingEnabled(false);
    vartok.setMaxArgumentNumber(1);
    while (vartok.hasMoreTokens())
    {
      String token=vartok.nextToken();

      // Tokenizer errors are reported and the token is skipped, so output continues.
      if (vartok.getType()==MExpressionTokenizer.ERROR)
      {
        System.err.println("Error in template :"+vartok.getLastErrorMessage());
        continue;
      }

      if (vartok.getType()==MExpressionTokenizer.COMMAND)
      {
        Object value=null;
        if (token.startsWith("@"))
        {
          value=expandVariable(token,data);
        }else{
          // Names missing from data expand to an empty string.
          value=data.get(token);
          if (value==null) value="";
          value=value.toString();
        }
        if (xmlmode)
        {
          String xs=(String)value;
          if (xs.trim().startsWith("<") || xs.trim().startsWith("&lt;"))
            buff.append(xs);
          else
            buff.append(cleanUpForXML(xs));
        }
        else buff.append((String)value);

      } else if (vartok.getType()==MExpressionTokenizer.STRING)
      {
        buff.append(token);
      }
    }

    return buff.toString();
  }

  private Configuration findPublishClassTable() throws Exception
  {
    InputStream ins=PluginFileReader.openInputStream("/publishtable.prop");
    Configuration cfg=Configuration.readConfigurationFromProperties(ins);
    ins.close();
    return cfg;
  }

  private void findExtraClasses(Hashtable ctab,MLayoutComponent comp)
  {
    String cname=comp.getClass().getName();

    try
    {
      // The generator class is found by the component's class name plus _ExtraClassGenerator. Any
      // failure, including a missing class, is ignored, so such components add nothing.
      ExtraClassGenerator ecg=(ExtraClassGenerator)
            Class.forName(cname+"_ExtraClassGenerator").newInstance();
      ecg.findClasses(comp,ctab);
    } catch (Throwable ex) {};

    // Containers are walked recursively, so every nested component gets its generator called.
    if (comp instanceof MContainer)
    {
      MLayoutComponent[] c=((MContainer)comp).getMLayoutComponents();
      for (int i=0;i<c.length;i++)
        findExtraClasses(ctab,c[i]);
    }
  }

  private void writeProgrammData(File confname,File jarname,boolean isapplet) throws Exception
  {
    Configuration ctab=findPublishClassTable();
    ImageStorageOptimizer.optimizeMImageData();
    Configuration conf=editor.getCONF();
    Hashtable ec=new Hashtable();
    // Extra classes are gathered from the RawLayout entry of the editor's configuration, while the
    // jar below is built from the root component.
    findExtraClasses(ec,(MLayoutComponent)conf.get("RawLayout"));
    conf.storeConfiguration(confname.getAbsolutePath());
    MLayoutComponent comp=editor.getRootComponent();
    try
    {
      Vector basefiles=new Vector();
      basefiles.addElement(comp);
      // A jar failure is printed, and the configuration file already stored is left in place.
      MJarBuilder.createJarFile(ctab,jarname.getAbsolutePath(),
                         basefiles,(isapplet?"Applet":"Application"),ec);
    }catch (Exception ex) { ex.printStackTrace(); }
  }

}
