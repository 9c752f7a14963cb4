package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MTransformer;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * A transparent panel that can contain other components and show a
 * sequence of images.
 */
public class MTPanel extends MContainer
{
    static final long serialVersionUID = 2808520107941511927L;

	private String[] userEvents = null;
	private boolean imageLoop = true;
	private MImage[] images = null;
	private transient MTransformer currentTransformer = null;
    private int[] transMode = null;
    /**
     * -1 means no images. Otherwise paint assumes this is a valid index into images.
     */
    private int actualimage = -1;
    private transient boolean shouldRedrawAll;
	
	
	/**
	 * Makes a transparent panel without layout manager.
	
	 */
	public MTPanel()
	{
		// Null layout: children keep their absolute bounds until setLayout is called.
		mvcomponent = new MTransparentPanel(this);
        ((Container)mvcomponent).setLayout(null);
		mvcomponent.addMouseListener(this);
	}


    /* (non-Javadoc)
     * @see com.talsatra.common.awt.MContainer#setLayout(java.awt.LayoutManager)
     */
    public void setLayout(LayoutManager man)
    {
        super.setLayout(man);
        // Validating right away makes the new layout position the children before the repaint.
        mvcomponent.validate();
        repaint();
    }
	
	/**
	 * Sets whether the images should loop (when pased the last etc.)
	
	 */
	public void setImageLooped(boolean loop)
	{
        imageLoop = loop;
	}
	
	
	/**
	 * Returns whether the image is looped
	
	 * @return Returns whether the image is looped
	 */
	public boolean isImageLooped()
	{
		return imageLoop;
	}
    
    /**
     * Returns the index of the current image, or -1 if there are no images.
     */
    protected int getActualImageIndex()
    {
        if (images == null)
            return -1;
        if (images.length == 0)
            return -1;
        return actualimage;
    }
    
    
    /**
     * Sets the index of the current image, limited to the valid range.
     */
    protected void setActualImageIndex(int index)
    {
        // Clamped into range: with 3 images, 7 becomes 2 and -4 becomes 0.
        if (images == null)
            actualimage = -1;
        else if (images.length == 0)
            actualimage = -1;
        else if (index < 0)
            actualimage = 0;
        else if (index >= images.length)
            actualimage = images.length-1;
        else
            actualimage = index;
    }
	
	
	/**
	 * Sets the images this panel draws
	
	 * @param im The images to be shown
	 */
	public void setImage(MImage[] im)
	{
        if (im != null)
        {
            // Every image is reset before use. A null entry in the array throws here.
            for (int i=0; i<im.length; i++)
                im[i].reset();
        }
		images = im;
        // Images must be assigned first. This round trip resizes transMode to the new image count,
        // keeps the existing modes for the leading images and sets new ones to NORMAL.
        setTransformation(getTransformation());
        // Starts at the last image, so with looping on the first NEXTPIC wraps to image 0. Without
        // looping NEXTPIC cannot wrap, so it starts at image 0.
        if (images != null)
            actualimage = (imageLoop || im.length == 0) ? im.length-1 : 0;
        else
            actualimage = -1;
		resetChildBackground();
		repaint();
	}
	
	
	/**
	 * Returns the images
	
	 * @return Returns the images
	 */
	public MImage[] getImage()
	{
		return images;
	}

    
    /**
     * Sets additional events this panel can receive.
    
     * @param ev The events as a string list
     */
    public void setUserEvents(String ev)
    {
        userEvents = Tools.stringToArray(ev);
    }
    
    
	/**
     * Sets transformation the images
    
     * @param transformation String representing transformations.
     */
    public void setTransformationAsString(String transformation)
    {
        setTransformation(Tools.stringToArray(transformation));
    }
    
    
    /**
    * Returns transformation of the images as string
    
    * @return Returns string representing transformations
    */
    public String getTransformationAsString()
    {
        return Tools.arrayToString(getTransformation(),"\n");
    }
    
    
    /**
     * Sets specified transformations the images
    
     * @param transformation String array representing transformations.
     */
    public void setTransformation(String[] transformation)
    {
        // Afterwards transMode is null exactly when images is null; otherwise its length equals
        // images.length. Extra names are ignored, missing ones become NORMAL, and a null array
        // gives all zeros.
        if (images == null)
            transMode = null;
        else if (transformation == null)
            transMode = new int[images.length];
        else
        {
            transMode = new int[images.length];
            for (int i=0; i<transformation.length && i<images.length; i++)
                transMode[i] = MTransformer.getTransformationID(transformation[i]);
            if (transformation.length < images.length)
            {
                for (int i=transformation.length; i<images.length; i++)
                transMode[i] = MTransformer.getTransformationID("NORMAL");
            }
        }
    }
    
    
    /**
     * Returns transformations of the images.
    
     * @return Returns string array representing transformations
     */
    public String[] getTransformation()
    {
        if (images == null)
            return null;
        // This getter may create transMode as a side effect.
        if (transMode == null)
            transMode = new int[images.length];
        String[] res = new String[transMode.length];
        for (int i=0; i<res.length; i++)
            res[i] = MTransformer.getTransformationName(transMode[i]);
        return res;
    }
    
