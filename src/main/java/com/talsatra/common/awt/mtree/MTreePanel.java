package com.talsatra.common.awt.mtree;

import java.awt.Label;
import java.awt.Panel;
import java.io.Serializable;

/**
This class is the atomic painting class for all elements of the tree, especially for nodes that are consisted
of the folders name and of navigation set images.
@see com.talsatra.common.awt.mtree.MTreeFolder
@see com.talsatra.common.awt.mtree.MTreeNode
@see com.talsatra.common.awt.mtree.MTree
*/
public abstract class MTreePanel extends Panel implements Serializable {
   
/**
This attribute is needed for the serialization of the MTreePanel class objects.
*/
static final long serialVersionUID = -8748224840421195549L;   
/**
This attribute contains the gap text placed beside the label text.
*/
static final String labelGap = new String("  ");


  /**
  *This method returns the corresponding label.
  *@return   The Label type
  */
  public abstract Label getLabel();

/**
This method sets the real text and displays it in the tree.
*/
  public abstract void setLabelText(String nodeName);

  /**
  *This method returns the corresponding openedOCImageCanvas attribute.
  *@return   The MTImageCanvas type
  */
  public abstract MTImageCanvas getOpenedOCImageCanvas();

  /**
  *This method returns the corresponding closedOCImageCanvas attribute
  *@return   The MTImageCanvas attribute
  */
   public abstract MTImageCanvas getClosedOCImageCanvas();

  /**
  *This method returns the corresponding openedFolderImageCanvas attribute.
  *@return   The MTImageCanvas type
  */
  public abstract MTImageCanvas getOpenedFolderImageCanvas();

  /**
  *This method returns the corresponding folderclosedFolderImageCanvas attribute.
  *@return   The MTImageCanvas type
  */
  public abstract MTImageCanvas getClosedFolderImageCanvas();

  /**
  *This method changes the state of image for opened nodes.
  */
  public abstract void setImagesOpened();

  /**
  *This method changes the state of image for closed nodes.
  */
  public abstract void setImagesClosed();

  /**
  *This method returns the value of incomingLineAbstand attribute.
  *@return   The Integer type
  */
  public abstract int getIncomingLineAbstand();

  /**
  *This method returns the value of the outgoingLineAbstand attribute.
  *@return   The Integer type
  */
  public abstract int getOutgoingLineAbstand();
}
