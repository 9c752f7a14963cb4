package com.talsatra.common.awt;

/**
 * This is the change state event listener used for visual components. When
 * something interesting happens in a MLayoutComponent, then this happening can
 * be received using this interface. <br> The constants for the states are in
 * the class {@link MChangedStateEvent}.
 * Nesting of components is possible by passing each change on to the
 * listener of the component (see {@link MVisibleComponent#getMChangeStateListener}).
 *
 * @see MVisibleComponent
 */
public interface MChangeStateListener {

   /**
    * Called when the state of the observed component has changed.
    *
    * @param state Which kind of event occurred.
    * @see MChangedStateEvent
    */
   void stateChanged(int state);
}
