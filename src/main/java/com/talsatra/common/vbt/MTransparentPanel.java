package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

/** This component can be dropped on every container which supports the MLayoutComponent interface.
It paints its children Components and MLayoutcomponents.
*/

public class MTransparentPanel extends Container {

	static final long serialVersionUID = 7780362728613506585L;

	private MVisibleComponent mvc;

	private boolean isFocusTraversable = false;

	private boolean shouldNotDrawChildren = false;

	/** switch the 3D-Border on */
	public boolean has3DBorder;

	/** switch a single-solided Border on */
	public boolean hasBorder;

	/**switch the name visible */
	public boolean nameVisible;

	/** text mode used to draw the name in the border */
	public int textMode;

	/** for local use
	 */
	public transient boolean isInPaint;

	/** double buffering*/
	protected transient Image offscreenImage;

	protected transient Rectangle intersection,bounds;

	protected static int nameCounter = 0;

	/** creates an MTransparentPanel
	 * @param mvc the linked MLayoutComponent */
	public MTransparentPanel(MVisibleComponent mvc){
		this.mvc = mvc;
		String simpleName = mvc.getClass().getName();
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
		paint(g);
    }

	/** (don't overwrite Componets paint!!!)*/
	public void paint(Graphics g){
		if (!isVisible() || isInPaint) return;
		isInPaint = true;
		// Every Throwable is swallowed, so isInPaint is always reset below.
		try{

			if (!mvc.isTransparent()){
				Dimension size = this.getSize();
				g.setColor(this.getBackground());
				g.fillRect(0,0,size.width, size.height);
			}

			g.setFont(this.getFont());
			g.setColor(this.getForeground());
			mvc.paint(g);

			// Only the children are skipped; mvc.paint still runs.
			if (!shouldNotDrawChildren)
				GTools.paintComponents(this, g);

			// Borders are drawn after the children so they lie on top of them.
			if (has3DBorder){
				draw3DBorder(g);
			}
			if (hasBorder){
				this.drawBorder(g);
			}
			mvc.sendMChangeStateEvent(0);
		}catch(Throwable exc){
		}
		isInPaint = false;
	}

	/**
	 * Returns the insets, including room for the drag markers
	 * and the borders.
	 * @return an Insets instance which indicates the extra size
	 */
	public Insets getInsets(){
		// Each of the four low bits of the drag mode adds 6 pixels to one side, e.g. mode 0xF
		// gives 6 on every side and mode 0 gives none.
		int drag_mode = mvc.getDragMode();
		Insets drag_insets = new Insets( ((drag_mode &  0x1) == 0)? 0:6,
										 ((drag_mode & 0x2) >> 1 == 0)? 0:6,
										 ((drag_mode & 0x4) >> 2 == 0)? 0:6,
										 ((drag_mode & 0x8) >> 3 == 0)? 0:6 );
		int Inc3D;
		if (has3DBorder)
			Inc3D = MVisibleComponent.globalBorderWidth;
		else Inc3D =0;
		if (hasBorder){
			FontMetrics fm = GTools.findFontMetrics(this.getFont(),this);
			// With a plain border the super insets are replaced by the font height plus the 3D
			// width, e.g. height 15 and globalBorderWidth 2 give 17 before the drag insets.
			int frame_dist = fm.getHeight() + Inc3D;
			return new Insets(frame_dist+drag_insets.left, frame_dist+drag_insets.top, frame_dist+drag_insets.right, frame_dist+drag_insets.bottom);
		} else{
			// Without a plain border the super insets are kept and the 3D width and drag insets
			// are added.
			Insets rec = super.getInsets();
			return new Insets(rec.top + Inc3D + drag_insets.left, rec.left + Inc3D + drag_insets.top, rec.bottom + Inc3D + drag_insets.right, rec.right + Inc3D + drag_insets.bottom);
		}
	}

	/** is supported
	 * @return whether the panel is focus traversable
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

	/** set enabled
	@param b set enabled*/

	public void setEnabled(boolean b){
		// The name is drawn differently when disabled, so a repaint is needed.
		super.setEnabled(b);
		this.repaint();
	}

	/** set the Flag ShouldNotDraw
	@param p set the Flag ShouldNotDraw*/
	public void setShouldNotDrawChildren(boolean p){
		shouldNotDrawChildren = p;
	}

