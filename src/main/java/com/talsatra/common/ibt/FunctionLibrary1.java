/*
 * Sums a vector's elements by parsing each element's string form as a double.
 */
package com.talsatra.common.ibt;

import java.util.Vector;

public class FunctionLibrary1 {

	static public Object addNumber(Vector values){
		double d=0;
		for(int i=0; i<values.size(); i++){
			// A non-numeric element throws NumberFormatException.
			d += (new Double(values.elementAt(i).toString()));
		}
		
		return new Double(d);
	}
}
