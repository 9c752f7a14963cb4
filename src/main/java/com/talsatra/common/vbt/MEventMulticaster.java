/*
 * Subclass of AWT's listener multicaster that exposes its protected static save publicly through
 * msave.
 */
package com.talsatra.common.vbt;

public class MEventMulticaster extends java.awt.AWTEventMulticaster
{
    public MEventMulticaster(java.util.EventListener a,
        java.util.EventListener b)
    {
        super(a, b);
    }

    public static void msave( java.io.ObjectOutputStream s, String k,
        java.util.EventListener l)
        throws java.io.IOException
    {
        save(s, k, l);
    }
}
