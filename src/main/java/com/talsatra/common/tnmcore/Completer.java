/*
 * Keeps a vector of strings in ascending compareTo order and finds the entry that equals, or
 * begins with, a typed string. add uses findNearest's binary search to find where each new string
 * belongs. completeString runs the same search and caches the query, the hit index and the hit
 * state in lastChoice, lastIndex and lastState. nextCompletions reads that cache, and add and
 * initCompletions clear lastIndex so the next query searches the whole range.
 */
package com.talsatra.common.tnmcore;

import java.io.Serializable;
import java.util.Vector;

/*
    On multiple invocations of the method completeString()
    the new string is first compared with the last choice.
    Depending on the result only the part of the completions on one side
    of lastIndex will be searched, not all the vector of completions.
*/

public class Completer implements java.io.Serializable{

    static final long serialVersionUID=-4686089794829654649L;

    /**
     * Holds both results of findNearest: index is the matching position or the insertion point,
     * and state is one of the three codes below.
     */
    class SearchResult {  // used as output parameter
       int index = -1;
       int state = FOUND;
    }
    
    /**
     * FOUND means an exact match at index. NOTFOUND means no entry equals or starts with the
     * string, and index is where it would be inserted. SUBSTRING means the string is a proper
     * prefix of the entry at index.
     */
    static final int FOUND      =  0;
    static final int NOTFOUND   = -1;
    static final int SUBSTRING  = -2;

    /**
     * The binary search depends on this vector staying in ascending order, which add maintains and
     * which it uses to skip duplicates.
     */
    private Vector completions = null;
    /**
     * Cache of the previous completeString query; lastIndex -1 means there is no usable cache.
     */
    private String lastChoice = null; 
    private int lastIndex = -1;
    private int lastState = NOTFOUND;
    
    private boolean ignoreCase = false;
    
    /**
     * Folds any compareTo result to -1, 0 or 1 so the switch statements can match it.
     */
    private int sign(int value) {
        if (value > 0) return  1;
        if (value == 0)return  0;
        else           return -1;
    }
    
    /**
     * Binary search of the inclusive range low..high that moves a bound onto the midpoint rather
     * than past it, until high <= low+1; the element at high then decides between exact match,
     * prefix match and insertion point. Example with [apple, banana, cherry] and "ba": index 1,
     * "ba" < banana so high=1; index 0, "ba" > apple so low=0; banana starts with "ba", giving
     * index 1, SUBSTRING.
     */
    private SearchResult findNearest(String toFind, int low, int high) {
        SearchResult srcRes = new SearchResult();
        boolean found = false;
        int index = -1;
        String cmpTo;
        
        srcRes.state = FOUND;
        
        while (!found)  {   // search
            index = (low + high)/2;
            cmpTo = (String)completions.elementAt(index);
           
            switch (sign(toFind.compareTo(cmpTo)))  {  

              case 1  : // toFind greater than cmpTo
                        low = index;
                        break;
              case -1 : // toFind less than str
                        high = index;
                        break;
              case 0  : // toFind equal to str
                        found = true;
                         break; 
                        
            }
            
            srcRes.index = index;
            if ((high <= (low+1)) && !found)  {
               if (index == low) {
                  cmpTo = (String)completions.elementAt(high);
                  
                  // A shorter toFind is compared only with the leading part of the upper element,
                  // which is how a prefix becomes a SUBSTRING hit. Adding "blue" to [apple,
                  // banana, cherry] compares it with "cher", finds it smaller and gets insertion
                  // index 2.
                  if (toFind.length() < cmpTo.length())  { // substring
                     found = true;
                     switch (sign(toFind.compareTo(cmpTo.substring(0,toFind.length()))))  {
                        case 1  : // toFind greater than cmpTo      
                                  srcRes.index = high + 1;
                                  srcRes.state = NOTFOUND;
                                  break;
                        case -1 : // toFind less than str
                                  srcRes.index = high;
                                  srcRes.state = NOTFOUND;
                                  break;
                        case 0  : // toFind equal to str
                                   srcRes.index = high;
                                   srcRes.state = SUBSTRING;
                                   break;
                     }
                  }  
                  else {
                     found = true;
                     
                     switch (sign(toFind.compareTo(cmpTo)))  {
                        case 1  : // toFind greater than cmpTo      
                                  srcRes.index = high + 1;
                                  srcRes.state = NOTFOUND;
                                  break;
                        case -1 : // toFind less than str
                                  srcRes.index = high;
                                  srcRes.state = NOTFOUND;
                                  break;
                        case 0  : // toFind equal to str
                                   srcRes.index = high;
                                   srcRes.state = FOUND;
                                   break;
                     }
                  }
               }
            } // if
        }// while not found
        
        return srcRes;
    }
   
    
  /**
   * True when text starts with prefix; a prefix longer than text is rejected first so substring
   * cannot throw.
   */
  private boolean isCompletion(String prefix, String text)  {
     if (prefix.length() > text.length()) return false;
     
     if (prefix.compareTo(text.substring(0,prefix.length())) == 0)  return true;
     else                                                           return false;
  }                           

