/*
 * Empty marker interface that declares no methods or constants at all.
 */
package com.talsatra.common.tnmcore;

public interface MRoot{}
