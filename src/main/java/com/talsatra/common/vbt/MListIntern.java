/*
 * AWT List whose minimum, preferred and maximum sizes all equal its current size. Before each
 * paint it passes itself and its owning component to GTools.initializePeer.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.Dimension;
import java.awt.Graphics;

public class MListIntern extends java.awt.List
{
    static final long serialVersionUID = -9066145114515534552L;

    MVisibleComponent mvc;

    public MListIntern(MVisibleComponent mvc)
    {
        super();
		this.mvc = mvc;
    }

    public Dimension getMinimumSize()
    {
        return getSize();
    }
    public Dimension getMaximumSize()
    {
        return getSize();
    }
    public Dimension getPreferredSize()
    {
        return getSize();
    }

	public void paint(Graphics gr)
	{
		GTools.initializePeer(this, mvc);
		super.paint(gr);
	}
}
