/*
 * Keeps an editable table of records in memory and lets other components drive it through named
 * MAWTEvents handled in react. Most events act on a current key or on a current number: numbered
 * keys are formed as base plus "." plus that number, and makeCurrentKey and makeCurrentNumber step
 * through such keys, sending MAXKEYREACHED or MINKEYREACHED at the last existing one. Configured
 * event prefixes turn each prefix name into a lookup event and add four put and remove events for
 * it. A randomizer picks unused keys from a run of numbered keys, and collectCurrentValues and
 * provideCurrentValues copy the name, memory and prefixes out and in.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MString;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MemoryBean extends MInvisibleComponent
{

/*
 * This is the base class for managing an editable memory.
 * The data is represented by a Hashtable containing records.
 * The records are addressed by String keys.
 * The memory is stored in the class,
 * so you should use it only as "working memory".
 * there is a lot of methods to work with the memory.
 * There are also some generating possibilities.
 * Get some records, modify them and generate a new one.
 * One of the features is to compute following keys,
 * so, that you have a key hierarchy.
 * Another feature is to mapp some event categories
 * to sorts of keys. For each category (followed by a "."),
 * there is substypes possible plus generating keys from numbers.
*/

        protected Hashtable memory=new Hashtable();
        /**
         * Key used by PUTDATA, REMOVEDATA, GETDATA and the other current-key events; any object
         * may serve, but makeCurrentKey steps only String keys.
         */
        protected Object currentKey=null;
        /**
         * Prefix names of the key categories; eventPrefixesTypes holds a type string for each at
         * the same index, so both arrays are changed together.
         */
        protected String[] eventPrefixes;
        protected String[] eventPrefixesTypes;
        private transient String currentPrefix;
        /**
         * Number appended after "." to build numbered keys; reset to 0 by setData, CLEAR and
         * RESETNUMBER.
         */
        private transient int currentNumber=0;
        /**
         * Random keys already handed out since the last reset; each is stored as both key and
         * value.
         */
        protected transient Hashtable usedRanodomKeys;
        /**
         * Inclusive number range and key prefix for getRandomKey, set by prepareRandomKeys; -1, -1
         * and null mark an unprepared randomizer. Being transient, these are 0 and null again
         * after deserialization.
         */
        protected transient int minRandom;
        protected transient int maxRandom;
        protected transient String randomKeyPrefix;

        static final long serialVersionUID=6168990121897287867L;

        /**
         * Replaces the memory with a shallow copy of a Hashtable; any other value, including null,
         * leaves the memory empty. The current key and number are reset in both cases.
         */
        public void setData(Object data)
        {
                memory.clear();
                if (data!=null&&data instanceof Hashtable)
                	memory=(Hashtable)(((Hashtable)data).clone());
                currentNumber=0;
                currentKey=null;
        }

        /**
         * Returns a shallow copy, so adding or removing keys in the result does not change the
         * memory, while the stored value objects are shared.
         */
        public Object getData()
        {
                return((Hashtable)(memory.clone()));
        }
        
        // merges data elements to the current inhabitants
        public void mergeMemory(Hashtable h)
        {
        	// Entries of h overwrite entries with equal keys; other existing entries stay.
        	Enumeration en=h.keys();
                while (en.hasMoreElements())
                {
                        Object key=en.nextElement();
                        memory.put(key,h.get(key));
                }
        }
        
        // creates a new current String key from the old one by adding n.
        // without number, this key is used as it is.
        public String makeCurrentKey(int n)
        {
        	int i;
        	// A null or non-String current key yields null, so INCREMKEY and DECREMKEY then clear
        	// the current key. A key not yet in memory is returned as it is.
        	if (currentKey==null) return(null);
        	else if (!(currentKey instanceof String)) return(null);
        	String s=(String)currentKey;
        	if (!memory.containsKey(s)) return(s);
			// extract number backwards
        	int currentnum=0;
        	// Moves i back over the trailing digits; for "row.3" it stops at the dot, leaving "3"
        	// to parse.
        	for(i=s.length()-1;i>=0&&(s.charAt(i)>='0'&&s.charAt(i)<='9');i--);
			try{
				currentnum=Integer.parseInt(s.substring(i+1))+n;
			} catch(Exception exc)
			{
				s=s+".";
			}
			// A key with no trailing digits fails to parse, keeps currentnum at 0 and becomes the
			// key followed by 0, for example "row" gives "row0".
			s=s.substring(0,i+1)+currentnum;
            // Example: key "row.3", n=1, with row.3 and row.4 stored gives "row.4"; if row.5 is
            // absent, MAXKEYREACHED is first sent through react. Without row.4 the old key is
            // returned unchanged.
            if (memory.containsKey(s))
            {
                // test existence of the next number
                if (!memory.containsKey(s.substring(0,i+1)+(currentnum+n)))
                {
                	if (n>0)
                react(new MAWTEvent(this,"MAXKEYREACHED","MAXKEYREACHED",null));
                	else
                react(new MAWTEvent(this,"MINKEYREACHED","MINKEYREACHED",null));
                }
            	return(s);
            }
			return((String)currentKey);
        }

        /**
         * Does nothing without eventPrefixes. The number moves only if some prefix has an entry at
         * both the old and the new number. For example, with prefix "a", entries a.0 and a.1,
         * number 0 and n=1, the number becomes 1. Since a.2 is absent, MAXKEYREACHED follows.
         */
        public void makeCurrentNumber(int n)
        {
        	// test existence of next numbered element
        	// (Check all affected prefixes)
        	int i;
        	if (eventPrefixes==null) return;
        	// (Check old number first)
        	int curnum=currentNumber;
        	for(i=0;i<eventPrefixes.length&&!memory.containsKey(eventPrefixes[i]+"."+curnum);i++);
        	if (i>=eventPrefixes.length) return;
        	// (Check new number)
        	curnum+=n;
        	for(i=0;i<eventPrefixes.length&&!memory.containsKey(eventPrefixes[i]+"."+curnum);i++);
        	if (i>=eventPrefixes.length) return;
        	// (Now modify current Number)
        	currentNumber=curnum;
        	// (Check another plussed number)
        	curnum+=n;
        	// The limit event is sent only if no prefix has an entry one more step away; with n=-1
        	// it is MINKEYREACHED.
        	for(i=0;i<eventPrefixes.length;i++)
        	if (memory.containsKey(eventPrefixes[i]+"."+curnum))
        	return;
        	if (n>0)
        react(new MAWTEvent(this,"MAXKEYREACHED","MAXKEYREACHED",null));
        	else
        react(new MAWTEvent(this,"MINKEYREACHED","MINKEYREACHED",null));
        }

        public String getEventPrefixes()
        {
                return(Tools.arrayToString(eventPrefixes,"\n"));
        }

        /**
         * Rebuilds the type array with one null entry per prefix, discarding earlier types; a null
         * text clears both arrays.
         */
        public void setEventPrefixes(String v)
        {
                eventPrefixes=Tools.stringToArray(v);
                if (v==null) eventPrefixesTypes=null;
                else eventPrefixesTypes=new String[eventPrefixes.length];
        }

        public String getEventPrefixesTypes()
        {
                return(Tools.arrayToString(eventPrefixesTypes,"\n"));
        }

        public void setEventPrefixesTypes(String v)
        {
                eventPrefixesTypes=Tools.stringToArray(v);
        }

        /**
         * Appends the prefix and a null type at the same index, keeping both arrays parallel.
         */
        public void setEventPrefixAsAdded(String str)
        {
            String[] addon=new String[1];
            addon[0]=str;
            eventPrefixes=(String[])Tools.concatenate(eventPrefixes,addon);
            eventPrefixesTypes=(String[])Tools.concatenate(eventPrefixesTypes,
            	new String[1]);
        }

        public void setEventPrefixAsRemoved(String str)
        {
        	// Removes prefix and type at the same index; an unknown prefix changes nothing.
        	int index=Tools.indexOf(eventPrefixes,str);
        	if (index>-1)
        	{
        		eventPrefixes=(String[])Tools.removeElement(eventPrefixes,index);
           		eventPrefixesTypes=(String[])Tools.removeElement(eventPrefixesTypes,index);
        	}
        }

        public String getCurrentPrefix()
        {
                return(currentPrefix);
        }

        public void setCurrentPrefix(String v)
        {
                currentPrefix=v;
        }

        /**
         * The type is read at the index of the current prefix in eventPrefixes; without a current
         * prefix the result is the empty string.
         */
        public String getCurrentPrefixType()
        {
                if (currentPrefix==null) return("");
                return(eventPrefixesTypes[Tools.indexOf(eventPrefixes,currentPrefix)]);
        }

        public void setCurrentPrefixType(String v)
        {
                // Does nothing without a current prefix.
                if (currentPrefix!=null)
                eventPrefixesTypes[Tools.indexOf(eventPrefixes,currentPrefix)]=v;
        }

        public String[] getReceivableMAWTEvents()
        {
                String[] ret={
                        "SETCURRENTKEY",
                        "SETNUMBEREDKEY",
                        "RESETNUMBER",
                        "PUTDATA",
                        "PUTDATAWITHKEY",
                        "REMOVEDATA",
                        "GETDATA",
                        "SWAPKEYVALUE",
                        "GETCURRENTNUMBER",
                        "SETCURRENTNUMBER",
                        "GETKEYS",
                        "GETOBJECTS",
                        "CLEAR",
                        "SETDATAASARRAY",
                        "SETMEMORY",
                        "GETMEMORY",
                        "MERGEMEMORY",
                        "GETDATAASARRAY",
                        "GETCURRENTKEY",
                        "GETCURRENTKEYWITHNUMBER",
                        "INCREMKEY",
                        "DECREMKEY",
                        "MAXKEYREACHED",
                        "MINKEYREACHED",
                        "GETUNIQUEKEY",
                        "INCREMCURRENTNUMBER",
                        "DECREMCURRENTNUMBER",
                        "PREPARERANDOMIZER",
                        "GETRANDOMKEY",
                        "GETBIGMEMORY"
                };
                // Order of the result: the superclass's events, this fixed list, each prefix name
                // itself, then four derived events per prefix.
                String[] other=super.getReceivableMAWTEvents();
                ret=(String[])Tools.concatenate(other,ret);
                ret=(String[])Tools.concatenate(ret,eventPrefixes);
                if (eventPrefixes!=null)
                {
                	String[] put_remove_events=new String[eventPrefixes.length*4];
                	// Each prefix fills four slots, selected by i/4; for prefix "a" they are
                	// PUTDATA.a, PUTDATANUMBERED.a, REMOVEDATA.a and REMOVEDATANUMBERED.a.
                	for(int i=0;i<put_remove_events.length;i+=4)
                	{
                		put_remove_events[i]="PUTDATA."+eventPrefixes[i/4];
                		put_remove_events[i+1]="PUTDATANUMBERED."+eventPrefixes[i/4];
                		put_remove_events[i+2]="REMOVEDATA."+eventPrefixes[i/4];
                		put_remove_events[i+3]="REMOVEDATANUMBERED."+eventPrefixes[i/4];
                	}
                	ret=(String[])Tools.concatenate(ret,put_remove_events);
                	return(ret);
                } else return(ret);
        }

        /**
         * Builds "M", the current time in milliseconds and "M", and retries while that key is
         * already stored, so it returns only once the clock shows a value not in use. The key is
         * not stored.
         */
        public String generateUniqueKey()
        {
                String res=null;
                while(res==null)
                {
                        res="M"+System.currentTimeMillis()+
                                "M";
                        if (memory.get(res)!=null) res=null;
                }
                return(res);
        }

        /**
         * Dispatches on ev.eventname through one chain of tests, so the first match wins; a branch
         * whose extra condition fails (null data or no current key) lets the event fall through to
         * later tests and finally to the prefix lookup or super.react. Handled events are passed
         * on with react(ev, value), and query events also leave their result in ev.data for the
         * caller.
         */
        public void react(MAWTEvent ev)
        {
                Object obj;
                if (ev.eventname.equals("SETCURRENTKEY"))
                {
                        currentKey=ev.data;
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("SETNUMBEREDKEY")&&
                        ev.data!=null)
                {
                        // With current number 3, data "x" gives the key "x.3".
                        currentKey=ev.data.toString()+"."+currentNumber;
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("RESETNUMBER"))
                {
                        currentNumber=0;
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("PUTDATA")&&
                        ev.data!=null&&currentKey!=null)
                {
                        memory.put(currentKey,ev.data);
                        react(ev,ev.data);
                }
                else if (ev.eventname.startsWith("PUTDATA.")&&
                        ev.data!=null)
                {
                        // The key is everything after "PUTDATA.", which is 8 characters long;
                        // "PUTDATANUMBERED." does not match here because its eighth character is
                        // not a dot.
                        memory.put(ev.eventname.substring(8),ev.data);
                        react(ev,ev.data);
                }
                else if (ev.eventname.startsWith("PUTDATANUMBERED.")&&
                	ev.data!=null)
                {
                        // Strips the 16 characters of "PUTDATANUMBERED." and appends the current
                        // number: "PUTDATANUMBERED.a" with number 2 stores under "a.2".
                        memory.put(ev.eventname.substring(16)+"."+currentNumber,ev.data);
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("PUTDATAWITHKEY")&&
                       ev.data!=null)
                {
                       // The first element of the split text is the key, and the rest, joined with
                       // newlines, is the stored value.
                       String[] data=Tools.stringToArray(ev.data.toString());
                       if ((data!=null)&&(data.length>0))
                       {
                               String key=data[0];
                               data=(String[])Tools.removeElement(data,0);
                               memory.put(key,Tools.arrayToString(data,"\n"));
                               react(ev,ev.data);
                       }
                }
                else if (ev.eventname.equals("REMOVEDATA")&&
                        currentKey!=null)
                {
                        memory.remove(currentKey);
                        react(ev,ev.data);
                }
                else if (ev.eventname.startsWith("REMOVEDATA.")
			)
                {
                        // 11 and 19 are the lengths of "REMOVEDATA." and "REMOVEDATANUMBERED.";
                        // the numbered form also appends the current number.
                        memory.remove(ev.eventname.substring(11));
                        react(ev,ev.data);
                }
                else if (ev.eventname.startsWith("REMOVEDATANUMBERED.")
			)
                {
                        memory.remove(ev.eventname.substring(19)+"."+currentNumber);
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("GETCURRENTKEY"))
                {
                        react(ev,currentKey);
                        ev.data=currentKey;
                }
                else if (ev.eventname.equals("GETCURRENTNUMBER"))
                {
                	String gcn=""+currentNumber;
                        react(ev,gcn);
                        ev.data=gcn;
                }
                else if (ev.eventname.equals("SETCURRENTNUMBER"))
                {
                	try{
                        // A missing or non-numeric value leaves the number unchanged, but the
                        // event is still passed on.
                        currentNumber=Integer.parseInt(ev.data.toString());
                    } catch(Exception e){}
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("INCREMCURRENTNUMBER"))
                {
                        currentNumber++;
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("DECREMCURRENTNUMBER"))
                {
                        currentNumber--;
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("GETCURRENTKEYWITHNUMBER"))
                {
                	// A null current key yields "null" followed by the dot and number.
                	String nk=currentKey+"."+currentNumber;
                        react(ev,nk);
                        ev.data=nk;
                }
                else if (ev.eventname.equals("GETDATA")&&
                        currentKey!=null)
                {
                        obj=memory.get(currentKey);
                        react(ev,obj);
                        ev.data=obj;
                }
                else if (ev.eventname.equals("CLEAR"))
                {
                        memory.clear();
                        currentKey=null;
						currentNumber=0;
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("SWAPKEYVALUE")
                        &&currentKey!=null)
                {
                        // Adds the reverse entry from value to key; the original entry stays, and
                        // a missing value adds nothing.
                        obj=memory.get(currentKey);
                        if (obj!=null)
                        memory.put(obj,currentKey);
                        react(ev,obj);
                        ev.data=obj;
                }
                else if (ev.eventname.equals("GETKEYS"))
                {
                        // Keys are joined with newlines in Hashtable enumeration order, which has
                        // no fixed sequence.
                        String str=Tools.arrayToString(Tools.arrayFromEnumeration(memory.keys()),"\n");
                        react(ev,str);
                        ev.data=str;
                }
                else if (ev.eventname.equals("SETDATAASARRAY"))
                {
                        String[] dat;
                        if (ev.data!=null&&currentKey!=null)
                        {
                                dat=Tools.stringToArray(ev.data.toString());
                                // Stores element i under currentKey.i, for example "k.0" and
                                // "k.1"; higher-numbered entries left from an earlier, longer
                                // array are not removed.
                                for(int i=0;i<dat.length;i++)
                                memory.put(currentKey+"."+i,dat[i]);
                        }
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("GETOBJECTS"))
                {
                        Object arr=Tools.arrayToString(Tools.arrayFromEnumeration(memory.elements()),"\n");
                        react(ev,arr);
                        ev.data=arr;
                }
                else if (ev.eventname.equals("SETMEMORY"))
                {
                        setData(ev.data);
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("MERGEMEMORY")&&
                	ev.data instanceof Hashtable)
                {
                	mergeMemory((Hashtable)(ev.data));
                	react(ev,ev.data);
                }
                else if (ev.eventname.equals("GETMEMORY"))
                {
                        // getData is called twice, so react and ev.data receive separate copies.
                        react(ev,getData());
                        ev.data=getData();
                }
                else if (ev.eventname.equals("GETBIGMEMORY"))
                {
                	// Works on a copy: String values are wrapped in MString there, while the
                	// memory keeps its plain Strings.
                	Hashtable data=(Hashtable)(getData());
                	try{
                		Enumeration keys=data.keys();
                		while(keys.hasMoreElements())
                		{
                			Object key=keys.nextElement();
                			Object value=data.get(key);
                			if (value instanceof String)
                			data.put(key,new MString((String)value));
                		}
                	} catch(Exception exc){exc.printStackTrace();}
                        react(ev,data);
                        ev.data=data;
                }
                else if (ev.eventname.equals("INCREMKEY"))
                {
                	// The key and the number are stepped independently; each may reach its limit
                	// and send its own limit event.
                	currentKey=makeCurrentKey(1);
                	makeCurrentNumber(1);
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("DECREMKEY"))
                {
                	currentKey=makeCurrentKey(-1);
                	makeCurrentNumber(-1);
                        react(ev,ev.data);
                }
                else if (ev.eventname.equals("GETDATAASARRAY")&&
                        currentKey!=null)
                {
                        Object res=getColumnAsArray(currentKey.toString());
                        react(ev,res);
                        ev.data=res;
                }
                else if (ev.eventname.equals("GETUNIQUEKEY"))
                {
                        Object res=generateUniqueKey();
                        react(ev,res);
                        ev.data=res;
                }
				else if (ev.eventname.equals("GETRANDOMKEY"))
				{
					Object res=getRandomKey();
					react(ev,res);
					ev.data=res;
				}
				else if (ev.eventname.equals("PREPARERANDOMIZER"))
				{
					prepareRandomKeys(ev.data);
					react(ev,ev.data);
				}
                else
                {
                	// An event named after a prefix makes that prefix the current key and reads
                	// its numbered entry, falling back to the plain prefix: with prefix "addr" and
                	// number 2 it reads "addr.2", else "addr".
                	if (Tools.indexOf(eventPrefixes,ev.eventname)>-1)
                	{
                		currentKey=ev.eventname;
                		obj=memory.get(ev.eventname+"."+currentNumber);
                		if (obj==null)
                		obj=memory.get(ev.eventname);
                        react(ev,obj);
                        ev.data=obj;
                	}
                	else
                	super.react(ev);
                }
        }

    /**
     * Collects pref.0, pref.1 and so on up to the first missing number and returns them as an
     * array whose component type is the class of the first value. No pref.0 gives null; values of
     * differing classes make Array.set fail, which is reported and also gives null.
     */
    private Object getColumnAsArray(String pref)
    {
        try{
                Vector data=new Vector();
                int i=0;
                Object v;
                for(i=0;true;i++)
                {
                        v=memory.get(pref+"."+i);
                        if (v==null) break;
                        data.addElement(v);
                }
                if (data.size()==0) return(null);
                Object res=Array.newInstance(data.
                	elementAt(0).getClass(),data.size());
                int l=data.size();
                for(i=0;i<l;i++)
                Array.set(res,i,data.elementAt(i));
                return(res);
        } catch(Exception e)
        {
                Tools.printError(e,"can't create array");
                return(null);
        }
    }

	/**
	 * Derives a run of numbered keys from a stored key with trailing digits: for "q7" with q7, q8
	 * and q9 stored, the prefix is "q", minRandom 7, maxRandom 9, and the used-key table starts
	 * empty. A null, absent or digitless key resets the range to -1 and the prefix to null.
	 */
	public void prepareRandomKeys(Object key)
	{
		if (key!=null)
		{
			String s_key=key.toString();
			if(memory.containsKey(s_key))
			{
				int i;
	        	for(i=s_key.length()-1;i>=0&&(s_key.charAt(i)>='0'&&s_key.charAt(i)<='9');i--);
				try{
					minRandom=Integer.parseInt(s_key.substring(i+1));
					randomKeyPrefix=s_key.substring(0,i+1);
					maxRandom=minRandom;
					while(memory.containsKey(randomKeyPrefix+maxRandom)) maxRandom++;
					maxRandom--;
					usedRanodomKeys=new Hashtable();
					return;
				} catch(Exception exc) {}
			}
		}
		minRandom=-1;
		maxRandom=-1;
		randomKeyPrefix=null;
	}

	/**
	 * Draws numbers from minRandom to maxRandom, skipping keys already returned; once more than
	 * diff keys are used, which is every key of the range, the record is cleared and the cycle
	 * starts over. A range of fewer than three numbers gives null.
	 */
	public Object getRandomKey()
	{
		double diff=maxRandom-minRandom;
		if (diff>1)
		{
			if (usedRanodomKeys.size()>diff) usedRanodomKeys.clear();
			int index;
			String key;
			while(true)
			{
				double rand=Math.random()*diff;
				// This rounds the random value in [0, diff) to the nearest integer, so both ends
				// of the range can be drawn.
				if ((int)(rand+0.5)>(int)rand)
				index=(int)(rand+0.5);
				else
				index=(int)rand;
				index+=minRandom;
				key=randomKeyPrefix+index;
				if (!usedRanodomKeys.containsKey(key))
				{
					usedRanodomKeys.put(key,key);
					return(key);
				}
				
			}
		}
		else return(null);
	}
    
    /**
     * Snapshot under the keys comp.NAME, comp.MEMORY and comp.KEYEVENTS, with the prefixes as
     * newline-separated text, or "" when there are none.
     */
    public Hashtable collectCurrentValues()
	{
		Hashtable res=new Hashtable();
    	res.put("comp.NAME",getName());
        res.put("comp.MEMORY",getData());
        res.put("comp.KEYEVENTS",(getEventPrefixes()==null)?"":getEventPrefixes());
		return(res);
	}
	
	/**
	 * Applies name, memory and prefixes in that order. A missing name or key-events entry makes
	 * toString fail; the exception is printed and later settings stay unchanged. A missing memory
	 * entry empties the memory.
	 */
	public void provideCurrentValues(Hashtable data)
	{
		if (data==null) return;
        try{
        	setName(data.get("comp.NAME").toString());
            setData(data.get("comp.MEMORY"));
            setEventPrefixes(data.get("comp.KEYEVENTS").toString());
        } catch(Exception ex){ex.printStackTrace();}
	}
}
