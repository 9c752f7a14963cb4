/*
 * Holds one image, kept either as raw bytes or as a URL read on demand, and paints it into a
 * rectangle in one of five fill modes: centered, scaled to fill, tiled, at a set offset, or scaled
 * keeping its aspect ratio. paint drives the work. It calls loadImage to build the AWT image from
 * the bytes or URL, may copy it into a memory image, then builds and caches a scaled or tiled copy
 * sized to the rectangle. reset and filterImage drop the cached copies, so the next paint rebuilds
 * them. Static tables map names to image definitions and cache the MImage built for each name.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class MImage implements java.io.Serializable,ObjectInputValidation
{
/**
 * When non-null, each instance is put here, keyed by itself, both on construction and after
 * deserialization.
 */
public static Hashtable globalImages = null; 
static final long serialVersionUID = 468983686812552920L;

/**
 * Cached scaled or tiled copy for the last painted size; it is rebuilt whenever its size differs
 * from the frame.
 */
transient private Image image = null;  
/**
 * Loaded lazily by loadImage; after filterImage it holds the filtered result, which is what paint
 * draws.
 */
transient private Image origimage = null; /* original image */
/**
 * Base image that each filterImage call starts from; it is null until the first filter and again
 * after reset.
 */
transient private Image filterImage = null;/* filtered image */
/**
 * When set, it takes precedence over picurl, and loadImage clears picurl after decoding it.
 */
private byte[] imagedata = null; /* image data, alternative to picurl */
private Rectangle[] area = null;
public int transformmode = 0;
private String picurl = null;
private boolean present = false;
/* 0=center image
1=fill frame
2=tile image 
3=position of image can be specified
4=stretch to fit without changing ratio */

public int fillmode = 0;
/**
 * Offset added to x and y only in POSITION mode (3).
 */
private Point pos = new Point(0,0);

/**
 * Tells internalizeImage to copy the loaded image into a MemoryImageSource; the done flag is
 * transient, so a deserialized instance converts again.
 */
protected boolean autoConvertToMemoryImage = false; 
protected transient boolean autoConvertToMemoryImageDone = false;

public void setImageData(byte[] dat) {imagedata = dat;}
public byte[] getImageData() {return imagedata;}

public void setAutoConvertToMemoryImage(boolean onoff)
{
autoConvertToMemoryImage = onoff;
}

public String getExternImageURL() {return picurl;}

/**
 * Maps mode names case-insensitively to fillmode values; any other string, including CENTER, gives
 * 0.
 */
public void setImageMode(String mode)
{
int fillmode_local = 0;
if(mode.equalsIgnoreCase("FILL"))
      fillmode_local = 1;
else if(mode.equalsIgnoreCase("TILE"))
      fillmode_local = 2;
else if(mode.equalsIgnoreCase("POSITION"))
      fillmode_local = 3;
else if(mode.equalsIgnoreCase("RATIO"))
      fillmode_local = 4;

//only reset if it has something to do!
if(fillmode_local != fillmode)
   {
   fillmode = fillmode_local;
   // Cached copies built for the old mode must not be reused under the new one.
   reset();
   }
}

public String getImageMode()
{
switch(fillmode)
  {
  case 1:
  return "FILL";
  case 2:
  return "TILE";
  case 3:
  return "POSITION";
  case 4:
  return "RATIO";
  default:
  }
// Any value other than 1 to 4 reports CENTER.
return "CENTER";
}

public Image getImage()
{
return origimage;
}

/**
 * Sets the image to paint directly; reset keeps it unless bytes or a URL exist to reload from, and
 * loadImage does not replace it while it is non-null.
 */
public void setImage(Image img) 
{
origimage = img;
}

public void setPosition(Point p)
{
pos = p;
}

public Point getPosition()
{
return pos;
}

/**
 * With store true, name is kept as a URL and read only when painted; otherwise its bytes are read
 * now, first as a URL and, if that throws, as a file path. For example "img/a.gif" has no
 * protocol, so new URL throws and the bytes come from "file:img/a.gif". A failed file read is
 * reported and leaves imagedata null.
 */
public MImage(String name,boolean store)
{
if(store)
  picurl = name;
else
   {  
   if(name != null && name.trim().length() > 0)
   try
   {
   if(imagedata == null)
       {
       URL url = new URL(name);
       imagedata = com.talsatra.common.tnmcore.Configuration.readDataFromURL(url); 
       }
   }
   catch(Exception e)
   {
   try
     {
     imagedata = com.talsatra.common.tnmcore.Configuration.readDataFromURL(new URL("file:" + name)); 
     }
   catch(Exception xe)
     {
     Tools.printError(xe,"Can't read image from file:" + name);
     } 
   }  
   }
   
// Registration happens in both branches, also when reading failed.
if(globalImages != null)
           globalImages.put(this,this);
}

