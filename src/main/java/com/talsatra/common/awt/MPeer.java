package com.talsatra.common.awt;

/**
 * Provides dummy MAWT pendant to the Peer technology (see java.awt.peer).
 */
public interface MPeer {
}
