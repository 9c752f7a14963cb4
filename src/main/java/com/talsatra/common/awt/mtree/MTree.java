package com.talsatra.common.awt.mtree;

import com.talsatra.common.awt.MVisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Font;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
The MTree class realizes a GUI component with content including or clustered by names and organized in a tree structure.
This components also enables a user to handling the tree by mouse buttons.
The content called nodes in tree structure can be opened or closed by a user.
By clicking on the tree elements it is possible to select them by using a JAVA GUI component.

Basically this component is based upon the java.awt.ScrollPane component, so adding, aligning ore handling can
be done very easily.

@see com.talsatra.common.awt.mtree.MTreeFolder
@see com.talsatra.common.awt.mtree.MTreeNode
*/
public class MTree extends MVisiblePlugin implements Serializable {

/**
This attribute is needed for the serialization of MTree objects.
*/
static final long serialVersionUID = 611995858004172612L;

/**
This attribute is true, if the whole tree component object is initialized correctly.
*/
private boolean isInitialized = false;

/**
This attribute contains the maximum duration between two clicks on to MTreeNode elements.
*/
private int doubleClickDelay         = 500;

/**
This attribute contains all nodes, both subfolders and leafnodes.
*/
private Vector        nodes           = null;

/**
This  attribute contains the description of all node types. This is really only a marker,
so special rendering of special nodes can be supported later.
*/
private Vector nodeTypes             = null;

/**
This attribute contains the description of all folder types. Also only a marker.
*/
private Vector folderTypes           = null;

/**
This attribute contains all nodes, both subfolders and leafnodes, that are selected.
*/
private Vector selectedNodes         = null;

/**
This attribute contains the horizontal gap size in pixels between navigation image for opening and closing nodes and the folder images.
*/
private int horizGap                 = 30;

/**
This attribute contains the vertical gap size in pixels between navigation image for opening and closing nodes and the folder images.
*/
private int vertGap                  = 10;

/**
This attribute contains the description of the font used for rendering the nodes
*/
private Font labelFont = null;

/**
This attribute counts the nodes registered so far.
*/
private long nodeCount               = 0;

/**
This attribute contains the helper panel for being able to scroll forwards and backwards the hole tree.
*/
private Panel visPane = null;

/**
The internal default layout manager that is used of all inserted nodes, especially new nodes.
*/
private MTFLayoutManager vplm         = null;

/**
This is the default node type name identifier
*/
public static final int DEFAULTNODE = 0;
/**
This is the default node folder name identifier
*/
public static final int DEFAULTFOLDER = 0;

/**
This attribute is just a helper variable for adding nodes in tree structures
*/
private MTreeNode bufferNode           = null;

/**
This is a helper var for creating a new node type description
*/
private MTNTypeDescription bufferNodeType = null;

/**
Handle functionality for simple or multiple selection of nodes
*/
private boolean isMultipleMode = true;

/**
State of update functionality in the component, true means no update
*/
protected boolean shouldLeaveInvalid = false;

/**
  *This is the default constructor of the MTree class.
  */
public MTree() {

  // The vectors are created first because setFolderTypeDescription and setNodeTypeDescription
  // below read their sizes.
  nodeTypes        = new Vector();
  folderTypes      = new Vector();
  nodes            = new Vector();
  selectedNodes    = new Vector();
  visPane = new Panel();

  // mvcomponent must exist before setInitialized, which sets its font and adds visPane to it as a
  // ScrollPane.
  mvcomponent = new MTreeScrollPane(this);

  // Both lists are still empty, so these defaults are appended at index 0, the slot DEFAULTFOLDER
  // and DEFAULTNODE refer to.
  setFolderTypeDescription(new MTFTypeDescription());
  setNodeTypeDescription(new MTNTypeDescription());
  // Set before setInitialized so the font is passed on to the scroll pane.
  labelFont = new Font("SansSerif",Font.PLAIN, 10);
  setInitialized();
}

/**
  Internal helper function to see if all variables are set correctly.
 */
public void setInitialized() {

    // The layout manager takes vertGap as it is now; a later setVGap has no effect on it unless
    // this method runs again.
    vplm = new MTFLayoutManager(vertGap,0);
    if (labelFont != null) (mvcomponent).setFont(labelFont);
    visPane.setLayout(vplm);

    ((ScrollPane) mvcomponent).add(visPane);
    isInitialized = true;
}

/**
  *This method returns the state of variable isInitialized.
  *@return   the state of isInitialized
  */
public boolean getInitialized() {

    return isInitialized;
}


/**
If this method is called, users can select multiple or in multipleMode.In contrast,
if only simple selection should be used, this function must be caltled with
the parameter false.
When the mode changes and more than one item is selected, only the first one stays selected.
@param  isMultipleMode	indicates if multiple or simple selection mode should be used
*/
public void setMultipleMode(boolean isMultipleMode)
{
	if (isMultipleMode != this.isMultipleMode)
	{
		this.isMultipleMode = isMultipleMode;
		// Only a change of mode reaches this. The node at index 0 is the earliest one still
		// selected, and it alone stays selected.
		if (this.selectedNodes.size() > 1)
		{
			MTreeNode mtn = (MTreeNode)this.selectedNodes.elementAt(0);
			this.setExclusivelySelected(mtn);
		}
	}
}

/**
Returns if this component is in simple or multiple selection mode
@return  isMultipleMode	simple or multiple selection mode
*/
public boolean isMultipleMode()
{
	return this.isMultipleMode;
}


/**
To handle double clicking over the nodes of the trees. This function can be used to
set the delay (in milliseconds) the user had to push the mous only for one time, so
the Tree recognize first a single click event. Another click during the time interval
will provoke a double click event.
@param newDelay value of the time interval.
*/
public void setDoubleClickDelay(int newDelay)
{
  this.doubleClickDelay = newDelay;
}

/**
Query function for the double click delay time interval.
@return newDelay value of the time interval.
*/
public int getDoubleClickDelay()
{
  return this.doubleClickDelay;
}

/**
Adds a node at the top level of the tree.
*/
public void addChild(MTreeNode newNode)
{
  this.nodes.addElement(newNode);
  visPane.add(newNode.getVisual());
}


/**
  *This method copies the given value to the corresponding variable of the tree.
  *
  *@param  i_vgap  the value to be set
  */
public void setVGap(int i_vgap) {
    vertGap = i_vgap;
}


/**
  *This method returns the state of the corresponding variable.
  *@return   the state of the corresponding variable
  */
public int getVGap() {
    return vertGap;
}

/**
  *This method copies the given value to the corresponding variable of the tree.
  *
  *@param  i_hgap
  *            the value to be set
  */
public void setHGap(int i_hgap) {
    horizGap = i_hgap;
}

/**
  *This method returns the state of the corresponding variable.
  *@return   the state of the corresponding variable
  */
public int getHGap() {
    return horizGap;
}

/**
  *This method sets a new NodeTypeDescription into the TreeNode. If nodeTypes is empty,
  *the new entry is appended. Otherwise it is inserted at the index position
  *given by the NodeTypeDescription.
  *
  *@param  i_nt
  */
public void setNodeTypeDescription(MTNTypeDescription i_nt) {

    // The first description is always appended, whatever its index. Later ones are inserted at
    // getIndex(), which shifts the entries behind it up by one. An index above the current size
    // throws ArrayIndexOutOfBoundsException.
    if  (this.nodeTypes.size()==0) this.nodeTypes.addElement(i_nt);
    else this.nodeTypes.insertElementAt(i_nt,i_nt.getIndex());
}

/**
  *This method returns the NodeTypeDescription with the specified index.
  *@param i_typID .
  *@return        The NodeTypeDescription
  */
public MTNTypeDescription getNodeTypeDescription(int i_typID) {
    return ((MTNTypeDescription)this.nodeTypes.elementAt(i_typID));
}

/**
  *This method sets a new FolderTypeDescription, the same way as setNodeTypeDescription.
  *@param i_ft
  */
public void setFolderTypeDescription(MTFTypeDescription i_ft) {

    // Same rule as for node types: the first is appended, later ones are inserted at getIndex().
    if  (this.folderTypes.size()==0) this.folderTypes.addElement(i_ft);
    else this.folderTypes.insertElementAt(i_ft,i_ft.getIndex());
}

/**
  *This method returns the FolderTypeDescription with the specified index.
  *@return        The FolderTypeDescription
  */
public MTFTypeDescription getFolderTypeDescription(int i_typID) {
    return ((MTFTypeDescription)this.folderTypes.elementAt(i_typID));
}

/**
  *This method finds a MTreeNode with the given name. If there are more than one MTreeNodes with the same name,
  *only the first found MTreeNode is returned.
  *If no node with the given name is found,the return value is null.
  *
  *@param   i_name nodes name
  *@return         MTreeNode or null if no such node  foumd
  */
public MTreeNode findNode(String i_name) {

    boolean _stop = false;
    int _i        = 0;
    MTreeNode _mtn = null;

    // Only top-level nodes are searched. _stop also serves as the found flag. An empty tree
    // returns null before i_name is touched; otherwise a null name throws NullPointerException.
    if (this.nodes.size()<1) _stop=true;

    while ((!_stop)&&(this.nodes.size()>_i)) {
        _mtn = (MTreeNode)this.nodes.elementAt(_i);
        _i++;
        if (i_name.equals(_mtn.getNodeName())) _stop=true;
    }

    return _stop ? _mtn : null;
}


/**
  *This method returns the specified node. The nodename must be consisted of the sequence of subnames
  *with the form: folder1;subfolder1;leafnode.
  *If the given name does not match,the result is null.
  *
  *@param   i_name .
  *@return         The MTreeNode
  */
public MTreeNode nodeForName(String i_name)
{
    // StringTokenizer drops empty tokens, so "a;;b" and ";a;b" resolve like "a;b", and a string of
    // only ';' returns null. A name that itself contains ';' cannot be reached this way.
    StringTokenizer _st = new StringTokenizer(i_name,";");
    String _name = null;
    if (!(_st.hasMoreTokens())) return null;
    _name = _st.nextToken();
    // The first segment is looked up among top-level nodes, and each later one among the children
    // of the previous match. A plain node yields null for any further segment.
    MTreeNode _node = this.findNode(_name);
    while ((_st.hasMoreTokens()) && (_node != null))
    {
        _name = _st.nextToken();
        _node = _node.getChildForName(_name);
    }

    return (_node);
}

/**
  *This method sets the new value of the corresponding attribute and have the artifical Panel to use the new font.
  *@param  i_font  new Font to be set
  */
@Override
public void setFont(Font i_font) {
    super.setFont(i_font);
    // getFont returns this field, not the superclass value.
    labelFont = i_font;
    (mvcomponent).setFont(labelFont);
}

/**
  *This method returns the Font the MTree attibute uses.
  *@return   The Font type
  */
@Override
public Font getFont() {
    return labelFont;
}

/**
  *This method registers a new MTreeNode in the MTree using the counter. This number is used only for internal reference.
  */
public long registerNewNode() {
    // Pre-increment: the first node gets 1, and IDs are never reused within one tree.
    this.nodeCount++;
    return (this.nodeCount);
}

/**
  *This method returns the mvcomponent attribute as ScrollPane object.
  *@return   The ScrollPane type
  */
public ScrollPane getVisual() {
    return (ScrollPane)mvcomponent;
}

/**
  *This method sets the selected node into a tree structure with its folders recursively.
  *All of the parent folders are opened.
  */
private void selectNodeInTree(MTreeNode i_mtn) {
    MTreeFolder _mtf = null;
    // This only marks the node; callers keep selectedNodes in step themselves.
    i_mtn.setSelected();
    _mtf = i_mtn.getParentFolder();
    while (_mtf != null) {
        _mtf.setIsOpened(true);
        _mtf.getVisual().setImagesOpened();
        _mtf = _mtf.getParentFolder();
    }
    // ITEMSELECTED carries the short node name, not the ';'-separated path that SELECTNODE
    // expects.
    this.mreact("ITEMSELECTED",i_mtn.getNodeName());
    this.mreact("ITEMWITHOBJECTSELECTED",i_mtn.getNodeData());
}

/**
  *This method removes a node from selected nodes Vector.
  */
public void unselectNodeInTree(MTreeNode i_mtn) {
    // If the node was selected, setUnselected calls back into this method after clearing its flag.
    // The inner call then only removes the element, and the removal here does nothing.
    i_mtn.setUnselected();
    this.selectedNodes.removeElement(i_mtn);

}

/**
  *This method sets selected the given component and adds it into the selected Vector.
  *
  *@param  i_mtn
  *            MTreeNode
  */
public void addSelected(MTreeNode i_mtn) {
    if (i_mtn == null) return;
    // Duplicates are kept out of the list, but the node is still selected again and the events
    // fire again.
    if (this.selectedNodes.indexOf(i_mtn)<0) {
        this.selectedNodes.addElement(i_mtn);
    }
    this.selectNodeInTree(i_mtn);
    this.isSelectedConsistent();
}

/**
  *This method clears all components in the selected Vector and sets the received MTreeNode as selected.
  *
  *@param  i_mtn
  */
public void setExclusivelySelected(MTreeNode i_mtn) {
    if (i_mtn == null) return;
    // Each call removes element 0, even when that node is not marked selected, so the loop ends.
    // If i_mtn was already selected, it is unselected here and selected again below, so its events
    // fire once more.
    while (this.selectedNodes.size() > 0) {
        this.unselectNodeInTree((MTreeNode)this.selectedNodes.elementAt(0));
    }
    this.selectedNodes.removeAllElements();
    this.selectedNodes.addElement(i_mtn);
    this.selectNodeInTree(i_mtn);
    this.isSelectedConsistent();
}

/**
  *This method returns only the Vector of selectedNodes.
  *@return   The Vector object selectedNodes
  */
public Vector getSelected() {
    return selectedNodes;
}

/**
  *Implementation of this method starts action of MTreeNode elements. It sends a message to its parent component.
  */
public void openFile(MTreeNode i_mtn) {
    this.mreact("SENDOPEN",i_mtn.getFullNodeName());
}

/**
  *This method returns true, if all MTreeNodes that present in selectedNodes Vector has selceted status true.
  *
  *@return   true, if all MTreeNodes are selceted, else false
  */
public boolean isSelectedConsistent() {

    // The result is only advisory: mismatches are logged as warnings, and no caller in this class
    // uses the return value.
    MTreeNode _node = null;
    boolean result = true;
    for (int i=0; i<this.selectedNodes.size(); i++) {
        _node = (MTreeNode)this.selectedNodes.elementAt(i);
        if (!(_node.isSelected())) {
            result = false;
            Tools.printWarning(this,"Node in list of selected, but not internally selected: "+_node.getNodeName());

        }
    }

    return result;
}

/**
  *This method removes the specified node from the tree structure.
  *
  *@param  i_mtn
  */
public void deleteNode(MTreeNode i_mtn) {

    if (i_mtn == null)
        {
            return;
        }

    MTreeFolder _prt = i_mtn.getParentFolder();
    // Unselecting first keeps a deleted node out of selectedNodes; the loop in mreactDELETE relies
    // on this to end.
    this.unselectNodeInTree(i_mtn);
    if (_prt != null)
        {
            _prt.removeChild(i_mtn);
        }
    else
        {
             // A top-level node has to leave both the model list and visPane; a folder child is
             // handled by its folder.
             this.nodes.removeElement(i_mtn);
             this.visPane.remove(i_mtn.getVisual());
             if (!(this.shouldLeaveInvalid))
             {
                this.visPane.validate();
             }
        }
    if (!(this.shouldLeaveInvalid))
    {
	this.mvcomponent.validate();
    }
}

/**
  *This method returns the top level nodes.
  *
  *@return   The Vector with nodes.
  */
public Vector getNodes() {
    return nodes;
}

/**
  *This method sets a new MTreeNode or a MTreeFolder in the tree. If a folder object is given, the new component is added to it.
  *Otherwise, if there are selected nodes, the new component is added to the first selected folder or to the folder
  *of the first selected node.
  *
  *@param  i_name            the new component's name
  *@param  withFolder        true, if the new component should be a folder
  *@param  i_mtf             the MTreeFolder object
  */
public MTreeNode addNewNode(Object i_name,boolean withFolder,MTreeFolder i_mtf) {

        MTreeNode _mtn = null;
        try {
            if (withFolder)
	    {
                _mtn = new MTreeFolder();
            }
	    else
	    {
		_mtn = new MTreeNode();
	    }
	    if (i_name == null)
	    {
		// A null name becomes "=" so setNodeName and name lookups get a non-null string.
		i_name = "=";
	    }
            _mtn.setNodeName(i_name.toString());

            _mtn.setTree(this);
            _mtn.setNodeType(withFolder ? MTree.DEFAULTFOLDER : MTree.DEFAULTNODE );
	    // initialize registers an ID, builds the panel and attaches the node at top level, since
	    // no parent is set yet.
	    _mtn.initialize();



        MTreeFolder _mtf = null;

            // An explicit folder wins. Without one, the node goes into the first selected node if
            // that is a folder, otherwise into that node's parent. A selected top-level leaf, or
            // no selection, leaves the new node at top level.
            if ((this.selectedNodes.size()>0) && (i_mtf==null))
	    {
                 if (this.selectedNodes.elementAt(0) instanceof MTreeFolder)
		 {
                     _mtf = (MTreeFolder)this.selectedNodes.elementAt(0);
                 }
		 else
                 {
                     _mtf = ((MTreeNode)this.selectedNodes.elementAt(0)).getParentFolder();
                 }
                 if (_mtf!=null) {
                    // This detaches the fresh node from the top level, where initialize put it,
                    // before it moves into the folder. The unselect step inside deleteNode removes
                    // nothing here.
                    this.deleteNode(_mtn);
                    _mtn.setParentFolder(_mtf);
                    // A closed folder adds the child hidden.
                    _mtf.addChild(_mtn);
                }
            }
	    else if (i_mtf != null)
	    {
                    this.deleteNode(_mtn);
                    _mtn.setParentFolder(i_mtf);
                    i_mtf.addChild(_mtn);
            }

            if (!(this.shouldLeaveInvalid))
	    {
                this.visPane.validate();
		this.mvcomponent.validate();
            }
	    return _mtn;

	}
	catch(Exception _ex) {_ex.printStackTrace();}

    // Any exception during creation is printed and null is returned, which mreactADDNEWNODE and
    // mreactADDNEWFOLDER pass on.
    return null;
}