/**
 * Drops cached images so the next paint rebuilds them from the current source and mode.
 */
public void reset()
{
image = null;
//it is only possible to reload from external url. image-data stays the same
if(imagedata != null || (picurl != null && picurl.trim().length()>0))
   origimage = null; //always re-read
filterImage = null; //reset image filters.
}

/**
 * Builds origimage only while it is null, from imagedata if present, otherwise from picurl.
 * Failures are reported and leave origimage null, so the next paint tries again.
 */
public void loadImage(Component obs) 
{
if(origimage == null) 
   {
   try
   {
   MediaTracker tracker = new MediaTracker(obs);
   Toolkit tk = obs.getToolkit();
   
   if(imagedata != null)
     {
     origimage = tk.createImage(imagedata);
     // Embedded bytes win over any stored URL, which is cleared here.
     picurl = null;
     }
   else
      {
      String url = picurl;
      if(url == null) 
         return;
      if(url.trim().length() == 0) 
         return;
      
      //resolve URL;
      try 
      {
      // If the observer has a public no-argument getMLayoutComponent method, that component is
      // used to resolve a relative URL; any failure leaves the URL unchanged.
      MLayoutComponent comp = (MLayoutComponent)obs.getClass().getMethod("getMLayoutComponent",new Class[0]).
                                invoke(obs,new Object[0]);
      url = Tools.resolveURL(url,comp);
      }
      catch(Throwable tr)
         {
         //no resolving
         }
      try
        {
        if(origimage == null)
           origimage = tk.getImage(new URL(url));
        }
      catch(Throwable tr)
         {
         // A string that is not a valid URL is retried as a local file path by reading its bytes.
         try
         {
         byte[] data = com.talsatra.common.tnmcore.Configuration.readDataFromURL(new URL("file:" + url)); 
         origimage = tk.createImage(data);
         }
         catch(Throwable tr2)
         {
         Tools.printError(tr2,"Can't load image from '" + url + "'");
         }
         }
      }
   
   //center and position modes don't wait for the image
   if(fillmode != 0 && fillmode != 3)
       tracker.addImage(origimage,0);
   // For modes 0 and 3 nothing is tracked, so this returns at once; paint then skips drawing until
   // the width and height are known.
   tracker.waitForAll(); 
   }

   catch(Throwable e)
   {
   Tools.printError(e,"Can't load image!");
   }
   }
}

/**
 * if autoConvertToMemoryImage is set to true, this will convert the 
 * origimage into a memoryImageSource.
 * 
 * @param comp a component for painting
 */

protected void internalizeImage(Component comp)
{
// Runs at most once per instance, and only after the image reports a positive size; until then
// each paint retries.
if(autoConvertToMemoryImage && 
   !autoConvertToMemoryImageDone &&
   origimage != null) 
{
int width = origimage.getWidth(comp);
int height = origimage.getHeight(comp);
if(width > 0 && height > 0)
 {
 int[] pixels = new int[width * height];
 try
   {
   // Copies all pixels row by row, with scansize equal to width, into the array the memory image
   // is built from.
   PixelGrabber pg = new PixelGrabber(origimage, 0, 0, width, height, pixels, 0, width);
   pg.grabPixels();
   }
 catch(Exception e) 
   {
   }
 // The copy replaces origimage, so later filtering and scaling work on the memory image.
 Image res = comp.createImage(new MemoryImageSource(width, height, pixels, 0, width));   
 origimage = res;
 autoConvertToMemoryImageDone = true;
 }
}
}



/**
 * Draws into the rectangle at x,y sized width by height. A null Graphics only loads the image and
 * builds the cached copy, without drawing.
 */
