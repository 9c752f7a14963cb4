/*
 * Abstract link between a sender and a receiver wrapper; subclasses decide how messages travel.
 * The default reply hands a message to the sender's module along with this connector.
 */
package com.talsatra.common.tnmcore;

public abstract class Connector implements MProcessing
{
	protected ModuleWrapper Sender;
	protected ModuleWrapper Receiver;
	
	public Connector(ModuleWrapper sender,ModuleWrapper receiver)
	{
		Sender=sender;
		Receiver=receiver;
	}
	
	public abstract boolean sendMEvent(MEvent msg);
	public boolean replyMEvent(MEvent msg) { return Sender.getModule().receiveMEvent(msg,this); }
	
	public abstract boolean isActive();
}