  @Override
  public String[] getPluginEvents()
  {
    // These are the event names this plugin sends through mreact.
    String pce[] = {"ERROR","SENDOPEN","ITEMSELECTED",
                    "ITEMWITHOBJECTSELECTED"};
    return pce;
  }

/**
  Created a new node type description, but doesn't register this new node type
  */
public Object mreactCreateNewNodeType(Object obj)
{
  this.bufferNodeType = new MTNTypeDescription();
  // The type ID is the current list size, so registering right after this appends the description
  // at the position equal to its ID. A second create before registering replaces the buffered
  // description.
  this.bufferNodeType.setTypeID(this.nodeTypes.size());
  return obj;
}

/**
  Registers a new node type description
  */
public Object mreactRegisterNewNodeType(Object obj)
{
  this.nodeTypes.addElement(this.bufferNodeType);
  return obj;
}

/**
  Selects a node in the tree (must be referenced by name,
  if an object is transferred, its toString() method will
  be used! Note that the name consists of the full path
  getFullNodeName() )
  */
public Object mreactSELECTNODE(Object o)
{
  // A null argument throws NullPointerException at toString(). An unknown path changes nothing
  // but sends ERROR with the path, and the argument is returned as is.
  MTreeNode mtn = this.nodeForName(o.toString());
  if (mtn != null)
  {
    this.setExclusivelySelected(mtn);
    if (!(this.shouldLeaveInvalid))
    {
      this.visPane.validate();
      this.mvcomponent.validate();
    }
  }
  else this.mreact("ERROR",o);
  return o;
}

