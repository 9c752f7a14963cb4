package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MSerializable;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * You can use the <code>MCards2</code> class to create 
 * a multi-document interface.
 * Your can use the mcards as a container that displays one of 
 * several panels.<br>
 * Within the <code>MCards2</code> an additional panel is consisting
 * each added component displayed by a button graphic on this 
 * panel.<br>
 * Clicking on one of these buttons triggers the display of the 
 * added component.<br>
 */
public class MCards2 extends MCards {
	MCards                       mcards = this;
    MCards2.MCardButtonPanel     buttons = new MCards2.MCardButtonPanel();
    MCards2.MCardButton          currentButton;
    static final long serialVersionUID = 3074776543759464405L;

	/**
	 * The constructor is with no arguments defined.
	 * 
	 */
	public MCards2() { 
		super();
		// Calls the superclass directly, because setLayout here is a no-op.
		super.setLayout(new MBorderLayout());
		((Container)mvcomponent).add("North",buttons);
        buttons.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        set3DBorderVisible(true);
        mvcomponent.validate();
	}

	/**
	 * Don't change the layout of this component.
	 */
	public void setLayout(LayoutManager man) {}

	/**
	 * The new foregroundcolor is passed to the AWT-Component 
	 * underlying this MCards2 and to the buttonpanel at the top.
	 */
	public void setForeground(Color c) {
		super.setForeground(c);
        buttons.setForeground(c);
	}

	/**
	 * The new backgroundcolor is passed to the AWT-Component 
	 * underlying this MCards2 and to the buttonpanel at the top.
	 */
	public void setBackground(Color c) {
		super.setBackground(c);
        buttons.setBackground(c);
	}

	/**
	 * The new font is passed to the AWT-Component 
	 * underlying this MCards2 and to the buttonpanel at the top.
	 */
	public void setFont(Font font) {
		super.setFont(font);
        buttons.setFont(font);
        // The buttons' sizes depend on the font, so the panel is repainted.
        buttons.repaint();
	}

	/**
	 * The component is added to the MCards2 and 
	 * a button with the same name as the component on it
	 * is added to the buttonpanel at the top.
	 */
	public void addComponent(MLayoutComponent comp)
	{
		super.addComponent(comp);
        if (comp instanceof MVisibleComponent) {
	        // Only MVisibleComponents get a button. The newest button becomes the current one.
	        buttons.add(currentButton = new MCards2.MCardButton((MVisibleComponent)comp));
            buttons.validate();buttons.repaint();
            mvcomponent.validate();
        }
	}

	/**
	 * The component and his button at the buttonpanel
	 * are removed.
	 */
	public void removeComponent(MLayoutComponent comp) {
    	// Only components of this container are handled. A component with no button is still
    	// removed from the deck.
    	if (comp.getParent()==this) {
    		super.removeComponent(comp);
	    	for (int i=0;i<buttons.getComponentCount();i++) {
		    	if (buttons.getMCardButtonAt(i).mcomp==comp) {
			        buttons.remove(buttons.getMCardButtonAt(i));
                    // Remaining buttons are renumbered, because their stored indexes are card
                    // positions. The first card is then shown.
                    if (buttons.getComponentCount()>0) {
                        currentButton=buttons.getMCardButtonAt(0);
                        buttons.findIndexes();
                        show(0);
                    }
                    buttons.validate();buttons.repaint();
                    mvcomponent.validate();
				    return;
	    	    }
    	    }
        }
    }

	/**
	 * The card's button moves with it, and the buttons are numbered
	 * again, so each button shows its own card.
	 */
	public void moveCard(int oldIndex, int newIndex) {
		super.moveCard(oldIndex, newIndex);
		if (oldIndex<=-1 || oldIndex>=buttons.getComponentCount() || newIndex<=-1 || newIndex>=buttons.getComponentCount())
			return;
		buttons.add(buttons.getMCardButtonAt(oldIndex), newIndex);
		buttons.findIndexes();
		buttons.validate();buttons.repaint();
	}

