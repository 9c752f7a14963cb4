/*
 * Shows HTML-like text in an MTLabel by parsing it with MHTMLParser into a chain of MHTMLBlock
 * objects headed by startBlock, laying the chain out with prepareBlock in reparse and painting it
 * clipped to the document area. Scrolling comes from an optional internal vertical scroll bar,
 * section jumps, paging events, the mouse wheel and a ticker thread, and each of these moves the
 * offsets held by startBlock. Gap blocks for fill-in-the-blank text are kept in gapList, and
 * MAWTEvents handled in react read and write the current gap. setText rebuilds the block chain and
 * the link, gap and section lists, and appendText extends them. Changes of size or bounds call
 * reparse, then showVerticalScrollBarIfNeeded, then repaint, in that order, because the bar's
 * range depends on the heights the layout has just computed.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.xml.MHTMLBlock;
import com.talsatra.xml.MHTMLParser;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

public class MTHTML extends MTLabel
        implements ComponentListener, AdjustmentListener, MouseMotionListener,
        ActionListener, KeyListener
{
    static final long serialVersionUID = -525775096957176359L;

    /**
     * Head of the parsed block chain, whose y and x offsets hold the scroll position. Null means
     * the text has not been parsed yet, and paint, getMaxHeight and getMaxWidth then parse it on
     * demand with setText(getText()).
     */
    protected transient MHTMLBlock startBlock;
    protected transient Image image;
    protected transient boolean shouldReparse;

    // blocks that carry links
    protected transient Vector linkList;

    // gap blocks (fill-in-the-blank)
    protected transient Vector gapList;
    // data attached to gap blocks
    protected transient Hashtable gapObjects;
    /**
     * Gap the gap events act on. It is set from the press point through setLastDropScreenLocation
     * or by text match in setCurrentBlock, and it is always the first block of a run of split gap
     * blocks, so it stays a stable key into gapObjects.
     */
    protected transient MHTMLBlock currentGapBlock;

    // section references (similar to: <A HREF="#reference">text</A> ...
    // <A NAME="reference">)
    protected transient Vector sectionList;
    /**
     * Index into sectionList of the section shown while section scrolling mode is on. setText and
     * setSectionScrollingMode reset it to 0, and gotoSection moves it.
     */
    protected transient int currentSectionIndex;

    /**
     * When true, setText, appendText, setDocumentBounds and componentResized skip layout, scroll
     * bar sizing and repaint, which a caller can use to batch several changes before one REPARSE.
     */
    protected transient boolean shouldSkipReparse;

    /**
     * Cursor saved before the hand cursor is shown over a link. resetCursor restores it and clears
     * it, so only the cursor from before the first hover is kept.
     */
    protected transient Cursor oldCursor;
    /**
     * Set by getRealDocumentBounds when the stored width is negative, that is, measured from the
     * right edge. setRealDocumentBounds reads it to turn a real width back into that inset form.
     */
    protected transient boolean isInsetsLeftMode;
    protected transient boolean isInsetsRightMode;
    /**
     * While true, showVerticalScrollBarIfNeeded keeps the bar's value instead of moving it back to
     * the top. appendText sets it around its call so that it can jump to the end instead.
     */
    protected transient boolean isJumpToBeginDisabled;
    /**
     * Stays false until paint has pushed the scroll bar colors onto an existing bar. The color
     * setters and the creation of a new bar clear it so the next paint applies the colors again.
     */
    protected transient boolean isNotFirstPass;

    /**
     * Caret for markable mode. cursorPosition is a character index inside a text block, or 0 or 1
     * for the left or right side of a non-text block.
     */
    protected transient MHTMLBlock cursorBlock;
    protected transient int cursorPosition;

    /**
     * Only when true do mouse presses move the caret, and paint draws the caret only if the
     * component is also active.
     */
    protected boolean isMarkable = false;
    /**
     * Text area set by the user, or null for the whole interior inside the border. A negative
     * width or height is stored as it is and resolved against the current size by
     * getRealDocumentBounds.
     */
    protected Rectangle documentBounds;
    protected Rectangle oldDocumentBounds;
    protected boolean isVerticalScrollBarEnabled = false;
    protected boolean isSectionScrollingMode = false;
    /**
     * Exists only while isVerticalScrollBarEnabled is true and is null otherwise, which is why
     * each use checks it first.
     */
    protected MTScrollBarIntern verticalScrollBar;

    /**
     * Width the bar is given and the room it takes from the text area when shown.
     */
    protected int scrollbarButtonWidth = 15;
    /**
     * Unit step of the bar. The block step is five times this value, and both are applied only
     * when the bar is created.
     */
    protected int scrollbarUnitIncrement = 10;

    protected Color scrollBarForeground = Color.lightGray;
    protected Color scrollBarBackground = Color.gray;

    /**
     * 0 stops the ticker, 1 scrolls vertically through the y offset, and 2 scrolls horizontally
     * through the x offset. setTickerMode accepts only 0 to 2.
     */
    protected int tickerMode = 0;
    /**
     * Pixels moved per ticker step. The sign sets the direction, and 0 keeps startTicker from
     * starting a thread.
     */
    protected int tickerIncrement = 5;
    /**
     * Milliseconds slept between ticker steps. setTickerDelay keeps it at least 1.
     */
    protected int tickerDelay = 200 ;

    /**
     * Identity of the ticker that may run. The ticker loop continues only while
     * Thread.currentThread() equals this field, so clearing or replacing it ends the old ticker.
     */
    protected transient Thread tickerThread;
    protected transient boolean isTickerRunning;
    /**
     * Set when the ticker ended because the component became invisible, or by finalizeComponent
     * when a ticker was running. paint restarts the ticker while it is set.
     */
    protected transient boolean restartTicker;
    protected boolean isSilent = false;
    /**
     * Passed to prepareBlock on every layout. It also changes which blocks the caret keys skip.
     */
    protected boolean isTagMode = false;

    /**
     * Registers itself for resize and mouse motion events. The key listener is added later, in
     * applyConfiguration.
     */
    public MTHTML()
    {
        mvcomponent.addComponentListener(this);
        mvcomponent.addMouseMotionListener(this);
        set3D(true);// we need to set a border by default
        setFocusTraversable(true);
    }

    /**
     * Restarts the ticker after the superclass validation, but only for modes 1 and 3. Other modes
     * leave a running ticker untouched.
     */
    public void validate(int mode)
    {
        super.validate(mode);
        if(mode == 1 || mode == 3)
            startTicker();
    }

    /**
     * Paints in a fixed order: scroll bar colors, ticker restart, background, lazy parse, blocks
     * inside a clip, and then the border drawn over everything.
     */
    public void paint(Graphics gr)
    {
        if(isNotFirstPass == false)
        {// apply the scrollbar colors once the scrollbar exists
            // A null background puts both bar colors back to their defaults before they are
            // applied.
            if(scrollBarBackground == null)
            {
                scrollBarForeground = Color.lightGray;
                scrollBarBackground = Color.gray;
            }
            if(verticalScrollBar != null)
            {
                // The flag is set only once a bar exists, so the colors are tried again on every
                // paint until the bar has been created.
                isNotFirstPass = true;
                verticalScrollBar.setForeground(scrollBarForeground);
                verticalScrollBar.setBackground(scrollBarBackground);
            }
        }
        if(restartTicker)
            startTicker();// the ticker stopped while the component was invisible

        Dimension size = getSize();
        int border_width = 0;
        // Only a visible bar takes width away from the content. A hidden bar counts as 0.
        int scroll_width = (verticalScrollBar != null && verticalScrollBar.isVisible() == true) ? verticalScrollBar.getSize().width : 0;
        Rectangle documentBounds = getRealDocumentBounds();

        if(is3D())
            border_width = globalBorderWidth;

        // A running transformer takes precedence over the background image. The image fills the
        // interior left of the bar, so a 200x100 component with border 2 and a 15-pixel bar gives
        // width 200-1-4-15=180 and height 100-1-4=95.
        if(currentTransformer != null && currentTransformer.performer != null)
            currentTransformer.paint(gr);
        else if(images != null && actualimage >= 0)
            images[actualimage].paint(gr, border_width, border_width, size.width - 1 - border_width * 2 - scroll_width, size.height - 1 - border_width * 2, mvcomponent);

        // parse the text on demand
        try
        {
            if(startBlock == null)
                setText(getText());

            if(startBlock != null)
            {
                Rectangle bounds = gr.getClipBounds();
                // A Graphics without a clip returns null here, so the whole component area, moved
                // to the origin, is used instead.
                if(bounds == null)
                {// just to avoid null
                    bounds = mvcomponent.getBounds();
                    bounds.y = 0;
                    bounds.x = 0;
                }
                // Interior minus the border and the bar, cut down to the caller's clip and then to
                // the document bounds, so blocks never draw over the border or the bar. Example:
                // 200x100 with border 2 and a 15-pixel bar gives (2,2,181,96) before the cuts.
                Rectangle s_bounds = new Rectangle();
                s_bounds.width = size.width - scroll_width - border_width - border_width;
                s_bounds.height = size.height - border_width - border_width;
                s_bounds.x = border_width;
                s_bounds.y = border_width;
                s_bounds = s_bounds.intersection(bounds);// parent's clip area
                if(documentBounds != null)
                    gr.setClip(s_bounds.intersection(documentBounds));
                else
                    gr.setClip(s_bounds);

                // With no caret yet, the caret starts at the beginning of the document.
                if(cursorBlock == null)
                {
                    cursorBlock = startBlock;
                    cursorPosition = 0;
                }

                if(isActive == true && isMarkable == true)
                    startBlock.paint(gr, cursorBlock, cursorPosition);
                else
                    startBlock.paint(gr, null, 0);

                // The caller's clip is put back so that the border below is not cut off by the
                // text clip.
                gr.setClip(bounds);
            }
        }
        catch(Exception exc) { exc.printStackTrace(); }
        if(is3D())
        {
            // A border thicker than one pixel is drawn as nested 3D rectangles in the background
            // color, one per pixel of width. A one-pixel border uses the foreground color.
            if(border_width > 1)
            {
                gr.setColor(mvcomponent.getBackground());
                for(int i = 0; i < border_width; i++)
                    gr.draw3DRect(i, i, size.width - i * 2 - 1, size.height - i * 2 - 1, isEmbossed());
            }
            else
            {
                gr.setColor(mvcomponent.getForeground());
                gr.draw3DRect(0, 0, size.width - 1, size.height - 1, isEmbossed());
            }
        }
    }

    // reparse takes some time so use only when needed
    public void reparse()
    {
        // Lays out the whole chain from startBlock and does nothing when the text is not parsed.
        reparse(startBlock);
    }

    /**
     * Lays out the chain from block onward into either the interior inside the border or the
     * resolved document bounds, narrowed by a visible bar in both cases. Each call starts
     * prepareBlock with new empty hashtables, and any Throwable from the layout is swallowed.
     */
    public void reparse(MHTMLBlock block)
    {
        if(block != null)
        {
            try
            {
                Rectangle documentBounds = getRealDocumentBounds();
                int border_width = 0;
                int scroll_width = (verticalScrollBar != null && verticalScrollBar.isVisible() == true) ? verticalScrollBar.getSize().width : 0;
                if(is3D())
                    border_width = globalBorderWidth;

                if(documentBounds == null)
                    block.prepareBlock(new Hashtable(), new Hashtable(), border_width, border_width, getSize().width - border_width - border_width - scroll_width, getSize().height - border_width - border_width, 0, isTagMode);
                else
                    block.prepareBlock(new Hashtable(), new Hashtable(), documentBounds.x, documentBounds.y, documentBounds.width - scroll_width, documentBounds.height, 0, isTagMode);
            } catch(Throwable e){}
        }
    }

    /**
     * Chooses the content height, which is either the whole document or only the current section
     * in section mode. The bar is hidden when that height fits the text area; otherwise the bar is
     * placed against the right edge of the text area with a range covering the content.
     */
    public void showVerticalScrollBarIfNeeded()
    {
        Rectangle documentBounds = getRealDocumentBounds();
        if(verticalScrollBar != null)
        {
            int beginSectionY = -1;
            int endSectionY = -1;
            // Section mode needs at least two sections. endSectionY -2 marks the last section,
            // whose end is the document end. Example: sections at y 0, 300 and 700 with a total
            // height of 900 give, for index 1, begin 300 and end 700; for index 2, begin 700 and
            // end -2.
            if(isSectionScrollingMode == true && sectionList != null && sectionList.size() > 1)
            {
                beginSectionY = ((MHTMLBlock)sectionList.elementAt(currentSectionIndex)).y;
                if(currentSectionIndex + 1 < sectionList.size())
                    endSectionY = ((MHTMLBlock)sectionList.elementAt(currentSectionIndex + 1)).y;
                else
                    endSectionY = -2;
            }
            Rectangle bounds = mvcomponent.getBounds();
            int border_width = 0;
            if(is3D())
                border_width = globalBorderWidth;
            if(documentBounds == null)
            {
                bounds.x = border_width;
                bounds.y = border_width;
                bounds.width -= (border_width + border_width);
                bounds.height -= (border_width + border_width);
            }
            else
                bounds = new Rectangle(documentBounds);
            int maxHeight_tmp = getMaxHeight();
            int maxHeight;

            // Example continued: index 1 gives 700-300=400, and the last section gives
            // 900-700=200. Without sections the total height is used.
            if(endSectionY == -1)
                maxHeight = maxHeight_tmp;
            else if(endSectionY == -2)
                maxHeight = maxHeight_tmp - beginSectionY;
            else
                maxHeight = endSectionY - beginSectionY;

            // Turns endSectionY into an absolute position again, so that for the last section
            // 200+700=900.
            if(beginSectionY != -1)
                endSectionY = maxHeight + beginSectionY;

            // The content fits, so the bar is hidden and its range collapses to nothing.
            if(bounds.height - maxHeight >= 0)
            {
                verticalScrollBar.setVisible(false);
                verticalScrollBar.setMaximum(verticalScrollBar.getMinimum());
            }
            else
            {
                // The bar goes just right of the text area, and the space left up to the component
                // edge is used as its width, capped at scrollbarButtonWidth.
                int left = bounds.x + bounds.width;
                int top = bounds.y;
                Dimension size = getSize();
                int width = size.width - left;
                int height = bounds.height;
                if(width > scrollbarButtonWidth)
                        width = scrollbarButtonWidth;
                else if(width < scrollbarButtonWidth)
                {
                    // Example: a 200-wide component with border 2 and no document bounds has
                    // bounds.x 2 and width 196, so left is 198 and width is 2. The width becomes
                    // 196+(2-15-2)=181, and the bar sits at 183 with width 15, ending inside the
                    // border.
                    documentBounds = new Rectangle(bounds);
                    documentBounds.width += (width - scrollbarButtonWidth - border_width);
                    // reparse leaves room only for a visible bar, so the bar is shown at its width
                    // first and the text is narrowed on this layout too.
                    verticalScrollBar.setSize(scrollbarButtonWidth, height);
                    verticalScrollBar.setVisible(true);
                    reparse();// reprocess the blocks so that the height is up to date
                    maxHeight = getMaxHeight();
                    // The layout just changed the block positions, so the section limits are read
                    // again. For the last section the end becomes the new total height.
                    if(beginSectionY != -1)
                    {
                        beginSectionY = ((MHTMLBlock)sectionList.elementAt(currentSectionIndex)).y;
                                        if(currentSectionIndex + 1 < sectionList.size())
                            endSectionY = ((MHTMLBlock)sectionList.elementAt(currentSectionIndex + 1)).y;
                        else
                            endSectionY = maxHeight;
                    }
                                width = scrollbarButtonWidth;
                        left = documentBounds.x + documentBounds.width;
                }
                verticalScrollBar.setLocation(left, top);
                verticalScrollBar.setSize(width, height);
                // Example for the middle section with a text area 196 high: minimum 300 and
                // maximum 700-196=504, and unless disabled the value jumps to the start of the
                // section.
                if(beginSectionY != -1)
                {
                    if(isJumpToBeginDisabled == false)
                        verticalScrollBar.setValue(beginSectionY);
                    verticalScrollBar.setMinimum(beginSectionY);
                    verticalScrollBar.setMaximum(endSectionY - bounds.height);
                }
                else
                {
                    // Without sections the range starts at the top of the text area, bounds.y, and
                    // the maximum is the total height minus the visible height.
                    if(isJumpToBeginDisabled == false)
                        verticalScrollBar.setValue(top);
                    verticalScrollBar.setMinimum(top);
                    verticalScrollBar.setMaximum(maxHeight - bounds.height);
                }
                verticalScrollBar.setVisible(true);
            }
        }
    }

    public void setTagMode(boolean isTagMode)
    {
        // The layout depends on the flag, so it is laid out again only when the value actually
        // changes.
        if(this.isTagMode != isTagMode)
        {
            this.isTagMode = isTagMode;
            reparse();
            repaint();
        }
    }

    public boolean isTagMode()
    {
        return isTagMode;
    }

    public void setSilent(boolean isSilent)
    {
        this.isSilent = isSilent;
    }

    public boolean isSilent()
    {
        return isSilent;
    }

    public void setTickerMode(int mode)
    {
        // An out-of-range mode is ignored, but the ticker is still restarted with the current
        // settings.
        if(mode > -1 && mode < 3)
            tickerMode = mode;
        startTicker();
    }

    public int getTickerMode()
    {
        return tickerMode;
    }

    public void setTickerDelay(int delay)
    {
        if(delay < 1)
            tickerDelay = 1;
        else
            tickerDelay = delay;
        startTicker();
    }

    public int getTickerDelay()
    {
        return tickerDelay;
    }

    public void setTickerIncrement(int increment)
    {
        // No range check. 0 makes startTicker stop the ticker without starting a new one.
        tickerIncrement = increment;
        startTicker();
    }

    public int getTickerIncrement()
    {
        return tickerIncrement;
    }

    public void setText(String text)
    {
        // The ticker is stopped first so that it never moves offsets on a chain that is being
        // replaced.
        stopTicker();
        // Captured before the text changes and written back below with setRealDocumentBounds,
        // which turns the bounds into their stored, possibly inset, form for the current size.
        Rectangle documentBounds = getRealDocumentBounds();
        super.setText(text);
        text = getText();
        // The parser gets the translated text from the superclass, while getText keeps the
        // untranslated text.
        String local_text = getTranslatedText();
        MHTMLParser parser = new MHTMLParser(local_text, mvcomponent);
        parser.setSilent(isSilent);
        parser.addActionListener(this);// needed for image requests
        startBlock = parser.parseHTML();
        // A new parse invalidates the caret, the data attached to gaps and the section position,
        // so all three are reset.
        cursorBlock = null;
        cursorPosition = 0;
        linkList = parser.getLinkList();
    // gaps
        gapList = parser.getGapList();
        gapObjects = null;
        sectionList = parser.getSectionList();
        currentSectionIndex = 0;
        // With skipping on, only the parse happens. Layout, the scroll bar and painting wait for a
        // later call.
        if(shouldSkipReparse == false)
        {
            setRealDocumentBounds(documentBounds);
            reparse();
            showVerticalScrollBarIfNeeded();
            repaint();
        }
        parser.removeActionListener(this);
        startTicker();
    }

    public void appendText(String text)
    {
        stopTicker();

        Rectangle documentBounds = getRealDocumentBounds();
        // Only the new part is translated and parsed. The stored text below gets the untranslated
        // part appended.
        String local_text = getTranslation(text, "Text");
        MHTMLParser parser = new MHTMLParser(local_text, mvcomponent);
        parser.setSilent(isSilent);

        parser.addActionListener(this);// needed for image requests
    // get the last block
        MHTMLBlock lastBlock = startBlock;
        // Walks to the tail of the chain so that the parser links the new blocks after the last
        // existing one.
        if(lastBlock != null)
            for(; lastBlock.nextBlock != null; lastBlock = lastBlock.nextBlock);

        MHTMLBlock block = parser.parseHTML(lastBlock);
        // When nothing was parsed before, the new blocks become the whole document and the caret
        // starts again.
        if(startBlock == null)
        {
            startBlock = block;
            cursorBlock = null;
            cursorPosition = 0;
        }
    // concatenate the vectors
        if(linkList == null)
            linkList = parser.getLinkList();
        else
            linkList = (Vector)Tools.concatenate(linkList, parser.getLinkList());
    // gaps
        if(gapList == null)
            gapList = parser.getGapList();
        else
            gapList = (Vector)Tools.concatenate(gapList, parser.getGapList());
        if(sectionList == null)
            sectionList = parser.getSectionList();
        else
            sectionList = (Vector)Tools.concatenate(sectionList, parser.getSectionList());

        String old_text = getText();
        if(old_text == null)
            old_text = "";
        // Sets the field directly instead of calling setText, which would parse the whole text
        // again.
        this.text = old_text + text;
        if(shouldSkipReparse == false)
        {
            setRealDocumentBounds(documentBounds);
            // Lays out only from the block the parser returned, so the existing blocks keep their
            // positions.
            reparse(block); // reparse just the appended text
            // The flag stops showVerticalScrollBarIfNeeded from moving the bar back to the top,
            // and the bar is then moved to its maximum so that the appended text is in view.
            isJumpToBeginDisabled = true;
            showVerticalScrollBarIfNeeded();// scrollbar jumps to end of text
            if(verticalScrollBar != null)
                verticalScrollBar.setValue(verticalScrollBar.getMaximum());
            isJumpToBeginDisabled = false;
        }
        repaint();
        parser.removeActionListener(this);
        startTicker();
    }

    public void setDocumentBounds(Rectangle documentBounds)
    {
        // A copy is stored so that later changes to the caller's Rectangle have no effect.
        if(documentBounds == null)
            this.documentBounds = null;
        else
            this.documentBounds = new Rectangle(documentBounds);
        // Called for its side effect of refreshing the inset flags from the new bounds. The
        // returned rectangle is not needed.
        documentBounds = getRealDocumentBounds();
        if(shouldSkipReparse == false)
        {
            reparse();
            showVerticalScrollBarIfNeeded();
            repaint();
        }
    }

    public Rectangle getDocumentBounds()
    {
        if(documentBounds == null)
            return null;
        return new Rectangle(documentBounds);
    }

    public void setDocumentBoundsData(Object data)
    {
        // Needs all four keys, whose values are parsed with toString and Integer.parseInt. A
        // missing key throws NullPointerException and a non-number throws NumberFormatException. A
        // zero width or height means no document bounds.
        if(data instanceof Hashtable)
        {
            int x = Integer.parseInt(((Hashtable)data).get("x").toString());
            int y = Integer.parseInt(((Hashtable)data).get("y").toString());
            int width = Integer.parseInt(((Hashtable)data).get("width").toString());
            int height = Integer.parseInt(((Hashtable)data).get("height").toString());
            if(width == 0 || height == 0)
                setDocumentBounds(null);
            else
                setDocumentBounds(new Rectangle(x, y, width, height));
        }
    }

    public Object getDocumentBoundsData()
    {
        // Returns the stored bounds, negative insets included, as strings. Null is written as all
        // zeros, which setDocumentBoundsData maps back to null.
        Hashtable ret = new Hashtable();
        if(documentBounds != null)
        {
            ret.put("x", ""+documentBounds.x);
            ret.put("y", ""+documentBounds.y);
            ret.put("width", ""+documentBounds.width);
            ret.put("height", ""+documentBounds.height);
        }
        else
        {
            ret.put("x", "0");
            ret.put("y", "0");
            ret.put("width", "0");
            ret.put("height", "0");
        }
        return ret;
    }

    public int getMaxHeight()
    {
        // Parses on demand, and returns 0 when there is no text at all.
        if(startBlock == null && getText() != null)
            setText(getText());
        if(startBlock != null)
            return startBlock.getMaxHeight();
        return 0;
    }

    /**
     * Widest right edge over all blocks, not counting the trailing spaces of text blocks. Example:
     * a block at x 10 that is 80 wide with text "ab  " and a space width of 4 gives 90-8=82.
     */
    public int getMaxWidth()
    {
        if(startBlock == null && getText() != null)
            setText(getText());
        if(startBlock == null)
            return 0;

        int max_width = 0;
        MHTMLBlock block = startBlock;
        do
        {
            int width = block.x + block.width;
            // Image blocks always count with their full width.
            if(block.image == null)
            {
                String block_text = block.getText();
                int last_index = block_text.length() - 1;
                FontMetrics fm = mvcomponent.getFontMetrics(block.getFont());
                int space_width = fm.stringWidth(" ");
                for(int i = last_index; i >= 0; i--)
                {
                    if(block_text.charAt(i) == ' ')
                        width -= space_width;
                    else
                        break;
                }
            }
            if(width > max_width)
                max_width = width;
            block = block.nextBlock;
        }
        while(block != null);
        return max_width;
    }

    public void setShouldSkipReparse(boolean shouldSkipReparse)
    {
        this.shouldSkipReparse = shouldSkipReparse;
    }

    public boolean getShouldSkipReparse()
    {
        return shouldSkipReparse;
    }

    public void setVerticalScrollBarEnabled(boolean isVerticalScrollBarEnabled)
    {
        if(isVerticalScrollBarEnabled == this.isVerticalScrollBarEnabled)
            return;

        this.isVerticalScrollBarEnabled = isVerticalScrollBarEnabled;
        Rectangle documentBounds = getRealDocumentBounds();
        // The new bar starts hidden and is shown only by a later call of
        // showVerticalScrollBarIfNeeded, for example after a resize or a new text.
        if(isVerticalScrollBarEnabled == true)
        {
            verticalScrollBar = new MTScrollBarIntern();
            verticalScrollBar.setVisible(false);
            verticalScrollBar.setTransparent(isTransparent());
            verticalScrollBar.setTriangleHeight(5);
            verticalScrollBar.setUnitIncrement(scrollbarUnitIncrement);
            verticalScrollBar.setBlockIncrement(scrollbarUnitIncrement * 5);
            ((Container)mvcomponent).add(verticalScrollBar);
            verticalScrollBar.addAdjustmentListener(this);
            verticalScrollBar.initializeMouseWheel();
            isNotFirstPass = false;// colors get applied on the next paint
        }
        else
        {
            ((Container)mvcomponent).remove(verticalScrollBar);
            verticalScrollBar.removeAdjustmentListener(this);
            verticalScrollBar = null;
            setRealDocumentBounds(documentBounds);
        }
    }

    public boolean isVerticalScrollBarEnabled()
    {
        return isVerticalScrollBarEnabled;
    }

    public void setSectionScrollingMode(boolean isSectionScrollingMode)
    {
        // Only resets the section position. The bar is not laid out again until the next layout
        // call.
        this.isSectionScrollingMode = isSectionScrollingMode;
        currentSectionIndex = 0;
    }

    public boolean isSectionScrollingMode()
    {
        return isSectionScrollingMode;
    }

    public void setScrollBarForeground(Color color)
    {
        scrollBarForeground = color;
        // Makes paint apply the new color to the bar.
        isNotFirstPass = false;
        repaint(); // paint applies the colors
    }
    public Color getScrollBarForeground()
    {
        return scrollBarForeground;
    }
    public void setScrollBarBackground(Color color)
    {
        scrollBarBackground = color;
        isNotFirstPass = false;
        repaint(); // paint applies the colors
    }
    public Color getScrollBarBackground()
    {
        return scrollBarBackground;
    }

    public void setTransparent(boolean isTransparent)
    {
        // The bar follows the component's transparency.
        super.setTransparent(isTransparent);
        if(verticalScrollBar != null)
            verticalScrollBar.setTransparent(isTransparent);
    }


    public void setMarkable(boolean isMarkable)
    {
        this.isMarkable = isMarkable;
        repaint();
    }

    public boolean isMarkable()
    {
        return isMarkable;
    }

    // negative width or height are insets from the right or bottom edge
    protected Rectangle getRealDocumentBounds()
    {
        // Resolves negative sizes against the current size and records in the inset flags which
        // sizes were negative. Example: size 300x200 with bounds (10,20,-10,-30) gives width
        // 300-10-10=280 and height 200-30-20=150.
        if(documentBounds == null)
            return null;
        Rectangle ret = new Rectangle(documentBounds);
        Dimension size = getSize();
        if(ret.width < 0)
        {
            isInsetsLeftMode = true;
            ret.width = (size.width + ret.width) - ret.x;
        }
        else
            isInsetsLeftMode = false;
        if(ret.height < 0)
        {
            isInsetsRightMode = true;
            ret.height = (size.height + ret.height) - ret.y;
        }
        else
            isInsetsRightMode = false;
        return ret;
    }

    /**
     * Inverse of getRealDocumentBounds, using the flags from the last call of it, so the two are
     * called as a pair. Example: width 280 at size 300 with x 10 gives 280-300+10=-10.
     */
    protected void setRealDocumentBounds(Rectangle bounds)
    {
        if(bounds == null)
            documentBounds = null;
        else
        {
            bounds = new Rectangle(bounds);
            Dimension size = getSize();

            if(isInsetsLeftMode == true)
                bounds.width = bounds.width - size.width + bounds.x;

            if(isInsetsRightMode == true)
                bounds.height = bounds.height - size.height + bounds.y;

            documentBounds = new Rectangle(bounds);
        }
    }

    public void setPreferredRate(double rate)
    {
        // Looks for a size whose height is rate times the width and that still holds the whole
        // content. The component is hidden during the search and shown again only if it was
        // visible before.
        boolean was_visible = isVisible();
        setVisible(false);
        // Negative rates are made positive and 0 becomes 1, so the search always has a usable
        // ratio.
        rate = Math.abs(rate);
        if(rate == 0)
            rate = 1;
        try
        {
        // resize the component so that width and height follow the rate
            setSize(200, (int)(200 * rate));
            reparse();
            int max_width = getMaxWidth();
            int max_height = getMaxHeight();
            Dimension size = getSize();
            // Grows the width in steps of 10 pixels, keeping the ratio, until both the content
            // width and height fit. Example: rate 0.5 starts at 200x100 and then tries 210x105,
            // 220x110 and so on.
            while(max_width > size.width || max_height > size.height)
            {
                size.width += 10;
                size.height = (int)(size.width * rate);
                setSize(size);
                reparse();
                max_width = getMaxWidth();
                max_height = getMaxHeight();
            }
            // Snaps the width to the content width, which can be narrower than the size the growth
            // loop reached.
            size.width = max_width;
            size.height = (int)(max_width * rate);
            setSize(size);
            reparse();
            max_width = getMaxWidth();
            max_height = getMaxHeight();
        // check whether the size is ok.
            if(Math.abs(max_width * rate - max_height) > 20) // 20 is the threshold
            {
                Dimension old_size = getSize();
                // Shrinks in steps of 10 pixels while everything still fits, remembering the last
                // size that did.
                while(max_width <= size.width && max_height <= size.height)
                {
                    old_size = getSize();
                    size.width -= 10;
                    size.height = (int)(size.width * rate);
                    setSize(size);
                    reparse();
                    max_width = getMaxWidth();
                    max_height = getMaxHeight();
                }
                setSize(old_size);// back to the last size that fit
                reparse();
            }
            size = getSize();
            // The height finally matches the content height instead of the exact ratio.
            size.height = getMaxHeight();
            setSize(size);
        }
        catch(Throwable exc)
        {
            exc.printStackTrace();
        }
        if(was_visible == true)
            setVisible(true);
    }

    public String[] getReceivableMAWTEvents()
    {
        // Names the events handled in react. They are appended after the superclass names.
        String[] ret = {"APPEND", "REPARSE", "NEXTPAGE", "PREVPAGE", "SETVERTICALOFFSET", "GETMAXVERTICALOFFSET", "SETPREFERREDRATE", "LINKCLICKED", "LINKCLICKED.SENDTARGET", "IMAGE.RECEIVEVALUE", "GOTOSECTION", "GETCURRENTGAPTEXT", "SETCURRENTGAPTEXT", "GETCURRENTGAPDATA", "SETCURRENTGAPDATA", "RESETCURRENTGAP", "GETGAPS", "GETREALGAPSLIST", "GETPLAINTEXT", "GETPLAINEXPANDEDTEXT", "GETGAPSLIST", "SETGAPSLIST", "SHOWTAGS", "HIDETAGS", "SETCURRENTGAP"};
        String[] other = super.getReceivableMAWTEvents();
        ret = (String[])Tools.concatenate(other, ret);
        // Adds one GOTOSECTION.<name> event per section so that each section can be targeted
        // directly. A section named intro gives GOTOSECTION.intro.
        if(sectionList != null)
        {
            String[] section_events = new String[sectionList.size()];
            for(int i = 0; i < section_events.length; i++)
                section_events[i] = "GOTOSECTION."+((MHTMLBlock)sectionList.elementAt(i)).linkName;
            ret = (String[])Tools.concatenate(ret, section_events);
            return ret;
        }
        return ret;
    }

    public void react(MAWTEvent ev)
    {
        // Branches that end without return reach react(ev, ev.data) at the end. Query branches
        // call react with the result, set ev.data and return, so the result is both passed on and
        // handed back to the sender. Unknown names go to the superclass.
        if(ev.eventname.equals("REPARSE"))
        {
            reparse();
            // Passes the component name on as the data of the event.
            react(ev, getName());
            repaint();
            return ;
        }
        else if(ev.eventname.equals("APPEND") && ev.data != null)
            appendText(ev.data.toString());
        else if(ev.eventname.equals("SHOWTAGS"))
            setTagMode(true);
        else if(ev.eventname.equals("HIDETAGS"))
            setTagMode(false);
        else if(ev.eventname.equals("SETPREFERREDRATE"))
        {
            double rate = 1;
            try
            {
                // Missing or unparsable data leaves the rate at 1.
                rate = new Double(ev.data.toString()).doubleValue();
            }
            catch(Throwable e) {}
            setPreferredRate(rate);
        }
        else if(ev.eventname.equals("NEXTPAGE"))
        {
            int border_width = 0;
            if(is3D())
                border_width = globalBorderWidth;
            // Moves down by one visible height unless the new offset would pass the total height.
            // Example: height 196, total 500: 0 to 196 to 392, and then 588 is refused.
            int h = getSize().height - border_width - border_width;
            int y = (startBlock != null) ? startBlock.getYOffset() : 0;
            if(startBlock != null && !(h + y > getMaxHeight()))
            {
                startBlock.setYOffset(h + y);
                repaint();
            }
        }
        else if(ev.eventname.equals("PREVPAGE"))
        {
            int border_width = 0;
            if(is3D())
                border_width = globalBorderWidth;
            int h = getSize().height - border_width - border_width;
            int y = (startBlock != null) ? startBlock.getYOffset() : 0;
            // Moves up only if a full page fits above. At offset 100 with a height of 196 nothing
            // changes, and the offset does not go to 0.
            if(startBlock != null && !(y - h < 0))
            {
                startBlock.setYOffset(y - h);
                repaint();
            }
        }
        else if(ev.eventname.equals("SETVERTICALOFFSET") && ev.data != null)
        {
            int YOffset = 0;
            try
            {
                // Unparsable data falls back to an offset of 0.
                YOffset = Integer.parseInt(ev.data.toString());
            } catch(Exception e) {}
            if(startBlock != null && YOffset != startBlock.getYOffset())
            {
                startBlock.setYOffset(YOffset);
                repaint();
            }
        }
        else if(ev.eventname.equals("GETMAXVERTICALOFFSET"))
        {
            Object data = "" + getMaxHeight();
            react(ev, data);
            ev.data = data;
            return ;
        }
        else if(ev.eventname.startsWith("GOTOSECTION."))
        {
            // 12 is the length of "GOTOSECTION.", so the rest of the name is the section.
            gotoSection(ev.eventname.substring(12));
            react(ev, ev.data);
            return ;
        }
        else if(ev.eventname.equals("GETPLAINTEXT"))
        {
            Object plain_text = getText(-1, -1, false);
            react(ev, plain_text);
            ev.data = plain_text;
            return ;
        }
        else if(ev.eventname.equals("GETGAPS"))
        {
            String gaps = getGaps();
            react(ev, gaps);
            ev.data = gaps;
            return ;
        }
        else if(ev.eventname.equals("GETREALGAPSLIST"))
        {
            String gaps = getRealGapsList();
            react(ev, gaps);
            ev.data = gaps;
            return;
        }
        else if(ev.eventname.equals("GETGAPSLIST"))
        {
            String gaps = getGapsList();
            react(ev, gaps);
            ev.data = gaps;
            return ;
        }
        else if(ev.eventname.equals("SETGAPSLIST"))
        {
            if(ev.data == null)
                setGapsList(null);
            else
                setGapsList(ev.data.toString());
            react(ev, ev.data);
            return ;
        }
        else if(ev.eventname.equals("GETPLAINEXPANDEDTEXT"))
        {
            Object plain_text = getText(-1, -1, true);
            react(ev, plain_text);
            ev.data = plain_text;
            return ;
        }
        else if(ev.eventname.equals("GOTOSECTION") && ev.data != null)
        {
            gotoSection(ev.data.toString());
            react(ev, ev.data);
            return ;
        }
        else if(ev.eventname.equals("SETCURRENTGAP"))
        {
            // The data is matched against the texts the gaps currently show.
            setCurrentBlock(ev.data);
            react(ev, ev.data);
            return ;
        }
        else if(ev.eventname.equals("SETCURRENTGAPTEXT"))
        {
            if(currentGapBlock != null)
            {
                // merge the split blocks of the gap
                currentGapBlock = fuseGapBlocks(currentGapBlock);
                // Null data puts back the placeholder text of an empty gap. The gap is fused first
                // so the new text replaces the whole gap and not just one of its parts.
                if(ev.data != null)
                    currentGapBlock.setText(ev.data.toString());
                else
                    currentGapBlock.setText(MHTMLBlock.GAP_TEXT);
                reparse();
                repaint();
            }
        }
        else if(ev.eventname.equals("SETCURRENTGAPDATA") && ev.data != null)
        {
            if(currentGapBlock != null)
            {
                // Data is kept per gap block. Because currentGapBlock is always the first block of
                // its gap, the key stays the same after fusing.
                if(gapObjects == null)
                    gapObjects = new Hashtable();
                gapObjects.put(currentGapBlock, ev.data);
            }
        }
        else if(ev.eventname.equals("GETCURRENTGAPTEXT"))
        {
            if(currentGapBlock != null)
            {
                react(ev, currentGapBlock.getText());
                ev.data = currentGapBlock.getText();
                return ;
            }
            // Without a current gap the answer is null.
            react(ev, null);
            ev.data = null;
            return ;
        }
        else if(ev.eventname.equals("GETCURRENTGAPDATA"))
        {
            if(currentGapBlock != null && gapObjects != null)
            {
                Object data = gapObjects.get(currentGapBlock);
                react(ev, data);
                ev.data = data;
                return ;
            }
            else
            {
                react(ev, null);
                ev.data = null;
                return ;
            }
        }
        else if(ev.eventname.equals("RESETCURRENTGAP"))
        {
            if(currentGapBlock != null)
            {
                // merge the split blocks of the gap
                currentGapBlock = fuseGapBlocks(currentGapBlock);
                // Clears both the data and the text of the gap and puts back the placeholder.
                if(gapObjects != null)
                    gapObjects.remove(currentGapBlock);
                currentGapBlock.setText(MHTMLBlock.GAP_TEXT);
                reparse();
                repaint();
            }
        }
        else
        {
            super.react(ev);
            return ;
        }
        react(ev, ev.data);
    }

    public void componentResized(ComponentEvent e)
    {
        // Getting and setting the bounds keeps inset bounds in their stored form and refreshes the
        // inset flags before the layout runs at the new size.
        if(shouldSkipReparse == false)
        {
            // keep the document bounds relative to the new size
            Rectangle documentBounds = getRealDocumentBounds();
            setRealDocumentBounds(documentBounds);
            reparse();
            showVerticalScrollBarIfNeeded();
            repaint();
        }
    }

    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}

    public void mouseEntered(MouseEvent ev)
    {
        // Any hand cursor left over from a link hover is removed when the mouse enters or leaves.
        resetCursor();
        super.mouseEntered(ev);
    }

    public void mouseExited(MouseEvent ev)
    {
        resetCursor();
        super.mouseExited(ev);
    }

    public void mousePressed(MouseEvent e)
    {
        // Stores the press point in screen coordinates as the last drop location, which also picks
        // the gap under the mouse as the current gap.
        Point screen_location = mvcomponent.getLocationOnScreen();
        setLastDropScreenLocation(new Point(screen_location.x + e.getX(), screen_location.y + e.getY()));
        if(isMarkable == true)
        {
            setCursorTo(e.getX(), e.getY());
            repaint();
        }
        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        // Takes the focus so that the caret keys reach keyPressed.
        mvcomponent.requestFocus();
        if(linkList != null)
        {
            for(int i = 0; i < linkList.size(); i++)
            {
                MHTMLBlock block = (MHTMLBlock)linkList.elementAt(i);
                // The first link containing the point wins. An href starting with # jumps to the
                // named section in this document, and any other href is sent as LINKCLICKED,
                // followed by LINKCLICKED.SENDTARGET when a target is set.
                if(block.isLinkParent(e.getPoint()))
                {
                    String href = block.linkHRef;
                    String target = block.linkTarget;
                    if(href.startsWith("#"))
                        gotoSection(href.substring(1));
                    else
                    {
                        react(new MAWTEvent(this, "LINKCLICKED", "LINKCLICKED", href));
                        if(target != null)
                            react(new MAWTEvent(this, "LINKCLICKED.SENDTARGET", "LINKCLICKED.SENDTARGET", target));
                    }
                    break;
                }
            }
        }
        resetCursor();
        super.mouseReleased(e);
    }

    protected void gotoSection(String section)
    {
        // Jumps to the first section whose name matches exactly and does nothing if none matches.
        if(sectionList == null)
            return ;

        for(int j = 0; j < sectionList.size(); j++)
        {
            if(((MHTMLBlock)sectionList.elementAt(j)).linkName.equals(section) == true)
            {
                int YOffset = ((MHTMLBlock)sectionList.elementAt(j)).y;
                // When the offset already equals the section's y, nothing changes, not even
                // currentSectionIndex.
                if(YOffset != startBlock.getYOffset())
                {
                    startBlock.setYOffset(YOffset);
                    if(verticalScrollBar != null)
                    {
                        // In section mode the bar range is rebuilt for the new section before the
                        // value is set.
                        if(isSectionScrollingMode == true)
                        {
                            Rectangle documentBounds = getRealDocumentBounds();
                            currentSectionIndex = j;
                            setRealDocumentBounds(documentBounds);
                            showVerticalScrollBarIfNeeded();
                        }
                        if(verticalScrollBar.isVisible() == true)
                            verticalScrollBar.setValue(YOffset);
                    }
                    repaint();
                }
                break;
            }
        }
    }

  // AdjustmentEvent
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // The bar's value is used directly as the vertical offset of the whole chain, and painting
        // happens only when the offset changes.
        int YOffset = e.getValue();
        if(startBlock != null && YOffset != startBlock.getYOffset())
        {
            startBlock.setYOffset(YOffset);
            repaint();
        }
    }

  // MouseMotionListener:
    public void mouseMoved(MouseEvent ev)
    {
        // The cursor is reset before each test so that leaving a link brings the saved cursor
        // back. Only the first match saves the old cursor.
        resetCursor();
        Point p = ev.getPoint();
        if(linkList != null)
        {
            int len = linkList.size();
            for(int i = 0; i < len; i++)
                if(((MHTMLBlock)linkList.elementAt(i)).isLinkParent(p))
            {
                if(oldCursor == null)
                    oldCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
        super.mouseMoved(ev);
    }

    public void mouseDragged(MouseEvent ev)
    {
        super.mouseDragged(ev);
    }

    public void setLastDropScreenLocation(Point lastDropScreenLocation)
    {
        super.setLastDropScreenLocation(lastDropScreenLocation);
        // Converts the screen point back to component coordinates before the hit test. A null
        // point leaves no current gap.
        Point screen_location = normalizePoint(lastDropScreenLocation);
        currentGapBlock = getGapAt(screen_location);
    }

    protected MHTMLBlock getGapAt(Point p)
    {
        // Returns the first gap containing the point, or null. Blocks of one split gap share the
        // same hiddenText object, which is compared by reference, so the walk back reaches the
        // first block of the gap.
        if (gapList != null && p != null)
        {
            for (int i = 0;i < gapList.size();i++)
            {
                 MHTMLBlock block = (MHTMLBlock) gapList.elementAt(i);
                 if (block.isGapParent(p) == true)
                 {
                     while (block.prevBlock != null && block.prevBlock.isTextHidden == true && block.prevBlock.hiddenText == block.hiddenText)
                        block = block.prevBlock;
                     return block;
                 }
            }
            return null;
        }
        return null;
    }

    protected Point normalizePoint(Point p)
    {
        if (p != null)
        {
            // Subtracts the component's screen position. Example: a component at screen (100,50)
            // and a point at (130,70) give (30,20).
            Point screen_location = mvcomponent.getLocationOnScreen();
            screen_location.x = p.x - screen_location.x;
            screen_location.y = p.y - screen_location.y;
            return screen_location;
        }
        return null;
    }

    protected MHTMLBlock fuseGapBlocks(MHTMLBlock block)
    {
        if (block != null)
        {
            // Moves to the first block of the gap, then unlinks every following hidden block that
            // has the same hiddenText object, so the gap is left as one block whose text can be
            // replaced as a whole.
            while (block.prevBlock != null && block.prevBlock.isTextHidden == true && block.prevBlock.hiddenText == block.hiddenText)
                block = block.prevBlock;
            MHTMLBlock next_block = block.nextBlock;
            while (next_block != null && next_block.isTextHidden == true && next_block.hiddenText ==  block.hiddenText)
            {
                block.nextBlock = next_block.nextBlock;
                if (next_block.nextBlock != null)
                    next_block.nextBlock.prevBlock = block;
                next_block = next_block.nextBlock;
            }
        }
        return block;
    }

    protected String getGaps()
    {// hidden gap texts in random order
        // Each gap's hidden text appears once, newline separated, in random order. Picks that hit
        // an index already used are drawn again.
        StringBuffer strbuf = new StringBuffer();
        if(gapList != null)
        {
            boolean[] used_gaps = new boolean[gapList.size()];
            int count = 0;
            while(count < used_gaps.length)
            {
                // rand lies in [0, n-1), and the expression rounds it half up. Example with 4
                // gaps: 2.4 gives 2 and 2.6 gives 3, so every index from 0 to 3 can occur. One gap
                // always gives 0, and no gaps give an empty string.
                double rand = Math.random() * (used_gaps.length - 1);
                int index = ((int)(rand + 0.5) > (int)rand ? (int)(rand + 0.5) : (int)rand);
                if(used_gaps[index] == false)
                {
                    if(strbuf.length() > 0)
                        strbuf.append('\n');
                    strbuf.append(((MHTMLBlock)gapList.elementAt(index)).hiddenText);
                    count++;
                    used_gaps[index] = true;
                }
            }
        }
        return strbuf.toString();
    }

    protected String getRealGapsList()
    {// hidden texts of the gaps
        // Hidden answers in document order, one per line.
        StringBuffer strbuf = new StringBuffer();
        if(gapList != null)
            for(int i = 0; i < gapList.size(); i++)
            {
                if(i > 0)
                    strbuf.append('\n');
                strbuf.append(((MHTMLBlock)gapList.elementAt(i)).hiddenText);
            }
        return strbuf.toString();
    }

    protected String getGapsList()
    {// gap texts as currently shown
        StringBuffer strbuf = new StringBuffer();
        // Texts the gaps currently show, one per line, in document order.
        for(int i = 0; i < gapList.size(); i++)
        {
            if(i > 0)
                strbuf.append('\n');
            strbuf.append(((MHTMLBlock)gapList.elementAt(i)).getText());
        }
        return strbuf.toString();
    }

    protected void setGapsList(String gapsStr)
    {
        // Gap i gets entry i. Gaps without an entry, or all gaps when the string gives no array,
        // get the placeholder back. Each gap is fused first so the text replaces it as a whole.
        String[] gaps = Tools.stringToArray(gapsStr);
        for(int i = 0; i < gapList.size(); i++)
        {
            MHTMLBlock block = fuseGapBlocks((MHTMLBlock)gapList.elementAt(i));
            if(gaps != null && i < gaps.length)
                block.setText(gaps[i]);
            else
                block.setText(MHTMLBlock.GAP_TEXT);
        }
        reparse();
        repaint();
    }

    protected void setCurrentBlock(Object object)
    {
        if(object != null)
        {
            String text = object.toString();
            // The first gap showing exactly this text becomes current. No match, or null, leaves
            // no current gap.
            for(int i = 0; i < gapList.size(); i++)
            {
                MHTMLBlock block = (MHTMLBlock)gapList.elementAt(i);
                if(block.getText().equals(text) == true)
                {
                currentGapBlock = block;
                return ;
                }
            }
            currentGapBlock = null;
        }
        else
            currentGapBlock = null;
    }

    public void keyPressed(KeyEvent e)
    {
        int key_code = e.getKeyCode();
        e.getKeyChar();
        // The caret starts at the beginning of the document. An empty document ignores keys.
        if(cursorBlock == null)
        {
            cursorBlock = startBlock;
            cursorPosition = 0;
        }
        if(cursorBlock == null)
            return ;
        if(key_code == KeyEvent.VK_LEFT)
        {
            int old_line_number = cursorBlock.lineNumber;
            // Moves one character left, or to the end of the previous block. When that block is on
            // the same line, the position moves back one more so the shared boundary does not use
            // up a key press.
            if(cursorPosition > 0)
                cursorPosition--;
            else
            if(cursorBlock.prevBlock != null)
            {
                cursorPosition = cursorBlock.prevBlock.length();
                if(cursorBlock.prevBlock.lineNumber == old_line_number && cursorPosition > 0)
                    cursorPosition--;
                cursorBlock = cursorBlock.prevBlock;
            }
            // Skips blocks the caret cannot stand in. Non-empty text blocks always stop the caret.
            // Outside tag mode every other block is skipped, and in tag mode only invisible tags
            // and empty blocks are skipped.
            while((isTagMode == false || cursorBlock.isInvisibleTag || cursorBlock.length() == 0) && (cursorBlock.isTextBlock() == false || cursorBlock.length() == 0) && cursorBlock.prevBlock != null)
            {
                cursorPosition = cursorBlock.prevBlock.length();
                if(cursorBlock.prevBlock.lineNumber == old_line_number && cursorPosition > 0)
                    cursorPosition--;
                cursorBlock = cursorBlock.prevBlock;
            }
        }
        else if(key_code == KeyEvent.VK_RIGHT)
        {
            int old_line_number = cursorBlock.lineNumber;
            // Mirrors the left move. A next block on the same line is entered at position 1,
            // because position 0 equals the end just left.
            if(cursorPosition < cursorBlock.length())
                cursorPosition++;
            else if(cursorBlock.nextBlock != null)
            {
                cursorPosition = 0;
                if(cursorBlock.nextBlock.lineNumber == old_line_number)
                    cursorPosition++;
                cursorBlock = cursorBlock.nextBlock;
            }
            // Uses the same skipping rule as the left move, going forward.
            while((isTagMode == false || cursorBlock.isInvisibleTag || cursorBlock.length() == 0) && (cursorBlock.isTextBlock() == false || cursorBlock.length() == 0) && cursorBlock.nextBlock != null)
            {
                cursorPosition = 0;
                if(cursorBlock.nextBlock.lineNumber == old_line_number)
                    cursorPosition++;
                cursorBlock = cursorBlock.nextBlock;
            }
        }
        else if(key_code == KeyEvent.VK_UP)
            setCursorTo(getCursorX(), cursorBlock.y - 1);
        else if(key_code == KeyEvent.VK_DOWN)
            setCursorTo(getCursorX(), cursorBlock.y + cursorBlock.height + 1);
        repaint();
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void setCursorTo(int x, int y)
    {
        // Finds the first block whose bottom on screen reaches y, then moves along the same line
        // to the first block whose right edge reaches x. Screen positions subtract the scroll
        // offsets and add the canvas origin.
        if(startBlock != null)
        {
            MHTMLBlock block = startBlock;
            while(block.nextBlock != null && block.y - block.getYOffset() + block.canvasY + block.height < y)
                block = block.nextBlock;
            while(block.nextBlock != null && block.lineNumber == block.nextBlock.lineNumber && block.x - block.getXOffset() + block.canvasX + block.width < x)
                block = block.nextBlock;
            cursorBlock = block;
            // find the character position nearest to x
            if(block.isTextBlock())
            {
                int len;
                FontMetrics fm = mvcomponent.getFontMetrics(block.getFont());
                int index = 0;
                String b_text = block.getText();
                len = b_text.length();
                int x_new = x - block.x + block.getXOffset() - block.canvasX;
                // Finds the first prefix at least x_new wide and steps back when the previous
                // boundary is closer. Example with 8-pixel characters: x_new 13 gives 16-13=3,
                // which is not more than 13-8=5, so index stays 2; x_new 11 gives 5 more than 3,
                // so index becomes 1.
                while(index <= len && fm.stringWidth(b_text.substring(0, index)) < x_new)
                    index++;
                if(index > len)
                    index = len;
                if(index > 0 && len > 0 && fm.stringWidth(b_text.substring(0, index)) - x_new > (x_new - fm.stringWidth(b_text.substring(0, index - 1))))
                    index--;
                cursorPosition = index;
            }
            else if(x < block.x - block.getXOffset() + block.canvasX + block.width / 2)
                cursorPosition = 0;
            else
                cursorPosition = 1;
        }
    }

    /**
     * Returns the caret's x in document coordinates without scroll offsets, which the up and down
     * keys pass to setCursorTo.
     */
    public int getCursorX()
    {
        if(cursorBlock == null)
        {

            return 0;
        }
        if(cursorBlock.isTextBlock())
        {
            FontMetrics fm = mvcomponent.getFontMetrics(cursorBlock.getFont());
            return cursorBlock.x + fm.stringWidth(cursorBlock.getText().substring(0, cursorPosition));
        }
        // A non-text block gives its left edge for position 0 and its right edge for position 1.
        return cursorBlock.x + cursorPosition * cursorBlock.width;
    }

    protected void resetCursor()
    {
        if(oldCursor != null)
        {
            setCursor(oldCursor);
            oldCursor = null;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // intern() lets the identity comparison below match the parser's constant string.
            String command = e.getActionCommand().intern();
        // handle image requests coming from MHTMLParser
            if(command == MHTMLParser.A_GET_IMAGE)
            {
                // The parser passes a Hashtable as the event source. The requested value goes out
                // as IMAGE.RECEIVEVALUE, and a non-null answer placed in ev.data by the handlers
                // is written back for the parser to use. Any exception is ignored.
                Hashtable table = (Hashtable)e.getSource();
                MAWTEvent ev = new MAWTEvent(this, "IMAGE.RECEIVEVALUE",
                        "IMAGE.RECEIVEVALUE", table.get(MHTMLParser.A_IMAGE));
                react(ev, ev.data);
                if(ev.data != null)
                table.put(MHTMLParser.A_IMAGE, ev.data);
            }
        } catch(Exception e1) {}
    }

    public void applyConfiguration(Configuration config)
    {
        super.applyConfiguration(config);
        // Removing before adding keeps repeated configurations from registering the key listener
        // twice.
        mvcomponent.removeKeyListener(this);
        mvcomponent.addKeyListener(this);
        initializeMouseWheel();// this enables the wheel mouse if equipped
        if(verticalScrollBar != null)
                verticalScrollBar.initializeMouseWheel();
    }

    public void mouseWheelMoved(boolean isUnitScroll, int scrollAmount,
      int wheelRotation, int wheelClicks, int modifiers)
    {
        // A local copy of the bar field is used because the field can become null. Example: a unit
        // step of 10, amount 3 and rotation -1 move the bar by -30. A hidden bar ignores the
        // wheel.
        MTScrollBarIntern vert_bar = verticalScrollBar;
        if(vert_bar != null && vert_bar.isVisible() == true)
        {
            vert_bar.setValue(vert_bar.getValue() + (isUnitScroll ?
                      vert_bar.getUnitIncrement() : vert_bar.getBlockIncrement())
                      * scrollAmount * wheelRotation);
        }
    }

  // ticker thread
    public void startTicker()
    {
        // A running or just started ticker is stopped before a new one starts.
        if(tickerThread != null)
            stopTicker();
        // Only a non-zero mode with a non-zero step starts a thread. The thread runs this object's
        // run method.
        if((tickerMode > 0) && (tickerIncrement != 0))
        {
            tickerThread = new Thread(this, getName());
            tickerThread.start();
        }
    }

    public void stopTicker()
    {
        Thread local_thread = tickerThread;
        if(local_thread != null)
        {
            // Clearing tickerThread first makes the ticker loop end, and the interrupt cuts its
            // sleep short. The wait returns once the ticker thread has ended.
            tickerThread = null;
            try { local_thread.interrupt(); }catch(Exception e) {}
            try
            {
                local_thread.join();
            }
            catch(Exception e) {}
        }
    }

    public void run()
    {
        // run serves both the superclass thread and the ticker, told apart by the thread identity.
        if(Thread.currentThread() != tickerThread)
            super.run();// this is for parent's thread
        else
        {// this happens for the ticker thread
            restartTicker = false;
            if(startBlock != null && tickerMode > 0)
            {
                isTickerRunning = true;
                try
                {
                    Rectangle bounds = getRealDocumentBounds();
                    if(bounds == null)
                    {// just to avoid null
                        bounds = mvcomponent.getBounds();
                        bounds.y = 0;
                        bounds.x = 0;
                    }
                    int max_value;
                    int begin_value;
                    int current_offset;
                    if(tickerMode == 1)
                    {
                        max_value = getMaxHeight();
                        // Vertical mode scrolls through the total height. begin_value is the
                        // visible height, so a ticker moving forward starts again with the content
                        // just below the visible area.
                        begin_value = bounds.height - bounds.y - startBlock.canvasY;
                        current_offset = startBlock.getYOffset();
                    }
                    else
                    {
                        max_value = getMaxWidth();
                        begin_value = bounds.width - bounds.x - startBlock.canvasX;
                        current_offset = startBlock.getXOffset();
                    }
                    // Content that fits into the visible area gets no scrolling at all.
                    if((begin_value >= max_value) == true)
                        max_value = -1;

                    if(max_value > 0)
                    {// wait up to 2 seconds before starting
                        // Waits up to two seconds in 100 ms steps and stops early if the ticker is
                        // replaced.
                        for(int i = 0; i < 20 && Thread.currentThread() == tickerThread; i++)
                            Thread.sleep(100);

                        boolean is_visible = true;
                        try
                        {
                            while((Thread.currentThread() == tickerThread) && // stops when the ticker is replaced
                                  (is_visible = (isVisible() && GTools.isParentVisible(mvcomponent))) == true)
                            {
                                // Wraps the offset around. Example: total 500, visible 200, step
                                // 5: after 500 the offset becomes -200, so the text comes back in
                                // from the far edge. A negative step wraps from -200 back to 500.
                                if(tickerIncrement > 0 && current_offset >= max_value)
                                    current_offset = -begin_value;
                                else if(tickerIncrement < 0 && current_offset <= -begin_value)
                                    current_offset = max_value;

                                if(tickerMode == 1)
                                    startBlock.setYOffset(current_offset);
                                else
                                    startBlock.setXOffset(current_offset);
                                repaint();

                                Thread.sleep(tickerDelay);
                                current_offset += tickerIncrement;
                            }
                        }
                        catch(Exception e) {}

                        // Only the current ticker records whether to restart, and only when it
                        // stopped because the component became invisible.
                        if(Thread.currentThread() == tickerThread)
                            restartTicker = !is_visible;
                        // restart on the next paint if we stopped because
                        // the component became invisible
                    }
                } catch(Throwable e) {}
                // Cleared in every case, so startTicker and finalizeComponent see the ticker ended.
                isTickerRunning = false;
                tickerThread = null;
            }
        }
    }

    public void finalizeComponent()
    {
        super.finalizeComponent();
        // Records whether a ticker was running so that the next paint can start it again.
        restartTicker = isTickerRunning;
        stopTicker();
    }

    public String getText(int startPosition, int endPosition, boolean expandGadgets)
    {
        StringBuffer strbuf = new StringBuffer();
        if(startBlock != null)
        {
            // Swaps reversed bounds and clamps the start to 0. The text always begins at the first
            // block; only endPosition minus startPosition limits the length, and that limit is
            // checked block by block, so the last block can overshoot it. (-1,-1) gives a
            // difference of -1, which means no limit.
            if(startPosition > endPosition)
            {
                int swap = startPosition;
                startPosition = endPosition;
                endPosition = swap;
            }
            if(startPosition < 0)
                startPosition = 0;
            int diff = endPosition - startPosition;

            MHTMLBlock block = startBlock;
            String last_hidden_text = null;

            while(block != null && (diff < 0 || strbuf.length() < diff))
            {
                String text = block.getText();
                if(expandGadgets)
                {
                    if(block.isTextHidden)
                    {// GAP from Fill-In-The-Blank
                        // Blocks of one gap share the hiddenText object, so the hidden answer
                        // replaces the shown text only at the first block of each gap.
                        if(last_hidden_text != block.hiddenText)
                        {
                            last_hidden_text = block.hiddenText;
                            text = last_hidden_text;
                        }
                    }
                    else
                        last_hidden_text = null;
                }
                if(text != null)
                    strbuf.append(text);
                try
                {
                    // Adds a space where the next block starts a new line and the text so far does
                    // not end in one, so that line breaks do not join words. An exception from
                    // this test only means no space is added.
                    if((text.length() == 0 || text.charAt(text.length() - 1) != ' ') && block.nextBlock != null && (block.nextBlock.getText().length() == 0 || text.charAt(text.length() - 1) != ' ') && block.nextBlock.lineNumberIncrement > 0)
                        strbuf.append(' ');
                } catch(Exception e) {}
                block = block.nextBlock;
            }
        }
        return strbuf.toString();
    }

    public String getSelectedText()
{
// No selection support: the selected text is always empty.
return "";
}
    public boolean removeSelectedText()
{
// No selection support: nothing is ever removed, so the result is always false.
return false;
}
}
