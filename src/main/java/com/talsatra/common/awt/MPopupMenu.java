package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**The <code>MPopupMenu</code> displays a <code>PopupMenu</code> component.
 * The <code>PopupMenu</code> looks like a platform dependent popup menu.
 @see java.awt.PopupMenu
 */
public class MPopupMenu extends MInvisibleComponent implements ActionListener {
  
  protected PopupMenu pm = new PopupMenu();
  protected int maxItemNumber = 0;
  // Invoker component
  
  protected transient Component pmcomponent;
  static final long serialVersionUID=-1048930312867528159L;
  
  /**
   Sets maximum item number of the displayed popup menu.
   */
  public void setMaxItemNumber(int n) {
    if (n != maxItemNumber) {
      // Zero or less means no limit. The current items are rebuilt so they are spread out again.
      if (n>0) maxItemNumber = n;
      else maxItemNumber = 0;
      setItems( getItems() );
    }
  }
 
  /**
   Returns maximal item number of the displayed popup menu.
   */
  public int getMaxItemNumber() {
    return maxItemNumber;
  }
 
  /**
   Propagates a MAWTEvent when an <code>actionPerformed</code> occurs.
   <code>ITEMSELECTED</code> event is propagated with String containing
   selected menu item name in value field.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() instanceof MenuItem)
      react(new MAWTEvent(this, null,"ITEMSELECTED",
       ((MenuItem)e.getSource()).getLabel() ));
  }
 
  /**
   Replaces the menu items with the items parsed from the given string.
   */
  public void setItems(String str) {
    try {
      // The old items are removed only after the string is parsed. Null data leaves the menu
      // empty.
      String[] data=Tools.stringToArray(str);
      pm.removeAll();
      if (data==null) return;
      if (maxItemNumber==0) {
        for (int i=0;i<data.length;i++) {
          MenuItem mi=new MenuItem(data[i]);
            pm.add(mi);
          mi.addActionListener(this);
        }
      }
      else {
        // Each level holds maxItemNumber items and then a "..." submenu. With a limit of 3 and 7
        // items the levels are a,b,c,... then d,e,f,... then g.
        int j=1;
        Menu m=pm, m2;
        for (int i=0;i<data.length;i++, j++) {
          MenuItem mi=new MenuItem(data[i]);
          m.add(mi);
          mi.addActionListener(this);
          if (j>=maxItemNumber && i<data.length-1) {
            m2=new Menu("...");
            m.add(m2);
            m=m2;
            j=0;
          }
        }
      }
    }
    catch (Exception exc) {
      Tools.printError(exc,"Bad data format for popup menu!");
    }
  }
 
  
  public String getItems() {
    Menu m=pm;
    Vector items=new Vector();
    for (;;) {
      // Follows the "..." chain through the last item of each menu, so the result is the flat list
      // that setItems takes.
      for (int i=0;i<m.getItemCount()-1;i++) items.addElement( m.getItem(i).getLabel() );
      if (m.getItemCount()==0 || !(m.getItem(m.getItemCount()-1) instanceof java.awt.Menu) )
      {
       if (m.getItemCount()>0) items.addElement((m.getItem(m.getItemCount()-1)).getLabel() );
       String[] sitems=new String[items.size()];
       items.copyInto(sitems);
       return Tools.arrayToString(sitems, "\n");
      } else m=(Menu)m.getItem(m.getItemCount()-1);
    }
  }
  
  
  public void appendItems(String items) {
    String[] item=Tools.stringToArray(items);
    // Items go after the last item, following the "..." chain, and are split by maxItemNumber.
    Menu m=pm;
    while (m.getItemCount()>0 && m.getItem(m.getItemCount()-1) instanceof Menu)
      m=(Menu)m.getItem(m.getItemCount()-1);
    for (int i=0;i<item.length;i++) {
      if (maxItemNumber>0 && m.getItemCount()>=maxItemNumber) {
        Menu m2=new Menu("...");
        m.add(m2);
        m=m2;
      }
      MenuItem mi=new MenuItem(item[i]);
      m.add(mi);
      mi.addActionListener(this);
    }
  }
 
  
  public void removeItems(String str) {
    try {
      String[] item=Tools.stringToArray(str);
      int i=0, j=0;
      Menu m=pm;
      while (i<item.length) {
        if (j>=m.getItemCount()) {
           // A name that is not found at any level is skipped.
           i++;
           m=pm;
           j=-1;
        }
        else if (m.getItem(j) instanceof Menu) {
           m=(Menu)m.getItem(j);
           j=-1;
        }
        else if ( m.getItem(j).getLabel().equals(item[i]) ) {
           m.remove(j);
           i++;
           // The scan starts again at index 0 of the top menu, so the names may come in any
           // order.
           m=pm;
           j=-1;
        } j++;
      }
      if (maxItemNumber>0) setItems( getItems() );
    } catch (Exception e) {;}
  }
  
  
  public void show(Point p) {
    if ( pmcomponent == null ) {
      // The invoker is the target of the first RECEIVEMENUINVOKER connection that is an
      // MVisibleComponent. It is kept in a transient field.
      if ( events != null ) {
        for (int i=0;i<events.length;i++) {
          if ( events[i].ineventname.equals("RECEIVEMENUINVOKER") )
           if ( events[i].target instanceof MVisibleComponent ) {
              pmcomponent = ((MVisibleComponent)events[i].target).getInternalComponent();
              break;
           }
        }
      }
      if (pmcomponent==null) {
        Tools.printError(this,"No invoker found for popup menu!");
        return;
      }
    }
   synchronized (pm) {
     // The popup must be attached to a component before show.
     if (pm.getParent()==null) {
      try {pmcomponent.remove(pm);} catch (Exception e) {;}
      pmcomponent.add(pm);
     }
     if ( p!=null ) pm.show( pmcomponent , p.x, p.y );
     else pm.show( pmcomponent, 0, pmcomponent.getSize().height);
   }
  }
  
  
  public String[] getReceivableMAWTEvents() {
    String[] ret={"SHOW","CLEAR","SETITEMS","GETITEMS","APPENDITEM(S)","REMOVEITEM(S)","ITEMSELECTED",
       "RECEIVEMENUINVOKER"};
    String[] other= super.getReceivableMAWTEvents();
    ret=(String[])Tools.concatenate(other,ret);
    return ret;
  }
  
  /**
   Processes incoming MAWTEvents.
   */
  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("CLEAR")) pm.removeAll();
    else if (ev.eventname.equals("SETITEMS") && ev.data!=null)
           setItems(ev.data.toString() );
    else if (ev.eventname.equals("GETITEMS"))
           {react(ev,getItems());
            // Besides propagating the list, it is stored in the event so the sender can read it.
            // The return avoids propagating it a second time.
            ev.data=getItems();
            return;}
    else if (ev.eventname.equals("APPENDITEM(S)") && ev.data!=null)
           appendItems(ev.data.toString() );
    else if (ev.eventname.equals("REMOVEITEM(S)") && ev.data!=null)
           removeItems(ev.data.toString() );
    else {
     if (ev.eventname.equals("SHOW")) {
      // Other SHOW data is ignored, but the event is still propagated.
      if (ev.data instanceof Point || ev.data==null) show((Point)ev.data);
     }
     else {super.react(ev);return;}
    }
    // propagate events
    react(ev,ev.data);
  }
}
