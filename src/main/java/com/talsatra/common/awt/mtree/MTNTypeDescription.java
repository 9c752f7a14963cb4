package com.talsatra.common.awt.mtree;

import java.io.Serializable;

/**
This class describes a node type of the MTree. Like every type description it is only a marker;
its type ID is the position at which the tree inserts it into its list of node types.
@see com.talsatra.common.awt.mtree.MTree
@see com.talsatra.common.awt.mtree.MTFTypeDescription
*/
public class MTNTypeDescription extends MTypeDescription implements Serializable {

/**
This attribute is needed for the serialization of MTNTypeDescription class objects.
*/
static final long serialVersionUID = 2618457739925403501L;

/**
This attribute contains the type ID, the index of this description in the tree's node types.
*/
private int typeID = MTree.DEFAULTNODE;

/**
The default constructor describes the default node type.
*/
public MTNTypeDescription() {
}

/**
  *This method sets the type ID of the described node type.
  *@param  i_typeID  the index of this description in the tree's node types
  */
public void setTypeID(int i_typeID) {
    this.typeID = i_typeID;
}

/**
  *This method returns the type ID, which is also the insert position in the tree's node types.
  *@return   the type ID
  */
@Override
public int getIndex() {
    return this.typeID;
}

}
