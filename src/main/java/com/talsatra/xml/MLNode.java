package com.talsatra.xml;

import com.talsatra.common.tnmcore.Tools;

import java.io.FileReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*
* Representation of a tree-structure.
* A single node is represented by the general MLNode object.
* Nodes can have an arbitrary number of child nodes. Therefore it has several methods, to help accessing those child nodes.
* It can also be used as root element of a tree-structure.
*
**/
public class MLNode {
  
  /** 
  * Child Nodes (if there are any)
  **/
  protected Vector children;
  /** 
  * The types of the node (1 = "ELEMENT_NODE", 2 = "TEXT_NODE", 3 = "COMMENT_NODE"
  **/
  protected short nodeType;
  /** 
  * The Name of the node
  **/
  protected String nodeName;

  /** 
  * A special value, applied to the node (only nodes of type "TEXT_NODE" and "COMMENT_NODE" have values)
  **/
  protected String nodeValue;

  /** 
  * It's attributes
  **/
  protected Hashtable attributes;
  /**
  * It's parent node (is null, if it is the root node)
  **/
  protected MLNode parentNode;
  /** 
  * The header (if it is a root node
  **/
  protected Vector header;

  /** 
  * The node type of of an "ELEMENT_NODE"
  * It has e value of 1.
  **/  
  public static final short ELEMENT_NODE = 1;

  /** 
  * The node type of an "TEXT_NODE"
  * It has e value of 2.  
  **/
  public static final short TEXT_NODE = 2;

  /** 
  * The node type of an "COMMENT_NODE"
  * It has e value of 3.  
  **/
  public static final short COMMENT_NODE = 3; 
  
  /**
   * Maps entity names, without '&' and ';', to their characters. convertAbbrevs decodes through
   * this table, and convertSymbols leaves an '&' unescaped only when it starts one of these names.
   * An entry added here therefore affects both.
   */
  public static Hashtable specialSymbols = new Hashtable();
  
  static {
    specialSymbols.put("lt",   "<");
    specialSymbols.put("gt",   ">");
    specialSymbols.put("amp",  "&");
    specialSymbols.put("quot", "\"");
    specialSymbols.put("apos", "'");
    specialSymbols.put("nbsp", " ");
    specialSymbols.put("copy", "\u00a9");
    specialSymbols.put("reg",  "\u00ae"); 
  }
  

  /** 
  * Creates a MLNode with the name "nodeName" and nodeType "ELEMENT_NODE".
  **/
  public MLNode(String nodeName) {
    setNodeName(nodeName );
    setNodeType(ELEMENT_NODE);
  }
  
	/** Gets the name of this node. */
  public String getNodeName() {
    return nodeName;
  }
  
  /** 
  * Sets the name of this node. [If parameter is null "UNKNOWN" is used]
  * @param name The name of the node.
  **/
  public void setNodeName(String name) {
    if (name==null)
      nodeName= "UNKNOWN";
    else 
      nodeName = name;
  }
  
 /** 
  * Gets the type of this node. (ELEMENT_NODE, TEXT_NODE or COMMENT_NODE)
  **/
  public short getNodeType() {
    return nodeType; 
  }
  
  /** 
  * Sets the type of this node.
  * @param type The nodeType of the node.
  **/
  public void setNodeType(short type) {
    nodeType = type;
  }
  
  /** 
  * Gets the children of this node.
  * @return the Vector containing the child nodes, if existent
  **/
  public Vector getChildNodes() {
    // Returns the live Vector, so changes to it bypass the parent bookkeeping. It is null rather
    // than empty when there are no children.
    return children;
  }
  
  /** 
  * Gets the attributes of this node.
  **/
  public Hashtable getAttributes() {
    // Returns a decoded copy, so editing it does not change the node. It is null when no attribute
    // is set.
    return convertTable(attributes, false);
  }
  
  /** 
  * Sets the attributes of this node.
  **/
  public void setAttributes(Hashtable t) {
    // The caller's table is copied, not kept, and its values are stored encoded. Non-String values
    // make convertTable throw ClassCastException.
    attributes = convertTable(t, true);
  }
  
  /** 
  * Gets the parent of this node.
  **/
  public MLNode getParentNode() {
    return parentNode;
  }
  
  /** 
  * Sets the parent of this node.
  * @param node the MLNode which will be the new parent.
  **/
  public void setParentNode(MLNode node) {
    parentNode = node;
  }

