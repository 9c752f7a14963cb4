/*
 * Static AWT helpers that draw 3D and multicolored text, paint lightweight children by hand, and
 * parse and format colors, fonts, bounds and cursors. Parsed colors and fonts are cached in the
 * shared colorTable and fontTable. Fonts whose class is named MPCFFont are driven through
 * reflection, so this class needs no compile-time link to that class. The shared shortCutListener
 * instance maps "modifiers keycode" strings to registered MVisibleComponent targets and fires them
 * on key release. The clipboard is set up lazily on first use, and focusRectangle sends focus
 * rectangles to registered containers through the parent chain.
 */
package com.talsatra.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * GTool-Klasse mit Graphics-Funktionen-Sammlung zum Programmieren von
 * Komponenten etc.
 */
public class GTools implements KeyListener {
	/**
	 * Text modes for draw3DText; that method only branches on NORMAL, ENGRAVED and EMBOSSED, so
	 * any other value draws nothing.
	 */
	public static final int NORMAL = 0;
	public static final int ENGRAVED = 1;
	public static final int EMBOSSED = 2;
	public static final int NORMALX = 3;
	public static final int ENGRAVEDX = 4;
	public static final int EMBOSSEDX = 5;
	
	/** used as constants always (in/decrease if necessary) */
	final public static int MAX_TEXT_TYPES = 2;
	
	/**
	 * zeichnet 3D-Strings. Die Bedeutung der Typen:<br>
	 *   static final int NORMAL = 0;<br>
	 *   static final int ENGRAVED = 1;<br>
	 *   static final int EMBOSSED = 2;<br>
	*/
	static final public void draw3DText(Component comp,
										Graphics gr,
										String text,
										int x, int y, 
										int mode) {
		// If the Graphics is already painting in the background color, the component foreground
		// becomes the shadow base and the current color the text color; otherwise the current
		// color is the text and the component background is brightened for the highlight.
		Color background = comp.getBackground();
		Color foreground = comp.getForeground();

		if (gr.getColor().equals(background)) {
			background = foreground;
			foreground = gr.getColor();
		} else {
			foreground = gr.getColor();
		}

		if (mode == NORMAL) {
			gr.setColor(foreground);
			drawString(gr,comp.getFont(),text, x, y);
		} else if (mode == ENGRAVED) {
			// ENGRAVED puts the bright copy one pixel right and two down, under two text copies at
			// (x-1,y) and (x,y+1); EMBOSSED puts the bright copy one pixel left, with text at
			// (x,y+1) and (x+1,y+2); the Graphics is left set to the foreground.
			gr.setColor(background.brighter());
			drawString(gr,comp.getFont(),text,  x+1, 2 + y);
			gr.setColor(foreground);
			drawString(gr,comp.getFont(),text, x-1, y);
			drawString(gr,comp.getFont(),text, x, 1 + y);
		} else if (mode == EMBOSSED) {
			gr.setColor(background.brighter());
			drawString(gr,comp.getFont(),text,x - 1, y);
			gr.setColor(foreground);
			drawString(gr,comp.getFont(),text, x, 1 + y);
			drawString(gr,comp.getFont(),text, x + 1, 2 + y);
		}
	}

	/** berechnet Koordinaten fuer einen String zentriert zur Komponente */
	static final public Point computeStringCoordinates(Component comp,
												String str) {
		// Example: size 100x30, string width 40, ascent 12, descent 3 gives fheight 9 and the
		// baseline point ((100-40)/2, (30+9)/2) = (30,19).
		FontMetrics fm = findFontMetrics(comp.getFont(),comp);
	   int flength = fm.stringWidth(str);
	   int fheight = fm.getAscent() - fm.getDescent();

	   Dimension size = comp.getSize();

	   return new Point((size.width - flength) / 2,
							  (size.height + fheight) / 2);
	}
	
