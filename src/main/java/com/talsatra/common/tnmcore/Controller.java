/*
 * Base for modules that route messages to children by exact class name. registerChildModule
 * appends the child and files it under the runtime class name of each object in reacts.
 * getChildrenWithMEvent prints and returns the list for the message's class name, or null.
 * Subclass messages are not matched, and registering twice lists a child twice.
 */
package com.talsatra.common.tnmcore;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Controller implements Module
{
	protected Vector ChildModule = new Vector();
	protected Hashtable MEventReceiver = new Hashtable();
	
	public void registerChildModule(ModuleWrapper module,Vector reacts)
	{
		ChildModule.addElement(module);
		int len;
		if (reacts != null)
		{
			len = reacts.size();
			Vector v;
			for (int i=0;i<len;i++)
			{
				v = (Vector)MEventReceiver.get(reacts.elementAt(i).getClass().getName());
				if (v == null) // then the vector does not exist			
					v = new Vector();
				v.addElement(module);
				MEventReceiver.put(reacts.elementAt(i).getClass().getName(),v);
			}
		}
	}

	public Vector getChildrenWithMEvent(MEvent msg)
	{		
		System.out.println((Vector)MEventReceiver.get(msg.getClass().getName()));
		return (Vector)MEventReceiver.get(msg.getClass().getName());
		
	}
}
