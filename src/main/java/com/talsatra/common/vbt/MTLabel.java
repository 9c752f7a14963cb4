/*
 * Shows a label that draws an optional image from an array, then text on top, with scrolling,
 * selection highlighting, hidden-text masking, a 3D border and a disabled look. Named events route
 * through react to change the text or step between images, and query events are answered with a
 * value. setActualImage moves between images either with a plain repaint or with an MTransformer
 * transition chosen per leaving image. setLayout and setSize work together so that zoom layouts
 * keep the component sized to the largest image. collectCurrentValues and provideCurrentValues
 * convert the settings to and from a Hashtable of "comp." keys.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MTransformer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/** A label as a visible component, showing text and optional images.
*/
public class MTLabel extends MVisibleComponent {
   static final long serialVersionUID = 1842884874192804576l;

   boolean released=true;
   boolean mousepressed=false;

   /**
    * When true, setActualImage wraps out-of-range indices with modulo and maps -1 to the last
    * image; when false it clamps to the last or first image.
    */
   protected boolean imageLoop = true;
   protected MImage[] images=null;
   /**
    * setActualImage returns early while this is negative, so once it is -1 only setImage can bring
    * an image back.
    */
   protected int actualimage=0; // -1 if there is no image
   protected String text="";

   /**
    * Passed to GTools.draw3DText; collectCurrentValues names the values 0, 1 and 2 as Normal,
    * Engraved and Embossed.
    */
   private int textMode=0; // Normal

   /**
    * One of NORMAL, ZOOM_TO_IMAGE, VZOOM_TO_IMAGE or HZOOM_TO_IMAGE; setLayout stores it and
    * resizes to match.
    */
   private int layout=NORMAL;
   private boolean is3D=false;
   private boolean isEmbossed=false;
   protected boolean isHidden=false;
   protected boolean isChangedEventDisabled=false;
   /**
    * Cache of asterisks from getHiddenText; it is reused while its length matches the text.
    */
   protected transient String hiddenText;
   protected boolean isFocusTraversable=false; // MTLabel Label is not focus-traversable as default

   /**
    * Number of characters paint drops from the start (LEFT) or the end (RIGHT); setText and
    * setInternLayout reset it to 0.
    */
   private transient int textOffset=0; // to scroll the text
   /**
    * Set while the text part of paint runs, so a re-entrant paint draws only the image.
    */
   private transient boolean painted;
   private transient boolean focused;


   static final int NORMAL              = 0;
   static final int ZOOM_TO_IMAGE       = 1;
   static final int VZOOM_TO_IMAGE      = 2;
   static final int HZOOM_TO_IMAGE      = 3;

    public static final int CENTER= 0;
    public static final int LEFT= 1;
    public static final int RIGHT= 2;

   /**
    * Transformation id per image index, looked up by the index being left, so entry i controls the
    * transition away from image i.
    */
   protected int[] transMode=null;
   
   protected transient MTransformer currentTransformer;
   
	/**
	 * Indices into the translated text in either order; paint, getSelectedText and
	 * removeSelectedText each put them in order before use.
	 */
	protected int selectionBegin=0;
	protected int selectionEnd=0;
   
   /** standard-constructor needed for instantiation by class name;
   	 the defined setup is transmitted via provideCurrentValues.
   */
   public MTLabel() {
      mvcomponent=new MTransparentComponent(this);
      mvcomponent.addMouseListener(this);
   }

   /** returns e.g. "LEFT" for internLayout=LEFT
   */
   public String getInternLayoutAsString() {
   	// Any value other than LEFT or RIGHT, CENTER included, yields "CENTER".
   	switch (internLayout) {
			case LEFT: return "LEFT";
			case RIGHT: return "RIGHT";
			default: return "CENTER";
		}
	}

   /** e.g. call it with "LEFT" to set internLayout=LEFT */
   public void setInternLayoutAsString(String name) {
   	// Matching ignores case, and an unknown name falls back to CENTER.
   	if (name.equalsIgnoreCase("LEFT")) {
      	setInternLayout(LEFT);
	   } else if (name.equalsIgnoreCase("RIGHT")) {
      	setInternLayout(RIGHT);
      } else setInternLayout(CENTER);
	}


