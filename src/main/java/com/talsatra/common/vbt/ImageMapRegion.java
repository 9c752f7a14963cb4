/*
 * Models one clickable area of an image map as a circle, polygon or rectangle. Beside the shape it
 * keeps a padded bounding rectangle, used for coarse hit tests and for the editor outline.
 * Constructors fix the shape kind. moveRegion and resizeRegion change the geometry and keep the
 * bounds in step, while copy and clone build new regions through the same constructors.
 * performEnter, performExit and performClick set the hover, click-toggle and selection flags, and
 * paint reads them to pick one of four highlight colours. The hover and toggle flags are
 * transient, so a deserialized region starts neither hovered nor toggled.
 */
package com.talsatra.common.vbt;

import java.io.Serializable;

class ImageMapRegion implements Serializable
{
    /**
     * Fixed serialization version; a mismatch with a stored stream makes earlier serialized
     * regions unreadable.
     */
    static final long serialVersionUID = -5106520848730252213L;

    /**
     * Shape codes held in regionShape; every switch here treats any other value, including
     * shapeUnknown, as having no geometry, so it contains no point, moves nowhere and draws
     * nothing.
     */
    public static final int shapeUnknown = 0;
    public static final int shapeCircle = 1;
    public static final int shapePolygon = 2;
    public static final int shapeRectangle = 3;

    private String stringID = null;
    /**
     * Shape bounds padded by about one pixel on each side; set by every constructor and kept in
     * step by moveRegion and resizeRegion.
     */
    private java.awt.Rectangle boundingRectangle = null;
    private int regionShape = shapeUnknown;

    /**
     * Only the fields for the current shape are filled in; the rest keep these defaults.
     */
    private int circleRadius = 0;
    private java.awt.Point circleCenter = null;
    private java.awt.Polygon polygon = null;
    private java.awt.Rectangle rectangle = null;

    /**
     * Picked by paint: move while hovered, click when toggled or selected, simple when visible,
     * invisible only in the editor; a null choice skips drawing the shape.
     */
    private java.awt.Color moveHighlightColor = null;
    private java.awt.Color clickHighlightColor = null;
    private java.awt.Color simpleHighlightColor = null;
    private java.awt.Color invisibleHighlightColor = null;

    /**
     * visible draws the region at rest; drawFilled picks fill over outline; the two respondingTo
     * flags are stored and copied but never consulted by this class.
     */
    private boolean visible = false;
    private boolean drawFilled = false;
    private boolean respondingToMouseMove = false;
    private boolean respondingToMouseClick = false;
    /**
     * When true each normal-mode click flips clickCountOdd; when false a click latches it on.
     */
    private boolean changingStateOnMouseClick = true;

    /**
     * Editor selection, set by an editor-mode click and drawn with the click colour.
     */
    private boolean selected = false;

    /**
     * Transient, so serialization skips these and they come back false.
     */
    private transient boolean mouseInside = false;
    private transient boolean clickCountOdd = false;

    /**
     * Keeps the caller's Point, so moveRegion later shifts that object too. Centre (10,20) with
     * radius 5 gives bounds at (4,14) sized 12x12.
     */
    public ImageMapRegion(String stringID,
        java.awt.Point circleCenter,
        int circleRadius)
    {
        this.stringID = stringID;
        this.regionShape = shapeCircle;
        this.circleCenter = circleCenter;
        this.circleRadius = circleRadius;
        this.boundingRectangle = new java.awt.Rectangle(
            circleCenter.x - circleRadius - 1,
            circleCenter.y - circleRadius - 1,
            circleRadius * 2 + 2,
            circleRadius * 2 + 2);
    }

