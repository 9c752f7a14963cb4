package com.talsatra.common.vbt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
* This class extends the ImageMap class and provides only the basic
* interactive functionality.
*/
public class ImageMapEditor extends ImageMap {
    static final long serialVersionUID = -4105755885183914080L;

    // Definitions.
    // =============================================================
    // Drawing modes.
    public static final int dmUnknown     = 0;
    public static final int dmCircle      = 1;
    public static final int dmPolygon     = 2;
    public static final int dmRectangle   = 3;

    // Fields (class specific).
    // =============================================================
    // Default properties for the image map regions.
    private Color defaultMoveHighlightColor = Color.red;
    private Color defaultClickHighlightColor = Color.green;
    private Color defaultSimpleHighlightColor = Color.yellow;
    private Color defaultInvisibleHighlightColor = Color.white;
    private boolean defaultVisible = true;
    private boolean defaultDrawFilled = false;
    private boolean defaultRespondingToMouseMove = true;
    private boolean defaultRespondingToMouseClick = true;
    private boolean  defaultChangingStateOnMouseClick = true;

    // General drawing parameters
    private Point currentPolygonPoint;
    private Point lastPolygonPoint;
    private Point currentCircleCenter, currentCirclePoint;
    private Point lastCirclePoint, currentRectangleOrigin;
    private Point currentRectanglePoint, lastRectanglePoint;
  
    // Current dragging point
    private Point currentDragPoint, lastDragPoint;
    private int draggedCornerOffsetX, draggedCornerOffsetY;
    
    // Fields (properties).
    // =============================================================
    // The interactive parameters
    private Vector currentPolygonPoints; // A collection of points.
    private boolean isFirstPolygonLine;  // Flag.
    private int copyingOffset;           // Size of region copying offset.
    private int draggingOffset;          // Size of corner sensitivity offset.
    /**
     * Floor for radii, half the floor for rectangle sides, and the limit passed to resizeRegion.
     */
    private int minimalLinearLength;     // Minimal length of any linear dimension (default is 10 pixels)
    
    // Current drawing mode and search keys.
    private int currentDrawingMode;
    private String currentSelectedRegionStringID;
    private String currentRegionStringID;

  // Constructors.
  // =============================================================
  public ImageMapEditor() {
      isFirstPolygonLine = true;
      currentPolygonPoints = new Vector();
      currentCircleCenter = null;
      currentCirclePoint = null;
      lastCirclePoint = null;
      currentDrawingMode = dmUnknown;
      currentRegionStringID = null;
      currentSelectedRegionStringID = null;
      copyingOffset = 5;
      draggingOffset = 5;
      minimalLinearLength = 10;
  }

  // Methods (interactive).
  // =============================================================
  // Methods that change the current drawing mode.
  
  /**
   * Sets from the edit cursor to the circle defining mode.
   * To actually create a circle, use mouse pressed and released points to
   * define the center and the radius.
   * @param stringID String Defines an identifier of the circle to be created.
   * @see dmCircle
   * @see doDefinePolygon
   * @see doDefineRectangle
   */
  public void doDefineCircle(String stringID) {
      // Clearing the points keeps paint from drawing a leftover outline before the next press;
      // paint skips the circle while these are null.
      currentCircleCenter = null;
      currentCirclePoint = null;
      lastCirclePoint = null;
      // Unselect any region to avoid accidential interaction with the circle.
      unselectRegion(currentSelectedRegionStringID);
      // Store current region id
      currentRegionStringID = stringID;
      // The finally switch to circle drawing mode
      currentDrawingMode = dmCircle;
  }
  
  /**
   * Starts polygon mode for stringID and discards any unfinished chain. Vertices come from presses
   * and releases, and a double click finishes the shape.
   */
  public void doDefinePolygon(String stringID) {
      currentPolygonPoints.removeAllElements();
      currentPolygonPoint = null;
      lastPolygonPoint = null;
      // Unselect any region to avoid accidential interaction with the polygon.
      unselectRegion(currentSelectedRegionStringID);
      // Store current region id.
      currentRegionStringID = stringID;
      // The finally switch to polygon drawing mode.
      currentDrawingMode = dmPolygon;
      isFirstPolygonLine = true;
  }
  