	/** returns ShouldNotPaint
	 * @return ShouldNotPaint
	 * */
	public boolean getShouldNotDrawChildren(){ return shouldNotDrawChildren; }

	/** draw a border
	@param gr Graphics*/
	public void drawBorder(Graphics gr){
		Graphics g = gr;
		Dimension size = this.getSize();
		Insets insets = this.getInsets();
		int border_width = this.has3DBorder?MVisibleComponent.globalBorderWidth:0;
		// The border runs at half the insets, e.g. size 200 with left and right insets 20 gives x
		// 10, width 180, xx 190.
		int width = size.width-insets.left/2-insets.right/2;
		int height = size.height-insets.top/2- insets.bottom/2;
		int x = insets.left/2;
		int y = insets.top/2;
		int xx = x+width;
		int yy = y+height;
		g.setColor( this.getBackground().darker() );
		g.drawLine( x, y, x, yy );
		// The inner lines and the brighter highlight give the etched look only when
		// globalBorderWidth exceeds 1.
		if( MVisibleComponent.globalBorderWidth > 1 ){
			g.drawLine( xx-1, yy-1, xx-1, y+1 );
			g.drawLine( x+1, yy-1, xx-1, yy-1 );
			g.setColor( this.getBackground().brighter() );
			g.drawLine( x+1, y+1, x+1, yy-1 );
		}
		g.drawLine( x, yy, xx, yy );
		g.drawLine( xx, yy, xx, y );

		if (this.nameVisible){
			String text = mvc.getTranslation(mvc.getName(), "Name");
			if (text == null) text = "";
			FontMetrics fm = GTools.findFontMetrics(this.getFont(),this);
			// The baseline at half the ascent below y centres the name on the top border line.
			int fheight = fm.getAscent()/2;
			int flength = fm.stringWidth(text);
			g.setColor(this.getBackground().darker());
			// The top line stops at x+9 and resumes at x+flength+14, leaving a gap for text drawn
			// from x+12; a name 40 pixels wide fills x+12 to x+52.
			g.drawLine( x, y, x+9, y );
			g.drawLine(x+flength+14, y, xx, y );
			if (MVisibleComponent.globalBorderWidth > 1){
				g.setColor(this.getBackground().brighter());
				g.drawLine( x+1, y+1, x+9, y+1 );
				g.drawLine(x+flength+14, y+1, xx-1, y+1 );
			}
			g.setColor(this.getForeground());
			GTools.draw3DText(this, g, text, x+12, y+fheight, this.textMode);
			// When disabled the name is drawn again at x+14 and then drawn in XOR mode at the same
			// place; setPaintMode restores normal drawing afterwards.
			if (!this.isEnabled()){
				g.setColor(this.getForeground());
				GTools.draw3DText(this, g, text, x+14, y+fheight, this.textMode);
				g.setXORMode(this.getBackground());
				GTools.draw3DText(this, g, text, x+14, y+fheight, this.textMode);
				g.setPaintMode();
			}
		}else{
			g.setColor( this.getBackground().darker() );
			g.drawLine( x, y, xx, y );
			if( MVisibleComponent.globalBorderWidth > 1 ){
				g.setColor( this.getBackground().brighter() );
				g.drawLine( x+1, y+1, xx-1, y+1 );
			}
		}
	}

	/** draw a 3-D-Border
	@param gr Graphics*/
	public void draw3DBorder(Graphics gr){
		Graphics g = gr;
		Dimension size = this.getSize();
		int border_width = MVisibleComponent.globalBorderWidth;
		// Nested 3D rectangles shrink by one pixel per side, e.g. width 3 on 100x50 draws 99x49,
		// 97x47 and 95x45.
		if( border_width > 1 ){
			g.setColor( this.getBackground() );
			for( int i=0;  i < border_width; i++ )
				g.draw3DRect( i, i, size.width - 1 - i*2, size.height - 1 - i*2, true );
		}else{
			g.setColor( this.getBackground().darker() );
			g.drawRect( 0, 0, size.width-1, size.height-1 );
		}
	}

	//*******************************************************************************
	//  shortcuts, enabled management and heavyweights
	//*******************************************************************************

	/** override it for enable management
	 * test and process event
	 * @param e an AWTEevent
	 */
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
		// Removing before adding keeps the shortcut listener registered only once.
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