  public void setInternLayout(int internLayout) {
		super.setInternLayout(internLayout);
		// The offset counts from the side the text is aligned to, so an old value would be wrong
		// under the new alignment.
		textOffset=0;
      repaint();
   }


   /** overwrite setEnabled! */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      repaint();
   }


     /**
      * Returns one asterisk per character of the translated text, e.g. "abc" gives "***", and
      * returns "" when the translated text is null.
      */
     public String getHiddenText() {
		StringBuffer strbuf;
		int i, len;
		String text=getTranslatedText();
		if (text==null) {return "";}
		len=text.length();
		
		// Comparing the length is enough because the cached string holds only asterisks.
		if ((hiddenText!=null) && (len==hiddenText.length())) {return hiddenText;}
		strbuf= new StringBuffer();
		for (i=0;i<len;i++) {strbuf.append("*");}
		return hiddenText=strbuf.toString();
	}

   public void setHidden(boolean isHidden) {
		this.isHidden=isHidden;
		repaint();
   }

	public boolean isHidden() {return isHidden;}

	public void setChangedEventEnabled(boolean isChangedEventEnabled) {
		isChangedEventDisabled=!isChangedEventEnabled;
	}

	public boolean isChangedEventEnabled() {
		return !isChangedEventDisabled;
	}

   /**
    * An unknown name returns at once, leaving layout and size unchanged. For the zoom layouts it
    * takes the largest width and height over all non-null images and adds 6, e.g. images of 32x20
    * and 16x40 give 38x46 under ZOOM_TO_IMAGE.
    */
   public void setLayout(String slayout) {
      int maxwidth,maxheight;
      Image im;
      Dimension size;

      if (slayout.equalsIgnoreCase("NORMAL")) {
         layout = NORMAL;
         } // if NORMAL
      else if (slayout.equalsIgnoreCase("ZOOM_TO_IMAGE")) {
         layout = ZOOM_TO_IMAGE;
         } // if ZOOM_TO_IMAGE
      else if (slayout.equalsIgnoreCase("VZOOM_TO_IMAGE")) {
         layout = VZOOM_TO_IMAGE;
         } // if VZOOM_TO_IMAGE
      else if (slayout.equalsIgnoreCase("HZOOM_TO_IMAGE")) {
         layout = HZOOM_TO_IMAGE;
         } // if HZOOM_TO_IMAGE
      else return;
      // test for image size
      size = getSize();
      maxwidth = maxheight = 0;
      if (images!=null) {
         for (int i=0; i<images.length; i++) {
            im = images[i].getImage();
            if (im == null) continue;
            // AWT returns -1 while an image's size is not yet known, which never raises the
            // maximum, so an unloaded image adds nothing.
            if (im.getWidth(mvcomponent)>maxwidth) maxwidth = im.getWidth(mvcomponent);
            if (im.getHeight(mvcomponent)>maxheight) maxheight = im.getHeight(mvcomponent);
            }
         }
      // now try to 'zoom' to the correct size but only as a good hint
      switch (layout) {
         case ZOOM_TO_IMAGE: size.height = maxheight + 6;
                             size.width  = maxwidth  + 6;break;
         case VZOOM_TO_IMAGE: size.height = maxheight + 6;  break;
         case HZOOM_TO_IMAGE: size.width  = maxwidth  + 6; break;
         default: layout = NORMAL; return;
         }
      setSize(size);
      }

      public String getLayout() {
      	switch (layout) {
			case ZOOM_TO_IMAGE: return "ZOOM_TO_IMAGE";
			case VZOOM_TO_IMAGE: return "VZOOM_TO_IMAGE";
			case HZOOM_TO_IMAGE: return "HZOOM_TO_IMAGE";
			default: return "NORMAL";
		}
	  }

   /**
    * Acts only when the size actually changes.
    */
   public void setSize(int w,int h) {
      Dimension size= getSize();
      if ((size.width!=w) || (size.height!=h)) {
      	super.setSize(w,h);
	      // special things for zooming to image, only if the new size was accepted
			size= getSize();
			// The layout is reapplied only if the parent accepted the exact size, so a zoom layout
			// then replaces the requested dimension with the image-based one.
			if ((size.width==w) && ((size.height==h)))
	      	setLayout(getLayout());
      }
   }


   /**
    * Clamps to the range 0 to length-1, e.g. text "hello" with offset 9 gives 4; null or empty
    * text keeps any non-negative offset.
    */
   public void setTextOffset(int offset) {
      textOffset=offset;
      if (textOffset < 0) {textOffset = 0;}
      else if (text!=null && textOffset >= text.length() && text.length() > 0) {textOffset = text.length()-1;}
   }

   public int getTextOffset() {return textOffset;}

   /**
    * Negative modes fall back to 0.
    */
   public void setTextMode(int mode) {
   	if (mode>=0) {
   	   textMode = mode;
		}
	   else {textMode = 0;}
	}
	
	public int getTextMode() {return textMode;}

	public void set3D(boolean is3D) {this.is3D=is3D; repaint();}
	
	public boolean is3D() {return is3D;}

	public void setEmbossed(boolean isEmbossed) {this.isEmbossed=isEmbossed;}    
	
	public boolean isEmbossed() {return isEmbossed;}

	public void setImageLooped(boolean loop) {imageLoop=loop;}
	
	public boolean isImageLooped() {return imageLoop;}

   public void setImage(MImage[] imgs) {
      images = imgs;
      // The zoom size is computed from the new array before the index is reset.
      setLayout(getLayout()); // setup correct sizes for fixed-size images
      actualimage=-1; // -1 if there are no images
	  if (imgs!=null) {
   		 for (int i=0; i<imgs.length; i++) {
	         // Each image is reset, so an image shown again starts from its beginning.
	         imgs[i].reset();
   		 }
      	 if (imgs.length>0) {actualimage=0;} // 0 if at least one picture
       } // if
      repaint();
      }

   public MImage[] getImage() {return images;}


   public void setActualImage(int index) {
	   // The checks below repair an out-of-range index as follows, e.g. with 3 images and looping
	   // on, 4 becomes 1 and -1 becomes 2; with looping off both become 2 and 0 respectively.
	   if (actualimage<0) return; // no image shown
      if (images != null) {
         if (index == -1) {
              if (imageLoop)
                   index = images.length-1;
              else
                   index = 0;
         }
         else { // index!=-1 ==> correct simply the index
              // A negative index other than -1 is first turned positive, e.g. -5 becomes 5 before
              // the upper bound check.
              if (index < 0)          index = -index;
              if (index >= images.length) {
                   if (imageLoop)
                        index %= images.length;
                   else
                        index = images.length-1; // set to last image
              } // if
            }
         } // if (images != null)
      else return; // nothing to show without images
      // paint the new image - either with the transformer or directly
	   int old_image=actualimage; // remember for calling paint
      actualimage=index;
      // The bound check keeps images beyond transMode from indexing past its end, and an unchanged
      // index needs no transition.
      if ((transMode!=null) && (old_image<transMode.length) && (old_image!=actualimage)) {
         // is there a valid transformation for this image?
		 // note: images beyond transMode are simply repainted
         if (transMode[old_image]!=0) {
            // there is a valid transformation
         	if (currentTransformer==null) {currentTransformer=new MTransformer();}
            Dimension size = getSize();
            // The transition runs inside a rectangle inset by one pixel at the top-left and two at
            // the bottom-right.
            currentTransformer.transform(new Rectangle(0,0,size.width-3,size.height-3),
               new Point(1,1),images[old_image], images[actualimage],this,transMode[old_image]);
            }
         else {
   	      repaint();
            }
         } // if transMode!=null
      else {
         repaint();
         }
   } // setActualImage

   public int getActualImage()  {return actualimage;}

      /**
      * Sets the transformations for the images.
      * Note that you must set transformations typically before setting images.
      */
    public void setTransformation(String[] transformation) {
         if (transformation!=null) {
            transMode=new int[transformation.length];
            for (int i=0; i<transformation.length; i++) {
               transMode[i]=MTransformer.getTransformationID(transformation[i]);
               }
            }
         else transMode=null;
      } // setTransformation

    /**
     * Returns null without images. With images but no transformations it first creates a
     * zero-filled transMode sized to the images, which later makes setActualImage use plain
     * repaints.
     */
    public String[] getTransformation() {
      if (images==null) return null; // no images, no transformations
      if ((images!=null) && (transMode==null)) {
         // images but no transformations set
         transMode=new int[images.length];
         }
      String [] res = new String[transMode.length];
      for (int i=0; i<res.length; i++) {
        res[i] = MTransformer.getTransformationName(transMode[i]);
        } // for
      return res;
      } // getTransformation

   public void redrawBackground() {
      mvcomponent.repaint(); // calls the actual paint-method (which paints the background) of mvcomponent
      } // redrawBackground

   public Graphics getBackgroundGraphics() {
      return null; // we have no background
      }


   public void paint(Graphics gr) {
      // Images are preloaded only on the first paint; the flag stays set afterwards.
      if (!areImagesLoaded) {
          areImagesLoaded=true;
          GTools.preloadImages(images,mvcomponent);
      } // areImagesLoaded

	  Dimension size=getSize();
	  int i;
	
      int border_width=0;
      if (is3D) {border_width = globalBorderWidth;}

      // While the transformer has a performer, its frame is drawn in place of the static image.
      if ((currentTransformer!=null) && (currentTransformer.performer != null)) {
         currentTransformer.paint(gr);
         }
      else if ((images!=null) && (actualimage>=0)) {
         // The image fills the component inside the border width on every side, minus one pixel.
         images[actualimage].paint(gr,border_width,border_width,size.width-1-border_width*2,size.height-1-border_width*2, mvcomponent);
      	}


      if (painted) {return;} // prevent recursion
      else painted=true;

   	  // super.paint runs after the image, so it draws over it, and before the text.
   	  super.paint(gr);

	  String text;
	  if ((text=getTranslatedText())!=null) {
      	  String current_text;
	  	  // The masked text has the same length as the real text, so the selection indices still
	  	  // fit.
	  	  current_text = isHidden ? getHiddenText() : text;
		  int current_selection_begin=selectionBegin;
		  int current_selection_end=selectionEnd;
		  
		  // make it correct as begin smaller than end
		  if (current_selection_begin>current_selection_end) {
			// Swaps the pair so begin is never after end, e.g. a selection of 5 to 2 is treated as
			// 2 to 5.
			current_selection_begin=this.selectionEnd;
			current_selection_end=this.selectionBegin;
		  }

       	  if (text.length()>0) {
			  // Capping at the length keeps substring from throwing when the text has shrunk below
			  // the stored offset.
			  int offset=Math.min(textOffset,current_text.length());
			  if (internLayout==LEFT) {
				// LEFT drops the first offset characters and shifts the selection, e.g. "abcdef"
				// with offset 2 and selection 3–5 draws "cdef" with selection 1–3.
				current_text=current_text.substring(offset);
				// correct selection indices
				current_selection_begin-=offset;
				current_selection_end-=offset;
			  }
			  else if (internLayout==RIGHT) {
				// RIGHT drops the last offset characters and cuts the selection end to the new
				// length.
				int end_index=current_text.length()-offset;
				current_text=current_text.substring(0,end_index);
				if (current_selection_end>end_index) {current_selection_end=end_index;}
				// special: prevent inverting begin and end incorrect
				if (current_selection_end<current_selection_begin) {current_selection_end=current_selection_begin;}
			  }

       	  }
       	  
       	  // ensure that indices are correct
       	  if (current_selection_begin<0) {current_selection_begin=0;}
       	  if (current_selection_end<0) {current_selection_end=0;}
       	  if (current_selection_end>current_text.length()) {current_selection_end=current_text.length();}
       	  if (current_selection_begin>current_text.length()) {current_selection_begin=current_text.length();}
	   	  Point p = GTools.computeStringCoordinates(mvcomponent,current_text);
		  
		  // The x from computeStringCoordinates is kept for CENTER; LEFT starts at the border and
		  // RIGHT uses twice that x minus the border.
		  if (internLayout==LEFT) {p.x=border_width;}
		  else if (internLayout==RIGHT) {p.x=2*p.x-border_width;}

          gr.setColor(getForeground());
          GTools.draw3DText(mvcomponent, gr, current_text, p.x, p.y, textMode);
          
          // draw the selection
          if (current_selection_begin<current_selection_end) {
            // The selection is drawn as a box in the foreground color, then the text is redrawn in
            // the background color clipped to that box; the clip is restored afterwards.
            try {
				FontMetrics fm = gr.getFontMetrics();
				int font_height=fm.getHeight();
				// The box is centred vertically using the full font height.
				int rect_y=(size.height-font_height)/2;
				// The box starts where the unselected prefix ends, measured with the current font.
				int rect_x=p.x+fm.stringWidth(current_text.substring(0,current_selection_begin));
				int rect_width=fm.stringWidth(current_text.substring(current_selection_begin,current_selection_end));  
                  
				gr.fillRect(rect_x,rect_y,rect_width,font_height);
				// redraw the selected part of the text in the background color
				Rectangle clip=gr.getClipBounds();
				gr.setClip(rect_x,rect_y,rect_width,font_height);
				gr.setColor(getBackground());
				GTools.draw3DText(mvcomponent,gr,current_text,p.x,p.y,textMode);
				gr.setClip(clip);
            } catch (Exception exc) {
            	exc.printStackTrace();
            }
          }
          

          // A border wider than 1 pixel is drawn as nested 3D rectangles in the background color,
          // raised or sunk by isEmbossed; otherwise a single foreground rectangle is drawn.
          if (is3D) {
	      	  if (border_width>1) {
                gr.setColor(getBackground());
                for (i=0;i<border_width;i++) {
                   gr.draw3DRect(i,i,size.width-i*2-1,size.height-i*2-1,isEmbossed);
                   }
	      	    }
			else {
            	gr.setColor(getForeground());
            	gr.drawRect(0,0,size.width-1,size.height-1);
	      	  }
	      	}

          // When disabled, the text is drawn 2 pixels to the right in the foreground color, then
          // again at the same place in XOR mode against the background; paint mode is restored
          // afterwards.
          if (!isEnabled()) {
	         gr.setColor(mvcomponent.getForeground());
	         GTools.draw3DText(mvcomponent,gr,current_text,p.x+2,p.y,textMode);
	         gr.setXORMode(mvcomponent.getBackground());
	         GTools.draw3DText(mvcomponent,gr,current_text,p.x+2,p.y,textMode);
	         gr.setPaintMode();
	      	  }
	      } // if text!=null
	   // Clearing the guard lets the next paint draw the text again.
	   painted=false;
       } // paint()


	/**
	 * The old and new text are compared with null handled, the offset and selection reset, and a
	 * CHANGED event is sent through react only for a real change while change events are enabled.
	 */
	public void setText(String txt) {
		boolean same;
		if (text==null) {same=(txt==null);} else {same=(text.equals(txt));}
		text=txt; textOffset=0; 
		selectionEnd=0; selectionBegin=0;
		repaint();
		if (!same && !isChangedEventDisabled) {react( new MAWTEvent(this,"CHANGED","CHANGED",text) );}
	}
	
	public String getText() {return text;}
	/**
	 * The stored text is passed through getTranslation under the key "Text" before it is shown or
	 * measured.
	 */
	public String getTranslatedText() {return getTranslation(text,"Text");}

	/**Calculates the MaxWidth of this MTLabel
	*/
   public int getMaxWidth() {
   	String myText=getTranslatedText();
	FontMetrics fm = mvcomponent.getFontMetrics(getFont());
	int w=fm.stringWidth(myText);
	if (is3D) {return 10+w;} else {return 4+w;}
	}
	
	/**@return the actual selected text; "" if
	 * no text is  selected.
	 */
	public String getSelectedText() {
		try {
			String text=getTranslatedText();
			if (selectionBegin<=selectionEnd) 
				{return text.substring(this.selectionBegin, this.selectionEnd);}
			else return text.substring(this.selectionEnd, this.selectionBegin);
		} catch (Throwable exc) {
			return "";
		}
	}
	
	/** Removes the selected text if any selection in the component. 
	 * @return true if a text was selected and has been deleted, else false (no selection)
	 */
	public boolean removeSelectedText() {
		if (getSelectedText().length()>0) {
			String text=getTranslatedText();
			int begin_index=this.selectionBegin<this.selectionEnd ? this.selectionBegin : this.selectionEnd;
			int end_index=this.selectionBegin<this.selectionEnd ? this.selectionEnd : this.selectionBegin;
			setText(""+text.substring(0,begin_index)+text.substring(end_index));
			this.selectionEnd=begin_index; this.selectionBegin=begin_index;
			return true;
		}
		return false;
	}
	
	
   /** List of event names this component reacts to via ev.eventname */
   public String[] getReceivableMAWTEvents() {
       // The superclass names come first in the concatenated array.
       String[] ret={"CLEAR","SETTEXT","GETTEXT","GETTRANSLATEDTEXT","GETMAXWIDTH",
			"NEXTPIC","PREVPIC","SETPICINDEX","GETPICINDEX",
			"CHANGED"};
       String[] other=super.getReceivableMAWTEvents();
       ret=(String[]) Tools.concatenate(other,ret);
       return ret;
   }

    /**
     * Moving past the last image wraps or clamps as setActualImage decides.
     */
    private void nextImage() {
		if ( actualimage<0 ) return; // no image shown
		setActualImage(actualimage+1);
	}

    /**
     * From image 0 this passes -1, which setActualImage maps to the last image when looping and to
     * 0 otherwise.
     */
    private void prevImage() {
		if ( actualimage<0 ) return; // no image shown
		setActualImage(actualimage-1);
    }


	/** Handles a received event. */
	public void react(MAWTEvent ev) {
		if (ev.eventname.equals("CLEAR")) {
			setText(null);
		} // 'CLEAR'
		else if (ev.eventname.equals("SETTEXT")) {
			if (ev.data==null) setText(null);
			else setText(ev.data.toString());
		}
		else if (ev.eventname.equals("GETTEXT")) {
			react(ev, getText());
			ev.data=getText();
			return;
		}
		else if (ev.eventname.equals("BACKGROUNDR")) {
			String cv=String.valueOf(getBackground().getRed());
			react(ev, cv);
			ev.data=cv;
			return;
		}
		else if (ev.eventname.equals("BACKGROUNDG")) {
			String cv=String.valueOf(getBackground().getGreen());
			react(ev, cv);
			ev.data=cv;
			return;
		}
        else if (ev.eventname.equals("BACKGROUNDB")) {
            String cv=String.valueOf(getBackground().getBlue());
            react(ev, cv);
            ev.data=cv;
            return;
        }

		else if (ev.eventname.equals("GETTRANSLATEDTEXT")) {
			String t_text=getTranslatedText();
			react(ev,t_text);
			ev.data=t_text;
			return;
		}
		
		else if (ev.eventname.equals("GETMAXWIDTH")) {
			String tw=String.valueOf(getMaxWidth());
			react(ev,tw);
			ev.data=tw;
			return;	
		}

		else if (ev.eventname.equals("NEXTPIC")) {
			nextImage();
		} // if 'NEXTPIC'

		else if (ev.eventname.equals("PREVPIC")) {
			prevImage();
		} // if 'PREVPIC'
    
		else if (ev.eventname.equals("GETPICINDEX")) {
        	String tx=""+getActualImage();
        	react(ev, tx);
        	ev.data=tx;
        	return;
		}

		else if (ev.eventname.equals("SETPICINDEX") && ev.data!=null) {
			try {
				setActualImage(Integer.parseInt(ev.data.toString()));
			} // try
            catch (Exception e) {
			} // catch
		} // if 'SETPICINDEX'
		else {
			super.react(ev);
			return;
		}
		// answer the event
		react(ev, ev.data);
	} // react



   /** @return the actual settings of the important parameters as a hashtable*/
    public Hashtable collectCurrentValues() {
      Hashtable res = super.collectCurrentValues();
	  res.put("comp.NAME",getName());
	  res.put("comp.TOOLTIP",getToolTipText()==null ? "" : getToolTipText());
	  res.put("comp.LABEL",getText()==null ? "" : getText());
	  res.put("comp.ENABLED",isEnabled() ? "1" : "0");
	  res.put("comp.VISIBLE",isVisible() ? "1" : "0");
	  res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
	  res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
	  res.put("comp.FONT", GTools.getFont(getFont()));
	  res.put("comp.TRANSPARENT",isTransparent() ? "1" : "0");
	  res.put("comp.FOCUS",isFocusTraversable() ? "1" : "0");
	  switch (getInternLayout()) {
	  	case 0: res.put("comp.TEXTLAYOUT","Center"); break;
	  	case 1: res.put("comp.TEXTLAYOUT","Left"); break;
	  	case 2: res.put("comp.TEXTLAYOUT","Right"); break;
	
	 }
      switch (getTextMode()) {
	  	case 0: res.put("comp.TEXTSTYLE","Normal"); break;
	  	case 1: res.put("comp.TEXTSTYLE","Engraved"); break;
	  	case 2: res.put("comp.TEXTSTYLE","Embossed"); break;
	 }
	  res.put("comp.USERTHREADS",getUserThreadNames()==null?"":getUserThreadNames());
	  res.put("comp.IMAGES",getImage()==null?"":getImage());
      return res;
    } // collectCurrentValues


   /** provides the actual settings of the important parameters as a hashtable (reverse to
   	 collectCurrentValues for designer use) and does the necessary initialisation after
   	 instantiating process.
   */
   public void provideCurrentValues(Hashtable data) {
      // Keys are read in order, and any missing key throws inside the try; settings applied before
      // it remain, later ones are skipped, and the stack trace is printed.
      if (data==null) return;
      super.provideCurrentValues(data);
      String ts;
      try {
         setName(data.get("comp.NAME").toString());
         setToolTipText(data.get("comp.TOOLTIP").toString());
         // setText sends CHANGED here if the stored label differs from the current text.
         setText(data.get("comp.LABEL").toString());
         setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString())==1);
         setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString())==1);
         setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(),getForeground()));
         setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(),getBackground()));
         setFont(GTools.getFont(data.get("comp.FONT").toString(),getFont()));
		 setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString())==1);
		 setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString())==1);
		 ts=data.get("comp.TEXTSTYLE").toString();
		 // Any style other than Engraved or Embossed sets mode 0.
		 if ("Engraved".equals(ts)) {
		 	setTextMode(1); // Engraved!
		 }
		 else if ("Embossed".equals(ts)) {
		 	setTextMode(2); // Embossed
		 }
      	 else setTextMode(0); // normal
		 setUserThreadNames(data.get("comp.USERTHREADS").toString());
		 ts=data.get("comp.TEXTLAYOUT").toString();
		 // Any layout name other than Left or Right falls back to CENTER.
		 if ("Left".equals(ts)) {setInternLayout(LEFT);}
		 else if ("Right".equals(ts)) {setInternLayout(RIGHT);}
		 else setInternLayout(CENTER);
      } catch (Exception ex) {ex.printStackTrace();}
   }

}
