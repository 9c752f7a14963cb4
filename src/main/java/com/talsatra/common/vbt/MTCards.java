/*
 * Shows one child at a time from a set of visible child components treated as cards. Cards are
 * kept in order in visibleComponents, and currentCard indexes the one on display. Every route to a
 * card (by index, by name or "CardN" string, next or previous, and MAWT events handled in react)
 * ends in show(int), which hides all cards and reveals one. A transition mode is kept per card
 * alongside the card list. While the transform flag is set, paint hands drawing to an
 * MTransformer.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MTransformer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

public class MTCards extends MTPanel
{
  static final long serialVersionUID = -4126188229111788225L;
  /**
   * Holds only the MVisibleComponent children, in card order; a position in this list is the card
   * index used by show, getCardAt and transMode.
   */
  protected Vector visibleComponents = new Vector();
  /**
   * Stays -1 until the first card is added, and again after the last card is removed.
   */
  protected int currentCard = -1;
  /**
   * When true, showNext and showPrev wrap around at the ends instead of stopping.
   */
  protected boolean loop = true;
  // Transition mode per card, 0 means no transition
  protected int[] transMode = null;
  protected transient boolean transform = false; // Only for local usage
  private transient MTransformer currentTransformer;

  public MTCards()
  {
  }

  /**
   * Returns false and changes nothing for an index outside 0..size-1, so with 3 cards both -1 and
   * 3 are rejected. Hiding every card before showing the chosen one keeps at most one card
   * visible. Any exception is printed and reported as false.
   */
  public boolean show(int cardIndex)
  {
    try
    {
      if((cardIndex > -1) && (cardIndex < visibleComponents.size()))
      {
        for(int i = 0; i < visibleComponents.size(); i++)
          getCardAt(i).setVisible(false);
        currentCard = cardIndex;
        getCardAt(currentCard).setVisible(true);
        super.validate(0); // Bypasses the validate override of this class and its subclasses
        return true;
      }
      return false;
    }
    catch (Exception exc)
    {
      Tools.printError(exc, "Attempt to show no more existing card!");
      exc.printStackTrace();
      return false;
    }
  }

  /**
   * Prints the start card, then the stop card, each into an image the size of the panel at the
   * card's own position, and passes both images to the transformer. It returns at once when there
   * are no modes or the start card's mode is 0. While it runs, transform is true so that paint
   * draws the transformer's output.
   */
  private void transformPanel(int start, int stop)
  {
    if((transMode == null) || (transMode[start] == 0))
    {
      return;
    }
    transform = true;
    if(currentTransformer == null)
    {
      currentTransformer = new MTransformer();
    }
    Dimension d = getSize();
    Image i1 = mvcomponent.createImage(d.width, d.height);
    Image i2 = mvcomponent.createImage(d.width, d.height);
    Component c1 = ((Container) getInternalComponent()).getComponent(start);
    Dimension ds = c1.getSize();
    Point pos1 = c1.getLocation(); // Size and position changes later on
    Image is1 = mvcomponent.createImage(ds.width, ds.height);
    Graphics g = is1.getGraphics();
    c1.print(g);
    if(c1 instanceof Container)
    {
      ((Container)c1).printComponents(g);
    }
    // Show stop component !
    getCardAt(start).setVisible(false);
    c1.setVisible(false);
    c1 = ((Container) getInternalComponent()).getComponent(stop);
    // The stop card is made visible only long enough to print it, and is hidden again right after.
    getCardAt(stop).setVisible(true);
    c1.setVisible(true);
    ds = c1.getSize();
    Point pos2 = c1.getLocation(); // Size and position changes later on
    Image is2 = mvcomponent.createImage(ds.width, ds.height);
    g = is2.getGraphics();
    c1.print(g);
    if(c1 instanceof Container)
    {
      ((Container)c1).printComponents(g);
    }
    // Set probably old state back
    getCardAt(stop).setVisible(false);
    c1.setVisible(false);
    // Finish up...
    System.out.println(pos1 + "," + pos2);
    // Drawing each snapshot at its card's location places both images in the panel's coordinates.
    i1.getGraphics().drawImage(is1, pos1.x, pos1.y, mvcomponent);
    i2.getGraphics().drawImage(is2, pos2.x, pos2.y, mvcomponent);
    currentTransformer.transform(d, i1, i2, this, transMode[start]);
    transform = false;
  }

  /**
   * A name such as "Card2" is first tried as index 2. If parsing fails or the index is out of
   * range, the first card whose name equals cardName is shown instead. A null name, or no match,
   * leaves the display unchanged.
   */
  public void show(String cardName)
  {
    if(cardName != null)
    {
      if(cardName.startsWith("Card"))
      {
        try
        {
          int index = Integer.parseInt(cardName.substring(4));
          if(show(index))
          {
            return; // done!
          }
        }
        catch (Exception e)
        {
        }
      }
      for(int i = 0; i < visibleComponents.size(); i++)
      {
        if(cardName.equals(getCardAt(i).getName()))
        {
          show(i);
          return;
        }
      }
    }
  }

  /**
   * With no cards nothing happens. With currentCard at -1 and at least one card, card 0 is shown.
   * From the last card, card 0 follows only when loop is set.
   */
  public void showNext()
  {
    if(currentCard < visibleComponents.size() - 1)
    {
      show(currentCard + 1);
    }
    else if(loop && (visibleComponents.size() > 0))
    {
      show(0);
    }
  }

  /**
   * From card 0, or from -1, the last card follows only when loop is set and at least one card
   * exists.
   */
  public void showPrev()
  {
    if(currentCard > 0)
    {
      show(currentCard - 1);
    }
    else if(loop && (visibleComponents.size() > 0))
    {
      show(visibleComponents.size() - 1);
    }
  }

  /**
   * The new card becomes currentCard and the previously current card is hidden; the new card's own
   * visibility is not changed here. Other layout components are only passed on to the superclass.
   */
  public void addComponent(MLayoutComponent comp)
  {
    super.addComponent(comp);
    if(comp instanceof MVisibleComponent)
    {
      visibleComponents.addElement(comp);
      if(currentCard > -1)
      {
        getCardAt(currentCard).setVisible(false);
        currentCard = visibleComponents.size() - 1;
      }
      else
      {
        currentCard = 0;
      }
      if(transMode != null)
      {
        // The array grows by one so that transMode[i] stays paired with card i; the new card gets
        // mode 2.
        int[] tm = new int[transMode.length + 1];
        for(int i = 0; i < tm.length - 1; i++)
        {
          tm[i] = transMode[i];
        }
        tm[tm.length - 1] = 2; // Default Value
        transMode = tm;
      }
      else
      {
        transMode = new int[1];
        transMode[0] = 2; // Default Value
      }
    }
  }

  /**
   * Keeps currentCard on a valid card and then calls show(currentCard) to set visibility again.
   * Removing a hidden card that came before the current one shifts the index down, so the same
   * card stays current.
   */
  public void removeComponent(MLayoutComponent compon)
  {
    if(compon instanceof MVisibleComponent)
    {
      MVisibleComponent comp = (MVisibleComponent) compon;
      if(!comp.isVisible())
      {
        for(int i = 0; i < visibleComponents.size(); i++)
        {
          if(getCardAt(i) == comp)
          {
            super.removeComponent(comp);
            if(i < currentCard)
            {
              currentCard--;
            }
            break;
          }
        }
      }
      else
      {
        super.removeComponent(comp);
        // Removing the visible last card of 3 (index 2) makes index 1 current. Removing visible
        // card 0 keeps index 0, which then holds the next card. Removing the only card gives -1,
        // so the following show call returns false.
        if(currentCard >= visibleComponents.size() - 1)
        {
          currentCard = visibleComponents.size() - 2;
        }
      }
      visibleComponents.removeElement(compon);
      show(currentCard);
    }
    else
    {
      super.removeComponent(compon);
    }
  }

  public MVisibleComponent getCardAt(int index)
  {
    return (MVisibleComponent) visibleComponents.elementAt(index);
  }

  public int getCardCount()
  {
    return visibleComponents.size();
  }

  public void validate(int type)
  {
    super.validate(type);
  }

  /**
   * Names are applied only when there are at least as many names as cards; extra names are
   * ignored, and too few names change nothing.
   */
  public void setCardNames(String newNames_s)
  {
    String[] newNames = Tools.stringToArray(newNames_s);
    int len = newNames.length;
    if(len >= visibleComponents.size())
    {
      for(int i = 0; i < visibleComponents.size(); i++)
      {
        getCardAt(i).setName(newNames[i]);
      }
    }
  }

  public String getCardNames()
  {
    String[] str = new String[visibleComponents.size()];
    for(int i = 0; i < str.length; i++)
    {
      str[i] = getCardAt(i).getName();
    }
    return Tools.arrayToString(str, "\n");
  }

  /**
   * Moves the card both in the internal AWT container and in the logical list, relying on both
   * orders matching. currentCard is adjusted so it still refers to the same card. With cards A B C
   * and B current (index 1), moving 0 to 2 gives B C A, and currentCard becomes 0, which is still
   * B.
   */
  public void moveCard(int oldIndex, int newIndex)
  {
    if((oldIndex > -1) && (oldIndex < visibleComponents.size()) && (newIndex > -1) && (newIndex < visibleComponents.size()))
    {
      // Internal position:
      MVisibleComponent comp = getCardAt(oldIndex);
      ((Container) getInternalComponent()).remove(comp.getInternalComponent());
      ((Container) getInternalComponent()).add(comp.getInternalComponent(), newIndex);
      // Logical position:
      visibleComponents.removeElement(comp);
      visibleComponents.insertElementAt(comp, newIndex);
      // Handling of current component:
      if(oldIndex == currentCard)
      {
        currentCard = newIndex;
        comp.setVisible(true);
      }
      else
      {
        if((newIndex >= currentCard) && (oldIndex < currentCard))
        {
          currentCard--;
        }
        else if((newIndex <= currentCard) && (oldIndex > currentCard))
        {
          currentCard++;
        }
        comp.setVisible(false);
      }
    }
  }

  public int getCurrentCardIndex()
  {
    return currentCard;
  }

  /**
   * Appends the five card events to the inherited list of event names.
   */
  public String[] getReceivableMAWTEvents()
  {
    String[] oldevents = super.getReceivableMAWTEvents();
    String[] newevents = new String[oldevents.length + 5];
    for(int i = 0; i < oldevents.length; i++)
    {
      newevents[i] = oldevents[i];
    }
    newevents[newevents.length - 5] = "GETCURRENTCARDNAME";
    newevents[newevents.length - 4] = "GETCURRENTCARDINDEX";
    newevents[newevents.length - 3] = "SHOWCARD";
    newevents[newevents.length - 2] = "SHOWNEXTCARD";
    newevents[newevents.length - 1] = "SHOWPREVCARD";
    return newevents;
  }

  /**
   * The show events end with react(ev, ev.data). The two query events answer with react(ev, value)
   * and also leave the answer in ev.data. The index answer takes the "Card"+index form that
   * show(String) accepts. Any other event goes to the superclass.
   */
  public void react(MAWTEvent ev)
  {
    if(ev.eventname.equals("SHOWCARD") && (ev.data != null))
    {
      show(ev.data.toString());
    }
    else if(ev.eventname.equals("SHOWNEXTCARD"))
    {
      showNext();
    }
    else if(ev.eventname.equals("SHOWPREVCARD"))
    {
      showPrev();
    }
    else if(ev.eventname.equals("GETCURRENTCARDINDEX"))
    {
      react(ev, "Card" + currentCard); // Indexable
      ev.data = "Card" + currentCard;
      return;
    }
    else if(ev.eventname.equals("GETCURRENTCARDNAME"))
    {
      // With no cards the answer is null.
      String name = (currentCard > -1) ? getCardAt(currentCard).getName() : null;
      react(ev, name);
      ev.data = name;
      return;
    }
    else
    {
      super.react(ev);
      return;
    }
    react(ev, ev.data);
  }

  public void paint(Graphics gr)
  {
    if(transform && (currentTransformer != null))
    {
      currentTransformer.paint(gr);
    }
    else
    {
      super.paint(gr);
    }
  }
}
