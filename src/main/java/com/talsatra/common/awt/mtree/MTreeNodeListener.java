package com.talsatra.common.awt.mtree;

import java.awt.event.ActionEvent;

/**
Listener interface for node events.
*/
public interface MTreeNodeListener {

/**
Called when a node event occurs.
*/
public void processNodeEvent(ActionEvent e);
}
