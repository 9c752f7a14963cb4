package com.talsatra.common.vbt;

import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

/**
  * Represents a node in the tree. Each node belongs to a tree and
  * can have 0+ subnodes. Each node has a type-ID string.
  *
  * The tree class {@link com.talsatra.common.vbt.MTTree} uses a 
  * tree model to generate the look of the tree. The model maps a
  * type-ID string to an internal table, which has graphical informations about 
  * the icons, font, colors and state of this node. The table icons defines
  * the standard Open-Close-Icon look of trees.
  *<p>
  * A node can store an object, which contains all data informations of this node.
  * A node data object should implement the java.lang.Cloneable and java.io.Serializable
  * interface.
  *
  * @see com.talsatra.common.vbt.MTTree
  */

public class MTTreeNode implements java.io.Serializable	{
  /** serial version */
  static final long serialVersionUID = -5462594107939693449L;

  /** node data object */
  private Object data=null;

  /** root node type. */
  public static final String ROOTNODE="__ROOT__NODE__";

  /** the tree, this node belongs to */
  private MTTree tree=null;

  /** the parent of this node */
  private MTTreeNode parent=null;

  /** is this node open? */
  private boolean isOpened=false;

  /** is this node selected? */
  private boolean isSelected=false;

  /** type id of this node  */
  private String typeID=ROOTNODE;

  /** subnodes of this node */
  private Vector subnodes=null;

  /** label of this node */
  private String nodeLabel=null;

  /** x offset of the vertical connecting line for the subnodes */
  private int linegap=0;

  /** x position of this node */
  private int xGap=0;

  /** space between the icons and the label. */
  private int tSpace=10;

  /** needed to get font, colors etc. */
  private Component visual=null;

  /**
    * Creates a new node for the given tree with a given label and a given
    * type-ID.
    *
    * @param tree A reference to the tree.
    * @param str The label of this node.
    * @param id The type-ID of this node.
    */

  public MTTreeNode(MTTree tree, String str, String id)	{
    this.tree=tree;
    // The tree must not be null; its internal component supplies the font metrics, colours and
    // repaints for this node, and the subnode vector always starts empty.
    this.visual=tree.getInternalComponent();
    this.nodeLabel=str;
    this.typeID=id;
    this.subnodes=new Vector();
  }

  /**
    * Creates a new node with an empty label and a given type-ID.
    *
    * @param tree A reference to the tree.
    * @param id The type-ID of this node.
    */

  public MTTreeNode(MTTree tree, String id) {
    this(tree, "", id);
  }

  /**
    * Creates a copy of the given node for the given tree. It copies
    * node label, node type ID, the data object, the open status and
    * all subnodes of the given node.
    *
    * @param tree A reference to the tree.
    * @param node A reference to the node, which is to be copied.
    */

   public MTTreeNode(MTTree tree, MTTreeNode node) {
     this(tree, node.nodeLabel, node.typeID);
     this.data=node.data;
     this.isOpened=node.isOpened;
     Vector children=node.getSubNodes();
     int len=children.size();
     // Children are copied recursively into the target tree, so the whole subtree is duplicated,
     // while the data object is shared by reference. Selection, cursor and drag state are not
     // copied.
     for (int i=0; i<len; i++)
       this.addSubnode(new MTTreeNode(tree, (MTTreeNode) children.elementAt(i)));
   }

  /**
    * Returns the X position of this node in the tree. Will not
    * be set until this node has been painted.
    *
    * @return The x position.
    * @see #paint
    */

  public int getXGap() { return xGap; }

  /**
    * Calculates the height of this node without subnodes. The free space
    * at the left side of the node will be also calculated.
    * Uses the tree model to find out positions and properties.
    */

  public int getSelfHeight()	{
    Object[] tD=null;
    int height=0;
    // This resets the field that paint later passes to the children as their line offset, so paint
    // must call this before painting subnodes.
    linegap=0;

    // check Extrawurst
    if (!typeID.equals(ROOTNODE))	{
      tD=(Object[]) null;
      try {
        tD=tree.getNodeTypeDescription(typeID);
      }	catch (Exception e)	{
	System.err.println("MTTreeNode: Node type error. Exception: "+e);
      }

      FontMetrics fm=null;
      // Description slots as used here: 0 closed and 1 opened expander icon, 2 closed and 3 opened
      // folder icon, 4 font, optional 5 colour.
      if (tD[4]!=null) fm=visual.getFontMetrics((Font) tD[4]);
      else fm=visual.getFontMetrics(visual.getFont());

      // With 16 px high icons and a 13 px font line, the row is 16 px high.
      height=Math.max(tree.getImageDimension().height,fm.getHeight());

      // Bei Standardbildern verbreitern wg Linien
      if ((tD[0]!=null) && (tD[1]!=null))	{
        // With 16 px icons and a horizontal gap of 12, this gives 8 - 12 = -4. A child painted 12
        // px further right draws its line at 12 - 4 = 8, which is the centre of this node's
        // expander icon.
        linegap=tree.getImageDimension().width/2;
      }

      if (linegap!=0) linegap-=tree.getHorizontalGap();
    }

    return height;
  }

