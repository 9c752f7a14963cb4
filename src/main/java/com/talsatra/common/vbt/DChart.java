/*
 * Draws a chart of one or more DSeries value lists in one of eight styles, or in a mix of the
 * point, line and area styles chosen by OR-ing the power-of-two type constants. Data comes in
 * through the series and x-label methods or through react, which turns named events into the same
 * calls and setting changes. Each paint runs in a fixed order: drawTitle and drawLegend record
 * their sizes, drawCharDataRect uses those sizes to place the plot area, and the chart painter
 * calls drawAxis first. drawAxis computes the inner rectangle, the scales and the origin fields,
 * and the painter reads those fields to place every mark. The layout fields are shared, rewritten
 * on each paint and only valid in that order.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

public class DChart extends MVisibleComponent {
	static final long serialVersionUID = 5279688049725036534L;

	//Diagram types

	public static final int		CHART_POINT = 1,
								CHART_LINE = 2,
								CHART_AREA = 4,
								CHART_BAR_VERT = 8,
								CHART_STICK_VERT = 16,
								CHART_PIE = 32,
								CHART_BAR_HORIZ = 64,
								CHART_STICK_HORIZ = 128;

	//legend modes

	public static final int		LEGEND_LEFT = 0,
								LEGEND_RIGHT = 1,
								LEGEND_TOP = 2,
								LEGEND_BOTTOM = 3;

	//title alignmets

	public static final int		TITLE_LEFT = 0,
								TITLE_RIGHT = 1,
								TITLE_CENTER = 2;

	//data structures

	private Vector m_series = new Vector(1);

	
	//chart settings

	public int m_chartType = DChart.CHART_BAR_VERT;

	/**
	 * When false, drawLegend is skipped, so m_legendWidth and m_legendHeight keep their last
	 * values, but drawCharDataRect then takes a branch that does not use them.
	 */
	public boolean m_isLegendVisible = true;

	/**
	 * Holds one of the LEGEND_ constants. Any other value matches no case in drawLegend or
	 * drawCharDataRect, so the plot rectangle keeps whatever it was before.
	 */
	public int m_legendPosition = DChart.LEGEND_TOP;

	public String m_chartTitle = "Zhopa";

	public boolean m_isTitleVisible = true;

	/**
	 * Holds one of the TITLE_ constants and is passed straight to getOffset as the alignment.
	 */
	public int m_titleAllign = DChart.TITLE_CENTER;

	public java.awt.Font m_titleFont = new Font("Dialog", Font.BOLD, 12);

	/**
	 * Stays null until setForeground or the first paint copies the component foreground into it.
	 */
	public java.awt.Color m_titleColor = null;

	/**
	 * This font and the three after it are set together by setFont. If the legend font is still
	 * null, paint fills all four from the component font. The title font is separate and is not
	 * affected by either.
	 */
	public java.awt.Font m_legendFont = null;

	public java.awt.Font m_axisTitleFont = null;

	public java.awt.Font m_axisValueFont = null;

	public java.awt.Font m_valuesFont = null;

	/**
	 * Controls the value text drawn beside points, lines, areas and bars. Pie labels follow
	 * m_showAxises instead, and the stick charts draw no values.
	 */
	public boolean m_showValues = true;

	/**
	 * Used only as the XOR colour while pie slices are filled.
	 */
	public Color m_backChartColor = Color.darkGray;

	//axis settings

	public String m_XAxisTitle = "X";

	public String m_YAxisTitle = "Y";

	/**
	 * When false, no category labels are drawn and no text height is reserved under the horizontal
	 * axis.
	 */
	public boolean m_XAxisVales = true;

	/**
	 * When false, no value-axis labels are drawn and no label width is reserved beside the axis.
	 */
	public boolean m_YAxisVales = true;

	/**
	 * When true, drawAxis calls calculateYAxisInterval on every paint, which overwrites the two
	 * bounds below and the tick count.
	 */
	public boolean m_automaticInterval = true;

	/**
	 * These bounds are used as set only when automatic intervals are off. The scale divides by
	 * their difference, and the tick loops step by that difference split into m_pointCountYAxis
	 * parts.
	 */
	public long m_maxYAxisValue = 15;
	public long m_minYAxisValue = -10;

	/**
	 * The value axis gets this many tick steps: m_YInterval = (max - min) / count. For example,
	 * with 15, -10 and 10 the step is 2.5, and ticks fall at -10, -7.5, ..., 15.
	 */
	public int m_pointCountYAxis = 10;

	/**
	 * Grid lines at each category tick for vertical types and at each value tick for horizontal
	 * bars. The stick charts draw their grid regardless of this flag.
	 */
	public boolean m_showVertGridLines = true;

	public boolean m_showHorizGridLines = true;

	/**
	 * Controls the axis lines and the zero line on the value axis. It also controls the value text
	 * around a pie.
	 */
	public boolean m_showAxises = true;

	/**
	 * Category names for the x intervals. When empty, drawXAxisValues numbers the intervals from 1
	 * instead. The label methods below do not repaint, so changes show at the next paint.
	 */
	private Vector m_XLabels = new Vector(1);

	public void addXLabel(String label) {
		m_XLabels.addElement(label);
	}
	public void removeXLabel(int index) {
		// Vector.removeElementAt throws for an index outside 0..size-1.
		m_XLabels.removeElementAt(index);
		m_XLabels.trimToSize();
	}
	public String getXlabel(int index) {
		return (String)m_XLabels.elementAt(index);
	}
	public void clearAllXLabels() {
		m_XLabels.removeAllElements();
		m_XLabels.trimToSize();
	}
	public void setXLabels(String[] labels) {
		m_XLabels.removeAllElements();
		// Replaces every label. A null array throws here after the old labels have already been
		// cleared.
		for (int i=0; i<labels.length; i++) 
			m_XLabels.addElement(labels[i]);
		m_XLabels.trimToSize();
	}

	public void removeSeries(int i) {
		m_series.removeElementAt(i);
		m_series.trimToSize();
		repaint();
	}
	public void removeSeries(String name) {
		// Removes every series whose name matches, not just the first. The j-- keeps the loop on
		// the element that shifted into slot j.
		for (int j=0; j<m_series.size(); j++) {
			if (((DSeries)m_series.elementAt(j)).m_name.equals(name)) {
				m_series.removeElementAt(j);
				j--;
			}
		}
		repaint();
	}
	public void setSeries(DSeries value, int index) {
		// Inserts rather than replaces: the series at index and every later one move up one place.
		// No repaint is requested.
		m_series.insertElementAt(value,index);
	}
	public DSeries getSeries(int index) {
		return (DSeries)m_series.elementAt(index);
	}

	public void addSeries(DSeries series) {
		m_series.addElement(series);
		repaint();
	}
	/**
	 * Builds a series from a string split by Tools.stringToArray. Field 0 is the colour (red if
	 * GTools.getColor cannot use it), field 1 is the name, field 2 is the line width, and the rest
	 * are values. Fewer than three fields, or a non-numeric width, throws before anything is
	 * added.
	 */
	public void addSeries(String series) {
		if (series != null) {
			String[] data = Tools.stringToArray(series);
			DSeries ss = new DSeries();
			ss.m_color = GTools.getColor(data[0],Color.red);
			ss.m_name = data[1];
			ss.m_lineWidth = Integer.parseInt(data[2]);
			// Each value is tried as an Integer first, then as a Double, and dropped without
			// notice if neither parses. For example, the value fields "3", "2.5", "x" give Integer
			// 3 and Double 2.5.
			for (int j=3; j<data.length; j++) {
				try {
					ss.addValue(new Integer(data[j]));
				}
				catch (Exception e) {
					try {
						ss.addValue(new Double(data[j]));
					}
					catch (Exception e1) {

					}
				}
			}
			this.addSeries(ss);
		}
	}
	public void clearAllSeries() {
		m_series.removeAllElements();
		m_series.trimToSize();
		repaint();
	}

	/**
	 * Returned by getPreferredSize and also by getMinimumSize.
	 */
	private Dimension m_prefsize = new Dimension(10, 10);

	/**
	 * m_chartSize is the component size less 10 px. m_chartDataRect is the area left after the
	 * title and legend. m_chartData is the inner plot area after axis titles and labels are
	 * reserved. All three are recomputed on each paint.
	 */
	private Dimension m_chartSize = null;
	private java.awt.Rectangle m_chartDataRect = null;
	private java.awt.Rectangle m_chartData = null;
	private int m_titleHeight = 0;
	private int m_legendWidth = 0;
	private int m_legendHeight = 0;
	private int m_vertTitleWidth = 0;
	private int m_horizTitleHeight = 0;
	/**
	 * Value axis, for horizontal bars these are x pixels: m_YScale is pixels per value unit, or
	 * per series for sticks. m_Y0Pos is the pixel of the minimum value, and m_Y00Pos is the pixel
	 * of value zero.
	 */
	private double m_YScale = 0;
	private int m_Y0Pos = 0;
	private int m_Y00Pos = 0;
	private double m_YInterval = 0;
	/**
	 * Category axis, for horizontal bars and vertical sticks these are y pixels counted up from
	 * m_X0Pos: m_XScale is pixels per interval, and m_XAxisIntervals is the interval count.
	 */
	private double m_XScale = 0;
	private int m_X0Pos = 0;
	private int m_XAxisIntervals = 0;
	private int m_maxYValueWidth = 0;
	private int m_maxXValueHeight = 0;
	/**
	 * Set by drawAxis when the value range straddles zero. It adds zero-line ticks and an extra
	 * "0" label.
	 */
	private boolean m_isDrawY0 = false;

	/**
	 * Keeps the title colour in step with the foreground. Setting m_titleColor afterwards can
	 * still change the title alone.
	 */
	public void setForeground(Color col) {
		super.setForeground(col);
		m_titleColor = col;
	}
	public void setFont(Font f) {
		super.setFont(f);
		m_legendFont = f;
		m_axisTitleFont = f;
		m_axisValueFont = f;
		m_valuesFont = f;
	}

	/**
	 * Only computes m_chartDataRect; the sole drawing effect is setting the foreground colour. It
	 * must run after drawTitle and drawLegend, because it reads the title height and legend size
	 * they record. For example, with a chart size of 390x290, a title height of 20 and a top
	 * legend 46 high, the rectangle is (5, 74, 380, 209).
	 */
	private void drawCharDataRect(Graphics g) {
		if (m_isTitleVisible && m_isLegendVisible) {
			switch (m_legendPosition) {
				case LEGEND_LEFT:
					m_chartDataRect = new Rectangle(10+m_legendWidth,m_titleHeight+3,m_chartSize.width-15-m_legendWidth,m_chartSize.height-10-m_titleHeight);
				break;
				case LEGEND_RIGHT:
					m_chartDataRect = new Rectangle(5,m_titleHeight+3,m_chartSize.width-15-m_legendWidth,m_chartSize.height-10-m_titleHeight);
				break;
				case LEGEND_TOP:
					m_chartDataRect = new Rectangle(5,m_titleHeight+8+m_legendHeight,m_chartSize.width-10,m_chartSize.height-15-m_titleHeight-m_legendHeight);
				break;
				case LEGEND_BOTTOM:
					m_chartDataRect = new Rectangle(5,m_titleHeight+3,m_chartSize.width-10,m_chartSize.height-15-m_titleHeight-m_legendHeight);
				break;
			}
		}
		else if (m_isTitleVisible) {
			// A visible title with empty text leaves m_titleHeight at whatever drawTitle last
			// stored, which is 0 until a non-empty title has been drawn.
			m_chartDataRect = new Rectangle(5,m_titleHeight+3,m_chartSize.width-10,m_chartSize.height-10-m_titleHeight);
		}
		else if (m_isLegendVisible) {
			switch (m_legendPosition) {
				case LEGEND_LEFT:
					m_chartDataRect = new Rectangle(10+m_legendWidth,5,m_chartSize.width-15-m_legendWidth,m_chartSize.height-10);
				break;
				case LEGEND_RIGHT:
					m_chartDataRect = new Rectangle(5,5,m_chartSize.width-15-m_legendWidth,m_chartSize.height-10);
				break;
				case LEGEND_TOP:
					m_chartDataRect = new Rectangle(5,8+m_legendHeight,m_chartSize.width-10,m_chartSize.height-15-m_legendHeight);
				break;
				case LEGEND_BOTTOM:
					m_chartDataRect = new Rectangle(5,5,m_chartSize.width-10,m_chartSize.height-15-m_legendHeight);
				break;
			}
		}
		else {
			m_chartDataRect = new Rectangle(5,5,m_chartSize.width-10,m_chartSize.height-10);
		}
		g.setColor(this.getForeground());
	}

	/**
	 * Scans every value of every series for the overall minimum and maximum, then rounds each to
	 * the nearest whole number. For example, values 2.4 and 7.6 give a range of 2..8. If the first
	 * series has no values, the seed step never runs, so the starting 0 stays inside the range.
	 */
	private void calculateYAxisInterval() {
		double max = 0, min = 0;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			for (int j=0; j<series.getValueCount(); j++) {
				double value = series.getValue(j).doubleValue();
				if (i==0 && j==0) {
					max = value;
					min = value;
				}
				else {
					max = value > max ? value : max;
					min = value < min ? value : min;
				}
			}
		}
		m_maxYAxisValue = Math.round(max);
		m_minYAxisValue = Math.round(min);
		// Keeps the span non-zero so the scale division works. For example, a single value 3.2
		// gives 3..4, and no values at all give 0..1.
		if (m_minYAxisValue == m_maxYAxisValue)
			m_maxYAxisValue+=1;
		// Resets the tick count, so any tick count set by hand is lost while automatic intervals
		// are on.
		m_pointCountYAxis = 10;
	}

	public void setTitle(String title) {
		// A null title is ignored. An empty one is stored, and drawTitle then skips drawing it.
		if (title != null) {
			m_chartTitle = title;
			repaint();
		}
	}
	public String getTitle() {
		return m_chartTitle;
	}

	public DChart() {
		// mvcomponent comes from the superclass. It is given a transparent wrapper around this
		// chart, with this chart as its mouse listener.
		mvcomponent = new MTransparentComponent(this);
		mvcomponent.addMouseListener(this);
		// Overrides the CHART_BAR_VERT default in the field, so a new chart starts as a line
		// chart.
		m_chartType = DChart.CHART_LINE;
	}

	public void paint(Graphics g) {
		if (m_titleColor == null)
			m_titleColor = this.getForeground();
		// The remaining fonts are filled only when the legend font is null, so after the first
		// paint or setFont they are no longer replaced.
		if (m_legendFont == null) {
			m_legendFont = this.getFont();
			m_axisTitleFont = m_legendFont;
			m_axisValueFont = m_legendFont;
			m_valuesFont = m_legendFont;
		}
		super.paint(g);
		// With no series, only the superclass painting happens; no title, legend or axes are
		// drawn.
		if (m_series.size() == 0)
			return;
		m_chartSize = new Dimension(getSize().width - 10, getSize().height - 10);
		if (m_isTitleVisible)
			drawTitle(g);
		if (m_isLegendVisible)
			drawLegend(g);
		drawCharDataRect(g);
		// Exact single-style values go to their own painter. Any other value, including OR-ed
		// mixes such as 3 (point and line) or 0, goes to paintComplexCart.
		switch (m_chartType) {
			case CHART_POINT:
				paintPointCart(g);
			break;
			case CHART_LINE:
				paintLineCart(g);
			break;
			case CHART_AREA:
				paintAreaCart(g);
			break;
			case CHART_BAR_VERT:
				paintBarVertCart(g);
			break;
			case CHART_STICK_VERT:
				paintStickVertCart(g);
			break;
			case CHART_PIE:
				paintPieCart(g);
			break;
			case CHART_BAR_HORIZ:
				paintBarHorizCart(g);
			break;
			case CHART_STICK_HORIZ:
				paintStickHorizCart(g);
			break;
			default:
				paintComplexCart(g);
		}
	}

	private void paintPointCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int height = fMetrics.getHeight();
		int width;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			for (int j=0; j<series.getValueCount(); j++) {
				// The value is measured up from the zero line m_Y00Pos. x is the centre of
				// interval j: with m_X0Pos 50 and m_XScale 40, point 2 sits at 50 + 80 + 20 = 150.
				int Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
				int Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
				//draw points
				g.fillOval(Xvalue-3,Yvalue-3,6,6);
				//draw values
				if (m_showValues) {
					float val = series.getValue(j).floatValue();
					width = fMetrics.stringWidth(String.valueOf(val));
					// The float text, so 3 shows as "3.0", is centred on the point half a text
					// height above it. getOffset with a width equal to the text width returns the
					// given x unchanged.
					g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_CENTER,Xvalue-width/2,width),Yvalue-height/2);
				}
			}
		}
	}
	private void paintLineCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int height = fMetrics.getHeight();
		int width;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			for (int j=0; j<series.getValueCount(); j++) {
				int Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
				int Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
				// Each value from the second on joins back to the previous one, so a single-value
				// series shows only its value text and no line.
				if (j>0) {
					int YvaluePrev = m_Y00Pos - (int)(series.getValue(j-1).doubleValue()*m_YScale);
					int XvaluePrev = m_X0Pos + (int)((j-1)*m_XScale) + (int)(m_XScale/2);
					// Thickness is built from m_lineWidth single-pixel strokes, each shifted one
					// pixel along the diagonal around the centre line.
					for (int k=0; k<series.m_lineWidth; k++)
						g.drawLine(Xvalue+series.m_lineWidth/2-k,Yvalue-series.m_lineWidth/2+k,XvaluePrev+series.m_lineWidth/2-k,YvaluePrev-series.m_lineWidth/2+k);
				}
				if (m_showValues) {
					float val = series.getValue(j).floatValue();
					width = fMetrics.stringWidth(String.valueOf(val));
					g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_CENTER,Xvalue-width/2,width),Yvalue-height/2);
				}
			}
		}
	}

	private void paintAreaCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int height = fMetrics.getHeight();
		int width;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			// The polygon has two extra vertices on the zero line, below the first and the last
			// point, so the area closes down to zero. For example, three values give five
			// vertices.
			int[] xpoints = new int[series.getValueCount()+2];
			int[] ypoints = new int[series.getValueCount()+2];
			int pointcount = series.getValueCount()+2;
			xpoints[0]=m_X0Pos + (int)(m_XScale/2);
			ypoints[0]=m_Y00Pos;//draw arrea
			for (int j=0; j<series.getValueCount(); j++) {
				int Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
				int Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
				if (m_showValues) {
					float val = series.getValue(j).floatValue();
					width = fMetrics.stringWidth(String.valueOf(val));
					g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_CENTER,Xvalue-width/2,width),Yvalue-height/2);
				}
				xpoints[j+1]=Xvalue;//draw arrea
				ypoints[j+1]=Yvalue;
			}
			xpoints[series.getValueCount()+1]=m_X0Pos + (int)((series.getValueCount()-1)*m_XScale) + (int)(m_XScale/2);
			ypoints[series.getValueCount()+1]=m_Y00Pos;
			g.fillPolygon(xpoints,ypoints,pointcount);//draw arrea
		}
	}

	private void paintBarVertCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int height = fMetrics.getHeight();
		int width,barWidth;
		// Each interval holds one bar per series side by side, 6 px from its left edge. For
		// example, with an m_XScale of 70 and 3 series, bars are 20 px wide at offsets 6, 26 and
		// 46. The width never drops below 1 px.
		barWidth = (int)((m_XScale - 10)/m_series.size());
		if (barWidth < 1)
			barWidth=1;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			for (int j=0; j<series.getValueCount(); j++) {
				int Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
				int Xvalue = m_X0Pos + (int)(j*m_XScale) + i*barWidth + 6;
				float val = series.getValue(j).floatValue();
				String value_str;
				// Whole values print without a fraction: 3.0 shows as "3" and 2.5 as "2.5".
				if ((int)val == val) {
					value_str = String.valueOf((int)val);
				}
				else {
					value_str = String.valueOf(val);
				}
				width = fMetrics.stringWidth(value_str);
				// At or above zero, the bar runs from the value down to the zero line, with 1 px
				// extra height, and its text sits above it. Below zero, the bar runs from the zero
				// line down and its text sits below the bar end.
				if (m_Y00Pos >= Yvalue) {
					g.fillRect(Xvalue,Yvalue,barWidth,m_Y00Pos-Yvalue+1);//draw bar
					if (m_showValues) {
						g.drawString(value_str,getOffset(value_str,fMetrics,TITLE_CENTER,Xvalue-width/2+barWidth/2,width),Yvalue-height/2);
					}
				}
				else {
					g.fillRect(Xvalue,m_Y00Pos,barWidth,(Yvalue-m_Y00Pos));//draw bar
					if (m_showValues) {
						g.drawString(value_str,getOffset(value_str,fMetrics,TITLE_CENTER,Xvalue-width/2+barWidth/2,width),Yvalue+height);
					}
				}
			}
		}
	}
	/**
	 * Only the point, line and area bits are read here; types that include CHART_BAR_VERT draw no
	 * bars on this path. Each flag repeats the same x and y calculation as the single-style
	 * painters.
	 */
	private void paintComplexCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int height = fMetrics.getHeight();
		int width;
		boolean isPoint = ((m_chartType & CHART_POINT) != 0);
		boolean isLine = ((m_chartType & CHART_LINE) != 0);
		boolean isArea = ((m_chartType & CHART_AREA) != 0);
		int[] xpoints = (int[])null;
		int[] ypoints = (int[])null;
		int pointcount = 0;
		int Yvalue = 0;
		int Xvalue = 0;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			if (isArea) {
				xpoints = new int[series.getValueCount()+2];
				ypoints = new int[series.getValueCount()+2];
				pointcount = series.getValueCount()+2;
				xpoints[0]=m_X0Pos + (int)(m_XScale/2);
				ypoints[0]=m_Y00Pos;//draw arrea
				xpoints[series.getValueCount()+1]=m_X0Pos + (int)((series.getValueCount()-1)*m_XScale) + (int)(m_XScale/2);
				ypoints[series.getValueCount()+1]=m_Y00Pos;
			}
			for (int j=0; j<series.getValueCount(); j++) {
				if (isPoint) {
					Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
			   	Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
					g.fillOval(Xvalue-3,Yvalue-3,6,6);//points
				}
				if (isLine) {
					Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
			   	Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
					if (j>0) {
						int YvaluePrev = m_Y00Pos - (int)(series.getValue(j-1).doubleValue()*m_YScale);
						int XvaluePrev = m_X0Pos + (int)((j-1)*m_XScale) + (int)(m_XScale/2);
						for (int k=0; k<series.m_lineWidth; k++)
							g.drawLine(Xvalue+series.m_lineWidth/2-k,Yvalue-series.m_lineWidth/2+k,XvaluePrev+series.m_lineWidth/2-k,YvaluePrev-series.m_lineWidth/2+k);
					}
				}
				if (isArea) {
					Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
			   	Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
			   	xpoints[j+1]=Xvalue;//draw arrea
					ypoints[j+1]=Yvalue;
				}
				if (m_showValues) {
					Yvalue = m_Y00Pos - (int)(series.getValue(j).doubleValue()*m_YScale);
			   	Xvalue = m_X0Pos + (int)(j*m_XScale) + (int)(m_XScale/2);
					float val = series.getValue(j).floatValue();
					width = fMetrics.stringWidth(String.valueOf(val));
					g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_CENTER,Xvalue-width/2,width),Yvalue-height/2);
				}
			}
			// The area is filled after the loop over the values, so for each series it is drawn
			// over that series' points, lines and value text.
			if (isArea)
				g.fillPolygon(xpoints,ypoints,pointcount);//draw arrea
		}
	}
	/**
	 * Transposed bars: Yvalue is an x pixel measured right from the zero line, and Xvalue is a y
	 * pixel counted up from the bottom of interval j, with series i shifted up by i bar widths.
	 */
	private void paintBarHorizCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int barWidth;
		int width;
		barWidth = (int)((m_XScale - 10)/m_series.size());
		if (barWidth < 1)
			barWidth=1;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			for (int j=0; j<series.getValueCount(); j++) {
				int Yvalue = m_Y00Pos + (int)(series.getValue(j).doubleValue()*m_YScale);
				int Xvalue = m_X0Pos - (int)(j*m_XScale) - i*barWidth - 6;
				// Negative values make a bar to the left of the zero line, with its text
				// right-aligned about 6 px left of the bar end. Other values make a bar to the
				// right, with text starting 6 px past its end.
				if (m_Y00Pos > Yvalue) {
					g.fillRect(Yvalue-1,Xvalue-barWidth,m_Y00Pos-Yvalue+1,barWidth);//draw bar
					if (m_showValues) {
						float val = series.getValue(j).floatValue();
						width = fMetrics.stringWidth(String.valueOf(val));
						g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_RIGHT,Yvalue-width-3,width),Xvalue-barWidth/2);
					}
				}
				else {
					g.fillRect(m_Y00Pos,Xvalue-barWidth,Yvalue-m_Y00Pos,barWidth);//draw bar
					if (m_showValues) {
						float val = series.getValue(j).floatValue();
						width = fMetrics.stringWidth(String.valueOf(val));
						g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_LEFT,Yvalue+3,width),Xvalue-barWidth/2);
					}
				}
			}
		}
	}
	/**
	 * Only the first value of each series counts, and series whose first value is not positive are
	 * skipped. drawAxis only sizes the inner rectangle for a pie and returns before any axis is
	 * drawn. The "radius" is used as the pie's diameter: the smaller side of the data rectangle
	 * less 50.
	 */
	private void paintPieCart(Graphics g) {
		drawAxis(g);
		g.setFont(m_valuesFont);
		FontMetrics fMetrics = g.getFontMetrics();
		int xCenter = m_chartDataRect.x + m_chartDataRect.width/2;
		int yCenter = m_chartDataRect.y + m_chartDataRect.height/2;
		int radius = m_chartDataRect.width > m_chartDataRect.height ? m_chartDataRect.height - 50 : m_chartDataRect.width - 50;
		double max = 0;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			if (series.getValueCount()>0 && series.getValue(0).floatValue() > 0) {
				max += series.getValue(0).floatValue();
			}
		}
		int lastAngle = 0;
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			if (series.getValueCount()>0 && series.getValue(0).floatValue() > 0) {
				double value = series.getValue(0).floatValue();
				// Angles are whole degrees. The last series takes whatever is left of 360 so
				// truncation leaves no gap. For example, values 1, 2 and 4 give 51, 102 and 360 -
				// 153 = 207.
				int angle = (int)(value*360/max);
				if (i==m_series.size()-1) {
					angle = 360 - lastAngle;
				}
				int width;
				if (m_showAxises) {
					float val = series.getValue(0).floatValue();
					width = fMetrics.stringWidth(String.valueOf(val));
					// The text goes at the slice's middle angle, 15 px outside the pie edge. Its y
					// is subtracted because arc angles turn counter-clockwise while screen y grows
					// downward.
					g.drawString(String.valueOf(val),getOffset(String.valueOf(val),fMetrics,TITLE_CENTER,(int)(xCenter+(radius/2+15)*Math.cos((lastAngle+angle/2)*Math.PI/180)),width),(int)(yCenter-(radius/2+15)*Math.sin((lastAngle+angle/2)*Math.PI/180)));
				}
				// XOR mode is turned on only for the fill and turned off again so later text and
				// lines paint normally.
				g.setXORMode(m_backChartColor);
				g.fillArc(xCenter-radius/2, yCenter-radius/2, radius, radius, lastAngle, angle);//pie
				g.setPaintMode();
				lastAngle+=angle;
			}
		}
	}

	/**
	 * A presence grid: each series is a row counted up from the bottom, and each value is a
	 * column. A cell is filled when its value is positive, inset 3 px and 4 px smaller than the
	 * cell. For example, a 40x30 cell gives a 36x26 block.
	 */
	private void paintStickHorizCart(Graphics g) {
		drawAxis(g);
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			for (int j=0; j<series.getValueCount(); j++) {
				if (series.getValue(j).floatValue() > 0) {
					int xValue = m_X0Pos + (int)(j*m_XScale) + 3;
					int yValue = m_Y0Pos - (int)((i+1)*m_YScale) + 3;
					g.fillRect(xValue,yValue,(int)m_XScale-4,(int)m_YScale-4);
				}
			}
		}
	}

	/**
	 * The same presence grid turned sideways: series are columns from the left, and values are
	 * rows counted up from the bottom. The rectangle arguments are swapped because the "X" fields
	 * hold y pixels here.
	 */
	private void paintStickVertCart(Graphics g) {
		drawAxis(g);
		for (int i=0; i<m_series.size(); i++) {
			DSeries series = (DSeries)m_series.elementAt(i);
			g.setColor(series.m_color);
			for (int j=0; j<series.getValueCount(); j++) {
				if (series.getValue(j).floatValue() > 0) {
					int xValue = m_X0Pos - (int)((j+1)*m_XScale) + 3;
					int yValue = m_Y0Pos + (int)(i*m_YScale) + 3;
					g.fillRect(yValue,xValue,(int)m_YScale-4,(int)m_XScale-4);
				}
			}
		}
	}

	private void drawLegend(Graphics g) {
		Point startLegendPoint;
		int lineHeight;
		g.setFont(m_legendFont);
		FontMetrics fMetrics = g.getFontMetrics();
		// The legend box reserves the font height plus 4 px per series, plus 2, while rows below
		// are spaced the font height plus 2 apart. For example, a 16 px font and two series give a
		// 42 px box.
		m_legendHeight = (fMetrics.getHeight()+4)*m_series.size()+2;
		m_legendWidth = 15;
		for (int i=0; i<m_series.size(); i++) {
			DSeries temp = (DSeries)m_series.elementAt(i);
			int sWidth = fMetrics.stringWidth(temp.m_name);
			// Width is the widest series name plus 15 px for the colour square, but never less
			// than 15. The 2 px added next pads the frame.
			m_legendWidth = sWidth+15 <= m_legendWidth ? m_legendWidth : (sWidth+15);
		}
		m_legendWidth += 2;
		startLegendPoint = new Point();
		lineHeight = fMetrics.getHeight() + 2;
		switch (m_legendPosition) {
			case LEGEND_LEFT:
				startLegendPoint.x = 5;
				// Side and top placements add m_titleHeight, so drawTitle must already have run in
				// this paint.
				startLegendPoint.y = (m_chartSize.height/2) - lineHeight/2 + m_titleHeight;
			break;
			case LEGEND_RIGHT:
				startLegendPoint.x = m_chartSize.width - m_legendWidth - 5;
				startLegendPoint.y = (m_chartSize.height/2) - m_legendHeight/2 + m_titleHeight;
			break;
			case LEGEND_TOP:
				startLegendPoint.x = m_chartSize.width/2 - m_legendWidth/2;
				startLegendPoint.y = m_titleHeight + 5;
			break;
			case LEGEND_BOTTOM:
				startLegendPoint.x = m_chartSize.width/2 - m_legendWidth/2;
				startLegendPoint.y = m_chartSize.height - m_legendHeight - 5;
			break;
		}
		g.setColor(this.getForeground());
		// The frame is drawn 1 px inside the reserved box, in the foreground colour, before the
		// series colours are set.
		g.drawRect(startLegendPoint.x+1,startLegendPoint.y+1,m_legendWidth-2,m_legendHeight-2);
		for (int i=0; i<m_series.size(); i++) {
			DSeries temp = (DSeries)m_series.elementAt(i);
			g.setColor(temp.m_color);
			// The 6x6 colour square is placed near the middle of row i. The name's baseline is at
			// the bottom of that row.
			int lineCenter = (i+1)*lineHeight - lineHeight/2;
			//draw legend symbol
			g.fillRect(startLegendPoint.x+5,startLegendPoint.y + lineCenter - 2,6,6);
			//draw legend text
			g.drawString(temp.m_name,startLegendPoint.x+15,startLegendPoint.y+lineHeight*(i+1));
		}
	}

	private void drawHorizAxisTitle(Graphics g, String title) {
		g.setFont(m_axisTitleFont);
		FontMetrics fMetrics = g.getFontMetrics();
		// The title is right-aligned along the bottom of the data rectangle, and its height is
		// then recorded so drawAxis can reserve space above it.
		g.drawString(title,getOffset(title,fMetrics,TITLE_RIGHT,m_chartDataRect.x,m_chartDataRect.width-10),
				m_chartDataRect.height+m_chartDataRect.y-5);
		m_horizTitleHeight = fMetrics.getHeight();
	}

	private void drawTitle(Graphics g) {
		if (m_chartTitle != null && m_chartTitle.length() > 0) {
			g.setFont(m_titleFont);
			FontMetrics fMetrics = g.getFontMetrics();
			int width = fMetrics.stringWidth(m_chartTitle);
			// Used both as the title baseline and, through m_titleHeight, by the legend and
			// data-rectangle layout. It is only updated when the title text is non-empty.
			m_titleHeight = fMetrics.getHeight() + 4;
			g.setColor(m_titleColor);
			g.drawString(m_chartTitle,getOffset(m_chartTitle,fMetrics,m_titleAllign,5,m_chartSize.width),m_titleHeight);
		}
	}

	private void drawYAxisValues(Graphics g) {
		g.setFont(m_axisValueFont);
		FontMetrics fMetrics = g.getFontMetrics();
		// Numeric ticks are used for the vertical-value types (1 to 15) and for horizontal bars.
		// Stick charts label each series row or column with the series name instead.
		if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT || m_chartType == CHART_BAR_HORIZ) {
			for (double i=m_minYAxisValue; i<=m_maxYAxisValue; i+=m_YInterval) {
				String temp = "";
				// Whole tick values print as integers, for example -10. Other negative values take
				// the double text, such as -7.5, and positive ones the float text, such as 2.5.
				if (((int)i) == i)
					temp = String.valueOf((int)i);
				else if (i < Float.MIN_VALUE || i > Float.MAX_VALUE)
					temp = String.valueOf(i);
				else
					temp = String.valueOf((float)i);
				if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT) {
					// Labels are right-aligned in the reserved column left of the axis, shifted
					// half a text height down to sit on their tick. For horizontal bars they are
					// centred under each tick.
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_RIGHT,m_X0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_Y0Pos-(int)((i-m_minYAxisValue)*m_YScale)+m_maxXValueHeight/2);
				}
				else {
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_CENTER,m_Y0Pos+(int)((i-m_minYAxisValue)*m_YScale)-(int)m_YScale/2,(int)m_YScale),m_X0Pos+m_maxXValueHeight);
				}
			}
			// The extra "0" is drawn at the zero line, which need not be one of the stepped ticks.
			if (m_isDrawY0) {
				if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT) {
					g.drawString("0",getOffset("0",fMetrics,TITLE_RIGHT,m_X0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_Y00Pos+m_maxXValueHeight/2);
				}
				else {
					g.drawString("0",getOffset("0",fMetrics,TITLE_CENTER,m_Y00Pos-(int)m_YScale/2,(int)m_YScale),m_X0Pos+m_maxXValueHeight);
				}
			}
		}
		else {
			for (int i=0; i<m_series.size(); i++) {
				String temp = ((DSeries)m_series.elementAt(i)).m_name;
				if (m_chartType == CHART_STICK_VERT) {
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_CENTER,m_Y0Pos+((int)(i*m_YScale)),(int)m_YScale),m_X0Pos+m_maxXValueHeight);
				}
				else {
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_RIGHT,m_X0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_Y0Pos-(int)(i*m_YScale)+m_maxXValueHeight/2-(int)m_YScale/2);
				}
			}
		}
	}

	private void drawXAxisValues(Graphics g) {
		g.setFont(m_axisValueFont);
		FontMetrics fMetrics = g.getFontMetrics();
		// Labels are given only as many as exist, even when there are more intervals than labels.
		if (m_XLabels.size() > 0) {
			for (int i=0; i<m_XLabels.size(); i++) {
				String temp = (String)m_XLabels.elementAt(i);
				// Vertical-value types and horizontal sticks centre each label under its interval.
				// Horizontal bars and vertical sticks right-align it left of the axis, centred on
				// its interval going up.
				if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT || m_chartType == CHART_STICK_HORIZ) {
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_CENTER,m_X0Pos + (int)(i*m_XScale),(int)m_XScale),m_Y0Pos+m_maxXValueHeight+3);
				}
				else if (m_chartType == CHART_STICK_VERT) {
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_RIGHT, m_Y0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_X0Pos-(int)(i*m_XScale)-((int)m_XScale)/2+(fMetrics.getHeight()/2));
				}
				else
					g.drawString(temp,getOffset(temp,fMetrics,TITLE_RIGHT, m_Y0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_X0Pos-(int)(i*m_XScale)-((int)m_XScale)/2+(fMetrics.getHeight()/2));
			}
		}
		else {
			int max_label_width = 0;
			int modulo = 1;
			int max_label_value = m_XAxisIntervals;
			// The width used to space out numbers is the interval count as text plus one extra
			// character.
			max_label_width = fMetrics.stringWidth(String.valueOf(max_label_value)+"i");
			// label every modulo-th interval so that labels do not overlap
			if (m_XScale != 0) {
				// Grows the step until that width fits in modulo intervals. For example, with a 20
				// px width and an m_XScale of 8, modulo becomes 3 and intervals 1, 4, 7 and so on
				// are labelled.
				while (max_label_width > (m_XScale)*modulo)
					modulo++;
			}
			for (int i = 0; i< m_XAxisIntervals; i++) {
				if (i % modulo == 0) {
					String temp = String.valueOf(i+1);
					if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT || m_chartType == CHART_STICK_HORIZ) {
						g.drawString(temp,getOffset(temp,fMetrics,TITLE_CENTER,m_X0Pos + (int)(i*m_XScale),(int)m_XScale),m_Y0Pos+m_maxXValueHeight+3);
					}
					else if (m_chartType == CHART_STICK_VERT) {
						g.drawString(temp,getOffset(temp,fMetrics,TITLE_RIGHT, m_Y0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_X0Pos-(int)(i*m_XScale)-((int)m_XScale)/2+(fMetrics.getHeight()/2));
					}
					else
						g.drawString(temp,getOffset(temp,fMetrics,TITLE_RIGHT, m_Y0Pos-m_maxYValueWidth-3,m_maxYValueWidth),m_X0Pos-(int)(i*m_XScale)-((int)m_XScale)/2+(fMetrics.getHeight()/2));
				}
			}
		}
	}

	public void setPreferredSize(Dimension d) {
		// The given Dimension is stored as is and returned as both preferred and minimum size.
		m_prefsize=d;
	}
	public Dimension getPreferredSize() {
		return m_prefsize;
	}
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Sizes the inner plot rectangle and sets every scale and origin field that the painters read,
	 * then draws axes, ticks, grids and labels. It must run after drawCharDataRect and before any
	 * mark of a chart.
	 */
	private void drawAxis(Graphics g) {
		//draw horizontal axis title
		m_horizTitleHeight = 0;
		if (m_XAxisTitle != null && m_XAxisTitle.length() > 0) {
			// Horizontal bars and vertical sticks lay their categories vertically, so the x title
			// goes along the side and the y title along the bottom.
			if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT || m_chartType == CHART_STICK_HORIZ)
				drawHorizAxisTitle(g,m_XAxisTitle);
			else if ((m_chartType == CHART_BAR_HORIZ || m_chartType == CHART_STICK_VERT) && m_YAxisTitle != null)
				drawHorizAxisTitle(g,m_YAxisTitle);
		}
		//draw vertical axis title
		m_vertTitleWidth = 0;
		if (m_YAxisTitle != null && m_YAxisTitle.length() > 0) {
			if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT || m_chartType == CHART_STICK_HORIZ)
				drawVertAxisTitle(g,m_YAxisTitle);
			else if ((m_chartType == CHART_BAR_HORIZ || (m_chartType == CHART_STICK_VERT && m_XAxisTitle != null)))
				drawVertAxisTitle(g,m_XAxisTitle);
		}
		// The range is computed after the titles but before label widths, because the widths are
		// measured from the new bounds.
		if (m_automaticInterval)
			calculateYAxisInterval();
		g.setFont(m_axisValueFont);
		FontMetrics fMetrics = g.getFontMetrics();
		m_maxYValueWidth = 0;
		m_maxXValueHeight = 0;
		if (m_YAxisVales) {
			if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT) {
				// Widest of the two bound texts. When a y title exists, one maximum character
				// advance plus 5 px is added.
				m_maxYValueWidth = fMetrics.stringWidth(String.valueOf(m_maxYAxisValue));
				int max_new = fMetrics.stringWidth(String.valueOf(m_minYAxisValue));
				if (max_new > m_maxYValueWidth)
					m_maxYValueWidth = max_new;
				if (m_YAxisTitle != null && m_YAxisTitle.length() > 0)
					m_maxYValueWidth += fMetrics.getMaxAdvance() + 5;
			}
			else if (m_chartType == CHART_BAR_HORIZ || m_chartType == CHART_STICK_VERT) {
				if (m_XLabels.size()>0) {
					String tempString = "";
					for (int i=0; i<m_XLabels.size(); i++) {
						String l = (String)m_XLabels.elementAt(i);
						// The longest label is picked by character count, and only that one is
						// measured. Without labels, the width of "000" is reserved.
						tempString = tempString.length()<l.length() ? l : tempString;
					}
					m_maxYValueWidth = fMetrics.stringWidth(tempString);
				}
				else
					m_maxYValueWidth = fMetrics.stringWidth("000");
			}
			else if (m_chartType == CHART_STICK_HORIZ) {
				String tempString = "";
				for (int i=0; i<m_series.size(); i++) {
					String l = ((DSeries)m_series.elementAt(i)).m_name;
					tempString = tempString.length()<l.length() ? l : tempString;
				}
				m_maxYValueWidth = fMetrics.stringWidth(tempString);
			}
		}
		//define max horizontal values height
		if (m_XAxisVales && m_chartType != CHART_PIE) {
			m_maxXValueHeight = fMetrics.getHeight();
		}
		// Inner plot rectangle after reserving room for axis titles and value labels; it ends where
		// the x axis ends, 5 px inside the data rectangle. All scales below derive from it.
		m_chartData = new Rectangle(m_chartDataRect.x+m_vertTitleWidth+m_maxYValueWidth+10,m_chartDataRect.y+5,
																(m_chartDataRect.width-5-m_vertTitleWidth-m_maxYValueWidth-10),
																(m_chartDataRect.height-m_horizTitleHeight-m_maxXValueHeight-15));
		// A pie needs only the inner rectangle, so no scales are set and nothing is drawn.
		if (m_chartType == CHART_PIE)
			return;
		if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT) {
			m_YInterval = (double)(m_maxYAxisValue - m_minYAxisValue)/m_pointCountYAxis;
			// For example, a range of -10..15 over 162 px gives a scale of 6.48. With the top at
			// 79, m_Y0Pos is 241 and the zero line m_Y00Pos is 79 + 97 = 176.
			m_YScale = (double)m_chartData.height/(m_maxYAxisValue - m_minYAxisValue);
			m_Y0Pos = m_chartData.height+m_chartData.y;
			m_Y00Pos = m_chartData.y+(int)(m_maxYAxisValue*m_YScale);
			m_XAxisIntervals = getXAxisIntervalCount();
			// Intervals share the width evenly. For example, 335 px over 8 intervals gives 41.875
			// px each, starting at the inner left edge.
			m_XScale = (double)m_chartData.width/m_XAxisIntervals;
			m_X0Pos = m_chartData.x;
		}
		else if (m_chartType == CHART_BAR_HORIZ) {
			m_YInterval = (double)(m_maxYAxisValue - m_minYAxisValue)/m_pointCountYAxis;
			m_YScale = (double)m_chartData.width/(m_maxYAxisValue - m_minYAxisValue);
			m_Y0Pos = m_chartData.x;
			// The zero line lies the maximum value's length left of the right edge, which matches
			// the minimum's position from the left.
			m_Y00Pos = m_chartData.x+m_chartData.width-(int)(m_maxYAxisValue*m_YScale);
			m_XAxisIntervals = getXAxisIntervalCount();
			m_XScale = (double)m_chartData.height/m_XAxisIntervals;
			m_X0Pos = m_chartData.height+m_chartData.y;
		}
		else if (m_chartType == CHART_STICK_HORIZ) {
			m_YInterval = 1;
			// For sticks, the value axis is split into one band per series instead of a value
			// range.
			m_YScale = (double)m_chartData.height/m_series.size();
			m_Y0Pos = m_chartData.y+m_chartData.height;
			m_Y00Pos = m_Y0Pos;
			m_XAxisIntervals = getXAxisIntervalCount();
			m_XScale = (double)m_chartData.width/m_XAxisIntervals;
			m_X0Pos = m_chartData.x;
		}
		else if (m_chartType == CHART_STICK_VERT) {
			m_YInterval = 1;
			m_YScale = (double)m_chartData.width/m_series.size();
			m_Y0Pos = m_chartData.x;
			m_Y00Pos = m_Y0Pos;
			m_XAxisIntervals = getXAxisIntervalCount();
			m_XScale = (double)m_chartData.height/m_XAxisIntervals;
			m_X0Pos = m_chartData.height+m_chartData.y;
		}
		m_isDrawY0 = false;
		if (m_showAxises && m_chartType != CHART_STICK_HORIZ && m_chartType != CHART_STICK_VERT) {
			//draw vertical axis
			g.drawLine(m_chartDataRect.x+m_vertTitleWidth+m_maxYValueWidth+10, m_chartDataRect.y+m_chartDataRect.height-m_horizTitleHeight-m_maxXValueHeight-5, m_chartDataRect.x+m_vertTitleWidth+
																						m_maxYValueWidth+10,(m_chartDataRect.y+5));
			//draw horizontal axis
			g.drawLine(m_chartDataRect.x+m_vertTitleWidth+
									m_maxYValueWidth+5, m_chartDataRect.y+m_chartDataRect.height-
									m_horizTitleHeight-m_maxXValueHeight-10,(m_chartDataRect.x+
									m_chartDataRect.width-5),m_chartDataRect.y+m_chartDataRect.height-
									m_horizTitleHeight-m_maxXValueHeight-10);
			// The zero line is drawn only when the range crosses zero. For vertical types it is
			// horizontal at m_Y00Pos, and for horizontal bars it is vertical at that x.
			if (m_maxYAxisValue>0 && m_minYAxisValue<0) {
				m_isDrawY0 = true;
				if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT)
					g.drawLine(m_chartDataRect.x+m_vertTitleWidth+m_maxYValueWidth+5, m_Y00Pos, (m_chartDataRect.x+
										m_chartDataRect.width-5),m_Y00Pos);
				else if (m_chartType == CHART_BAR_HORIZ)
					g.drawLine(m_Y00Pos,m_X0Pos-m_chartData.height,m_Y00Pos,m_X0Pos+2);
			}
		}
		if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT || m_chartType == CHART_BAR_HORIZ) {
			// Tick positions are measured from the minimum, so the first tick lands on the axis
			// line. Each tick gets a 4 px mark and, when enabled, a grid line across the plot.
			for (double i=m_minYAxisValue;i<=m_maxYAxisValue; i+=m_YInterval) {
				if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT) {
					g.drawLine(m_X0Pos-2,m_Y0Pos-(int)((i-m_minYAxisValue)*m_YScale),m_X0Pos+2,m_Y0Pos-(int)((i-m_minYAxisValue)*m_YScale));
					if (m_showHorizGridLines)
						g.drawLine(m_X0Pos,m_Y0Pos-(int)((i-m_minYAxisValue)*m_YScale),m_X0Pos+m_chartData.width,m_Y0Pos-(int)((i-m_minYAxisValue)*m_YScale));
				}
				else {
					g.drawLine(m_Y0Pos+(int)((i-m_minYAxisValue)*m_YScale),m_X0Pos+2,m_Y0Pos+(int)((i-m_minYAxisValue)*m_YScale),m_X0Pos-2);
					if (m_showVertGridLines)
						g.drawLine(m_Y0Pos+(int)((i-m_minYAxisValue)*m_YScale),m_X0Pos,m_Y0Pos+(int)((i-m_minYAxisValue)*m_YScale),m_X0Pos-m_chartData.height);
				}
			}
			// With no categories, the method returns here, so neither the category ticks nor any
			// axis labels are drawn.
			if (m_XAxisIntervals <= 0)
				return;
			for (double i=0;i<=m_XAxisIntervals;i++) {
				if (m_chartType >= CHART_POINT && m_chartType < CHART_STICK_VERT) {
					g.drawLine(m_chartData.x+((int)(i*m_XScale)),m_Y0Pos-2,m_chartData.x+((int)(i*m_XScale)),m_Y0Pos+2);
					if (m_isDrawY0)
						g.drawLine(m_chartData.x+((int)(i*m_XScale)),m_Y00Pos-2,m_chartData.x+((int)(i*m_XScale)),m_Y00Pos+2);
					if (m_showVertGridLines)
						g.drawLine(m_chartData.x+((int)(i*m_XScale)),m_Y0Pos,m_chartData.x+((int)(i*m_XScale)),m_chartData.y);
				}
				else {
					g.drawLine(m_Y0Pos-2,m_X0Pos-((int)(i*m_XScale)),m_Y0Pos+2,m_X0Pos-((int)(i*m_XScale)));
					if (m_isDrawY0)
						g.drawLine(m_Y00Pos-2,m_X0Pos-((int)(i*m_XScale)),m_Y00Pos+2,m_X0Pos-((int)(i*m_XScale)));
					if (m_showHorizGridLines)
						g.drawLine(m_Y0Pos-2,m_X0Pos-((int)(i*m_XScale)),m_Y0Pos+m_chartData.width,m_X0Pos-((int)(i*m_XScale)));
				}
			}
		}
		else{
			// Stick charts always get a full grid, one line per series boundary and one per
			// interval boundary, whatever the grid and axis flags are.
			for (double i=0;i<=m_series.size(); i++) {
				if (m_chartType == CHART_STICK_HORIZ)
					g.drawLine(m_X0Pos,m_Y0Pos-((int)(i*m_YScale)),m_X0Pos+m_chartData.width,m_Y0Pos-((int)(i*m_YScale)));
				else
					g.drawLine(m_Y0Pos+((int)(i*m_YScale)),m_X0Pos,m_Y0Pos+((int)(i*m_YScale)),m_X0Pos-m_chartData.height);
			}
			if (m_XAxisIntervals <= 0)
				return;
			for (double i=0;i<=m_XAxisIntervals;i++) {
				if (m_chartType == CHART_STICK_HORIZ)
					g.drawLine(m_chartData.x+((int)(i*m_XScale)),m_Y0Pos,m_chartData.x+((int)(i*m_XScale)),m_chartData.y);
				else
					g.drawLine(m_Y0Pos,m_X0Pos-((int)(i*m_XScale)),m_Y0Pos+m_chartData.width,m_X0Pos-((int)(i*m_XScale)));
			}
		}
		if (m_YAxisVales)
			drawYAxisValues(g);
		if (m_XAxisVales)
			drawXAxisValues(g);
	}

	/**
	 * The interval count is the larger of the label count and the longest series. For example, 5
	 * labels and series of 3 and 7 values give 7.
	 */
	private int getXAxisIntervalCount() {
		int retVal = m_XLabels.size();
		for (int i=0; i<m_series.size(); i++) {
			DSeries temp = (DSeries)m_series.elementAt(i);
			int valcount = temp.getValueCount();
			if (valcount > retVal)
				retVal = valcount;
		}
		return retVal;
	}
	/**
	 * Returns the x at which to start drawing the text within the span x..x+width. Left adds 3 px,
	 * and right ends 3 px before the span's end. For example, right-aligning 30 px of text in 100
	 * px from 45 gives 112. An unknown alignment returns 0.
	 */
	private int getOffset(String stringToDraw, FontMetrics fMetrics, int allign, int x, int width) {
		int offset = 0;
		switch (allign) {
			case TITLE_LEFT:
				offset = x+3;
			break;
			case TITLE_RIGHT:
				offset = x+width-fMetrics.stringWidth(stringToDraw)-3;
			break;
			case TITLE_CENTER:
				offset = x+((width-fMetrics.stringWidth(stringToDraw))/2);
			break;
		}
		return offset;
	}

	private void drawVertAxisTitle(Graphics g, String title) {
		g.setFont(m_axisTitleFont);
		FontMetrics fMetrics = g.getFontMetrics();
		// The maximum character advance serves as the title column width and is reserved by
		// drawAxis.
		m_vertTitleWidth = fMetrics.getMaxAdvance();
		int oneheight = fMetrics.getHeight();
		// The stack's nominal height, used only to centre it vertically on the data rectangle. For
		// example, a 14 px font and one character give 8, so with a rectangle from 74 to 283
		// drawing starts at 137.
		int height = (int)(oneheight*title.length()/1.75);
		char[] ctitle = title.toCharArray();
		// draw the title one character per line
		for (int i=0; i<title.length(); i++)
			g.drawChars(ctitle,i,1,(int)(m_vertTitleWidth/1.25),(m_chartDataRect.height+m_chartDataRect.y-height)/2+oneheight*i);
	}

	public String[] getReceivableMAWTEvents() {
		// These ten names are joined with the superclass's names through Tools.concatenate.
		String[] ret = new String[]{"ADDDATA","REMOVEALLDATA","REMOVEDATA","SETXLABELS","SETCHARTTITLE","SETXAXISTITLE","SETYAXISTITLE","SETCHARTTYPE","SETLEGENDMODE","SETCHARVALUESVISIBLE"};
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other,ret);
		return ret;
	}

	/**
	 * Events that need data are only handled here when the data is not null; otherwise they fall
	 * through to the superclass react. Every event handled here also ends with the two-argument
	 * react call at the bottom.
	 */
	public void react(MAWTEvent ev) {
		if (ev.eventname.equals("ADDDATA") && ev.data != null) {
			addSeries(ev.data.toString());
		}
		else if (ev.eventname.equals("REMOVEALLDATA")) {
			clearAllSeries();
		}
		else if (ev.eventname.equals("SETLEGENDMODE")) {
			m_isLegendVisible = true;
			// Only the four exact words place the legend; any other value, including null, hides
			// it.
			if ("top".equals(ev.data)) {
				m_legendPosition = DChart.LEGEND_TOP;
			}
			else if ("bottom".equals(ev.data)) {
				m_legendPosition = DChart.LEGEND_BOTTOM;
			}
			else if ("left".equals(ev.data)) {
				m_legendPosition = DChart.LEGEND_LEFT;
			}
			else if ("right".equals(ev.data)) {
				m_legendPosition = DChart.LEGEND_RIGHT;
			}
			else {
				m_isLegendVisible = false;
			}
			repaint();
		}
		else if (ev.eventname.equals("SETCHARVALUESVISIBLE")) {
			// Only the exact string "true" shows values; anything else hides them.
			if ("true".equals(ev.data)) {
				m_showValues = true;
			}
			else {
				m_showValues = false;
			}
			repaint();
		}
		else if (ev.eventname.equals("REMOVEDATA") && ev.data != null) {
			removeSeries(ev.data.toString());
		}
		else if (ev.eventname.equals("SETXLABELS") && ev.data != null) {
			// Replaces the labels without a repaint, so they appear on the next paint.
			setXLabels(Tools.stringToArray(ev.data.toString()));
		}
		else if (ev.eventname.equals("SETCHARTTITLE") && ev.data != null) {
			setTitle(ev.data.toString());
		}
		else if (ev.eventname.equals("SETXAXISTITLE") && ev.data != null) {
			m_XAxisTitle = ev.data.toString();
			repaint();
		}
		else if (ev.eventname.equals("SETYAXISTITLE") && ev.data != null) {
			m_YAxisTitle = ev.data.toString();
			repaint();
		}
		else if (ev.eventname.equals("SETCHARTTYPE") && ev.data != null) {
			try {
				// Tokens separated by whitespace are OR-ed together, so "1 2" gives 3, a
				// point-and-line chart. Tokens that do not parse are skipped. If none parse, the
				// type stays 0 and paint takes the combined path with no style bit set.
				m_chartType = 0;
				StringTokenizer st = new StringTokenizer(ev.data.toString());
				while (st.hasMoreTokens()) {
					try {
						m_chartType = m_chartType | Integer.parseInt(st.nextToken());
					}
					catch (Exception e) {

					}
				}
			}
			catch (Exception e) {
				Tools.printError(e,"Illegal Chart Type!");
			}
			repaint();
		}
		else {
			super.react(ev);
			return;
		}
		react(ev,ev.data);
	}
}
