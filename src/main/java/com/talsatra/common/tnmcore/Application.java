/*
 * Marker type that declares no members beyond those it inherits from MProcessing.
 */
package com.talsatra.common.tnmcore;

public interface Application extends MProcessing {

}
