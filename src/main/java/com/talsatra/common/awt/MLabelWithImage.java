/*
 * Replaces MLabel's Label with a Canvas that paints its own text over a sequence of MImage frames,
 * with an optional 3D border, a text offset and animated transitions. Because MLabel.react calls
 * the overridden setText and getText, the CLEAR, SETTEXT and GETTEXT events act on the text field
 * here. NEXTPIC and PREVPIC move actualimage and may start an MTransformer, which paint then draws
 * instead of the still image. Layout names resize the component to the largest image, and
 * setSize(int,int) re-applies that layout after each effective resize.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class MLabelWithImage extends MLabel
{
	boolean released                  = true;
	boolean mousepressed              = false;

	protected boolean imageLoop       = true;            // Looping
	protected MImage[] images         = null;            // Images
	/**
	 * setImage sets this to -1 when there are no images, which makes nextImage, prevImage and
	 * paint skip the images.
	 */
	protected int actualimage         = 0;               // Aktual Picture



	MLabelWithImage THIS = this;

	private String text     = "";                                // text
	private int textMode    = NORMAL;                      // NORMAL, ENGRAVED or EMBOSSED
	private int layout      = NORMAL;                      // NORMAL, ZOOM_TO_IMAGE, VZOOM_TO_IMAGE or HZOOM_TO_IMAGE
	private boolean is3D    = false;
	private boolean isEmbossed = false;
	protected boolean isFocusTraversable = false;


	/**
	 * Number of characters paint drops from the start of the text for LEFT or from its end for
	 * RIGHT.
	 */
	private transient int textOffset = 0;
	private transient boolean painted;                       // guards against re-entrant text painting
	private transient boolean focused;                       // mit Focus ?

	static final int NORMAL          = 0;
	static final int ZOOM_TO_IMAGE   = 1;
	static final int VZOOM_TO_IMAGE  = 2;
	static final int HZOOM_TO_IMAGE  = 3;

	/**
	 * These differ from Label's constants, where 0 is LEFT and 1 is CENTER, so this class
	 * overrides the layout-name methods.
	 */
	static final int CENTER = 0;
	static final int LEFT   = 1;
	static final int RIGHT  = 2;

	/**
	 * One transition ID per image, used when leaving that image; 0 switches without a transition.
	 */
	protected int[] transMode                    = null;
	protected transient MTransformer currentTransformer = null;






	///////////////////////////
	//        LAYOUT        //
	/////////////////////////

	public String getInternLayoutAsString() {
		switch (internLayout) {
		case RIGHT:
			return "RIGHT";
		case LEFT:
			return "LEFT";
		default:
			return "CENTER";
		}
	}

	public void setInternLayoutAsString(String layoutName) {
		if (layoutName.equalsIgnoreCase("LEFT"))
			setInternLayout(LEFT);
		else if (layoutName.equalsIgnoreCase("RIGHT"))
			setInternLayout(RIGHT);
		else
			setInternLayout(CENTER);
	}


	public void setInternLayout(int internLayout) {
		this.internLayout = internLayout;
		textOffset        = 0;
		repaint();
	}


	//////////////////////////
	//          SIZE       //
	////////////////////////

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.repaint();
	}

	public void setLayout(String layoutName) {
		// An unknown name returns at once and leaves layout and size unchanged.
		if (layoutName.equalsIgnoreCase("NORMAL"))
			layout = NORMAL;
		else if (layoutName.equalsIgnoreCase("ZOOM_TO_IMAGE"))
			layout = ZOOM_TO_IMAGE;
		else if (layoutName.equalsIgnoreCase("VZOOM_TO_IMAGE"))
			layout = VZOOM_TO_IMAGE;
		else if (layoutName.equalsIgnoreCase("HZOOM_TO_IMAGE"))
			layout = HZOOM_TO_IMAGE;
		else return;

		Dimension size =  getSize();
		int maxwidth   = 0;
		int maxheight  = 0;
		Image im;
		if (images != null) {
			for (int i=0;i<images.length;i++) {
				im = images[i].getImage();
				if (im != null) {
					if (im.getWidth(mvcomponent)>maxwidth)
						maxwidth  = im.getWidth(mvcomponent);
					if (im.getHeight(mvcomponent)>maxheight)
						maxheight = im.getHeight(mvcomponent);
				}
			}
		}
		switch (layout) {
		case ZOOM_TO_IMAGE:
			// Six pixels leave room for a 3-pixel border on each side; for example, images of
			// 40x20 and 30x50 give 46x56.
			size.height = maxheight+6;
			size.width =  maxwidth+6;
			break;
		case VZOOM_TO_IMAGE:
			size.height = maxheight+6;
			break;
		case HZOOM_TO_IMAGE:
			size.width  =  maxwidth+6;
			break;
		default:
			layout = NORMAL;
			return;
		}
		setSize( size);
	}

	public String getLayout() {
		switch (layout) {
		case ZOOM_TO_IMAGE:
			return "ZOOM_TO_IMAGE";
		case VZOOM_TO_IMAGE:
			return "VZOOM_TO_IMAGE";
		case HZOOM_TO_IMAGE:
			return "HZOOM_TO_IMAGE";
		default:
			return "NORMAL";
		}
	}

  public void setSize(int w, int h) {
    Dimension size = getSize();
    // If the new size took effect, the layout is applied again, so a zoom layout snaps its
    // image-bound side back; for example, VZOOM_TO_IMAGE with 50-pixel images turns a height of 20
    // into 56.
    if (size.width != w || size.height != h) {
      super.setSize(w, h);
      size =  getSize();
      if (size.width  == w && size.height == h)
        setLayout( getLayout());
    }
  }



	//////////////////////
	//      TEXTMODE   //
	////////////////////







	public void setTextOffset(int offset) {
		this.textOffset = offset;
		// Clamps to 0..length-1, so 9 on "Hello" becomes 4; with empty text any non-negative value
		// is kept, but paint only cuts non-empty text.
		if (this.textOffset < 0)
			this.textOffset = 0;
		else if (this.textOffset >= this.text.length() && this.text.length() > 0)
			this.textOffset = this.text.length()-1;
	}
	public int getTextOffset() {return this.textOffset;}

	// 0 = NORMAL, 1 = ENGRAVED, 2 = EMBOSSED
	public void setTextMode(String mode) {
		if (mode.equalsIgnoreCase("NORMAL"))
			textMode = NORMAL;
		else if (mode.equalsIgnoreCase("EMBOSSED"))
			textMode = 2;
		else if (mode.equalsIgnoreCase("ENGRAVED"))
			textMode = 1;
	}
	public String getTextMode() {
		switch (textMode) {
		case 1:
			return "ENGRAVED";
		case 2:
			return "EMBOSSED";
		default:
			return "NORMAL";
		}
	}


	//////////////////////////
	//        3D           //
	////////////////////////


	public void set3D(boolean is3D) {
		this.is3D = is3D;
		repaint();
	}
	public boolean is3D() {
		return this.is3D;
	}


	public void setEmbossed(boolean isEmbossed) {this.isEmbossed = isEmbossed;}
	public boolean isEmbossed() {return this.isEmbossed;}



	//////////////////////
	//      IMAGES     //
	////////////////////

	public void setImageLooped(boolean loop) {
		imageLoop = loop;
	}
	public boolean isImageLooped() {
		return imageLoop;
	}


	public void setImage(MImage[] newImages) {
		images  = newImages;
		// Sizing runs before the index is set, so a zoom layout already follows the new images.
		setLayout( getLayout());
		actualimage = -1;
		if (newImages != null) {
			for (int i=0;i<newImages.length;i++)
				newImages[i].reset();
			if (newImages.length > 0)
				actualimage = 0;
		}
		repaint();
	}

	public MImage[] getImage() {
		return images;
	}

	public void setTransformation(String[] transformation) {
		if (transformation != null) {
			transMode = new int[transformation.length];
			for (int i=0;i<transformation.length;i++)
				transMode[i] = MTransformer.getTransformationID(transformation[i]);
		}
		else transMode = null;
	}

	public String[] getTransformation() {
		if (images == null)
			return null;
		else {
			// An all-zero array the size of images is created and kept, so each image reports the
			// name of ID 0.
			if (images != null && transMode == null)
				transMode = new int[images.length];

			String[] res = new String[transMode.length];
			for (int i=0;i<res.length;i++)
				res[i] = MTransformer.getTransformationName(transMode[i]);
			return res;
		}
	}


	/////////////
	// REDRAWING
	////////////


  public void redrawBackground() {
    mvcomponent.repaint();
  }


	public void paint(Graphics gr)
	{
		Dimension size = getSize();

		int border_width = 0;
    if (is3D)
      border_width = 3;


    // While a transition runs, the transformer draws the whole area; otherwise the background and
    // the current image, inset by the border, are drawn.
    if (currentTransformer != null && currentTransformer.performer != null) {
      currentTransformer.paint(gr);
    }
    else {
      redrawBackground(gr);
			if (images != null && actualimage >= 0)
				images[actualimage].paint(gr, border_width, border_width, size.width-1-border_width*2, size.height-1-border_width*2, mvcomponent);
		}






		// 2. Nun, welcher Text da steht:
		if (!painted)
		{
			painted = true;
			if (text != null) {
				// Wenn zu lang, dann gekuerzt
				String current_text = text;
				if (text.length() > 0) {
					// For example, "Hello" with offset 2 shows "llo" for LEFT and "Hel" for RIGHT;
					// CENTER always shows the full text.
					if        (internLayout == LEFT) {
						current_text = text.substring(textOffset);
					} else if (internLayout == RIGHT) {
						current_text = text.substring(0, text.length()-textOffset);
					}
				}

				Point p = GTools.computeStringCoordinates(mvcomponent, current_text);

				if (internLayout == LEFT)  p.x = border_width;
				else if (internLayout == RIGHT) p.x = (p.x*2)-border_width;


				GTools.draw3DText(mvcomponent, gr, current_text, p.x, p.y, textMode);
				// Three nested rectangles, one pixel apart, fill the 3-pixel border that
				// border_width reserves.
				if (is3D) {
					gr.setColor(mvcomponent.getBackground());
					gr.draw3DRect(0,0,size.width-1,size.height-1,isEmbossed);
					gr.draw3DRect(1,1,size.width-3,size.height-3,isEmbossed);
					gr.draw3DRect(2,2,size.width-5,size.height-5,isEmbossed);
				}



        // A copy shifted 2 pixels right is drawn in the foreground colour and then again in XOR
        // mode, which turns that copy's foreground pixels into the background colour and cuts it
        // out of the text; setPaintMode restores normal drawing.
        if (!isEnabled()) {
          gr.setColor(mvcomponent.getForeground());
          GTools.draw3DText(mvcomponent, gr, current_text, p.x+2, p.y, textMode);
          gr.setXORMode(mvcomponent.getBackground());
          GTools.draw3DText(mvcomponent, gr, current_text, p.x+2, p.y, textMode);
          gr.setPaintMode();
        }

			}
			painted = false;
		}
	}










	//////////////
	// EVENTS
	//////////////

	public void setText(String value) {
		// Stored in this class's field, and the offset is clamped again for the new length; for
		// example, offset 4 becomes 1 for "Hi".
		text = value == null ? "" : value;
		setTextOffset(textOffset);
		repaint();
	}

	public String getText() {
		return text;
	}




	public String[] getReceivableMAWTEvents() {
		String[] ret = new String[]{"NEXTPIC", "PREVPIC"};
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other, ret);
		return ret;
	}

	private void nextImage() {
		if (actualimage < 0)
			return;
		if (images!=null) {
			// At the last image the index wraps to 0 when looping; otherwise nothing changes and
			// no repaint happens.
			if ((actualimage+1)>= images.length) {
				if (imageLoop)
					actualimage = 0;
				else
					return;
			} else {
				actualimage++;
			}

			if (transMode != null && images.length > 1) {
				// The mode of the image just left is used; for example, with three images, moving
				// from 2 to 0 uses transMode[2].
				int index = actualimage == 0 ? images.length-1 : actualimage-1;
				if (transMode[index] != 0) {
					if (currentTransformer == null)
						currentTransformer = new MTransformer();
					Dimension size = getSize();
					currentTransformer.transform(new Rectangle(0,0,size.width-3,size.height-3), new Point(1,1), images[index], images[actualimage], this, transMode[index]);
				}
			}

			repaint();
		}
	}

	private void prevImage() {
		if (actualimage < 0)
			return;
		if (images!=null) {
			// At the first image the index wraps to the last when looping; otherwise it returns
			// without repainting.
			if (actualimage==0) {
				if (imageLoop)
					actualimage = images.length-1;
				else
					return;
			}
			else
				actualimage--;

			if (transMode != null && images.length > 1) {
				// The transition uses the mode of the image just left, wrapping to 0 when the new
				// one is the last image.
				int index = actualimage == images.length-1 ? 0 : actualimage+1;
				if (transMode[index] != 0) {
					if (currentTransformer == null)
						currentTransformer = new MTransformer();
					Dimension size = getSize();
					currentTransformer.transform(new Rectangle(0,0,size.width-3,size.height-3), new Point(1,1), images[index], images[actualimage], this, transMode[index]);
				}
			}

			repaint();
		}
	}

	public void react(MAWTEvent ev) {
		if (ev.eventname.equals("NEXTPIC")) {
			nextImage();
		} else if (ev.eventname.equals("PREVPIC")) {
			prevImage();
		} else {
			super.react(ev);
			return;
		}
		// Only the two image events reach this line; they report the component name.
		react(ev, this.getName());
	}


	/////////////////
	// INIT
	/////////////////


	public MLabelWithImage() {
		// Replaces the Label built by MLabel's constructor; the Canvas forwards paint here and
		// takes focus only when isFocusTraversable is set.
		mvcomponent = new Canvas() {
			static final long serialVersionUID = 2005806397105083846L;

			public Dimension getMinimumSize() {return this.getSize();}
			public Dimension getMaximumSize() {return this.getSize();}
			public Dimension getPreferredSize() {return this.getSize();}
			public void paint(Graphics g) {THIS.paint(g);}

			public boolean isFocusTraversable() {return isFocusTraversable;}
		};
		internLayout = CENTER;
		mvcomponent.addMouseListener(this);
	}


	static final long serialVersionUID = 4021205956078618241L;





} // END OF CLASS
