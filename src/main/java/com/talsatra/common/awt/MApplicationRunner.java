/*
 * Runs a layout loaded from a configuration as a stand-alone AWT application. main parses options
 * that load a theme, a dictionary and properties. handleArgs then reads the configuration, takes
 * its RawLayout container and applies the configuration, theme, dictionary and events to it.
 * initializeEventListener binds the print events, and one of the show methods wraps the container
 * in a panel inside a frame, dialog or borderless window, passing the remaining arguments in as
 * PARAM_ events. showDocument opens local files or downloaded URLs with an external helper command
 * chosen from properties, running each helper on its own thread that gets its data through
 * processData.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipInputStream;

/**
 * Listens to its own window and mouse events and serves as the Runnable for both the one-shot
 * refresh thread and the helper-process threads; run tells these apart by the current thread.
 */
public class MApplicationRunner implements WindowListener, MouseListener, Runnable {
    /**
     * Created by the show methods and reused while it is already of the requested kind.
     */
    private Window applicationwindow=null;
    /**
     * Arguments that follow the configuration name; showContent hands them to the layout as PARAM_
     * events.
     */
    private String[] args=null;
    private Configuration config;

    /**
     * Root of the layout, taken from the configuration's RawLayout entry; null until handleArgs
     * runs, and set back to null if showContent fails.
     */
    protected MContainer container=null;    
    protected MLayoutComponentListener mlistener=null;
    /**
     * When true, closing the window or failing to read the configuration ends the JVM; main clears
     * it for the -e option.
     */
    protected boolean isExitingOnWindowClose=true;
    protected Point prefferedLocation=new Point(0,0);
    /**
     * main fills the theme and dictionary tables before handleArgs applies them; each stays null
     * when its option is absent.
     */
    protected Hashtable theme=null;
    protected Hashtable dictionary=null;
    /**
     * Wrapper panel from the previous showContent call, kept so that a repeated call can detach
     * the old content before adding a new panel.
     */
    protected com.talsatra.common.vbt.MPanel lastPanel=null;
    protected Thread refreshThread=null;
    /**
     * Maps each helper-process thread to its command, argument array, file and removal flag;
     * showDocument fills an entry before the thread starts and run removes it when the helper
     * exits.
     */
    protected Hashtable processData=new Hashtable();
    
    public void windowOpened(WindowEvent e) {
    }
    
    /**
     * The layout gets a WINDOWCLOSE event first, so it can react even when the flag below then
     * ends the JVM.
     */
    public void windowClosing(WindowEvent e) {
        if(container!=null)
            container.react(new MAWTEvent(container,"WINDOWCLOSE","WINDOWCLOSE",null));
        
        if(isExitingOnWindowClose)
            System.exit(0);
    }
    
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    
    public MApplicationRunner() {
    }
    
    public void showAsFrame(String title) {
        // Any existing window that is not a Frame is replaced; an existing frame is reused and
        // keeps its old title.
        if(!(applicationwindow instanceof Frame)) {
            applicationwindow=new Frame(title);
            applicationwindow.setName("ApplicationRunner(Frame)");
            applicationwindow.setLayout(new BorderLayout());
            applicationwindow.addMouseListener(this);
            applicationwindow.addWindowListener(this);
            applicationwindow.setLocation(prefferedLocation);
            
            // The icon is optional: it is looked up by name, created if unknown, and loaded
            // against the new frame only when no image is held yet; a null image leaves the
            // default icon.
            if(Tools.properties!=null) {
                String iconname=Tools.properties.getProperty("applicationrunner.icons.mainicon");
                
                if(iconname!=null) {
                    MImage image=MImage.requestMImage(iconname);
                    
                    if(image==null)
                        image=new MImage(iconname.toString(),true);
                    
                    Image img=image.getImage();
                    
                    if(img==null) {
                        image.loadImage(applicationwindow);
                        img=image.getImage();
                    }
                    
                    if(img!=null)
                        ((Frame)applicationwindow).setIconImage(img);
                }
            }
        }
        
        // Content is added before pack so the window is sized to the layout; the refresh thread
        // then re-adds it once after half a second.
        showContent();
        applicationwindow.pack();
        applicationwindow.show();
        refreshThread=new Thread(this);
        refreshThread.start();
    }
    
