package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * Implementa un bottone con una figura come sfondo.
 */
public class MButtonWithImage extends MButton implements KeyListener {

	boolean				released				= true;
	boolean				mousepressed			= false;
	private boolean		imageLoop				= true;
	private MImage[]	images					= null;
	private int			actualimage				= 0;
	/**
	 * The anonymous Canvas calls THIS.paint, because a bare paint() inside it would call the
	 * Canvas's own method.
	 */
	MButtonWithImage		THIS					= this;
	private String		text					= "";
	// 0 = NORMAL, 1 = ENGRAVED, 2 = EMBOSSED
	private int			textMode				= 0;
	private int			layout					= NORMAL;
	private transient boolean painted;
		
	static final int 	NORMAL				= 0;
	static final int 	ZOOM_TO_IMAGE		= 1;
	static final int 	VZOOM_TO_IMAGE		= 2;
	static final int 	HZOOM_TO_IMAGE		= 3;
	
	// Definisce una tabella che contiene l'identificativo della
	// trasformazione che deve essere applicato all'immagine
	// quando si passa da una alla successiva.
	private int[] transMode=null;

	// Definisce la trasformazione attualmente in corso.
	private transient MTransformer currentTransformer;

    static final long serialVersionUID=6451675438730673864L;
    
    public MButtonWithImage() {
		super();
        // This Canvas replaces the Button that super() built. Clicks therefore come from
        // mouseClicked and keyTyped, not from an action event.
        mvcomponent= new Canvas() {
			static final long serialVersionUID = 5837297966873840361L;

			public Dimension getMinimumSize() {
				return getSize();
			}
			public Dimension getMaximumSize() {
				return getSize();
			}
			public Dimension getPreferredSize() {
				return getSize();
			}
		    // componente: si assicura che il colore del carattere sia quello
		    // scelto per il componente e che lo sfondo venga ridisegnato
		    // con lo sfondo aggiungendo anche il 3straordinario3D!!!
		    public void paint(Graphics g) {
		    		THIS.paint(g);
		    		make3D();
		    }
			// The canvas must take focus to receive the space-bar events handled below.
			public boolean isFocusTraversable(){
				return true;
			}
	    };
		mvcomponent.addMouseListener(this);
		mvcomponent.addKeyListener(this);
	}

	// gestione del layout dell'immagine: viene in definitiva determinato
	// quale sarà la dimensione del panel ossia di conseguenza delle
	// componenti visiblizzate su screen
	public void setLayout(String slayout){
			 // An unknown layout name leaves both the layout and the size unchanged.
			 if (slayout.equalsIgnoreCase("NORMAL")) 		layout=NORMAL; 
		else if (slayout.equalsIgnoreCase("ZOOM_TO_IMAGE")) layout=ZOOM_TO_IMAGE;
		else if (slayout.equalsIgnoreCase("VZOOM_TO_IMAGE")) layout=VZOOM_TO_IMAGE;
		else if (slayout.equalsIgnoreCase("HZOOM_TO_IMAGE")) layout=HZOOM_TO_IMAGE;
		else return;
		//layout è stato modificato per cui è necessario modificare anche lo stato
		//del componente
		Dimension size=getSize();
		// These are the largest width and height over all images. An image whose size is not yet
		// known reports -1, which never exceeds 0.
		int maxwidth=0;
		int maxheight=0;
		if (images!=null){
			for (int i=0;i<images.length;i++){
				Image im=images[i].getImage();
				if (im!=null){
					if (im.getWidth(mvcomponent)>maxwidth) maxwidth=im.getWidth(mvcomponent);
					if (im.getHeight(mvcomponent)>maxheight) maxheight=im.getHeight(mvcomponent);
				}
			}
		}
		switch (layout){
			case ZOOM_TO_IMAGE:
				// rende uguale al panel alla grandezza dell'immagine maggiore
				// mettendo un bordino di 3 pixel per ogni parte:
				size.height=maxheight+6;
				size.width=maxwidth+6;
				break;
			case VZOOM_TO_IMAGE:
				// tiene la largezza definita dal layout
				size.height=maxheight+6;
				break;
			case HZOOM_TO_IMAGE:
				// tiene l'altezza definita dal layout
				size.width=maxwidth+6;
				break;
			default:
				// NORMAL keeps the current size.
				layout=NORMAL;
				return;
		}
		// impone le nuove dimensioni:
		setSize(size);
	}
	
	public String getLayout(){
		switch (layout){
			case NORMAL: return "NORMAL"; 
			case ZOOM_TO_IMAGE: return "ZOOM_TO_IMAGE";
			case VZOOM_TO_IMAGE: return  "VZOOM_TO_IMAGE";
			case HZOOM_TO_IMAGE: return  "HZOOM_TO_IMAGE";
			default: return "NORMAL"; 
		}
	}