     /** Creates instance of this class.
     */
    public Completer(){
        completions = new Vector();
    }
    
     /** Adds a new completion to this object.
     */
    public void add(String newCompletion){
       
       // An empty vector is appended to directly, because findNearest needs at least one element
       // to compare with.
       if (completions.size() == 0) 
          completions.addElement(newCompletion);
       else {
          SearchResult srcRes = findNearest(newCompletion,0,completions.size()-1);
          
          // An exact duplicate comes back FOUND and is not inserted. SUBSTRING and NOTFOUND both
          // insert at the returned index, which keeps the order.
          if (srcRes.state != FOUND)  {
             try { completions.insertElementAt(newCompletion,srcRes.index);}
             catch (ArrayIndexOutOfBoundsException e) {
                System.err.println("Completer Error: ArrayIndexOutOfBoundsException by inserting a new completion.");
             }
          }
          
       }  
        // Inserting shifts later indices, so the cached lastIndex is dropped.
        lastIndex = -1;
        lastState = NOTFOUND;
    }


     /** Adds Array of completions to this objects.
     */
    public void add(String[] newCompletions){
        for(int i=0;i < newCompletions.length;i++)
           add(newCompletions[i]);
    }

     /** Initialization of the object with a new completions
     */
    public void initCompletions(String[] newCompletions){
        // Elements are copied in array order without sorting, while the search assumes ascending
        // order.
        completions = new Vector();
        for(int i=0;i < newCompletions.length;i++)
         completions.addElement(newCompletions[i]);
        lastIndex = -1;
    }

     /** Initialization of the object with a new completions
     */
    public void initCompletions(Vector newComplVector){
        // Vector.clone gives a shallow copy, so later changes to the caller's vector do not reach
        // this object.
        completions = (Vector)newComplVector.clone();
        lastIndex = -1;
    }

     /** Completes string
     */
    public String completeString(String toComplete){
        String res = null;
        int low =  0;
        int high =  completions.size() - 1; // results interval

        if (completions.size() == 0)
            return null;

        if (lastIndex != -1) {
           switch (sign(toComplete.compareTo(lastChoice)))  {
              case 1  : // toComplete greater than lastChoice
                        low = lastIndex;
                        break;
              case -1 : // toComplete less than lastChoice
                        high = lastIndex;
                        break;
              case 0  : // toComplete equal to lastChoice
                        // An equal string that missed before leaves res null, so it is searched
                        // again over the full range.
                        if (lastState == NOTFOUND) res = null;
                        else  res = new String((String)completions.elementAt(lastIndex));
                        break;
           }
        }

       if (res == null)  {
            SearchResult srcRes = findNearest(toComplete,low,high);

            // A SUBSTRING hit also counts, so the result is the stored entry that begins with
            // toComplete. A miss returns null but is still cached.
            if (srcRes.state != NOTFOUND)  {
               res = (String)completions.elementAt(srcRes.index);
            }
            lastIndex = srcRes.index;
            lastChoice = new String(toComplete);
            lastState = srcRes.state;
       }

       return res;
    }

   /** Returns additional completions.
   */
   public String[] nextCompletions(int max){
    int index;
    String[] res;
    boolean stop;
    String nextComp;

    // The list starts at the hit cached by completeString and continues forward while entries
    // still begin with lastChoice.
    if ((lastState == NOTFOUND)||(max < 1)) return null;

    stop = false;
    index =  lastIndex;

    Vector pCompl = new Vector();
    pCompl.addElement((String)completions.elementAt(index));

    if (max == 1) stop = true;

    while (!stop) {
       index = index + 1;
       if (index >= completions.size())
           stop = true;
       else {
           nextComp = (String)completions.elementAt(index);
           // Sorted order keeps all entries sharing a prefix in one run, so the first entry
           // without it ends the scan. Example: if "ba" was cached at banana in [banana, band,
           // bat, cherry], max 5 gives banana, band and bat.
           if(isCompletion(lastChoice,nextComp)) {
              pCompl.addElement(nextComp);
              if (pCompl.size() == max) stop = true;
           }
           else stop = true;
       }
    }

    res = new String[pCompl.size()];
       for (int i = 0 ; i < res.length; i++)
         res[i] = (String)pCompl.elementAt(i);

      return res;
   
    }

    public void setIgnoreCase(boolean newFlag){
        ignoreCase = newFlag;
    }

   //****************************
   //*** Getter / Setter Methods
   //****************************

   public Vector getCompletions(){
       // Returns the internal vector itself, so elements added to it out of order would break the
       // search.
       return completions;
   }

    public boolean getIgnoreCase(){
        return ignoreCase;
    }

}