    public void showAsDialog(Frame owner,String title,boolean modal) {
        if(!(applicationwindow instanceof Dialog)) {
            applicationwindow=new Dialog(owner,title,modal);
            applicationwindow.setName("ApplicationRunner(Dialog)");
            applicationwindow.setLayout(new BorderLayout());
            applicationwindow.addMouseListener(this);
            applicationwindow.addWindowListener(this);
            applicationwindow.setLocation(prefferedLocation);
        }
        
        showContent();
        applicationwindow.pack();
        // A modal dialog's show blocks until the dialog closes, so here the refresh thread is
        // started before show.
        refreshThread=new Thread(this);
        refreshThread.start();
        applicationwindow.show();
    }
    
    public void showAsWindow(Frame owner) {
        // Frame and Dialog are both Windows, so an existing frame or dialog passes this check and
        // is reused as it is.
        if(!(applicationwindow instanceof Window)) {
            applicationwindow=new Window(owner);
            applicationwindow.setName("ApplicationRunner(Window)");
            applicationwindow.setLayout(new BorderLayout());
            applicationwindow.addMouseListener(this);
            applicationwindow.addWindowListener(this);
            applicationwindow.setLocation(prefferedLocation);
        }
        
        showContent();
        applicationwindow.pack();
        applicationwindow.show();
        refreshThread=new Thread(this);
        refreshThread.start();
    }
    
    
    public void dispose() {
        if(applicationwindow!=null)
            applicationwindow.dispose();
    }
    
    /**
     * Expects arg[start] to name the configuration and treats everything after it as application
     * arguments; e.g. arg {"-n","T","app.conf","a","b"} with start 2 gives args {"a","b"}.
     */
    public void handleArgs(String[] arg,int start) {
        // Optional icon definitions are merged into the image registry before the configuration is
        // read; a failure here is only reported.
        String icons_prop=Tools.properties.getProperty("applicationrunner.icons.prop");
        
        if(icons_prop!=null) {
            try {
                Configuration i_prop=Configuration.readConfiguration(icons_prop);
                MImage.appendMImageDefinition(i_prop.getInternalTable());
            } catch(Exception exc) {
                Tools.printError(exc,"Can't load icons properties '"+icons_prop+"'!");
            }
        }
        
        config=Configuration.readConfiguration(arg[start]);
        
        // When the configuration cannot be read, the method carries on only if exiting is
        // disabled.
        if(config==null) {
            Tools.printError(this,"Can't read from URL '"+arg[start]+"' !");
            
            if(isExitingOnWindowClose)
                System.exit(1);
        }
        
        // The length arg.length-start-1 is zero when the configuration name is the last argument,
        // which gives an empty array rather than null.
        args=new String[arg.length-start-1];
        
        for(int i=start+1;i<arg.length;i++ )
            args[i-start-1]=arg[i];
        
        try {
            container=(MContainer)config.get("RawLayout");
            // ACTUALROOT, APPLETCONTEXT and DOCUMENTBASE are stored before
            // applyConfigurationToTree so that call can see them.
            config.put("ACTUALROOT",container);
            config.put("APPLETCONTEXT",this);
            
            String document_base=Tools.properties.getProperty("applicationrunner.documentbase");
            
            // A missing or malformed document base property just leaves DOCUMENTBASE unset.
            try {
                config.put("DOCUMENTBASE",new URL(document_base));
            } catch (Exception e) {}
            
            container.applyConfigurationToTree(config);
            container.applyTheme(theme);
            (new MVisibleComponent()).applyTheme(theme);
            container.applyDictionary(dictionary);
            
            // Event bindings from the configuration's Events table are attached after the theme
            // and dictionary.
            Hashtable events=(Hashtable)config.get("Events");
            
            if(events!=null)
                GTools.putEventsFromHashtable(container,events);
            
        } catch (Throwable exc) {
            // Any error while building is printed and the method returns normally, keeping
            // whatever state had been set so far.
            Tools.printErrorStack(exc,"While loading content");
        }
    }
    
