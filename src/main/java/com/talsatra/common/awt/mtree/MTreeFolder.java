package com.talsatra.common.awt.mtree;

import java.awt.Label;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

/**
This class is a spezial class for handling subfolders of MTree objects. This class
is necessary for building the folder structures including nodes and folders in the MTree.
The folder can be opened and closed by users and it includes all elements that are children.
Being closed, the children are not visible by users.

@see com.talsatra.common.awt.mtree.MTree
@see com.talsatra.common.awt.mtree.MTreeNode
*/
public class MTreeFolder extends MTreeNode implements Serializable {

/**
This attribute is needed for the serialization of MTreeFolder objects.
*/
static final long serialVersionUID = -8326298202248770005L;

/**
This attribute contains the children of the actual folder. This is of course a Vector data structure.
*/
private Vector children       = null;

/**
This attribute contains if the folder is opened by a user or not.
*/
private boolean isOpened       = false;

/**
This attribute contains if the folder is already initialised correctly.
*/
private boolean isInitialized = false;

/**
The default folder constructor, creates an empty, closed folder.
*/
public MTreeFolder() {
  super();
  // children must exist before initialize can add anything to this folder.
  this.children      = new Vector();
  this.isOpened = false;
}

/**
 * Deprecated - use initialize() instead!
 */
public void setInitialized()
{
  System.out.println("!!!!---- setInitialized() in MTreeFolder is deprecated ----!!!!");
  System.out.println("!!!!----              please use initialize()          ----!!!!");
  this.initialize();
}

/**
  Internal helper function to see if all variables are set correctly.
 */
@Override
public void initialize() {
    if (this.isInitialized) return;
    // setTree must be called first, since tree supplies the ID and the top-level attach. The
    // parent must also be set beforehand for the folder to go into it rather than the top level.
    this.nodeID = tree.registerNewNode();
    // The panel is built before attaching because addChild adds getVisual() to its container.
    this.visual = new MTFPanel(this);
    if (this.parent != null) this.parent.addChild(this);
    else this.tree.addChild(this);
    this.isInitialized = true;
}

/**
Adds a new child to the folder, so if a user opens the folder, the child will be visible for this user.
*/
public void addChild(MTreeNode newChild)
{
  // Duplicates are ignored; a new child is shown only if this folder is open.
  if (!this.children.contains(newChild))
  {
      this.children.addElement(newChild);
      newChild.getVisual().setVisible(this.isOpened);
      this.visual.add(newChild.getVisual());
  }
 }

/**
Returns the children of a folder as a vector data structure.
*/
public Vector getChildren() {

  return children;
}

/**
Removes a child from the chaildren vector.
*/
public void removeChild(MTreeNode delChild) {
  this.children.removeElement(delChild);
  this.visual.remove(delChild.getVisual());
  // An emptied folder is closed, so it shows the closed images.
  if (this.children.size() == 0)
  {
    this.visual.setImagesClosed();
    this.setIsOpened(false);
  }
}

/**
This method finds a MTreeNode with the given name. If there are more than one MTreeNodes with the same name, only the first found MTreeNode is returned. If no node with the given name is found, the return value is null.
@param   nn nodes name
@return         MTreeNode or null if no such node  foumd
*/
  @Override
  public MTreeNode getChildForName(String nn)
  {
    boolean _stop = false;
    int _i        = 0;
    MTreeNode _mtn = null;
    if (this.children.size() < 1)
    {
      _stop = true;
    }
    while (!(_stop) && (this.children.size() > _i))
    {
      _mtn = (MTreeNode)this.children.elementAt(_i);
      _i = _i + 1;
      if (nn.equals(_mtn.getNodeName()))
      {
        _stop = true;
      }
    }
    return _stop ? _mtn : null;
  }


/**
Returns, if the folders is opened for a user or not.
	@return state if the folder is opened
*/
  public boolean getIsOpened() {
    return this.isOpened;
  }

/**
Sets, if the folder is opened or not.
	@param newState true, if the folder should be opened
*/
public void setIsOpened(boolean newState) {
  // Only a real change updates child visibility and validates, and validation is skipped in
  // leave-invalid mode.
  if (this.isOpened != newState)
  {
    this.isOpened = newState;
    for (int i = 0; i < this.children.size(); i = i + 1)
    {
      ((MTreeNode)this.children.elementAt(i)).getVisual().setVisible(this.isOpened);
    }
    if (!(this.tree.getShouldLeaveInvalid()))
    {
      this.tree.getInternalComponent().validate();
    }
  }
}

/**
Implementation of Mouse Adapter used to recognize click events of the user.
*/
@Override
public void mouseClicked(MouseEvent event)
{
  if (event.getSource() instanceof MTImageCanvas)
  {
    if (event.getSource() == this.visual.getOpenedOCImageCanvas())
    {
      this.setIsOpened(false);
      this.visual.setImagesClosed();
    }
    else if (event.getSource() == this.visual.getClosedOCImageCanvas())
    {
      this.setIsOpened(true);
      this.visual.setImagesOpened();
    }
    else if (event.getSource() == this.visual.getOpenedFolderImageCanvas())
    {
      if (!this.isSelected())
      {
		// The value 0 selects exclusively; 1 adds to the selection when the tree is in multiple
		// mode.
		if (!(event.isControlDown()) && !(event.isShiftDown()))
		{
		   this.setSelected(MTree.DEFAULTNODE);
		}
		else
		{
		   this.setSelected(1);
		}
      }
      // A double click delivers a first event with count 1, which toggles, and a second with count
      // 2, which does not, so the folder toggles only once.
      if (event.getClickCount() == 1)
      {
        this.setIsOpened(false);
        this.visual.setImagesClosed();
      }
    }
    else if (event.getSource() == this.visual.getClosedFolderImageCanvas())
    {
      if (!this.isSelected())
      {
		if (!(event.isControlDown()) && !(event.isShiftDown()))
		{
		   this.setSelected(MTree.DEFAULTNODE);
		}
		else
		{
		   this.setSelected(1);
		}
      }if (event.getClickCount() == 1)
      {
        this.setIsOpened(true);
        this.visual.setImagesOpened();
      }
    }
  }
  else if (event.getSource() instanceof Label)
  {
    // On the label, a single click changes the selection and a double click opens or closes the
    // folder.
    if (event.getClickCount() == 1)
    {
      if (!this.isSelected())
      {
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
		  // In multiple mode a click on a selected folder deselects it; in single mode it selects
		  // it again exclusively.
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
    else
    {
		if (!this.isSelected())
		{
			if (!(event.isControlDown()) && !(event.isShiftDown()))
			{
				this.setSelected(MTree.DEFAULTNODE);
			}
			else
			{
				this.setSelected(1);
			}
		}
      if (this.isOpened)
      {
        this.setIsOpened(false);
        this.visual.setImagesClosed();
      }
      else
      {
        this.setIsOpened(true);
        this.visual.setImagesOpened();
      }
    }
  }
}

}
