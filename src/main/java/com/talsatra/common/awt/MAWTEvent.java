package com.talsatra.common.awt;

import java.io.Serializable;

/**
 * MAWTEvent is the transfer unit of any data between components.
 * The ineventname will define input and the eventname will define output event identifiers, meant for the internal use with the MAWTEventCollector.
 * The data is transferred and is referenced by the transient data part.
 */
public class MAWTEvent implements Serializable {
    
    /**
     * The target component. Do not set this manually unless you know what you are doing.
     */
    public MLayoutComponent target = null;
    
    /**
     * The entering event name. Do not set this manually unless you know what you are doing.
     */
    public String ineventname = null;
    
    /**
     * The outgoing event name. Do not set this manually unless you know what you are doing.
     */
    public String eventname = null;
    
    /**
     * The attached data.
     */
    public transient Object data = null;
    
    /**
     * The source component. Do not set this manually unless you know what you are doing.
     */
    public transient MLayoutComponent source = null;
    
    /**
     * Extra data to attach to events.
     */
    public Object extradata = null;
    
    /**
     * Extra data modification.
     */
    public short extradatamodi = 0;
    
    /**
     * Do not use the extradata, even when set.
     */
    public static final short USE_NEVER = 0;
    
    /**
     * Use the extradata, if needed.
     */
    public static final short USE_IF_NEEDED = 1;
    
    /**
     * Always use the extra data.
     */
    public static final short USE_ALWAYS = 2;
    
    /**
     * Dropped flag.
     */
    public transient boolean isDropped = false;
    
    /**
     * Only target, ineventname, eventname, extradata and extradatamodi are serialized. After
     * deserialization data and source are null and isDropped is false.
     */
    static final long serialVersionUID = -3075046666172814432L;
    
    /**
     * Constructor for the MAWTEvent object.
     * @param target Definition for a target component.
     * @param ineventname The incoming event name.
     * @param eventname The outgoing event name.
     * @param data The data, mainly represented as an object.
     */
    public MAWTEvent(MLayoutComponent target, String ineventname, String eventname, Object data) {
        // Source, extradata and extradatamodi keep their defaults, so extra data stays unused
        // until set.
        this.target = target;
        this.ineventname = ineventname;
        this.eventname = eventname;
        this.data = data;
    }
    
    /**
     * Returns a string for diagnosis.
     * Formatting is: <ineventname> ---> <eventname>.
     * @return This events string.
     */
    @Override
    public String toString() {
        // A missing name prints as "null", for example "null ---> click".
        return ineventname + " ---> " + eventname;
    }
}