  /**
    * Calculates the total height of this node and subnodes (if opened) of
    * this node and subnodes.
    */

  public int getHeight()	{
    int height=0;

    height=this.getSelfHeight();

    // The root is always treated as open. Each visible child adds its height plus one vertical
    // gap, so a 16 px row with two closed 16 px children and a gap of 2 gives 52.
    if ((isOpened) || (typeID.equals(ROOTNODE)))	{
      for (int i=0; i<subnodes.size(); i++) {
        height=height+((MTTreeNode)subnodes.elementAt(i)).getHeight()+tree.getVerticalGap();
      }
      return height;
    } else	return height;
  }

  /**
   * The transient drag and cursor state is not serialized. Mode 0 draws no marker.
   */
  protected transient int draggedLineMode;

  protected transient boolean isCursorNode;
  protected transient Rectangle lastCursorBounds,lastBounds;


  /** 
    * Determines the look of this node and all sub-nodes using
    * the tree model given by the tree object. Paints itself and
    * their subnodes in a given graphics context.
    *
    */

  public void paint(Graphics g, int dx1, int dy1, int applinegap, boolean isLast)	{
    // applinegap is the parent's line offset relative to dx1. isLast tells whether this is the
    // parent's final child.
    int dx=dx1;
    int dy=dy1;
    int dx2=0;
    int linegap=applinegap;

    // Get translatable Nodestring
    String node_label=tree.getTranslation(nodeLabel, null);
    Dimension imageSize=tree.getImageDimension();

    // save px offset for querys
    xGap=dx;

    // vertikale Verbindungslinien
    if (linegap!=0)		{
      if ((tree.getLineColor()!=null) && (!typeID.equals(ROOTNODE))) {
        g.setColor(tree.getLineColor());

        // The last sibling's line stops at its own row middle to form an "L". Other siblings run
        // past their whole height and gap down to the next sibling.
        if (isLast) {
          g.drawLine(dx+linegap,dy-tree.getVerticalGap(),dx+linegap,dy+getSelfHeight()/2);
        } else {
          g.drawLine(dx+linegap,dy-tree.getVerticalGap(),dx+linegap,dy+getHeight()+tree.getVerticalGap());
        }

        // A leaf draws no expander icon, so its horizontal stub extends across the first icon
        // slot. A node with children stops where its expander icon starts.
        if (subnodes.size()==0)
          g.drawLine(dx+linegap, dy+getSelfHeight()/2, dx+imageSize.width, dy+getSelfHeight()/2);
        else
          g.drawLine( dx+linegap, dy+getSelfHeight()/2, dx, dy+getSelfHeight()/2);
        }
    }

    // Extrawurst
    if (!typeID.equals(ROOTNODE))	{
      Object[] tD=(Object[]) null;
      try  {
        tD=tree.getNodeTypeDescription(typeID);
      }	catch (Exception e)	{
        System.err.println("Unknown node type ID. Exception: "+e);
      }

      // get Left image (Node)
      if (isOpened)
        if ((tD[1]!=null) && (subnodes.size()!=0)) {
          ((MImage) tD[1]).paint(g,dx, dy, imageSize.width, imageSize.height, visual);
        } else {}
      else
        if ((tD[0]!=null) && (subnodes.size()!=0)) {
          ((MImage) tD[0]).paint(g,dx, dy, imageSize.width, imageSize.height, visual);
        } else {}

      // The folder icon always occupies the second slot, even when no expander icon was drawn.
      dx2=tree.getImageDimension().width;

      // get Middle image (Folder)
      if ((isOpened) && (tD[3]!=null))
        tree.getExtraIcon(this, isOpened, (MImage) tD[3]).paint(g,dx+dx2, dy, imageSize.width, imageSize.height, visual);
      else
        if ((!isOpened) && (tD[2]!=null))
          tree.getExtraIcon(this, isOpened, (MImage) tD[2]).paint(g,dx+dx2, dy, imageSize.width, imageSize.height, visual);

      // offset of the label behind both images
      dx2=dx2+dx2;

      // get Font + Color
      Font f=visual.getFont();
      Color color=visual.getForeground();
      if (tD[4]!=null) f=(Font) tD[4];
      // Descriptions with only five entries use the component foreground.
      if ((tD.length>5) && (tD[5]!=null)) color=(Color) tD[5];

      g.setFont(f);
      int sh=getSelfHeight();
      FontMetrics fm=visual.getFontMetrics(f);
      int sw=fm.stringWidth(node_label);

      // A selected label is drawn inverted: filled with the node colour, with the text in the
      // background colour.
      if (isSelected)	{
        g.setColor(color);
        if (fm.getHeight()<=sh) {
          g.fillRect(dx+dx2+tSpace, dy, sw, sh);
        } else {
          g.fillRect(dx+dx2+tSpace, dy-((fm.getHeight()-sh)/2), sw, sh);
        }
        g.setColor(visual.getBackground());
      } else g.setColor(color);

      // The label starts after two icon slots plus tSpace, so 16 px icons give dx + 42. The
      // baseline centres the font inside the row height.
      int pos_x=dx+dx2+tSpace; int pos_y=dy+((fm.getHeight()-fm.getDescent()+sh)/2);
      g.drawString(node_label, pos_x, pos_y);

      lastBounds=new Rectangle(pos_x-3,dy,sw+5,sh+2);

      if (isCursorNode) {
        if (tree.isActive()) {
          g.setColor(visual.getForeground());
          g.drawRect(pos_x-3,dy,sw+4,sh+2);

          g.setColor(visual.getBackground());
          if (MVisibleComponent.globalBorderWidth>1) {
            g.draw3DRect(pos_x-2,dy+1,sw+3,sh,true);
          } else {
            g.drawRect(pos_x-2,dy+1,sw+1,sh);
          }
        }

        lastCursorBounds=lastBounds;
      }

      // Drop markers: -1 above, 1 below, 2 as child (indented 10 px), 3 into list. The lower ones
      // use getHeight(), so they sit under any opened children.
      if (draggedLineMode==-1) {
        // insert above
        g.setColor(visual.getBackground());
        g.draw3DRect(pos_x-3,dy-2,sw+5,3,true);
      } else if (draggedLineMode==1) {
        // insert below
        g.setColor(visual.getBackground());
        g.draw3DRect(pos_x-3,dy+3+getHeight(),sw+5,3,true);
      } else if (draggedLineMode==2) {
        // insert as child node
        g.setColor(visual.getBackground());
        g.draw3DRect(pos_x+7,dy+3+getHeight(),sw-5,3,true);
      } else if (draggedLineMode==3) {
        // insert into list
        g.setColor(visual.getBackground());
        g.draw3DRect(pos_x-3,dy+3+getHeight(),sw+5,3,true);
      }
      // Children start directly below this node's own row.
      dy=dy+sh;
    }

    // paint subnodes
    if ((isOpened) || (typeID.equals(ROOTNODE))) {
      for (int i=0; i<subnodes.size(); i++) {
        MTTreeNode subnode=(MTTreeNode) subnodes.elementAt(i);

        // extract Type description
        Object[] tD=(Object[]) null;
        try {
          tD=tree.getNodeTypeDescription(subnode.getTypeID());
        }	catch (Exception e) {
          System.err.println("Unknown node type ID. Exception: "+e);
        }

        // linegap
        isLast=false;
        if (i==subnodes.size()-1) isLast=true;

        // paint this subnode
        if (!typeID.equals(ROOTNODE)) {
          // this.linegap is the field just set by getSelfHeight, not the parent's value held in
          // the local copy.
          subnode.paint(g, dx + tree.getHorizontalGap(),
                           dy + tree.getVerticalGap(),
                           this.linegap, isLast);
        } else {
          // Top-level nodes get no indent and no connecting line.
          subnode.paint(g, dx, dy, 0, isLast);
        }

        // dy are dependant to subnode height
        dy=dy+tree.getVerticalGap()+subnode.getHeight();
      }
    }
  }
  
