package com.talsatra.xml;

import com.talsatra.common.awt.MImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * A lowest block in HTML document.
 */
public class MHTMLBlock implements Cloneable {
	
	static public String GAP_TEXT="[______]";

	// Recursive linked-list data
	public MHTMLBlock prevBlock, nextBlock;

	// Split state
	public boolean cloned=false;
	public boolean splitted=false;

	// Resource
	protected Hashtable fonts, colors;

	// Data
	protected String text="";

	// Rendering
	protected int YOffset=0, XOffset=0;
	public int canvasX, canvasY;
	protected int canvasWidth, canvasHeight, leading;
	protected Component component;
	public int x,y,width,height;
	
	// Specific attributes
	public int lineNumber=0, lineNumberIncrement=0;
	protected String fontName="", foregroundName="", backgroundName="";
	protected boolean isUnderlined=false;
	public boolean isStriked=false;
	protected int alignment=LEFT;
	public static final int LEFT=0,RIGHT=1,CENTER=2;
	protected Hashtable properties=new Hashtable(10);
	// Super/sub position
	protected int suPosition=0;

	// Link parent
	public String linkHRef=null;
	public String linkTarget=null;
	public String linkName=null;

	// Paragraph
	public boolean isParagraph;	// begin of paragraph
	public boolean isListBegin;	// begin of list item
	public int listDepth=0;
	public int listItemType=1;
	public static final int NONE=-1, CIRCLE=0, DISC=1, SQUARE=2;
	
	// Indent
	public int internalXOffset = 0;

	// Image
	public MImage image;
	public int image_width,image_height;

	// Gap
	public boolean isTextHidden=false;
	public String hiddenText=null;

	// Type
	public int blockType=B_TEXT;
	public static final int
	 B_TEXT=0, B_IMAGE=1, B_BEGIN_TAG=2, B_END_TAG=3, B_END_ALL_TAG=4;

	// Visual editing
	public boolean isInvisibleTag=false, isTagMode=false;

	/**
	 * Constructor without attributes.
	 */
	public MHTMLBlock(MHTMLBlock prevBlock, Component component) {
		// Links this block after prevBlock by overwriting prevBlock.nextBlock, so a caller
		// inserting mid-list must reattach the old next block itself, as splitIfNeeded does.
		if (prevBlock!=null) {
			prevBlock.nextBlock=this;
		}
		this.prevBlock=prevBlock;

		this.component=component;
	}

	/**
	 * Constructor from other block.
	 */
	public MHTMLBlock(MHTMLBlock prevBlock, Component component, MHTMLBlock blockToCopy) {
		// Copies formatting, link, indent, list depth, sub/superscript and gap state; text, block
		// type, image, paragraph and list-item flags and line numbers keep their defaults.
		this(prevBlock, component);

		if (blockToCopy!=null) {
			// Attributes
			fontName=blockToCopy.getFontName();
			foregroundName=blockToCopy.getForegroundName();
			backgroundName=blockToCopy.getBackgroundName();
			isUnderlined=blockToCopy.isUnderlined();
			isStriked=blockToCopy.isStriked;
			alignment=blockToCopy.getAlignment();
	
			// Link parent
			linkHRef=blockToCopy.linkHRef;
			linkTarget=blockToCopy.linkTarget;
			linkName=blockToCopy.linkName;
	
			// Indent
			internalXOffset = blockToCopy.internalXOffset;

			// List and super/sub position
			listDepth = blockToCopy.listDepth;		
			suPosition = blockToCopy.suPosition;

			// Gap
			isTextHidden=blockToCopy.isTextHidden;
			hiddenText=blockToCopy.hiddenText;
			
			// Mode
			isTagMode=blockToCopy.isTagMode;
		}
	}

