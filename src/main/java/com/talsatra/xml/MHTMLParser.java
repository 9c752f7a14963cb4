package com.talsatra.xml;

import com.talsatra.common.awt.MImage;
import com.talsatra.common.tnmcore.Tools;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class MHTMLParser
{

  // The tokenizer to parse the HTML
  protected MLTokenizer htmlToParse;

  // The stack of currently opened tags
  protected Stack tagStack = new Stack();

  // Vector with all hyperlinks
  protected Vector linkList = new Vector();

  // Vector with all GAPs
  protected Vector gapList = new Vector();

  // Vector with all Sections
  protected Vector sectionList = new Vector();

  // The component for which the output buffer is parsed
  protected Component component;

  // The variable used for the current list type
  protected int lastListItemType = -1;

  // Silent Version
  protected boolean isSilent = false;

  // Flag if we are in a TNMGAP tag
  protected boolean isTnmGap = false;

  // Listeners for resolving the images
  protected ActionListener actionListener;

  // Constants for the different types
  public final static String A_GET_IMAGE = "GET:IMAGE".intern();
  // 'GET' is the source of the image, 'IMAGE'
  // is the object, which has to be passed back.
  public final static String A_IMAGE = "DATA:IMAGE".intern();

  // Special character mapping
  static public Hashtable specialSymbols = new Hashtable();

  // Setup possible exceptions for tags
  static public Hashtable exceptions = new Hashtable();

  static
  {

    // Setup the mapping for the special symbols
    specialSymbols.put("lt", "<");
    specialSymbols.put("gt", ">");
    specialSymbols.put("amp", "&");
    specialSymbols.put("quot", "\"");
    // A non-breaking space becomes a plain space here. Since it arrives inside a text token, the
    // whitespace collapsing in parseHTML does not merge it.
    specialSymbols.put("nbsp", " ");
    specialSymbols.put("copy", "\u00a9");
    specialSymbols.put("reg", "\u00ae");

    // Setup the possible exceptions for an error recovery
    exceptions.put("p", "p");
    exceptions.put("br", "br");
    exceptions.put("li", "li");
    exceptions.put("!--", "!--");
    exceptions.put("img", "img");
    exceptions.put("hr", "hr");
    exceptions.put("meta", "meta");
    exceptions.put("a", "a");

  }

  /**
   * Contructor. Creates the parser tokenizer and set the component.
   * 
   * @param input
   *          the input stream to read from
   * @param component
   *          the component used for this buffer
   */
  public MHTMLParser(InputStream input, Component component) throws IOException
  {
    htmlToParse = new MLTokenizer(input);
    // Whitespace comes back as separate tokens of type -6, so parseHTML can collapse it.
    htmlToParse.setWhiteSpaceTagEnabled(true);
    this.component = component;
  }

  /**
   * Contructor. Creates the parser tokenizer and set the component.
   * 
   * @param input
   *          the string, that needs to be parsed
   * @param component
   *          the component used for this buffer
   */
  public MHTMLParser(String input, Component component)
  {
    htmlToParse = new MLTokenizer(input);
    htmlToParse.setWhiteSpaceTagEnabled(true);
    this.component = component;
  }

  /**
   * Set the silent mode on or off.
   * 
   * @param isSilent
   *          true - no warnings printed, false - warnings printed
   */
  public void setSilent(boolean isSilent)
  {
    this.isSilent = isSilent;
  }

  /**
   * Return the status of the silent variable.
   * 
   * @return true for silent and false for normal mode
   */
  public boolean isSilent()
  {
    return isSilent;
  }

  /**
   * Call the internal parser using the previous block as null.
   * 
   * @return the newly created block object with children
   */
  public MHTMLBlock parseHTML()
  {
    return parseHTML(null);
  }

  /**
   * This method is invoked to parse the HTML string, which was given in the
   * constructor.
   * 
   * @param prevBlock
   *          the block after which the HTML blocks are created, or null
   * @return the start block with some children
   */
  public MHTMLBlock parseHTML(MHTMLBlock prevBlock)
  {
    MHTMLBlock block;
    // Silence is copied when parsing starts, so setSilent takes effect whenever it is called
    // before parseHTML.
    htmlToParse.setSilent(this.isSilent);
    if (prevBlock != null)
    {

      // Continue after the previous block
      block = new MHTMLBlock(prevBlock, component, prevBlock);

    }
    else
    {

      // There is no previous block, create a start block
      block = new MHTMLBlock(null, this.component);

    }

    // Store the start block
    MHTMLBlock beginBlock = block;

    try
    {
      // Set the flag of a whitespace
      boolean have_whitespace = false;

      // Iterate over all tokens
      while (htmlToParse.hasMoreTokens())
      {
        String token = htmlToParse.nextToken();

        // Token type -2 is a begin tag, -3 an end tag
        if (htmlToParse.getType() == -2
            || htmlToParse.getType() == -3)
        {
          MLTagTokenizer mlttok = new MLTagTokenizer(token);
          mlttok.setSilent(isSilent);
          Vector tag = new Vector();
          while (mlttok.hasMoreTokens())
          {
            String tag_token = mlttok.nextToken();
            tag.addElement(tag_token);
          }
          if (htmlToParse.getType() == -2)
          {

            // Push on the current block with the current tag to the stack
            tagStack.push(block.clone());
            tagStack.push(tag);

            // Set the block type to tags
            block.blockType = 2;
            block.setText(((String) tag.elementAt(0)).toUpperCase());

            // Setup the information for this tag.
            processTag(tag, block);

            // Get a new block
            block = new MHTMLBlock(block, component, block);

          }
          else
          {

            // This is an end tag. If the stack is empty, then print a warning
            if (tagStack.empty())
            {
              if (!isSilent)
              {
                Tools
                    .printWarning(this, component.getName()
                        + ":End tag \'/"
                        + tag.elementAt(0) + "\' without begin tag. Skipped !");
              }
            }
            else if ("tnmblock".equalsIgnoreCase((String) tag.elementAt(0)))
            {

              // Tnm block is found, end all open tags within the block. Don't
              // search for the tag, because of the case <a><b><i></i></tnmblock></a></b>
              // get all tags till the tnmblock and push them onto the new object.
              Vector old_tag = null;
              MHTMLBlock old_block = null;
              // Pairs are unwound until the opening tnmblock pair has been removed. This closes
              // every tag opened inside it, in any order, because the end tags of those tags need
              // not match. If no tnmblock is open, the whole stack is emptied.
              while (!tagStack.empty())
              {

                old_tag = (Vector) (tagStack.pop());
                old_block = (MHTMLBlock) (tagStack.pop());
                if ("tnmblock".equalsIgnoreCase((String) old_tag.elementAt(0)))
                {
                  break;
                }
              }

              // Setup the info for this tag
              block.blockType = 4;
              // An empty current block is bypassed by attaching the new block to its predecessor.
              // old_block, the state saved when the tnmblock began, is handed to the new block.
              if (block.getText().length() == 0 && block.prevBlock != null)
              {

                // Create the tnm block with an empty old text, cut the empty
                // block !
                block = new MHTMLBlock(block.prevBlock, component, old_block);
              }
              else
              {
                block = new MHTMLBlock(block, component, old_block);
              }

            }
            else
            {

              // Check, if the current tag matches the topmost one
              Vector old_tag = (Vector) (tagStack.peek());

              // Try to perform the sanity recovery and change the internal
              // state of the stack
              while (isException(old_tag.elementAt(0))
                  && !((String) old_tag.elementAt(0))
                      .equalsIgnoreCase((String) tag.elementAt(0)))
              {
                tagStack.pop();
                tagStack.pop();

                // Peek at the next element
                if (!tagStack.empty())
                {
                  old_tag = (Vector) (tagStack.peek());
                }
                else
                {
                  if (!isSilent)
                  {
                    Tools
                        .printWarning(this, component.getName()
                            + ":End tag \'/"
                            + tag.elementAt(0)
                            + "\' without begin tag. Skipped !");
                  }
                  break;
                }
              }

              // Be sure that the stack is not empty and the parsing was still
              // possible, the old one is needed
              if (!tagStack.empty())
              {

                // A mismatch here means the top tag is not an exception. The end tag is ignored
                // and the stack is left as it was.
                if (((String) old_tag.elementAt(0))
                    .equalsIgnoreCase((String) tag.elementAt(0)))
                {

                  // Remove the current tag
                  tagStack.pop();

                  // Get the original block, the tag was called with
                  MHTMLBlock old_block = (MHTMLBlock) tagStack.pop();
                  if (block.getText().length() == 0 && block.prevBlock != null)
                  {

                    // Insert a block, which knows the old block, because empty
                    // block can be cut !
                    block = new MHTMLBlock(block.prevBlock, component,
                        old_block);

                  }
                  else
                  {

                    // Insert a block, which knows the old block
                    block = new MHTMLBlock(block, component, old_block);
                  }

                  // Mark this block as the matching end tag
                  block.setText('/'
                      + ((String) tag.elementAt(0)).toUpperCase());
                  // Block types set in this parser: 0 text, 1 image, 2 begin tag, 3 matched end
                  // tag, 4 end of tnmblock.
                  block.blockType = 3;

                  // Get a new block to change things, which affect only the
                  // current tag
                  block = new MHTMLBlock(block, component, block);

                  // Setup the information for this tag
                  processEndTag(tag, block);

                }
                else
                {
                  if (!isSilent)
                  {
                    Tools
                        .printWarning(this, component.getName()
                            + ":Tag \'/"
                            + tag.elementAt(0)
                            + "\' is not the end tag of '"
                            + old_tag.elementAt(0) + "\'. Skipped !");
                  }
                }
              }
            }
          }
        }
        else
        {

          // This is text; token type -6 is whitespace
          if (htmlToParse.getType() == -6)
          {
            // A lineNumberIncrement above zero means this block already starts a new line (from br
            // or an end tag), so the whitespace is dropped. Otherwise runs of whitespace tokens
            // collapse to one space: "a", whitespace, whitespace, "b" yields "a", " ", "b".
            if (block.lineNumberIncrement > 0)
            {

              // A line break follows, skip the whitespace
              have_whitespace = false;
              continue;
            }
            else if (have_whitespace)
            {

              // This is the second white space, skip it
              continue;
            }
            else
            {

              // Reduce all whitespaces to one single whitespace
              token = " ";
              have_whitespace = true;
            }
          }
          else
          { // Set the whitespace flag to false
            have_whitespace = false;
          }

          // Process the given token
          if (isTnmGap)
          {
            // Inside tnmgap every text token, even a collapsed space, becomes its own gap block.
            // The block shows GAP_TEXT and keeps the translated text in hiddenText.
            block.isTextHidden = true;
            block.hiddenText = getTranslatedString(token);
            block.setText(MHTMLBlock.GAP_TEXT);
            gapList.addElement(block);
          }
          else
          {
            block.setText(getTranslatedString(token));
          }
          block.blockType = 0;

          // Change the block to a new one
          block = new MHTMLBlock(block, component, block);
        }
      }
      return beginBlock;
    }
    catch (Throwable exc)
    {
      if (!isSilent)
      {
        exc.printStackTrace();
      }
    }
    return beginBlock;
  }

  /**
   * This method is invoked, when a new tag was stored in the tagStack.
   * 
   * @param tag
   *          the tag with its options
   * @param block
   *          the tag, which was indicated to be the next tag
   */
  protected void processTag(Vector tag, MHTMLBlock block)
  {
    // Tag names are lower-cased and interned so the comparisons below can use ==. String literals
    // are interned as well.
    String tag_name = tag.elementAt(0).toString().toLowerCase().intern();

    if (tag_name == "b".intern() || tag_name == "i".intern())
    {

      // Get the font_name_size from the font
      try
      {
        // The font name must read family_style_size, e.g. "Dialog_ITALIC_12"; a "b" tag turns it
        // into "Dialog_BOLDITALIC_12". Fewer than three parts throws and ends in the warning
        // below.
        String font_name[] = getFontName(block);
        String family = font_name[0];
        String style = font_name[1];
        String size = font_name[2];

        if (tag_name == "b".intern())
        {
          if (style.startsWith("BOLD"))
          { // Already bold, nothing to change
          }
          else if (style.equals("PLAIN"))
          {
            style = "BOLD";
          }
          else if (style.equals("ITALIC"))
          {
            style = "BOLDITALIC";
          }
        }
        else if (tag_name == "i".intern())
        {
          if (style.endsWith("ITALIC"))
          { // Already italic, nothing to change
          }
          else if (style.equals("PLAIN"))
          {
            style = "ITALIC";
          }
          else if (style.equals("BOLD"))
          {
            style = "BOLDITALIC";
          }
        }

        // Connect the given name
        block.setFontName(family + '_' + style + '_' + size);

      }
      catch (Exception exc)
      {

        // Warn, because of illegal format
        if (!isSilent)
        {
          Tools.printWarning(this, component.getName()
              + ":Can't change style of the font \'" + block.getFontName()
              + "\' !");
        }
      }

    }
    else if (tag_name == "center".intern())
    {
      block.setAlignment(MHTMLBlock.CENTER);
    }
    else if (tag_name == "flushright".intern())
    {
      block.setAlignment(MHTMLBlock.RIGHT);
    }
    else if (tag_name == "u".intern())
    {
      block.setUnderlined(true);
    }
    else if (tag_name == "strike".intern())
    {
      block.isStriked = true;
    }
    else if (tag_name == "img".intern())
    {
      try
      {
        MImage image = null;
        String image_text = "";
        boolean have_width = false;
        boolean have_height = false;
        Integer image_width = null;
        Integer image_height = null;

        // Attributes follow the tag name as key and value pairs, e.g. img, src, a.gif, width, 50.
        // Stopping before size - 1 means a trailing key without a value is ignored.
        for (int i = 1; i < tag.size() - 1; i += 2)
        {
          String arg = ((String) tag.elementAt(i)).toLowerCase().intern();
          String value = (String) tag.elementAt(i + 1);
          if (arg == "src".intern())
          {
            // The src value is offered to the listeners under A_IMAGE, and a listener may replace
            // it with an MImage or with raw bytes. Without a listener the entry stays the src
            // string, and the last branch first looks for a known image of that name.
            Hashtable table = new Hashtable();
            table.put(A_IMAGE, value);
            ActionEvent ev = new ActionEvent(table, ActionEvent.ACTION_FIRST,
                A_GET_IMAGE);
            if (actionListener != null)
            {
              actionListener.actionPerformed(ev);
            }
            Object image_data = table.get(A_IMAGE);

            if (image_data instanceof MImage)
            {

              // If the found entry is an image, then request a new image for
              // the old one and use it
              String extern_url = ((MImage) image_data).getExternImageURL();
              image = new MImage(extern_url, true);
              image.setImageData(((MImage) image_data).getImageData());
              image.setImageMode("FILL");

            }

            else if (image_data instanceof byte[])
            {

              // If the found entry is the image data, then create a new image
              // from it
              image = new MImage(image_data.toString(), true);
              image.setImageData((byte[]) image_data);
              image.setImageMode("FILL");

            }
            else
            {

              // Check for an already known image
              if (image_data != null)
              {
                image = MImage.requestMImage(image_data.toString());
              }

              // Create a new image and load it
              if (image == null)
              {
                image = new MImage(image_data.toString(), true);
                image.setImageMode("FILL");
              }
              else
              {
                image.setImageMode("FILL");
              }
            }

            // Load the image into the current component and wait for it
            image.loadImage(this.component);
            MediaTracker tracker = new MediaTracker(component);
            try
            {
              tracker.addImage(image.getImage(), 0);
              // This blocks the parsing thread until the image has loaded or failed, so its size
              // can be read below.
              tracker.waitForAll();
            }
            catch (Exception exc)
            {
              if (!isSilent)
                exc.printStackTrace();
            }

            // Setup the width and height of the current picture, if not
            // provided elsewhere
            if (image_width == null)
            {
              image_width = new Integer(image.getImage().getWidth(component));
            }
            if (image_height == null)
            {
              image_height = new Integer(image.getImage().getHeight(component));
            }
          }
          else if (arg == "alt".intern())
          {
            image_text = value;
          }
          else if (arg == "width".intern())
          {
            try
            {
              image_width = new Integer(value);
              have_width = true;
            }
            catch (Exception exc)
            {
            }
          }
          else if (arg == "height".intern())
          {
            try
            {
              image_height = new Integer(value);
              have_height = true;
            }
            catch (Exception exc)
            {
            }
          }
        }

        // Setup the image and the mode for the image to use
        if (image != null)
        {

          // Mode is image ratio only, if only one parameter (height or width)
          // was given
          if ((have_height && !have_width) || (have_width && !have_height))
          {
            image.setImageMode("RATIO");
          }
          block.image_width = image_width.intValue();
          block.image_height = image_height.intValue();

          // A zero or negative size keeps the image off the block, but the alt text and block type
          // 1 are still set.
          if ((block.image_width > 0) && (block.image_height > 0))
          {
            // only if width and height are positive, the picture is visible
            block.image = image;
          }

        }
        // Only if all was ok, the text might be changed
        block.text = image_text;
        block.blockType = 1;
      }
      catch (Exception exc)
      {/* Just skip the image stuff */}

    }
    else if (tag_name == "br".intern())
    {
      block.lineNumberIncrement = 1;
    }
    else if (tag_name == "blockquote".intern())
    {
      // Block tags add vertical space only after other content. p and blockquote add one more
      // line, while ul and dl set exactly one.
      if (!block.isFirstContent())
      {
        incrementIfNeeded(block, true);
      }
    }
    else if (tag_name == "p".intern())
    {
      if (!block.isFirstContent())
      {
        incrementIfNeeded(block, true);
      }
      block.isParagraph = true;
    }
    else if (tag_name == "ul".intern())
    {
      if (!block.isFirstContent())
      {
        incrementIfNeeded(block, false);
      }
      block.isInvisibleTag = true;
      // Lists indent their content by 20. dt subtracts the same 20, so the term sits at the outer
      // edge while dd content stays indented.
      block.internalXOffset += 20;
      // Each new list starts with item type 1 (disc). A type given on one li carries over to later
      // items until the next ul or dl. Item types: 0 circle, 1 disc, 2 square, -1 for definition
      // entries.
      lastListItemType = 1;
    }
    else if (tag_name == "dl".intern())
    {
      if (!block.isFirstContent())
      {
        incrementIfNeeded(block, false);
      }
      block.isInvisibleTag = true;
      block.internalXOffset += 20;
      lastListItemType = 1;
    }
    else if (tag_name == "li".intern())
    {

      // This is the list-item
      block.listDepth++;
      block.isListBegin = true;

      // This is the main list-item, check for type
      for (int i = 1; i < tag.size() - 1; i += 2)
      {
        String arg = ((String) tag.elementAt(i)).toLowerCase();
        if (arg.equals("type"))
        {
          String type = ((String) tag.elementAt(i + 1)).toLowerCase();
          if (type.equals("circle"))
          {
            lastListItemType = 0;
          }
          else if (type.equals("disc") || type.equals("disk"))
          {
            lastListItemType = 1;
          }
          else if (type.equals("square"))
          {
            lastListItemType = 2;
          }
        }
      }

      // Set the flag for the current list
      block.listItemType = lastListItemType;
    }
    else if (tag_name == "dd".intern())
    { // This is the definition data
      block.listDepth++;
      block.listItemType = -1;
    }
    else if (tag_name == "dt".intern())
    { // This is the definition of the term
      block.listItemType = -1;
      block.internalXOffset -= 20;
    }
    else if (tag_name == "a".intern())
    {

      try
      {
        for (int i = 1; i < tag.size() - 1; i += 2)
        {
          String arg = ((String) tag.elementAt(i)).toLowerCase();
          if (arg.equals("href"))
          {
            block.linkHRef = (String) tag.elementAt(i + 1);
            linkList.addElement(block);
          }
          else if (arg.equals("name"))
          {
            block.linkName = (String) tag.elementAt(i + 1);
            sectionList.addElement(block);
          }
          else if (arg.equals("target"))
          {
            block.linkTarget = (String) tag.elementAt(i + 1);
          }
        }
      }
      catch (Exception exc)
      {
        if (!isSilent)
        {
          Tools.printWarning(this, component.getName()
              + ":Bad link tag " + tag + ". Skipped!");
        }
      }

    }
    else if (tag_name.equals("sup"))
    {
      // Raised text is also drawn smaller by a font size change of -4, e.g. size 12 becomes 8.
      block.setSUPosition(1);
      Vector tag_new = new Vector();
      tag_new.addElement("font");
      tag_new.addElement("size");
      tag_new.addElement("-4");
      processTag(tag_new, block);

    }
    else if (tag_name.equals("sub"))
    {
      block.setSUPosition(-1);
      Vector tag_new = new Vector();
      tag_new.addElement("font");
      tag_new.addElement("size");
      tag_new.addElement("-4");
      processTag(tag_new, block);

    }
    else if (tag_name == "font")
    {

      // Get the font_name_size from the font
      try
      {
        String font_name[] = getFontName(block);
        String family = font_name[0];
        String style = font_name[1];
        String size = font_name[2];

        // Go through all attributes of the tag
        for (int i = 1; i < tag.size(); i += 2)
        {

          String var = ((String) tag.elementAt(i)).toLowerCase();
          String value = (String) tag.elementAt(i + 1);

          if (var.equals("size"))
          {

            // The size is absolute, or relative to the current one when it starts with + or -.
            // With size 12, "+2" gives 14 and "-4" gives 8. A value that is not a number throws
            // into the warning below.
            if (value.charAt(0) != '+' && value.charAt(0) != '-')
            {

              // Get the integer value from the size
              size = "" + Integer.parseInt(value);

            }
            else
            {

              // Sizes must be added or subtracted from the old one
              int size_old = Integer.parseInt(size);
              int size_new = Integer.parseInt(value.substring(1));

              if (value.charAt(0) == '+')
              {
                size = "" + (size_old + size_new);
              }
              else
              {
                size = "" + (size_old - size_new);
              }
            }

            // Connect the given name
            block.setFontName(family + "_" + style + "_" + size);

          }
          else if (var.equals("face"))
          {
            // Connect the given name
            family = value;
            block.setFontName(family + "_" + style + "_" + size);
          }
          else if (var.equals("color"))
          {
            block.setForegroundName(value);
          }
          else if (var.equals("bgcolor"))
          {
            block.setBackgroundName(value);
          }
        }

      }
      catch (Exception exc)
      {

        // Warn, because of illegal format
        if (!isSilent)
        {
          Tools.printWarning(this, component.getName()
              + ":Can't change style of the font \'" + block.getFontName()
              + "\' !");
        }
      }
    }
    else if (tag_name == "tnmgap")
    {
      // isTnmGap is a single parser-wide flag, so the first closing tnmgap ends hidden mode even
      // if gaps were nested.
      block.isTextHidden = true;
      isTnmGap = true;
    }
  }

  /**
   * Process the End Tag and increase the vertical counter.
   */
  public void processEndTag(Vector tag, MHTMLBlock block)
  {
    String tag_name = tag.elementAt(0).toString().toLowerCase().intern();

    if (tag_name == "ul".intern())
    {
      block.lineNumberIncrement = 1;
    }
    else if (tag_name == "li".intern() || tag_name == "dd".intern())
    {
      block.lineNumberIncrement = 1;
    }

    else if (tag_name == "dt".intern())
    {
      block.lineNumberIncrement = 1;
    }

    else if (tag_name == "blockquote".intern())
    {
      // Unlike the other end tags this adds to the value, so a closing blockquote after a pending
      // break gives two line steps.
      block.lineNumberIncrement += 1;
    }
    else if (tag_name == "center".intern())
    {
      block.lineNumberIncrement = 1;
    }
    else if (tag_name == "flushright".intern())
    {
      block.lineNumberIncrement = 1;
    }
    else if (tag_name == "tnmgap")
    {
      block.isTextHidden = false;
      isTnmGap = false;
    }

  }

  /**
   * Increment the line number increment of the block, respecting the previous
   * block.
   */
  public void incrementIfNeeded(MHTMLBlock block, boolean realIncrement)
  {
    // Space is added only when the previous block is text or has no line break pending, so
    // consecutive block tags do not stack empty lines. realIncrement adds one to any existing
    // value; otherwise the value becomes exactly 1.
    if (block.prevBlock != null
        && (block.prevBlock.blockType == 0 || block.prevBlock.lineNumberIncrement == 0))
    {
      if (realIncrement)
      {
        block.lineNumberIncrement++;
      }
      else
      {
        block.lineNumberIncrement = 1;
      }
    }
  }

  /**
   * Check, if a tag is in the exception list, a list of tags that may be left
   * open and are skipped during the error recovery.
   * 
   * @return true, if the tag is an exception, else return false
   */
  public boolean isException(Object tag)
  {
    // The lookup is case-insensitive because the table keys are all lower case.
    String tag_name = tag.toString().toLowerCase();
    if (exceptions.get(tag_name) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Get the font_name_size string and returns it in an array of {family,style,
   * size}.
   * 
   * @param block
   *          the block to get the font_name_size
   * @return array of strings, containing the family, style and size
   */
  public String[] getFontName(MHTMLBlock block)
  {
    // The "_" separators are not returned. Parts after the third are ignored, and a missing part
    // throws NoSuchElementException.
    StringTokenizer font_name = new StringTokenizer(block.getFontName(), "_",
        false);
    String ret[] = new String[3];
    ret[0] = font_name.nextToken();
    ret[1] = font_name.nextToken();
    ret[2] = font_name.nextToken();
    return ret;
  }

  /**
   * Return a vector of references to all MHTMLBlock elements which processed
   * anchor tags to set the link HREF name attribute.
   * 
   * @return a Vector containing MHTMLBlock objects
   */
  public Vector getLinkList()
  {
    return linkList;
  }

  /**
   * Return a Vector of references to all MHTMLBlock elements which hold the
   * hidden text of TNMGAP tags.
   * 
   * @return a Vector containing MHTMLBlock objects
   */
  public Vector getGapList()
  {
    return gapList;
  }

  /**
   * Return a Vector of references to all MHTMLBlock elements which processed
   * anchor tags to set the link NAME attribute for a section inside this text.
   * 
   * @return a Vector containing MHTMLBlock objects
   */
  public Vector getSectionList()
  {
    return sectionList;
  }

  /**
   * Replace &-tokens in the given string and return it.
   * 
   * @param str
   *          the string to modify
   * @return the new modified string
   */
  public String getTranslatedString(String str)
  {
    StringBuffer strbuf = new StringBuffer();
    // "&" is returned as its own token, so an entity arrives as "&" followed by the text up to the
    // next "&". For example, "a&lt;b" gives "a", "&", "lt;b" and becomes "a<b".
    StringTokenizer strtok = new StringTokenizer(str, "&", true);

    // Go through all tokens, and set the special ones to the correct values
    while (strtok.hasMoreTokens())
    {

      String token = strtok.nextToken();
      if (token.charAt(0) == '&')
      { // If the symbol is &

        // Only if more tokens are added, write the code
        if (strtok.hasMoreTokens())
        {

          // Special symbol found, get the next one and check for it
          token = strtok.nextToken();
          int index = token.indexOf(';');
          if (index == -1)
          {

            // Warn, because of no match
            if (!isSilent)
            {
              Tools.printWarning(this, component.getName()
                  + ":Unknown special symbol \'&" + token + "\' !");
            }

          }
          else if (index == 0)
          { // If we have found
            // a &;

            // Found ending sign directly after the &, write a warning
            if (!isSilent)
            {
              Tools.printWarning(this, component.getName()
                  + ":Empty special symbol \'&;\' found. Skipped!");
            }

            // Add the rest after the ';'
            strbuf.append(token.substring(1));

          }
          else
          {

            String symbol = token.substring(0, index);
            String mapping = null;

            // Numeric references are read as decimal only and cast to a single char, so "&#65;"
            // gives "A". Values above 65535 keep only their low 16 bits.
            if (symbol.charAt(0) == '#')
            {

              // Mapping must be a number, get it
              try
              {
                mapping = (char) (Integer.parseInt(symbol.substring(1))) + "";
              }
              catch (Exception exc)
              {

                // Warn, because this is not a number
                if (!isSilent)
                {
                  Tools.printWarning(exc, component.getName()
                      + ":Unknown special symbol code \'" + symbol + "\' !");
                }
              }

            }
            else
            {

              // Mapping is string and must be in the table
              mapping = (String) (specialSymbols.get(symbol));

            }

            // If the mapping was found, then set it
            if (mapping == null)
            {

              // Warn, because of not matching
              if (!isSilent)
              {
                Tools.printWarning(this, component.getName()
                    + ":Unknown special symbol \'&" + symbol + ";\'. Skipped!");
              }

            }
            else
            {

              // Add the translated symbol into the given string buffer
              strbuf.append(mapping);

            }

            // Add all other chars if needed
            if (token.length() > index + 1)
            {
              strbuf.append(token.substring(index + 1));
            }
          }
        }
        else
        { // The & was the last token, skip it
          if (!isSilent)
          {
            Tools.printWarning(this, component.getName()
                + ":Unknown special symbol \'&\'");
          }
        }

      }
      else
      { // Not a & found, so just add it
        strbuf.append(token);
      }
    }
    return strbuf.toString();
  }

  /**
   * Add an <code>ActionListener</code> to this parser.
   * 
   * @param listener
   *          the listener
   */
  public void addActionListener(ActionListener listener)
  {
    // AWTEventMulticaster chains the listeners. All of them see the same table, and whatever value
    // is left in it after the last one runs is used.
    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }

  /**
   * Remove an <code>ActionListener</code> from this parser.
   * 
   * @param listener
   *          the listener
   */
  public void removeActionListener(ActionListener listener)
  {
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }

}
