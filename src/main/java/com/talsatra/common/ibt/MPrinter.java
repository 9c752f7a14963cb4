/*
 * Prints the visual component hosting this plugin through an AWT PrintJob. mreactPrint draws the
 * host once onto a single page. For an MTCards host, mreactPrintAll prints each card in turn,
 * placing rows x columns cards per page. After each card it sends SWITCHTONEXTCONTENT so the host
 * shows the next one. Margins, gaps, rows and columns shape only that multi-card layout, and
 * setDialog supplies the content of the helper window shown while it runs.
 */
package com.talsatra.common.ibt;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTCards;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Window;
import java.util.Properties;

//---------------------------------------------------------------
public  class MPrinter 
                  
                  extends MInvisiblePlugin
{

  static final long serialVersionUID = -8177486160596704261L;

    protected int                    leftMargin      = 30;
    protected int                    topMargin       = 30;
    protected int                    hgap            = 1;
    protected int                    vgap            = 1;
    protected int                    rows            = 1;
    protected int                    columns         = 1;
    
    /**
     * Shown in the helper window during mreactPrintAll; a null value falls back to a plain button.
     */
    protected MLayoutComponent dialog   = null; 

    /**
     * Kept across calls so every print dialog gets the same properties object; being transient, it
     * is recreated after deserialization.
     */
    protected transient Properties           printprops = null;


  
    //methods
    //printing related methods

    /**
     * Activates the printing process.
     */
    public Object mreactPrint( Object obj )
    {
    
	String title= (obj == null) ? "TNM-Scotty" : obj.toString();
	MLayoutComponent parent = getParent(); // get the parent of that invisible component

	// Only a visible host can be printed; for any other, nothing happens and null is returned.
	if ( parent instanceof MVisibleComponent )
	{
	    // The small frame acts as parent of the system print dialog and is disposed once the job
	    // is done.
	    Frame f = new Frame( "PRINTING" );
	    f.setSize( 300, 300 );
	    f.setLayout( new GridLayout( 1, 1 ) );
            f.add     ( new Label( "PRINTING" ) );
	    Component comp = ( (MVisibleComponent) parent ).getInternalComponent(); 
            f.setVisible( true );
	    PrintJob pjob = null;
	    
	    if ( printprops == null )  printprops = new Properties();
	    
	    pjob = comp.getToolkit().getPrintJob( f, title,  printprops );
	   	// A null job means the user cancelled the dialog. Otherwise the whole host is drawn onto
	   	// one page with printAll.
	   	if ( pjob != null )
	    {
    	    Graphics pg = pjob.getGraphics();
	    	if ( pg != null )
	    	{
		    	comp.printAll( pg );
		    	pg.dispose();
    	    }
    	
    	    pjob.end();
	    }       
	    f.setVisible ( false );
	    f.dispose    ();
	    f.removeAll  ();
        }

	return null;
    }




    //prints all content of the parent (MTCards) by initializing SWITCHTONEXTCONTENT event
    public Object mreactPrintAll( Object obj )
    {
	String title = ( obj == null ) ? "TNM-Scotty" : obj.toString();
        MLayoutComponent parent = getParent(); // get the parent of that invisible component
	
	// A host other than MTCards takes the single-page path.
	if ( ! ( parent instanceof MTCards ) )
	{
            return mreactPrint( obj );
	}

	//MTCards - Sonderbehandlung, arbeitet mit dem Event SWITCHTONEXTCONTENT. 
	Frame f = new Frame( "PRINTING" );
	f.setSize( 100, 100 );
	f.setLayout( new GridLayout( 1, 1 ) );
	
	showDialog( f );
	PrintJob pjob = null;
	    	
	if ( printprops == null ) printprops = new Properties();
			    	
	Component comp = ( (MVisibleComponent) parent ).getInternalComponent();
    pjob = comp.getToolkit().getPrintJob( f, title, printprops );
    Dimension size = ( (MVisibleComponent) parent).getSize();
    Point location = comp.getLocation();
    System.out.println ( leftMargin );

    if ( pjob != null )
	{
	    //printing
	    // a container prints one page area per child component, anything else once

	    	int nr = 1;
	    
	    	// With nr children and rows x columns slots per page, slots fill top to bottom, then
	    	// left to right.
	    	if ( comp instanceof Container ) 
    	    nr = ( (Container) comp).getComponentCount(); 
   			
		    if ( nr > 0 )
	    	{
    		    // i is the index of the last printed card and starts one before the first. With nr
    		    // = 3, rows = 2, columns = 1: page one prints 0 and 1, page two prints 2, then ++i
    		    // reaches 3, both loops break and the while ends.
    		    int i = -1;
        			
        		while ( i < nr )
                {	

                    Graphics pg = pjob.getGraphics();
                    // Each slot's origin is the margin minus the component's own location, moved
                    // on by one card size plus the gap per row or column.
                    int horizontal_offset = leftMargin - location.x;
                    
                    for ( int c = 0; c < columns; c++ )
                    {
                    	int vertical_offset = topMargin - location.y;

	            		for ( int r = 0; r < rows; r++ )
                        {
	            	
				      		if ( ++i >= nr ) break;
		                                                
                            // The derived graphics is translated to the slot and clipped to one
                            // card's size, so a card cannot draw over its neighbours.
                            Graphics pg2 = pg.create( horizontal_offset, vertical_offset, size.width, size.height );

                            
                            comp.printAll( pg2 );
                            
                            // Tells the host to move on after card i, so the next slot receives
                            // the next card.
                            mreact( "SWITCHTONEXTCONTENT", "" + i );
                            
                            pg2.dispose();
                            
                            vertical_offset += size.height + vgap;
		                }
                        if ( i >= nr ) break;
                        horizontal_offset += size.width + hgap;
			        }    
                           pg.dispose();
    		    }

		}           

                    // The job is ended even when nr is 0 and nothing was printed.
                    pjob.end();
	    }

	f.setVisible ( false );   
	f.dispose    ();
    return null;
    
    }


    public void setLeftMargin( int leftMargin )
    {
	this.leftMargin = leftMargin;
    }
    
    public int getLeftMargin()
    {
    return  leftMargin;
    }


    public void setTopMargin ( int topMargin )
    {
	this.topMargin = topMargin;
    }

    public int getTopMargin()
    {
    	return topMargin;
    }
    
    
    public void setHGap( int hgap )
    {
    	this.hgap = hgap;
    }
    
    public int getHGap()
    {
    	return this.hgap;
    }

    public void setVGap( int vgap )
    {
    	this.vgap = vgap;
    }
    
    public int getVGap()
    {
    	return this.vgap;
    }
    
    public void setColumns( int columns )
    {
    	// Clamped to at least 1: with 0 the slot loops would never run, and i would never reach
    	// nr.
    	if ( columns < 1 )
    	{
    		this.columns = 1;
    	}
    	else
    	{
    	 this.columns = columns;
    	}
    }
    
    
    public int getColumns()
    {
    	return columns;
    }
    
    public void setRows( int rows )
    {    	
    	if ( rows < 1 )
    	{
    		this.rows = 1;
    	}
    	else
    	{
    		this.rows = rows;
    	}
    }
    
    
    public int getRows()
    {
    	return rows;
    }
    
    
    /**
     * Fills and shows the helper window. The dialog's internal component is fetched by reflection;
     * any failure, including a null dialog, adds a plain PRINTING button instead.
     */
    public void showDialog( Window w )
    {
        try
	    {
	    	w.add( (Component) dialog.getClass().getMethod("getInternalComponent" ).invoke( dialog ) );
	    }
	    catch ( Throwable exc )
	    {
			w.add( new Button("PRINTING") );
    	}
		w.validate();
	    w.setVisible( true );	
    }


    
    public void setDialog( Object obj )
    {
    	
    	// Only a Configuration is accepted, and its RawLayout entry becomes the dialog. Other
    	// arguments or a failing lookup leave the dialog unchanged.
    	if ( obj instanceof Configuration)
    	{
    		
    		try
    		{
    		
    		 dialog = (MLayoutComponent) ( (Configuration) obj ).get( "RawLayout" );  
    		
    		}
    		catch ( Exception e )
    		{
       
    		}
    	}
   
    }
    

    /**
     * Adds SWITCHTONEXTCONTENT to the inherited events so that mreactPrintAll can send it.
     */
    public String[] getPluginEvents()
    {
    
	String[] other = super.getPluginEvents();
	return (String []) Tools.concatenate (other, new String[] { "SWITCHTONEXTCONTENT" }) ;
    
    }


   
} 

/* local variables:    */
/* mode: java          */
/* c-basic-offset: 8   */
/* end:                */
