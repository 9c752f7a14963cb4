package com.talsatra.common.awt.mtree;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Vector;

/**
This class is the atomic class of the MTree widget.
It has a name, folder, and data object. 

@see com.talsatra.common.awt.mtree.MTree
@see com.talsatra.common.awt.mtree.MTreeFolder
*/
public class MTreeNode implements MouseListener, Serializable {
  
/**
This attribute is needed for the serialization of MTreeNode objects.
*/
static final long serialVersionUID = -238919314369286331L;

/**
This attribute contains a reference to the corresponding Music Tree Widget, with whom the nodes interact.
*/
MTree tree            = null;

/**
This attribute contains the reference to the parent folder of the node.
*/
MTreeFolder parent    = null;

/**
This attribute contains the names of the node.
*/
String nodeName       = null;

/**
This attribute contains the unique ID identifier of the node.
*/
long nodeID           = -1;

/**
This attribute contains the data object of a mode. Every node has optimally a data object, although it is not needed, until
a user wants to drag and drop tree nodes to some other GUI components. Then, this information is needed.
*/
Object nodeData       = null;
/**
 * Index into the tree's type description lists; 0 is the default for both nodes and folders.
 */
int nodeType          = MTree.DEFAULTNODE;

/**
This attribute holds listeners for node events; it is not filled anywhere in this class.
*/
Vector nodeListeners  = null; 

/**
This attribute is the panel itselfs that draws the node components within the tree window. All Music Tree Methods that belong to drawing or components activities are restricted to this class.
*/
MTreePanel visual     = null;

/**
This attribute is used to determine, if a node is selected or not.
*/
private boolean isSelected = false;

private boolean isInitialized = false;

/**
Internal helper function to see if all variables are set correctly.
*/
public void initialize() {
    if (!this.isInitialized)
    {
        // setTree must come first, and setParentFolder too if the node belongs in a folder;
        // otherwise it lands at top level. The flag makes repeat calls do nothing.
        this.nodeID = tree.registerNewNode();
        this.visual = new MTNPanel(this);
        if (this.parent != null) this.parent.addChild(this);
        else this.tree.addChild(this);
        this.isInitialized = true;
    }
}

/**
  *This method copies the given value to the corresponding variable of the node.
  *
  *@param  obj
  *            the value to be set
  */
public void setNodeData(Object obj) {
    this.nodeData = obj;

}

/**
  *This method returns the state of the corresponding variable.
  *@return   the state of nodeData
  */
public Object getNodeData() {
    return this.nodeData;
}

/**
  *This method sets the value of the corresponding attribute.
  *@param  i_tree  the value to be set as attribute value

  */
public void setTree(MTree i_tree) {
    this.tree = i_tree;
    
}

/**
  *This method returns the tree that contains this node.
  *@return The MTree
  */
public MTree getTree() {
    return this.tree;
}

/**
  *This method sets the given folder type for the parent attribute.
  *@param  i_mtf
  */
public void setParentFolder(MTreeFolder i_mtf) {
    this.parent = i_mtf;
}

/**
  *This method returns the parent folder of this object.
  *@return   The MTreeFolder
  */
public MTreeFolder getParentFolder() {
    return this.parent;
}

/**
  *This method copies the given value to the corresponding name attribute of the node and, if the visual attribute is not null,
  *updates its label text.
  *@param  i_name the value to be set
  */
public void setNodeName(String i_name) {
    this.nodeName = i_name;
    // Before initialize there is no panel, so only the field is set.
    if (this.visual!=null) this.visual.setLabelText(this.nodeName);

}

/**
  *This method returns the corresponding name attribute of the node.
  *@return   The MTreeNode name
  */
public String getNodeName() {
    return this.nodeName;
}

/**
  *This method returns the full name of the node, the names from the top level down separated by ';'.
  *@return The full node name
  */
public String getFullNodeName() {
    if (this.parent==null) return this.nodeName;
    // Example: a leaf "c" in folder "b" under top-level folder "a" gives "a;b;c", the form
    // nodeForName accepts.
    return (this.parent.getFullNodeName()+";"+this.nodeName);
}

/**
  *This method returns the child node that has the given name. A plain node has no children,
  *so it always returns null.
  *
  *@param  i_name name of the child
  *@return         MTreeNode
  */
public MTreeNode getChildForName(String i_name) {
    return null;
}

/**
  *This method returns the corresponding object of type integer as  node type.
  *@return The integer  node type.
  */
public int getNodeType() {
     return this.nodeType;
 }

/**
  *This method sets the value of the corresponding object of type integer as  node type.
  *@param  i_type  the value type as integer to be set
  */
public void setNodeType(int i_type) {
     this.nodeType = i_type;
 }

/**
  *This method returns the panel that is used to visualize nodes on a screen.
  *@return   The MTreePanel type.
  */
public MTreePanel getVisual() {
    return this.visual;
}



/**
  *This method returns the the font of the panel that is used to visualize nodes on a screen.
  *@return   The Font type.
  */
public Font getLabelFont() {
    // This is the scroll pane's font, which MTree.setFont also sets.
    return this.tree.getVisual().getFont();
}



/**
  *This method sets the selected nodes and remove all the others, except the case that only one selected component is needed.
  *Note, that this function has in contrast to setExclusivelySelected the exoected behavior. This means that if multiple mode is not selected,
  *this method has the same functionality to setExcl....
  *
  *@param  i_int type of selection, 1 adds to the selection in multiple mode
  */

public void setSelected(int i_int) {

    // Any value other than 1, or any value in single mode, replaces the whole selection.
    if ((i_int == 1)&&(this.tree.isMultipleMode())) this.tree.addSelected(this);
    else this.tree.setExclusivelySelected(this);
    
}

/**
  *This method changes the color of the component that presents a node.
  */
public void setSelected() {
    
    // The label swaps the tree's colors to show selection, and the guard makes a repeat call do
    // nothing. This does not add the node to the tree's list.
    if (!this.isSelected){
        Label nodeLabel = getVisual().getLabel();
        nodeLabel.setForeground(tree.getBackground());
        nodeLabel.setBackground(tree.getForeground());
        this.isSelected = true;
    }
}

/**
  *This method changes the color of the selected component into the default value and finally notifies the
  *tree.
  */
protected void setUnselected() {
  
    if (this.isSelected) {
        Label nodeLabel  = getVisual().getLabel();
        nodeLabel.setForeground(this.tree.getForeground());
        nodeLabel.setBackground(this.tree.getBackground());
        // The flag is cleared before calling the tree, because the tree calls back here; the guard
        // then stops the recursion.
        this.isSelected = false;
        this.tree.unselectNodeInTree(this);
    }
}

/**
  *This method returns if this node is selected.
  * @return   The isSelected state.
  */
public boolean isSelected() {
    return this.isSelected;
}

/**
  *This method notifies all listeners if a MTeeNodeEvent occoured.
  */
private void postEvent(ActionEvent e) {

    for (int i=0; i<nodeListeners.size(); i++) {
        ((ActionListener)this.nodeListeners.elementAt(i)).actionPerformed(e);
    }
}


/**
Implementation of Mouse Adapter used to recognize click events of the user.
*/
@Override
public void mouseClicked(MouseEvent event) {

    // AWT sends count 1, then count 2, for a double click. On an unselected node the first event
    // selects it and the second opens it. On a selected node in multiple mode the first deselects
    // it, and the second selects it again before opening.
    if (event.getClickCount()==2) {
        // Doppelklick registriert
        if (event.getSource() instanceof Canvas) {
            if (!this.isSelected) {
				if (!(event.isControlDown()) && !(event.isShiftDown()))
				{
					this.setSelected(MTree.DEFAULTNODE);
				}
				else
				{
					this.setSelected(1);
				}
            }
            // SENDOPEN is sent with the full ';'-separated name.
            this.tree.openFile(this);   
        }
        
        if (event.getSource() instanceof Label) {
            if (!this.isSelected) {
				if (!(event.isControlDown()) && !(event.isShiftDown()))
				{
					this.setSelected(MTree.DEFAULTNODE);
				}
				else
				{
					this.setSelected(1);
				}
             }
            this.tree.openFile(this); 
        }
         
    }
    
	else if ((event.getSource() instanceof Label)|| (event.getSource() instanceof Canvas)) 
	{
        // Einfacher Klick
        if (!this.isSelected) {
			// A plain click replaces the selection; Ctrl or Shift adds to it, in multiple mode
			// only.
			if (!(event.isControlDown()) && !(event.isShiftDown()))
			{
				this.setSelected(MTree.DEFAULTNODE);
			}
			else
			{
				this.setSelected(1);
			}
        }
        else 
		{
		  if (this.tree.isMultipleMode())
		  {
			  this.setUnselected();
		  }
		  else
		  {
			  this.setSelected(MTree.DEFAULTNODE);
		  }
        }
    }

}

/**
Implementation of Mouse Adapter. This method has actual no function.
*/
@Override
public void mousePressed(MouseEvent event) {
}

/**
Implementation of Mouse Adapter. This method has actual no function.
*/
@Override
public void mouseReleased(MouseEvent event) {
}

/**
Implementation of Mouse Adapter. This method has actual no function.
*/
@Override
public void mouseEntered(MouseEvent event) {
}

/**
Implementation of Mouse Adapter. This method has actual no function.
*/
@Override
public void mouseExited(MouseEvent event) {
}

}
