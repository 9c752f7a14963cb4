/*
 * Palette whose entries are buttons that each show one image. Objects added or placed into the
 * active button become cloned MImages, and any other object is turned into an MImage from its
 * string form. Events let callers replace the selected image, read the selected image or all
 * images, and replace the whole set.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.util.Vector;

public class MImagePalette extends MObjectPalette
{
static final long serialVersionUID = 2346061707569257075L;
/**
 * Passed as the store flag when building an MImage from a string: true keeps the URL, false reads
 * the bytes at once.
 */
protected transient boolean leaveOnServer;

public void addObject(Object image)
   {
   if(image instanceof MImage)
     {
     MImage[] mi = new MImage[1];
     // A clone, so later changes to the caller's MImage do not reach the button.
     mi[0] = (MImage)Tools.cloneObject(image);
     MButtonWithImage ib = new MButtonWithImage();
     ib.setImage(mi);     
     super.addObject(ib);
     }
   else addObject(new MImage(image.toString(),leaveOnServer));
   }
 
 public void setActiveObject(Object image)
   {
   if(image instanceof MImage)
     {
     MImage[] mi = new MImage[1];
     mi[0] = (MImage)Tools.cloneObject(image);
     MButtonWithImage ib = (MButtonWithImage)activeObject;
     ib.setImage(mi);     
     }
   else setActiveObject(new MImage(image.toString(),leaveOnServer));
   }
  
  public String[] getReceivableMAWTEvents() 
     {
     String[] ret = {"REPLACEIMAGE","GETSELECTEDIMAGE","SETFLAGLEAVEONSERVER",
     		"GETIMAGESASARRAY","SETIMAGESASARRAY"};
     String[] other = super.getReceivableMAWTEvents();
     ret = (String[])Tools.concatenate(other,ret);
     return ret;
     }

public void react(MAWTEvent ev) 
     {
     // Handled here as a synonym for adding an image; null data falls through to the parent.
     if(ev.eventname.equals("ADDOBJECT") && ev.data != null) //synonym
       addObject(ev.data);
     else if(ev.eventname.equals("REPLACEIMAGE") && ev.data != null)
       {
       // With no buttons the image is added; otherwise it replaces the active button's image, and
       // the first button is selected when none is active.
       if(panel.getMLayoutComponentCount() == 0)
           addObject(ev.data);
       else
          {
          if(activeObject == null) //nothing there!
              activeObject = (MButton)panel.getMLayoutComponentAt(0); //select the first!
          setActiveObject(ev.data);
          }
       }
     else if(ev.eventname.equals("GETSELECTEDIMAGE"))
       {
       if(panel.getMLayoutComponentCount() != 0)
           {
           Object data;
           if(activeObject == null)
               {
               data = ((MButtonWithImage)
                panel.getMLayoutComponentAt(0)).getImage()[0];
                //return the first!               
               }
           else
               data = ((MButtonWithImage)activeObject).getImage()[0];
         
           // The caller receives a clone, so editing it leaves the palette unchanged; ev.data
           // carries it back after the event is passed on.
           data = Tools.cloneObject(data);
           
           react(ev,data);
           ev.data = data;
           return;
           }
       }
    else if(ev.eventname.equals("SETFLAGLEAVEONSERVER"))
     {
     try
      {
      // Only a case-insensitive "true" sets the flag; other text gives false, and null data throws
      // and is caught as false.
      leaveOnServer = (new Boolean(ev.data.toString())).booleanValue();
      } //if there is not a valid value (true/false)
        //then it will switch to normal behaviour 
     catch(Throwable tr)
       {
       leaveOnServer = false;
       }
     }
    else if(ev.eventname.equals("OBJECTSELECTED"))
       {
       Object data = ((MButtonWithImage)activeObject).getImage()[0];              
       react(ev,data);
       ev.data = data;
       return;
       }
    else if(ev.eventname.equals("GETIMAGESASARRAY")) 
      {
      // Collects the first image of each image button, in panel order.
      MLayoutComponent[] comps = panel.getMLayoutComponents();
      Vector ret = new Vector();
      if(comps != null)
         for(int i=0;i<comps.length;i++)
            if(comps[i] instanceof MButtonWithImage)
              {
               MImage[] mim = ((MButtonWithImage)comps[i]).getImage();
               if(mim != null && mim.length > 0)
                 ret.addElement(mim[0]);              
              }
        
      MImage[] iret = new MImage[ret.size()];
      ret.copyInto(iret);
      react(ev,iret);
      ev.data = iret;
      return;
      }
    else if(ev.eventname.equals("SETIMAGESASARRAY"))
      {
      //delete all exiting images!
      while(panel.getMLayoutComponentCount() > 0)
          panel.removeComponent(panel.getMLayoutComponentAt(0));
      activeObject = null;
      
      // Anything other than an MImage array leaves the palette empty.
      if(ev.data instanceof MImage[])
        {
        MImage[] mim = (MImage[])ev.data;
        for(int i=0;i<mim.length;i++) 
          addObject(mim[i]);        
        }
      } 
    else 
         {
         super.react(ev);
         return;
         }
    // Handled events that set no result are passed on with their original data.
    react(ev,ev.data);      
    } 
}