  /** 
  * Gets the value of this node.
  **/
  public String getNodeValue() {
    // Values are stored encoded, so getStringRepresentation can print them as they are. Example:
    // setNodeValue("a<b") stores "a&lt;b", and this returns "a<b".
    return convertAbbrevs(nodeValue);
  }

  /** 
	* Sets the value of this node.
  **/
  public void setNodeValue(String s) {
    nodeValue = convertSymbols(s);
  }
  
  /** 
	* Adds the node "newChild" to the end of the list of children of this node. 
	* If the newChild is already in the tree, it is first removed.
	* @return The node added.
  **/
  public MLNode appendChild(MLNode newChild) {
    return insertBefore(newChild, null);
  }
  
  /** 
	* Inserts the node newChild before the existing child node refChild. 
	* If refChild is null, insert newChild at the end of the list of children.
	* If newChild is already in the tree, it is first removed.
	* @param newChild The Node to insert.
	* @param refChild The Node before which the new node must be inserted.
	* @return The node being inserted.
  **/
  public MLNode insertBefore(MLNode newChild, MLNode refChild) {
    // Only element nodes take children. For other types or a null child nothing changes, and
    // newChild is returned as given.
    if ((nodeType == ELEMENT_NODE) && (newChild != null)) {
      MLNode parent = newChild.getParentNode();
      // Detaching first keeps each node under one parent. It also means a refChild equal to
      // newChild is no longer found, so newChild goes to the end.
      if (parent != null)
        parent.removeChild(newChild);
      
      if (children == null)
        children = new Vector();
      // Add at end
      int index = children.size();
      if (refChild != null) {
        index = children.indexOf(refChild);
        // Add at end when refChild not in children
        if (index == -1)
          index = children.size();
      }
      
      children.insertElementAt(newChild, index);
      newChild.setParentNode(this);
    }
    return newChild;
  }
  
  /** 
	* Removes the child node indicated by oldChild from the list of children, and returns it.
	* @param oldChild The Node being removed.
	* @return The node removed. 
	**/
  public MLNode removeChild(MLNode oldChild) {
    if (children != null) {
      // oldChild must not be null while this node has children. A node whose parent is another
      // node is left untouched but still returned.
      MLNode parent = oldChild.getParentNode();
      if (parent == this) {
        children.removeElement(oldChild);
        oldChild.setParentNode(null);
        // An emptied list becomes null so that "no children" has one form, which
        // getStringRepresentation relies on to print "/>".
        if (children.size() == 0)
          children = null;
      }
    }
    return oldChild;
  }
  
  /** 
	* Removes the header of the Document.
	**/
  public void removeHeader() {
    header = null;
  }

  /** 
	* Sets the attribute attrName to newValue.
	* @param attrName The name of the attribute to create or alter.
	* @param value Value to set in string form. 
	**/
  public void setAttribute(String attrName, String value) {
    // A null name or value is ignored; it does not remove the attribute.
    if ((nodeType == ELEMENT_NODE) && (attrName!=null) && (value!=null)) {
      if (attributes == null)
        attributes = new Hashtable();
      attributes.put(attrName, convertSymbols(value));
    }
  }
  
  /** 
	* Retrieves the value of the attribute name.
	* @param attrName The name of the attribute to retrieve.
	* @return The value of the attribute as a string.
	**/
  public String getAttribute(String attrName) {
    if ((attributes != null) && (attrName != null))
      return convertAbbrevs((String)attributes.get(attrName));
    return null;
  }
  
  /** Removes an attribute by name. */
  public void removeAttribute(String attrName) {
    if ((attributes != null) && (attrName != null)) {
      attributes.remove(attrName);
      // As with children, null rather than an empty table means there are no attributes.
      if (attributes.isEmpty())
        attributes = null;
    }
  }
  
  /** 
  * Returns a String - representation of the MLNode. The MLNode will be in the order they are, and the format of the representation will be as if one is writing it him self.
  * @return the String-representation of the MLNode.
  **/
  public String getStringRepresentation() {
    return getStringRepresentation(new StringBuffer(), "", false).toString();
  }

