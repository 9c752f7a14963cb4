package com.talsatra.common.awt.mtree;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/**
This class draws one image of a tree line: the handle to open or close a folder, the image of an
opened or closed folder, or the image of a node. The kind NONE draws nothing and keeps the room of
a handle free.
@see com.talsatra.common.awt.mtree.MTreePanel
*/
public class MTImageCanvas extends Canvas implements Serializable {

/**
This attribute is needed for the serialization of MTImageCanvas objects.
*/
static final long serialVersionUID = 7207312745160885123L;

/** Draws nothing. */
public static final int NONE = 0;
/** The handle of an opened folder, a box with a minus. */
public static final int OPENEDOC = 1;
/** The handle of a closed folder, a box with a plus. */
public static final int CLOSEDOC = 2;
/** The image of an opened folder. */
public static final int OPENEDFOLDER = 3;
/** The image of a closed folder. */
public static final int CLOSEDFOLDER = 4;
/** The image of a node. */
public static final int NODE = 5;

/**
This attribute contains the width and height of every image in pixels.
*/
static final int SIZE = 16;

/**
This attribute contains the colour folders are filled with.
*/
static final Color folderColor = new Color(240, 208, 96);

/**
This attribute contains the kind of image drawn.
*/
private int kind = NONE;

/**
  *This constructor sets the kind of image drawn.
  *@param  kind  one of NONE, OPENEDOC, CLOSEDOC, OPENEDFOLDER, CLOSEDFOLDER, NODE
  */
public MTImageCanvas(int kind) {
    this.kind = kind;
}

@Override
public Dimension getPreferredSize() {
    return new Dimension(SIZE, SIZE);
}

@Override
public Dimension getMinimumSize() {
    return getPreferredSize();
}

@Override
public void paint(Graphics g) {
    Color _fg = getForeground();
    switch (kind) {
        case OPENEDOC:
        case CLOSEDOC:
            g.setColor(_fg);
            g.drawRect(3, 3, 9, 9);
            g.drawLine(5, 7, 10, 7);
            if (kind == CLOSEDOC) g.drawLine(7, 5, 7, 10);
            break;
        case OPENEDFOLDER:
        case CLOSEDFOLDER:
            g.setColor(folderColor);
            g.fillRect(1, 4, 14, 10);
            g.setColor(_fg);
            g.drawRect(1, 4, 14, 10);
            g.drawLine(2, 3, 6, 3);
            if (kind == OPENEDFOLDER) {
                // The open folder shows its front tilted forward.
                int _x[] = {4, 15, 12, 1};
                int _y[] = {8, 8, 14, 14};
                g.setColor(folderColor.brighter());
                g.fillPolygon(_x, _y, 4);
                g.setColor(_fg);
                g.drawPolygon(_x, _y, 4);
            }
            break;
        case NODE:
            g.setColor(Color.white);
            g.fillRect(3, 1, 10, 14);
            g.setColor(_fg);
            g.drawRect(3, 1, 10, 14);
            g.drawLine(5, 5, 11, 5);
            g.drawLine(5, 8, 11, 8);
            g.drawLine(5, 11, 11, 11);
            break;
        default:
            break;
    }
}

}