  /**
   * Sets from the edit cursor to the rectangle defining mode.
   * To actually create a region, use a mouse pressed and released point to
   * define rectangle.
   * @param stringID String Defines an identifier of the rectangle to be created.
   * @see dmRectangle
   * @see doDefinePolygon
   * @see doDefineCircle
   */
  public void doDefineRectangle(String stringID) {
      currentRectangleOrigin = null;
      currentRectanglePoint = null;
      lastRectanglePoint = null;
      // Unselect any region to avoid accidential interaction with the rectangle.
      unselectRegion(currentSelectedRegionStringID);
      // Store current region ID
      currentRegionStringID = stringID;
      // The finally switch to rectangle drawing mode
      currentDrawingMode = dmRectangle;
  }
  
  /**
   * Copies the region of sourceID under targetID, shifted by copyingOffset. Returns false and
   * changes nothing when either id is null, the source does not exist or targetID is already
   * taken.
   */
  public boolean doCopyRegion(String sourceID, String targetID) {
 
      // Ignore empty parameters.
      if (sourceID == null || targetID == null)
        return false;

      // Find source region.
      ImageMapRegion originalRegion = getRegion(sourceID);
      if (originalRegion == null)
        return false;

      // Check if there is a target region exists.
      ImageMapRegion existingTarget = getRegion(targetID);
      if (existingTarget != null)
        return false;
      
      // Now construct a copy of the copied region, add to the collection and to the table.
      ImageMapRegion copiedRegion = originalRegion.copy(targetID, copyingOffset);
      // The copy must go into both imageRegionsTable and imageRegions. The loops in this class
      // walk only imageRegions, so a region missing from it is never painted, hovered or selected.
      // Appending puts it last in hit-test order.
      imageRegionsTable.put(targetID, copiedRegion);
      imageRegions.addElement(copiedRegion);
      Rectangle r = copiedRegion.getBoundingRectangle();
      // The repaint area is one pixel wider and taller than the bounding rectangle because AWT
      // drawRect and drawOval with width w touch w + 1 pixel columns. Without the extra pixel the
      // right and bottom edges would stay on screen.
      repaint(r.x, r.y, r.width+1, r.height+1);
      return true;
  }

  public void mouseClicked(MouseEvent e) {
  }
  
  public void mouseEntered(MouseEvent e) {
  }
  
  public void mouseExited(MouseEvent e) {
  }
  
