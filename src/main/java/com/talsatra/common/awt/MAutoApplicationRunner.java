/*
 * Builds a command line for MApplicationRunner from an application.prop resource next to this
 * class, then runs that runner's main with it. Each known key becomes the matching option, and
 * absent keys add nothing.
 */
package com.talsatra.common.awt;

import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class MAutoApplicationRunner {
    public static void main(String[] argv) {
        try {
            // The resource name is relative, so it is looked up in this class's package.
            InputStream is=Class.forName("com.talsatra.common.awt.MAutoApplicationRunner").getResourceAsStream("application.prop");
            
            Properties props=new Properties();
            props.load(is);
            is.close();
            Vector commands=new Vector();
            String val=props.getProperty("properties");
            
            if(val!=null) {
                commands.addElement("-o");
                commands.addElement(val);
            }
            
            // Only the exact values "false" and "true" turn these flags on.
            if("false".equals(props.getProperty("imagepreload")))
                commands.addElement("-p");
            
            if("true".equals(props.getProperty("windowclose")))
                commands.addElement("-e");
            
            val=props.getProperty("offscreendelay");
            
            if(val!=null) {
                commands.addElement("-r");
                commands.addElement(val);
            }
            
            val=props.getProperty("themefile");
            String val2=props.getProperty("themefilemode");
            
            if(val2==null)
                val2="";
            
            if(val!=null) {
                // The mode letters are appended to the option, e.g. themefilemode "ut" gives -tut;
                // without a mode, the runner's packed binary default applies.
                commands.addElement("-t"+val2);
                commands.addElement(val);
            }
            
            val=props.getProperty("dictionary");
            val2=props.getProperty("dictionaryfilemode");
            
            if(val2==null)
                val2="";
            
            if(val!=null) {
                commands.addElement("-T"+val2);
                commands.addElement(val);
            }
            
            // The mode goes before the configuration name because the runner stops reading options
            // at the mode, e.g. "d" gives -d.
            val=props.getProperty("windowmode");
            
            if(val!=null)
                commands.addElement("-"+val);
            
            val=props.getProperty("conffile");
            
            if(val!=null)
                commands.addElement(val);
            
            // The args value is passed as a single argument, spaces included.
            val=props.getProperty("args");
            
            if(val!=null)
                commands.addElement(val);
            
            String[] cline=new String[commands.size()];
            commands.copyInto(cline);
            MApplicationRunner.main(cline);
        } catch (Exception e) {e.printStackTrace();}
    }
}