    /**
     * Sends a named event to the root container and returns the event's data after it has been
     * handled, so a component can answer by replacing that data; a null name returns null without
     * sending anything.
     */
    public Object callComponent(String eventname,Object data) {
        if(eventname==null)
            return null;
        
        MAWTEvent me=new MAWTEvent(container,eventname,eventname,data);
        container.react(me);
        return me.data;
    }
    
    /**
     * Wraps the configured container in a fresh panel, places it in the window's center, then
     * sends the parameter events and a final ACTUALIZE; does nothing when no configuration was
     * read.
     */
    protected void showContent() {
        if(config==null)
            return;
        
        try {
            container=(MContainer)config.get("RawLayout");
            
            // On a repeated call, the old panel's single child and then the panel itself are taken
            // out; errors here are ignored so that leftover state does not block the new panel.
            if(lastPanel!=null) {
                try {
                    Container cont=(Container)lastPanel.getInternalComponent();
                    cont.remove(cont.getComponent(0));
                    applicationwindow.remove(cont);
                } catch (Exception e) {}
            }
            
            com.talsatra.common.vbt.MPanel panel=new com.talsatra.common.vbt.MPanel();
            lastPanel=panel;
            // The panel gets this object as mouse listener, so a press on the content triggers the
            // re-add in mousePressed.
            panel.getInternalComponent().addMouseListener(this);
            panel.setName("TNM Application Runner");
            panel.setSize(container.getSize());
            panel.setLayout(new BorderLayout());
            
            ((Container)panel.getInternalComponent()).add(container.getInternalComponent(), "Center");
            // The container is hidden while it is attached and shown again once the panel is in
            // the window, so it lays out and paints in its new place.
            container.setVisible(false);
            applicationwindow.add(panel.getInternalComponent(), "Center");
            container.setVisible(true);
            
            // Only events the layout declares as receivable are sent; a null list skips both the
            // parameters and ACTUALIZE.
            String[] ev=container.getReceivableMAWTEvents();
            
            if(ev==null)
                return;
            
            // Names are matched ignoring case. PARAM_ARRAY gets all arguments joined by newlines.
            // PARAM_n gets args[n], or null when n is out of range: with args {"a","b"}, PARAM_1
            // gets "b" and PARAM_5 gets null. A suffix that is not a number, such as PARAM_user,
            // makes parseInt throw, and the value then comes from the property named by the full
            // event name.
            for(int i=0;i<ev.length;i++ ) {
                if(ev[i].equalsIgnoreCase("PARAM_ARRAY")) {
                    container.react(new MAWTEvent(container,ev[i],ev[i],Tools.arrayToString(args,"\n")));
                } else if(ev[i].toUpperCase().startsWith("PARAM_")) {
                    try {
                        int ii=Integer.parseInt(ev[i].substring(6));
                        if(ii<args.length && ii > -1)
                            container.react(new MAWTEvent(container,ev[i],ev[i],args[ii]));
                        else
                            container.react(new MAWTEvent(container,ev[i],ev[i],null));
                    } catch (Exception e) {
                        container.react(new MAWTEvent(container,ev[i],ev[i],Tools.properties.getProperty(ev[i])));
                    }
                }
            }
            
            // ACTUALIZE comes last so the layout refreshes after all parameters have arrived.
            container.react(new MAWTEvent(container,"ACTUALIZE","ACTUALIZE",null));
        } catch (Exception e) {
            Tools.printError(e,"Can't initialize window !");
            // A null container marks the failed setup; windowClosing then skips its WINDOWCLOSE
            // event.
            container=null;
        }
    }
    
    /**
     * Relies on initializeEventListener having created the listener.
     */
    public void addEventMethod(String eventname,String methodname,Object data) {
        mlistener.addEvent(eventname,methodname,data);
    }
    
    public void removeEvents() {
        mlistener.removeEvents();
    }
    
    /**
     * Drops the bindings of any earlier listener. When a container exists, it binds the four print
     * events to doPrint on this object; with no container, the listener stays null.
     */
    public void initializeEventListener() {
        if(mlistener!=null) {
            mlistener.removeEvents();
            mlistener=null;
        }
        
        if(container!=null) {
            mlistener=new MLayoutComponentListener(container);
            mlistener.addEvent("DEBUGPRINT","doPrint",this);
            mlistener.addEvent("WARNINGPRINT","doPrint",this);
            mlistener.addEvent("ERRORPRINT","doPrint",this);
            mlistener.addEvent("INFOPRINT","doPrint",this);
        }
    }
    