    /**
     * Bounds come from the min and max of the first nPoints coordinates; a non-positive count ends
     * in a RuntimeException. For x 0..10 and y 0..4 the bounds are (-1,-1) sized 13x7.
     */
    public ImageMapRegion(String stringID,
        int[] xPoints, int[] yPoints, int nPoints)
    {
        this.stringID = stringID;
        this.regionShape = shapePolygon;
        this.polygon = new java.awt.Polygon(xPoints, yPoints, nPoints);
        if(nPoints > 0)
        {
            int minX = xPoints[0];
            int maxX = xPoints[0];
            int minY = yPoints[0];
            int maxY = yPoints[0];
            for(int i = 0; i < nPoints; i++)
            {
                if(minX > xPoints[i]) minX = xPoints[i];
                if(maxX < xPoints[i]) maxX = xPoints[i];
                if(minY > yPoints[i]) minY = yPoints[i];
                if(maxY < yPoints[i]) maxY = yPoints[i];
            }
            this.boundingRectangle = new java.awt.Rectangle(
                minX - 1, minY - 1, maxX - minX + 3, maxY - minY + 3);
        }
        else
            throw new RuntimeException();
    }

    /**
     * Keeps the caller's Rectangle; (5,5,10,10) gives bounds (4,4,12,12).
     */
    public ImageMapRegion(String stringID,
        java.awt.Rectangle rectangle)
    {
        this.stringID = stringID;
        this.regionShape = shapeRectangle;
        this.rectangle = rectangle;
        this.boundingRectangle = new java.awt.Rectangle(
            rectangle.x - 1, rectangle.y - 1,
            rectangle.width + 2, rectangle.height + 2);
    }

    /**
     * Builds a region of the same shape shifted by copyingOffset on both axes, so offset 10 moves
     * centre (10,20) to (20,30) with radius and sizes unchanged. Colour objects are passed over as
     * they are and the display flags are copied, while selection and the transient flags keep
     * their defaults.
     */
    public ImageMapRegion copy(String stringID, int copyingOffset)
    {
        ImageMapRegion regionToReturn = null;
        switch(regionShape)
        {
            case shapeCircle:
                {
                    java.awt.Point copiedCircleCenter = new java.awt.Point(
                        this.circleCenter.x + copyingOffset,
                        this.circleCenter.y + copyingOffset);
                    regionToReturn = new ImageMapRegion(stringID,
                        copiedCircleCenter, this.circleRadius);
                }
                break;

            case shapePolygon:
                {
                    int nPoints = this.polygon.npoints;
                    int[] xPoints = new int[nPoints];
                    int[] yPoints = new int[nPoints];
                    for(int i = 0; i < nPoints; i++)
                    {
                        xPoints[i] = this.polygon.xpoints[i] + copyingOffset;
                        yPoints[i] = this.polygon.ypoints[i] + copyingOffset;
                    }
                    regionToReturn = new ImageMapRegion(stringID,
                        xPoints, yPoints, nPoints);
                }
                break;

            case shapeRectangle:
                {
                    java.awt.Rectangle copiedRectangle = new java.awt.Rectangle(
                        this.rectangle.x + copyingOffset,
                        this.rectangle.y + copyingOffset,
                        this.rectangle.width,
                        this.rectangle.height);
                    regionToReturn = new ImageMapRegion(stringID,
                        copiedRectangle);
                }
                break;

            default:
                // An unknown shape has nothing to copy, so the caller receives null.
                return null;
        }
        // Settings are applied after construction because the shape constructors only set
        // geometry.
        regionToReturn.setMoveHighlightColor(moveHighlightColor);
        regionToReturn.setClickHighlightColor(clickHighlightColor);
        regionToReturn.setSimpleHighlightColor(simpleHighlightColor);
        regionToReturn.setInvisibleHighlightColor(invisibleHighlightColor);
        regionToReturn.setVisible(visible);
        regionToReturn.setDrawFilled(drawFilled);
        regionToReturn.setRespondingToMouseMove(respondingToMouseMove);
        regionToReturn.setRespondingToMouseClick(respondingToMouseClick);
        regionToReturn.setChangingStateOnMouseClick(changingStateOnMouseClick);
        return regionToReturn;
    }

