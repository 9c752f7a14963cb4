/*
 * Shows a value between a minimum and a maximum as a filled bar with a text label, built on
 * MTLabel and driven either by setters or by named MAWTEvents passed to react. setActual clamps
 * the value, sends READY when the maximum is reached and repaints. paint derives a fill ratio from
 * the same fields and formats the label according to mode. startBar can run a background thread
 * that steps the value by the increment every 100 ms and emits SENDVALUE until the maximum is
 * reached or stopBar clears barThread. paint casts mvcomponent to MTransparentComponent, so the
 * bar must be hosted in one.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
a progress bar
*/
public class ProgressBar extends MTLabel implements Runnable{

	static final long serialVersionUID = 3956704381774566944L;

	/**
	 * Range ends may come in either order; paint measures the current value from whichever end is
	 * smaller.
	 */
	protected double minvalue =0;
	protected double maxvalue =0;
	protected double actual =0;
	protected boolean vertical =false;
	/**
	 * One of the four constants below; it selects the label format in paint.
	 */
	protected int mode =0;
	protected double increment =0.0;

	public static final int PROCENTUAL=0;
	public static final int ABSOLUTE=1;
	public static final int PROCENTUALINT=2;
	public static final int ABSOLUTEINT=3;

	/**
	 * isPainting stops nested paint calls; itext is appended after the number in the label.
	 */
	private transient boolean isPainting=false;
	private String itext="";

	/**
	 * Shown between the value and its total; null means no total is shown.
	 */
	protected String separatorText = "/";

	/**
	 * The loop in run continues only while this equals the running thread, so setting it to null
	 * or replacing it ends the old loop.
	 */
	protected transient volatile Thread barThread;

	/** creates a ProgressBar
	 */
	public ProgressBar(){
		// Vertical by default, so the bar fills from the bottom.
		vertical = true;
		set3D(true);
		setEmbossed(false);
		setInternLayout(0);
		setTransparent(true);
	}

	/** sets a text in the progress bar
	 * @param tx text
	 */
	public void setText(String tx){
		// Null becomes empty so paint can concatenate it.
		if (tx == null) tx="";
		itext = tx;
		repaint();
	}

	public String getText(){ return itext;}

	public String getSeparatorText(){
		return separatorText;
	}

	public void setSeparatorText(String separatorText) {
		// An empty string is stored as null, which paint treats as no separator and no total.
		if (separatorText != null && separatorText.length() == 0)
			this.separatorText = null;
		else
			this.separatorText = separatorText;
	}


	/** sets maximal value
	@param value
	*/
	public void setMaxValue(double value){
		maxvalue = value;
		repaint();
	}

	/** gets maxValue
	 * @return maximal value
	 */

	public double getMaxValue(){ return maxvalue;}

	/** sets minimal Value
	@param value
	*/
	public void setMinValue(double value){
		minvalue = value;
		repaint();
	}

	/** gets minimal Value
	@return min
	*/
	public double getMinValue(){ return minvalue;}

	/** set the actual value
	@param p value
	*/
	public void setActual(double p){
		// Clamping happens only when min < max; with an empty or reversed range p is stored
		// unchanged. Example: max 100 and p 150 stores 100, and READY fires because the value is
		// within 0.001 of max.
		if (minvalue< maxvalue){
			if (p < minvalue) actual = minvalue;
			else if (p> maxvalue) actual = maxvalue;
			else actual = p;
		}
		if (Math.abs(maxvalue - actual)<0.001){
			react(new MAWTEvent(this,"READY","READY",null), null);
		}
		repaint();
	}

	/** get actual value
	 * @return actual value
	 */
	public double getActual() {return actual;}

	/** sets the increment
	@param p increment*/
	public  void setIncrement(double p ){increment = p;}

	/** gets teh increment
	@return teh increment*/
	public double getIncrement(){return increment;}

	/** vertical
	 @param vertical Boolean for vertical.
	 * */
	public void setVertical(boolean vertical){
		this.vertical = vertical;
		repaint();
	}

