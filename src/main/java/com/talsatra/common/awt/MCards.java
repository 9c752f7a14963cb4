package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

/** <code>MCards</code> è un componente che consente di mostrare additivamente
 * altri componenti tali ossia che estendono <code>MVisibleComponent</code> ma
 * in modo che se ne veda sempre soltanto uno.
 * Per fare in modo che di tutti i card sia visibile soltanto uno occorre
 * utilizzare i metodi di <code>MCards</code>.
 */

public class MCards extends MPanel {

/**
 * Only MVisibleComponent children are kept here, in card order. Every card index in this class
 * counts these alone.
 */
protected Vector visibleComponents= new Vector();
/**
 * -1 means there is no current card.
 */
protected int currentCard= -1;
protected boolean loop= true;
protected int[] transMode=null;

protected transient boolean transform= false;

// Definisce la trasformazione attualmente in corso.
private transient MTransformer currentTransformer;

    static final long serialVersionUID=-6071457278419517885L;

/**
 * Imposta il componente specificato in posizione cardIndex come visibile.
 * Tutti gli altri compoenti vengono invece impostati come non visibili.
 * @param cardIndex: indica l'indice del componente che deve essere impostato come
 * visibile.
 */
public boolean show(int cardIndex) {
	try {
		// An index out of range returns false and leaves visibility untouched.
		if (cardIndex<=-1 || cardIndex>=visibleComponents.size())
			return false;
		// All cards are hidden before the chosen one is shown, so only one is ever visible.
		for (int i=0; i<visibleComponents.size(); i++)
			getCardAt(i).setVisible(false);
		currentCard= cardIndex;
		getCardAt(currentCard).setVisible(true);
		super.validate(0);
		return true;
	} catch (Exception exc) {
		Tools.printError(exc, "Attempt to show no more existing card!");
		exc.printStackTrace();
	}
	return false;
}
	
private void transformPanel(int start,int stop){
	System.out.println(transMode.length+"<="+start);
	if (transMode!=null && transMode[start]!=0){
		transform= true;
		if (currentTransformer==null) currentTransformer= new MTransformer();
		//Si crea qualche immagine temporanea da utilizzare come destinazione
		//oppue rappresentazione dei dati durante lo scorrimento!
		Dimension d= getSize();
		//Immagini che rappresentano i due card, iniziale e finale
		Image i1, i2;
		Component c1;
		///////////////////////////////////////////////////////////////////
		i1= mvcomponent.createImage(d.width, d.height);
		i2= mvcomponent.createImage(d.width, d.height);
		/////////////////////// Grab component: 1 /////////////////////////
		c1= ((Container)getInternalComponent()).getComponent(start);
		Dimension ds= c1.getSize();
		Point pos1= c1.getLocation();
		Image is1= mvcomponent.createImage(ds.width, ds.height);
		Graphics g= is1.getGraphics();
		c1.print(g);
		if (c1 instanceof Container)
			((Container)c1).printComponents(g);
		//nasconde !!!
		getCardAt(start).setVisible(false);
		c1.setVisible(false);
		/////////////////////// Grab component: 2 /////////////////////////
		c1= ((Container)getInternalComponent()).getComponent(start);
		getCardAt(stop).setVisible(true);
		c1.setVisible(true);
		Dimension ds2= c1.getSize();
		Point pos2= c1.getLocation();
		Image is2= mvcomponent.createImage(ds2.width, ds2.height);
		g= is2.getGraphics();
		c1.print(g);
		if (c1 instanceof Container)
			((Container)c1).printComponents(g);
		//nasconde !!!
		getCardAt(stop).setVisible(false);
		c1.setVisible(false);
		////////////////////////////////////////////////////////////////////
		System.out.println(pos1+","+pos2);
		i1.getGraphics().drawImage(is1, pos1.x, pos1.y, mvcomponent);
		i2.getGraphics().drawImage(is2, pos2.x, pos2.y, mvcomponent);
		currentTransformer.transform(d, i1, i2, this, transMode[start]);
		transform= false;
	}
}
/**
 * Imposta il componente specificato in corrispondenza di cardName come visibile.
 * Tutti gli altri componenti vengono invece impostati come non visibili.
 * Il cardName può essere anche espresso nel formato "Card0","Card1","Card2",...
 * che abilita il card che si trova nella rispettiva posizione (counting-base=0);
 * altrimenti viene cercato il card con quel nome.
 */
public void show(String cardName) {
	if (cardName==null)
		return;
	// "Card3" selects index 3. If the number does not parse or is out of range, the name lookup
	// below still runs.
	if (cardName.startsWith("Card")) {
		try {
			int index= Integer.parseInt(cardName.substring(4));
			if (show(index))
				return;
		} catch (Exception e) {
		}
	}
	for (int i=0; i<visibleComponents.size(); i++)
		if (cardName.equals(getCardAt(i).getName())) {
				show(i);
				return;
		}
}
public void showNext() {
	// At the last card it wraps to the first only when loop is set. With no cards, nothing
	// happens.
	if (currentCard<visibleComponents.size()-1)
		show(currentCard+1);
	else
		if (loop && visibleComponents.size()>0)
			show(0);
}
public void showPrev() {
	// This wraps to the last card regardless of loop. With no cards, show(-1) just returns false.
	if (currentCard>0)
		show(currentCard-1);
	else
		show(visibleComponents.size()-1);
}
public void addComponent(MLayoutComponent comp) {
	super.addComponent(comp);
	if (comp instanceof MVisibleComponent) {
		visibleComponents.addElement(comp);
		// The previous current card is hidden and the new card becomes current. The new card's own
		// visibility is left as it was.
		if (currentCard>-1) {
			getCardAt(currentCard).setVisible(false);
			currentCard= visibleComponents.size()-1;
		} else
			currentCard= 0;
		// transMode grows by one entry per card, and the new entry is set to 2.
		if (transMode!=null){
			int[] tm = new int[transMode.length+1];
			for (int i=0;i<tm.length-1;i++) tm[i]=transMode[i];
			tm[tm.length-1]=2;
			transMode=tm;
		} else {
			transMode=new int[1];
			transMode[0]=2;
		}
	}
}
public void removeComponent(MLayoutComponent component) {
	if (!(component instanceof MVisibleComponent))
		super.removeComponent(component);
	else {
		MVisibleComponent compon= (MVisibleComponent)component;
		// Removing a hidden card shifts later cards down, so the current index drops when the
		// removed card came before it.
		if (!compon.isVisible()) {
			for (int i=0; i<visibleComponents.size(); i++)
				if (getCardAt(i) == compon) {
					super.removeComponent(compon);
					visibleComponents.removeElement(compon);
					if (i<currentCard)currentCard--;
					break;
				}
		} else {
			super.removeComponent(compon);
			visibleComponents.removeElement(compon);
			// Removing the visible card clamps the current index to the last remaining card.
			if (currentCard >= visibleComponents.size())
				currentCard= visibleComponents.size()-1;
		}
	show(currentCard);
	}
}
public MVisibleComponent getCardAt(int index) {
	return (MVisibleComponent)visibleComponents.elementAt(index);
}
public int getCardCount() {
	return visibleComponents.size();
}
public void validate(int type) {
	super.validate(type);
}

public void setCardNames(String newNames_s){
	String[] newNames= Tools.stringToArray(newNames_s);
	int len=newNames.length;
	// Names apply only when there are at least as many as cards. Extra names are ignored, and too
	// few change nothing.
	if (len>=visibleComponents.size())
		for (int i=0; i<visibleComponents.size(); i++)
			getCardAt(i).setName(newNames[i]);
}

public String getCardNames(){
	String[] str=new String[visibleComponents.size()];
	for (int i=0; i<str.length; i++) {
		str[i]=getCardAt(i).getName();
	}
	return Tools.arrayToString(str,"\n");
}

/** Il cardindex viene interpretato rispetto all'insieme dei soli <code>MVisibleComponent</code>
 * presenti quindi come unità logiche la posizione di un elemento (il primo card
 * è il primo) e non i precedenti componenti presenti come figli.
 */
public void moveCard(int oldIndex, int newIndex){
	// Both indices must be valid card indices, or nothing moves.
	if (oldIndex<=-1 || oldIndex>=visibleComponents.size() || newIndex<=-1 || newIndex>=visibleComponents.size())
		return;	
	MVisibleComponent comp = getCardAt(oldIndex);
	((Container)getInternalComponent()).remove(comp.getInternalComponent());
	((Container)getInternalComponent()).add(comp.getInternalComponent(), newIndex);
	visibleComponents.removeElement(comp);
	visibleComponents.insertElementAt(comp, newIndex);
	if (oldIndex==currentCard){
		currentCard=newIndex;
		comp.setVisible(true);
	} else {
		// The current index follows its card: with current 2, moving card 0 to 3 makes current 1.
		if (newIndex>=currentCard && oldIndex<currentCard) currentCard--;
		else if (newIndex<=currentCard && oldIndex>currentCard) currentCard++;
		comp.setVisible(false);
	}
}

public String[] getReceivableMAWTEvents(){
	String[] oldevents=super.getReceivableMAWTEvents();
	String[] newevents=new String[oldevents.length+4];
	for (int i=0;i<oldevents.length;i++){
		newevents[i]=oldevents[i];
	}
	newevents[newevents.length-4]="GETCURRENTCARDINDEX";
	newevents[newevents.length-3]="SHOWCARD"; 
	newevents[newevents.length-2]="SHOWNEXTCARD";
	newevents[newevents.length-1]="SHOWPREVCARD";
	return newevents;
}

public void react(MAWTEvent ev){
	if (ev.eventname.equals("SHOWCARD") && ev.data!=null){
		show(ev.data.toString());
	}
	else if (ev.eventname.equals("SHOWNEXTCARD")){
		showNext();
	} else if (ev.eventname.equals("SHOWPREVCARD")){
		showPrev();
	} else if (ev.eventname.equals("GETCURRENTCARDINDEX")){
		// The reply uses the "CardN" form that show(String) accepts. It is also stored in ev.data
		// for the sender.
		react(ev, "Card"+currentCard);
		ev.data="Card"+currentCard;
		return;
	} else {
		super.react(ev);
		return;
	}
	// After SHOWCARD, SHOWNEXTCARD or SHOWPREVCARD the event is forwarded with its data. SHOWCARD
	// with null data goes to the superclass instead.
	react(ev,ev.data);
}
	
public void paint(Graphics gr){
	// While a transformation runs, the transformer paints the panel in place of its children.
	if (transform && currentTransformer!=null){
		currentTransformer.paint(gr);
	} else {
		super.paint(gr);
	}
}

}