  /** 
  * Returns a String - representation of the MLNode, with all namspaces removed.
  * The MLNode will be in the order they are, and the format of the representation
  * will be as if one is writing it him self.
  * @return the String-representation of the MLNode.
  **/
  public String getStringRepresentationWithoutNameSpace() {
    return getStringRepresentation(new StringBuffer(), "", true).toString();
  }

  /**
   * Strips everything up to the first ':'. For example, "xs:element" becomes "element" and "a:b:c"
   * becomes "b:c".
   */
  protected String getStringWithoutNameSpaceIfNeeded(String name, boolean removeNameSpaceInformation) {
    if (removeNameSpaceInformation) {
      int nsi = name.indexOf(":");
      if (nsi > -1)
        return name.substring(nsi + 1);
      else
        return name;
    } else
        return name;
  }


/**
 * Appends to old_strbuf and returns it, adding two spaces to offset per nesting level. Text and
 * comment values are written in their stored encoded form, so '<' appears as "&lt;".
 */
protected StringBuffer getStringRepresentation(StringBuffer old_strbuf, String offset, boolean removeNameSpaceInformation) {
    StringBuffer strbuf = old_strbuf;
    
    // Header entries are stored without angle brackets, so each is wrapped in '<' '>' on its own
    // line before the node.
    if (header != null) {
      int len = header.size();
      for (int i = 0; i < len; i++) {
        strbuf.append('<');
        strbuf.append(header.elementAt(i));
        strbuf.append(">\n");
      }
    }
    
    if (nodeType == ELEMENT_NODE) {
      strbuf.append(offset);
      strbuf.append("<");
      strbuf.append(getStringWithoutNameSpaceIfNeeded(nodeName, removeNameSpaceInformation));
      
      if (attributes != null) {
        Enumeration attr = attributes.keys();
        if (attr.hasMoreElements()) {
          // This will order the attributes for the nicer output
          String[] attr_sorted = new String[attributes.size()];
          int i = 0;
          while (attr.hasMoreElements())
            attr_sorted[i++] = (String)attr.nextElement();
          Tools.sortStrings(attr_sorted, 0, attr_sorted.length - 1);
          for (i = 0; i < attr_sorted.length; i++){
            strbuf.append(" ");
            strbuf.append(getStringWithoutNameSpaceIfNeeded(attr_sorted[i], removeNameSpaceInformation));
            strbuf.append("=\"");
            strbuf.append(attributes.get(attr_sorted[i]));
            strbuf.append("\"");
          }
        }
      }
      
      if (children != null) {
        int len = children.size();
        // A lone text child is printed inline, as in <a>x</a>, not on an indented line of its own.
        if ((len == 1) && (((MLNode)children.elementAt(0)).nodeType == TEXT_NODE)) {
          strbuf.append(">");
          strbuf.append(((MLNode)children.elementAt(0)).nodeValue);
        } else {
          strbuf.append(">\n");
          String offset_local = offset + "  ";
          for (int i = 0; i < len; i++)
            ((MLNode)children.elementAt(i)).getStringRepresentation(strbuf, offset_local, removeNameSpaceInformation);
          strbuf.append(offset);
        }
        strbuf.append("</");
        strbuf.append(getStringWithoutNameSpaceIfNeeded(nodeName, removeNameSpaceInformation));
        strbuf.append(">\n");
      } else {
        // An element without children is written self-closed, as <a/>.
        strbuf.append("/>\n");
      }
    } else if (nodeType == TEXT_NODE) {
      strbuf.append(offset);
      strbuf.append(nodeValue);
      strbuf.append("\n");
    } else if (nodeType == COMMENT_NODE) { 
      strbuf.append(offset);
      strbuf.append("<!--");
      strbuf.append(nodeValue);
      strbuf.append("-->\n");
    }
    
    return strbuf;
  } 
  
  /** 
  * Parses the input of an MarkupLanguage object, creating a tree of MLNodes.
  *
  * @param rdInput The Reader providing the input of the tree.
  * @param tags_to_accept A Hashtable with the tags to accept, passed on to the tokenizer.
  * @param errorPrefix A String which will be printed in front of every error message.
  **/
  public static MLNode parseInput(Reader rdInput, Hashtable tags_to_accept, String errorPrefix) {
   return parseInput(rdInput, tags_to_accept, errorPrefix, false);
  }
  