	/**
	 * Shows a <i>card</i> at a specified position in the <i>deck</i>,
	 * according to the order in which the cards were added
	 * to this container.
	 * @return true, if the card could be found, else false.
	 */
	public boolean show(int cardIndex) {
        // The old and the new current button are both repainted, so the highlight moves. An
        // out-of-range index keeps the previous current button, and the result of super.show is
        // returned.
        if (currentButton!=null) currentButton.repaint();
        try {
            currentButton=buttons.getMCardButtonAt(cardIndex);
        } catch(Exception e) {}
        if (currentButton!=null) currentButton.repaint();
        buttons.repaint();
    	return super.show(cardIndex);
    }

    /**
     * Reads in the same order writeObject writes: visibility, background, foreground, font. The
     * settings are then pushed to every button, because the buttons' font metrics and baseline are
     * transient.
     */
    private void readObject(ObjectInputStream in)	throws IOException, ClassNotFoundException
    {
        readMObject(in);
        buttons.setVisible(((Boolean)in.readObject()).booleanValue());
        buttons.setBackground((Color)in.readObject());
        buttons.setForeground((Color)in.readObject());
        buttons.setFont((Font)in.readObject());
        for (int i=0;i<buttons.getComponentCount();i++)
        {
            Component comp=buttons.getComponent(i);
            comp.setVisible(buttons.isVisible());
            comp.setBackground(buttons.getBackground());
            comp.setForeground(buttons.getForeground());
            comp.setFont(buttons.getFont());
        }
        buttons.validate();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        writeMObject(out);
        out.writeObject(new Boolean(buttons.isVisible()));
        out.writeObject(buttons.getBackground());
        out.writeObject(buttons.getForeground());
        out.writeObject(buttons.getFont());
    }

    class MCardButtonPanel extends Panel implements MSerializable {
        /**
         * Finds out for each Button its index
         */
    	public void findIndexes() {
    		// Button i gets index i, relying on the buttons being in the same order as the cards.
    		for (int i=0;i<getCardCount();i++) getMCardButtonAt(i).setIndex(i);
    	}

        /**
         * Returns the MCardButton of the panel
         */
        public MCards2.MCardButton getMCardButtonAt(int index) {
            return (MCards2.MCardButton)getComponent(index);
        }
        
        /**
         * Shows a 3D line below the buttons of the panel,
         * left open under the current button.
         */
        public void showPanel3D(Graphics gr) {
        	if (getComponentCount()>0) {
        		gr.setColor(getBackground().brighter());
	        	Dimension size = getSize();
	            Point pos = getMCardButtonAt(0).getLocation();
	            pos.y+=getMCardButtonAt(0).getSize().height;
	        	gr.drawLine(0,pos.y,size.width,pos.y);
        		if (currentButton!=null) {
	        		gr.setColor(getBackground());
	        		Dimension buttonSize = currentButton.getSize();
	            	Point buttonPosition = currentButton.getLocation();
	        		// Overdraws the light line in background colour under the current button, so
	        		// that tab looks joined to the content.
	        		gr.drawLine(buttonPosition.x+1,pos.y,buttonPosition.x+buttonSize.width-1,pos.y);
        		}
        	}
        }
        
        /**
         * Makes an overwriting for the paint surface of the panel.
         */
    	public void paint(Graphics gr) {
            super.paint(gr);
            showPanel3D(gr);
    	}

        /**
         * An overwriting to change the color of all 
         * added buttons to a other color.
         */
    	public void setForeground(Color c) {
        	super.setForeground(c);
        	for (int i=0;i<getCardCount();i++)
        		getMCardButtonAt(i).setForeground(c);
    	}

        /**
         * An overwriting to change the color of all 
         * added buttons to a other color.
         */
    	public void setBackground(Color c) {
        	super.setBackground(c);
        	for (int i=0;i<getCardCount();i++)
        		getMCardButtonAt(i).setBackground(c);
    	}

        /**
         * An overwriting to change the font at all 
         * added buttons to a other font.
         */
    	public void setFont(Font font) {
        	super.setFont(font);
        	for (int i=0;i<getCardCount();i++)
        		getMCardButtonAt(i).setFont(font);
    	}
    }

    class MCardButton extends Canvas implements MouseListener,MSerializable {
    	static final long serialVersionUID = -7918122791929112262L;
    	int index=0;
        MVisibleComponent mcomp;
        transient FontMetrics fm;
        transient int nameypos;