    /**
     * Prefixes the event data with the current thread and, for arrays, appends their length, e.g.
     * an array of three elements ends with {Array length=3}. It then routes the message by event
     * name to the matching Tools output; any other name prints nothing.
     */
    public void doPrint(MAWTEvent ev) {
        try {
            String message="["+Thread.currentThread()+"]: "+ev.data;
            
            try {
                if(ev.data!=null)
                    if(ev.data.getClass().isArray())
                        message+="{Array length="+Array.getLength(ev.data)+"}";
            } catch (Throwable e) {}
            
            if("DEBUGPRINT".equals(ev.eventname)) {
                Tools.println("Debug: "+message);
            } else if("INFOPRINT".equals(ev.eventname)) {
                Tools.printInfo(this,message);
            } else if("WARNINGPRINT".equals(ev.eventname)) {
                Tools.printWarning(this,message);
            } else if("ERRORPRINT".equals(ev.eventname)) {
                Tools.printError(this,message);
            }
        } catch (Exception exc) {
            // A failure while formatting or printing only leaves a stack trace.
            exc.printStackTrace();
        }
    }
    
    public MContainer getContainer() {
        return container;
    }
    
    public void setExitingOnWindowClose(boolean isExitingOnWindowClose) {
        this.isExitingOnWindowClose=isExitingOnWindowClose;
    }
    
    public boolean isExitingOnWindowClose() {
        return isExitingOnWindowClose;
    }
    
    public void setPrefferedLocation(Point p) {
        prefferedLocation=p;
    }
    
    public Point getPrefferedLocation() {
        return prefferedLocation;
    }
    
    
    public void showDocument(URL url) {
        showDocument(url,null);
    }
    
