/*
 * Runs a layout component class, named on the command line, inside a frame so that its events can
 * be tried by hand. main loads the class, the constructor creates the instance and builds the
 * menus, type choice and text area, and actionPerformed handles every menu click. Event menu items
 * pass the text area contents through parseEventObject, which converts them according to the
 * selected type, and then hand the result to the component's react. Load and Save swap the
 * component under test with a Configuration stored in the relative file mapptester.obj.
 */
package com.talsatra.scotty;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MApplicationTester extends Frame 
	implements WindowListener, ActionListener
{
	
	/**
	 * Component under test; Load replaces it, and Save and every event menu item act on it.
	 */
	MLayoutComponent obj = null;
	/**
	 * Supplies the payload text for every event fired from the Events menu.
	 */
	TextArea ta = new TextArea();
	/**
	 * The position of each entry added in the constructor is the case number in parseEventObject's
	 * switch, so both must change together.
	 */
	Choice atype = new Choice();
	/**
	 * The three file items are matched by identity in actionPerformed; any other menu item counts
	 * as an event.
	 */
	MenuItem fsave = new MenuItem("Save");
	MenuItem fload = new MenuItem("Load");
	MenuItem fexit = new MenuItem("Exit");
		
	/**
	 * Testet eine MLayoutComponent, indem es eine Instanz der Klasse
	 * in einem Frame lebendig werden laesst
	 * @param cl Klasse der zu testenden MLayoutComponent
	 */
	public MApplicationTester(Class cl) throws Exception {
		super("MApplicationTester");
		setFont(new Font("Serif", Font.BOLD, 14));
		try {	
		try {
	     obj = (MLayoutComponent)(cl.newInstance());
		}
		catch (Exception e) {
			Tools.printError(e, "can't create instance of " + cl);
			e.printStackTrace();
			System.exit(0);
		}
		
		setLayout(new BorderLayout());
		addWindowListener(this);
		
			// Non-visible components have no AWT component of their own, so a label with their
			// name stands in for them.
			Component comp = null;
			
			if (obj instanceof MVisibleComponent) {
				comp = ((MVisibleComponent)obj).getInternalComponent();
			}	
			else {	
		  	    String txt = obj.getName();
				System.out.println(txt);
		  	    if (txt.length() < 1) {
		  	    	txt = "Acme Component";
		  	    }	
				comp = new Label(txt);	
			}
	
			MenuBar mBar = new MenuBar();	
			Menu fmenu = new Menu("File");
	
			fload.addActionListener(this);	
			fmenu.add(fload);
	
			fsave.addActionListener(this);
			fmenu.add(fsave);
	
			fexit.addActionListener(this);	
			fmenu.add(fexit);
	
			mBar.add(fmenu);
	
			// The events are sorted in place, so the Events menu lists them alphabetically, and
			// each item's label later serves as the event name.
			String[] ev = obj.getReceivableMAWTEvents();
			if (ev != null && ev.length > 0) {
				Tools.sortStrings(ev, 0, ev.length - 1);
				Menu emenu = new Menu("Events");
				for (int i = 0; i < ev.length; i++) {
					MenuItem mi = new MenuItem(ev[i]);
					mi.addActionListener(this);
					emenu.add(mi);
				}
				mBar.add(emenu);
			}
	
			setMenuBar(mBar);
	
			setSize(400, 400);
			
			Dimension d = comp.getSize();
				
			// If either side is under 20 pixels, the component gets 100 x 100 so that it stays
			// visible; for example, 0 x 50 becomes 100 x 100.
			if (d.width < 20 || d.height < 20) {
				comp.setSize((new Dimension (100, 100)));
			}
	
			add(ta, BorderLayout.SOUTH);
	
			atype.add("String");
			atype.add("Integer");
			atype.add("Float");
			atype.add("Double");
			atype.add("Boolean"); 
			atype.add("Array of String");
			atype.add("Array of Integer");
			atype.add("Array of Float");
			atype.add("Array of Double");
			atype.add("Array of Boolean");
			atype.add("Array of int");
			atype.add("Array of float");
			atype.add("Array of double");
			atype.add("Array of boolean");
			atype.add("Hashtable of String"); 
			 
			Panel p = new Panel();
			p.setLayout(new FlowLayout(FlowLayout.LEFT));
			p.add(atype);
			add(p, BorderLayout.NORTH); 
			
			add(comp, BorderLayout.CENTER);
		}
	    catch (Throwable tr) {
		    tr.printStackTrace();
		}
	}
	
	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	
	/**
	 * Returns null when the text cannot be converted, for example an empty text area for Integer,
	 * since nextToken then throws.
	 */
	private Object parseEventObject() {
		Object res = null;
		try {
		String tx = ta.getText();
		StringTokenizer st = new StringTokenizer(tx);
		
		switch (atype.getSelectedIndex()) {
			// Only String keeps the whole text, whitespace included; the single-value cases read
			// just the first whitespace-separated token.
			case 0:
				res = tx;
			break;
			case 1:
				res = new Integer(st.nextToken());
			break;
			case 2:
				res = new Float(st.nextToken());
			break;
			case 3: 
				res = new Double(st.nextToken());
			break;
			// The Boolean constructor yields true only for "true" in any letter case, so "yes"
			// becomes false without an error.
			case 4:
				res = new Boolean(st.nextToken());
			break;
			// Within each array case, the local array named ta hides the text area field. "1 2 3"
			// with Array of int yields {1, 2, 3}, and an empty text yields an empty array.
			case 5: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(st.nextToken());
					}
					String[] ta = new String[v.size()];
					v.copyInto(ta);	
					res = ta;
				}	
			break;
			case 6: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Integer(st.nextToken()));
					}
					Integer[] ta = new Integer[v.size()];
					v.copyInto(ta);	
					res = ta;
				}	
			break;
			case 7: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Float(st.nextToken()));
					}
					Float[] ta = new Float[v.size()];
					v.copyInto(ta);	
					res = ta;
				}	
			break;
			case 8: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Double(st.nextToken()));
					}
					Double[] ta = new Double[v.size()];
					v.copyInto(ta);	
					res = ta;
				}	
			break;
			case 9: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Boolean(st.nextToken()));
					}
					Boolean[] ta = new Boolean[v.size()];
					v.copyInto(ta);	
					res = ta;
				}	
			break;
			case 10: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Integer(st.nextToken()));
					}
					int[] ta = new int[v.size()];
					for (int i = 0; i < ta.length; i++) {
						ta[i] = ((Integer)v.elementAt(i)).intValue();
					}
					res = ta;
				}	
			break;
			case 11: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Float(st.nextToken()));
					}
					float[] ta = new float[v.size()];
					for (int i = 0; i < ta.length; i++) {
						ta[i] = ((Float)v.elementAt(i)).floatValue();
					}
					res = ta;
				}	
			break;
			case 12:  {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Double(st.nextToken()));
					}	
					double[] ta = new double[v.size()];
					for (int i = 0; i < ta.length; i++) {
						ta[i] = ((Double)v.elementAt(i)).doubleValue();
					}
					res = ta;
				}	
			break;
			case 13: {
					Vector v = new Vector();
					while (st.hasMoreTokens()) {
						v.addElement(new Boolean(st.nextToken()));
					}	
					boolean[] ta = new boolean[v.size()];
					for (int i = 0; i < ta.length; i++) {
						ta[i] = ((Boolean)v.elementAt(i)).booleanValue();
					}
					res = ta;
				}	
			break;
			case 14: {
					Hashtable ht = new Hashtable();
					// Commas and equals signs both act as separators, so the tokens alternate
					// between key and value, and "a=1,b=2" gives {a=1, b=2}. Spaces are kept, and
					// an odd token count makes nextToken throw, which returns null.
					st = new StringTokenizer(tx, ",=", false);
					while (st.hasMoreTokens()) {
						String k = st.nextToken();
						String v = st.nextToken();
						System.out.println("k = " + k + " v = " + v);
						ht.put(k, v);
					}	
					res = ht;
				}	
			break;
		}
		return res;
		}	
		catch (Throwable e) {
			System.out.println("can't parse " + ta.getText());
		}
		return null;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == fload) {
				
			// If the file cannot be read, the result is null and nothing changes.
			Configuration c = Configuration.readConfiguration(
				"mapptester.obj");
			if (c != null) {
				// Only a visible component's internal component is removed before the loaded one
				// goes into the center area.
				if (obj instanceof MVisibleComponent) {
			   		remove(((MVisibleComponent)obj).getInternalComponent());
                }
                
                obj = (MLayoutComponent)c.get("actualobject");
                Component comp = null;
                if (obj instanceof MVisibleComponent) {
                	comp = ((MVisibleComponent)obj).getInternalComponent();
                }
                else {
                   	String txt = obj.getName();
 					if (txt.length() < 1) {
		  	    		txt = "Acme Component";
                    }
                	comp = new Label(txt);
                }
                add(comp, BorderLayout.CENTER);
                validate();
                repaint();
            }	
		}
		else
		if (e.getSource() == fsave) {
			Configuration c = new Configuration();
			c.put("actualobject", obj);
			c.storeConfiguration("mapptester.obj");
			// storeConfiguration reports failure only through the static lastException field,
			// which is checked right after the call.
			if (Configuration.lastException != null) {
				Configuration.lastException.printStackTrace();
			}
		}
		else
		if (e.getSource() == fexit) {
			System.exit(0);
		}	
		else {
			// The action command is the menu item's label, that is, the event name, and it is
			// passed as both name arguments.
			MAWTEvent me = new MAWTEvent(
				null, e.getActionCommand(), e.getActionCommand(), 
				parseEventObject());		
			obj.react(me);
			// Prints me.data after react has run, so the output shows the data as the component
			// left it.
			System.out.println(
				e.getActionCommand() + " -> " + me.data);
		}
	}
	
	public static void main(String[] arg) {
		try { 
			// Exactly one argument, the fully qualified class name, is accepted; anything else is
			// routed through the catch block to the usage text.
			if (arg.length != 1) {
		     	throw new IOException("no class");
		 	}
			Class cl = Class.forName(arg[0]);
			MApplicationTester at = new MApplicationTester(cl);
			at.pack();
			at.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		 	System.out.println("MApplicationTester (C) 1999 Acme Works Corp.");
		 	System.out.println("Usage: MApplicationTester classname");
			System.exit(0);
		} 
	}
}