	/**
	 * Returns a copy of this block with the same text,
	 * keeping the previous block linked to this one.
	 */
	public Object clone() {
		// The copy constructor leaves text empty, so it is set separately below.
		MHTMLBlock block=new MHTMLBlock(prevBlock, component, this);
		if (block.prevBlock!=null) {
			block.prevBlock.nextBlock=this;
		}

		// Data
		block.setText(text);
		
		return block;
	}

	/**
	 * Returns true if the two blocks have the same features attributes (type/font/etc)
	 * except text feature.
	 */
	public boolean hasSameFeatures(MHTMLBlock block) {
		// Only two text blocks can match; text, position and line number are ignored.
		if (	Objects.equals(fontName,block.getFontName()) &&
				Objects.equals(foregroundName,block.getForegroundName()) && 
				Objects.equals(backgroundName,block.getBackgroundName()) && 
				isUnderlined==block.isUnderlined() && 
				isStriked==block.isStriked && 
				alignment==block.getAlignment() && 
				Objects.equals(linkHRef,block.linkHRef) &&
				Objects.equals(linkTarget,block.linkTarget) &&
				Objects.equals(linkName,block.linkName) &&
				internalXOffset == block.internalXOffset &&
				listDepth == block.listDepth &&
				suPosition == block.suPosition &&
				isTextHidden == block.isTextHidden &&
				Objects.equals(hiddenText,block.hiddenText) &&
				blockType==block.blockType &&
				isTextBlock() &&
				block.isTextBlock()
				) {
			return true;
		}
		return false;		
	}

	/**
	 * Returns the number of chars of text, or 1 for a non-text block.
	 */
	public int length() {
		// A non-text block (image or tag) counts as one cursor position.
		if (isTextBlock()) {
			return getText().length();
		}
		return 1;
	}

	/**
	 * Returns true if it is a text block.
	 */
	public boolean isTextBlock() {
		if (blockType==B_TEXT) {
			return true;
		}
		return false;		
	}

	/**
	 * Returns true if there is neither content nor tag
	 * before this block.
	 */
	public boolean isFirstContent() {
		// Empty text blocks are skipped; any tag or non-empty text before this block makes it not
		// the first content.
		MHTMLBlock local_block=prevBlock;
		// Loop for previous blocks
		while (local_block != null) {
			if (!local_block.isTextBlock()) {
				// There are tag in the line
				return false;
			} else {
				if (local_block.getText().length() > 0) {
					// There are content in this line
					return false;
				}
			}
			local_block=local_block.prevBlock;
		}
		return true;
	}

	public MHTMLBlock getPrevBlock() {
		return prevBlock;
	}

