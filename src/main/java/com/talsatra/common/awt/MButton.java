package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// Implementa un QUALSIASI bottone ossia interazione effettuata una volta sola
// può anche essere associato ad un dato generico.
// In questo caso viene utilizzato il Button di AWT.
public class MButton extends MLabel implements ActionListener, KeyListener {
    static final long serialVersionUID = 6960818267590074959L;

    // Ogni bottone può avere un dato associato di qualunque tipo
    protected Object localdata;

    public MButton() {
        super();
        // The preferred size reports the current size, so layouts keep whatever size was set on
        // the button.
        mvcomponent= new Button() {
			static final long serialVersionUID = 6661953318227728940L;

			public Dimension getMinimumSize() {
				return getSize();
			}
			public Dimension getMaximumSize() {
				return getSize();
			}
			public Dimension getPreferredSize() {
				return getSize();
			}
		};
        ((Button) mvcomponent).addActionListener(this);
        mvcomponent.addMouseListener(this);
        mvcomponent.addKeyListener(this);
    }
    
    public String getText(){
        return ((Button)mvcomponent).getLabel(); 
    }
    public void setText(String text){
        ((Button)mvcomponent).setLabel(text); 
    }
    
    // Ogni bottone può avere un dato associato.
    public Object getLocaldata() {
        return localdata;
    }
    public void setLocaldata(Object data) {
        localdata= data;
    }
    public String[] getReceivableMAWTEvents(){
        String[] ret=
        {"CLICKED",
         "GETVALUE",
         "REQUESTFOCUS"};
         String[] other= super.getReceivableMAWTEvents();
         ret= (String[])Tools.concatenate(other, ret);
        return ret;
    }
    /** 
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
        try {
            // Enter fires CLICKED. Anything thrown while reacting is reported here, so it never leaves
            // the key handler.
            if (e.getKeyChar()=='\n'){
            	react(new MAWTEvent(this, null, "CLICKED", null));
            }
        } catch (Exception e1) {
			e1.printStackTrace();
		}
    }
    /** 
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
    }
    /** 
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
    }
    
    public void react(MAWTEvent ev){
        // The data is forwarded, then written into ev.data so the sender can read it after react
        // returns. The event then also reaches super.react below.
        if (ev.eventname.equals("GETVALUE")){
            react(ev, localdata);
            ev.data=localdata;
        }
        // REQUESTFOCUS is handled here and is not passed to the superclass.
        if (ev.eventname.equals("REQUESTFOCUS")){
            mvcomponent.requestFocus();
            react(ev, ev.data);
        } else
            super.react(ev);
    }
	/** 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		react(new MAWTEvent(this, null, "CLICKED", null));
	}
}