    /**
     * Local file URLs are opened in place; any other protocol is first downloaded to a temporary
     * file, which is deleted once the helper exits.
     */
    public void showDocument(URL url,String target) {
        if("file".equals(url.getProtocol())) {
            try {
                URLConnection conn=url.openConnection();
                
                InputStream input=conn.getInputStream();
                String mime;
                
                try {
                    // The MIME type is guessed from the stream's leading bytes; the stream is
                    // opened only for this and closed straight after.
                    mime=URLConnection.guessContentTypeFromStream(input);
                } finally {
                    input.close();
                }
                
                // A literal plus is escaped first because URLDecoder turns '+' into a space; e.g.
                // "/a+b%20c.pdf" becomes "/a%2Bb%20c.pdf" and decodes to "/a+b c.pdf".
                String decfname=URLDecoder.decode(url.getFile().replace("+","%2B"),"utf-8");
                // A local file is passed with toRemove false, so it is never deleted.
                showDocument(new File(decfname),mime,decfname,false);
            } catch (Throwable exc) {
                Tools.printError(exc,"Can't load file from '"+url+"'!");
            }
        } else {
            // Downloads go to applicationrunner.tempdir, or to the working directory when that
            // property is unset.
            String temp_dir_str=Tools.properties.getProperty("applicationrunner.tempdir");
            
            File temp_dir;
            
            if(temp_dir_str==null)
                temp_dir=new File(".");
            else
                temp_dir=new File(temp_dir_str);
            
            File temp_file=null;
            
            try {
                URLConnection conn=url.openConnection();
                
                InputStream input=conn.getInputStream();
                
                // The name is the current millisecond count followed by _tnm, which keeps
                // successive downloads apart.
                temp_file=new File(temp_dir,System.currentTimeMillis()+"_tnm");
                
                try {
                    BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(temp_file));
                    
                    try {
                        int b;
                        
                        // The body is copied byte by byte through the buffered stream, and both
                        // streams are closed even when copying fails.
                        while((b=input.read())>-1)
                            out.write(b);
                    } finally {
                        out.close();
                    }
                } finally {
                    input.close();
                }
                // The content type and disposition are read from the same connection after the
                // body has been consumed.
                String mime=conn.getContentType();
                String disposition=conn.getHeaderField("content-disposition");
                
                // With a disposition header, the server's file name is appended to the temp file
                // so the helper sees the real extension; e.g. "..._tnm" becomes
                // "..._tnm_report.pdf". Only the last path segment of that name is used, and if
                // the rename fails the original name is kept.
                if(disposition!=null) {
                    disposition=getDispositionFileName(disposition);
                    String real_name=new File(disposition).getName();
                    File temp_file_new=new File(temp_file.getAbsolutePath()+"_"+real_name);
                    
                    if(temp_file.renameTo(temp_file_new))
                        temp_file=temp_file_new;
                }
                
                // The parsed disposition name, or null when there is no header, is used for the
                // extension lookup, and toRemove is true.
                showDocument(temp_file,mime,disposition,true);
            } catch (Throwable exc) {
                Tools.printErrorStack(exc,"Can't load file from '"+url+"'!");
            }
        }
    }
    
    /**
     * Looks up a helper command by OS name and MIME type, then by file extension, then by the
     * ext.null fallback; the last two are tried only when a filename is given. E.g. on os.name
     * "Linux" with "Report.PDF" and no MIME match, the key is
     * applicationrunner.helper.linux.ext.pdf; a null MIME type gives the key ending mime.null.
     */
    public void showDocument(File file,String mime,String filename,boolean toRemove) {
        String os_name=System.getProperty("os.name").toLowerCase();
        String command=Tools.properties.getProperty("applicationrunner.helper."+os_name+".mime."+mime);
        
        if(command==null && filename!=null) {
            int index=filename.lastIndexOf('.');
            
            if(index>-1)
                command=Tools.properties.getProperty("applicationrunner.helper."+os_name+".ext."+
                        filename.substring(index+1).toLowerCase());
            
            if(command==null)
                command=Tools.properties.getProperty("applicationrunner.helper."+os_name+".ext.null");
        }
        
        // The command is split on whitespace and the file's absolute path is appended as one final
        // argument, so a path with spaces stays whole; the quoted string form only names the
        // thread and appears in messages.
        if(command!=null) {
            String path=file.getAbsolutePath();
            StringTokenizer tokens=new StringTokenizer(command);
            String[] cmdarray=new String[tokens.countTokens()+1];
            
            for(int i=0;tokens.hasMoreTokens();i++ )
                cmdarray[i]=tokens.nextToken();
            
            cmdarray[cmdarray.length-1]=path;
            command+=" "+"\""+path+"\"";
            // Each helper gets its own thread named after the command, and its data is stored
            // under that thread before start so that run can find it.
            Thread process_thread=new Thread(this,command);
            Hashtable process_data=new Hashtable();
            process_data.put("command",command);
            process_data.put("cmdarray",cmdarray);
            process_data.put("file",file);
            process_data.put("toremove",new Boolean(toRemove));
            processData.put(process_thread,process_data);
            process_thread.start();
        } else {
            // With no command, a temporary file is removed right away because no helper will use
            // it.
            Tools.printError(this,"Command for "+mime+" ("+filename+") on '"+os_name+"' not found");
            
            if(toRemove && file!=null) {
                try {
                    if(file.exists())
                        file.delete();
                } catch (Throwable exc) {
                    Tools.printError(exc,"Can't delete temorary file '"+file+"'!");
                }
            }
        }
    }
    
    
    /**
     * Extracts the file name after "filename=", matched ignoring case, from a content-disposition
     * value; a quoted name ends at the next quote and an unquoted one at the next semicolon. E.g.
     * attachment; filename="a b.pdf" gives a b.pdf, filename=x.txt; size=3 gives x.txt, and a
     * value without filename= is returned whole.
     */
    private static String getDispositionFileName(String disposition) {
        int index=disposition.toLowerCase().indexOf("filename=");
        
        if(index<0)
            return disposition;
        
        // 9 is the length of "filename=".
        String name=disposition.substring(index+9).trim();
        
        if(name.startsWith("\"")) {
            int end=name.indexOf('"',1);
            name=end>0 ? name.substring(1,end) : name.substring(1);
        } else {
            int end=name.indexOf(';');
            
            if(end>-1)
                name=name.substring(0,end).trim();
        }
        
        return name;
    }
    
    /**
     * Binary mode expects a serialized Hashtable; otherwise the data is properties text parsed
     * through Configuration. Any failure is reported and yields null; e.g. a binary file holding
     * some other object raises "Wrong format" and null is returned.
     */
    public Hashtable readTable(String filename,boolean isPacked,boolean isBinary) {
        byte[] buffer=(byte[])null;
        InputStream input=null;
        
        try {
            File f=new File(filename);
            input=new FileInputStream(f);
            
            // packed tables are stored inside a zip entry
            if(isPacked) {
                // Only the first entry is read; any later entries are ignored.
                input=new ZipInputStream(input);
                ((ZipInputStream)input).getNextEntry();
            }
            
            if(isBinary) {
                ObjectInputStream objin=new ObjectInputStream(input);
                Object object=objin.readObject();
                
                try {
                    objin.close();
                } catch (Exception e) {}
                
                if(object instanceof Hashtable)
                    return (Hashtable)object;
                else
                    throw new Exception("Wrong format: "+object);
            } else {
                Configuration conf=Configuration.readConfigurationFromProperties(input,false);
                return conf.getInternalTable();
            }
        } catch (Throwable exc) {
            Tools.printError(exc,"Can't read from file '"+filename+"'. Skipped!");
        } finally {
            // The finally block closes the outermost stream on every path, including after the
            // binary branch has already closed it.
            if(input!=null) {
                try {
                    input.close();
                } catch (Exception e) {}
            }
        }
        
        return null;
    }
    
    
    /**
     * Options are read in a loop from the start. The first argument that is not an option, or the
     * one right after -w or -d, names the configuration, and everything after it goes to the
     * application. Each mode option and the default plain frame end the loop.
     */
    public static void main(String[] argv) {
        if(argv.length<1) {
            Tools.printInfo("","Usage: MApplicationRunner [options] [one mode] file.conf [arg1 ... argN]\n"+
                    "      Options: -t[(p|u)(b|t)] theme.thm - loads theme from file\n"+
                    "               -T[(p|u)(b|t)] dict.dct  - loads dictionary from file\n"+
                    "                                          p=packed, u=unpacked, b=binary, t=text\n"+
                    "                                          default=pb\n"+
                    "               -n name                  - set window title\n"+
                    "               -e                       - do not exit on close button, but via WINDOWCLOSE\n"+
                    "               -p                       - do not preload images\n"+
                    "               -o properties            - load file properties\n"+
                    "               -r miliseconds           - delay for recreate offscreen image (default off)\n"+
                    "      Modes:   -w                       - window without border\n"+
                    "               -d                       - dialog window");
            System.exit(1);
        }
        
        MApplicationRunner mapp=new MApplicationRunner();
        // These defaults are set before parsing so that -p and -r can override them.
        GTools.isImagePreloadEnabled=true;
        MVisibleComponent.refreshRate=0; // default is off;
        int index=0;
        String title="";
        String text;
        
        while(true) {
            // Mode letters follow the option, and the doubled letter of the -- form is stripped.
            // So -tut reads an unpacked text theme, --tub yields the same letters "ub" as -tub,
            // and a bare -t or a single letter falls back to packed binary.
            if(argv[index].startsWith("-t") || argv[index].startsWith("--t")) {
                text=argv[index].substring(2);
                
                if(text.startsWith("t"))
                    text=text.substring(1);
                
                if(text.length()>1)
                    mapp.theme=mapp.readTable(argv[index+1],text.substring(0,1).equalsIgnoreCase("p"),text.substring(1,2).equalsIgnoreCase("b"));
                else
                    mapp.theme=mapp.readTable(argv[index+1],true,true);
                
                // Options with a value advance by two and flags by one.
                index+=2;
            } else if(argv[index].startsWith("-T") || argv[index].startsWith("--T")) {
                text=argv[index].substring(2);
                
                if(text.startsWith("T"))
                    text=text.substring(1);
                
                if(text.length()>1)
                    mapp.dictionary=mapp.readTable(argv[index+1],text.substring(0,1).equalsIgnoreCase("p"),text.substring(1,2).equalsIgnoreCase("b"));
                else
                    mapp.dictionary=mapp.readTable(argv[index+1],true,true);
                
                index+=2;
            } else if(argv[index].equals("-o") || argv[index].equals("--o")) {
                try {
                    Properties props=new Properties();
                    FileInputStream fi=new FileInputStream(argv[index+1]);
                    props.load(fi);
                    fi.close();
                    // Loaded properties replace Tools.properties entirely; a read failure keeps
                    // the previous ones.
                    Tools.properties=props;
                } catch (Throwable tr) {
                    Tools.printError(tr,"Can't read properties from "+argv[index+1]);
                }
                
                index+=2;
            } else if(argv[index].equals("-n") || argv[index].equals("--n")) {
                title=argv[index+1];
                index+=2;
            } else if(argv[index].equals("-e") || argv[index].equals("--e")) {
                mapp.setExitingOnWindowClose(false);
                index++;
            } else if(argv[index].equals("-p") || argv[index].equals("--p")) {
                GTools.isImagePreloadEnabled=false;
                index++;
            } else if(argv[index].equals("-r") || argv[index].equals("--r")) {
                try {
                    MVisibleComponent.refreshRate=Integer.parseInt(argv[index+1]);
                } catch (Exception exc) {
                    Tools.printError(exc,"Can't set delay for recreate offscreen image to '"+argv[index+1]+"'!");
                }
                index+=2;
            } else if(argv[index].equals("-w") || argv[index].equals("--w")) {
                // handleArgs must run before initializeEventListener, which needs the container,
                // and before showing, which needs the configuration.
                mapp.handleArgs(argv,index+1);
                mapp.initializeEventListener();
                // The borderless window and the dialog each get a new, never shown frame carrying
                // the title as their owner.
                mapp.showAsWindow(new Frame(title));
                break;
            } else if(argv[index].equals("-d") || argv[index].equals("--d")) {
                mapp.handleArgs(argv,index+1);
                mapp.initializeEventListener();
                mapp.showAsDialog(new Frame(title),title,false);
                break;
            } else {
                mapp.handleArgs(argv,index);
                mapp.initializeEventListener();
                mapp.showAsFrame(title);
                break;
            }
        }
    }
    
    
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * Removing and re-adding the window's first component and toggling its visibility makes the
     * content lay out and repaint anew.
     */
    public void mousePressed(MouseEvent e) {
        Component c=applicationwindow.getComponent(0);
        applicationwindow.remove(c);
        applicationwindow.add(c, "Center");
        c.setVisible(false);
        c.setVisible(true);
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    /**
     * The refresh thread repeats the mousePressed re-add once after 500 ms; every other thread is
     * a helper started by showDocument and finds its data in processData.
     */
    public void run() {
        if(Thread.currentThread()==refreshThread) {
            try {
                Thread.sleep(500);
                Component c=applicationwindow.getComponent(0);
                applicationwindow.remove(c);
                applicationwindow.add(c, "Center");
                c.setVisible(false);
                c.setVisible(true);
            } catch (Exception e) {}
        } else {
            Hashtable process_data=(Hashtable)processData.get(Thread.currentThread());
            String command=(String)process_data.get("command");
            String[] cmdarray=(String[])process_data.get("cmdarray");
            File file=(File)process_data.get("file");
            
            try {
                // The helper's combined output is discarded, and the thread waits for the process
                // to exit before cleanup.
                Process process=new ProcessBuilder(cmdarray).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                process.waitFor();
            } catch (Throwable exc) {
                Tools.printError(exc,"Can't start '"+command+"'!");
            }
            
            // A downloaded file is deleted only after its helper has exited; a local file passed
            // with toRemove false is left alone.
            if(((Boolean)process_data.get("toremove")).booleanValue() && file!=null) {
                try {
                    if(file.exists())
                        file.delete();
                } catch (Throwable exc) {
                    Tools.printError(exc,"Can't delete temorary file '"+file+"'!");
                }
            }
            
            // The entry is removed even when starting the process failed.
            processData.remove(Thread.currentThread());
        }
    }
}
