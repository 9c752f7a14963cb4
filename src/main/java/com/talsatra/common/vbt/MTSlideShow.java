/*
 * Shows a list of MImage frames one at a time and steps to the next one on a NEXTPIC event,
 * optionally animating the change through an MTransformer whose mode is stored per image in
 * transMode. react turns named MAWTEvents into changes of that state: adding or removing images,
 * setting the fill mode of the last added image, rotating the current image, or starting a
 * background thread (run) that keeps reloading a single image from a URL. paint hands the whole
 * frame to the transformer while a transition is running. Otherwise it draws the current image,
 * can resize the component to fit the image, and can draw a three-pixel 3D border. images,
 * transMode and actualimage are shared by the event code, the paint code and the updater thread.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MTransformer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

public class MTSlideShow extends MVisibleComponent implements Runnable{
    private MImage[] images=null;
	private transient MTransformer currentTransformer;
	/**
	 * Holds one transformation ID per image; entry i is the transition played when nextImage
	 * leaves image i.
	 */
	private int[] transMode=null;
	/**
	 * Index of the image on screen; paint checks that it lies inside images before drawing.
	 */
	private int actualimage=0;
	private boolean is3D=false, isEmbossed=false;
	/**
	 * Seconds between reloads in run; a value below 1 makes the updater thread stop after its
	 * first load.
	 */
	private int updateafter=30;
	/**
	 * The updater thread loops only while this field refers to it, so replacing or nulling the
	 * field ends an older thread at its next check.
	 */
	private transient Thread picupdater=null;
	private transient String picurl=null;
	protected boolean isAdaptingToImage=false;
	/**
	 * Target of SETLASTADDEDIMAGEMODE; addImage sets it even when it is given null.
	 */
	protected transient MImage lastAddedImage;

	static final long serialVersionUID= -7768316400177594111L;
	
	public MTSlideShow() {
	    mvcomponent=new MTransparentComponent(this);
	    mvcomponent.addMouseListener(this);
	}
	
	public void setImage(MImage[] im) {
	    // Each incoming image is reset before it is stored; null clears the list.
	    if (im!=null)
	    	for(int i=0;i<im.length;i++)
	    		im[i].reset();
		images=im;
		repaint();
	}

	public MImage[] getImage() {return images;}

	public void setAdaptingToImage(boolean isAdaptingToImage) {
		this.isAdaptingToImage=isAdaptingToImage;
	}

	public boolean isAdaptingToImage() {return isAdaptingToImage;}

	public void set3D(boolean is3D) {
		this.is3D=is3D;
		repaint();
	}
	
	public boolean is3D() {
		return is3D;
	}

	public void setEmbossed(boolean isEmbossed) {
		this.isEmbossed=isEmbossed;
	}
	
	public boolean isEmbossed() {
		return isEmbossed;
	}

	public void setTransformation(String[] transformation) {
	    if (transformation!=null) {
	        // Names are turned into IDs by MTransformer; a null argument clears the modes, so
	        // nextImage plays no transition.
	        transMode=new int[transformation.length];
	        for (int i=0;i<transformation.length;i++)
	            transMode[i]=MTransformer.getTransformationID(transformation[i]);
	    } else
		 transMode=null;
	}
	
	public void setUpdateFrequence(int sec) {updateafter=(sec>0)?sec:0;}
	
	public int getUpdateFrequence() {return updateafter;}
	
	public String[] getTransformation() {
	    if (images==null)
	        return null;
	    // When no modes have been set, a zero-filled array the size of images is created lazily,
	    // so each name returned is the one MTransformer gives for ID 0.
	    if (images!=null && transMode==null)
	        transMode=new int[images.length];
	    String res[]=new String[transMode.length];
	    for (int i=0;i<res.length;i++)
	        res[i]=MTransformer.getTransformationName(transMode[i]);
	    return res;
	}
	
	public void paint(Graphics gr) {
	    // Images are preloaded once after each change; addImage clears the flag so newly added
	    // images get preloaded too.
	    if (!areImagesLoaded){
	        areImagesLoaded=true;
	        GTools.preloadImages(images,mvcomponent);
	    }
		try {
			// While a transition's performer exists, the transformer paints the whole frame and
			// normal drawing is skipped.
			if (currentTransformer!=null && currentTransformer.performer!=null) {
				currentTransformer.paint(gr);
				return;
			} else {
			    Dimension size=getSize();
			    if (images!=null && (actualimage>-1) && (actualimage<images.length)) {
			    	// With adapting on and fillmode 3, the component is resized to the image's
			    	// natural size, plus 6 pixels each way in 3D mode to leave room for the
			    	// border.
			    	if (isAdaptingToImage && images[actualimage].fillmode==3) {
			    		try {
				    		if (images[actualimage].getImage()!=null) {
					    		int width=images[actualimage].getImage().getWidth(mvcomponent);
				    			int height=images[actualimage].getImage().getHeight(mvcomponent);
						    	// A size of -1 means the image is not yet loaded; the MediaTracker
						    	// blocks until it is, and then the size is read again.
						    	if (width==-1 || height==-1) {
						    		MediaTracker tracker=new MediaTracker(mvcomponent);
						    		tracker.addImage(images[actualimage].getImage(),0);
						    		tracker.waitForAll();
						    		width=images[actualimage].getImage().getWidth(mvcomponent);
						    		height=images[actualimage].getImage().getHeight(mvcomponent);
						    	}
								if ((width>0) && (height>0)) {
									if (is3D) {
								    	width+=6;
								    	height+=6;
								    }
   							    	if (size.width!=width || size.height!=height)
				    					setSize(width,height);
							    }
				    		}
			    		} catch (Throwable exc) {exc.printStackTrace();}
			    	}
			    	// In 3D mode the image is inset by one pixel and shrunk by 3 so the nested
			    	// border rectangles frame it.
			    	if (is3D)
						images[actualimage].paint(gr,	1,1,size.width-3, size.height-3,mvcomponent);
					else
						images[actualimage].paint(gr,0,0,size.width,size.height,mvcomponent);
			    }
				// Three nested rectangles, each one pixel further in, drawn in the background
				// colour; isEmbossed picks raised or sunken.
				if (is3D) {
				  	gr.setColor(getBackground());
				  	gr.draw3DRect(0,0,size.width-1, size.height-1,isEmbossed);
				  	gr.draw3DRect(1,1,size.width-3, size.height-3,isEmbossed);
				  	gr.draw3DRect(2,2,size.width-5, size.height-5,isEmbossed);
				}
			}
		} catch (Throwable exc){exc.printStackTrace();}
	}

	public String[] getReceivableMAWTEvents() {
	    String[] ret= {
    		"NEXTPIC","STOPNEXTPIC","ADDIMAGE","REMOVEALLIMAGES",
    		"SETSELFUPDATEABLEIMAGE", "SETUPDATEFREQUENCE","SETLASTADDEDIMAGEMODE",
    		"ROTATEIMAGE"
	    };
	    // These event names are appended to the ones the superclass already accepts.
	    String[] other=super.getReceivableMAWTEvents();
	    ret=(String[])Tools.concatenate(other, ret);
	    return ret;
	}

	/**
	 * Advances cyclically and wraps to 0; with 3 images, going forward from index 2 gives 0. A
	 * transition uses the mode of the image being left, so that move uses transMode[2]. With a
	 * single image the index stays 0 and no transition runs.
	 */
	private void nextImage() {
		int lastimage=actualimage;
	    if (images!=null) {
    		if (actualimage+1>=images.length)
    			actualimage=0;
    		else
    			actualimage=actualimage+1;
	    } else
	    	actualimage=0;

	    if (transMode!=null && actualimage!=lastimage) {
			int index=(actualimage==0)?images.length-1:actualimage-1;
    		// Mode 0 means an instant switch; otherwise one transformer is created lazily and
    		// reused.
    		if (transMode[index]!=0) {
	    		if (currentTransformer==null)
	  				currentTransformer=new MTransformer();
    			// In 3D mode the transition area is shrunk and offset by (1,1) to match the area
    			// paint uses for the image.
    			if (is3D) {
			    	Dimension size=getSize();
    				currentTransformer.transform(new Rectangle(0,0,size.width-3, size.height-3),
    				new Point(1,1),
    				images[index],
    				images[actualimage],
    				this,
    				transMode[index]);
    			} else
	    			currentTransformer.transform(getSize(),
	    								images[index],
	    								images[actualimage],
	    								this,
	    								transMode[index]);
			}
	    }
        repaint();
	}
	
	/**
	 * Builds a copy of the array with the image appended and appends a "NORMAL" transition name
	 * for it, then marks the images for preloading.
	 */
	public void addImage(MImage im) {
		lastAddedImage=im;
		if (im!=null) {
			MImage[] old=getImage();
			if (old!=null) {
				MImage[] ni= new MImage[old.length+1];
				for(int i=0;i<old.length;i++)
					ni[i]=old[i];
				ni[old.length]=im;
				setImage(ni);
				String[] ot=getTransformation();
				String[] trans= new String[ot.length+1];
				for(int i=0;i<ot.length;i++)
					trans[i]=ot[i];
				trans[ot.length]="NORMAL";
				setTransformation(trans);
	     	} else {
				MImage[] ni= new MImage[1];
				ni[0]=im;
				setImage(ni);
				String[] trans= new String[1];
				trans[0]="NORMAL";
				setTransformation(trans);
	    	}
	    	// Every stored image is switched to auto-convert, not only the new one.
	    	MImage[] allimages=getImage();
	    	for(int j=0;j<allimages.length;j++)
	    		allimages[j].setAutoConvertToMemoryImage(true);
			areImagesLoaded=false;
			repaint();
		}
	}
	
	/**
	 * Compares the raw image bytes; returns false when there is no earlier image to compare with.
	 */
	protected boolean pictureEqual(MImage old, MImage ni) {
		if (old==null) return false;
		byte[] oldb=old.getImageData();
		byte[] nib=ni.getImageData();
		if (oldb.length!=nib.length) return false;
		for(int i=0;i<oldb.length;i++)
			if (oldb[i]!=nib[i])
				return false;
		return true;
	}
	
	public void run() {
        // Counts down on each unchanged reload and is reset to 10 on a change. The thread returns
        // on the 12th comparison in a row that finds no change.
        int equaltest=10;
	    MImage oldimage=null;
		while (picupdater==Thread.currentThread()) {
			// Each round replaces the list with one freshly loaded MImage from picurl; nextImage
			// then keeps index 0 and repaints.
			setImage(null);
			setTransformation(null);
			MImage ni[]=new MImage[1];
			ni[0]=new MImage(picurl, false);
			setImage(ni);
			String trans[]=new String[1];
			trans[0]="NORMAL";
			setTransformation(trans);
			nextImage();
			if (MImage.globalImages!=null)
				MImage.globalImages.remove(ni[0]);
			// A frequency below 1 means load once and stop.
			if (updateafter<1)
				break;
			// stop polling once the picture has stayed unchanged for several rounds
			if (pictureEqual(oldimage, ni[0])) {
				if (equaltest<0)
					return;
				equaltest--;
			} else
				equaltest=10;
			oldimage=ni[0];
	        // Waits updateafter seconds; an interrupted sleep is ignored.
	        try {Thread.sleep(updateafter*1000);} catch (Exception e) {};
		}
	}

	/**
	 * Each handled event is also passed to react(ev, data) and then returns; other names go to
	 * super.react. Any Throwable is printed.
	 */
	public void react(MAWTEvent ev) {try {
	    if (ev.eventname.equals("STOPNEXTPIC")) {
			if (currentTransformer!=null)
				currentTransformer.stopTransformation();
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("NEXTPIC")) {
			nextImage();
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("SETLASTADDEDIMAGEMODE")) {
	    	if (lastAddedImage!=null) {
		    	try {
		    		// Data is first read as a numeric fill mode; if it is not a number it is taken
		    		// as a mode name, and a failure there is ignored.
		    		lastAddedImage.fillmode=Integer.parseInt(ev.data.toString());
		    	} catch (Exception exc) {
		    		try {
		        		lastAddedImage.setImageMode(ev.data.toString());
		    		} catch (Exception e_) {}
		    	}
		    	repaint();
	    	}
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("ROTATEIMAGE")) {
	    	if (ev.data!=null) {
	    		// Fails when there are no images; the outer catch prints the exception.
	    		images[actualimage].filterImage(0,new Double(ev.data.toString()),getInternalComponent());
	    		repaint();
	    	}
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("ADDIMAGE")) {
	    	try {
	    		if (ev.data!=null) {
	    		    // Accepts an MImage as is, raw bytes, or a URL string resolved relative to
	    		    // this component; images built from bytes or a URL use RATIO mode.
	    		    if (ev.data instanceof MImage)
	    		        addImage((MImage)ev.data);
	    		    else if (ev.data instanceof byte[]) {
     					MImage image=new MImage(ev.data.toString(),true);
     					image.setImageData((byte[])ev.data);
            			image.setImageMode("RATIO");
        				addImage(image);
	    		    } else {
    	        		MImage image=new MImage(Tools.resolveURL(ev.data.toString(),this),true);
            			image.setImageMode("RATIO");
        				addImage(image);
	    		    }
	    		}
	    	} catch (Exception exc) {
	    	}
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("SETSELFUPDATEABLEIMAGE")) {
	    	try {
	    		if (ev.data!=null) {
	    			// Nulling the field first makes any running updater thread exit, and null data
	    			// only stops it.
	    			picupdater=null;
	    			picurl=Tools.resolveURL(ev.data.toString(),this);
	            	picupdater=new Thread(this);
	            	picupdater.start();
	            } else
	    			picupdater=null;
	    	} catch (Exception exc) {
	    	}
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("SETUPDATEFREQUENCE")) {
	    	try {
	    		// Null or unparsable data sets the frequency to 0.
	    		if (ev.data==null)
	    			setUpdateFrequence(0);
	    		else  try {
	    			setUpdateFrequence(Integer.parseInt(ev.data.toString().trim()));
	    		} catch (Exception exc) {
        			setUpdateFrequence(0);
	    		}
			} catch (Exception exc) {
			}
			react(ev, ev.data);
			return;
	    }
	    if (ev.eventname.equals("REMOVEALLIMAGES")) {
            // actualimage is not reset here; paint's bounds check covers the empty list.
            setImage(null);
	    	setTransformation(null);
			react(ev, ev.data);
			return;
	    }

	    super.react(ev);
    	} catch (Throwable tr) {tr.printStackTrace();};}

}