	/** 
	 * @see com.talsatra.common.awt.MVisibleComponent#setSize(int, int)
	 */
	public void setSize(int w, int h) {
		Dimension size=getSize();
		//se la grandezza è stata veramente modificata allora
		//riconferma il layout in quanto potrebbe essere necessario
		//cambiare alcune grandezze sullo schermo
		if (size.width!=w || size.height!=h){
			super.setSize(w,h);
			size=getSize();
			//se davvero ha cambiato dimensioni...
			if (size.width==w && size.height==h){
				//riattualizza il layout mantenendo le dimensioni modificate
				setLayout(getLayout());
			}
		}
	}

	/** 
	 * @see com.talsatra.common.awt.MVisibleComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mvcomponent.repaint();
	}

    public void mouseClicked(MouseEvent e){
		react(new MAWTEvent(this, null,"CLICKED", null));
	}
    public void mouseExited(MouseEvent e){
        super.mouseExited(e);
		if (mousepressed){
			// Se era pigiato ed ora viene lasciato ma è fuori, in
			// ambiti non cliccabili viene ridisegnato ristituendo
			// il garbo 3D.
			released=true;
			mousepressed=false;
			make3D();
		}
	}
	public void mousePressed(MouseEvent e) {
		//mantengo il componente sempre attivo :)
		mvcomponent.requestFocus();
		mousepressed=true;
		released=false;
		make3D();
		super.mousePressed(e);
	}
	public void mouseReleased(MouseEvent e) {
		mousepressed=false;
		released=true;
		make3D();
		super.mouseReleased(e);
	}
	
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
		make3D();
	}
	public void focusLost(FocusEvent e) {
		super.focusLost(e);
		make3D();
   }

    /** 
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
        // A typed space fires CLICKED, then draws the pressed bevel and the released bevel back to
        // back.
        if (e.getKeyChar()==' ') {
			react(new MAWTEvent(this, null,"CLICKED", null));
			mousepressed=true;
			released=false;
			make3D();
			mousepressed=false;
			released=true;
			make3D();
        }
    }
    /** 
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyChar()==' ') {
			mousepressed=true;
			released=false;
			make3D();
        }
    }
    /** 
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyChar()==' ') {
			mousepressed=false;
			released=true;
			make3D();
        }
    }

	public void setTextMode(String mode){
		// An unknown mode leaves textMode unchanged. The codes follow the field comment: 1
		// engraved, 2 embossed.
		if (mode.equalsIgnoreCase("NORMAL")) textMode=0;
		else if (mode.equalsIgnoreCase("EMBOSSED")) textMode=2;
		else if (mode.equalsIgnoreCase("ENGRAVED")) textMode=1;
	}
	
	public String getTextMode(){
		switch (textMode){
			case 0:
				return "NORMAL";
			case 1:
				return "ENGRAVED";
			case 2:
				return "EMBOSSED";
		}
		return "NORMAL";
	}
	
	public void setImageLooped(boolean loop){
		imageLoop=loop;
	}

	public boolean isImageLooped(){
		return imageLoop;
	}

	public void setImage(MImage[] im){
		images=im;
		//se ha cambiato le immagini come il layout tiene conto di esso in modo
		//che possa anche eventualmente rettificare le dimensioni del componente
		setLayout(getLayout());
		// -1 means no image is drawn and NEXTPIC does nothing. An empty array keeps -1.
		actualimage=-1;
		if (im!=null){
			for (int i=0;i<im.length;i++){
				im[i].reset();
			}
			if (im.length>0)actualimage=0;
		}
		repaint();
	}

	public MImage[] getImage(){
		return images;
	}

	// metodo che imposta la trasformazione da essere utilizzata nel
	// passaggio tra un'immagine e la successiva.
	public void setTransformation(String[] transformation){
		// Entry i is the transformation used when leaving image i.
		if (transformation!=null){
			transMode=new int[transformation.length];
			for (int i=0;i<transformation.length;i++){
				transMode[i]=MTransformer.getTransformationID(transformation[i]);
			}
		} else transMode=null;
	}

	// metodo che ritorna la trasformazione che deve essere applicato all'immagine
	// quando si passa da una alla successiva come array di stringhe.
	// La tabella viene inizializzata qui se non ancora impostata.
	public String[] getTransformation(){
		if (images==null) return null;
		// The table is created lazily as all zeros. Zero means nextImage runs no transformation.
		if (images!=null && transMode==null) transMode=new int[images.length];
		String[] res=new String[transMode.length];
		for (int i=0;i<res.length;i++){
			res[i]=MTransformer.getTransformationName(transMode[i]);
		}
		return res;
	}

	private void make3D(){
		// getGraphics is null while the canvas is not displayable, and then nothing is drawn.
		Graphics gr=mvcomponent.getGraphics();
		if (gr!=null){
			gr.setColor(mvcomponent.getBackground());
			Dimension size=getSize();
			// Three nested rings, each inset 1 pixel, are raised when released and sunk while
			// pressed. The middle ring turns black when isActive is set.
			gr.draw3DRect(0, 0, size.width-1,size.height-1, released);
			if (isActive) gr.setColor(Color.black);
			gr.draw3DRect(1, 1, size.width-3,size.height-3, released);
			if (isActive) gr.setColor(mvcomponent.getBackground());
			gr.draw3DRect(2, 2, size.width-5,size.height-5, released);
			gr.dispose();
		}
	}
	
	/**
	 * @see com.talsatra.common.awt.MLayoutComponent#redrawBackground()
	 */
	public void redrawBackground() {
		mvcomponent.repaint();
	}
	
