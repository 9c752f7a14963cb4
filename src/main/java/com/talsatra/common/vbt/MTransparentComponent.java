package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** This component can be dropped on every container which supports the MLayoutComponent interface.
It paints its children Components and MLayoutcomponents.
*/

public class MTransparentComponent extends Container {

	static final long serialVersionUID = -2147453535513789196L;

	private MVisibleComponent mvc;

	/** for local use
	 */
	public transient boolean isInPaint;

	/** for local use
	 */
	public transient boolean isRepaintDisabled;

	private boolean isFocusTraversable = false;

	/** double buffering*/
	protected transient Image offscreenImage;

	protected static int nameCounter = 0;

	/** creates an MTransparentcomponent
	 * @param mvc the linked MLayoutComponent */
	public MTransparentComponent(MVisibleComponent mvc){
		// The name is the simple class name of mvc plus a counter shared by all instances, e.g. a
		// first mvc of class a.b.Foo gives "Foo0" and the next any-class instance gets suffix 1.
		this.mvc = mvc;
		String simpleName = mvc.getClass().getName();
		// lastIndexOf returns -1 for a class in the default package, so the whole name is kept.
		int index = simpleName.lastIndexOf('.');
		if (index > -1)
			simpleName = simpleName.substring(index+1);
		this.setName(simpleName + nameCounter);
		nameCounter++;
	}

	/** returns the attached MVisiblecomponent
	 * @return the mvc */
	public MLayoutComponent getMLayoutComponent(){return mvc;}

	/** returns the minimal size for VBTs
	 * @return the minimal size for VBTs */
	public Dimension getMinimumSize(){return getSize();}

	/** returns the maximal size for VBTs
	 * @return the maximal size for VBTs */
	public Dimension getMaximumSize(){return getSize();}

	/** returns the preferred size for VBTs
	 * @return the preferred size for VBTs */
	public Dimension getPreferredSize(){return getSize();}

	/** paints directly without clearing first (methode update of java.awt.Container)
	@param g Graphics */
	public void update (Graphics g) {
		// Calling paint directly skips the background clearing of Container.update, so a
		// transparent mvc shows what lies beneath.
		paint(g);
    }

	/** (don't overwrite Componets paint!!)*/
	public void paint(Graphics gr){
		Graphics g = gr;
		// isInPaint makes nested calls return at once when painting mvc or children leads back
		// into paint.
		if (!isVisible() || isInPaint) return;
		isInPaint = true;
		// The background is filled only for a non-transparent mvc.
		if (!mvc.isTransparent()){
			Dimension size = this.getSize();
			g.setColor(this.getBackground());
			g.fillRect(0,0,size.width, size.height);
		}
		try{
			g.setFont(this.getFont());
			g.setColor(this.getForeground());
			mvc.paint(g);
			GTools.paintComponents(this, g);
			mvc.sendMChangeStateEvent(0);
		}catch(Exception exc){
			exc.printStackTrace();
		}
		// Reached also after a caught exception, so one failing paint does not block later ones.
		isInPaint = false;
	}

	/**
	 * Repaints the component unless repainting is disabled.
	 */
	public void repaint(long tm, int x, int y, int width, int height) {
		// ProgressBar sets isRepaintDisabled while it swaps colors, so those setter calls queue no
		// new repaint.
		if (!isRepaintDisabled) {
			super.repaint(tm, x, y, width, height);
		}
	}

	/** is supported
	 * @return whether the component is focus traversable
	 */
	public boolean isFocusTraversable(){
		return isFocusTraversable;
	}

	/** sets the focus mode
	 * @param b the mode to set
	 */
	public void setFocusTraversable(boolean b){
		isFocusTraversable = b;
	}

	/** returns the cursor
	 * @return the cursor
	 */
	public Cursor getCursor(){
		Cursor cur = super.getCursor();
		if (cur == null)
			cur = Cursor.getDefaultCursor();
		return cur;
	}

	/** sets the cursor
	@param cur cursor*/
	public void setCursor(Cursor cur){
		super.setCursor(cur);
	}

	protected void processEvent(AWTEvent e){
		if (this.isEnabled())
			super.processEvent(e);
	}

	/**
	 * Checks whether this component "is enabled".
	 *
	 * @return <code>true</code> if the component is enabled,
	 *          <code>false</code> otherwise.
	 * @see #setEnabled
	 */
	public boolean isEnabled(){
		// Enabled only when this and every ancestor is enabled, since the parent's isEnabled is
		// asked in turn.
		if (super.isEnabled()){
			Component par = this.getParent();
			if (par != null) return(par.isEnabled());
			else return true;
		}
		return false;
	}

	/**
	 * Makes this Component displayable by connecting it to a
	 * native screen resource.  Making a container displayable will
	 * cause all of its children to be made displayable.
	 * This method is called internally by the toolkit and should
	 * not be called directly by programs.
	 * @see #isDisplayable
	 * @see #removeNotify
	 */
	public void addNotify(){
		// Removing before adding keeps a single registration if addNotify runs twice; the same key
		// listener added twice would get each event twice.
		GTools.shortCutListener.removeShortCuts(mvc);
		this.removeKeyListener(GTools.shortCutListener);
		GTools.shortCutListener.addShortCuts(mvc);
		this.addKeyListener(GTools.shortCutListener);
		super.addNotify();
	}

	/**
	 * Makes this Component undisplayable by destroying it native
	 * screen resource.
	 * This method is called by the toolkit internally and should
	 * not be called directly by programs.
	 * @see #isDisplayable
	 * @see #addNotify
	 */
	public void removeNotify(){
		GTools.shortCutListener.removeShortCuts(mvc);
		this.removeKeyListener(GTools.shortCutListener);
		super.removeNotify();
	}

	/**rerun validation
	 */
	public void validate(){
		super.validate();
		mvc.validate(3);
	}

}