	/**
	 * @return return true when vertical
	 */
	public boolean isVertical(){return vertical;}

	/**
	 * increment value and set new
	 * */
	public void incrementValue(){
		setActual(getActual()+getIncrement());
	}

	/**
	 * decrement value and set new
	 * */
	public void decrementValue(){
		setActual(getActual()-getIncrement());
	}
	/** sets the mode
	@param mode 0=PROCENTUAL, 1=ABSOLUTE,2=PROCENTUALINT,3=ABSOLUTEINT*/
	public void setMode(int mode){
		// Out-of-range modes fall back to PROCENTUAL, e.g. 5 becomes 0.
		this.mode = mode>-1 && mode<4?mode:0;
		repaint();
	}
	/** gets the mode 0=PROCENTUAL, 1=ABSOLUTE,2=PROCENTUALINT,3=ABSOLUTEINT
	@return mode 0=PROCENTUAL, 1=ABSOLUTE,2=PROCENTUALINT,3=ABSOLUTEINT*/
	public int getMode(){return mode;}

	public String[] getReceivableMAWTEvents(){
		String [] ret={"SETMAXVALUE", "GETACTUAL" , "SETACTUAL",
				"DECREMENTVALUE" , "INCREMENTVALUE","READY","SETINCREMENT",
				"START" , "STOP", "SETMINVALUE", "SENDVALUE", "RESET"};
		String [] other = super.getReceivableMAWTEvents();
		// This class's event names follow those inherited from MTLabel.
		ret = (String []) Tools.concatenate(other,ret);
		return ret;
	}

	/** reset the bar*/
	public void reset(){
		setActual(this.getMinValue());
	}

	/** start the  bar*/
	public synchronized void startBar(){
		// Synchronized, so a second thread is not started while one is still registered.
		if (barThread == null){
			barThread = new Thread(this);
			barThread.start();
		}
	}

	/** stop the  bar*/
	public void stopBar(){
		// No interrupt is sent; the thread sees the change at its next loop check, after at most
		// one 100 ms sleep.
		barThread = null;
	}

	/** internal runMethode */
	public void run(){
		double inc = getIncrement();
		// A zero or negative step could never reach the maximum, so run returns at once.
		if (inc <= 0) return;
		while (getActual()<getMaxValue() && barThread == Thread.currentThread()){
			// SENDVALUE carries the value from before this step.
			Double value = new Double(getActual());
			react(new MAWTEvent(this, "SENDVALUE", "SENDVALUE", value), value);
			incrementValue();
			try{ Thread.sleep(100);} catch(Exception e){}
		}
		// Clears the field only if no newer thread took it over, so a start right after a stop is
		// not cancelled.
		synchronized(this){ if (barThread == Thread.currentThread()) barThread = null; }
	}

	public void react(MAWTEvent ev){
		try{
			// Numeric payloads are parsed from data.toString(); a bad number is caught and logged
			// below, and the event is still forwarded at the end.
			if (ev.eventname.equals("SETMAXVALUE")){
				if (ev.data != null)
					setMaxValue((new Double(ev.data.toString())).doubleValue());
			}
			else if (ev.eventname.equals("RESET"))
				reset();
			else if (ev.eventname.equals("GETACTUAL")){
				// GETACTUAL hands the value back by writing it into ev.data after forwarding.
				Double value = new Double(getActual());
				react(ev, value);
				ev.data = value;
				return;
			}
			else if (ev.eventname.equals("SETACTUAL")){
				if (ev.data != null)
					setActual((new Double(ev.data.toString())).doubleValue());
			}
			else if (ev.eventname.equals("INCREMENTVALUE"))
				incrementValue();
			else if (ev.eventname.equals("DECREMENTVALUE"))
				decrementValue();
			else if (ev.eventname.equals("SETINCREMENT")){
				if (ev.data != null)
					setIncrement((new Double(ev.data.toString())).doubleValue());
			}
			else if (ev.eventname.equals("SETMINVALUE")){
				if (ev.data != null)
					setMinValue((new Double(ev.data.toString())).doubleValue());
			}
			else if (ev.eventname.equals("SETTEXT")){
				if (ev.data != null)
					setText(ev.data.toString());
			}
			else if (ev.eventname.equals("START"))
				startBar();
			else if (ev.eventname.equals("STOP"))
				stopBar();
			else{
				// Unknown names are left to MTLabel and not forwarded a second time here.
				super.react(ev);
				return;
			}
		}catch(Exception e){
			Tools.printError(e, "bad number:"+ev.data);
		}
		// Handled events are passed on with their data through the two-argument react.
		react(ev, ev.data);
	}


