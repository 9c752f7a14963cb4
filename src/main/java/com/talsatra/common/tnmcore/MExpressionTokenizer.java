package com.talsatra.common.tnmcore;

import java.util.StringTokenizer;

/**
  class to tokenize statements like $$<command> or $$<command><argument><argument>
*/
public class MExpressionTokenizer{

   /**
    * stringToParse holds the unread rest of the text.
    */
   protected String stringToParse;
   /**
    * Non-null only while arguments of the last command may follow; nextToken() then returns
    * arguments instead of scanning text.
    */
   protected String commandToParse;
   
   protected int currentArgumentNumber;

   protected int tokenType;

   protected String lastErrorMessage;
   
   /**
     if true: will recognize <command><argument><argument>:
                         with hasMoreArguments and nextArgument
     if false: will recognize <command><argumentstring> only  
    */
   protected boolean isArgumentUsingEnabled = false;
   
   /**
     if larger than 0: specifies the maximum number of enumerated arguments
     has influence to nextArgument() and hasMoreArguments() only
   */
   protected int maxArgumentNumber = 0;
   
   public static int STRING = -1;
   public static int COMMAND = -2;
   public static int ARGUMENT = -3;
   public static int ERROR = -4;

   public MExpressionTokenizer(String text){
      stringToParse = text;
   }

   /**
     returns true if there is any more text to process
   */
   public boolean hasMoreTokens(){
      if(stringToParse==null)return false;
      if(stringToParse.length()==0)return false;
      return true;
   }

   /**
    * Splits text into STRING parts and $$<command> tokens. With arguments disabled,
    * "ab$$<cmd><x>rest" gives "ab" (STRING), "cmd" (COMMAND) and "<x>rest" (STRING). With
    * arguments enabled, the third call gives "x" (ARGUMENT) and the fourth gives "rest".
    */
   public String nextToken(){

      lastErrorMessage = null;

      if(stringToParse==null)return null;
      if(commandToParse!=null)return nextArgument();

      int index = stringToParse.indexOf("$$<");
      // A match at position 0 has no character before it that could escape it.
      if(index > 0){
         do{
            // skip matches escaped by an odd number of backslashes
            if(stringToParse.charAt(index-1) != '\\' || isEven(stringToParse,index-1))break;
            index = stringToParse.indexOf("$$",index+1);
         }while(index!=-1);
      }
      if(index == -1){
         String ret = removeMasked(stringToParse);
         stringToParse = null;
         commandToParse = null;
         tokenType = STRING;
         return ret;
      }else if(index>0){
         String ret = removeMasked(stringToParse.substring(0,index));
         stringToParse = stringToParse.substring(index);
         commandToParse = null;
         tokenType = STRING;
         return ret;
      }else{  // COMMAND
         index = stringToParse.indexOf('>');
         if(index > 0){
            do{
               // skip '>' escaped by an odd number of backslashes
               if(stringToParse.charAt(index-1) != '\\' || isEven(stringToParse,index-1))break;
               index = stringToParse.indexOf(">",index+1);
            }while(index!=-1);
         }
         // After any ERROR stringToParse is null, so hasMoreTokens() turns false and the rest of
         // the text is dropped.
         if(index == -1){
            lastErrorMessage = "Parsing failed. '>' at the end expected !";
            Tools.printError(this,lastErrorMessage);
            stringToParse = null;
            commandToParse = null;
            tokenType = ERROR;
            return null;
         }else if(index>3){
            String ret = removeMasked(stringToParse.substring(3,index));
            stringToParse = stringToParse.substring(index+1);
            if(isArgumentUsingEnabled){
               commandToParse = stringToParse;
               currentArgumentNumber = 0;
            }
            tokenType = COMMAND;
            // Clears commandToParse when the remaining text does not start with '<', so the next
            // nextToken() goes back to scanning plain text.
            hasMoreArguments();
            return ret;
         }else{
            lastErrorMessage = "Parsing failed. Empty command '<>' found !";
            Tools.printError(this,lastErrorMessage);
            stringToParse = null;
            commandToParse = null;
            tokenType = ERROR;
            return null;
         }
      }
   }

   /**
     returns the type of the last token - one of STRING, COMMAND, ARGUMENT or ERROR
   */
   public int getType(){
      return tokenType;
   }

   /**
     returns the message for the last parsing error, or null
   */
   public String getLastErrorMessage(){
      return lastErrorMessage;
   }

   /**
     returns true if there is any more arguments after the last nextToken() call
   */
   public boolean hasMoreArguments(){

      if(commandToParse == null)return false;

      // Whitespace before the next '<' is ignored.
      String local_command = commandToParse.trim();
      if(local_command.length()==0){
         commandToParse = null;
         return false;
      }
      if(local_command.charAt(0)!='<'){
         commandToParse = null;
         return false;
      }
      return true;
   }