  /**
    * Calculate the total width of this node (not subnodes).
    */

  public int getWidth()	{
    // The root occupies no width.
    if (typeID.equals(ROOTNODE)) return 0;

    int width=0;
    Object[] tD=(Object[]) null;

    try {
      tD=tree.getNodeTypeDescription(typeID);
    }	catch (Exception e) {
      System.err.println("Unknown node type ID. Exception: "+e);
    }

    // add left+middle image width
    width=width+(2*tree.getImageDimension().width);

    // get Font
    Font f=visual.getFont();
    if (tD[4]!=null) f=(Font) tD[4];

    // add tSpace and string width
    width=width+tSpace+visual.getFontMetrics(f).stringWidth(tree.getTranslation(nodeLabel,null));

    return width;
  }

  /**
    * Returns the total recursive width of this node and his subnodes
    * (if opened).
    */

   public int calculateWidth(int iw)	{
     int w=0;
     w=getWidth()+iw;
     // iw is this node's indent. The root adds none, which matches paint.
     if (!typeID.equals(ROOTNODE)) iw=iw+tree.getHorizontalGap();

     if ( (isOpened) || (typeID.equals(ROOTNODE)) ) {
       for (int i=0; i<subnodes.size(); i++) {
         w=Math.max(w,((MTTreeNode) subnodes.elementAt(i)).calculateWidth(iw));
       }
     } else return w;

     return w;
   }