    /**
     * Exact test against the shape itself, unlike isRegionBoundsContains, which uses the padded
     * box.
     */
    public boolean isRegionShapeContains(java.awt.Point point)
    {
        switch(regionShape)
        {
            case shapeCircle:
                {
                    // Squared distances avoid a square root. With centre (10,20) and radius 5,
                    // point (13,24) gives 9 + 16 = 25, so it is inside.
                    int xDifference = point.x - this.circleCenter.x;
                    int yDifference = point.y - this.circleCenter.y;
                    if(xDifference * xDifference + yDifference * yDifference <=
                        this.circleRadius * this.circleRadius)
                        return true;
                }
                return false;

            case shapePolygon:
                return this.polygon.contains(point);

            case shapeRectangle:
                // Far edges count as inside, so a 10-wide rectangle at x 5 accepts x from 5 to 15.
                if(point.x >= this.rectangle.x &&
                    point.x <= this.rectangle.x + this.rectangle.width &&
                    point.y >= this.rectangle.y &&
                    point.y <= this.rectangle.y + this.rectangle.height
                    )
                    return true;
                else
                    return false;

            default:
                return false;
        }
    }
    /**
     * Inclusive test on the padded bounds; it also accepts points just outside the shape, such as
     * the corners around a circle.
     */
    public boolean isRegionBoundsContains(java.awt.Point point)
    {
        if(point.x >= boundingRectangle.x &&
            point.x <= boundingRectangle.x + boundingRectangle.width &&
            point.y >= boundingRectangle.y &&
            point.y <= boundingRectangle.y + boundingRectangle.height
            )
            return true;
        else
            return false;
    }
    /**
     * Shape and bounds move by the same delta so hit tests and painting stay aligned.
     */
    public void moveRegion(int deltaX, int deltaY)
    {
        switch(regionShape)
        {
            case shapeCircle:
                boundingRectangle.setLocation(boundingRectangle.x + deltaX,
                    boundingRectangle.y + deltaY);
                this.circleCenter.move(this.circleCenter.x + deltaX,
                    this.circleCenter.y + deltaY);
                break;

            case shapePolygon:
                boundingRectangle.setLocation(boundingRectangle.x + deltaX,
                    boundingRectangle.y + deltaY);
                this.polygon.translate(deltaX, deltaY);
                break;

            case shapeRectangle:
                boundingRectangle.setLocation(boundingRectangle.x + deltaX,
                    boundingRectangle.y + deltaY);
                this.rectangle.setLocation(this.rectangle.x + deltaX,
                    this.rectangle.y + deltaY);
                break;

            default:
        }
    }
    /**
     * Resizes toward a dragged point with a lower limit; polygons are refused with a
     * RuntimeException.
     */
    public void resizeRegion(java.awt.Point currentPoint,
        int minimalLinearLength)
    {
        switch(regionShape)
        {
            case shapeCircle:
                // Radius is the smaller axis distance, raised to minimalLinearLength. Centre
                // (50,50), point (60,80) and minimum 3 give radius 10 and bounds (39,39) sized
                // 22x22.
                this.circleRadius = Math.min(
                    Math.abs(currentPoint.x - this.circleCenter.x),
                    Math.abs(currentPoint.y - this.circleCenter.y));
                this.circleRadius = (this.circleRadius < minimalLinearLength) ?
                    minimalLinearLength : this.circleRadius;
                boundingRectangle = new java.awt.Rectangle(
                    this.circleCenter.x - this.circleRadius - 1,
                    this.circleCenter.y - this.circleRadius - 1,
                    this.circleRadius * 2 + 2,
                    this.circleRadius * 2 + 2);
                break;

            case shapePolygon:
                throw new RuntimeException(
                    "Polygon shape region can not be resized");

            case shapeRectangle:
                {
                    // Top-left stays fixed and the point sets the far corner; each side is at
                    // least twice minimalLinearLength. At (10,10), point (15,40) with minimum 4
                    // gives 8 by 30.
                    int rectangleWidth = currentPoint.x - this.rectangle.x;
                    int rectangleHeight = currentPoint.y - this.rectangle.y;
                    rectangleWidth =
                        (rectangleWidth < 2 * minimalLinearLength) ?
                            2 * minimalLinearLength : rectangleWidth;
                    rectangleHeight =
                        (rectangleHeight < 2 * minimalLinearLength) ?
                            2 * minimalLinearLength : rectangleHeight;
                    this.rectangle.setSize(rectangleWidth, rectangleHeight);
                    // Only the size changes, because the bounds corner one pixel above and left of
                    // the fixed top-left stays put.
                    boundingRectangle.setSize(
                        rectangleWidth + 2,
                        rectangleHeight + 2);
                }
                break;

            default:
                ;
        }
    }