  /** 
  * Parses the input of an MarkupLanguage object, creating a tree of MLNodes.
  *
  * @param rdInput The Reader providing the input of the tree.
  * @param tags_to_accept A Hashtable with the tags to accept, passed on to the tokenizer.
  * @param errorPrefix A String which will be printed in front of every error message.
  * @param keepComments If <code>true</code> all the comments of the tags are held.
  **/
  public static MLNode parseInput(Reader rdInput, Hashtable tags_to_accept, String errorPrefix, boolean keepComments) {
    // Any exception during parsing is printed and turns into a null result.
    try {
      MLTokenizer mlt = new MLTokenizer(rdInput);
      mlt.setTagsToAccept(tags_to_accept);
      mlt.setErrorPrefix(errorPrefix);
      // Holds the ancestors of currentNode, with the root at the bottom. currentNode is the
      // innermost open element.
      Stack nodes = new Stack();
      MLNode currentNode = null;
      String token = null;
      MLNode node = null;
      Vector local_header = null;
      
      while (mlt.hasMoreTokens()) {
        // Tokens collected before the root are attached on the first pass after the root opens,
        // while currentNode is still the root.
        if ((currentNode != null) && (local_header != null)) {
          currentNode.header = local_header;
          local_header = null;
        }
        token = mlt.nextToken();
        
        if (mlt.getType() == -2) { // begin tag
          // Tokens starting with '?' or '!' are kept as header only before the root. Inside the
          // root they are dropped.
          if ((token.charAt(0) != '?') && (token.charAt(0) != '!')) {
            boolean is_not_begin_end_tag = true;
            // A trailing '/' marks a self-closing tag. It is cut off so MLTagTokenizer sees only
            // the name and attributes.
            if (token.charAt(token.length() - 1) == '/') {
              is_not_begin_end_tag = false;
              // It's a tag without children
              token = token.substring(0, token.length() - 1);
            }
            
            MLTagTokenizer mlttok = new MLTagTokenizer(token);
            node = new MLNode(mlttok.nextToken());
            Hashtable attr = mlttok.getAttributes();
            if (mlttok.getType() == MLTagTokenizer.ERROR)
              mlt.printError(new StringBuilder(String.valueOf('<')).append(token).append('>').toString(), false);
            
            // convertTable decodes the parsed values and setAttributes encodes them again. Known
            // entities therefore stay entities, while a bare '&', '<' or '>' gets escaped.
            if (!attr.isEmpty())
              // Set the attributes
              node.setAttributes(convertTable(attr, false));
            
            if (currentNode != null) {
              currentNode.appendChild(node);
              // Go to child
              if (is_not_begin_end_tag) {
                nodes.push(currentNode);
                currentNode = node;
              }
            } else {
              if (is_not_begin_end_tag)
                currentNode = node;
              else {
                // A self-closing root is the whole tree, and the rest of the input is not read.
                node.header = local_header;
                return node;
              }
            }
          } else { // Declarations and processing instructions before the root are kept as header
            if (currentNode == null) {
              if (local_header == null)
                local_header = new Vector();
              local_header.addElement(token);
            }
          }
        } else if ((mlt.getType() == -3) && (currentNode != null)) { // end tag
          MLTagTokenizer mlttok = new MLTagTokenizer(token);
          String name = mlttok.nextToken();
          // Names are compared exactly, including any namespace prefix. A mismatched end tag is
          // reported and skipped, and currentNode stays open.
          if (currentNode.getNodeName().equals(name)) {
            // Go to parent
            if (!nodes.isEmpty()) {
              currentNode = (MLNode)nodes.pop();
              continue;
            } else {
              // The root's end tag ends parsing, and any later input is ignored.
              return currentNode;
            }
          } else {
            mlt.printError(new StringBuilder("</").append(name).append("> is not the end tag of <").append(currentNode.getNodeName()).append(" ...>. Skipped!").toString(), false);
            continue;
          }
        } else if ((mlt.getType() == -1) && (currentNode != null)) { // text
          node = new MLNode("#text");
          node.setNodeValue(token);
          node.setNodeType(TEXT_NODE);
          currentNode.appendChild(node);
        } else if (mlt.getType() == -5) { // comment
          if (keepComments) {
            if (currentNode != null) {
              node = new MLNode("#comment");
              node.setNodeValue(token);
              node.setNodeType(COMMENT_NODE);
              currentNode.appendChild(node);
            } else {
              if (local_header == null)
                local_header = new Vector();
              local_header.addElement("!--" + token + "--");
            }
          }
        } else {
          // Before the root, text, end tags and unknown token types are reported. Once the root is
          // open, unknown types are dropped silently.
          if (currentNode == null)
            mlt.printError(new StringBuilder("'").append(token).append("' is not a begin tag. Skipped!").toString(), false);
        }
      } // of while
      
      // If input ends with elements still open, the root at the bottom of the stack is returned.
      // The result is null if no element was found.
      return nodes.size()==0 ? currentNode : (MLNode)nodes.elementAt(0);    
    } catch (Exception exc) {
      exc.printStackTrace();
      return null;
    }      
  }