    // componente: si assicura che il colore del cattere sia quello
    // scelto per il componente e che lo sfondo venga ridisegnato
    // con lo sfondo aggiungendo anche il 3straordinario3D!!!
	public void paint(Graphics gr) {
		Dimension size=getSize();
		// While a transformation has a performer, it paints the whole area in place of the
		// background and the image.
		if (currentTransformer!=null && currentTransformer.performer!=null){
			currentTransformer.paint(gr);
		} else {
			redrawBackground(gr);
			// The image sits inside the bevel. At 106x46 it is drawn at 3,3 in a 99x39 area.
			if (images!=null && actualimage>=0) images[actualimage].paint(gr,3,3,size.width-7,size.height-7,mvcomponent);
		}
		//mi curo di disegnare anche il testo
		if (!painted){
			painted=true;
			if (text!=null){
				Point p=GTools.computeStringCoordinates(mvcomponent, text);
		 		GTools.draw3DText(mvcomponent, gr, text, p.x, p.y, textMode);
		 		if (!isEnabled()){
					//Disegna l'effetto ombra per testo disabilitato (anzichè grigio!)
					gr.setColor(mvcomponent.getForeground());
					// Disabled text gets a copy shifted 2 pixels, drawn normally and then in XOR
					// mode. Paint mode must be restored because the same Graphics draws the bevel
					// below.
					GTools.draw3DText(mvcomponent, gr, text, p.x+2, p.y, textMode);
					gr.setXORMode(mvcomponent.getBackground());
					GTools.draw3DText(mvcomponent, gr, text, p.x+2, p.y, textMode);
					// RESETTA LA MODALITA'!!!!!!!!!!
					gr.setPaintMode();
				}        
			}
			painted=false;
		}
		gr.setColor(mvcomponent.getBackground());
		gr.draw3DRect(0, 0, size.width-1,size.height-1, released);
		if (isActive) gr.setColor(Color.black);
		gr.draw3DRect(1, 1, size.width-3,size.height-3, released);
		if (isActive) gr.setColor(mvcomponent.getBackground());
		gr.draw3DRect(2, 2, size.width-5,size.height-5, released);
	 }

	/**
	 * Only the field changes. The text appears at the next repaint.
	 */
	public void setText(String txt){
		text=txt;
	}

	public String getText(){
		return text;
	}

    public String[] getReceivableMAWTEvents(){
        String[] ret={"NEXTPIC"};
        String[] other= super.getReceivableMAWTEvents();
        ret= (String[])Tools.concatenate(other, ret);
        return ret;
    }

	private void nextImage(){
		// With no current image, NEXTPIC changes nothing.
		if (actualimage<0) return;
		int lastimage=actualimage;
		if (images!=null){
			// Without looping, the last image stays.
			if (actualimage+1>=images.length){
				if (imageLoop)actualimage=0;
			} else actualimage++;
		} else actualimage=0;
		//disegna l'effetto con la trasformazione che e' relativa all'immagine
		//precedente
		if (transMode!=null && actualimage!=lastimage){
			// The transformation belongs to the image being left. Wrapping from 2 to 0 in three
			// images uses transMode[2].
			int index=(actualimage==0)?images.length-1:actualimage-1;
			if (index<transMode.length && transMode[index]!=0){
				if (currentTransformer==null) currentTransformer=new MTransformer();
				Dimension size=getSize();
				currentTransformer.transform(new Rectangle(0,0,size.width-3,size.height-3), new Point(1,1), images[index], images[actualimage], this, transMode[index]);
			}
		}
		repaint();
	}

	public void react(MAWTEvent ev){
        if (ev.eventname.equals("NEXTPIC")){
			nextImage();
        	// NEXTPIC is answered with the component name as data.
        	react(ev, getName());
        	return;
        } 
        super.react(ev);
    }
}
