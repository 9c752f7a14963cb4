package com.talsatra.common.ibt;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * MConverter is an invisible plugin that can convert special customized command strings to other strings
 * (HTML code) and add it to the "TEXTTOHTML.SEND" event. A command is started with the
 * commandDelimeter (default = "\") and ended by a space or the next commandDelimeter. You can add commands
 * to the "command" hashtable by calling setCommands or you can add events to the "eventCommands" hashtable
 * by calling setEventCommands. For each event in the "eventCommands" hashtable the MConverter Class
 * generates a "COMMAND._commandstring_" event if this "_commandstring_" was detected. After reacting on
 * such an event you can call a "COMMAND._commandstring_.RECEIVEVALUE" event that gives you a current value,
 * to which the "_commandstring_" is "mapped". You set up the mapping by setting the "commands" and
 * "eventCommands" hashtables. You can apply special prefixes (setLinkPrefixes) on the converted strings,
 * to make the resulting text hyperlinks.
 *
 */

public class MConverter extends MInvisiblePlugin
{
  static final long serialVersionUID = 7025830254464654796L;

  /**
   * A hashtable of commands.
   * @see #setCommands, #getCommands
   */
  protected Hashtable commands = new Hashtable();

  /**
   * A hashtable of event-commands.
   * @see #setEventCommands, #getEventCommands
   */
  protected Hashtable eventCommands = new Hashtable();

  /**
   * The command delimeter. Default is "\"
   * @see #setCommandDelimeter, #getCommandDelimeter
   */
  protected char commandDelimeter = 92;

  /**
   * The error string for unknown commands.
   * @see #setErrorUnknownCommand, #getErrorUnknownCommand
   */
  protected String errorUnknownCommand = "Unknown Command $";

  /**
   * The error string for empty commands.
   * @see #setErrorEmptyCommand, #getErrorEmptyCommand
   */
  protected String errorEmptyCommand = "Empty Command $";

  /**
   * The prefixes of the links, that will result in hyperlinks.
   * @see #setLinkPrefixes, #getLinkPrefixes
   */
  protected String[] linkPrefixes;

  /**
   * Sets the commands. A null value clears the current commands.
   * @see #commands
   */
  public void setCommands(Hashtable commands)
  {
    // Null empties the current table in place. A non-null table is stored as given, so later
    // changes by the caller show up here.
    if(commands == null)
      this.commands.clear();
    else
      this.commands = commands;
  }

  /**
   * Returns the commands.
   * @return Hashtable
   * @see #setCommands
   */
  public Hashtable getCommands()
  {
    return commands;
  }

  /**
   * Sets the event commands. A null value clears the current event commands.
   * @see #getEventCommands
   */
  public void setEventCommands(Hashtable eventCommands)
  {
    if(eventCommands == null)
      this.eventCommands.clear();
    else
      this.eventCommands = eventCommands;
  }

  /**
   * Returns the event-commands.
   * @return Hashtable
   * @see #setEventCommands
   */
  public Hashtable getEventCommands()
  {
    return eventCommands;
  }

  /**
   * Sets the command delimeter to the first character of the given string.
   * @see #commandDelimeter, #getCommandDelimeter
   */
  public void setCommandDelimeter(String commandDelimeter)
  {
    // A null or empty string leaves the delimiter unchanged.
    if((commandDelimeter != null) && (commandDelimeter.length() > 0))
      this.commandDelimeter = commandDelimeter.charAt(0);
  }

  /**
   * Returns the command delimeter.
   * @return String
   * @see #setCommandDelimeter
   */
  public String getCommandDelimeter()
  {
    return ""+commandDelimeter;
  }

  /**
   * Sets the error string for unknown command.
   * @see #errorUnknownCommand, #getErrorUnknownCommand
   */
  public void setErrorUnknownCommand(String errorUnknownCommand)
  {
    this.errorUnknownCommand = errorUnknownCommand;
  }

  /**
   * Returns the error string for unknown command.
   * @return String
   * @see #setErrorUnknownCommand
   */
  public String getErrorUnknownCommand()
  {
    return errorUnknownCommand;
  }

  /**
   * Sets the error string for empty command.
   * @see #errorEmptyCommand, #getErrorEmptyCommand
   */
  public void setErrorEmptyCommand(String errorEmptyCommand)
  {
    this.errorEmptyCommand = errorEmptyCommand;
  }

  /**
   * Returns the error string for empty command.
   * @return String
   * @see #setErrorEmptyCommand
   */
  public String getErrorEmptyCommand()
  {
    return errorEmptyCommand;
  }

  /**
   * Sets the linkPrefixes string. The string is convert to linkPrefixes-String-Array.
   * @see #linkPrefixes, #getLinkPrefixes
   */
  public void setLinkPrefixes(String linkPrefixes)
  {
    this.linkPrefixes = Tools.stringToArray(linkPrefixes);
  }

  /**
   * Returns the links prefixes.
   * @return String
   * @see #setLinkPrefixes
   */
  public String getLinkPrefixes()
  {
    return Tools.arrayToString(linkPrefixes,"\n");
  }

  /**
   * This manipulator tries to convert the text to html code and applies specified prefixes to
   * create hyperlinks. It also calls the event commands.<br>
   * Possible sent MAWT events are: TEXTTOHTML.SEND, TEXTTOHTML.ERROR and COMMANDCALLED.
   * Sent MAWT events for events in the "eventCommands" hashtable are COMMAND._commandstring_
   * and COMMAND._commandstring_.RECEIVEVALUE.
   * @see #getPluginEvents
   */
  public void mreactTEXTTOHTML(Object text)
  {
    if(text == null)
      return;
    StringBuffer    ret = new StringBuffer();
    // Delimiters are returned as tokens, so each space and each delimiter is a one-character
    // token. For example, "a \b c" gives "a", " ", "\", "b", " ", "c". Spaces then pass through as
    // plain text.
    StringTokenizer strtok = new StringTokenizer(text.toString()," "+commandDelimeter,true);
    String          errorString = null;
    // Conversion stops at the first error; the rest of the text is not converted and only the
    // error event is sent.
    while(strtok.hasMoreTokens() && (errorString == null))
    {
      String token = strtok.nextToken();
      // With delimiters returned, a token starting with the delimiter is the delimiter alone, and
      // the next token is taken as the command name. That token may also be a space or another
      // delimiter.
      if(token.charAt(0) == commandDelimeter)
      {
        // a command
        if(strtok.hasMoreTokens())
        {
          String command = strtok.nextToken();
          // Event commands are looked up before plain commands, so a key present in both tables
          // always takes the event path.
          String result = (String)eventCommands.get(command);
          if(result != null)
          {
            // an event command
            mreact("COMMANDCALLED",result);
            // The sent event names use the mapped value, not the typed command. The order is
            // COMMANDCALLED, then COMMAND.<value>, then COMMAND.<value>.RECEIVEVALUE.
            mreact("COMMAND."+result,result);
            // Whatever the RECEIVEVALUE reaction returns is inserted into the output; null inserts
            // nothing.
            Object data = mreact("COMMAND."+result+".RECEIVEVALUE",result);
            if(data != null)
              ret.append(data.toString());
            // Skips the plain command table for this token.
            continue;
          }
          result = (String)commands.get(command);
          if(result != null)
          {
            // a known command
            ret.append(result);
          }
          else
          {
            // an unknown command
            errorString = getErrorString(errorUnknownCommand,commandDelimeter+command);
          }
        }
        else
        {
          // an empty command
          errorString = getErrorString(errorEmptyCommand,commandDelimeter+"");
        }
      }
      else
      {
        // plain text
        ret.append(convertSymbols(token));
      }
    }
    // Exactly one of the two result events is sent per call.
    if(errorString == null)
      mreact("TEXTTOHTML.SEND",ret.toString());
    else
      mreact("TEXTTOHTML.ERROR",errorString);
  }

  /**
   * Converts '&lt;', '&gt;' and '&' to html symbols and converts recognized html links.
   * @see #convertURLToLinks
   */
  protected String convertSymbols(String text)
  {
    StringBuffer ret = new StringBuffer();
    // Each of '<', '>' and '&' arrives as its own token, so a single check of the first character
    // is enough.
    StringTokenizer strtok = new StringTokenizer(text,"<>&",true);
    while(strtok.hasMoreTokens())
    {
      String token = strtok.nextToken();
      if((token.charAt(0) == '<'))
        ret.append("&lt;");
      else if(token.charAt(0) == '>')
        ret.append("&gt;");
      else if(token.charAt(0) == '&')
        ret.append("&amp;");
      else
        ret.append(token);
    }
    // Linking runs on the already escaped text. Because the text is split at spaces, each word is
    // tested on its own.
    return convertURLToLinks(ret);
  }

  /**
   * Converts links with specified link prefixes to html links.
   */
  protected String convertURLToLinks(StringBuffer buf)
  {
    String buf_str = buf.toString();
    if(linkPrefixes != null)
      for(int i=0;i<linkPrefixes.length;i++)
        if((buf_str.length() > linkPrefixes[i].length()) && (buf_str.startsWith(linkPrefixes[i])))
        {
          StringBuffer ret = new StringBuffer();
          ret.append("<A HREF=\"");
          // Quotes are escaped only inside the HREF attribute; the visible link text is appended
          // unchanged.
          ret.append(buf_str.replace("\"","&quot;"));
          ret.append("\">");
          ret.append(buf_str);
          ret.append("</A>");
          return ret.toString();
        }
    return buf_str;
  }

  /**
   * Returns the error string, with the first '$' replaced by the message
   * or the message appended if there is no '$'.
   */
  protected String getErrorString(String errorString,String message)
  {
    // Only the first '$' is replaced; any later ones stay as they are.
    int index = errorString.indexOf("$");
    if(index > -1)
    {
      return errorString.substring(0,index)+message+errorString.substring(index+1);
    }
    else
      return errorString+message;
  }

  /**
   * Retrieves an array of events that can be sent by this MConverter.<br>
   * Possible MAWT events are: TEXTTOHTML.SEND, TEXTTOHTML.ERROR and COMMANDCALLED.
   * MAWT events for events in the "eventCommands" hashtable are COMMAND._commandstring_
   * and COMMAND._commandstring_.RECEIVEVALUE.
   * @see #eventCommands, #mreact
   */
  public String[] getPluginEvents()
  {
    String[] other = super.getPluginEvents();
    String[] constant_events = {"TEXTTOHTML.SEND", "TEXTTOHTML.ERROR","COMMANDCALLED"};
    // Each event command yields two entries, built from the table values rather than the keys.
    String[] commands = new String[eventCommands.size()*2];
    Enumeration keys = eventCommands.keys();
    for (int i = 0; keys.hasMoreElements();)
    {
      String command = (String)eventCommands.get(keys.nextElement());
      commands[i] = "COMMAND."+command;
      commands[i+1] = commands[i]+".RECEIVEVALUE";
      System.err.println(commands[i]+"\n"+commands[i+1]);
      i = i + 2;
    }
    // Only the command events are sorted. The result is the super events, then the constant
    // events, then the sorted command events.
    Tools.sortStrings(commands,0,commands.length-1);
    return (String[])Tools.concatenate(Tools.concatenate(other,constant_events),commands);
  }
}