	public void setText(String text) {
		if (text!=null) this.text=text;
	}
	public String getText() {
		return text;
	}
	public void setFontName(String fontName) {
		if (fontName!=null) this.fontName=fontName;
	}
	public String getRealFontName() {
		return fontName;
	}
	public String getFontName() {
		// Fills the name lazily from the component font in the form family_STYLE_size, for example
		// "Dialog_BOLD_12", which is the format getFont parses. A component that is not yet in a
		// shown window has no font; the AWT default font is taken then.
		if (fontName=="" && component!=null) {
			Font f=component.getFont();
			if (f==null) f=new Font("Dialog", Font.PLAIN, 12);
			String style="PLAIN";
			if (f.isBold() && f.isItalic()) {
				style="BOLDITALIC";
			} else {
				if (f.isBold()) {
					style="BOLD";
				} else {
					if (f.isItalic()) {
						style="ITALIC";
					}
				}
			}
			fontName=f.getFamily()+"_"+style+"_"+f.getSize();
		}
		return fontName;
	}
	public Font getFont() {
		// Parsed fonts are cached in the shared table under their name; an unknown style token
		// gives a plain font and any parse failure gives the component font.
		if (fonts!=null && fontName.trim().length()!=0) {
			Font f=(Font)fonts.get(fontName);
			if (f==null) {
				try {
					StringTokenizer fonttok=new StringTokenizer(fontName,"_",false);
					String family=fonttok.nextToken();
					String style=fonttok.nextToken();
					int style_int=0;
					if (style.equals("BOLD")) {
						style_int=Font.BOLD;
					} else {
						if (style.equals("ITALIC")) {
							style_int=Font.ITALIC;
						} else {
							if (style.equals("BOLDITALIC")) {
								style_int=Font.BOLD|Font.ITALIC;
							}
						}
					}
					int size=Integer.parseInt(fonttok.nextToken());
					f=new Font(family, style_int, size);
					fonts.put(fontName,f);
					return f;
				} catch (Exception exc) {
					return component.getFont();
				}
			} else {
				return f;
			}
		} else {
			return component.getFont();
		}
	}
	public void setForegroundName(String colorName) {
		if (colorName!=null) this.foregroundName=colorName;
	}
	public String getForegroundName() {
		return foregroundName;
	}
	public Color getForeground() {
		return  getColor(foregroundName,component.getForeground());
	}
	public void setBackgroundName(String colorName) {
		if (colorName!=null) this.backgroundName=colorName;
	}
	public String getBackgroundName() {
		return backgroundName;
	}
	public Color getBackground() {
		return  getColor(backgroundName,component.getBackground());
	}
	protected Color getColor(String str, Color defaultColor) {
		// Accepts "#rrggbb", a static field name of Color such as "red", or bare hex; each
		// resolved color is cached, and anything unparsable gives the default.
		if ("".equals(str) || colors==null) return defaultColor;
		Color color=(Color)colors.get(str);
		if (color!=null) {
			return color;
		} else {
			if (str.charAt(0)=='#') {
				try {
					color=new Color(Integer.decode("0x"+str.substring(1)).intValue());
					colors.put(str, color);
					return color;
				} catch (Exception exc) {
					return defaultColor;
				}
			} else {
				try {
					color=(Color)Color.class.getField(str).get(null);
					colors.put(str, color);
					return color;
				} catch (Exception exc) {
						try {
							color=new Color(Integer.decode("0x"+str).intValue());
							colors.put(str, color);
							return color;
						} catch (Exception exc2) {
							return defaultColor;
						}
				}
			}
		}
	}
	public int getRealHeight() {
		return component.getFontMetrics(getFont()).getHeight();
	}
	public void setUnderlined(boolean isUnderlined) {
		this.isUnderlined=isUnderlined;
	}
	public boolean isUnderlined() {
		return this.isUnderlined;
	}
	public void setSUPosition(int su) {
		suPosition=su;
	}
	public int getSUPosition() {
		return suPosition;
	}
	public void setYOffset(int YOffset) {
		this.YOffset=YOffset;
		// Propagates to every following block, one recursive call per block.
		if (nextBlock!=null) nextBlock.setYOffset(YOffset);
	}
	public int getYOffset() {
		return YOffset;
	}
	public void setXOffset(int XOffset) {
		this.XOffset=XOffset;
		if (nextBlock!=null) nextBlock.setXOffset(XOffset);
	}
	public int getXOffset() {
		return XOffset;
	}
	public int getMaxHeight() {
		if (nextBlock==null) {
			// Bottom of the last block in the list plus leading and font descent.
			return height+y+leading+component.getFontMetrics(getFont()).getDescent();
		} else {
			return nextBlock.getMaxHeight();
		}
	}
	public void setAlignment(int alignment) {
		this.alignment=alignment;
	}
	public int getAlignment() {
		return alignment;
	}

	/** 
	 * Returns true if the point is on this block or on one of
	 * the following blocks of the same link.
	 * @param p a coordinate on a block.
	 */
	public boolean isLinkParent(Point p) {
		// Converts the point into block coordinates, the inverse of the shift applied in paint.
		int py = p.y + YOffset - canvasY;
		int px = p.x + XOffset - canvasX;
		// Test location
		if (px >= x && px <= x + width &&
			py >= y && py <= y + height + 2) {
			return true;
		}
		// A link can span several blocks; they are matched by identity of href and target.
		if (nextBlock != null && 
			nextBlock.linkHRef==linkHRef && 
			nextBlock.linkTarget==linkTarget) {
			return nextBlock.isLinkParent(p);
		}
		return false;
	}