  /**
    * Add subnode to a tree node and recalculates the tree size.
    */

  public void addSubnode(MTTreeNode subnode)	{
    // Each call recomputes the tree size, so building or copying a large subtree recomputes it
    // once per node.
    subnodes.addElement(subnode);
    subnode.setParent(this);
    tree.calculatePreferredSize(); // Update current view + dimension
  }

  /**
    * Inserts a new subnode at given position.
    *
    * @param subnode A reference to the subnode, which is to be insert.
    * @param position Index position for insertion.
    */

  public void insertSubnodeAt(MTTreeNode subnode, int position) 	{
    // Negative or too large positions append instead of throwing. The node is not removed from any
    // previous parent.
    if ( (subnodes.size() > position) && (position >= 0) )
      subnodes.insertElementAt(subnode,position);
    else
      subnodes.addElement(subnode);
      
    subnode.setParent(this);
    tree.calculatePreferredSize(); // Update current view + dimension
  }

  /**
    * Removes the given subnode.
    *
    * @param subnode Reference to the subnode, which is to be deleted.
    */

  public void deleteSubNode(MTTreeNode subnode)	{
    // This does nothing if the node is absent. The removed node keeps its parent link.
    subnodes.removeElement(subnode);
    tree.removeExtraIcons(subnode);
    
    // A node left without children is closed; setOpened also repaints.
    if ((subnodes.size()==0) && (isOpened)) setOpened(false);

    if (isOpened) visual.repaint();
    
    // Update current view + dimension
    tree.calculatePreferredSize(); 
  }

  /** Returns the vector of subnodes. */

  public Vector getSubNodes()	{
    // This is the live vector. Changes made through it skip parent links and size recalculation.
    return subnodes;
  }

  /**
    * Returns the type ID of this node.
    */

  public String getTypeID()	{
    return typeID;
  }

  /** Sets new type id. */

  public void setTypeID(String tid)	{
    // Neither a new type nor a new label recalculates the tree size, although icons, font and
    // label width may change.
    this.typeID=tid;
  }

  /** Returns the label */

  public String getLabel()	{
    return nodeLabel;
  }

  /** Sets the new label. */

  public void setLabel(String s)	{
    this.nodeLabel=s;
  }

  /**
    * Sets the node data object
    */

  public void setData(Object data)	{
    this.data=data;
  }

  /**
    * Gets the node data object. If string mode, 
    * object data will be converted to string.
    */

  public Object getData() {
    // In string mode, callers receive toString() of the stored object, not the object itself.
    if (tree.isStringDataMode && data!=null)
      return data.toString();
    else
      return data;
  }

  /**
    * Sets the open status of this node, recalculates the tree size
    * and repaints the assigned visual component.
    */

  public void setOpened(boolean o)	{
    this.isOpened=o;
    tree.calculatePreferredSize();
    if (visual!=null) visual.repaint();
  }

  /**
    * Is this node opened?
    */

  public boolean isOpened()	{
    return isOpened;
  }

  /**
    * Sends a mouse click event from mouse listener at a given point. This will activate/deactivate this
    * node and all below if needed.
    *
    * @param e The MouseEvent
    * @param x x position
    * @param y y position
    */

