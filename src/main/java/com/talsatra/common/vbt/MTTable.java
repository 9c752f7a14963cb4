/*
 * Shows a grid of typed cell components bound to a column-major data table, with scrolling,
 * selection, an optional title row and mouse-driven column resizing. The column type list drives
 * everything: it fixes the layout's column count, the component createCell makes for each column,
 * and the pair of reflective setters buildMethodTable caches per column, which setCell and
 * setEditable invoke through callMethod. Data enters through setTableAsArray, directly or from the
 * hashtable and string forms that convert to it; generateTable then adds or removes whole rows of
 * cells, and fillTable copies the visible window starting at beginindex into them. Container
 * children are ordered title components first (when enabled), then cells row by row, and every
 * index calculation here assumes that order. Selection lives in selectedCells, keyed by column and
 * absolute data row, and react maps named events onto these methods.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MTableLayout;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MTTable extends MTPanel
implements MouseMotionListener
{
	static final long serialVersionUID = -7064837368748316661L;
	
	/**
	 * One title per column; once allocated its length stays fixed, so setTypes clears it before
	 * re-applying titles for a new column count.
	 */
	private String[] titles;
	/**
	 * Column names used as key prefixes in the hashtable form, matched to columns by position.
	 */
	private String[] names;
	private boolean isTitleEnabled=false;
	private String[] types;
	/**
	 * Number of visible rows when not dynamic.
	 */
	private int linenumber=0;
	/**
	 * Index of the first data row shown in the top visible row; selection keys use absolute rows,
	 * so visible row r corresponds to data row r+beginindex.
	 */
	private int beginindex=0;
	/**
	 * When true, the visible row count follows the data's row count instead of linenumber.
	 */
	private boolean isDynamic=false;
	/**
	 * Column-major: table[column][row].
	 */
	private Object [][]table;
	/**
	 * Per column flag; a marked column's values are passed through a COLUMNi.RECEIVEVALUE event
	 * before display.
	 */
	private boolean []externDataLinks;
	/**
	 * Length of the longest column at the last setTableAsArray; selection rejects rows at or
	 * beyond it.
	 */
	private int maxlen;
	private boolean editable=false;

	/**
	 * Press point of a column-resize drag; non-null only while a resize started on a column gap,
	 * and then dummyButton is non-null too.
	 */
	private transient Point cursorLocation;
	/**
	 * Latest drag point; its x distance from cursorLocation is the width change applied on
	 * release.
	 */
	private transient Point cursorLocation2;
	/**
	 * Container index of the component left of the gap being dragged.
	 */
	private transient int verticalIndex;
	private transient Cursor oldCursor;
	/**
	 * The 3-pixel bar drawn while dragging a column edge.
	 */
	protected transient Rectangle dummyButton;

	/**
	 * Keys are "column,row" with absolute data rows; values are int[]{column,row}. Row and column
	 * selection are stored as all their cells.
	 */
	protected Hashtable selectedCells;
	
	/**
	 * Starts as CELL_SELECTION.
	 */
	protected int selectionMode=2;
	
	public final static int ROW_SELECTION    = 0;
	public final static int COLUMN_SELECTION = 1;
	public final static int CELL_SELECTION   = 2;

	protected boolean isMultipleMode=false;
	
	/**
	 * Maps a column index to Method[2]: index 0 puts data into a cell, index 1 switches editing,
	 * either may be null. Rebuilt lazily after setTypes clears it.
	 */
	protected transient Hashtable methodTable;

	protected final int SET_DATA_METHOD=0;
	protected final int ENABLE_EDIT_METHOD=1;
	
	public MTTable()
	{
		super();

		mvcomponent.addMouseMotionListener(this);

		// Sample content: four columns, five visible rows; data is given per column, and missing
		// entries become null cells.
		setTypes("image\nstring\nstring\nboolean");
		setTitles("1\n2\n3\n4");
		setLineNumber(5);
		String data[][]=
			{
				new String[]{},
				new String[]{"1","2","3","4","5"},
				new String[]{},
				new String[]{"true","false","true","true"},
			};
		setTableAsArray(data);

		setBackground(Color.lightGray);
		setForeground(Color.black);
		
		fillTable();
	}

	@Override
	public void paint(Graphics gr)
	{
		super.paint(gr);

		((MTransparentPanel)mvcomponent).setShouldNotDrawChildren(true);
		GTools.paintComponents((Container)mvcomponent,gr);

		// paint dummy button
		if (dummyButton!=null)
		{
			gr.setColor(getBackground());
			gr.fill3DRect(
				dummyButton.x,dummyButton.y,dummyButton.width,dummyButton.height,true);
		}
		
		Dimension size=getSize();
		gr.setColor(getBackground());
		gr.draw3DRect(0,0,size.width-1,size.height-1,true);

		// Each child gets a sunken frame one pixel outside its bounds, which produces the grid
		// lines.
		Component[]comps=((Container)mvcomponent).getComponents();
		for (int i=0;i<comps.length;++i)
		{
			Dimension csize=comps[i].getSize();
			Point cloc=comps[i].getLocation();
			gr.draw3DRect(cloc.x-1,cloc.y-1,csize.width+1,csize.height+1,false);
		}
	}
	
	/**
	 * Invokes the cached setter for a column, picking the target by parameter count: one parameter
	 * means a method of the cell itself, called with the value (converted to String if the
	 * parameter is String); two means a method of this table called with (cell, value); four means
	 * a method of this table called with (cell, column, row, value). Returns null when the column
	 * has no entry, the slot is null, or the call fails.
	 */
	protected Object callMethod(Object object, int column, int row, Object value, int index)
	{
		Method[] methods=(Method[])methodTable.get(new Integer(column));
		if (methods==null)
			return null;
		Method method=methods[index];
		if (method==null)
			return null;

		Class[] params=method.getParameterTypes();
		try
		{
			switch (params.length)
			{
				case 1:
				{
					if (params[0].equals(String.class) && value!=null)
						value=value.toString();
					Object[] values = {value};
					return method.invoke(object,values);
				}
				
				case 2:
				{
					Object[] values = {object,value};
					return method.invoke(this,values);
				}

				case 4:
				{
					Object[] values = {object, new Integer(column), new Integer(row), value};
					return method.invoke(this,values);
				}
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			return null;
		}

		Tools.printError(this,"Unknown method "+method);
		return null;
	}

	/**
	 * Builds the table only when it is absent, so each setTypes call leads to one rebuild. Column
	 * types other than the four listed below get no entry, and callMethod then does nothing for
	 * those columns.
	 */
	protected void buildMethodTable()
	{
		int i;
		if (types==null || methodTable!=null)
			return;
			
		if (methodTable==null)
			methodTable=new Hashtable();

		Method set_data_method=null;
		Method enable_edit_method=null;
		
		Class[] classes=new Class[1];

		for (i=0;i<types.length;++i)
		{
			enable_edit_method=null;
			try
			{
				if (types[i].equalsIgnoreCase("string"))
				{
					classes[0]=String.class;
					set_data_method = MTLabel.class.getMethod("setText",classes);
				}
				else
				if (types[i].equalsIgnoreCase("text"))
				{
					classes[0]=String.class;
					set_data_method = MTText.class.getMethod("setText",classes);
					classes[0]=boolean.class;
					enable_edit_method=MTText.class.getMethod("setEditable",classes);
				}
				else
				if (types[i].equalsIgnoreCase("boolean"))
				{
					// Boolean and image columns use this table's own public helpers instead of a
					// cell method, which sends them down the two- and four-parameter paths of
					// callMethod.
					Class[] classes2=new Class[]{Object.class, Object.class};
					set_data_method=getClass().getMethod("setCheckboxValue",classes2);
					classes[0]=boolean.class;
					enable_edit_method=MTCheckbox.class.getMethod("setEditable",classes);
				}
				else
				if (types[i].equalsIgnoreCase("image"))
				{
					Class[] classes2=new Class[]{Object.class, int.class, int.class, Object.class};
					set_data_method=getClass().getMethod("setImageValue",classes2);
				}
				else {
					throw new Exception("Unknown column type");
				}

				Method[] methods={set_data_method,enable_edit_method};
				methodTable.put(new Integer(i),methods);
			}
			catch (Exception exc)
			{
				Tools.printError(exc," Bad component:"+types[i]);
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the value's text as a boolean, so only "true" in any case checks the box; a null
	 * value throws, which is caught and leaves the box unchecked.
	 */
	public void setCheckboxValue(Object object,Object value)
	{
		try
		{
			((MTCheckbox)object).setState(new Boolean(value.toString()).booleanValue());
		}
		catch (Exception exc)
		{
			((MTCheckbox)object).setState(false);
		}
	}

	/**
	 * Row is the visible row; a string value is turned into an image once and written back into
	 * the table at the absolute row, so later refills reuse the MImage instead of loading it
	 * again.
	 */
	public void setImageValue(Object object,int column,int row,Object value)
	{
		if (value==null)
			((MTLabel)object).setImage(null);
		else
		{			
			MImage img;
			if (value instanceof MImage)
			{
				img=(MImage)value;
			}
			else
			{
				img=new MImage(value.toString(),false);
				table[column][row+beginindex]=img;
				img.setImageMode("FILL");
			}
			
			MImage[]imgs={img};
			((MTLabel)object).setImage(imgs);
		}
	}

	@Override
	public boolean isAddingEnabled()
	{
		return false;
	}

	@Override
	public boolean isRemovingEnabled()
	{
		return false;
	}

	public String getTypes()
	{
		return Tools.arrayToString(types,"\n");
	}
	
	/**
	 * On a changed type list all cells are removed first (generateTable with types null), then the
	 * layout and an empty table are rebuilt for the new column count, and titles are re-applied so
	 * they are padded or cut to the new count. The title row is switched off and on again around
	 * this so its components match the new columns. The method table is always discarded and cells
	 * are regenerated.
	 */
	public void setTypes(String v)
	{
		if (v!=null)
		{
			if (!v.equals(Tools.arrayToString(types,"\n")))
			{
				types=null;
				generateTable();
				types=Tools.stringToArray(v);

				((Container)mvcomponent).setLayout(new MTableLayout(types.length));
				table=new Object[types.length][0];

				deselectAll();

				boolean was_enabled=isTitleEnabled;
				setTitleEnabled(false);
				String titles_old=getTitles();
				titles=null;
				setTitles(titles_old);
				setTitleEnabled(was_enabled);
			}
		}
		else
		{
			setTitleEnabled(false);
			titles=null;
			types=null;
			table=null;

			deselectAll();
		}

		methodTable=null;
		
		generateTable();
	}
	
	public String getTitles()
	{
		return Tools.arrayToString(titles,"\n");
	}
	
	/**
	 * Does nothing without types. New titles are copied by position; columns without one get "",
	 * and extra titles are dropped.
	 */
	public void setTitles(String v)
	{
		if (types==null)
			return;

		if (titles==null)
			titles=new String[types.length];

		String[] titles_new=Tools.stringToArray(v);
		if (titles_new==null)
			titles_new=new String[0];

		for (int i=0;i<titles.length;++i)
		{
			if (titles_new.length>i)
				titles[i]=titles_new[i];
			else
				titles[i]="";

			if (isTitleEnabled)
				((MTHTML)getMLayoutComponentAt(i)).setText(titles[i]);
		}
	}
	
	/**
	 * No-op when unchanged. The layout calls getTitleHeight by name on this table only while
	 * titles are enabled.
	 */
	public void setTitleEnabled(boolean enabled)
	{
		try
		{
			if (isTitleEnabled==enabled)
				return;

			deselectAll();

			isTitleEnabled=enabled;
			((MTableLayout)((Container)mvcomponent).getLayout()).setTitleHeightMethodParent(this);
			((MTableLayout)((Container)mvcomponent).getLayout()).setTitleHeightMethodName(
				(enabled)?"getTitleHeight":null);
			
			// add or remove components
			if (types!=null)
			{
				if (enabled)
				{
					// Title components are inserted at container indices 0..n-1 and prepended to
					// children, so both lists stay in the same order, ahead of the cells.
					MLayoutComponent[]add_on=new MLayoutComponent[types.length];
					for (int i=0;i<add_on.length;++i)
					{
						add_on[i]=new MTHTML();
						add_on[i].setParent(this);
						((Container)mvcomponent).add(
							((MVisibleComponent)add_on[i]).getInternalComponent(),i);
						if (titles!=null)
							((MTHTML)add_on[i]).setText(titles[i]);
						else
							((MTHTML)add_on[i]).setText("");
					}
					children=(MLayoutComponent[])Tools.concatenate(add_on,children);

					mvcomponent.validate();
				}
				else
				{
					getTitles();
					// Titles always occupy the first types.length positions, so removing index 0
					// that many times strips exactly the title row.
					for (int i=0;i<types.length;++i)
						removeComponent(getMLayoutComponentAt(0));
						
					mvcomponent.validate();
				}
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	public boolean isTitleEnabled()
	{
		return isTitleEnabled;
	}
	
	/**
	 * Tallest title among the first types.length components plus 3 pixels; components that are not
	 * MTHTML are skipped. Example: title heights 12 and 18 give 21.
	 */
	public int getTitleHeight()
	{
		int len=getMLayoutComponentCount();
		int max_height=0;
		for (int i=0;i<len && i<types.length;++i)
		{
			try
			{
				int height=((MTHTML)getMLayoutComponentAt(i)).getMaxHeight();
				if (height>max_height)
					max_height=height;
			}
			catch (Exception exc)
			{
			}
		}
		return max_height+3;
	}

	public void setLineNumber(int num)
	{
		linenumber=num;
		generateTable();
	}

	public int getLineNumber()
	{
		return linenumber;
	}

	public boolean isDynamic()
	{
		return isDynamic;
	}
	
	public void setDynamic(boolean dynamic)
	{
		isDynamic=dynamic;
		generateTable();
	}
	
	/**
	 * Expects an array of columns (each may be any array type, read through reflection). Columns
	 * beyond the type count are ignored, missing ones become empty, and all are padded with null
	 * to the longest length. Example: the constructor data has column lengths 0, 5, 0, 4, giving
	 * maxlen 5 and a null at column 3, row 4.
	 */
	public void setTableAsArray(Object obj)
	{
		try
		{
			if (!(obj instanceof Object[]) || types==null)
				return;

			maxlen=0;
			Vector ret=new Vector();
			Object[]objarr=(Object[])obj;
			int colcount=objarr.length;
			for (int i=0;i<types.length;++i)
			{
				// expand columns
				Vector rowvec=new Vector();
				if (colcount>i)
				{
					for (int j=0;j<Array.getLength(objarr[i]);++j)
						rowvec.addElement(Array.get(objarr[i],j));
				}

				if (maxlen<rowvec.size())
					maxlen=rowvec.size();

				ret.addElement(rowvec);
			}

			// make table
			table=new Object[types.length][maxlen];
			for (int i=0;i<types.length;++i)
				((Vector)ret.elementAt(i)).copyInto(table[i]);

			deselectAll();

			generateTable();

			// In single selection mode the first data cell (just after the title row, if present)
			// is selected, which also fires SELECTED.
			if (maxlen>0 && types.length>0 && !isMultipleMode)
			{
				Component c;
				if (isTitleEnabled)
					c=((Container)mvcomponent).getComponent(types.length);
				else
					c=((Container)mvcomponent).getComponent(0);
				selectOrDeselectCell(c);
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	public Object getTableAsArray()
	{
		return table;
	}

	/**
	 * Reads keys "name.row" for rows 0, 1, 2, … and stops at the first row where no name has a
	 * value, so a fully empty row ends the table. Example: names a, b and keys a.0, b.0, a.1 give
	 * two rows with b.1 null.
	 */
	public void setTableAsHashtable(Object obj)
	{
		if (!(obj instanceof Hashtable))
			return;
		Hashtable inputTable = (Hashtable)obj;

		if (names==null)
			return;

		// read all
		Vector rows = new Vector();
		while (true)
		{
			Object[] columns = new Object[names.length];
			boolean no_data=true;
			for (int i = 0; i < names.length; i++)
			{
				Object cell = inputTable.get(names[i] + "." + rows.size());
				columns[i] = cell;
				if (cell!=null)
					no_data=false;
			}
			if (no_data)
				break;
			rows.addElement(columns);
		}
		int len = rows.size();
		Object[][] local_table = new Object[names.length][len];
		for (int i = 0; i < len; i++)
		{
			for (int j = 0; j < names.length; j++)
				local_table[j][i] = ((Object[])rows.elementAt(i))[j];
		}
		setTableAsArray(local_table);
	}

	/**
	 * Inverse of setTableAsHashtable: column i is stored under names[i] plus "." plus the row, and
	 * null cells are left out.
	 */
	public Object getTableAsHashtable()
	{
		if (names==null)
			return null;
		Hashtable ht=new Hashtable();

		for (int i=0;i<table.length;++i)
		{
			Object[] column=table[i];
			for (int j=0;j<column.length;++j)
			{
				if (column[j]!=null)
					ht.put(names[i]+"."+j,column[j]);
			}
		}

		return ht;
	}

	/**
	 * Splits the text into items; if the first item parses as an integer it is the number of items
	 * per row and is skipped, otherwise each row takes one item per column. Each row keeps the
	 * first min(columns, block) items of its block; the rest are null.
	 */
	public void setTableAsString(Object obj)
	{
		if (types==null)
			return;

		if (obj==null)
			obj="";

		String[]data=Tools.stringToArray(obj.toString());
		if (data!=null)
		{
			Vector rows=new Vector();

			int data_block_size=types.length;
			int index=0;
			try
			{
				data_block_size=Integer.parseInt(data[0]);
				index=1;
			}
			catch (Throwable ex)
			{
			}
			
			int max_col_len=types.length;
			int min_col_len=data_block_size;
			if (max_col_len<min_col_len)
			{
				min_col_len=types.length;
				max_col_len=data_block_size;
			}
			
			// Runs at least once, so even a count with no values yields one empty row. An index
			// running past the items is caught and leaves the rest of that row null. Example:
			// three columns and items 2, a, b, c, d give rows [a,b,null] and [c,d,null].
			do
			{
				Object[]columns=new Object[types.length];
				try
				{
					for (int i=0;i<max_col_len;++i)
					{
						if (i<min_col_len)
							columns[i]=data[index+i];
					}
				}
				catch (Exception exc)
				{
				}

				rows.addElement(columns);
				
				index+=data_block_size;
			}
			while (index<data.length);

			int len=rows.size();
			Object[][] local_table=new Object[types.length][len];
			for (int i=0;i<len;++i)
			{
				for (int j=0;j<types.length;++j)
					local_table[j][i]=((Object[])rows.elementAt(i))[j];
			}
			setTableAsArray(local_table);
		}
	}
	
	public void setNames(String str)
	{
		names=Tools.stringToArray(str);
	}
	
	public String getNames()
	{
		return Tools.arrayToString(names,"\n");
	}

	/**
	 * Walks the cells after the title row with a running column/row counter and calls each
	 * column's edit switch; string and image columns have none, so callMethod skips them. Cells
	 * created later pick the flag up in createCell.
	 */
	public void setEditable(boolean edit)
	{
		if (editable==edit)
			return;

		buildMethodTable();

		editable=edit;

		if (types==null)
			return;

		if (types.length==0)
			return;

		int count=getMLayoutComponentCount();
		int i=0;
		if (isTitleEnabled)
			i+=types.length;
			
		Boolean edit_obj=new Boolean(edit);
		int col=0;
		int row=0;
		while (i<count)
		{
			if (col==types.length)
			{
				col=0;
				row++;
			}
			MLayoutComponent mlc=getMLayoutComponentAt(i);
			callMethod(mlc,col,row,edit_obj,ENABLE_EDIT_METHOD);
			++i;
			++col;
		}
	}

	public boolean isEditable()
	{
		return editable;
	}
	
	@Override
	public void setTransparent(boolean transparent)
	{
		super.setTransparent(transparent);
		int count=getMLayoutComponentCount();
		for (int i=0;i<count;++i)
		{
			try
			{
				((MVisibleComponent)getMLayoutComponentAt(i)).setTransparent(transparent);
			}
			catch (Exception exc)
			{
			}
		}
	}

	/**
	 * Items are column indices; ones that do not parse or are out of range are ignored. A null
	 * list removes all links.
	 */
	public void setExternDataLinks(String links)
	{
		if (types==null)
			return;

		String[]links_array=Tools.stringToArray(links);		
		if (links_array!=null)
		{
			externDataLinks=new boolean[types.length];		
			for (int i=0;i<links_array.length;++i)
			{
				try
				{
					externDataLinks[Integer.parseInt(links_array[i].trim())]=true;
				}
				catch (Throwable t)
				{
				}
			}
		}
		else
		{
			externDataLinks=null;
		}
	}
	
	/**
	 * Linked column indices in ascending order, newline-separated, or "" when none.
	 */
	public String getExternDataLinks()
	{
		if (externDataLinks==null)
			return "";
		
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < externDataLinks.length; i++)
		{
			if (externDataLinks[i])
			{
				if (strbuf.length()>0)
					strbuf.append('\n');
				strbuf.append(i);
			}
		}
		return strbuf.toString();
	}
	
	/**
	 * Every cell registers this table as mouse listener, which is how clicks reach mouseReleased
	 * and the selection code. Any type other than boolean, string or image gets a text cell.
	 */
	protected MVisibleComponent createCell(String type)
	{
		if (type.equalsIgnoreCase("boolean"))
		{
			MTCheckbox mcb=new MTCheckbox();
			mcb.setText("");
			mcb.setEditable(editable);
			mcb.setTransparent(isTransparent());
			mcb.getInternalComponent().addMouseListener(this);
			return mcb;
		}
		else
		if (type.equalsIgnoreCase("string"))
		{
			MVisibleComponent mvc=new MTLabel();
			mvc.getInternalComponent().addMouseListener(this);
			mvc.setTransparent(isTransparent());
			return mvc;
		}
		else
		if (type.equalsIgnoreCase("image"))
		{
			MVisibleComponent mvc=new MTLabel();
			mvc.getInternalComponent().addMouseListener(this);
			mvc.setTransparent(isTransparent());
			return mvc;
		}
		else
		{
			MTText mt=new MTText();
			mt.setEditable(editable);
			mt.set3D(false);
			mt.setTransparent(isTransparent());
			mt.getInternalComponent().addMouseListener(this);
			return mt;
		}
	}

	/**
	 * Adds or removes cells at the end, keeping existing ones. Example: four columns, five rows,
	 * titles on, 24 components: size_old is 20 and size_new 20, so nothing changes. Cells are
	 * added a whole row at a time; surplus cells are removed from the first excess position.
	 */
	protected void generateTable()
	{
		if (types==null)
		{
			while (getMLayoutComponentCount()>0)
				removeComponent(getMLayoutComponentAt(0));
		}
		else
		{
			int linenum=linenumber;
			if (isDynamic && table!=null && table.length>0)
				linenum=table[0].length;

			int index=0;
			if (isTitleEnabled)
				index+=types.length;
			
			int size_new=linenum*types.length;
			int size_old=getMLayoutComponentCount()-index;
			if (size_new>size_old)
			{
				for (int i=size_old;i<size_new;i+=types.length)
				{
					for (int j=0;j<types.length;++j)
						addComponent(createCell(types[j]));
				}
			}
			else
			if (size_new<size_old)
			{
				for (int i=size_new;i<size_old;++i)
					removeComponent(getMLayoutComponentAt(index+size_new));
			}

			fillTable();
		}
		
		mvcomponent.validate();
	}
	
	/**
	 * Copies data rows beginindex onward into the visible rows; rows past the data are cleared
	 * with null.
	 */
	protected void fillTable()
	{
		if (types==null || table==null)
			return;
		if (table.length==0)
			return;

		int linenum=linenumber;
		if (isDynamic)
			linenum=table[0].length;

		for (int i=0;i<types.length;++i)
		{
			// linked columns pass each value through a RECEIVEVALUE event
			MAWTEvent ev=null;
			if (externDataLinks!=null && externDataLinks[i])
			{
				ev=new MAWTEvent(
					this,
					"COLUMN"+i+".RECEIVEVALUE",
					"COLUMN"+i+".RECEIVEVALUE",
					null);
			}
			for (int j=0;j<linenum;++j)
			{
				if (table[i].length>j+beginindex)
				{
					Object data=table[i][j+beginindex];
					// For a linked column the event is dispatched with the raw value, and whatever
					// ev.data holds afterwards is displayed instead.
					if (ev!=null)
					{
						try
						{
							react(ev,data);
							data=ev.data;
						}
						catch (Exception exc)
						{
							Tools.printError(exc,"Can't set cell!");
						}
					}
					setCell(i,j,data);
				}
				else
				{
					setCell(i,j,null);
				}
			}
		}
	}

	/**
	 * The cell sits at container index (row + title row) * columns + column. Example: four
	 * columns, titles on, row 2, column 1 gives 13. Selected cells are drawn with foreground and
	 * background swapped and made opaque when the table is transparent.
	 */
	protected void setCell(int column,int row,Object data)
	{			
		buildMethodTable();
		
		int row_dump=row;					
		if (isTitleEnabled)
			++row;
			
		MVisibleComponent mlc = (MVisibleComponent) getMLayoutComponentAt(row*types.length + column);
		
		callMethod(mlc,column,row_dump,data,SET_DATA_METHOD);

		if (isCellSelected(column,row_dump+beginindex))
		{
			mlc.setBackground(getForeground());
			mlc.setForeground(getBackground());
			if (isTransparent())
				mlc.setTransparent(false);
		}
		else
		{
			mlc.setBackground(getBackground());
			mlc.setForeground(getForeground());
			if (isTransparent())
				mlc.setTransparent(true);
		}
	}
	
	//**********************************************************************************************
	// selection methods
	//
	
	protected boolean isRowSelected(int index)
	{
		if (selectedCells==null)
			return false;

		if (selectedCells.get("0,"+index)!=null)
			return true;
		return false;
	}
	
	/**
	 * Column selection is detected by its row-0 cell only.
	 */
	protected boolean isColumnSelected(int index)
	{
		if (selectedCells==null)
			return false;

		if (selectedCells.get(index+","+0)!=null)
			return true;
		return false;
	}
	
	protected boolean isCellSelected(int x_index, int y_index)
	{
		if (selectedCells==null)
			return false;
		if (selectedCells.get(x_index+","+y_index)!=null)
			return true;
		return false;		
	}
	
	/**
	 * Maps a clicked component to its visible column and row. Example: four columns, titles on,
	 * container index 9 gives index 5, row 1, column 1. SELECTED is fired only if the clicked cell
	 * ends up selected, so a click that deselects fires nothing.
	 */
	protected void selectOrDeselectCell(Component c)
	{
		if (types==null)
			return;
			
		if (selectedCells==null)
			selectedCells=new Hashtable();

		Component[]comp=((Container)mvcomponent).getComponents();
		int diff=0;
		int i=0;
		if (isTitleEnabled)
		{
			i=types.length;
			diff=types.length;
		}
		for (;i<comp.length;++i)
		{
			if (comp[i]==c)
			{
				int index=i-diff;
				int y_index=index/types.length;
				int x_index=index%types.length;

				Object event_data=null;
				if (selectionMode==CELL_SELECTION)
				{
					selectOrDeselectCell(x_index,y_index+beginindex);
					event_data=""+index;
				}
				else
				if (selectionMode==ROW_SELECTION)
				{					
					selectOrDeselectRow(y_index);
					event_data=""+y_index;
				}
				else
				if (selectionMode==COLUMN_SELECTION)
				{
					selectOrDeselectColumn(x_index);
					event_data=""+x_index;
				}

				if (isCellSelected(x_index,y_index+beginindex))
					react(new MAWTEvent(this,"SELECTED","SELECTED",event_data));

				break;
			}
		}
	}

	/**
	 * Toggles one cell given by column and absolute data row. Colours are chosen from the state
	 * before the toggle. When the row is scrolled out of view the component lookup fails and is
	 * swallowed, so only the key map changes.
	 */
	public void selectOrDeselectCell(int x_index, int y_index)
	{
		if (types==null)
			return;
			
		if (x_index>=types.length)
			return;
			
		if (y_index>=maxlen)
			return;

		// In single cell mode the other cells are cleared first; the already selected cell is
		// toggled off.
		if (!isMultipleMode && selectionMode==CELL_SELECTION && !isCellSelected(x_index,y_index))
			deselectAll();
			
		if (selectedCells==null)
			selectedCells=new Hashtable();

		int y_offset=0;
		if (isTitleEnabled)
			y_offset=1;
			
		String key=""+x_index+","+y_index;
		try
		{
			Component c=((Container)mvcomponent).getComponent(
				(y_index-beginindex+y_offset)*types.length+x_index);

			// bemerke: (isCellSelected(x_index,y_index)==selectedCells.get(key))
			if (selectedCells.get(key)!=null)
			{
				c.setBackground(getBackground());
				c.setForeground(getForeground());
			}
			else
			{
				c.setBackground(getForeground());
				c.setForeground(getBackground());
			}
			if (isTransparent())
			{
				MVisibleComponent mvc=(MVisibleComponent)getMLayoutComponentAt(
					(y_index-beginindex+y_offset)*types.length+x_index);
				mvc.setTransparent(selectedCells.get(key)!=null);
			}
				
			c.repaint();
		}
		catch (Exception exc)
		{
		}

		if (selectedCells.get(key)!=null)
			selectedCells.remove(key);
		else
			selectedCells.put(key,new int[] {x_index,y_index});
	}
	
	/**
	 * Takes a visible row and adds beginindex; in single mode the selection is cleared first, so
	 * the row ends up selected, while in multiple mode each of its cells is toggled.
	 */
	public void selectOrDeselectRow(int y_index)
	{
		if (y_index>=maxlen)
			return;
			
		if (!isMultipleMode)
			deselectAll();

		for (int i=0;i<types.length;++i)
			selectOrDeselectCell(i,y_index+beginindex);
	}
	
	public void selectOrDeselectColumn(int x_index)
	{
		if (x_index>=types.length)
			return;
			
		if (!isMultipleMode)
			deselectAll();

		// The count covers visible rows plus maxlen, but selectOrDeselectCell rejects rows at or
		// beyond maxlen, so the data rows 0..maxlen-1 are toggled.
		int len=((Container)mvcomponent).getComponents().length-(isTitleEnabled?types.length:0);
		len/=types.length;
		len+=maxlen;

		for (int i=0;i<len;++i)
			selectOrDeselectCell(x_index,i);
	}
	
	/**
	 * Like selectOrDeselectCell but sets the given state instead of toggling; unselecting with no
	 * map does nothing.
	 */
	public void markCell(int x_index, int y_index, boolean selected)
	{
		if (types==null)
			return;
			
		if (x_index>=types.length)
			return;
			
		if (y_index>=maxlen)
			return;
			
		if (selectedCells==null)
		{
			if (!selected)
				return;
			selectedCells=new Hashtable();
		}

		int y_offset=0;
		if (isTitleEnabled)
			y_offset=1;
			
		String key=""+x_index+","+y_index;
		try
		{
			Component c=((Container)mvcomponent).getComponent(
				(y_index-beginindex+y_offset)*types.length+x_index);

			if (selected)
			{
				c.setBackground(getForeground());
				c.setForeground(getBackground());
			}
			else
			{
				c.setBackground(getBackground());
				c.setForeground(getForeground());
			}
			if (isTransparent())
			{
				MVisibleComponent mvc=(MVisibleComponent)getMLayoutComponentAt(
					(y_index-beginindex+y_offset)*types.length+x_index);
				mvc.setTransparent(!selected);
			}
				
			c.repaint();
		}
		catch (Exception exc)
		{
		}

		if (selected)
			selectedCells.put(key,new int[] {x_index,y_index});
		else
			selectedCells.remove(key);
	}

	/**
	 * Restores each selected cell's colours through markCell, then drops the whole map.
	 */
	public void deselectAll()
	{
		if (selectedCells==null || selectedCells.isEmpty())
			return;
		Enumeration keys=selectedCells.keys();
		while (keys.hasMoreElements())
		{
			String key=(String)keys.nextElement();
			int[]cell=(int[])selectedCells.get(key);
			markCell(cell[0],cell[1],false);
		}
		
		selectedCells=null;
	}
	
	public void selectAll()
	{
		System.out.println("selectAll:Not Implemented!");
	}

	/**
	 * Maps selected non-null values to keys by mode: cell mode uses row*columns+column (absolute
	 * row), column mode row*columns, row mode the column index. Example: four columns, cell (1,2)
	 * gets key 9 in cell mode.
	 */
	public Hashtable getSelectedAsHashtable()
	{
		if (selectedCells==null || types==null)
			return null;
		
		Hashtable ret=new Hashtable();
		Enumeration keys=selectedCells.keys();
		while (keys.hasMoreElements())
		{
			String key=(String)keys.nextElement();
			int[]cell=(int[])selectedCells.get(key);
			try
			{
				Object data=table[cell[0]][cell[1]];
				if (data==null)
					continue;
				if (selectionMode==CELL_SELECTION)
					ret.put(""+(cell[1]*types.length+cell[0]),data);
				else if (selectionMode==COLUMN_SELECTION)
					ret.put(""+(cell[1]*types.length),data);
				else if (selectionMode==ROW_SELECTION)
					ret.put(""+(cell[0]),data);
				else
					break;
			}
			catch (Throwable t)
			{
			}
		}
		return ret;
	}
	
	/**
	 * Cell mode lists each selected cell's linear index in the map's enumeration order; column
	 * mode lists columns whose row 0 is selected; row mode lists rows whose column 0 is selected,
	 * in ascending order.
	 */
	public String getSelected()
	{
		if (selectedCells==null || types==null)
			return null;

		StringBuffer items=new StringBuffer();
			
		boolean not_first_step=false;

		if (selectionMode==CELL_SELECTION)
		{
			Enumeration keys=selectedCells.keys();
			while (keys.hasMoreElements())
			{
				String key=(String)keys.nextElement();
				int[]cell=(int[])selectedCells.get(key);
				if (not_first_step)
					items.append('\n');
				else	
					not_first_step=true;
				items.append(cell[1]*types.length+cell[0]);
			}
		}
		else if (selectionMode==COLUMN_SELECTION)
		{
			for (int i=0;i<types.length;++i)
			{
				if (selectedCells.get(""+i+","+0)!=null)
				{
					if (not_first_step)
						items.append('\n');
					else	
						not_first_step=true;
					items.append(i);
				}
			}
		}
		else if (selectionMode==ROW_SELECTION)
		{
			((Container)mvcomponent).getComponents();

			for (int i=0;i<maxlen;++i)
			{
				if (selectedCells.get("0,"+i)!=null)
				{
					if (not_first_step)
						items.append('\n');
					else	
						not_first_step=true;
					items.append(i);
				}
			}
		}

		return items.toString();
	}

	public void setMultipleMode(boolean b)
	{
		if (b!=isMultipleMode)
		{
			isMultipleMode=b;
			deselectAll();
		}
	}

	public boolean isMultipleMode()
	{
		return isMultipleMode;
	}
	
	/**
	 * Modes outside ROW_SELECTION..CELL_SELECTION are ignored; any change clears the selection
	 * first.
	 */
	public void setSelectionMode(int mode)
	{
		if (selectionMode==mode || mode<ROW_SELECTION || mode>CELL_SELECTION)
			return;
		
		deselectAll();
		
		selectionMode=mode;
	}
	
	public int getSelectionMode()
	{
		return selectionMode;
	}
	
	/**
	 * Unparseable input counts as 0, negatives become 0 and a row past the end becomes the last
	 * row. Example: ten rows and a request for 15 start at 9. Only refills cells; the cell count
	 * is unchanged.
	 */
	public void beginFromLine(Object obj)
	{
		if (table==null || types==null)
			return;
			
		int i=0;
		try
		{
			i=Integer.parseInt(obj.toString());
		}
		catch (Exception exc)
		{
		}

		if (i<0)
			i=0;

		if (table.length>0)
		{
			if (i>=table[0].length && i>0)
				i=table[0].length-1;
			this.beginindex=i;
			fillTable();
		}
	}

	//**********************************************************************************************
	// mouse events
	//
	
	@Override
	public void mouseExited(MouseEvent e)
	{
		if (e.getSource()==mvcomponent)
		{
			if (oldCursor!=null)
			{
				setCursor(oldCursor);
				oldCursor=null;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		dummyButton=null;

		// A finished resize drag widens the left component by the drag distance and lets the
		// layout apply the new column width.
		if (cursorLocation!=null && cursorLocation2!=null)
		{
			Component comp=((Container)mvcomponent).getComponents()[verticalIndex];
			Dimension size=comp.getSize();
			size.width+=cursorLocation2.x-cursorLocation.x;
			comp.setSize(size);
			cursorLocation=null;
			cursorLocation2=null;
			((MTableLayout)((Container)mvcomponent).getLayout()).changeWidth(verticalIndex,(Container)mvcomponent);
			mvcomponent.validate();
			repaint();
		}
		else
		if (cursorLocation!=null)
		{
			repaint();
		}
		else if (e.getSource()!=mvcomponent)
		{
			int selectionMode_dump=selectionMode;
			// For this click only, Shift switches multiple cell selection to column selection and
			// Ctrl to row selection; the mode is restored afterwards.
			if (selectionMode==CELL_SELECTION && isMultipleMode)
			{
				if (e.isShiftDown())
					selectionMode=COLUMN_SELECTION;
				else if (e.isControlDown())
					selectionMode=ROW_SELECTION;
			}

			selectOrDeselectCell((Component)e.getSource());
			selectionMode=selectionMode_dump;
		}
		cursorLocation=null;
		cursorLocation2=null;
		super.mouseReleased(e);
	}
	
	/**
	 * Presses on the table background between two first-row components start a column resize;
	 * verticalIndex is the left one, and the bar is placed just left of the pointer at full
	 * height. A press while the bar exists is ignored.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		Component[] comp=((Container)mvcomponent).getComponents();
	
		if (e.getSource()==mvcomponent && comp.length>0)
		{
			if (dummyButton!=null)
				return;

			cursorLocation=e.getPoint();

			for (int i=0;i<types.length-1;++i)
			{
				if (cursorLocation.x>=comp[i].getLocation().x+
					comp[i].getSize().width &&
					cursorLocation.x<=comp[i+1].getLocation().x)
				{
					verticalIndex=i;
					dummyButton=new Rectangle(cursorLocation.x-3,0,3,mvcomponent.getSize().height);
					super.mousePressed(e);
					return;
				}
			}					
		}
		
		cursorLocation=null;
		cursorLocation2=null;
		super.mousePressed(e);
	}
	
	//**********************************************************************************************
	// mouse motion listener
	//

	@Override
	public void mouseDragged(MouseEvent e)
	{			
		// cursorLocation is set only when a resize started, so dummyButton exists here.
		if (cursorLocation!=null)
		{
			cursorLocation2=e.getPoint();
			dummyButton.x=cursorLocation2.x-3;
			mvcomponent.repaint();
		}
	}

	/**
	 * Shows the horizontal resize cursor while over a gap between first-row components, saving the
	 * previous cursor once and restoring it when the pointer leaves the gap.
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		Component[] comp=((Container)mvcomponent).getComponents();

		if (comp.length>0)
		{
			Point cur_loc=e.getPoint();

			for (int i=0;i<types.length-1;++i)
			{
				if (cur_loc.x>=comp[i].getLocation().x+
					comp[i].getSize().width &&
					cur_loc.x<=comp[i+1].getLocation().x)
				{
					if (oldCursor==null)
					{
						oldCursor=getCursor();
						setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
					}
					return;
				}
			}
		}
		
		if (oldCursor!=null)
		{
			setCursor(oldCursor);
			oldCursor=null;
		}
	}

	//**********************************************************************************************
	// react methods
	//
	
	@Override
	public String[] getReceivableMAWTEvents()
	{
		String[] ret={
			"BEGINFROMLINE","NEXT","NEXTPAGE","PREVIOUS","PREVIOUSPAGE",
			"GETLINECOUNT","SETTABLEASARRAY","GETTABLEASARRAY",
			"SETTABLEASMEMORY","GETTABLEASMEMORY","SETTABLEASSTRING",
			"SETTYPES","GETTYPES","SETTITLES","GETTITLES",
			"SETNAMES","GETNAMES","CLEAR",
			"GETSELECTED","GETSELECTEDASHASHTABLE","SELECT","SELECTED"
		};
		String[] other=super.getReceivableMAWTEvents();
		ret=(String[])Tools.concatenate(other,ret);
		
		// Adds one COLUMNi.RECEIVEVALUE event per linked column. Example: links 0 and 2 add
		// COLUMN0.RECEIVEVALUE and COLUMN2.RECEIVEVALUE.
		String[] externDataEvents=Tools.stringToArray(getExternDataLinks());
		if (externDataEvents!=null)
		{
			for (int i=0;i<externDataEvents.length;++i)
				externDataEvents[i]="COLUMN"+externDataEvents[i]+".RECEIVEVALUE";
		}
		ret=(String[])Tools.concatenate(ret,externDataEvents);
		
		return ret;
	}

	/**
	 * Getter events compute a value, pass it through react(ev,data), store it in ev.data and
	 * return early; every other branch falls through to the final react(ev, ev.data).
	 */
	@Override
	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("BEGINFROMLINE"))
		{
			beginFromLine(ev.data);
		}
		else if (ev.eventname.equals("NEXT"))
		{
			// Paging goes through beginFromLine, which clamps the start row to the data.
			beginFromLine(""+(1+beginindex));
		}
		else if (ev.eventname.equals("PREVIOUS"))
		{
			beginFromLine(""+(beginindex-1));
		}
		else if (ev.eventname.equals("NEXTPAGE"))
		{
			beginFromLine(""+(beginindex+linenumber));
		}
		else if (ev.eventname.equals("PREVIOUSPAGE"))
		{
			beginFromLine(""+(beginindex-linenumber));
		}
		else if (ev.eventname.equals("GETLINECOUNT"))
		{
			Object data="0";
			try
			{
				data=""+table[0].length;
			}
			catch (Exception exc)
			{
			}
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("GETTABLEASARRAY"))
		{
			Object data=getTableAsArray();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("GETTABLEASMEMORY"))
		{
			Object data=getTableAsHashtable();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("SETTABLEASARRAY"))
		{
			setTableAsArray(ev.data);
		}
		else if (ev.eventname.equals("SETTABLEASMEMORY"))
		{
			setTableAsHashtable(ev.data);
		}
		else if (ev.eventname.equals("SETTABLEASSTRING"))
		{
			setTableAsString(ev.data);
		}
		else if (ev.eventname.equals("CLEAR"))
		{
			// Clearing uses an empty hashtable; without names setTableAsHashtable returns early
			// and nothing is cleared, otherwise the table gets zero rows.
			setTableAsHashtable(new Hashtable());
		}
		else if (ev.eventname.equals("SETTITLES") && ev.data!=null)
		{
			setTitles(ev.data.toString());
		}
		else if (ev.eventname.equals("SETNAMES") && ev.data!=null)
		{
			setNames(ev.data.toString());
		}
		else if (ev.eventname.equals("SETTYPES") && ev.data!=null)
		{
			setTypes(ev.data.toString());
		}
		else if (ev.eventname.equals("GETTITLES"))
		{
			Object data=getTitles();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("GETNAMES"))
		{
			Object data=getNames();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("GETTYPES"))
		{
			Object data=getTypes();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("GETSELECTED"))
		{
			Object data=getSelected();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("GETSELECTEDASHASHTABLE"))
		{
			Object data=getSelectedAsHashtable();
			react(ev,data);
			ev.data=data;
			return;
		}
		else if (ev.eventname.equals("SELECT") && ev.data!=null)
		{
			// Each index is applied as a toggle. Cell mode splits a linear index into column and
			// absolute row (four columns, 6 gives column 2, row 1); row mode takes an absolute row
			// and converts it to the visible row that selectOrDeselectRow expects; column mode
			// takes a column index.
			String []indexes=Tools.stringToArray(ev.data.toString());
			if (indexes!=null)
			{
				for (int i=0;i<indexes.length;++i)
				{
					try
					{
						int index=Integer.parseInt(indexes[i]);
						if (selectionMode==CELL_SELECTION)
						{
							int y_index=index/types.length;
							int x_index=index%types.length;
							selectOrDeselectCell(x_index,y_index);
						}
						else if (selectionMode==ROW_SELECTION)
						{
							selectOrDeselectRow(index-beginindex);
						}
						else if (selectionMode==COLUMN_SELECTION)
						{
							selectOrDeselectColumn(index);
						}
					}
					catch (Exception exc)
					{
						Tools.printError(exc,"Can't select '"+ev.data+"' !");
					}
				}
			}
			else
			{
				Tools.printError(this,"Can't select '"+ev.data+"' !");
			}
		}
		else
		{
			super.react(ev);
		}

		react(ev,ev.data);
	}
}