  /**
   * Escapes '<', '>' and any '&' not starting a known entity. Example: "a<b & &lt;" becomes
   * "a&lt;b &amp; &lt;". src must not be null, because StringTokenizer rejects it.
   */
  protected static String convertSymbols(String src) {
    StringBuffer ret = new StringBuffer();
    StringTokenizer strtok = new StringTokenizer(src, "<>&", true);
    
    String token = null;
    boolean is_amp = false;
    while (strtok.hasMoreTokens()) {
      token = strtok.nextToken();
      // The token after an '&' is checked for a known name before ';'. If the check fails, "amp;"
      // is inserted right after the '&' already written.
      if (is_amp) {
        // Check if it is a special character
        int index = token.indexOf(';');
        if (index < 0)
          ret.append("amp;");
        else if (!specialSymbols.containsKey(token.substring(0, index)))
          ret.append("amp;");
        is_amp = false;   
      }
      if (token.charAt(0) == '<')
        ret.append("&lt;");
      else if (token.charAt(0) == '>')
        ret.append("&gt;");
      else if (token.charAt(0) == '&') {
        ret.append('&');
        is_amp = true;
      } else
        ret.append(token);
    }
    if (is_amp)
      ret.append("amp;");

    return ret.toString();
  }

  /**
   * Decodes "&name;" through specialSymbols. An unknown name is dropped whole with a warning, and
   * an '&' with no later ';' is dropped alone. Example: "x&lt;y&foo;z" gives "x<yz". Null gives
   * null and "" gives "".
   */
  protected static String convertAbbrevs(String src) {
    if (src == null)
      return null;
    
    StringBuffer ret = new StringBuffer();
    int begin_index = 0;
    int amp_index, semi_colon_index;
    
    do {
      amp_index = src.indexOf('&', begin_index);
      if (amp_index == -1) {
        ret.append(src.substring(begin_index));
        begin_index = src.length();
      } else {
        ret.append(src.substring(begin_index, amp_index));
        semi_colon_index = src.indexOf(';', amp_index);
        if (semi_colon_index == -1) {
          Tools.printWarning("",
                             new StringBuilder("';' after '").append(src.substring(amp_index)).append("' expected. '&' Skipped!").toString());
          begin_index = amp_index + 1;
        } else {
          String special_symbol = src.substring(amp_index + 1, semi_colon_index);
          String symbol = (String)specialSymbols.get(special_symbol);
          if (symbol == null)
            Tools.printWarning("", new StringBuilder("Unknown special symbol '&").append(special_symbol).append(";'. Skipped!").toString());
          else
            ret.append(symbol);
          begin_index = semi_colon_index + 1;
        }
      }
    } while (begin_index < src.length());
    
    return ret.toString();
  }
  
  /**
   * Copies into a new table with keys turned to Strings. encode selects convertSymbols, otherwise
   * convertAbbrevs; the values must be Strings.
   */
  protected static Hashtable convertTable(Hashtable src, boolean encode) {
    if (src == null)
      return null;
    
    Hashtable ret = new Hashtable();
    Enumeration keys = src.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      ret.put(key.toString(), encode ? convertSymbols((String)src.get(key)) : convertAbbrevs((String)src.get(key)));
    }
    
    return ret;
  }
  
  public String toString() {
    return getStringRepresentation();
  }
  
  /* Parses the file given as first argument and prints the resulting tree */
  public static void main(String argv[]) {
    try {
      FileReader f = new FileReader(argv[0]);
      System.err.println(new StringBuilder("Parsing ").append(argv[0]).toString());
     
      MLNode node = parseInput(f, null, "");
      System.out.println(node.getStringRepresentation());
      System.err.println("Done");
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }
}
