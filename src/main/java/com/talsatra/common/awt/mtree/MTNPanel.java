package com.talsatra.common.awt.mtree;

import java.awt.FlowLayout;
import java.awt.Label;
import java.io.Serializable;

/**
This class draws a node of the MTree in one line: a free room where folders have their handle,
the node image and the label with the node's name. The node listens to the clicks on the
image and the label.
@see com.talsatra.common.awt.mtree.MTreeNode
@see com.talsatra.common.awt.mtree.MTFPanel
*/
public class MTNPanel extends MTreePanel implements Serializable {

/**
This attribute is needed for the serialization of MTNPanel objects.
*/
static final long serialVersionUID = -3551780926871339702L;

/**
This attribute contains the label showing the node's name.
*/
private Label label = null;

/**
This attribute contains the free room in place of a handle; a node cannot be opened or closed.
*/
private MTImageCanvas ocImageCanvas = null;

/**
This attribute contains the node image.
*/
private MTImageCanvas nodeImageCanvas = null;

/**
  *This constructor builds the line of the given node.
  *@param  node  the node drawn
  */
public MTNPanel(MTreeNode node) {
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    ocImageCanvas = new MTImageCanvas(MTImageCanvas.NONE);
    nodeImageCanvas = new MTImageCanvas(MTImageCanvas.NODE);
    label = new Label();
    setLabelText(node.getNodeName());
    add(ocImageCanvas);
    add(nodeImageCanvas);
    add(label);
    nodeImageCanvas.addMouseListener(node);
    label.addMouseListener(node);
}

@Override
public Label getLabel() {
    return label;
}

@Override
public void setLabelText(String nodeName) {
    label.setText(labelGap + nodeName);
}

@Override
public MTImageCanvas getOpenedOCImageCanvas() {
    return ocImageCanvas;
}

@Override
public MTImageCanvas getClosedOCImageCanvas() {
    return ocImageCanvas;
}

@Override
public MTImageCanvas getOpenedFolderImageCanvas() {
    return nodeImageCanvas;
}

@Override
public MTImageCanvas getClosedFolderImageCanvas() {
    return nodeImageCanvas;
}

/**
  *A node is neither opened nor closed, so its images stay.
  */
@Override
public void setImagesOpened() {
}

/**
  *A node is neither opened nor closed, so its images stay.
  */
@Override
public void setImagesClosed() {
}

/**
  *This method returns the distance from the top to the middle of the line, where the line from
  *the parent folder comes in.
  */
@Override
public int getIncomingLineAbstand() {
    return getHeight() / 2;
}

/**
  *This method returns the distance from the left to the middle of the node image.
  */
@Override
public int getOutgoingLineAbstand() {
    return nodeImageCanvas.getX() + nodeImageCanvas.getWidth() / 2;
}

}