	/**
	 * MPCFFont is detected by class name and asked for metrics through its no-argument
	 * getFontMetrics; other fonts use the component's metrics; null is returned if the reflective
	 * call throws.
	 */
	static public FontMetrics findFontMetrics(Font font,Component comp) {
		Class fc = font.getClass();
		
		if(fc.getName().equals("com.talsatra.common.awt.MPCFFont")) {
			try {
					Method m = fc.getMethod("getFontMetrics");
					return (FontMetrics)m.invoke(font);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
				return comp.getFontMetrics(font);
		}
		
		return null;
	}

	/**
	 * offers the functionality to output Strings with fonts that
	 * the jdk runtime doesn't know locally on disk
	 */
	static public void drawString(Graphics g,Font font,String txt,int x,int y) {
		// A null font falls back to plain Graphics.drawString; an MPCFFont draws itself through
		// drawString(Graphics,String,int,int) with null text turned into "", and a reflective
		// failure is printed and draws nothing.
		if(font != null) {
			Class fc = font.getClass();
		
			if(fc.getName().equals("com.talsatra.common.awt.MPCFFont")) {
				try {
						Class[] cl = new Class[4];
						cl[0] = java.awt.Graphics.class;
						cl[1] = String.class;
						cl[2] = int.class;
						cl[3] = int.class;
					
						Object[] dat = new Object[4];
						dat[0] = g;
						dat[2] = new Integer(x);
						dat[3] = new Integer(y);
						
						if(txt == null) {
							dat[1] = "";
						} else {
							dat[1] = txt;
						}
						
						Method m = fc.getMethod("drawString",cl);
						m.invoke(font,dat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				g.drawString(txt,x,y);
			}
		} else {
			g.drawString(txt,x,y);
		}
	}
	

	/** paints the components of a container */
	static public void paintComponents(Container cont,Graphics g) {
		// An invisible container paints nothing, and a failing getComponents is treated as having
		// no children.
		if (!cont.isVisible()) {
			return;
		}

		Component component[];
		try {
			component = cont.getComponents();
		} catch (Throwable exc) {
			component = new Component[0];
		}

		int ncomponents = component.length;
		Rectangle clip = g.getClipBounds();
      // Children are painted from last to first, so the first child is painted last and ends up on
      // top; heavyweight children are skipped because they paint themselves.
      for (int i = ncomponents - 1; i >= 0; i--) {
			Component comp = component[i];
			if (comp != null &&
					comp.isLightweight() &&
					comp.isVisible()) {
				// cr keeps the real bounds for translation, while cr2 is clamped to a non-negative
				// origin for the clip test; e.g. x=-5, width 20 becomes x=0, width 15.
				Rectangle cr = comp.getBounds();

	         Rectangle cr2 = comp.getBounds();

	         /** protect against negative bounds */
	         if (cr2.x < 0) {
					cr2.width += cr2.x;
	            cr2.x = 0;
	         }
	         if (cr2.y < 0) {
					cr2.height += cr2.y;
	            cr2.y = 0;
				}
	         if (cr2.width < 0) cr2.width = 0;
	         if (cr2.height < 0) cr2.height = 0;

				if ((clip == null || cr2.intersects(clip)) &&
						(cr.width > 0 && cr.height > 0)) {
					Rectangle clip_new = cr2.getBounds();

					if(clip != null) clip_new = cr2.intersection(clip);
					// Moves the clip into child coordinates; for the child at x=-5, a clip
					// starting at 0 becomes 5 inside the child.
					clip_new.x -= cr.x;
					clip_new.y -= cr.y;
					Graphics cg = g.create(cr.x, cr.y, cr.width, cr.height);
					cg.setClip(clip_new.x, clip_new.y, 
									clip_new.width, clip_new.height);
					cg.setFont(comp.getFont());
					cg.setColor(comp.getForeground());
					try {
						comp.paint(cg);
					} finally {
						// The child Graphics is disposed even when the child's paint throws.
						cg.dispose();
					}
				} /* End of bounds check */
			} /* Leightweight test */
		} /* End of loop through components */
	}
	
	/**
	 * Lightweight ancestors must all be visible; the first heavyweight ancestor then decides the
	 * result.
	 */
	static public boolean isParentVisible(Component c) {
		Component parent = c.getParent();

		while(parent.isLightweight()) {
			if(parent.isVisible() == false) {
				return false;
			}
			parent = parent.getParent();
		}
		if(parent == null) {
			return true;
		}
		return (parent.isVisible());
	}
	
	/**
	 * Does its work only once per mlc, marking peerTested first; location ends up as the
	 * component's offset from its nearest heavyweight ancestor, found by summing the locations of
	 * the lightweight ancestors.
	 */
	static public void initializePeer(Component comp,MVisibleComponent mlc) {
			 
		if(mlc.peerTested == false) {
			mlc.peerTested = true;
				 
			Point location = comp.getLocation();
			Dimension size = comp.getSize();
			Component c = comp.getParent();
				 
			while(c != null && c.isLightweight()) {
				Point p =c.getLocation();
				location.x += p.x;
				location.y += p.y;
				c = c.getParent();
			}
		}
	}

	/**
	 * Draws the text once per color stripe, clipping each pass to one stripe so the colors repeat
	 * across the text; e.g. 3 colors and blocklength 10 round down to 9, giving stripes 3 pixels
	 * wide.
	 */
	static public void drawColorString(String text,
										int x,int y,int textwidth,FontMetrics fm,
										Graphics gr,
										int blocklength,int blockoffset,
										Color[] colors) {
		try {
			int height = fm.getHeight();
			int top = y - fm.getAscent();
			if(blocklength < colors.length) blocklength = colors.length;
			// One extra block minus a pixel past textwidth covers the last partial block;
			// blockoffset shifts the first block left.
			int len = textwidth + blocklength - 1;

			blocklength -= blocklength%colors.length;
			int offsetLengthInBlock = blocklength/colors.length;

			for(int block = -blockoffset;block < len;block += blocklength) {
				int offset = 0;
				int index = 0;

				while(offset < blocklength) {
					if(index >= colors.length) index=0;
					gr.setColor(colors[index]);
					gr.setClip(x + block + offset,top,
									offsetLengthInBlock, height);

					gr.drawString(text,x,y);

					// The clip is reset to null after every stripe, so any clip the caller had set
					// is gone afterwards; any exception, such as an empty colors array dividing by
					// zero, is swallowed.
					gr.setClip(null);
					offset += offsetLengthInBlock;
					index++;
				}
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Lookup order: the caller's table, then "#hex", then a Color constant name such as "red",
	 * then bare hex; each success is cached in the given table, but the default is not, and a null
	 * table always yields the default.
	 */
	static public Color getColor(String str, Hashtable colors, Color defaultColor) {
		if(str == null || str.length() == 0) return defaultColor;
		if(colors == null) return defaultColor;
		Color color = (Color)colors.get(str);
		if(color != null) return color;
		if(str.charAt(0) == '#') {
			try {
				color = new Color(Integer.decode("0x"+str.substring(1)).intValue());
				colors.put(str, color);
				return color;
			} catch(Exception e) {
				return defaultColor;
			}
		}
		try {
			color = (Color)Color.class.getField(str).get(null);
			colors.put(str, color);
			return color;
		} catch(Exception e) {
			try {
				color = new Color(Integer.decode("0x"+str).intValue());
				colors.put(str, color);
				return color;
			} catch(Exception e2) {
				return defaultColor;
			}
		}
	}

	/**
	 * The search starts at the internal component's parent, and the first Window found gets the
	 * bounds and is validated; false means the chain ended without a Window.
	 */
	static public boolean setWindowBounds(MVisibleComponent mvc, Rectangle diffBounds) {
		Component c = mvc.getInternalComponent();
		
		while(true) {
			c = c.getParent();
			if(c instanceof Window) {
				c.setBounds(diffBounds);
				c.validate();
				return true;
			}
			if(c == null) return false;
		}
	}

	static public Window getWindow(Component comp) {
		Component root = getRootComponent(comp);
		if(root instanceof Window) {
			return (Window)root;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first Window on the parent chain, or the topmost ancestor if there is none; null
	 * in gives null out.
	 */
	static public Component getRootComponent(Component comp) {
		while(comp != null && (comp instanceof Window) == false) {
			Component parent = comp.getParent();
			if(parent == null) return comp;
			comp = parent;
		}
		return comp;
	}

	static public void windowToFront(Component comp) {
		Window w = getWindow(comp);
		if(w != null) {
			w.toFront();
		}
	}

	static public void windowToBack(Component comp) {
		Window w = getWindow(comp);
		if(w != null) {
			w.toBack();
		}
	}

	/**
	 * Recurses through MContainer and MSContainer children; components without an entry keep their events.
	 */
	static public void putEventsFromHashtable(MLayoutComponent mlc, Hashtable table) {
		// Events are looked up by component key; layout children are visited before invisible
		// children.
		MAWTEvent[] events = (MAWTEvent[])table.get(mlc);
		if(events != null) {
			mlc.setEvents(events);
		}

		if(mlc instanceof MContainer) {
			int len = ((MContainer)mlc).getMLayoutComponentCount();
			for(int i=0;i < len;i++) {
				putEventsFromHashtable(((MContainer)mlc).
										getMLayoutComponentAt(i), table);
			}
		}

		if(mlc instanceof MSContainer) {
			int len = ((MSContainer)mlc).getMInvisibleComponentCount();
			for(int i=0;i < len;i++) {
				putEventsFromHashtable(((MSContainer)mlc).
										getMInvisibleComponentAt(i), table);
			}
		}
	}

	/**
	 * Formats as lowercase "#rrggbb" with zero padding and alpha dropped; e.g. (255,8,0) gives
	 * "#ff0800".
	 */
	static public String getColor(Color col) {
		if(col == null) return "";
		
		String redh = Integer.toHexString(col.getRed());
		if(redh.length() == 1) redh = "0" + redh;

		String greenh = Integer.toHexString(col.getGreen());
		if(greenh.length() == 1) greenh = "0" + greenh;

		String blueh = Integer.toHexString(col.getBlue());
		if(blueh.length() == 1) blueh = "0" + blueh;

		return "#" + redh + greenh + blueh;
	}

	/**
	 * Tries a Color constant name, then hex with an optional '#', then space-separated decimal "r
	 * g b"; missing RGB parts stay 0, so "12 34" gives (12,34,0) and "zz" gives black.
	 */
	static public Color getColor(String color, Color defaultColor) {
		if(color == null) return defaultColor;
		
		color = color.trim();
		
		if(color.length() == 0) return defaultColor;
		
		Color result = (Color)colorTable.get(color);
		if(result != null) return result;

		try {
			result = (Color)Color.class.getField(color).get(null);
		} catch(Exception e) {
			if(color.charAt(0) == '#') color = color.substring(1);
			try {
				result = new Color(Integer.decode("0x"+color).intValue());
			} catch(Exception e2) {
				try {
					StringTokenizer st = new StringTokenizer(color);

					int cr=0,cg=0,cb=0;
					try {
						cr = Integer.parseInt(st.nextToken());
						cg = Integer.parseInt(st.nextToken());
						cb = Integer.parseInt(st.nextToken());
					} catch(Exception e3) {
					}
					result = new Color(cr,cg,cb);
				} catch(Exception e3) {
				}
			}
		}
	
		// The result, including a fallback default, is stored in the shared colorTable.
		if(result == null) {
			result = defaultColor;
		}
		
		if(result != null) {
			colorTable.put(color,result);
		}

		return result;
	}

	/**
	 * Produces "family,style,size", e.g. "Dialog,bold,12", which getFont(String,Font) reads back.
	 */
	static public String getFont(Font font) {
		if(font == null) return "";

		String style = "plain";
		if(font.isBold() && font.isItalic()) {
			style = "bold italic";
		} else if(font.isBold()) {
			style = "bold";
		} else if(font.isItalic()) {
			style = "italic";
		}

		return font.getFamily()+","+style+","+font.getSize();
	}

	/**
	 * Parses "family,style[,size]"; "*" takes the family or style from defaultFont, an unknown
	 * style is plain, and the size comes from the third token, else defaultFont's size, else 10;
	 * e.g. "*,bold,14" with Dialog 12 gives Dialog bold 14.
	 */
	static public Font getFont(String font, Font defaultFont) {
		if(font == null) return defaultFont;
		
		font = font.trim();
		
		if(font.length() == 0) return defaultFont;
		
		Font result = (Font)fontTable.get(font);
		if(result != null) return result;
				
		// A string with no style token throws inside this block, leaving result null so the
		// default is used and cached.
		try {
			StringTokenizer fonttok = new StringTokenizer(font,",",false);
			String family = fonttok.nextToken();
			if(family.trim().equals("*") && defaultFont != null) {
				family = defaultFont.getFamily();
			}
			String style = fonttok.nextToken().trim();
			
			int style_int = Font.PLAIN;
			if(style.equals("*") && defaultFont != null) {
				style_int = defaultFont.getStyle();
			} else if(style.equalsIgnoreCase("BOLD")) {
				style_int = Font.BOLD;
			} else if(style.equalsIgnoreCase("ITALIC")) {
				style_int = Font.ITALIC;
			} else if(style.equalsIgnoreCase("BOLD ITALIC") ||
						 style.equalsIgnoreCase("ITALIC BOLD")) {
				style_int = Font.ITALIC|Font.BOLD;
			}

			int size = 10;
			try {
				if(defaultFont != null) {
					size = defaultFont.getSize();
				}
				size = Integer.parseInt(fonttok.nextToken());
			} catch(Exception e2) {
			}
			result = new Font(family,style_int,size);
		} catch(Exception e) {
		}
		
		if(result == null) {
			result = defaultFont;
		}

		if(result != null) {
			fontTable.put(font,result);
		}
		
		return result;
	}

	/**
	 * Reads "x y width height"; each missing or non-numeric token keeps the default's value (or
	 * 0), yet still uses up its position, so "a 5" sets only y. The default rectangle is copied,
	 * not modified.
	 */
	static public Rectangle getBounds(String bounds, Rectangle defaultBounds) {
		Rectangle ret;

		if(defaultBounds == null) {
		   ret = new Rectangle();
		} else {
			ret = new Rectangle(defaultBounds);
		}
		StringTokenizer st = new StringTokenizer(bounds);

		try {
			ret.x = Integer.parseInt(st.nextToken());
		} catch(Exception e) {
		}
		try {
			ret.y = Integer.parseInt(st.nextToken());
		} catch(Exception e) {
		}
		try {
			ret.width = Integer.parseInt(st.nextToken());
		} catch(Exception e) {
		}
		try {
			ret.height = Integer.parseInt(st.nextToken());
		} catch(Exception e) {
		}
		return ret;
	}

	static public String getBounds(Rectangle bounds) {
		return bounds.x+" "+bounds.y+" "+bounds.width+" "+bounds.height;
	}
	
	/**
	 * The string is a predefined cursor type number; a non-numeric or out-of-range value yields
	 * defaultCursor.
	 */
	static public Cursor getCursor(String cursor, Cursor defaultCursor) {
		try {
			Cursor res_cursor = Cursor.getPredefinedCursor(Integer.parseInt(cursor));
			if(res_cursor == null) {
				return defaultCursor;
			} else {
				return res_cursor;
			}
		} catch(Exception e) {
			return defaultCursor;
		}
	}

	static public String getCursor(Cursor cursor) {
		return cursor.getType()+"";
	}
	
	/**
	 * Shared caches keyed by the trimmed spec strings and used by getColor(String,Color) and
	 * getFont(String,Font).
	 */
	static public Hashtable colorTable = new Hashtable();
	static public Hashtable fontTable = new Hashtable();
	/**
	 * Set up lazily by initClipboard on the first get or set.
	 */
	static public Clipboard clipboard = null;
	
	/** setzt den String-Inhalt der Zwischenablage */
	static public void setClipboardStringContent(Object obj) {
		if(clipboard == null) {
			initClipboard();
		}

		try {
			// Any failure, including a null obj, is silently ignored.
			clipboard.setContents(new StringSelection(obj.toString()), null);
		} catch(Throwable t) {
		}
	}

	/** erhaelt den String-Inhalt der Zwischenablage */
	static public String getClipboardStringContent() {
		if(clipboard == null) {
			initClipboard();
		}

		try {
			// Returns the first flavor with a String representation, or "" if there is none or
			// anything fails.
			Transferable obj = clipboard.getContents(null);

			DataFlavor[] flavors = obj.getTransferDataFlavors();
			String result = "";
			int len = flavors.length;
			for(int i=0;i < len;i++) {
				if(String.class.equals(flavors[i].getRepresentationClass())) {
					result = (String)obj.getTransferData(flavors[i]);
					break;
				}
			}
			return result;
		} catch(Throwable exc) {
			return "";
		}
	}

	static public void initClipboard() {
		try {
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Throwable exc) {
			// If the system clipboard cannot be obtained, a private in-process clipboard is used
			// so copy and paste still work inside this VM.
			clipboard = new Clipboard("");
		}
	}
	
	/** globale Komponente fuer die Shortcut-Behandlung */
	static public GTools shortCutListener = new GTools();

	/**
	 * Maps "modifiers keycode" strings to Vectors of MVisibleComponent targets.
	 */
	protected Hashtable shortCutTable = new Hashtable();
	
	protected KeyEvent lastKeyEvent = null;
	
	public void keyPressed(KeyEvent ev) {
	}
	
	/**
	 * Shortcuts fire on release; e.g. Ctrl+S gives the key "2 83" (CTRL_MASK 2, VK_S 83), and the
	 * keys in each component's getShortCutTable must use this same format.
	 */
	public void keyReleased(KeyEvent ev) {
		try {
			// The same event object delivered a second time is ignored, so its shortcuts run only
			// once.
			if(lastKeyEvent != ev) {
				String key = ev.getModifiers()+" "+ev.getKeyCode();
	
				Vector targets = (Vector)shortCutTable.get(key);
				if(targets != null) {
					int len = targets.size();
					for(int i=0;i < len;i++) {
						((MVisibleComponent)targets.elementAt(i)).
							callShortCut(key);
					}
				}
			}
			lastKeyEvent = ev;
		} catch(Throwable t) {
		}
	}
	
	public void keyTyped(KeyEvent ev) {
	}

	/**
	 * Registers comp under every key of its own table; nothing checks for duplicates, so adding it
	 * twice registers it twice.
	 */
	public void addShortCuts(MVisibleComponent comp) {
		try {
			Hashtable table = comp.getShortCutTable();
			
			if(table != null) {
				Enumeration keys = table.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					Vector v = (Vector)shortCutTable.get(key);
					if(v == null) {
						shortCutTable.put(key,v = new Vector());
					}
					v.addElement(comp);
				}
			}
		} catch(Throwable t) {
		}
	}

	/**
	 * Removes one occurrence of comp per key and drops keys that have no targets left.
	 */
	public void removeShortCuts(MVisibleComponent comp) {
		try {
			Enumeration keys = shortCutTable.keys();
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Vector v = (Vector)shortCutTable.get(key);
				v.removeElement(comp);
				if(v.size() == 0) {
					shortCutTable.remove(key);
				}
			}
		} catch(Throwable t) {
		}
	}

	/**
	 * Containers that receive focusRectangle calls, kept free of duplicates by addFocusContainer.
	 */
	static protected Vector focusContainer = new Vector();
	static public Component currentFocusedComponent;
	
	static public void addFocusContainer(MVisibleComponent comp) {
		if(focusContainer.contains(comp) == false) {
			focusContainer.addElement(comp);
		}
	}

	static public void removeFocusContainer(MVisibleComponent comp) {
		focusContainer.removeElement(comp);
	}
	
	/**
	 * For each registered container that is an ancestor of comp, rect is moved into that
	 * container's coordinates by adding each intermediate parent's location; e.g. (2,3) inside a
	 * panel at (10,5) arrives as (12,8). rect is copied fresh for each container so the shifts do
	 * not add up.
	 */
	static public void focusRectangle(MVisibleComponent comp,Rectangle rect) {
		if(comp == null || rect == null) return;

		int len = focusContainer.size();
		Rectangle rect_copy = new Rectangle(rect);
				
		for(int i=0;i < len;i++) {

			rect = new Rectangle(rect_copy);
			MVisibleComponent container = (MVisibleComponent)focusContainer.elementAt(i);
			MLayoutComponent parent = comp.getParent();
			
			while(parent != null) {
				if(parent == container) {
					container.focusRectangle(rect);
					break;
				}
				Point p = ((MVisibleComponent)parent).getLocation();
				rect.x += p.x;
				rect.y += p.y;
				parent = parent.getParent();
			}
		}
		
	}
	
	public static boolean isImagePreloadEnabled = false;
	
	/**
	 * Does nothing unless isImagePreloadEnabled is set; loads each non-null image, registers it
	 * under its array index, and blocks until all are loaded, swallowing any error or
	 * interruption.
	 */
	public static void preloadImages(MImage[] images,Component comp) {
		if(isImagePreloadEnabled == false) return;
		if(images == null || images == null) return;
		
		try {
			MediaTracker tracker = new MediaTracker(comp);
			
			for(int i=0;i < images.length;i++) {
				if(images[i] != null) {
					images[i].loadImage(comp);
					Image image = images[i].getImage();
					if(image != null) {
						tracker.addImage(image,i);
					}
				}
			}
			tracker.waitForAll();
		} catch(Throwable t) {
		}
	}
}
