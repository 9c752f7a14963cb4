/*
 * Declares an empty marker interface whose implementers become java.io.Serializable.
 */
package com.talsatra.common.tnmcore;

import java.io.Serializable;

public interface MSerializable extends Serializable {}
