/*
 * Splits markup text into a stream of text, begin-tag, end-tag, comment, whitespace and error
 * tokens, one per nextToken call, with getType reporting the kind of the token just returned. A
 * StreamTokenizer set up so that only '<' and '>' are separators yields raw runs of text, which
 * nextToken classifies, normalizes and counts lines in itself, since newlines sit inside those
 * runs. hasMoreTokens peeks by reading and pushing back a token, and one token may be held in a
 * cache when adjacent text runs are merged. When a table of accepted tag names is set, any other
 * tag is passed through as text.
 */
package com.talsatra.xml;

import com.talsatra.common.tnmcore.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MLTokenizer
{
	/**
	 * Source of raw tokens; after initialize every character 0 to 255 except '<' and '>' is a word
	 * character, so text between brackets, newlines included, arrives as one word.
	 */
	protected StreamTokenizer streamToParse;
	protected int tokenType;
	/**
	 * Cleared once end of input or a read failure is seen; nextToken then returns null.
	 */
	protected boolean hasMoreTokens = true;
	/**
	 * Tag names checked by isNotTagToAccept; while null, every tag is returned as a tag.
	 */
	protected Hashtable tagsToAccept;
	protected boolean removeWhiteSpaces = true;
	/**
	 * One token read ahead while merging text runs; returned, with cachedTokenType, by the next
	 * nextToken call before any input is read.
	 */
	protected String cachedToken = null;
	protected int cachedTokenType;
	/**
	 * One-based line number, advanced by countLines and removeWhiteSpaces as newline characters
	 * are consumed, and shown in error messages.
	 */
	protected int lineCounter = 1;
	protected String errorPrefix;
	protected boolean isSilent = false;
	protected boolean isWhiteSpaceTagEnabled = false;
	
	/**
	 * Token kinds stored in tokenType and reported by getType.
	 */
	public static final int STRING = -1;
	public static final int BEGIN_TAG = -2;
	public static final int END_TAG = -3;
	public static final int ERROR = -4;
	public static final int COMMENT = -5;
	public static final int WHITESPACE = -6;

	public MLTokenizer(Reader reader)
		throws IOException
	{
		initialize(reader);
	}
	
	public MLTokenizer(InputStream stream)
		throws IOException
	{
		initialize(new InputStreamReader(stream));
	}
	
	public MLTokenizer(String stringToParse)
	{
		try
		{
			// A null string is read as empty input, so the tokenizer reports no tokens.
			initialize(new StringReader(stringToParse == null ? "" : stringToParse));
		}
		catch (Exception exc)
		{
			// never throws
		}
	}
	
	protected void initialize(Reader reader)
		throws IOException
	{
		streamToParse = new StreamTokenizer(reader);
		// resetSyntax followed by wordChars(0,255) switches off the StreamTokenizer's own
		// whitespace, quote, number and comment handling, leaving '<' and '>' as the only
		// single-character tokens.
		streamToParse.resetSyntax();
		streamToParse.wordChars(0,255);
		streamToParse.ordinaryChar('<');
		streamToParse.ordinaryChar('>');
		streamToParse.slashStarComments(false);
		streamToParse.slashSlashComments(false);
		streamToParse.lowerCaseMode(false);
	}

	public void setTagsToAccept(Hashtable tagsToAccept)
	{
		this.tagsToAccept = tagsToAccept;
	}

	/**
	 * Despite its name, returns the accepted-tag table.
	 */
	public Hashtable setTagsToAccept()
	{
		return tagsToAccept;
	}

	public void setErrorPrefix(String errorPrefix)
	{
		this.errorPrefix = errorPrefix;
	}

	public String getErrorPrefix()
	{
		return errorPrefix;
	}
	
	public int getType()
	{
		return tokenType;
	}
	
	public int getLine()
	{
		return lineCounter;
	}
	
	public boolean hasMoreTokens()
	{
		try
		{
			// A cached token counts as available even after the input is exhausted.
			if (cachedToken != null)
				return true;
			if (hasMoreTokens)
			{
				// Reads one token only to test for end of input, then pushes it back so the next
				// nextToken sees it again.
				if (streamToParse.nextToken() == StreamTokenizer.TT_EOF)
					hasMoreTokens = false;
				else
					streamToParse.pushBack();
			}
			return hasMoreTokens;
		}
		catch (Exception exc)
		{
			printError(exc, false);
			hasMoreTokens = false;
			tokenType = ERROR;
			return false;
		}
	}
	
	public String nextToken()
	{
		if (cachedToken != null)
		{
			tokenType = cachedTokenType;
			String ret = cachedToken;
			cachedToken = null;
			return ret;
		} 
		try
		{
			if (!hasMoreTokens)
				return null;
			switch (streamToParse.nextToken())
			{
				case StreamTokenizer.TT_WORD:
					break;
				case StreamTokenizer.TT_EOF:
					hasMoreTokens = false;
					return null;
				case '<':
					// Reads the tag body; an immediate '<' or '>', or a body of only whitespace,
					// is reported as an ERROR token whose text is a single space.
					streamToParse.nextToken();

					// checking for < or > or whitespace
					if (streamToParse.ttype == '<' ||
						streamToParse.ttype == '>' ||
						(streamToParse.sval == null ? false : streamToParse.sval.trim().length() == 0))
					{
						if (streamToParse.sval == null)
						{
							printError("'" + (char) streamToParse.ttype + "' can't be a tag!", false);
						} 
						else
						{
							countLines(streamToParse.sval);
							printError("Empty tag '<" + streamToParse.sval + ">' found!", false);
						}
						tokenType = ERROR;
						return " ";
					}
						
					String old_sval = streamToParse.sval;
					// Comment bodies may contain '<' and '>', so tokens are appended until a '>'
					// follows text ending in "--"; the length check keeps "<!-->" and "<!--->"
					// from closing themselves. For "<!-- a -->" the text "!-- a --" yields " a ".
					if (old_sval.startsWith("!--"))
					{
						// comment found
						while (true)
						{
							if (streamToParse.nextToken() == '<')
								old_sval += '<';
							else if (streamToParse.ttype == '>')
							{
								if (old_sval.endsWith("--") && old_sval.length() > 4)
								{
									countLines(old_sval);
									tokenType = COMMENT;
									return old_sval.substring(3, old_sval.length() - 2);
								} 
								else
									old_sval += '>';
							} 
							else if (streamToParse.ttype == StreamTokenizer.TT_EOF)
							{
								printError("Unclosed comment found!", false);
								hasMoreTokens = false;
								tokenType = ERROR;
								return null;
							}
							else
								old_sval += streamToParse.sval;
						}
					}

					// token is no comment
					int tagLine = lineCounter;
					// Whitespace runs collapse to single spaces, so "a \n href=x" becomes "a
					// href=x" and the line counter advances by one.
					String ret = removeWhiteSpaces(old_sval);
					
					if (ret.charAt(0) == '/') 
					{
						ret = ret.substring(1);
						tokenType = END_TAG;
					} 
					else 
					{
						tokenType = BEGIN_TAG;
					}
					// A missing '>' is reported and the unexpected token pushed back so it is read
					// again as the next token.
					if (streamToParse.nextToken() != '>')
					{
						printError("'>' instead of '" + (char) streamToParse.ttype + "' expected. Tag was closed automaticaly!", false);
						streamToParse.pushBack();
					}
					
					if (tagsToAccept == null)
						return ret;
					else
					{
						// A rejected tag is rebuilt as literal text in sval and the line counter
						// rewound to where the tag began, because the text path below counts its
						// newlines again; the break hands it to that path.
						if (isNotTagToAccept(ret))
						{
							streamToParse.sval = "<" + old_sval + ">";
							lineCounter = tagLine;
							break;
						} 
						else
							return ret;
					}
				// A stray '>' outside a tag is reported and skipped by reading the next token
				// recursively.
				case '>':
					printError("Unexpected symbol '>'. Skipped!", false);
					return nextToken();
				default:
					printError("Unacceptable string. Skipped!", false);
					return nextToken();
			}
			
			String ret = streamToParse.sval;
			// With whitespace removal on, removeWhiteSpaces counts the newlines instead, so each
			// is counted once.
			if (!removeWhiteSpaces)
				countLines(ret);
			// With a tag filter, following text tokens, rejected tags included, are merged into
			// this one by recursion; a non-text token read this way is cached for the next call.
			if (tagsToAccept != null)
			{
				if (removeWhiteSpaces)
					ret = removeWhiteSpaces(ret);
				String next_token = nextToken();
				if (tokenType == STRING)
				{
					if (removeWhiteSpaces)
						ret += " " + next_token;
					else
						ret += next_token;
				} 
				else
				{
					cachedTokenType = tokenType;
					cachedToken = next_token;
				}
			}
			tokenType = STRING;
			if (removeWhiteSpaces) 
			{
				// Text that is only whitespace becomes an empty WHITESPACE token when enabled;
				// otherwise it is skipped in favor of the next token, or "" at end of input.
				String ret2 = removeWhiteSpaces(ret);
				if (ret2.length() == 0) 
				{
					if (isWhiteSpaceTagEnabled && ret.length() > 0) 
					{
						tokenType = WHITESPACE;
						return "";
					} 
					else 
					{
						if (hasMoreTokens())
							return nextToken();
						else
							return "";
					}
				} 
				else 
				{
					// One leading and one trailing space of the raw text are kept: " a\n b " gives
					// " a b ".
					if (ret.charAt(0) == ' ')
					{
						ret2 = " " + ret2;
					}
					if (ret.length() > 1 && ret.charAt(ret.length()-1) == ' ')
					{
						ret2 = ret2 + " ";
					}
					return ret2;
				}
			}
			return ret;
		}
		catch (Exception exc)
		{
			printError(exc, false);
			hasMoreTokens = false;
			tokenType = ERROR;
			return null;
		}
	}
	
	protected boolean isNotTagToAccept(String tag)
	{
		// The tag's first word is its name; "br/" with no further words is also accepted when "br"
		// is in the table.
		StringTokenizer strtok = new StringTokenizer(tag);
		String token = strtok.nextToken();
		if (tagsToAccept.get(token) != null)
			return false;
		else if (strtok.hasMoreTokens() || (token.charAt(token.length()-1) != '/'))
			return true;
		else if (tagsToAccept.get(token.substring(0,token.length()-1)) == null)
			return true;
		else
			return false;
	}

	protected String removeWhiteSpaces(String str)
	{
		StringBuffer strbuf = new StringBuffer();
		// Delimiters come back as tokens so newlines can be counted; words are joined by single
		// spaces, so "a \t b\nc" gives "a b c" and adds one line.
		StringTokenizer strtok = new StringTokenizer(str, " \t\r\n", true);
		while (strtok.hasMoreTokens())
		{
			String token = strtok.nextToken();
			if (token.equals(" ") || token.equals("\t") || token.equals("\r"))
			{
			} 
			else if (token.equals("\n"))
			{
				lineCounter++;
			} 
			else
				strbuf.append(token + " ");
		}
		return strbuf.toString().trim();
	}
	
	protected void countLines(String str)
	{
		StringTokenizer strtok = new StringTokenizer(str, "\n", true);
		while (strtok.hasMoreTokens())
			if (strtok.nextToken().equals("\n"))
				lineCounter++;
	}

	public void setSilent(boolean isSilent)
	{
		this.isSilent = isSilent;
	}

	public boolean isSilent()
	{
		return isSilent;
	}

	public void setWhiteSpaceTagEnabled(boolean isWhiteSpaceTagEnabled)
	{
		this.isWhiteSpaceTagEnabled = isWhiteSpaceTagEnabled;
	}

	public boolean isWhiteSpaceTagEnabled()
	{
		return isWhiteSpaceTagEnabled;
	}

	/**
	 * Prints nothing when silent; with an error prefix set, the message is led by that prefix and
	 * the current line.
	 */
	public void printError(Object message, boolean isWarning)
	{
		if (!isSilent)
		{
			if (errorPrefix != null)
				message = errorPrefix + " in line " + lineCounter + "\n    " + message;
			if (isWarning)
				Tools.printWarning(this, message.toString());	
			else
				Tools.printError(this, message.toString());	
		}
	}
}
