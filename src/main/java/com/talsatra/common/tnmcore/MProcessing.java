/*
 * Empty marker interface that Module extends and ModuleWrapper implements, with no methods.
 */
package com.talsatra.common.tnmcore;

public interface MProcessing {}
