/*
 * Receives drops from outside the program on the wrapped component and turns them into an internal
 * drop request. An AWT DropTarget on the component's internal component calls back into drop(),
 * which looks for usable data through a series of flavor checks. It packs that data, a table of
 * the offered mime types and the drop action into a Hashtable through setDragInternData, and marks
 * itself as dndSource. It then sends a drop request with code 16 to the component. The
 * "__SYSTEMDRAG" event handled in react hands back the "text" entry of that stored table.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *  Drop target: covers dropping of external data.
 *
 *@see        com.talsatra.common.awt.MVisibleComponent
 */
public class MDropTarget extends MVisibleComponent implements DropTargetListener
{
  protected DropTarget dropTarget;
  protected MVisibleComponent mvcomponent;


  /**
   *  Initializes the listener.
   *
   *@param  comp  MVisibleComponent associated with the listener.
   */
  public MDropTarget(MVisibleComponent comp)
  {
    mvcomponent = comp;
    // Building the DropTarget with the internal component and this listener makes that component
    // accept drops and routes their callbacks to the methods below.
    dropTarget = new DropTarget(comp.getInternalComponent(), this);
    dropTarget.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_REFERENCE);
    dragEventsTable = new Hashtable();
    // Registers the system drag under code 16 and the event name "__SYSTEMDRAG", the same code
    // that drop() sends and the same name that react() answers.
    dragEventsTable.put("__tnm_system", new Object[]{new Integer(16), "__SYSTEMDRAG"});
  }

  /**
   *  Not stored with the layout (the drop target then keeps no listener): the component makes a
   *  new one when it is configured.
   */
  protected void writeMObject(ObjectOutputStream out) throws IOException
  {
    throw new NotSerializableException(getClass().getName());
  }

  /**
   *  Not used.
   */
  public void dragEnter(DropTargetDragEvent dtde) { }

  /**
   *  Not used.
   */
  public void dragOver(DropTargetDragEvent dtde) { }

  /**
   *  Not used.
   */
  public void dropActionChanged(DropTargetDragEvent dtde) { }

  /**
   *  Not used.
   */
  public void dragExit(DropTargetEvent dtde) { }

  /**
   *  Called when a drop occures, gets data from dragger,
   *  and sends the drop request to the component.
   *
   *@param  dtde            Dragging event.
   */
  public void drop(DropTargetDropEvent dtde)
  {
    try
    {
      Transferable object = dtde.getTransferable();
      // The drop is accepted with the user's action before any transfer data is read.
      dtde.acceptDrop(dtde.getDropAction());

      // Sort out the mime type
      DataFlavor[] flavors = object.getTransferDataFlavors();
      // Is null when none of the offered flavors is text, which skips the third step below.
      DataFlavor best_text = DataFlavor.selectBestTextFlavor(flavors);
      Hashtable mime_table = new Hashtable();
      Object text_result = null;
      for (int i = 0; i < flavors.length; i ++)
      {
        // Parameters are dropped from the key, so "text/plain; charset=UTF-8;
        // class=java.io.Reader" is filed under "text/plain". Flavors of one type are grouped in
        // their offered order.
        String key = flavors[i].getPrimaryType() + "/" + flavors[i].getSubType();
        Vector elements = (Vector)mime_table.get(key);
        if (elements == null)
          mime_table.put(key, elements = new Vector());
        elements.addElement(flavors[i]);

        // First step: each text/plain flavor with a Reader representation is read, and the last
        // one read is kept.
        if (key.equals("text/plain") && Reader.class.isAssignableFrom(flavors[i].getRepresentationClass()))
          text_result = readString(flavors[i].getReaderForText(object));
      }

      // Plain text delivered as String
      if (text_result == null)
      {
        // Second step: a text/plain flavor delivered as a String. There is no break, so the last
        // match wins.
        Vector plain_vec = (Vector)mime_table.get("text/plain");
        if (plain_vec != null)
        {
          for (int i = 0; i < plain_vec.size(); i ++)
          {
            DataFlavor flavor = (DataFlavor)plain_vec.elementAt(i);
            if (String.class.isAssignableFrom(flavor.getRepresentationClass()))
              text_result = object.getTransferData(flavor);
          }
        }
      }

      // Best text flavor, as Reader or as String
      if (text_result == null && best_text != null)
      {
        if (Reader.class.isAssignableFrom(best_text.getRepresentationClass()))
          text_result = readString(best_text.getReaderForText(object));
        if (text_result == null)
        {
          // The key is always present, because selectBestTextFlavor returns one of the offered
          // flavors and every flavor was filed above.
          Vector text_vec = (Vector)mime_table.get(best_text.getPrimaryType() + "/" + best_text.getSubType());
          for (int i = 0; i < text_vec.size(); i ++)
          {
            DataFlavor flavor = (DataFlavor)text_vec.elementAt(i);
            Class rep_class = flavor.getRepresentationClass();
            if (String.class.isAssignableFrom(rep_class))
            {
              text_result = object.getTransferData(flavor);
              break;
            }
          }
        }
      }

      // Custom data interpretation
      if (text_result == null)
      {
        // Fourth step: the first flavor whose data is a String, a byte array with a charset, an
        // Image, a List or a Reader decides the result. Other data types are passed over.
        for (int i = 0; i < flavors.length; i ++)
        {
          Object f_data = object.getTransferData(flavors[i]);
          String charset = flavors[i].getParameter("charset");
          if (f_data instanceof String)
          {
            text_result = f_data;
            break;
          }
          else if (f_data instanceof byte[] && charset != null)
          {
            text_result = new String((byte[])f_data, charset);
            break;
          }
          else if (f_data instanceof Image)
          {
            // Waits until the image is fully loaded and ignores any failure. The result is then an
            // MImage, not a String.
            MediaTracker tracker = new MediaTracker(mvcomponent.getInternalComponent());
            try
            {
              tracker.addImage((Image)f_data, 0);
              tracker.waitForAll();
            }
            catch (Throwable e) {}
            text_result = new MImage("", true);
            ((MImage)text_result).setImage((Image)f_data);
            break;
          }
          else if (f_data instanceof List)
          {
            text_result = Tools.arrayToString(((List)f_data).toArray(), "\n");
            break;
          }
          else if (f_data instanceof Reader)
          {
            text_result = readString((Reader)f_data);
            break;
          }
        }
      }
      // Last resort is the raw data of the first flavor. With no flavors at all, the "text" key is
      // simply left out.
      if (text_result == null && flavors.length > 0)
        text_result = object.getTransferData(flavors[0]);

      Hashtable data = new Hashtable();
      data.put("type", "system");
      data.put("mime.table", mime_table);
      data.put("action", new Integer(dtde.getDropAction()));
      if (text_result != null)
        data.put("text", text_result);
      // The data is stored before the request is sent, so anything handling the request can
      // already read it.
      setDragInternData(data);
      dndSource = this;
      mvcomponent.sendDropRequest(dtde.getLocation(), 16);
      dtde.dropComplete(true);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      // Any failure in the steps above reports the drop as not completed.
      dtde.dropComplete(false);
    }
  }

  /**
   *  Reads string from the reader passed.
   *
   *@param  reader  Reader to read from.
   *@return         String read.
   */
  protected String readString(Reader reader)
  {
    try
    {
      StringBuffer strbuf = new StringBuffer();
      BufferedReader input = new BufferedReader(reader);

      String line;
      int line_counter = 0;
      // readLine strips the line endings, and lines are joined with '\n'. "a\r\nb\n" becomes
      // "a\nb". On failure the method returns null, and the reader is closed in every case.
      while ((line = input.readLine()) != null)
      {
        if (line_counter > 0)
          strbuf.append('\n');
        strbuf.append(line);
        line_counter ++;
      }

      return strbuf.toString();
    }
    catch (Throwable exc)
    {
      Tools.printErrorStack(exc, "While reading dragged data from reader:");
    }
    finally
    {
      try { reader.close(); } catch (IOException e) {}
    }
    return null;
  }

  /**
   *  Reaction to a drop request - MAWTEvent "__SYSTEMDRAG",
   *  thus reacts to system "drop" events.
   *
   *@param  ev  MAWTEvent caused.
   */
  public void react(MAWTEvent ev)
  {
    if (ev.eventname.equals("__SYSTEMDRAG"))
    {
      Object data = null;
      if (dragInternData != null)
        data = dragInternData.get("text");
      // The drop data is passed on and also written back into ev.data, so the sender of the event
      // receives it.
      react(ev, data);
      ev.data = data;
    }
    else super.react(ev);
  }

}
