package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MText;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.awt.MemoryBean;
import com.talsatra.common.awt.Template;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MPanel;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.common.vbt.MTCheckboxRadio;
import com.talsatra.common.vbt.MTChoice;
import com.talsatra.common.vbt.MTDynamicPanel;
import com.talsatra.common.vbt.MTLabel;
import com.talsatra.common.vbt.MTList;
import com.talsatra.scotty.Scotty;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Builds the plug-in's dialog layouts, /gui/conf/<name>.conf, from the framework's components and
 * event connections, and stores them with Configuration.storeConfiguration (RawLayout, Events).
 * Every layout is a panel holding a MemoryBean: ACTUALIZE hands the dialog's table to the memory,
 * each value goes from the memory to the component that shows it, and COLLECTDATA has each
 * component put its value back and answers with the memory's table. The build runs main with the
 * folder to write to (the class output's gui/conf).
 */
public class LayoutGenerator {

	protected MPanel root=new MPanel();
	protected MemoryBean memory=new MemoryBean();
	/**
	 * the keys the memory hands on, one a line: its event prefixes
	 */
	protected String keys=null;
	/**
	 * the connections, by source component, as the builder stores them under "Events"
	 */
	protected Hashtable events=new Hashtable();
	/**
	 * what COLLECTDATA answers with: the memory's table, or see answer
	 */
	protected MLayoutComponent answer=memory;
	protected String answerEvent="GETMEMORY";

	public LayoutGenerator(int width,int height)
	{
		root.setName("dialog");
		root.setSize(width,height);
		root.setUserEventNames("ACTUALIZE\nCOLLECTDATA");
		memory.setName("memory");
		root.addComponent(memory);
		connect(root,"ACTUALIZE",memory,"SETMEMORY");
	}

	/**
	 * adds a visible component at these bounds
	 */
	public MLayoutComponent add(MLayoutComponent comp,int x,int y,int width,int height)
	{
		root.addComponent(comp);
		((MVisibleComponent)comp).setLocation(x,y);
		((MVisibleComponent)comp).setSize(width,height);
		return comp;
	}

	/**
	 * adds an invisible component
	 */
	public MLayoutComponent add(MLayoutComponent comp)
	{
		root.addComponent(comp);
		return comp;
	}

	public MTLabel label(String text,int x,int y,int width,int height)
	{
		MTLabel label=new MTLabel();
		label.setText(text);
		label.setInternLayout(MTLabel.LEFT);
		return (MTLabel)add(label,x,y,width,height);
	}

	/**
	 * The event "in" of source goes to target as "out" with the event's data.
	 */
	public void connect(MLayoutComponent source,String in,MLayoutComponent target,String out)
	{
		connect(source,in,target,out,null);
	}

	/**
	 * The event "in" of source goes to target as "out", always with this extra data if not null.
	 */
	public void connect(MLayoutComponent source,String in,MLayoutComponent target,String out,Object extradata)
	{
		MAWTEvent ev=new MAWTEvent(target,in,out,null);
		if (extradata!=null)
		{
			ev.extradata=extradata;
			ev.extradatamodi=MAWTEvent.USE_ALWAYS;
		}
		MAWTEvent[] add_on={ev};
		MAWTEvent[] old=(MAWTEvent[])events.get(source);
		events.put(source,old==null ? add_on : (MAWTEvent[])Tools.concatenate(old,add_on));
	}

	/**
	 * The value under key in the dialog's table: with a setEvent, ACTUALIZE sends it to comp as
	 * setEvent; with a getEvent, COLLECTDATA asks comp for it and puts the answer under key.
	 */
	public void value(String key,MLayoutComponent comp,String setEvent,String getEvent)
	{
		if (setEvent!=null)
		{
			keys=(keys==null) ? key : keys+"\n"+key;
			connect(root,"ACTUALIZE",memory,key);
			connect(memory,key,comp,setEvent);
		}
		if (getEvent!=null)
		{
			connect(root,"COLLECTDATA",comp,getEvent);
			connect(comp,getEvent,memory,"PUTDATA."+key);
		}
	}

	/**
	 * COLLECTDATA answers with what comp gives for getEvent, instead of the memory's table.
	 */
	public void answer(MLayoutComponent comp,String getEvent)
	{
		answer=comp;
		answerEvent=getEvent;
	}

	/**
	 * Stores the layout as dir/name.conf; COLLECTDATA's last step answers with the memory's table.
	 */
	public void store(File dir,String name)
	{
		connect(root,"COLLECTDATA",answer,answerEvent);
		memory.setEventPrefixes(keys);
		Configuration cfg=new Configuration();
		cfg.put("RawLayout",root);
		cfg.put("Events",events);
		File file=new File(dir,name+".conf");
		file.getParentFile().mkdirs();
		cfg.storeConfiguration(file.getPath());
		if (Configuration.lastException!=null) throw new RuntimeException("Can't store "+file,Configuration.lastException);
	}

	/**
	 * adds a list with a column for each title line
	 */
	public MTList list(String titles,int x,int y,int width,int height)
	{
		MTList list=(MTList)add(new MTList(),x,y,width,height);
		Hashtable columns=new Hashtable();
		columns.put("TITLES",titles);
		columns.put("ALIGNMENTS",titles.replaceAll("[^\n]+","0"));
		list.setListData(columns);
		return list;
	}

	protected static MText text()
	{
		return new MText();
	}

	/**
	 * args[0]: the folder of the layouts, e.g. target/classes/gui/conf
	 */
	public static void main(String[] args) throws Exception
	{
		File dir=new File(args[0]);

		// Size/Location: the bounds of the selected component, as text
		LayoutGenerator g=new LayoutGenerator(300,160);
		String[] bounds={"posx","posy","width","height"};
		String[] labels={"X","Y","Width","Height"};
		for (int i=0;i<bounds.length;i++)
		{
			g.label(labels[i],10,10+i*35,80,25);
			g.value(bounds[i],g.add(text(),100,10+i*35,150,25),"SETTEXT","GETTEXT");
		}
		g.store(dir,"SizeLocation");

		// the event tester: an event of the component, a type and the data; the table's
		// DONTCLOSEWINDOW stays in the memory, so the dialog stays open for the next event
		g=new LayoutGenerator(460,480);
		MTList eventlist=g.list("Event",10,10,230,450);
		g.value("eventlist",eventlist,"SETITEMS",null);
		g.value("event",eventlist,null,"GETSELECTEDCOLUMN.0");
		MTList types=g.list("Type",260,10,180,150);
		types.setItems("string\ninteger\nFloat\nDouble\nboolean\nHashtable (k=v,...)");
		types.mreact("SELECTITEMS","string");
		g.value("eventtype",types,null,"GETSELECTEDCOLUMN.0");
		g.label("Data",260,180,180,25);
		g.value("eventdata",g.add(text(),260,210,180,25),"SETTEXT","GETTEXT");
		g.store(dir,"eventtester");

		// the event editor: the connections from source to target as the event editor lists them,
		// one connection a row of six label/data cells (12 lines); Add appends the selected source
		// and target events as a connection with the data and use-data mode beside the buttons,
		// Remove drops the selected row
		g=new LayoutGenerator(490,300);
		g.value("SetSourceName",g.label("",5,5,235,20),"SETTEXT",null);
		g.value("SetTargetName",g.label("",250,5,235,20),"SETTEXT",null);
		MTList source=g.list("Event",5,28,235,130);
		g.value("SetSourceEvents",source,"SETITEMSWITHDATA",null);
		MTList target=g.list("Reaction",250,28,235,130);
		g.value("SetTargetEvents",target,"SETITEMSWITHDATA",null);
		MTList connections=g.list("Event\nReaction\nData\nUse data\nCondition\nAccess",5,193,480,105);
		connections.setSelectionMode(2);
		g.value("SetEventConnections",connections,"SETITEMSWITHDATA",null);
		g.value("eventlist",connections,null,"GETITEMSWITHDATA");
		Template connection=(Template)g.add(new Template());
		connection.setText("$$<in>\n$$<in>\n$$<out>\n$$<out>\n$$<data>\n\n$$<use>\n$$<mode>\n-\n\nRead/Change\n");
		g.connect(connection,"in.RECEIVEVALUE",source,"GETSELECTEDCOLUMNDATA.0");
		g.connect(connection,"out.RECEIVEVALUE",target,"GETSELECTEDCOLUMNDATA.0");
		g.label("Data",225,163,35,25);
		g.connect(connection,"data.RECEIVEVALUE",g.add(text(),260,163,110,25),"GETTEXT");
		MTChoice use=(MTChoice)g.add(new MTChoice(),380,163,105,25);
		use.setItems("Never\nIf Needed\nAlways");
		g.connect(connection,"use.RECEIVEVALUE",use,"GETSELECTEDITEM");
		g.connect(connection,"mode.RECEIVEVALUE",use,"GETSELECTEDITEMINDEX");
		MTButton addButton=(MTButton)g.add(new MTButton(),5,163,100,25);
		addButton.setText("Add");
		g.connect(addButton,"CLICKED",connection,"GETTRANSFORMEDTEXT");
		g.connect(connection,"GETTRANSFORMEDTEXT",connections,"APPENDITEMSWITHDATA");
		MTButton removeButton=(MTButton)g.add(new MTButton(),115,163,100,25);
		removeButton.setText("Remove");
		g.connect(removeButton,"CLICKED",connections,"REMOVESELECTEDITEMS");
		g.store(dir,"eventeditor");

		// the border layout constraint: "0".."4" mark Center, West, East, South, North; the
		// chosen one goes back as "constraint", its number
		g=new LayoutGenerator(300,200);
		String[] constraints={"Center","West","East","South","North"};
		MTCheckboxRadio radio=null;
		for (int i=0;i<constraints.length;i++)
		{
			radio=new MTCheckboxRadio();
			radio.setName(String.valueOf(i));
			radio.setText(constraints[i]);
			radio.setGroupName("borderlayoutdialog");
			g.value(String.valueOf(i),g.add(radio,10,10+i*35,100,25),"SETSTATE",null);
		}
		g.value("constraint",radio,null,"GETSELECTEDNAME");
		g.store(dir,"borderlayoutdialog");

		g=new LayoutGenerator(490,80);
		g.label("The component's layout has no constraints to edit.",10,20,470,25);
		g.store(dir,"defaultlayoutdialog");

		g=new LayoutGenerator(490,80);
		g.label("This function is not implemented yet.",10,20,470,25);
		g.store(dir,"notimplemented");

		g=new LayoutGenerator(490,120);
		g.label("WebFace",10,20,470,25);
		g.label("Version "+Scotty.SCOTTYVERSION,10,60,470,25);
		g.store(dir,"infoscreen");

		// the component editors: the colour and font layouts, then one for each palette class
		valueEditor(dir,"editor/ColorEditor","SETBACKGROUND","GETBACKGROUND");
		valueEditor(dir,"editor/FontEditor","SETFONT","GETFONT");
		Properties palette=new Properties();
		InputStream in=LayoutGenerator.class.getResourceAsStream("/components.prop");
		try
		{
			palette.load(in);
		}
		finally
		{
			if (in!=null) in.close();
		}
		Enumeration classes=palette.keys();
		while (classes.hasMoreElements()) componentEditor(dir,(String)classes.nextElement());
	}

	/**
	 * the keys whose value is a list, one item a line
	 */
	protected static final String[] LINES={"comp.USEREVENTS","comp.USERTHREADS","comp.KEYEVENTS","comp.TESTDATA","comp.COLUMNS"};

	/**
	 * the keys whose value is a colour or a font, as text
	 */
	protected static final String[] EDITORS={"comp.FOREGROUND","comp.BACKGROUND","comp.FONT"};

	/**
	 * The colour or font editor that ComponentEditor hands in (COLOREDITOR, BCOLOREDITOR,
	 * FONTEDITOR): ACTUALIZE gives it the colour or font, which a sample takes with setEvent and gives
	 * as text with getEvent ("#rrggbb", "family,style,size") to a text field; Enter in the field
	 * shows the entry on the sample; COLLECTDATA answers with the text, as GTools parses it.
	 */
	protected static void valueEditor(File dir,String name,String setEvent,String getEvent)
	{
		LayoutGenerator g=new LayoutGenerator(270,50);
		MTLabel sample=g.label("Sample",0,0,60,25);
		MText text=(MText)g.add(text(),70,0,200,25);
		g.connect(g.root,"ACTUALIZE",sample,setEvent);
		g.connect(g.root,"ACTUALIZE",sample,getEvent);
		g.connect(sample,getEvent,text,"SETTEXT");
		g.connect(text,"SENDTEXT",sample,setEvent);
		g.answer(text,"GETTEXT");
		g.store(dir,name);
	}

	/**
	 * The editor of a palette class, editor/<class>.conf, as ComponentEditor opens it: a field for
	 * each key that the class's provideCurrentValues reads, filled from what its
	 * collectCurrentValues gives; a colour or font key in a dynamic panel that shows the editor handed in,
	 * any other value as text. A value with no field (e.g. a MemoryBean's table) goes back as it came.
	 */
	protected static void componentEditor(File dir,String cls) throws Exception
	{
		MLayoutComponent comp=(MLayoutComponent)Class.forName(cls).getDeclaredConstructor().newInstance();
		if (comp instanceof MVisibleComponent)
		{
			// the font and colours of a parent, as a placed component has them
			Container parent=new Container();
			parent.setFont(new Font("Dialog",Font.PLAIN,12));
			parent.setForeground(Color.black);
			parent.setBackground(Color.white);
			parent.add(((MVisibleComponent)comp).getInternalComponent());
		}
		Hashtable values=comp.collectCurrentValues();
		final Vector read=new Vector();
		comp.provideCurrentValues(new Hashtable(values)
		{
			public synchronized Object get(Object key)
			{
				if (!read.contains(key)) read.addElement(key);
				return super.get(key);
			}
		});

		LayoutGenerator g=new LayoutGenerator(580,560);
		int left=10,right=10;
		for (int i=0;i<read.size();i++)
		{
			String key=(String)read.elementAt(i);
			Object value=values.get(key);
			String label=key.substring(key.indexOf('.')+1);
			label=label.charAt(0)+label.substring(1).toLowerCase();
			if (Tools.indexOf(EDITORS,key)>-1)
			{
				// the panel shows the editor's layout and sends it ACTUALIZE with the value, and
				// COLLECTDATA for the value back, as its current event
				MTDynamicPanel editor=new MTDynamicPanel();
				editor.setName(key);
				g.label(label,300,right,270,20);
				g.add(editor,300,right+20,270,50);
				g.value("comp.FONT".equals(key) ? "FONTEDITOR" : "comp.BACKGROUND".equals(key) ? "BCOLOREDITOR" : "COLOREDITOR",
								editor,"SETSOURCE",null);
				g.connect(g.root,"ACTUALIZE",editor,"SETCURRENTEVENT","ACTUALIZE");
				g.value(key,editor,"SENDCURRENTEVENT",null);
				g.connect(g.root,"COLLECTDATA",editor,"SETCURRENTEVENT","COLLECTDATA");
				g.value(key,editor,null,"SENDCURRENTEVENT");
				right+=80;
			}
			else if (value==null || value instanceof String)
			{
				MText text=text();
				text.setName(key);
				if (Tools.indexOf(LINES,key)>-1)
				{
					text.setMultiline(true);
					g.label(label,300,right,270,20);
					g.add(text,300,right+20,270,60);
					right+=90;
				}
				else
				{
					g.label(label,10,left,110,25);
					g.add(text,120,left,160,25);
					left+=30;
				}
				g.value(key,text,"SETTEXT","GETTEXT");
			}
		}
		g.store(dir,"editor/"+cls);
	}
}
