package com.talsatra.common.awt.mtree;

import java.io.Serializable;

/**
This is an helper class that provides information about the internal structure of node and folder types.
@see com.talsatra.common.awt.mtree.MTFTypeDescription
@see com.talsatra.common.awt.mtree.MTNTypeDescription
*/

abstract class MTypeDescription implements Serializable {

/**
This attribute is needed for the serialization of MTypeDescription class objects.
*/
	static final long serialVersionUID = -6393394763284477117L;

    /**
     * The position at which the description is inserted into the tree's type list; it must not
     * exceed the list size.
     */
    public abstract int getIndex();

}
