package com.talsatra.common.vbt;

import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

/**
 *          A data series for the various kinds of data plots is defined by a
 *          Vector of Number objects.
 */
public class DSeries
	implements Serializable
{
	/**
	 * Only Number objects reach this private vector, since addValue and setValue are its only
	 * writers; that is what lets getValue cast.
	 */
	public String			m_name="";			// series name for user interaction
	private Vector			m_values=new Vector(1);		// a Vector of Number objects
	public	Color			m_color=Color.black;		// the color of this series
	public	int			m_lineWidth=1;			// line width of this series

	public DSeries() {
	}

	//	adds a single value object at the end of the series
	public void addValue(Number value) {
		m_values.addElement(value);
	}

	//	removes a single value object at a given position within the series
	public void removeValue(int i) {
		// An index outside 0..count-1 throws ArrayIndexOutOfBoundsException. The trim shrinks
		// capacity to the new count on every removal.
		m_values.removeElementAt(i);
		m_values.trimToSize();
	}

	// removes all value objects within the series
	public void clearAllValues() {
		m_values.removeAllElements();
		m_values.trimToSize();
	}

	//	inserts a single value object at the given position within the series,
	//	shifting the following values up by one
	public void setValue(Number value, int index) {
		// Index may range from 0 to getValueCount(), the upper end appending. Nothing is replaced;
		// the count grows by one.
		m_values.insertElementAt(value,index);
	}

	// returns the value object at a given position within the series
    public Number getValue(int index) {
        return ((Number) m_values.elementAt(index));
    }

	//	returns the number of values within the series
	public int getValueCount() {
		if (m_values!=null) {
			return m_values.size();
		} else {
			return 0;
		}
	}

}