	/** paint the bar
	@param gr Graphics*/
	public void paint(Graphics gr){
		if (isPainting) return;
		isPainting =true;

		Graphics g = gr;
		Dimension size = this.getSize();
		// One pixel less keeps drawing inside the last row and column; 3D mode then insets a
		// further 3 pixels on each side.
		size.height--;
		size.width--;
		g.setColor(this.getForeground());
		double av,actualLocal;
		if (maxvalue>minvalue){
			av = maxvalue - minvalue;
			actualLocal = actual - minvalue;
		}
		else{
			av =  minvalue - maxvalue;
			actualLocal = actual - maxvalue;
		}
		// Fraction filled; an empty range counts as full. Example: min 0, max 200, actual 50 gives
		// 0.25.
		double ratio = (av==0)?1.0:actualLocal/av;
		int xy = 0;
		if (is3D()){
			xy = 3;
			size.width -= 6;
			size.height -= 6;
		}

		String addon = "";

		switch(mode){
		case 0:
			if (separatorText != null)
				addon = separatorText + 100;
			// Integer division truncates: ratio 0.256 gives 2560/100 = 25, shown as 25/100 plus
			// itext, while mode 2 rounds the same ratio to 26.
			text = String.valueOf((int)(ratio*10000)/100) + addon + itext;
			break;
		case 1:
			if (separatorText != null)
				addon = separatorText + maxvalue;
			text = String.valueOf(actual) + addon + itext;
			break;
		case 2:
			if (separatorText != null)
				addon = separatorText + 100;
			text = String.valueOf(Math.round(ratio*100)) + addon + itext;
			break;
		case 3:
			if (separatorText != null)
				addon = separatorText + Math.round(maxvalue);
			text = String.valueOf(Math.round(actual)) + addon + itext;
			break;
		}
		Color bg =  getBackground();
		Color fg =  getForeground();

		super.paint(gr);

		Rectangle clip = gr.getClipBounds();
		gr.setColor(fg);
		if (vertical){
			// The fill grows from the bottom: height 94 and ratio 0.25 give h = round(23.5) = 24
			// and top y = 94 - 24 + 3 = 73.
			int h =(int)Math.round(ratio*size.height);
			gr.fill3DRect(xy,size.height-h+xy,size.width,h,true);
			// The clip limits the second text pass to the filled area.
			gr.setClip(xy,size.height-h+xy,size.width,h);
		}else{
			gr.fill3DRect(xy,xy,(int)Math.round(size.width *ratio),size.height,true);
			gr.setClip(xy,xy, (int)Math.round(size.width * ratio), size.height);
		}

		// paint the text again with swapped colors inside the filled part
		((MTransparentComponent)this.mvcomponent).isRepaintDisabled = true;
		try{
			// Any repaint request that reaches the host while the colors are swapped is dropped;
			// colors and clip are restored before the flag is cleared.
			this.setBackground(fg);
			this.setForeground(bg);
			super.paint(gr);
			this.setBackground(bg);
			this.setForeground(fg);
			gr.setClip(clip);
		}catch(Throwable t){}
		((MTransparentComponent)this.mvcomponent).isRepaintDisabled = false;
		// Resetting the flag lets the next paint run.
		isPainting= false;

	}
}