    /**
     * Builds through the shape constructors with fresh String, Point, Rectangle and Color objects.
     * Unlike copy, it keeps position and selection and resets only the hover and click flags; an
     * unknown shape yields null.
     */
    public java.lang.Object clone( )
    {
        ImageMapRegion regionToReturn = null;
        if(regionShape == shapeCircle)
        {
            regionToReturn = new ImageMapRegion(
                new String(stringID),
                new java.awt.Point(circleCenter),
                circleRadius);
        }
        else if(regionShape == shapePolygon)
        {
            regionToReturn = new ImageMapRegion(
                new String(stringID),
                polygon.xpoints,
                polygon.ypoints,
                polygon.npoints);
        }
        else if(regionShape == shapeRectangle)
        {
            regionToReturn = new ImageMapRegion(
                new String(stringID),
                new java.awt.Rectangle(rectangle));
        }
        else
            return regionToReturn;
        // getRGB with hasalpha true carries the alpha channel into the new Color.
        regionToReturn.moveHighlightColor = (moveHighlightColor == null) ? null :
            new java.awt.Color(moveHighlightColor.getRGB(), true);
        regionToReturn.clickHighlightColor = (clickHighlightColor == null) ? null :
            new java.awt.Color(clickHighlightColor.getRGB(), true);
        regionToReturn.simpleHighlightColor = (simpleHighlightColor == null) ? null :
            new java.awt.Color(simpleHighlightColor.getRGB(), true);
        regionToReturn.invisibleHighlightColor = (invisibleHighlightColor == null) ? null :
            new java.awt.Color(invisibleHighlightColor.getRGB(), true);
        regionToReturn.visible = visible;
        regionToReturn.drawFilled = drawFilled;
        regionToReturn.respondingToMouseMove = respondingToMouseMove;
        regionToReturn.respondingToMouseClick = respondingToMouseClick;
        regionToReturn.changingStateOnMouseClick = changingStateOnMouseClick;
        regionToReturn.selected = selected;
        regionToReturn.mouseInside = false;
        regionToReturn.clickCountOdd = false;
        return regionToReturn;
    }

    public String getStringID() { return stringID; }
    /**
     * Returns the live bounds object, so changes to it affect hit testing and the editor outline.
     */
    public java.awt.Rectangle getBoundingRectangle() {
        return boundingRectangle;
    }
    public void setBoundingRectangle(java.awt.Rectangle rect)
    {
        // Null is ignored and the current bounds kept.
        if(rect != null) boundingRectangle = rect;
    }
    public java.awt.Color getMoveHighlightColor()
    {
        return moveHighlightColor;
    }
    public java.awt.Color getClickHighlightColor()
    {
        return clickHighlightColor;
    }
    public java.awt.Color getSimpleHighlightColor()
    {
        return simpleHighlightColor;
    }
    public java.awt.Color getInvisibleHighlightColor()
    {
        return invisibleHighlightColor;
    }
    public boolean isVisible() { return visible; }
    public boolean isDrawFilled() { return drawFilled; }
    public boolean isRespondingToMouseMove()
    {
        return respondingToMouseMove;
    }
    public boolean isRespondingToMouseClick()
    {
        return respondingToMouseClick;
    }
    public boolean isChangingStateOnMouseClick()
    {
        return changingStateOnMouseClick;
    }
    public boolean isSelected() { return selected; }
    public boolean isClickCountOdd() { return clickCountOdd; }
    public int getRegionShape() { return regionShape; }