  /**
   * In dmUnknown a press either starts a resize or selects a region. In the drawing modes it
   * records the start point of the shape.
   */
  public void mousePressed(MouseEvent e) {
      // Remember provisional dragged point
      lastDragPoint = e.getPoint();
      currentDragPoint = e.getPoint();
      
      // Differentiate action by mode.
      if (currentDrawingMode == dmUnknown) {
          // Define proper event behavior depending on current cursor.
          // For example, if cursor is defined as RESIZE_CURSOR,
          // then pressed event causes resizing operation, else
          // selecting operation.
          if (getCursor().getType() == Cursor.SE_RESIZE_CURSOR) {
              // Initiate a resizing operation.
              // Save difference between the clicked point and bounding rectangle right bottom corner.
              ImageMapRegion selectedRegion = getRegion(currentSelectedRegionStringID);
              if (selectedRegion != null) {
                  Rectangle r = selectedRegion.getBoundingRectangle();
                  // Distance from the pointer to the bottom-right corner of the bounding
                  // rectangle, which resizeSelectedRegion adds on every drag. These offsets are
                  // only set here, when a press starts a resize on an existing selected region.
                  draggedCornerOffsetX = r.x + r.width - e.getX();
                  draggedCornerOffsetY = r.y + r.height - e.getY();
              }
          } else {
              // Select first clicked region or unselect region if
              // clicking at clear place.
              for (int i=0; i<imageRegions.size(); i++) {
                  // Get current working region.
                  ImageMapRegion currentRegion = (ImageMapRegion)imageRegions.elementAt(i);
                  // Select the first region containing that point; circles also match by their bounds (shape 1).
                  if ((currentRegion.isRegionShapeContains(e.getPoint())) ||
                      ((currentRegion.getRegionShape() == 1) &&
                       (currentRegion.isRegionBoundsContains(e.getPoint()))
                      )
                     )
                  {
                      selectRegion(currentRegion.getStringID());
                      return;
                  }
              }
              // If no region contains the point clicked
              // just unselect any selected region in advance.
              selectRegion(null);
              return;
          }
      } else if (currentDrawingMode == dmCircle) {
          currentCircleCenter = new Point(e.getPoint());
          currentCirclePoint = new Point(e.getPoint());
          lastCirclePoint = new Point(e.getPoint());
      } else if (currentDrawingMode == dmPolygon) {
          // The first press of a chain stores the starting vertex. Later presses only move the
          // rubber-band end to the press point.
          if (isFirstPolygonLine) {
              // Save first point
              currentPolygonPoints.addElement(new Point(e.getPoint()));
              currentPolygonPoint = new Point(e.getPoint());
              lastPolygonPoint = new Point(e.getPoint());
              // Reset flag.
              isFirstPolygonLine = false;
          } else {
              // Save starting point of drawing
              Point currentOriginPoint = (Point)currentPolygonPoints.elementAt(currentPolygonPoints.size() - 1);
              currentPolygonPoint = new Point(e.getPoint());
              lastPolygonPoint = new Point(e.getPoint());
              repaint();
           }
      } else if (currentDrawingMode == dmRectangle) {
          currentRectangleOrigin = new Point(e.getPoint());
          currentRectanglePoint = new Point(e.getPoint());
          lastRectanglePoint = new Point(e.getPoint());
      }
  }
  