	/**
	 * Returns true if the point is on this block or on one of
	 * the following blocks of the same hidden text.
	 * @param p a coordinate on a block.
	 */
	public boolean isGapParent(Point p) {
		int py = p.y + YOffset - canvasY;
		int px = p.x + XOffset - canvasX;
		// Test location
		if (px >= x && px <= x + width &&
			py >= y && py <= y + height + 2) {
			return true;
		}
		if (nextBlock != null && nextBlock.isTextHidden && nextBlock.hiddenText==hiddenText) {
			return nextBlock.isGapParent(p);
		}
		return false;
	}

	/**
	 * Calculates the position of this block.
	 * Calculates the position too relative blocks.
	 * @param canvasX in the canvas.
	 * @param canvasY in the canvas.
	 * @param canvasWidth viewport width(can scrolled).
	 */
	public void prepareBlock(Hashtable fonts, Hashtable colors, 
		int canvasX, int canvasY, int canvasWidth, int canvasHeight, int leading, boolean isTagMode) {
		// Shared caches and canvas geometry are handed down the whole list on each layout pass.
		this.fonts=fonts;
		this.colors=colors;
		this.XOffset=canvasX;
		this.canvasX=canvasX;
		this.YOffset=canvasY;
		this.canvasY=canvasY;
		this.canvasWidth=canvasWidth;
		this.canvasHeight=canvasHeight;
		this.leading=leading;
		this.isTagMode=isTagMode;

		// The local value includes the indent, but this.canvasX stays unindented and is what gets
		// passed to the next block.
		canvasX=canvasX+internalXOffset;

		// Move the left space of next block to the end of this block.
		if (
			nextBlock!=null && 
			!isTextHidden && 
			isTextBlock() && 
			nextBlock.text.trim().length()>0 && 
			nextBlock.text.charAt(0)==' '
			) {
			// Remove space of next block
			nextBlock.text=nextBlock.text.substring(1);
			// Add space to current block
			if (this.text.length()==0) {
				this.text=this.text+' ';
			} else {
				if (this.text.charAt(this.text.length()-1)!=' ') {
					this.text=this.text+' ';
				}
			}
		}

		// Run text and tag line info
		FontMetrics fm=component.getFontMetrics(getFont());
		// Determine line number increment.
		if (prevBlock!=null && lineNumberIncrement==0 && alignment!=prevBlock.getAlignment()) {
			if (!isFirstContent()) {
				lineNumberIncrement=1;
			}
		}
		// To new line
		if (prevBlock==null || lineNumberIncrement!=0) {
			x=canvasX;
			// Remove useless space on beggining of text
			if (text.length()>0 && text.charAt(0)==' ') {
				text=text.substring(1);
			}
			// First-line paragraph indent of 15 pixels applies only outside lists.
			if (listDepth<=0 && isParagraph) {
				// Indent paragraph.
				x+=15;
			}

			// New size
			if (image!=null) {
				width=image_width;
				height=image_height;
			} else {
				if (blockType==B_TEXT) {
					width=fm.stringWidth(text);
					height=fm.getHeight();
				} else {
					if (isTagMode && !isInvisibleTag) {
						// Visible tags get 3 pixels of padding on each side; paint shifts them
						// right by 3.
						width=fm.stringWidth(text)+6;
						height=fm.getHeight()+6;
					} else {
						width=0;
						// A hidden begin tag that starts a line still reserves one text line of
						// height.
						if (blockType==B_BEGIN_TAG && lineNumberIncrement>0) {
							// Add non-tag height space.
							height=fm.getHeight();
						} else {
							height=0;
						}
					}
				}
			}

			// Calculate y 
			if (prevBlock==null) {
				if (lineNumberIncrement>0) {
					// Extra increments add blank lines: with an increment of 3 and height 15, y
					// sits 30 pixels below canvasY plus leading.
					y=canvasY+leading+(lineNumberIncrement-1)*height;
				} else {
					y=canvasY+leading;
				}
				lineNumber=0;
			} else {				
				y=prevBlock.height+prevBlock.y+(lineNumberIncrement-1)*height;
				lineNumber=prevBlock.lineNumber+lineNumberIncrement;
			}

			// Split if needed
			splitIfNeeded();
		} else {
			// Continue on the line of the previous block.
			if (!splitted) {
				// A block produced by a split keeps the line number the split gave it.
				lineNumber=prevBlock.lineNumber;
			}
			x=prevBlock.x+prevBlock.width;
			y=prevBlock.y;

			// New size
			if (image!=null) {
				width=image_width;
				height=image_height;
			} else {
				if (blockType==B_TEXT) {
					width=fm.stringWidth(text);
					height=fm.getHeight();
				} else {
					if (isTagMode && !isInvisibleTag) {
						width=fm.stringWidth(text)+6;
						height=fm.getHeight()+6;
					} else {
						width=0;
						if (blockType==B_BEGIN_TAG && lineNumberIncrement>0) {
							// Add non-tag height space.
							height=fm.getHeight();
						} else {
							height=0;
						}
					}
				}
			} 

			// Recalc height for others
			if (prevBlock.lineNumber==lineNumber) {
				splitIfNeeded();
				if (prevBlock.height<=height) {
					// Calc previous block height
					MHTMLBlock block=prevBlock;
					do {
						if (block.lineNumber!=lineNumber) {
							break;
						}
						block.height=height;
						block=block.prevBlock;
					} while (block!=null);
				} else {
					height=prevBlock.height;
				}
			} else {
				// Recalculate position
				x=canvasX;
				y=prevBlock.y+prevBlock.height+leading;
				// Split if needed
				splitIfNeeded();
			}
		}
		// The rest of the list is laid out first; only then can a split piece that now fits on
		// this line be merged back.
		if (nextBlock!=null) {
			nextBlock.prepareBlock(fonts, colors, this.canvasX, canvasY, canvasWidth, canvasHeight, leading, isTagMode);
			concatCloned();
		}
		
		// Alignment needs the full line, so only the last block on a line shifts it.
		if (nextBlock!=null && lineNumber==nextBlock.lineNumber) {
			// The alignment is applied by the last block of the line.
			return;
		}
		MHTMLBlock block=prevBlock;
		
		int rest_width=0;
		int local_width=width;
		// A trailing space does not count toward aligned width.
		if (isTextBlock() && text.length()>0 && text.charAt(text.length()-1)==' ') {
			// Remove last space
			local_width=local_width-fm.charWidth(' ');
		}
		// Center/right aligment
		if (alignment==CENTER) {
			// With canvas origin 0, canvasWidth 400, x 100 and local_width 200, centering shifts
			// the line by 50 and right alignment by 100.
			rest_width=(canvasWidth+this.canvasX-x-local_width)/2;
		} else {
			if (alignment==RIGHT) {
				rest_width=canvasWidth+this.canvasX-x-local_width;
			}
		}
		x=x+rest_width;
		while (block!=null && block.lineNumber==lineNumber) {
			// Displacement
			block.x=block.x+rest_width;
			block=block.prevBlock;
		}
	}
	