    public void setStringID(String stringID)
    {
        this.stringID = stringID;
    }
    public void setMoveHighlightColor(java.awt.Color moveHighlightColor)
    {
        this.moveHighlightColor = moveHighlightColor;
    }
    public void setClickHighlightColor(java.awt.Color clickHighlightColor)
    {
        this.clickHighlightColor = clickHighlightColor;
    }
    public void setSimpleHighlightColor(java.awt.Color simpleHighlightColor)
    {
        this.simpleHighlightColor = simpleHighlightColor;
    }
    public void setInvisibleHighlightColor(
        java.awt.Color invisibleHighlightColor)
    {
        this.invisibleHighlightColor = invisibleHighlightColor;
    }
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    public void setDrawFilled(boolean drawFilled)
    {
        this.drawFilled = drawFilled;
    }
    public void setRespondingToMouseMove(boolean respondingToMouseMove)
    {
        this.respondingToMouseMove = respondingToMouseMove;
    }
    public void setRespondingToMouseClick(boolean respondingToMouseClick)
    {
        this.respondingToMouseClick = respondingToMouseClick;
    }
    public void setChangingStateOnMouseClick(
        boolean changingStateOnMouseClick)
    {
        this.changingStateOnMouseClick = changingStateOnMouseClick;
    }
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    public void setClickCountOdd(boolean clickCountOdd)
    {
        this.clickCountOdd = clickCountOdd;
    }

    /**
     * In editor mode a click only selects, never deselects. Otherwise it drives clickCountOdd:
     * with toggling on, two clicks leave it false again.
     */
    public void performClick(boolean editorMode)
    {
        if(editorMode)
            setSelected(true);
        else
            this.clickCountOdd = (changingStateOnMouseClick) ?
                (!clickCountOdd) : true;
    }
    /**
     * Hover state is the same in both modes; editorMode is not used.
     */
    public void performEnter(boolean editorMode)
    {
        this.mouseInside = true;
    }
    public void performExit(boolean editorMode)
    {
        this.mouseInside = false;
    }
    /**
     * Normal-mode priority is hover, then toggled, then visible, else nothing; editor priority is
     * selected, hover, visible, then the invisible colour.
     */
    public void paint(java.awt.Graphics graphics, boolean underEditor)
    {
        java.awt.Color paintColor = null;
        if(!underEditor)
            paintColor = (mouseInside) ?
                moveHighlightColor :
                (clickCountOdd) ? clickHighlightColor :
                    (visible) ? simpleHighlightColor : null;
        else
            paintColor = (selected) ? clickHighlightColor :
                (mouseInside) ? moveHighlightColor :
                    (visible) ? simpleHighlightColor : invisibleHighlightColor;

        if(paintColor != null)
        {
            graphics.setColor(paintColor);
            switch(regionShape)
            {
                case shapeCircle:
                    if(drawFilled)
                        graphics.fillOval(
                            circleCenter.x - circleRadius,
                            circleCenter.y - circleRadius,
                            circleRadius << 1,
                            circleRadius << 1);
                    else
                        graphics.drawOval(
                            circleCenter.x - circleRadius,
                            circleCenter.y - circleRadius,
                            circleRadius << 1,
                            circleRadius << 1);
                    break;
                case shapePolygon:
                    if(drawFilled)
                        graphics.fillPolygon(polygon);
                    else
                        graphics.drawPolygon(polygon);
                    break;
                case shapeRectangle:
                    if(drawFilled)
                        graphics.fillRect(rectangle.x,
                            rectangle.y,
                            rectangle.width,
                            rectangle.height);
                    else
                        graphics.drawRect(rectangle.x,
                            rectangle.y,
                            rectangle.width,
                            rectangle.height);
                    break;
                default:
            }
        }

        // Selected circles also get their bounds outlined in the editor, in whatever colour the
        // graphics holds after the step above.
        if(selected && regionShape == shapeCircle && underEditor)
        {
            graphics.drawRect(boundingRectangle.x,
                boundingRectangle.y,
                boundingRectangle.width,
                boundingRectangle.height);
        }
    }
}