 /**
  Adds a node to the selected nodes
  (must be referenced by name,
  if an object is transferred, its toString() method will
  be used! Note that the name consists of the full path
  getFullNodeName() )
  */
public Object mreactADDSELECTNODE(Object o)
{
  MTreeNode mtn = this.nodeForName(o.toString());
  if (mtn != null)
  {
    this.addSelected(mtn);
    if (!(this.shouldLeaveInvalid))
    {
      this.visPane.validate();
      this.mvcomponent.validate();
    }
  }
  else this.mreact("ERROR",o);
  return o;
}

/**
  Deselects a node in the tree (must be referenced by name,
  if an object is transferred, its toString() method will
  be used! Note that the name consists of the full path
  getFullNodeName() )
  */
public Object mreactDESELECTNODE(Object o)
{
  MTreeNode mtn = this.nodeForName(o.toString());
  if ((mtn != null)&&(mtn.isSelected()))
  {
    this.unselectNodeInTree(mtn);
    if (!(this.shouldLeaveInvalid))
    {
      this.visPane.validate();
      this.mvcomponent.validate();
    }
  }
  else if (mtn == null) this.mreact("ERROR",o);
  return o;
}

/**
  Changes the node type of the first selected node
  */
public Object mreactChangeSelectedNodeType(Object o)
{
  // The argument must be an Integer, otherwise a ClassCastException is thrown; with nothing
  // selected it is ignored.
  if (this.selectedNodes.size()>0)
  {
    ((MTreeNode)this.selectedNodes.elementAt(0)).setNodeType(((Integer)o).intValue());
  }
  return o;
}

/**
  *Response function that is used for adding new nodes in tree structure.
  */
public Object mreactADDNEWNODE(Object o)
{
  return this.addNewNode(o,false,null);
}

/**
  *Response function that is used for adding new folder in tree structure
  */
public Object mreactADDNEWFOLDER(Object o)
{
  return this.addNewNode(o,true,null);
}

/**
  *Response function that is used for deleting nodes from tree structure.
  */
public Object mreactDELETE(Object o)
{
  Vector deletedElements = null;
  // Returns null, not an empty Vector, when nothing is selected.
  if (selectedNodes.size() == 0)
  {
    return null;
  }
  deletedElements = new Vector();
  // deleteNode removes the node from selectedNodes, so element 0 changes on each pass and the loop
  // ends. Full names are taken before deletion, in selection order.
  while (selectedNodes.size() > 0)
  {
    MTreeNode mtn = (MTreeNode)selectedNodes.elementAt(0);
    if (mtn != null)
    {
      deletedElements.addElement(mtn.getFullNodeName());
      deleteNode(mtn);
    }
  }

  isSelectedConsistent();
  if (!(this.shouldLeaveInvalid))
  {
    this.visPane.validate();
    this.mvcomponent.validate();
  }
  return deletedElements;
}

/**
  Set the validation mode. In the default processing state
  the whole tree will be validated after every tree action;
  if set to true, the tree is left invalid until validateAll() is called.
  */
public void setShouldLeaveInvalid(boolean b)
{
  // With true, deletes, additions, selections and folder toggles skip validation; call validateAll
  // once after a batch.
  this.shouldLeaveInvalid = b;
}

/**
  Get the current validation mode state
  */
public boolean getShouldLeaveInvalid()
{
  return this.shouldLeaveInvalid;
}

/**
  Validate all elements if needed
  */
public void validateAll()
{
  this.visPane.validate();
  this.mvcomponent.validate();
}

}