  public void mouseReleased(MouseEvent e) {
      if (currentDrawingMode == dmCircle) {
          int currentCircleRadius = calculateDistance(currentCircleCenter, e.getPoint());
          // The radius has a floor of minimalLinearLength. With the default of 10, a press and
          // release without a drag still makes a region of radius 10, 20 pixels across.
          currentCircleRadius = (currentCircleRadius < minimalLinearLength) ? (minimalLinearLength) : (currentCircleRadius);
          // Actually add circle to the list using the previously calculated origin and the radius.
          addRegion(currentRegionStringID, currentCircleCenter, currentCircleRadius);
          // Properties are set by id, so this must follow addRegion.
          setDefaultRegionProperties(currentRegionStringID);
          // Force redraw.
          Rectangle r = getRegion(currentRegionStringID).getBoundingRectangle();
          repaint(r.x, r.y, r.width+1, r.height+1);
          // Reset drawing mode to "do-nothing" mode.
          currentDrawingMode = dmUnknown;
          currentRegionStringID = null;
          
      }else if (currentDrawingMode == dmPolygon) {
          // Save point where the next segment of polygon has ended.
          // Save this segment as a next point for further shape processing.
          currentPolygonPoints.addElement(new Point(e.getPoint()));
          // On a double click the polygon is created.
          if (e.getClickCount() == 2) {
              // Convert saved points to int arrays.
              int nPoints = currentPolygonPoints.size();
              int[] xPoints = new int[nPoints];
              int[] yPoints = new int[nPoints];
              // Copy.
              for (int i=0; i<nPoints; i++) {
                  Point currentPoint = (Point)currentPolygonPoints.elementAt(i);
                  xPoints[i] = currentPoint.x;
                  yPoints[i] = currentPoint.y;
              }
              // Actually add polygon to the list using the previously constructed arrays.
              addRegion(currentRegionStringID, xPoints, yPoints, nPoints);
              // Reset polygonal chain collection
              currentPolygonPoints.removeAllElements();
              // Reset first line flag.
              isFirstPolygonLine = true;
              setDefaultRegionProperties(currentRegionStringID);
               // Force redraw.
              Rectangle r = getRegion(currentRegionStringID).getBoundingRectangle();
              repaint(r.x, r.y, r.width+1, r.height+1);

              // Reset drawing mode ad hoc (switch to "do-nothing" mode).
              currentDrawingMode = dmUnknown;
              currentRegionStringID = null;
          }
      } else if (currentDrawingMode == dmRectangle) {
          // Width, height and origin are normalized, so the origin is the top-left corner whatever
          // the drag direction.
          int rectangleWidth = Math.abs(currentRectangleOrigin.x - e.getX());
          int rectangleHeight = Math.abs(currentRectangleOrigin.y - e.getY());
          int rectangleX = (currentRectangleOrigin.x < e.getX()) ? (currentRectangleOrigin.x) : (e.getX());
          int rectangleY = (currentRectangleOrigin.y < e.getY()) ? (currentRectangleOrigin.y) : (e.getY());
          // Each side is raised to at least twice minimalLinearLength and grows right and down
          // from the top-left corner. Example with the default 10: press (50, 40) and release (45,
          // 70) give x 45, y 40, width 20 (from 5) and height 30.
          rectangleWidth = (rectangleWidth < 2 * minimalLinearLength) ? (2 * minimalLinearLength) : (rectangleWidth);
          rectangleHeight = (rectangleHeight < 2 * minimalLinearLength) ? (2 * minimalLinearLength) : (rectangleHeight);
          // Actually add calculated rectangle to the list.
          addRegion(currentRegionStringID, new Rectangle(rectangleX, rectangleY, rectangleWidth, rectangleHeight));
          setDefaultRegionProperties(currentRegionStringID);
          // Force redraw.
          Rectangle r = getRegion(currentRegionStringID).getBoundingRectangle();
          repaint(r.x, r.y, r.width+1, r.height+1);

          // Reset drawing mode to "do-nothing" mode.
          currentDrawingMode = dmUnknown;
          currentRegionStringID = null;
      }
  }
  
  public void mouseDragged(MouseEvent e) {
      getGraphics();
      if (currentDrawingMode == dmUnknown) {
          // Define proper event behavior depending on current cursor.
          // For example, if cursor is defined as RESIZE_CURSOR,
          // then dragged event causes resizing operation, else
          // dragging operation.
          lastDragPoint = currentDragPoint;
          currentDragPoint = e.getPoint();
          if (getCursor().getType() == Cursor.SE_RESIZE_CURSOR) {
              // Initiate a resizing operation.
              resizeSelectedRegion();
          } else {
              // Initiate a moving operation.
              moveSelectedRegion();
          }
      } else if (currentDrawingMode == dmCircle) {
          // Both the previous and the new bounding squares are repainted, so the old outline is
          // erased and the new one drawn.
          lastCirclePoint = currentCirclePoint;
          currentCirclePoint = e.getPoint();
          // Compute the previous and the current radius of the circle.
          int lastRadius = calculateDistance(currentCircleCenter, lastCirclePoint);
          int currentRadius = calculateDistance(currentCircleCenter, currentCirclePoint);
          // Clamping here only enlarges the repainted square; paint draws the unclamped radius
          // while dragging.
          currentRadius = (currentRadius < minimalLinearLength) ? (minimalLinearLength) :(currentRadius);
          // Now repaint everything.
          Rectangle lastRectangle = new Rectangle(currentCircleCenter.x - lastRadius, currentCircleCenter.y - lastRadius,
                                                  lastRadius << 1, lastRadius << 1);
          repaint(lastRectangle.x, lastRectangle.y, lastRectangle.width + 1, lastRectangle.height + 1);
          Rectangle currentRectangle = new Rectangle(currentCircleCenter.x - currentRadius, currentCircleCenter.y - currentRadius,
                                                     currentRadius << 1, currentRadius << 1);
          repaint(currentRectangle.x, currentRectangle.y, currentRectangle.width + 1, currentRectangle.height + 1);
      } else if (currentDrawingMode == dmPolygon) {
          // Get current segment start point.
          Point currentOriginPoint = (Point)currentPolygonPoints.elementAt(currentPolygonPoints.size() - 1);
          // Clear last segment by repainting its area.
          lastPolygonPoint = currentPolygonPoint;
          currentPolygonPoint = e.getPoint();
          // The old segment's box is repainted to erase it, then the new box to draw it. The
          // segment runs from the last stored vertex to the pointer.
          Rectangle lastRectangle = getNormalizedRectangle(currentOriginPoint, lastPolygonPoint);
          repaint(lastRectangle.x, lastRectangle.y, lastRectangle.width + 1, lastRectangle.height + 1);
          Rectangle currentRectangle = getNormalizedRectangle(currentOriginPoint, currentPolygonPoint);
          repaint(currentRectangle.x, currentRectangle.y, currentRectangle.width + 1, currentRectangle.height + 1);
      } else if (currentDrawingMode == dmRectangle) {
          lastRectanglePoint = currentRectanglePoint;
          currentRectanglePoint = e.getPoint();
          Rectangle lastRectangle = getNormalizedRectangle(currentRectangleOrigin, lastRectanglePoint);

          repaint(lastRectangle.x, lastRectangle.y, lastRectangle.width + 1, lastRectangle.height + 1);
          Rectangle currentRectangle = getNormalizedRectangle(currentRectangleOrigin, currentRectanglePoint);
          repaint(currentRectangle.x, currentRectangle.y, currentRectangle.width + 1, currentRectangle.height + 1);
      }
  }
  