	/**
	 * Split the current block if it is longer than the canvas width.
	 */
	public void splitIfNeeded() {
			// Images and hidden tags are never split.
			if (image!=null) {
				return;
			}
			if (!isTextBlock() && !isTagMode) {
				return;
			}
			FontMetrics fm=component.getFontMetrics(getFont());
			int canvasX=this.canvasX+internalXOffset;
			// The indent cancels out, so this is the canvas right edge.
			int max_width=canvasWidth+canvasX-internalXOffset;
			int local_width=width;
			String text_new_1=null, text_new_2=null;
			// A block starting at or past the right edge moves to the next line; requiring a
			// positive canvas width stops this recursion from repeating forever.
			if (x>=max_width && max_width>canvasX) {
				// Pass this block and the rest on next line
				// x=canvasX, y=y+prevHeight
				lineNumber++;
				x=canvasX;
				if (prevBlock!=null) {
					y=prevBlock.y+prevBlock.height+leading;
				} else {
					y=leading;
				}
				// Recheck this line
				splitIfNeeded();
			} else {
				if (local_width+x>max_width) {
					int index=text.indexOf(' ');
					if (index>-1) {
						// There are at least one space
						local_width=fm.stringWidth(text.substring(0, index));
						text_new_1=text.substring(0, index);
						text_new_2=text.substring(index+1);
						// Even the first word overflows and the block is not at line start, so the
						// whole block is pushed past the edge and re-run through the branch above.
						if (local_width+x>max_width && x > canvasX) {
							// Change start position
							x=max_width;
							splitIfNeeded();
							return;
						}
						// Find last space that can be used
						while (local_width+x<=max_width) {
							text_new_1=text.substring(0, index);
							text_new_2=text.substring(index+1);
							index=text.indexOf(' ', index+1);
							if (index==-1) {
								// No otherspace, it is the last character
								break;
							}
							local_width=fm.stringWidth(text.substring(0, index));
						}
					}

					// To the next line, split text
					if (text_new_1!=null) {
						local_width=fm.stringWidth(text_new_1);
					}
					// No prefix fits: the block moves to a new line and keeps only its first word,
					// with local_width 0 forcing the split below.
					if (local_width+x>max_width) {
						// Find other space with longer word
						index=text.indexOf(' ');
						if (index>-1) {
							// Next line, the first words
							if (prevBlock!=null) {
								lineNumber++;
								x=canvasX;
								y=prevBlock.y+prevBlock.height+leading;
							}
							text_new_1=text.substring(0, index);
							text_new_2=text.substring(index+1);
							local_width=0;
						} else {
							// No space, it is the last character
							if (prevBlock==null) {
								// A single word in the first block cannot be broken and is left
								// overflowing.
								return;
							}
						}
					}
					// This block keeps the fitting words plus a space; a copy holding the rest is
					// inserted after it and marked cloned so concatCloned can rejoin them on a
					// later pass.
					if (local_width+x<=max_width) {
						// Add last space
						text=text_new_1+' ';
						width=fm.stringWidth(text);

						// Split
						MHTMLBlock old_next_block=nextBlock;
						MHTMLBlock block=new MHTMLBlock(this, component, this);
						if (text_new_1.length()>0) {
							block.lineNumber=lineNumber+1;
						}
						block.cloned=true;
						block.splitted=true;
						block.blockType=blockType;
						block.isInvisibleTag=isInvisibleTag;
						block.setText(text_new_2);
						block.nextBlock=old_next_block;
						if (old_next_block!=null) old_next_block.prevBlock=block;
					} else {
						// Breacking the end of text
						try {
							if (lineNumber==prevBlock.lineNumber) {
								// Indicate splitting
								lineNumber++;
								x=canvasX;
								y=prevBlock.y+prevBlock.height+leading;
							}
						} catch (Exception exc) {
						}
					}
				} else {
					// The block fits, so the next block no longer keeps a line number from an
					// earlier split.
					if (nextBlock!=null) {
						nextBlock.splitted=false;
					}
				}
			}
	}

