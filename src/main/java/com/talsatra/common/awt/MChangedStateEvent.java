package com.talsatra.common.awt;

/**
 * This class contains constants, declaring different events,
 * that happend really in a {@link MVisibleComponent} component. The desicion about 
 * relevance of an Event is made by {@link MChangeStateListener} listeners, each
 * with their {@link MChangeStateListener#stateChanged(int)} implementation.
 * @see com.talsatra.common.awt.MChangeStateListener
 * @see com.talsatra.common.awt.MChangeStateListener#stateChanged(int)
 * @see com.talsatra.common.awt.MVisibleComponent#getMChangeStateListener
 */
public class MChangedStateEvent
{
    // Все реально произошедшие события в элементах.
    public static final int REPAINTED=0;
    /**
     * Listeners compare against these values, so changing a number changes the meaning of a state
     * already sent.
     */
    public static final int NAMECHANGED=1;
    public static final int LAYOUTCHANGED=2;
    public static final int RESIZED=3;
    public static final int MOVED=4;
    public static final int CURSORCHANGED=5;
    public static final int VISIBILITYCHANGED=6;
    public static final int ENABLESTATECHANGED=7;
    public static final int PEERADDED=8;
    public static final int PEERTOREMOVE=9;
    public static final int INDEXCHANGED=10;    // Sent by MContainer when a child is moved
}
