package com.talsatra.common.vbt;

import com.talsatra.common.awt.MVisibleComponent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;

/**
 * The <code>MTDirectionButtonIntern</code> class is designed to be used as an internal button
 * of other components, not as a user interface element.  Therefore <code>MTDirectionButtonIntern</code> has
 * MouseListeners but no ActionListeners.
 *
 */

//Buttons which have a certain direction it is pointing to.
public class MTDirectionButtonIntern extends Component
implements MouseListener
{
	static final long serialVersionUID = -4462107441633420038L;
	
	// The field that determines of the background is transparent.
    private boolean isTransparent = false;
    
    // The field that determines if the triangle is filled with its foreground color
    private boolean isFillTriangleEnabled = true;
    
    // Triangles width and height
    private int triangleHeight = 0;;
    
    // The direction, to which the arrow is pointing
    private int direction = LEFT;
    
    /** CONSTANTS */
    public static final int LEFT = 0;
    
    /** CONSTANTS */
    public static final int RIGHT = 1;
    
    /** CONSTANTS */
    public static final int UP = 2;
    
    /** CONSTANTS */
    public static final int DOWN = 3;
    
    private static int nameCounter = 0;
    
    /**
     * Indexed by direction, so the order must stay LEFT, RIGHT, UP, DOWN. getMethod finds only
     * public methods, which is why the draw methods are public. If a lookup fails, the array stays
     * null.
     */
    protected static Method[] drawMethods;
    
    static{
        try{
            Class[] param = new Class[] { Graphics.class, Insets.class };
            Class cl = MTDirectionButtonIntern.class;
            drawMethods = new Method[]{
                cl.getMethod("drawTriangleLeft",param),          
                cl.getMethod("drawTriangleRight",param),
                cl.getMethod("drawTriangleUp",param),
                cl.getMethod("drawTriangleDown",param)
            };
        } catch(Throwable exc) { exc.printStackTrace(); }
    }
    
    private transient boolean isPressed;
    
    /**
     * <p>Constructor</p>
     *
     */
    public MTDirectionButtonIntern()
    {
        super();
        // The counter is static, giving "MTDirectionButtonIntern0", "MTDirectionButtonIntern1" and
        // so on across all instances.
        setName(new String("MTDirectionButtonIntern" + nameCounter));
        nameCounter++;
        // The button listens to itself to track the pressed state used in painting.
        addMouseListener(this);
    }
    
    /**
     * <p>Sets the direction</p>
     *
     * @param direction the direction, it's pointing to
     */
    public void setDirection(int direction) 
    {
        // Out-of-range values are clamped: too large becomes DOWN (3), negative becomes LEFT.
        if(direction >= drawMethods.length) {
            this.direction = drawMethods.length - 1;
        } else if(direction < 0){
            this.direction = MTDirectionButtonIntern.LEFT;
        } else {
            this.direction = direction;
        }
    }
    
    /**
     * <p>Returns the direction</p>
     *
     * @return the direction
     */
    public int getDirection()
    {
        return direction;
    }
    
    /**
     * <p>Sets the triangles height. And the triangles
     * width is going to be the same as its height.</p>
     *
     * @param triangleHeight the triangles height 
     * (negative values will be replaced by 
     * their positive inverse)
     */
    public void setTriangleHeight(int triangleHeight){
        // For example, -7 is stored as 7.
        if(triangleHeight < 0) {
            this.triangleHeight = -triangleHeight;
        } else {
            this.triangleHeight = triangleHeight;
        }
    }    
    
    /**
     * <p>Returns the triangles height and width 
     * (both the same)</p>
     *
     * @return the triangles height
     */
    public int getTriangleHeight(){
        return triangleHeight;
    }
    
    /**
     * <p>Sets wether the background shall be transparent or not.</p>
     *
     * @param isTransparent wether the background shall be transparent or not.
     */
    public void setTransparent(boolean isTransparent){
        this.isTransparent = isTransparent;
        repaint();
    }
    
    /**
     * <p>Returns wether the background is transparent or not</p>
     *
     * @return wether the background is transparent or not
     */
    public boolean isTransparent(){
        return isTransparent;
    }
    
    /**
     * <p>Sets wether the triangle shall be filled with its foreground color or not</p>
     *
     * @param isFillTriangleEnabled wether the triangle shall be filled with its foreground color or not
     */
    public void setFillTriangleEnabled(boolean isFillTriangleEnabled){
        this.isFillTriangleEnabled = isFillTriangleEnabled;
        repaint();
    }
    
    /**
     * <p>Returns wether the triangle gets filled with its foreground color or not</p>
     *
     * @return wether the Triangle is filled with its foreground color or not
     */
    public boolean isFillTriangleEnabled(){
        return isFillTriangleEnabled;
    }
    
    /**
     * <p> Returns the current cursor for this component. Never null.  Default
     * is <code>Cursor.DEFAULT_CURSOR</code>.  If user hasn't set the cursor,
     * then the parent's cursor is returned, but this component's cursor
     * is not changed.  
     * @return the current cursor object </p>
     */
    public Cursor getCursor(){
        // Falls back to the default cursor so callers never receive null.
        Cursor cur = super.getCursor();
        if(cur == null) {
            cur = Cursor.getDefaultCursor();
        }
        return cur;
    }
    
    /**
     * <p> Sets the cursor for the Xbutton.
     * @param cursor th new cursor object</p>
     */
    public void setCursor(Cursor cursor){
        super.setCursor(cursor);
    }
    
    /**
     * <p>Updates the button graphics</p>
     *
     * @param gr the graphics context of this button
     */
    public void update(Graphics gr)
    {
        // Paints directly without AWT's default background clear. paint() fills the whole area
        // itself anyway.
        paint(gr);
    }
    
    /**
     * <p>Paints the button</p>
     *
     * @param gr the graphics context, in which to paint
     */
    public void paint(Graphics gr)
    {
        Dimension size = getSize();
        int offset = 0;        
        
        //fill the complete space
        gr.setColor(getBackground());
        gr.fillRect(0,0,size.width,size.height);
        
        //draw the border
        int border_width = MVisibleComponent.globalBorderWidth;
        // Borders wider than 1 are drawn as nested 3D rectangles, raised unless pressed. Otherwise
        // a single line is drawn in the foreground color, darker while pressed.
        if(border_width > 1) {
            for(int i = 0;i < border_width;i++) {
                gr.draw3DRect(i,i,size.width-i*2-1,size.height-i*2-1,!isPressed);
            }
        } else {
            if(isPressed) {
                gr.setColor(getForeground().darker());
            } else {
                gr.setColor(getForeground());
            }
            gr.drawRect(0, 0,size.width - 1,size.height - 1);
        }
        
        if(isPressed) {
            offset = border_width;
        }
        gr.setColor(getBackground());
        // Insets holds corner coordinates here, not margins. right and bottom are absolute x and y
        // values. By default the triangle sits 5 pixels in from each edge.
        Insets bounds = new Insets(5,5,size.height-5,size.width-5);
        if(triangleHeight > 0){
            // Centers a square of the given height. On a 20x20 button with height 7: left and top
            // are 6, right and bottom are 13.
            bounds.left = (size.width - triangleHeight) / 2;
            bounds.top = (size.height - triangleHeight) / 2;
            bounds.right = (size.width + triangleHeight) / 2;
            bounds.bottom = (size.height + triangleHeight) / 2;
        }
        
        // Shifts the triangle 2 pixels down and right so it looks pushed in. The draw methods add
        // the same 2 to the apex they compute from the size.
        if(isPressed) {
            bounds.left += 2;
            bounds.top += 2;
            bounds.right += 2;
            bounds.bottom += 2;
        }
        
        
        try{
            // Background and border are already drawn, so a failed call only leaves out the arrow.
            drawMethods[direction].invoke(this,new Object[]{gr,bounds});
        } catch(Throwable exc) { exc.printStackTrace(); }
    }
    
    public void drawTriangleRight(Graphics gr,Insets bounds){
        Dimension size = getSize();
        int offset = 0;
        if(isPressed) offset = 2;
        // right pointing triangle
        int xPoints[] = {bounds.left, bounds.left, bounds.right};
        // The apex sits at mid-height of the whole button, not of the bounds.
        int yPoints[] = {bounds.bottom, bounds.top, (size.height / 2) + offset};
        drawTriangle(gr,xPoints,yPoints);
    }
    
    public void drawTriangleLeft(Graphics gr,Insets bounds){
        Dimension size = getSize();
        int offset = 0;
        if(isPressed) offset = 2;
        //draw the left pointing triangle
        int xPoints[] = {bounds.right, bounds.right, bounds.left};
        int yPoints[] = {bounds.bottom, bounds.top, (size.height / 2) + offset};
        drawTriangle(gr,xPoints,yPoints);
    }
    
    public void drawTriangleUp(Graphics gr,Insets bounds){
        Dimension size = getSize();
        int offset = 0;
        if(isPressed) offset = 2;
        //draw a triangle, pointing upwards
        int xPoints[] = {bounds.left, (size.width / 2) + offset, bounds.right};
        int yPoints[] = {bounds.bottom, bounds.top, bounds.bottom};
        drawTriangle(gr,xPoints,yPoints);
    }
    
    public void drawTriangleDown(Graphics gr,Insets bounds){
        Dimension size = getSize();
        int offset = 0;
        if(isPressed) offset = 2;
        //draw a down pointing triangle
        int xPoints[] = {bounds.right, bounds.left, (size.width / 2) + offset};
        int yPoints[] = {bounds.top, bounds.top, bounds.bottom};
        drawTriangle(gr,xPoints,yPoints);
        
    }
    
    /**
     * Point order sets the shading: edges 0-1 and 1-2 are dark, edge 2-0 is bright.
     */
    public void drawTriangle(Graphics gr,int[] xPoints,int[] yPoints){
        if(isFillTriangleEnabled) {
            gr.setColor(getForeground());
            gr.fillPolygon(xPoints,yPoints,3);
        }
        
        //to complete the shadow/highlighting effect draw an line with 
        //dark color between the dirst and second point
        gr.setColor(getBackground().darker());
        gr.drawLine(xPoints[0],yPoints[0],xPoints[1],yPoints[1]);
        gr.drawLine(xPoints[1],yPoints[1],xPoints[2],yPoints[2]);
        
        //and a brigther color between the third and first point
        gr.setColor(getBackground().brighter());
        gr.drawLine(xPoints[2],yPoints[2],xPoints[0],yPoints[0]);
    }
    
    
    /**
     * <p>Returns the preferred size of the Xbutton.</P>
     *
     * @return the preferred size of this button
     */
    public Dimension getPreferredSize(){
        // Preferred, minimum and maximum all return the current size. Layouts therefore keep
        // whatever size was last set.
        return getSize();
    }
    
    /**
     * <p>Returns the minimal size of the Xbutton.</P>
     *
     * @return the minimal size of this button
     */
    public Dimension getMinimumSize(){
        return getSize();
    }
    
    /**
     * <p>Returns the maximal size of the Xbutton.</P>
     *
     * @return the maximal size of this button
     */
    public Dimension getMaximumSize(){
        return getSize();
    }
    
    /**
     * <p>Overwrites this method so that disabled buttons will not respond anymore to events</p>
     *
     * @param e the occured event
     * @see AWTEvent
     */
    protected void processEvent(AWTEvent e)
    {
        // Disabled buttons, including those with a disabled parent, drop every event, so pressing
        // draws nothing.
        if(isEnabled()) super.processEvent(e);
    }
    
    /**
     * <p>Checks wether this button is enabled or not. Therefore
     * it calls Component.isEnabled() and if that returns <b>true</b>,
     * getParent() is called and its isEnabled() output is returned or, if
     * there is no parent, <b>true</b> is returned.</p>
     *
     * @return wether this button is enabled or not
     */
    public boolean isEnabled()
    {
        // A disabled parent disables the button as well.
        if(super.isEnabled()) {
            Component par = getParent();
            if(par != null) return par.isEnabled();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * <p>Called whenever the button gets pressed</p>
     *
     * @param e the event that occured
     * @see MouseEvent
     */
    public void mousePressed(MouseEvent e)
    {
        isPressed = true;
        repaint();
    }
    
    /**
     * <p>Called whenever the button gets released</p>
     *
     * @param e the occured event
     * @see MouseEvent
     */
    public void mouseReleased(MouseEvent e)
    {
        isPressed = false;
        repaint();
    }
    
    //empty methods to fulfill the MouseListeners interface
    public void mouseClicked(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    
}
