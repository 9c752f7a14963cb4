package com.talsatra.common.awt.mtree;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.io.Serializable;

/**
This class draws a folder of the MTree: its own line with the handle to open or close it, the
folder image and the label, and below that the panels of its children, indented by the tree's
horizontal gap and joined to the folder by lines. The folder listens to the clicks on its images
and its label.
@see com.talsatra.common.awt.mtree.MTreeFolder
@see com.talsatra.common.awt.mtree.MTFLayoutManager
*/
public class MTFPanel extends MTreePanel implements Serializable {

/**
This attribute is needed for the serialization of MTFPanel objects.
*/
static final long serialVersionUID = 5830294518634027019L;

/**
This attribute contains the folder's own line, the first component of this panel.
*/
private Panel line = null;

private Label label = null;
private MTImageCanvas openedOCImageCanvas = null;
private MTImageCanvas closedOCImageCanvas = null;
private MTImageCanvas openedFolderImageCanvas = null;
private MTImageCanvas closedFolderImageCanvas = null;

/**
  *This constructor builds the line of the given folder, which starts closed.
  *@param  folder  the folder drawn
  */
public MTFPanel(MTreeFolder folder) {
    MTree _tree = folder.getTree();
    setLayout(new MTFLayoutManager(_tree.getVGap(), _tree.getHGap()));
    line = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    openedOCImageCanvas = new MTImageCanvas(MTImageCanvas.OPENEDOC);
    closedOCImageCanvas = new MTImageCanvas(MTImageCanvas.CLOSEDOC);
    openedFolderImageCanvas = new MTImageCanvas(MTImageCanvas.OPENEDFOLDER);
    closedFolderImageCanvas = new MTImageCanvas(MTImageCanvas.CLOSEDFOLDER);
    label = new Label();
    setLabelText(folder.getNodeName());
    line.add(openedOCImageCanvas);
    line.add(closedOCImageCanvas);
    line.add(openedFolderImageCanvas);
    line.add(closedFolderImageCanvas);
    line.add(label);
    add(line);
    openedOCImageCanvas.addMouseListener(folder);
    closedOCImageCanvas.addMouseListener(folder);
    openedFolderImageCanvas.addMouseListener(folder);
    closedFolderImageCanvas.addMouseListener(folder);
    label.addMouseListener(folder);
    setImagesClosed();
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
    return openedOCImageCanvas;
}

@Override
public MTImageCanvas getClosedOCImageCanvas() {
    return closedOCImageCanvas;
}

@Override
public MTImageCanvas getOpenedFolderImageCanvas() {
    return openedFolderImageCanvas;
}

@Override
public MTImageCanvas getClosedFolderImageCanvas() {
    return closedFolderImageCanvas;
}

/**
  *This method shows the images of the opened folder.
  */
@Override
public void setImagesOpened() {
    setImagesVisible(true);
}

/**
  *This method shows the images of the closed folder.
  */
@Override
public void setImagesClosed() {
    setImagesVisible(false);
}

/**
  *Shows either the opened or the closed images and lays out the folder's line again.
  */
private void setImagesVisible(boolean opened) {
    openedOCImageCanvas.setVisible(opened);
    openedFolderImageCanvas.setVisible(opened);
    closedOCImageCanvas.setVisible(!opened);
    closedFolderImageCanvas.setVisible(!opened);
    line.validate();
}

/**
  *This method returns the distance from the top to the middle of the folder's line, where the
  *line from the parent folder comes in.
  */
@Override
public int getIncomingLineAbstand() {
    return line.getY() + line.getHeight() / 2;
}

/**
  *This method returns the distance from the left to the middle of the opened folder image,
  *where the line to the children goes out.
  */
@Override
public int getOutgoingLineAbstand() {
    return line.getX() + openedFolderImageCanvas.getX() + openedFolderImageCanvas.getWidth() / 2;
}

/**
  *This method draws the lines from the folder image down to each visible child.
  */
@Override
public void paint(Graphics g) {
    int _x = getOutgoingLineAbstand();
    int _y = line.getY() + line.getHeight();
    for (int i=1; i<getComponentCount(); i++) {
        Component _c = getComponent(i);
        if (!_c.isVisible()) continue;
        int _cy = _c.getY() + ((MTreePanel)_c).getIncomingLineAbstand();
        g.drawLine(_x, _y, _x, _cy);
        g.drawLine(_x, _cy, _c.getX(), _cy);
        _y = _cy;
    }
}

}