  public MTTreeNode processMouseClick(MouseEvent e, int x, int y)	{
    // x is absolute, matching xGap from the last paint; y is relative to this node's top. Returns
    // the node whose row was hit, or null.
    MTTreeNode ret=null;

    if (y<getSelfHeight())	{
      if ((x>=xGap) && (x<xGap+this.getWidth()))	{
        // E X T R A W U R S T
        ret=this;

        Object[] tD=(Object[]) null;
        try {
          tD=tree.getNodeTypeDescription(typeID);
        }	catch (Exception ex)	{
          System.err.println("Unknown node type ID. Exception: "+ex);
        }

        // Only a node with an opened-folder icon and at least one child can be toggled.
        boolean isFolder=(tD[3]!=null) && (subnodes.size()>0);

        int x2=xGap+tree.getImageDimension().width;
        // A click on the expander slot toggles but never selects.
        if ((x<x2) && (isFolder)) {
          // Bild linext Clicked
          if ( (tD[0]!=null) && (tD[1]!=null) ) {
            // Es gibt Open-Close-Bilder = Wir sind ein Ordner
            if (isOpened) setOpened(false); else setOpened(true);
          }
        }

        if (x>=x2) {
          // A double click on a folder toggles it without changing the selection. On other nodes
          // it selects.
          if (e.getClickCount()>1) {
            if (isFolder) {
              // Doppelclick auf einen Ordner
              if (isOpened) setOpened(false); else setOpened(true);
              return ret;
            }
          }

          // Select or deselect "this"
          doSelect();
        }
      }
    } else {
      // find Subnode
      y=y-getSelfHeight();
      // This matches paint: only non-root nodes place a vertical gap above their children.
      if (!typeID.equals(ROOTNODE)) y=y-tree.getVerticalGap();

      for (int i=0; i<subnodes.size(); i++)	{
        if (y<((MTTreeNode)subnodes.elementAt(i)).getHeight())	{
          // in area of this subnode
          ret=((MTTreeNode)subnodes.elementAt(i)).processMouseClick(e, x, y);
          i=subnodes.size();
        } else {
          // not in area of this node
          y=y-(((MTTreeNode)subnodes.elementAt(i)).getHeight()+tree.getVerticalGap());
        }
      }
    }

    return ret;
  }

  /**
    * Selects this node or deselects if already selected (and tree is multi-selectable).
    */

  public void doSelect() {
    // A selected node is deselected only in multi-select mode. Otherwise it is selected again only
    // when repeated selection is enabled.
    if ((isSelected) && (tree.isMultiSelectable()))	{
      tree.removeSelection(this);
      isSelected=false;
      visual.repaint();
    } else {
      if ((!isSelected) || (tree.isMoreTimesSelectionEnabled)) {
        setSelection();
      }
    }
  }

  /**
    * Removes the highlighted visualisation of selection status.
    */

   public void removeSelection() {
     // This clears only the flag; the tree's selection list is left unchanged.
     isSelected=false;
     visual.repaint();
   }

  /**
    * Sets the selection status of this node. Adds the selection into the
    * tree object, opens all parent nodes and repaints the internal visual tree view.
    */

  public void setSelection()	{
    tree.addSelection(this);
    isSelected=true;
    MTTreeNode parent=this.parent;
    boolean was_all_open=true;
    while (parent!=null) {
      if (!parent.isOpened) was_all_open=false;
      // The field is set directly instead of calling setOpened, so the size is recalculated once
      // rather than per ancestor.
      parent.isOpened=true;
      parent=parent.getParent();
    }
    
    if (!was_all_open) tree.calculatePreferredSize();
    visual.repaint();
  }

  /**
    * Returns the parent node
    */

  public MTTreeNode getParent()	{
    return parent;
  }

  /**
    * Sets the parent node.
    */

  public void setParent(MTTreeNode parent)	{
    // This sets only the link; the node is not added to the parent's subnodes.
    this.parent=parent;
  }
  
  /** 
    * is this node cursor node? 
    */
    
  public void setCursorNode(boolean b) {
    isCursorNode=b;
  }

    public boolean isCursorNode() {
      return isCursorNode;
  }
  
  /**
    * Sets the Drag-Mode (after a release of a drag operation).
    */
  
  public void setDraggedLineMode(int i) {
    draggedLineMode=i;
  }
  
  /**
    * Gets the Drag-Mode (after a release of a drag operation).
    */
    
   public int getDraggedLineMode() {
     return draggedLineMode;
   }
  
  
  
}