   public String nextArgument(){

      lastErrorMessage = null;

      if(commandToParse == null)return null;
      // Counts arguments for the maxArgumentNumber limit.
      currentArgumentNumber++;
      String local_command = commandToParse.trim();
      if(local_command.length()==0){
         // after this all done
         lastErrorMessage = "No more arguments found !";
         Tools.printError(this,lastErrorMessage);
         stringToParse = null;
         commandToParse = null;
         tokenType = ERROR;
         return null;
      }

      if(local_command.charAt(0)!='<'){
         // after this all done
         lastErrorMessage = "No more arguments found !";
         Tools.printError(this,lastErrorMessage);
         stringToParse = null;
         commandToParse = null;
         tokenType = ERROR;
         return null;
      }

      int begin = stringToParse.indexOf('<')+1;
      int index = stringToParse.indexOf('>',begin);
      
      if(index > 0){
         do{
            // skip '>' escaped by an odd number of backslashes
            if(stringToParse.charAt(index-1) != '\\' || isEven(stringToParse,index-1))break;
            index = stringToParse.indexOf(">",index+1);
         }while(index!=-1);
      }
      
      if(index == -1){
         lastErrorMessage = "Parsing failed. '>' at the end expected !";
         Tools.printError(this,lastErrorMessage);
         stringToParse = null;
         commandToParse = null;
         tokenType = ERROR;
         return null;
      }else if(index>begin){
         String ret = removeMasked(stringToParse.substring(begin,index));
         stringToParse = stringToParse.substring(index+1);
         // With the default maxArgumentNumber of 0, only one argument is read per command. With 2,
         // "<a><b><c>" yields "a" and "b", then "<c>" comes back from nextToken() as STRING.
         if( (maxArgumentNumber>0) && (currentArgumentNumber<maxArgumentNumber)){
            commandToParse = stringToParse;
         }else{
            commandToParse = null;
         }
         tokenType = ARGUMENT;
         hasMoreArguments();
         return ret;
      }else{
         lastErrorMessage = "Parsing failed. Empty argument '<>' found !";
         Tools.printError(this,lastErrorMessage);
         commandToParse = null;
         stringToParse = null;
         tokenType = ERROR;
         return null;
      }
   }

   /**
     returns true if the run of backslashes ending at position index
     in the text has an even length
   */
   protected boolean isEven(String text,int index){
      // Callers pass the position just before a match. Two backslashes there count 2, so they
      // escape each other and the match stays live; one backslash counts 1 and makes the match
      // literal.
      int counter = 0;

      int i=index;
      while(((i)>=0)&&(text.charAt(i)=='\\')){
         counter++;i--;
      }
      return (counter%2==0)?true:false;
   }

   /**
     removes backslash escaping: each masking backslash is dropped and
     the following text is kept as it is
   */
   protected String removeMasked(String text){

      StringBuffer buf = new StringBuffer();

      // Each backslash comes back as its own token, so a masking backslash is dropped and the next
      // token is kept even if it is a backslash. Two backslashes give one, a backslash before '>'
      // leaves '>', and a trailing lone backslash vanishes.
      StringTokenizer strtok = new StringTokenizer(text,"\\",true);
      boolean masking = false;

      while(strtok.hasMoreTokens()){

         String token = strtok.nextToken();
         if(masking){
            buf.append(token);
            masking = false;
         }else{
            if(token.charAt(0)=='\\'){
               masking = true;
            }else{
               buf.append(token);
            }
         }
      }
      return buf.toString();
   }

   /**
     Allows or forbids using of argument enumeration. Default: forbidden.
   */
   public void setArgumentUsingEnabled(boolean isArgumentUsingEnabled) {
      this.isArgumentUsingEnabled = isArgumentUsingEnabled;
   }


   /**
     Returns if argument utilization is enabled
   */
   public boolean isArgumentUsingEnabled() {
      return isArgumentUsingEnabled;
   }

   /**
     Sets the maximum number of arguments to retrieve with the
     "hasMoreArguments" and "nextArgument" - pattern.
     Negative values are stored as 0.
     @param maxArgumentNumber
   */
   public void setMaxArgumentNumber(int maxArgumentNumber) {
      if(maxArgumentNumber < 0)this.maxArgumentNumber = 0;
      else this.maxArgumentNumber = maxArgumentNumber;
   }


   /**
     Returns the value set with setMaxArgumentNumber(). Default is 0.
   */
   public int getMaxArgumentNumber() {
      return maxArgumentNumber;
   }
}