    /**
     * Returns the additional events this panel can receive
    
     * @return Returns the events, divided by newlines
     */
    public String getUserEvents()
    {
        return Tools.arrayToString(userEvents,"\n");
    }


    /**
	 * Shows or hides name
	
	 * @param visible true if the name should show
	 */
	public void setNameVisible(boolean visible)
	{
		try
		{
			((MTransparentPanel)mvcomponent).nameVisible = visible;
            mvcomponent.validate();
			repaint();
		}
		catch(Exception exc)
		{
			// A cast failure is only printed; the visibility setting is lost.
			exc.printStackTrace();
		}
	}
	
	
	/**
	 * Returns whether name is visible
	
	 * @return Returns whether name is visible
	 */
	public boolean isNameVisible()
	{
		return ((MTransparentPanel)mvcomponent).nameVisible;
	}
	
	
	/**
	 * Sets text style.
	
	 * @param mode Can be: "NORMAL", "EMBOSSED" or "ENGRAVED"
	 */
	public void setTextMode(String mode)
	{
		// Text modes: 0 = normal, 1 = engraved, 2 = embossed
		if (mode.equalsIgnoreCase("NORMAL"))
			((MTransparentPanel)mvcomponent).textMode = 0;
		else if (mode.equalsIgnoreCase("EMBOSSED"))
			((MTransparentPanel)mvcomponent).textMode = 2;
		else if (mode.equalsIgnoreCase("ENGRAVED"))
			((MTransparentPanel)mvcomponent).textMode = 1;
	}
	
	
	/**
	 * Returns text mode.
	
	 * @return can be: "NORMAL", "EMBOSSED" or "ENGRAVED".
	 */
	public String getTextMode()
	{
		// Any unknown mode value reads back as NORMAL.
		switch(((MTransparentPanel)mvcomponent).textMode)
		{
			case 0:
				return "NORMAL";
			case 1:
				return "ENGRAVED";
			case 2:
				return "EMBOSSED";
		}
		return "NORMAL";
	}
	
	
	/**
	 * Sets whether the border is visible or not.
	
	 * @param visib true if it should, false otherwise.
	 */
	public void setBorderVisible(boolean visib)
	{
		((MTransparentPanel)mvcomponent).hasBorder = visib;
		mvcomponent.invalidate();
		mvcomponent.validate();
		repaint();
	}
	
	
	/**
	 * Returns whether the border is visible.
	
	 * @return true if it is, false otherwise
	 */
	public boolean isBorderVisible()
	{
		return ((MTransparentPanel)mvcomponent).hasBorder;
	}
	
	
	/**
	 * Sets whether 3D effect of the border  is visible or not.
	
	 * @param visib true if it should, false otherwise.
	 */
	public void set3DBorderVisible(boolean visib)
	{
		((MTransparentPanel)mvcomponent).has3DBorder = visib;
		mvcomponent.invalidate();
		mvcomponent.validate();
		repaint();
	}
	
	
	/**
	 * Returns whether the 3D effect  of the border is visible.
	
	 * @return true if it is, false otherwise
	 */
	public boolean is3DBorderVisible()
	{
		return ((MTransparentPanel)mvcomponent).has3DBorder;
	}


    
    /* (non-Javadoc)
     * @see com.talsatra.common.awt.MVisibleComponent#paint(java.awt.Graphics)
     */
    public void paint(Graphics gr)
    { 
    	if (areImagesLoaded == false)
    	{
    		// The flag is set before preloading, so preloading runs at most once per flag reset.
    		areImagesLoaded = true;
    		GTools.preloadImages(images,mvcomponent);
    	}
    	super.paint(gr);
		// While a transformer has a performer, it paints instead of the current image.
		if (currentTransformer != null && currentTransformer.performer != null)
			currentTransformer.paint(gr);
		else
		{
			Dimension size = getSize();
			if (images != null && images.length > 0)
			{
                // The current image is stretched over the whole panel.
                images[actualimage].paint(gr,0,0,size.width,size.height,mvcomponent);
			}
		}
    }
    
	
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#getReceivableMAWTEvents()
	 */
	public String[] getReceivableMAWTEvents()
	{
		// The panel's own events follow the superclass events; user events come last.
		String[] ret = { "PREVPIC","NEXTPIC","STOPNEXTPIC" };
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other,ret);
		if (userEvents != null)
		    ret = (String[])Tools.concatenate(ret,userEvents);
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MAWTComponentInterface#react(com.talsatra.common.awt.MAWTEvent)
	 */
	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("STOPNEXTPIC"))
		{
			if (currentTransformer != null)
				currentTransformer.stopTransformation();
			// Handled events are still passed on through react(ev, data) with their original data.
			react(ev,ev.data);
			return;
		}
		else if (ev.eventname.equals("NEXTPIC"))
		{
			boolean moved = true;
			if (images != null)
			{
				// At the last image this wraps to 0 only when looping; otherwise the index stays.
				// With no images the index becomes 0, not -1.
				if (actualimage+1 >= images.length)
				{
					if (imageLoop)
						actualimage = 0;
					else
						moved = false;
				}
				else
					actualimage++;
			}
			else
				actualimage = 0;
            if (moved && images != null && images.length > 1 && transMode != null)
            {
                // The outgoing image is taken as the previous one, wrapping at 0. With 4 images,
                // moving to 0 uses image 3's transition mode.
                int index = (actualimage==0?images.length-1:actualimage-1);
				// Transformation mode 0 means no animated transition
				if (transMode[index] != 0)
				{
					if (currentTransformer == null)
						currentTransformer = new MTransformer();
					currentTransformer.transform(getSize(),images[index],images[actualimage],this,transMode[index]);
				}
				else
					repaint();
            }
			react(ev,ev.data);
			return;
		}
		else if (ev.eventname.equals("PREVPIC"))
		{
			boolean moved = true;
			if (images != null)
			{
				if (actualimage-1 < 0)
				{
					if (imageLoop)
						actualimage = images.length-1;
					else
						moved = false;
				}
				else
					actualimage--;
			}
			else
				actualimage = 0;
            if (moved && images != null && images.length > 1 && transMode != null)
            {
                // The outgoing image is taken as the next one. With 4 images, moving to 3 uses
                // image 0's transition mode.
                int index = (actualimage==images.length-1?0:actualimage+1);
				if (transMode[index] != 0)
				{
					if (currentTransformer == null)
						currentTransformer = new MTransformer();
					currentTransformer.transform(getSize(),images[index],images[actualimage],this,transMode[index]);
				}
				else
					repaint();
            }
			react(ev,ev.data);
			return;
		}
		else
			super.react(ev);
	}
	
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#collectCurrentValues()
	 */
	public Hashtable collectCurrentValues()
	{
		Hashtable res = super.collectCurrentValues();
		// Stored as "1"/"0" strings, the form provideCurrentValues parses back.
		res.put("comp.BORDER3D",(is3DBorderVisible()?"1":"0"));
		res.put("comp.BORDER",(isBorderVisible()?"1":"0"));
		res.put("comp.TEXTSTYLE",(isNameVisible()?getTextMode():"No Name"));
		return res;
	}
	
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#provideCurrentValues(java.util.Hashtable)
	 */
	public void provideCurrentValues(Hashtable data)
	{
		if (data == null)
			return;
        try
        {
            super.provideCurrentValues(data);
            // A missing or non-numeric key throws and is caught. Settings applied before it stay,
            // later ones are skipped. "No Name" hides the name; any other style shows it and is
            // passed to setTextMode, which ignores unknown names.
            set3DBorderVisible(Integer.parseInt(data.get("comp.BORDER3D").toString()) == 1?true:false);
            setBorderVisible(Integer.parseInt(data.get("comp.BORDER").toString()) == 1?true:false);
            String ts = data.get("comp.TEXTSTYLE").toString();
            if ("No Name".equals(ts))
                setNameVisible(false);
            else
            {
                setNameVisible(true);
                setTextMode(ts);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	}

}
