/*
 * Forwards mouse wheel events as five plain values: whether the scroll is unit scrolling, the
 * scroll amount, the wheel rotation, the click count and the modifiers. Each constructor registers
 * the listener itself, either on an MVisibleComponent's internal component or on a plain
 * component.
 */
package com.talsatra.common.awt;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MWheelListener implements MouseWheelListener
{
        protected MVisibleComponent mvcomponent;
        protected Component component;
        /**
         * Parameter types of the mouseWheelMoved method looked up by reflection on a plain
         * component.
         */
        protected static Class[] callParams={
                boolean.class,int.class,int.class,int.class,int.class
        };
        public MWheelListener(MVisibleComponent mvc)
        {
                mvcomponent=mvc;
                component=null;
                mvc.getInternalComponent().addMouseWheelListener(this);
        }
        public MWheelListener(Component comp)
        {
                mvcomponent=null;
                component=comp;
                component.addMouseWheelListener(this);
        }
        public void mouseWheelMoved(MouseWheelEvent e)
        {
                if (mvcomponent!=null)
                        mvcomponent.mouseWheelMoved
                        (e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL,
                        e.getScrollAmount(),e.getWheelRotation(),
                        e.getClickCount(),e.getModifiers());
                else try{
                        // getMethod finds only public methods; if the component has none with this
                        // signature, the exception is swallowed and the event is ignored.
                        component.getClass().getMethod("mouseWheelMoved",callParams).
                        invoke(component,new Boolean(e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL),
                        new Integer(e.getScrollAmount()),
                        new Integer(e.getWheelRotation()),
                        new Integer(e.getClickCount()),
                        new Integer(e.getModifiers()));
                } catch(Throwable e2){}
        }
}
