/*
 * Adds a row of tab-like buttons above the cards, one MCardButton per card, in the same order as
 * the cards. The row sits in the North area of a border layout. Releasing the mouse on a button
 * shows its card. The button in currentButton is drawn as the active tab, and the others are drawn
 * darker. Colour, font and cursor changes are passed on to the row and its buttons. Serialization
 * stores the row's visibility, colours and font after the inherited state and restores them in the
 * same order.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.MSerializable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MTCards2 extends MTCards
{
  static final long serialVersionUID = -2420806400006369761L;
  /**
   * Reference to this instance that the inner button classes use to reach the cards.
   */
  MTCards2 mcards = this;
  /**
   * Its children are MCardButtons in card order; each button's index is kept equal to its position
   * by findIndexes.
   */
  MCardButtonPanel buttons = new MCardButtonPanel();
  /**
   * Button of the current card; painting compares buttons against it to draw the active tab.
   */
  MCardButton currentButton;
  /**
   * Set by MCardButton.paint just before showButton3D, which draws only through it.
   */
  protected transient Graphics currentGraphics;

  /**
   * super.setLayout is called because this class's setLayout ignores all calls.
   */
  public MTCards2()
  {
    super();
    super.setLayout(new MBorderLayout());
    ((Container) mvcomponent).add("North", buttons);
    buttons.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
    set3DBorderVisible(true);
    mvcomponent.validate();
  }

  public void setLayout(LayoutManager man)
  {
    // The layout is fixed by the constructor
  }

  public void setForeground(Color c)
  {
    super.setForeground(c);
    buttons.setForeground(c);
  }

  public void setBackground(Color c)
  {
    super.setBackground(c);
    buttons.setBackground(c);
  }

  public void setFont(Font font)
  {
    super.setFont(font);
    buttons.setFont(font);
    buttons.repaint();
  }

  /**
   * Assumes one button per card, since it walks buttons by the card count.
   */
  public void setCursor(Cursor cursor)
  {
    super.setCursor(cursor);
    buttons.setCursor(cursor);
    for(int i = 0; i < getCardCount(); i++)
    {
      buttons.getMCardButtonAt(i).setCursor(cursor);
    }
  }

  /**
   * The button is created after super.addComponent so the card is already in the list when the
   * button looks up its index. It becomes currentButton, matching the superclass, which makes the
   * new card current.
   */
  public void addComponent(MLayoutComponent comp)
  {
    super.addComponent(comp);
    if(comp instanceof MVisibleComponent)
    {
      buttons.add(currentButton = new MCardButton((MVisibleComponent) comp));
      buttons.validate();
      buttons.repaint();
      mvcomponent.validate();
    }
  }

  /**
   * Acts only on components whose parent is this panel. The button is found by the card it refers
   * to. When buttons remain, indexes are renumbered before card 0 is shown, so every button again
   * points at its own card.
   */
  public void removeComponent(MLayoutComponent comp)
  {
    if(comp.getParent() == this)
    {
      super.removeComponent(comp);
      for(int i = 0; i < buttons.getComponentCount(); i++)
      {
        if(buttons.getMCardButtonAt(i).mcomp == comp)
        {
          buttons.remove(buttons.getMCardButtonAt(i));
          if(buttons.getComponentCount() > 0)
          {
            currentButton = buttons.getMCardButtonAt(0);
            buttons.findIndexes();
            show(0);
          }
          buttons.validate();
          buttons.repaint();
          mvcomponent.validate();
          break;
        }
      }
    }
  }

  public void moveCard(int oldIndex, int newIndex)
  {
    super.moveCard(oldIndex, newIndex);
    // The card's button moves with it and the buttons are numbered again, so each button shows
    // its own card.
    if((oldIndex > -1) && (oldIndex < buttons.getComponentCount()) && (newIndex > -1) && (newIndex < buttons.getComponentCount()))
    {
      // Adding a child that is already in the container moves it to newIndex.
      buttons.add(buttons.getMCardButtonAt(oldIndex), newIndex);
      buttons.findIndexes();
      buttons.validate();
      buttons.repaint();
    }
  }

  /**
   * Repaints the old tab, then selects the button at cardIndex. For an index with no button the
   * lookup throws, and currentButton keeps its previous value. The superclass then decides whether
   * the card is shown.
   */
  public boolean show(int cardIndex)
  {
    if(currentButton != null)
    {
      currentButton.repaint();
    }
    {
      try
      {
        currentButton = buttons.getMCardButtonAt(cardIndex);
      }
      catch (Exception e)
      { // The button may not exist
      }
      if(currentButton != null)
      {
        currentButton.repaint();
      }
      buttons.repaint();
    }
    return super.show(cardIndex);
  }

  /**
   * Reads the values in the order writeObject wrote them, then applies them to every existing
   * button so the row looks consistent after loading.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    readMObject(in);
    buttons.setVisible(((Boolean) in.readObject()).booleanValue());
    buttons.setBackground((Color) in.readObject());
    buttons.setForeground((Color) in.readObject());
    buttons.setFont((Font) in.readObject());
    for(int i = 0; i < buttons.getComponentCount(); i++)
    {
      Component comp = buttons.getComponent(i);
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
    // Wrapped in a Boolean because writeObject takes an object.
    out.writeObject(new Boolean(buttons.isVisible()));
    out.writeObject(buttons.getBackground());
    out.writeObject(buttons.getForeground());
    out.writeObject(buttons.getFont());
  }

  //******************************** Inner classes ********************************

  class MCardButtonPanel extends Container implements MSerializable
  {
    static final long serialVersionUID = -4149836958661469256L;

    /**
     * Sets each button's index to its position, counting by the number of cards.
     */
    public void findIndexes()
    {
      for(int i = 0; i < getCardCount(); i++)
      {
        getMCardButtonAt(i).setIndex(i);
      }
    }

    public MCardButton getMCardButtonAt(int index)
    {
      return (MCardButton) getComponent(index);
    }

    /**
     * Draws a light line across the panel just below the first button, then redraws the part under
     * the current button in the background colour, so the active tab looks open towards its card.
     */
    public void showPanel3D(Graphics gr)
    {
      if(getComponentCount() > 0)
      {
        gr.setColor(getBackground().brighter());
        Dimension size = getSize();
        Point pos = getMCardButtonAt(0).getLocation();
        pos.y += getMCardButtonAt(0).getSize().height;
        gr.drawLine(0, pos.y, size.width, pos.y);
        if(currentButton != null)
        {
          gr.setColor(getBackground());
          Dimension buttonSize = currentButton.getSize();
          Point buttonPosition = currentButton.getLocation();
          gr.drawLine(buttonPosition.x + 1, pos.y, buttonPosition.x + buttonSize.width - 1, pos.y);
        }
      }
    }

    /**
     * Paints without clearing first, because the default update fills the area with the background
     * before painting.
     */
    public void update(Graphics g)
    {
      paint(g);
    }

    public void paint(Graphics gr)
    {
      if(isVisible())
      {
        gr.setFont(getFont());
        gr.setColor(getForeground());
        super.paint(gr);
        showPanel3D(gr);
      }
    }

    public void setForeground(Color c)
    {
      super.setForeground(c);
      for(int i = 0; i < getCardCount(); i++)
      {
        getMCardButtonAt(i).setForeground(c);
      }
    }

    public void setBackground(Color c)
    {
      super.setBackground(c);
      for(int i = 0; i < getCardCount(); i++)
      {
        getMCardButtonAt(i).setBackground(c);
      }
    }

    public void setFont(Font font)
    {
      super.setFont(font);
      for(int i = 0; i < getCardCount(); i++)
      {
        getMCardButtonAt(i).setFont(font);
      }
    }

    /**
     * A width of 1 is enough because the North area of a border layout stretches the row to full
     * width. The height is the first button's preferred height plus 3, or 0 when there are no
     * buttons.
     */
    public Dimension getPreferredSize()
    {
      if(getComponents().length == 0)
      {
        return new Dimension(0, 0);
      }
      else
      {
        return new Dimension(1, getMCardButtonAt(0).getPreferredSize().height + 3);
      }
    }

    public Dimension getMinimumSize()
    {
      return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
      return getPreferredSize();
    }

  }
  // EOC

  class MCardButton extends Component implements MouseListener, MSerializable
  {
    static final long serialVersionUID = -6290343832254192436L;
    /**
     * Card position this button shows; it is set at creation and by findIndexes.
     */
    int index = 0;
    MVisibleComponent mcomp;
    /**
     * Cached font metrics and text baseline; null or 0 means recompute, and both are reset when
     * the font or name changes.
     */
    transient FontMetrics fm;
    transient int nameypos;

    public MCardButton(MVisibleComponent mcomp)
    {

      this.mcomp = mcomp;
      findIndex(mcomp);
      this.addMouseListener(this);
    }

    /**
     * When the card is not found, index keeps its previous value.
     */
    public void findIndex(MVisibleComponent mcomp)
    {

      for(int i = 0; i < getCardCount(); i++)
      {
        if(getCardAt(i) == mcomp)
        {
          index = i;
          break;
        }
      }
    }

    public void setIndex(int ind)
    {
      index = ind;
    }

    public int getIndex()
    {
      return index;
    }

    public void setFont(Font font)
    {
      super.setFont(font);
      fm = null; // So it is likely, that another FontMetrics is used afterwards...
      nameypos = 0;
    }

    //--------------------------------------------- Listener methods ---------------------------------------------//

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
      mcards.show(index);
      buttons.repaint();
    }

    /**
     * The baseline is height - 6 - descent, so a 30-pixel button with a font descent of 4 draws
     * its text at y 20, 5 pixels from the left. The active tab gets a second raised rectangle;
     * inactive tabs are filled darker and get a flat one.
     */
    public void showButton3D()
    {
      if(fm == null)
      {
        fm = getFontMetrics(getFont());
      }
      Dimension buttonSize = getSize();
      // Background
      if(currentButton != this)
      {
        currentGraphics.setColor(getBackground().darker());
        currentGraphics.fillRect(0, 0, buttonSize.width - 1, buttonSize.height);
      }
      // 3D Effect per se
      currentGraphics.setColor(getBackground());
      currentGraphics.draw3DRect(0, 0, buttonSize.width - 1, buttonSize.height, true);
      if(currentButton == this)
      {
        currentGraphics.draw3DRect(1, 1, buttonSize.width - 3, buttonSize.height, true);
      }
      else
      {
        currentGraphics.drawRect(1, 1, buttonSize.width - 3, buttonSize.height);
      }
      // Text
      currentGraphics.setColor(getForeground());
      if(nameypos == 0)
      {
        nameypos = getSize().height - 6 - fm.getDescent();
      }
      GTools.drawString(currentGraphics, getFont(), mcomp.getTranslation(mcomp.getName(), "Name"), 5, nameypos);
    }

    public void update(Graphics g)
    {
      paint(g);
    }

    /**
     * The identity check on interned strings detects that the translated name no longer matches
     * the name set by getPreferredSize. In that case the row is laid out again so the button width
     * fits the new text.
     */
    public void paint(Graphics gr)
    {
      if(isVisible())
      {
        gr.setFont(getFont());
        gr.setColor(getForeground());
        super.paint(gr);
        if((getName().intern() != mcomp.getTranslation(mcomp.getName(), "Name").intern()) || (fm == null))
        {
          buttons.invalidate();
          buttons.validate();
        }
        currentGraphics = gr;
        showButton3D();
      }
    }

    /**
     * Stores the translated name as this button's name and sizes the button to it. A font with
     * ascent 12 and descent 3 gives a height of 25, and text 40 pixels wide gives a width of 50.
     * An empty name gives a width of 10, and any exception gives 0 by 0.
     */
    public Dimension getPreferredSize()
    {
      try
      {
        String name = mcomp.getTranslation(mcomp.getName(), "Name");
        if(name == null)
        {
          name = "";
          // A null name is replaced by an empty one on the card itself, so later lookups find a
          // name.
          mcomp.setName(name);
        }
        name = name.intern(); // Interned for the identity comparison below
        if(name != getName())
        {
          fm = null; // So it is likely, that another FontMetrics is used afterwards...
          nameypos = 0;
          setName(name);
        }
        if(fm == null)
        {
          fm = getFontMetrics(getFont());
        }

        int fheigth = fm.getAscent() + fm.getDescent() + 10;
        if(name.length() == 0)
        {
          return new Dimension(10, fheigth);
        }
        else
        {
          return new Dimension(fm.stringWidth(name) + 10, fheigth);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return new Dimension(0, 0);
      }
    }

    public Dimension getMinimumSize()
    {
      return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
      return getPreferredSize();
    }

  }
  // EOC
}