	/**
	 * Concat the next block and if it came from a split operation.
	 */
	public void concatCloned() {
		// Caller guarantees nextBlock is non-null. A split piece that ends up on this line again
		// is merged back and unlinked.
		if (nextBlock.cloned && nextBlock.lineNumber==lineNumber) {
			nextBlock.cloned=false;
			nextBlock.splitted=false;
				
			text=text+nextBlock.getText();
			width=width+nextBlock.width;
			if (nextBlock.nextBlock!=null) {
				nextBlock.nextBlock.prevBlock=this;
			}
			nextBlock=nextBlock.nextBlock;
		}
	}

	/**
	 * Paints this block only if it is in the visible portion
	 * and call the next block.
	 */
	public void paint(Graphics gr, MHTMLBlock cursorBlock, int cursorPosition) {
		String text_local=text;
		int y=this.y-YOffset+canvasY;
		int x=this.x-XOffset+canvasX;		// Indentation
		// Visual tag mode
		boolean is_tag = isTagMode && !isInvisibleTag && 
				(blockType==B_BEGIN_TAG || blockType==B_END_TAG || blockType==B_END_ALL_TAG);

		if (is_tag) {
			x+=3;
		}

		// Blocks below the visible area end the painting of the rest of the list.
		if (y > canvasHeight+canvasY) {
			// After the portion visible
			return;
		}

		if (y+height>canvasY) {
			FontMetrics fm=component.getFontMetrics(getFont());
			Rectangle real_bb=null;
			if (length()>0 && !isInvisibleTag && 
				(blockType==B_TEXT || blockType==B_IMAGE || isTagMode)) {
				int descent=fm.getDescent();
				if (is_tag) {
					// Visual tag.
					gr.setColor(Color.yellow);
					gr.fillRect(x-2, y, width-1, height-1);
					gr.setColor(new Color(0,0,120));
					gr.setFont(getFont());	// For text tag only.
				} else {
					// Text and image normal painting
					// Background
					if (getBackground()!=component.getBackground()) {
						gr.setColor(getBackground());
						gr.fillRect(x, y, width, height);
					}
					// Foreground
					gr.setColor(getForeground());
					gr.setFont(getFont());
				}
				// Real text position
				if (suPosition==0) {
					// bottom=y+height-descent;
					if (image!=null) {
						image.paint(gr, x, y+height-image_height, image_width, image_height, component);
						real_bb=new Rectangle(x, y+height-image_height, image_width, image_height);
					} else {
						gr.drawString(text_local,x,y+height-descent);
						real_bb=new Rectangle(x, y, width, height);
					}
				} else {
					if (suPosition>0) {
						// Superscript
						if (image!=null) {
							image.paint(gr, x, y-3, image_width, image_height, component);
							real_bb=new Rectangle(x, y-3, image_width, image_height);
						} else {
							// Superscript is raised 3 pixels; subscript text is lowered 4.
							gr.drawString(text_local,x,y+height-getRealHeight()+fm.getAscent()-3);
							real_bb=new Rectangle(x, y-3, width, getRealHeight()+3);
						}
					} else {
						// Subscript
						if (image!=null) {
							image.paint(gr, x, y+height-4, image_width, image_height, component);
							real_bb=new Rectangle(x, y+height-4, image_width, image_height);
						} else {
							gr.drawString(text_local,x,y+height+4);
							real_bb=new Rectangle(x, y+height-fm.getAscent()+3, width, getRealHeight());
						}
					}
				}
				// Text Effects
				if ((isUnderlined || linkHRef!=null || isStriked) && image==null) {
					// Underlined, strikethrough or link
					int local_x2 = real_bb.x+real_bb.width-1;
					// A trailing space is left undecorated unless the next block continues the
					// underline or link.
					if (text_local.length()>0 && text_local.charAt(text_local.length()-1)==' ' && 
						(nextBlock != null && !nextBlock.isUnderlined && nextBlock.linkHRef==null)) {
						// Remove last space
						local_x2 = local_x2 - fm.stringWidth(" ");
					}
					if (isUnderlined || linkHRef!=null) {
						// Underline at the bottom of the real bounds
						gr.drawLine(real_bb.x, real_bb.y+real_bb.height, local_x2, real_bb.y+real_bb.height);
					}
					if (isStriked) {
						// Striked
						gr.drawLine(real_bb.x, real_bb.y+real_bb.height/2, local_x2, real_bb.y+real_bb.height/2);
					}
				}
				// Tag borders
				if (isTagMode && !isTextBlock()) {
					gr.drawRect(x-2, y, width-2, height);
					gr.drawRect(x-1, y+1, width-4, height-2);
				}
			}
			// List itens
			if (isListBegin && listDepth>0) {
				gr.setColor(getForeground());
				gr.setFont(getFont());
				// Sizes
				int wh = getRealHeight()/2-3;
				if (wh < 4) {
					wh = 4;
				} else {
					if (wh > 15) {
						wh = 15;
					}
				}
				// Position below the middle of font height for list item
				int ly = y + getRealHeight()/2 + fm.getLeading();
				int lx = x - wh - 6;
				if (listItemType==CIRCLE) {
					gr.drawOval(lx, ly, wh, wh);
				} else {
					if (listItemType==DISC) {
						gr.fillOval(lx, ly, wh, wh);
					} else {
						if (listItemType==SQUARE) {
							gr.fillRect(lx, ly, wh, wh);
						}
					}
				}
			}
			// Cursor effect
			if (cursorBlock==this) {
				// For images and tags, cursorPosition 0 or 1 puts the cursor before or after the
				// block.
				if (image!=null) {
					// Image
					paintCursor(gr, x+cursorPosition*width, real_bb);
				} else {
					if (!isTextBlock()) {
						// Tag
						paintCursor(gr, x+cursorPosition*width-3, real_bb);
					} else {
						// Out-of-range text positions are clamped so substring cannot throw.
						if (cursorPosition>text.length()) {
							cursorPosition=text.length();
						}
						if (cursorPosition<0) {
							cursorPosition=0;
						}
						paintCursor(gr, x+fm.stringWidth(text.substring(0,cursorPosition)), real_bb);
					}
				}
			}
		}
		if (nextBlock!=null) {
			nextBlock.paint(gr, cursorBlock, cursorPosition);
		}
	}

