package com.talsatra.common.awt.mtree;

import com.talsatra.common.awt.MLayoutComponent;

import java.awt.ScrollPane;
import java.io.Serializable;

/**
This class is the ScrollPane that shows the panel of all tree nodes; it is the real AWT component
of the MTree.
@see com.talsatra.common.awt.mtree.MTree
*/
public class MTreeScrollPane extends ScrollPane implements Serializable {

/**
This attribute is needed for the serialization of MTreeScrollPane objects.
*/
static final long serialVersionUID = -5702211967470134417L;

/**
This attribute contains the tree this scroll pane belongs to.
*/
protected MTree tree = null;

/**
  *This constructor gets the tree the scroll pane belongs to.
  *@param  tree  the MTree
  */
public MTreeScrollPane(MTree tree) {
    this.tree = tree;
}

/**
  *This method returns the virtual component for the drawing object.
  *@return   the MTree
  */
public MLayoutComponent getMLayoutComponent() {
    return tree;
}

}