        public MCardButton(MVisibleComponent mcomp) {
            this.mcomp=mcomp;findIndex(mcomp);addMouseListener(this);
        }

        /**
         * Finds out the index of this button.
         */
    	public void findIndex(MVisibleComponent mcomp) {
    		for (int i=0;i<getCardCount();i++) {
    			if (getCardAt(i)==mcomp) {
    				index=i;return;
    			}
    		}
    	}

        /**
         * Defines a new index.
         */
        public void setIndex(int ind) {
        	index=ind;
        }
        	
        /**
         * Returns the index of this button.
         */
        public int getIndex() {
        	return index;
        }

        /**
         * Makes an overwriting to set a new font
         * and to calculate a new yposition of the name.
         */
    	public void setFont(Font font) {
    		// Drops the cached metrics and baseline, so size and text position are recomputed with
    		// the new font.
    		super.setFont(font);fm=null;nameypos=0;
    	}
    	
        /**
         * Relay the clicking at a button to the MCards2.
         */
        public void mouseClicked(MouseEvent e) {
            // mcards is the outer MCards2, so this goes through the overriding show and moves the
            // highlight too.
            mcards.show(index);
        }

        public void mouseEntered(MouseEvent e) {
        }
            
        public void mouseExited(MouseEvent e) {
        }
                
        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
        
        /**
         * Draws a 3D button.
         */
        public void showButton3D() {
            if (fm==null) fm=getFontMetrics(getFont());
            Graphics gr = getGraphics();
            Dimension buttonSize = getSize();
        	gr.setColor(getBackground());
        	// Drawn with the full height, so the bottom edge falls just outside the canvas and the
        	// tab stays open towards the content below. The current button gets a second raised
        	// frame.
        	gr.draw3DRect(0,0,buttonSize.width-1,buttonSize.height,true);
        	if (currentButton==this)
	        	gr.draw3DRect(1,1,buttonSize.width-3,buttonSize.height,true);
        	else
	        	gr.drawRect(1,1,buttonSize.width-3,buttonSize.height);
        	gr.setColor(getForeground());
        	// Baseline sits 6 px above the bottom, less the descent. Example: ascent 12, descent 4
        	// gives a preferred height of 26 and a baseline of 16, leaving 4 px above the text.
        	if (nameypos==0) nameypos=getSize().height-6-fm.getDescent();
        	gr.drawString(mcomp.getName(),5,nameypos);
        	gr.dispose();
        }

        /**
         * Draws the button on its paint surface and
         * revalidates the button panel if the name of
         * the MVisibleComponent changed.
         */
    	public void paint(Graphics gr) {
            super.paint(gr);
            // getPreferredSize stores the interned name of mcomp as this button's name, so an
            // identity mismatch means the card was renamed; re-laying out the panel calls
            // getPreferredSize again, which resizes the button and refreshes the cached metrics.
            if (getName().intern()!=mcomp.getName().intern() || fm==null) {
                buttons.invalidate();buttons.validate();
            }
            showButton3D();
    	}

        /**
         * Returns the preferred size.
         */
    	public Dimension getPreferredSize() {
            try {
                String name=mcomp.getName();
                if (name==null) {
                    // A null name is replaced on the card itself with an empty string. Any failure
                    // yields a 0x0 size.
                    name="";mcomp.setName(name);
                }
                name=name.intern();
                if (name!=getName()) {
                    fm=null;nameypos=0;
                    setName(name);
                }
                if (fm==null) fm=getFontMetrics(getFont());
                // The width leaves 5 px on each side of the text, which is drawn at x=5. An empty
                // name gives a 10 px wide button.
                int fheigth=fm.getAscent()+fm.getDescent()+10;
                if (name.length()==0)
                	return new Dimension(10,fheigth);
                else
                	return new Dimension(fm.stringWidth(name)+10, fheigth);
            }
            catch (Exception e) {e.printStackTrace();return new java.awt.Dimension(0,0);}
    	}

        /**
         * Returns the minimal size.
         */
        public Dimension getMinimumSize() {
        	return getPreferredSize();
        }
        
        /**
         * Returns the maximal size.
         */
        public Dimension getMaximumSize() {
        	return getPreferredSize();
        }
    }
}