	/**
	 * Paint the internal text cursor.
 	 * @param gr to paint
	 * @param x position to paint the cursor
	 * @param realBB is the real positon with offset for text only.
	 */
	protected void paintCursor(Graphics gr, int x, Rectangle realBB) {
		// Uses the painted text bounds when given so the cursor follows sub/superscript offsets.
		int height=this.height;
		int y=this.y-YOffset+canvasY;
		if (realBB!=null) {
			height=realBB.height;
			y=realBB.y;
		}
		gr.setColor(Color.white);
		gr.fillRect(x-1, y, 2, height);
		gr.setColor(getForeground());
		gr.drawRect(x-1, y, 2, height);
	}

	public String toString() {
		StringBuilder ret=new StringBuilder();
		ret.append("Block['")
		.append(text).append("'")
		.append(image == null ? "" : "[Image]")
		.append(",type=").append(blockType)
		.append(",fg=").append(foregroundName)
		.append(",bg=").append(backgroundName)
		.append(",font=").append(fontName)
		.append(",ln=").append(lineNumber)
		.append(",ln+=").append(lineNumberIncrement)
		.append(",align=").append(alignment)
		.append(",listDepth=").append(listDepth).append("(").append(isListBegin ? "+" : "-")
			.append(")")
		.append(isUnderlined ? ",UNDERLINE" : "")
		.append(cloned ? ",cloned" : "")
		.append(splitted ? ",splitted" : "")
		.append(",Bounds=(").append(width).append("x").append(height).append("),(")
		.append(x).append(",").append(y)
		.append(")]");
		
		return ret.toString();
	}
}