  public void mouseMoved(MouseEvent e) {
      // Search image map region located under cursor.
      ImageMapRegion selectedRegion = null;
      for (int i=0; i<imageRegions.size(); i++) {
          ImageMapRegion currentRegion = (ImageMapRegion)imageRegions.elementAt(i);
          // Only the first region in list order whose shape contains the pointer counts as under
          // the cursor. Unlike selection on press, bounds alone never count here.
          if (currentRegion.isRegionShapeContains(new Point(e.getX(), e.getY()))) {
              selectedRegion = currentRegion;
              break;
          }
      }

      // Check if any region under cursor was changed.
      // run away from current highlighted region.
      if ((selectedRegion == null) && (regionUnderCursor != null)) {
          // repaint exiting region.
          Rectangle r = regionUnderCursor.getBoundingRectangle();
          regionUnderCursor.performExit(false);
          sendNewActionEvent(regionUnderCursor.getStringID(), false, e.getModifiers());
          regionUnderCursor = null;
          repaint(r.x, r.y, r.width+1, r.height+1);
      } else if ((selectedRegion != null) && (regionUnderCursor == null)){
          // save new region and highlighted it.
          regionUnderCursor = selectedRegion;
          regionUnderCursor.performEnter(false);
          sendNewActionEvent(regionUnderCursor.getStringID(), true, e.getModifiers());
          // Force repainting for new highlighted state.
          Rectangle r = regionUnderCursor.getBoundingRectangle();
          repaint(r.x, r.y, r.width+1, r.height+1);
      } else if ((selectedRegion != null) && (regionUnderCursor != null) && (regionUnderCursor != selectedRegion)) {
          // Close current region and open new one.
          regionUnderCursor.performExit(false);
          sendNewActionEvent(regionUnderCursor.getStringID(), false, e.getModifiers());
          Rectangle r = regionUnderCursor.getBoundingRectangle();
          repaint(r.x, r.y, r.width+1, r.height+1);
          // Now open newly found region.
          regionUnderCursor = selectedRegion;
          regionUnderCursor.performEnter(false);
          sendNewActionEvent(regionUnderCursor.getStringID(), true, e.getModifiers());
          r = regionUnderCursor.getBoundingRectangle();
          repaint(r.x, r.y, r.width+1, r.height+1);
      }
      
      // Attempt to get resizeable region near mouse pointer.
      // Define new cursor to better UI support depending on
      // checking results.
      ImageMapRegion draggableRegion = getResizeableRegionUnder(e.getPoint());
      if (draggableRegion != null) {
          setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
      } else {
          // Restore system one.
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
  }

  //Custom paint method.
  public void paint(Graphics g) {
      // Paint preset list of image map regions (or repaint selected ones).
      for (int i=0; i<imageRegions.size(); i++) {
          ((ImageMapRegion)imageRegions.elementAt(i)).paint(g, true /*selectedToo*/);
      }
      
    
      // Define according to the drawmode and points some custom shapes.
      // Define local shape-specific parameters..
      int currentCircleRadius;
      if (currentDrawingMode == dmCircle) {
          if ((currentCirclePoint != null) && (currentCircleCenter != null)) {
              currentCircleRadius = calculateDistance(currentCircleCenter, currentCirclePoint);
              g.setColor(defaultInvisibleHighlightColor);
              g.drawOval(currentCircleCenter.x - currentCircleRadius, currentCircleCenter.y - currentCircleRadius,
                         currentCircleRadius << 1, currentCircleRadius << 1);
          }
      } else if (currentDrawingMode == dmPolygon) {
          if ((currentPolygonPoint != null) && (currentPolygonPoints.size() > 0)) {
              Point currentPoint, nextPoint;
              for (int i=0; i<currentPolygonPoints.size(); i++) {
                  currentPoint = (Point)currentPolygonPoints.elementAt(i);
                  // The last stored vertex is joined to currentPolygonPoint, the live pointer
                  // position, which gives the rubber-band segment.
                  nextPoint = (i == currentPolygonPoints.size() - 1) ? (currentPolygonPoint) : (Point)(currentPolygonPoints.elementAt(i + 1));
                  g.setColor(defaultInvisibleHighlightColor);
                  g.drawLine(currentPoint.x, currentPoint.y, nextPoint.x, nextPoint.y);
              }
          }
      } else if (currentDrawingMode == dmRectangle) {
          if ((currentRectanglePoint == null) || (currentRectanglePoint == null))
              return;

          Rectangle rectangle = getNormalizedRectangle(currentRectanglePoint, currentRectangleOrigin);
          g.setColor(defaultInvisibleHighlightColor);
          g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
      }
  }
    
    // Getters and setters.
    public String getSelectedRegionID() {
        return currentSelectedRegionStringID;
    }
    public int getCopyingOffset() {
      return copyingOffset;
    }
    public int getDraggingOffset() {
      return draggingOffset;
    }
    public int getMinimalLinearLength() {
      return minimalLinearLength;
    }
    public Color getDefaultMoveHighlightColor() {
      return defaultMoveHighlightColor;
    }
    public Color getDefaultClickHighlightColor() {
        return defaultClickHighlightColor;
    }

    public Color getDefaultSimpleHighlightColor() {
        return defaultSimpleHighlightColor;
    }
    public Color getDefaultInvisibleHighlightColor() {
        return defaultInvisibleHighlightColor;
    }
    public boolean getDefaultVisible() {
        return defaultVisible;
    }
    public boolean getDefaultDrawFilled()  {
      return defaultDrawFilled;
    }
    public boolean getDefaultRespondingToMouseMove() {
      return defaultRespondingToMouseMove;
    }
    public boolean getDefaultRespondingToMouseClick() {
      return defaultRespondingToMouseClick;
    }
    public boolean getDefaultChangingStateOnMouseClick() {
        return defaultChangingStateOnMouseClick;
    }

    public void setCopyingOffset(int offset) {
        copyingOffset = offset;
    }

    public void setDraggingOffset(int offset) {
        draggingOffset = offset;
    }

    public void setMinimalLinearLength(int length) {
        minimalLinearLength = length;
    }

    public void setDefaultMoveHighlightColor(Color moveHighlightColor) {
        defaultMoveHighlightColor = moveHighlightColor;
    }

    public void setDefaultClickHighlightColor(Color clickHighlightColor) {
        defaultClickHighlightColor = clickHighlightColor;
    }

    public void setDefaultSimpleHighlightColor(Color simpleHighlightColor) {
        defaultSimpleHighlightColor = simpleHighlightColor;
    }

    public void setDefaultInvisibleHighlightColor(Color invisibleHighlightColor) {
        defaultInvisibleHighlightColor = invisibleHighlightColor;
    }

    public void setDefaultVisible(boolean visible) {
        defaultVisible = visible;
    }

    public void setDefaultDrawFilled(boolean drawFilled) {
        defaultDrawFilled = drawFilled;
    }

    public void setDefaultRespondingToMouseMove(boolean respondingToMouseMove) {
      defaultRespondingToMouseMove = respondingToMouseMove;
    }

    public void setDefaultRespondingToMouseClick(boolean respondingToMouseClick) {
        defaultRespondingToMouseClick = respondingToMouseClick;
    }

    public void setDefaultChangingStateOnMouseClick(boolean changingStateOnMouseClick) {
        defaultChangingStateOnMouseClick = changingStateOnMouseClick;
    }

    /**
     * Goes through selectRegion, so the previous selection is unselected and both regions are
     * repainted.
     */
    public void setSelectedRegionID(String id) {
        selectRegion(id);
    }

    /**
     * Called right after each shape is added, with that shape's id.
     */
    private void setDefaultRegionProperties(String regionID) {
        setRegionMoveHighlightColor(regionID, defaultMoveHighlightColor);
        setRegionClickHighlightColor(regionID, defaultClickHighlightColor);
        setRegionSimpleHighlightColor(regionID, defaultSimpleHighlightColor);
        setRegionInvisibleHighlightColor(regionID, defaultInvisibleHighlightColor);
        setRegionVisible(regionID, defaultVisible);
        setRegionDrawFilled(regionID, defaultDrawFilled);
        setRegionRespondingToMouseMove(regionID, defaultRespondingToMouseMove);
        setRegionRespondingToMouseClick(regionID, defaultRespondingToMouseClick);
    }

    // Utility methods.
    // Find a parameters of rectangle that is determined by the specified points.
    private Rectangle getNormalizedRectangle(Point a, Point b) {
        // Calculate sizes.
        int rectangleWidth = Math.abs(a.x - b.x);
        int rectangleHeight = Math.abs(a.y - b.y);
        // Calculate origin of the rectangle.
        int rectangleOriginX = Math.min(a.x, b.x);
        int rectangleOriginY = Math.min(a.y, b.y);
        return new Rectangle(rectangleOriginX, rectangleOriginY, rectangleWidth, rectangleHeight);
    }
  
    // Finds a distance between two specified points.
    private int calculateDistance(Point a, Point b) {
        // The result is truncated, not rounded: (0, 0) to (3, 4) gives 5, and (0, 0) to (1, 1)
        // gives 1.
        return (int)Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
    }

    // Unsets the selected state of the specified region.
    private void unselectRegion(String stringID) {
        if (stringID != null) {
            ImageMapRegion selectedRegion = getRegion(stringID);
            if (selectedRegion != null) {
                selectedRegion.setSelected(false);
                Rectangle r = selectedRegion.getBoundingRectangle();
                repaint(r.x, r.y, r.width + 1, r.height + 1);
            }
        }
    }

    /**
     * The previous selection is always unselected first, and null only clears it. The id is stored
     * even when no region has it.
     */
    private void selectRegion(String stringID) {
        // Unselect last selected region if exists.
        unselectRegion(currentSelectedRegionStringID);
        if (stringID != null) {
            // Find new region to be selected and paint it selected.
            ImageMapRegion selectedRegion = getRegion(stringID);
            if (selectedRegion != null) {
                selectedRegion.setSelected(true);
                Rectangle r = selectedRegion.getBoundingRectangle();
                repaint(r.x, r.y, r.width + 1, r.height + 1);
            }
        }
        currentSelectedRegionStringID = stringID;
    }

    // Move selected region iff the one is present and has been selected.
    private void moveSelectedRegion() {
        // Check if any seleted region exists.
        if (currentSelectedRegionStringID != null) {
            // Get this region and change it state.
            ImageMapRegion selectedRegion = getRegion(currentSelectedRegionStringID);
            if (selectedRegion != null) {
                // Clear dragged region.
                Rectangle r = selectedRegion.getBoundingRectangle();
                repaint(r.x, r.y, r.width + 1, r.height + 1);
                // The delta is between consecutive drag events. mousePressed seeds both drag
                // points with the press position, so the first drag moves the region by its
                // distance from the press.
                int deltaX = currentDragPoint.x - lastDragPoint.x;
                int deltaY = currentDragPoint.y - lastDragPoint.y;
                selectedRegion.moveRegion(deltaX, deltaY);
                r = selectedRegion.getBoundingRectangle();
                repaint(r.x, r.y, r.width + 1, r.height + 1);
            }
        }
    }
    
    // Resize selected region iff the one is present and has been selected.
    private void resizeSelectedRegion() {
        // Now resize this region.
        if (currentSelectedRegionStringID != null) {
            // Get this region and change it state.
            ImageMapRegion selectedRegion = getRegion(currentSelectedRegionStringID);
            if (selectedRegion != null) {
                // Clear dragged region.
                Rectangle r = selectedRegion.getBoundingRectangle();
                repaint(r.x, r.y, r.width + 1, r.height + 1);

                // Shifting the pointer by the offset saved at press time keeps the grabbed corner
                // the same distance from the pointer for the whole drag. Example: a corner at
                // (110, 80) pressed at (107, 78) gives an offset of (3, 2), so dragging to (150,
                // 120) asks for a corner at (153, 122). This changes currentDragPoint in place,
                // and that shifted point becomes lastDragPoint on the next drag event.
                currentDragPoint.x += draggedCornerOffsetX;
                currentDragPoint.y += draggedCornerOffsetY;
                selectedRegion.resizeRegion(currentDragPoint, minimalLinearLength);
                // Repaint.
                r = selectedRegion.getBoundingRectangle();
                repaint(r.x, r.y, r.width + 1, r.height + 1);
            }
        }
    }

    // Finds a selected, non-polygonal region whose bottom-right corner is near the specified point.
    private ImageMapRegion getResizeableRegionUnder(Point currentPoint) {
        // Check corners of selected shape, if there, then we can resize it.
        for (int i=0; i<imageRegions.size(); i++) {
            ImageMapRegion currentRegion = (ImageMapRegion)imageRegions.elementAt(i);
            if (ableResizeRegion(currentRegion, currentPoint)) {
                // Shape 2 is a polygon, which cannot be resized.
                if (currentRegion.getRegionShape() != 2)
                    return currentRegion;
            }
        }
        return null;
    }

    // Determines if there is a region that can be resized at specified point.
    private boolean ableResizeRegion(ImageMapRegion region, Point currentPoint) {
        // Only a selected region whose shape is not 2 can be resized.
        if ((region != null) && (region.isSelected()) && (region.getRegionShape() != 2)) {
            Rectangle r = region.getBoundingRectangle();
            Point rightBottomPoint = new Point(r.x + r.width, r.y + r.height);
            // The hot zone is a square of side 2 * draggingOffset + 1 centred on the corner. With
            // the default 5 and a corner at (110, 80), x must lie in 105..115 and y in 75..85.
            if ((currentPoint.x >= rightBottomPoint.x - draggingOffset) &&
                (currentPoint.x <= rightBottomPoint.x + draggingOffset) &&
                (currentPoint.y >= rightBottomPoint.y - draggingOffset) &&
                (currentPoint.y <= rightBottomPoint.y + draggingOffset))
                return true;
        }
        return false;
    }
}
