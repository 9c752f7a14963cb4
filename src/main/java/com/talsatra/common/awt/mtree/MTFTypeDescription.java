package com.talsatra.common.awt.mtree;

import java.io.Serializable;

/**
This class describes a folder type of the MTree. It is only a marker; the only folder type is the
default one.
@see com.talsatra.common.awt.mtree.MTree
@see com.talsatra.common.awt.mtree.MTNTypeDescription
*/
public class MTFTypeDescription extends MTypeDescription implements Serializable {

/**
This attribute is needed for the serialization of MTFTypeDescription class objects.
*/
static final long serialVersionUID = -1270433624517740913L;

/**
The default constructor describes the default folder type.
*/
public MTFTypeDescription() {
}

/**
  *This method returns the insert position in the tree's folder types, the default folder type.
  *@return   MTree.DEFAULTFOLDER
  */
@Override
public int getIndex() {
    return MTree.DEFAULTFOLDER;
}

}