public void paint(Graphics g, 
                  int x, int y, 
                  int width, int height, 
                  Component obs)
  {
  loadImage(obs);
  internalizeImage(obs);
  if(origimage != null)
     {
     //busy check
     Image origimage = this.origimage;
     int imw = origimage.getWidth(obs);
     int imh = origimage.getHeight(obs);
     // -1 means the size is not known yet; the cache is cleared and nothing is drawn, leaving the
     // next repaint to try again.
     if(imw == -1 || imh == -1)
        {
        image = null;
        return;
        }
     
     int px = x, py = y;
     switch(fillmode)
        {
        case 3: 
        if(g != null) 
          g.drawImage(origimage,x + pos.x,y + pos.y,obs);
        break;
        case 1: 
        // The scaled copy is kept while its size matches the frame; the tracker wait makes sure it
        // is fully scaled before drawing.
        if(image==null||image.getWidth(obs)!=width||image.getHeight(obs)!=height) 
           {
           image = origimage.getScaledInstance(width,height,Image.SCALE_FAST);
           try
             {
             MediaTracker tracker = new MediaTracker(obs);   
             tracker.addImage(image,0);
             tracker.waitForAll();
             }
           catch(Exception e)
             {
             e.printStackTrace();
             }
           }
        if(g != null)
         g.drawImage(image,x,y,obs);
        break;
        
        case 4: 
        // When orientations differ or the image is square, one side is fixed and -1 keeps the
        // ratio: a 400x200 image in a 100x300 frame is scaled to width 100, giving 100x50.
        if(image==null||image.getWidth(obs)!=width||image.getHeight(obs)!=height) 
           {
           int orig_width = origimage.getWidth(obs);
           int orig_height = origimage.getHeight(obs);
           
           // When image and frame share orientation, comparing ratios picks the limiting side.
           // Example: a 400x200 image (ratio 2) in a 300x100 frame (ratio 3) takes this branch;
           // rat > orig_rat, so width becomes 100*2 = 200 and the copy is 200x100.
           if((orig_width > orig_height && width > height) ||
              (orig_width < orig_height && width < height))
               {
               double rat = (double)width/(double)height;
               double orig_rat = (double)orig_width/(double)orig_height;
               if(orig_width > orig_height)
                   {
                   //horizontal scale
                   int local_width = width;
                   if(rat > orig_rat)
                   local_width = (int)((double)height * orig_rat);                   
                   image = origimage.getScaledInstance(local_width,-1,Image.SCALE_FAST);
                   }
               else
                  {
                  //vertical scale
                  int local_height = height;
                  if(rat < orig_rat)
                    local_height = (int)((double)width / orig_rat);                  
                  image = origimage.getScaledInstance(-1,local_height,Image.SCALE_FAST);
                  }
               }
           else
             if(orig_width > orig_height || (orig_width == orig_height && width < height))
             image = origimage.getScaledInstance(width,-1,Image.SCALE_FAST);
             else
               image = origimage.getScaledInstance(-1,height,Image.SCALE_FAST);
           try
             {
             MediaTracker tracker = new MediaTracker(obs);   
             tracker.addImage(image,0);
             tracker.waitForAll();
             }
           catch(Exception e)
             {
             e.printStackTrace();             
             }
           }
        if(g != null)
          {
          int w = image.getWidth(obs);
          int h = image.getHeight(obs);
          // Centers the ratio-kept copy; the 200x100 copy in a 300x100 frame is drawn at x+50, y.
          g.drawImage(image,x + (width - w) / 2,y + (height - h)/ 2,obs);
          }
        break;
        
        case 2:
        if(image==null||image.getWidth(obs)!=width||image.getHeight(obs)!=height) 
           {
           image = obs.createImage(width,height);     
           Graphics g2 = image.getGraphics();
           // One extra column and row cover the remainder: width 250 with a 100 pixel image gives
           // 3 columns, 300 pixels, and the offscreen image of width 250 cuts off the excess.
           int ii = width/imw+1, jj = height / imh+1;
           int xx = 0, yy = 0;
           for(int i=0;i<ii;i++)
              {
              for(int j=0;j<jj;j++)
                 {
                 g2.drawImage(origimage,xx,yy,obs);
                 yy += imh;
                 }
               yy = 0;xx+=imw;
              }
           g2.dispose();
         
           try
             {
             MediaTracker tracker = new MediaTracker(obs);   
             tracker.addImage(image,0);
             tracker.waitForAll();
             }
           catch(Exception e)
             {
             }           
           
           }
        if(g != null)
          g.drawImage(image,x,y,obs);
        break;
        // Draws at natural size, centered; an image larger than the frame gets a negative offset
        // and extends equally past both sides.
        case 0: 
        if(g != null) 
          g.drawImage(origimage,x + (width - imw) / 2,y + (height - imh)/ 2,obs);
        break;
        } 
     }
  }

 
 
 /**
  * Applies one filter through ImageFilterLibrary.processImage, looked up by reflection, passing
  * mode and data through. Each call starts from the image saved in filterImage on the first call,
  * so filters do not stack: filtering with A and then B paints B applied to the unfiltered image.
  */
 public void filterImage(int mode,Object data,Component comp)
   {
   try
   {
   Class ficl = Class.forName("com.talsatra.common.awt.ImageFilterLibrary");
   Class[] params = {Image.class,Integer.TYPE,Object.class,Component.class};
   Method fime = ficl.getMethod("processImage",params);
   if(filterImage != null)
     {
     if(origimage != filterImage)    
       if(origimage != null)
       {
       // The previous filtered result is released before the saved base is taken back.
       origimage.flush();
       }
       origimage = filterImage; //take the previous one as start!
     }
   else
       filterImage = origimage;
   Object[] dat = new Object[4];   
   dat[0] = origimage; dat[1] = new Integer(mode);
   dat[2] = data; dat[3] = comp;    
   Image res = (Image)fime.invoke(null,dat);
   origimage = res;
   // Forces paint to rebuild its scaled copy from the new result.
   image = null;
   }
   catch(Throwable tr)
   {
   Tools.printErrorStack(tr,"MImage:can't filter image");
   }
   }
   
   /**
    * Registers validateObject to run once the whole object graph has been read; the transient
    * images stay null and are reloaded from imagedata or picurl on first paint.
    */
   private void readObject(ObjectInputStream is) throws IOException,ClassNotFoundException
      {
      is.defaultReadObject();
      is.registerValidation(this,0);      
      }
      
   private void writeObject(ObjectOutputStream out) throws IOException   
      {
      out.defaultWriteObject();
      }


   public void validateObject() throws InvalidObjectException
      {
      if(globalImages != null)
           globalImages.put(this,this);
      }
      
   public String toString() 
      {
      return "MImage[" + (imagedata != null ? "has data" : "url=" + picurl) + "]";
      }
     
   /**
    * Name to definition: either an MImage or any object whose toString is an image URL.
    */
   protected static Hashtable mimageBox = new Hashtable();
   /**
    * Name to the MImage last built from mimageBox, reused by requestMImage until the definition
    * changes.
    */
   protected static Hashtable mimageObjectBox = new Hashtable();
  
   /**
    * Null arguments are ignored. An equal definition keeps the cached MImage; a different one
    * drops it so the next request rebuilds it.
    */
   public static void setMImageDefinition(String name,Object source)
      {
      if(name == null || source == null)
          return; 
          
      if(source.equals(mimageBox.get(name)))
          return; //no change.
      
      mimageBox.put(name,source);
      mimageObjectBox.remove(name); //remove object box.
      }
    
   /**
    * Keys are converted with toString, and each entry goes through the same equality check.
    */
   public static void appendMImageDefinition(Hashtable definitions)
      {
      if(definitions != null)
         {
         Enumeration names = definitions.keys();
         while(names.hasMoreElements()) 
            {
            Object name = names.nextElement();
            setMImageDefinition(name.toString(),definitions.get(name));
            }
         }
      }
      
   /**
    * Returns the cached MImage or builds it: an MImage definition is used as is, and anything else
    * becomes a URL-backed MImage loaded lazily. A name with no definition returns null and clears
    * any stale cache entry.
    */
   public static MImage requestMImage(String name)
      {
      if(name == null)
          return null;      
          
      MImage image = (MImage)mimageObjectBox.get(name);
      if(image != null)
          return image;                    
          
      Object source = mimageBox.get(name);
      
      if(source instanceof MImage)
          image =  (MImage)source; //already an Image
      else
           
          if(source != null) //create new entry in mimage-box: 
              image = new MImage(source.toString(),true);   
      
      if(image != null)
         mimageObjectBox.put(name,image);
      else
         mimageObjectBox.remove(name);
      return image;      
      }
      
     /**
      * Resolves the stored URL against resolver in place on the shared cached instance, so every
      * holder of that MImage sees the resolved URL.
      */
     public static MImage requestMImage(String name,MLayoutComponent resolver)
      {
      MImage image = requestMImage(name);
      if(image != null && image.imagedata == null) //external file
          {          
          image.picurl = Tools.resolveURL(image.picurl,resolver);
          }
      return image;
      }
      
   /**
    * Drops both the definition and its cached instance.
    */
   public static void removeMImage(String name) {
           mimageBox.remove(name);
           mimageObjectBox.remove(name);
   }
}
