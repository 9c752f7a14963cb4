/*
 * Builds and shows a help browser from XML documentation. On first use it either reads a cached
 * tree description or parses every package's language-specific XML files. Parsing fills an MTTree
 * of books and chapters and writes each chapter's text as typed, length-prefixed records into a
 * random-access file. While parsing, a stack of open books and a shared current chapter decide
 * where each node goes, what id it gets and which record block receives text; the result is saved
 * as a tree XML file so later runs can skip parsing. Selecting a node seeks to its recorded
 * offset, reads its block, merges in the blocks of documented superclasses and renders sorted HTML
 * from property-file fragments, with loading done on a background thread tracked by the thread
 * field.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTTree;
import com.talsatra.common.vbt.MTTreeNode;
import com.talsatra.scotty.Scotty;
import com.talsatra.xml.MLNode;
import com.talsatra.xml.MLTagTokenizer;
import com.talsatra.xml.MLTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class DocModule extends ScottyModule implements Runnable{
  protected Hashtable htmlProperteis;

  /**
   * Each offset points at the first record written for that node; buildDocumentationFor reads from
   * there up to the next end-of-block byte.
   */
  protected Hashtable documentation;          // MTTreeNode -> position in documentation file
  /**
   * Ids are the titles of the open books joined with ':' and followed by the own title, so equal
   * titles under different books stay distinct.
   */
  protected Hashtable idTable;                // MTTreeNode -> id && id -> MTTreeNode
  /**
   * Filled from a chapter's id attribute; classSelected and buildExtendedDocumentation look nodes
   * up here by Java class name.
   */
  protected Hashtable realIDTable;                // MTTreeNode -> realid && realid -> MTTreeNode
  /**
   * Book and chapter titles are also entered here as keywords when their nodes are created.
   */
  protected Hashtable indexTable;             // Keyword -> Vector of tree nodes
  /**
   * Books open while parsing; the top is the parent for new books and chapters, and the tree root
   * is used when it is empty.
   */
  protected Stack treeStack;
  /**
   * Titles of the open books, pushed and popped together with treeStack, which getCurrentId joins
   * into ids.
   */
  protected Vector  bookID;
  
  
  
  //                  TAGS                                   //
  //-----------------------------------------------------//
  protected static final String DOCUMENTATION = "DOCUMENTATION".intern();
  protected static final String NODE          = "NODE".intern();
  protected static final String BOOK          = "BOOK".intern();
  protected static final String CHAPTER       = "CHAPTER".intern();
  protected static final String KEYWORD       = "KEYWORD".intern();
  protected static final String KEYWORDS      = "KEYWORDS".intern();
  protected static final String INDEX         = "INDEX".intern();
  //-----------------------------------------------------//
  protected static final String INTRO         = "INTRO".intern();

  //-----------------------------------------------------//
  protected static final String EVENT         = "EVENT".intern();
  protected static final String ATTRIBUTE     = "ATTRIBUTE".intern();
  //-----------------------------------------------------//

  protected Hashtable tagstoaccept = new Hashtable();
  /**
   * Sets swapped into tagstoaccept: component_tags at file start and while a component chapter is
   * open, text_tags after a chapter ends or for a text chapter, and doc_tree_tags when reading the
   * cached tree.
   */
  protected String[] component_tags = {DOCUMENTATION,BOOK,CHAPTER,KEYWORD,INTRO,EVENT,ATTRIBUTE};
  protected String[] text_tags = {DOCUMENTATION,BOOK,CHAPTER,INTRO};
  protected String[] doc_tree_tags = {DOCUMENTATION,NODE,KEYWORDS,INDEX};



  protected MTTree tree = null;
  
  protected MLayoutComponent helpPanel;

  protected String docViewDialogName;
  protected String docFileName;
  protected String docTreeFileName;
  protected RandomAccessFile docFile;

  /**
   * A block in docFile is a run of type, length and bytes records followed by a single 0 byte.
   */
  protected final static byte DOC_END_OF_BLOCK  = 0;
  protected final static byte DOC_INTRO         = 1;
  protected final static byte DOC_EVENT         = 2;
  protected final static byte DOC_ATTRIBUTE     = 3;

  /**
   * Node that records and keywords are attached to during parsing; set by BOOK and CHAPTER begin
   * tags and reset to the enclosing book, or null, by their end tags.
   */
  protected MTTreeNode currentChapter;
  
  /**
   * Filled anew for each selection by itemSelected.
   */
  protected Hashtable events;
  protected Hashtable attributes;
  protected String    intro;

  protected String prop_file;
  
  public void initialize(Scotty sc,String[] arg) {
    super.initialize(sc,arg);
    docViewDialogName = arg[1];
    docFileName = scotty.getScottyPackagePath(this,arg[2]);
    docTreeFileName = scotty.getScottyPackagePath(this,arg[3]);

    sc.registerMenuItem("Scotty.Menu.Help\nScotty.Menu.Help.Help",true,0,this,getCommandHandler("showDocumentation"),-1);
    sc.registerMenuItem("Scotty.Menu.Help\nScotty.Menu.Help.ComponentHelp",true,0,this,getCommandHandler("showComponentDocumentation"),-1);
    sc.registerMenuItem("Scotty.Menu.Help\nScotty.Menu.Help.Reread",true,0,this,getCommandHandler("reshowDocumentation"),-1);

    try {
      // The language and '.prop' are appended to arg[4], e.g. base 'doc' with language 'en' gives
      // 'doc.en.prop'; on failure an empty table makes every fragment an empty string.
      prop_file = scotty.getScottyPackagePath(this,arg[4]+"."+scotty.getLanguage()+".prop");
      htmlProperteis = Configuration.readConfiguration(prop_file).getInternalTable();
    } catch (Exception exc){
      Tools.printError(exc,"DocModule:Can't load properties !");
      htmlProperteis = new Hashtable();
    }
  }


  /**
   * Non-null while run is loading; showDocumentation refuses a second start, and
   * showComponentDocumentation polls this until run sets it back to null.
   */
  protected volatile Thread thread;
  /**
   * Synchronized so two callers cannot both see null and start two loads.
   */
  public synchronized void showDocumentation(){
    if(thread!=null)return;
    thread = new Thread(this);
    thread.start();
  }

  
  public void run(){
    try {
      DialogModule dm = (DialogModule)scotty.getModule(docViewDialogName);
        
      // Closing first lets the parse branch reopen the file for writing; the final read-only open
      // below is what buildDocumentationFor seeks in.
      if(docFile!=null){
        docFile.close();
        docFile=null;
      }
      
      if(dm!=null){
        dm.showDialog();

        // The tree and all tables are built only once; reshowDocumentation sets tree to null to
        // force a rebuild.
        if(tree==null){
          tree = (MTTree)dm.callComponent("getTree",null);
          if (tree == null) {
            Tools.printError(this, "Can't find tree in help dialog");
            thread=null;
            return;
          }
          documentation = new Hashtable();
          idTable = new Hashtable();
          realIDTable = new Hashtable();
          treeStack = new Stack();
          bookID = new Vector();
          indexTable = new Hashtable();


          // If either cache file is missing or unreadable, everything is parsed again;
          // reshowDocumentation deletes both to get here.
          if(!(new File(docTreeFileName)).canRead() || !(new File(docFileName)).canRead()){
            // NEED TO PARSE ALL XML-FILES !
            
            docFile = new RandomAccessFile(docFileName,"rw");
            File packageroot = new File(scotty.scottyRootDirectory+"packages");
            String packages[] = packageroot.list();

            DialogModule progressDialog = (DialogModule)scotty.getModule("ProgressDoubleDialog");
            progressDialog.callComponent("SETNAME","Loading Help ... ");
            progressDialog.showDialog();
            
            progressDialog.callComponent("SetMaxValue",""+packages.length);
            for (int i = 0; i<packages.length; i++) {
              progressDialog.callComponent("SetActualValue",""+i);
              progressDialog.callComponent("SetDescription","Package "+packages[i]+" ...");
              
              File docdir = new File(packageroot, packages[i] + File.separator + "doc");
              if (docdir.exists()) {
                String[] docfiles = docdir.list();
                progressDialog.callComponent("SetSecondMaxValue",""+docfiles.length);
                for (int j = 0; j<docfiles.length; j++) {
                  progressDialog.callComponent("SetSecondActualValue",""+j);
                  // Only files ending in '.<language>.xml', e.g. 'x.en.xml' for 'en', are parsed;
                  // the others only advance the progress bar.
                  if (docfiles[j].endsWith("."+scotty.getLanguage()+".xml")) {
                    progressDialog.callComponent("SetSecondDescription",docfiles[j]);                    
                    parseDocumentation(new File(docdir, docfiles[j]));
                  }
                  try{Thread.sleep(10);}catch(Exception e){}
                }
              }
              try{Thread.sleep(10);}catch(Exception e){}
            }
            
            progressDialog.hideDialog();
            docFile.close();
            
            // Written only after all files are parsed, since the tree carries the offsets recorded
            // during parsing.
            writeTree(docTreeFileName);
          }else{
            readTree(docTreeFileName);
          }
        }
        docFile = new RandomAccessFile(docFileName,"r");
      }else{
        Tools.printError(this,"Dialog module '"+docViewDialogName+"' not found!");
      }
    } catch (Exception exc){
      Tools.printError(exc,"Can't call documentation");
    }
    // Also reached after an exception, so a failed load does not block later attempts.
    thread=null;
  }

  /**
   * Blocks the caller, polling every 100 ms until loading ends, then jumps to the chapter whose id
   * attribute equals the class name of the object in the 'ActualComponent' register.
   */
  public void showComponentDocumentation(){
    showDocumentation();
    try{while(thread!=null)Thread.sleep(100);}catch(Exception e){};
    if(tree!=null){
      Object component = scotty.getScottyRegister("ActualComponent");
      if(component!=null){
        classSelected(component.getClass().getName());
      }
    }
  }

  /**
   * Reloads the HTML fragments, drops the tree and deletes both cache files so that the next run
   * parses every XML file again.
   */
  public void reshowDocumentation(){
    try {
      htmlProperteis = Configuration.readConfiguration(prop_file).getInternalTable();
    } catch (Exception exc){
      Tools.printError(exc,"DocModule:Can't load properties !");
      htmlProperteis = new Hashtable();
    }
    if(tree!=null){
      tree.removeAllNodes();
      tree=null;
    }
    try{(new File(docFileName)).delete();}catch(Exception exc){}
    try{(new File(docTreeFileName)).delete();}catch(Exception exc){}
    showDocumentation();
  }

  /**
   * Restores the tree and the documentation, id and realid tables from the cached XML; its offsets
   * match the record file written by the same parse.
   */
  public void readTree(String filename){
    FileReader reader = null;
    try {
      reader = new FileReader(filename);
      fillTagTable(doc_tree_tags);

      MLNode root = MLNode.parseInput(reader,tagstoaccept,"");
      Vector children = root.getChildNodes();
      int len = children.size();
      for(int i=0;i<len;i++){
        MLNode child = ((MLNode)children.elementAt(i));
        // Top-level NODE elements become children of the tree root; reaching KEYWORDS returns, so
        // nothing after it is read.
        if(child.getNodeName().equals(NODE)){
          fillTree(child,tree.getRoot());
        }else{
          if(child.getNodeName().equals(KEYWORDS)){
            fillIndex(child);
            return;
          }
        }
      }
    } catch(Exception exc){
      Tools.printErrorStack(exc,"DocModule:Can't read help!");
    } finally {
      if(reader!=null)try{reader.close();}catch(Exception e){}
    }
  }

  /**
   * Rebuilds one node and its subtree from a NODE element written by getMLNodeForMTTree; children
   * of a hidden node are still attached below that node.
   */
  protected void fillTree(MLNode tree_node,MTTreeNode parent){
    MTTreeNode mtn = new MTTreeNode(tree,tree_node.getAttribute("name"),tree_node.getAttribute("type"));
    // A hidden chapter is read back outside the tree, as it was parsed.
    if(!"yes".equals(tree_node.getAttribute("hidden")))parent.addSubnode(mtn);
    
    // The node is its own data, as with nodes created in processBeginTag, so cached and parsed
    // trees carry the same data.
    mtn.setData(mtn);
    
    String offset = tree_node.getAttribute("documentation");
    if(offset!=null){
      documentation.put(mtn,new Long(offset));
    }

    String id = tree_node.getAttribute("id");
    idTable.put(id,mtn);
    idTable.put(mtn,id);

    String realID = tree_node.getAttribute("realid");
    if(realID!=null){
      realIDTable.put(realID,mtn);
      realIDTable.put(mtn,realID);
    }

    Vector children = tree_node.getChildNodes();
    if(children!=null){
      int len = children.size();
      for(int i=0;i<len;i++){
        MLNode child = ((MLNode)children.elementAt(i));
        fillTree(child,mtn);
      }
    }
  }

  protected void fillIndex(MLNode index_node){
    
  }  

  public void writeTree(String filename){
    // Visible nodes come first, in tree order, under a DOCUMENTATION root.
    MLNode root = getMLNodeForMTTree(new MLNode(DOCUMENTATION),tree.getRoot().getSubNodes());
    // Hidden chapters are in no tree, so they are found in idTable and written after it.
    Vector hidden = new Vector();
    Enumeration keys = idTable.keys();
    while(keys.hasMoreElements()){
      Object key = keys.nextElement();
      // Top-level visible nodes have the tree root as parent, so only nodes never attached match
      // here.
      if(key instanceof MTTreeNode&&((MTTreeNode)key).getParent()==null)hidden.addElement(key);
    }
    getMLNodeForMTTree(root,hidden);
    // The keyword index goes last, where readTree stops reading.
    root.appendChild(getMLNodeForIndexes());
    FileWriter writer = null;
    try{
      writer = new FileWriter(filename);
      writer.write(root.getStringRepresentation());
    } catch (Exception exc){
      Tools.printError(exc,"DocModule:Can't store help tree!");
    } finally {
      if(writer!=null)try{writer.close();}catch(Exception e){}
    }
  }


  /**
   * Appends one NODE element per tree node under xmlparentnode, recursing into subnodes, and
   * returns xmlparentnode; a null vector adds nothing.
   */
  protected MLNode getMLNodeForMTTree(MLNode xmlparentnode,Vector treenodes){
    if(treenodes!=null){
      int len = treenodes.size();
      for(int i=0;i<len;i++){
        MTTreeNode tree_node = (MTTreeNode)treenodes.elementAt(i);
        MLNode xml_node = new MLNode(NODE);
        xmlparentnode.appendChild(xml_node);
        xml_node.setAttribute("name",tree_node.getLabel());

        Long offset = (Long)documentation.get(tree_node);
        if(offset!=null){
          xml_node.setAttribute("documentation",offset.toString());
        }
        String id = (String)idTable.get(tree_node);
        if(id!=null){
          xml_node.setAttribute("id",id);
        }

        id = (String)realIDTable.get(tree_node);
        if(id!=null){
          xml_node.setAttribute("realid",id);
        }

        
        xml_node.setAttribute("type",tree_node.getTypeID());
        // Only detached, hidden chapters lack a parent; this mark makes fillTree leave them out of
        // the tree again.
        if(tree_node.getParent()==null)xml_node.setAttribute("hidden","yes");
        getMLNodeForMTTree(xml_node,tree_node.getSubNodes());
      }
      return xmlparentnode;
    }else{
      return xmlparentnode;
    }
  }


  /**
   * Writes one INDEX element per keyword and node pair, valued with the node's composite id; e.g.
   * keyword 'Button' listing two nodes yields two INDEX elements named 'Button'.
   */
  protected MLNode getMLNodeForIndexes(){
    MLNode indexes = new MLNode(KEYWORDS);

    Enumeration keys = indexTable.keys();
    while(keys.hasMoreElements()){
      String key = keys.nextElement().toString();
      Vector nodes = (Vector)indexTable.get(key);

      int len = nodes.size();
      for(int i=0;i<len;i++){
        MLNode index = new MLNode(INDEX);
        index.setAttribute("name",key);
        index.setAttribute("value",idTable.get(nodes.elementAt(i)).toString());
        indexes.appendChild(index);
      }
    }
    return indexes;
  }  

  /**
   * Handles one begin tag during parsing; names are interned so that == against the interned
   * constants works, and a trailing '/' of an empty-element tag is dropped first.
   */
  protected void processBeginTag(String token,MLTokenizer mlt){
    if(token.endsWith("/")){
      token = token.substring(0,token.length()-1);
    }
    MLTagTokenizer mlttok = new MLTagTokenizer(token);
    try {
      String tag_name = mlttok.nextToken().intern();
      Hashtable attrib = mlttok.getAttributes();

      // The element text is read here as the next token and stored as name, newline, text, e.g.
      // 'click\nFired'; buildDocumentationFor splits at the first newline.
      if(tag_name==EVENT||tag_name==ATTRIBUTE){
        String name = (String)attrib.get("name");

        if(name!=null){
          String text = mlt.nextToken();
          // -3: token is an end tag, so the element has no text
          if(mlt.getType()==-3)text="";
        
          addDocumentationEntry(currentChapter,name+"\n"+text,tag_name==EVENT?DOC_EVENT:DOC_ATTRIBUTE);
        }
      } else {
        if(tag_name==INTRO){
          String text = mlt.nextToken();
          if(mlt.getType()==-3)text="";
          addDocumentationEntry(currentChapter,text,DOC_INTRO);

          // A book's block holds only its intro, so it is closed at once; chapters are closed by
          // their end tag.
          if(currentChapter.getTypeID().intern()==BOOK){
            addDocumentationEntry(null,null,DOC_END_OF_BLOCK);
          }
        } else {
          if(tag_name==KEYWORD){
            String name = (String)attrib.get("name");
            // Keywords with no current book or chapter are dropped.
            if(name!=null&&currentChapter!=null){
              Vector v = (Vector)indexTable.get(name);
              if(v==null)indexTable.put(name,v=new Vector());
              v.addElement(currentChapter);
            }
          } else {

            if(tag_name==CHAPTER){
              String name = (String)attrib.get("title");

              if(name!=null){
                // E.g. title 'Push' inside books 'Widgets' then 'Buttons' gets id
                // 'Widgets:Buttons:Push'.
                String id = getCurrentId(name);
                
                // PROCESS CHAPTER !
                if(idTable.get(id)==null){
                  MTTreeNode mtf;
                  MTTreeNode mtn;
                  String hidden = (String)attrib.get("hidden");
                  // Hidden chapters get an empty label and no parent, so they stay out of the tree
                  // and the keyword index but can still be reached through their id attribute.
                  if("yes".equalsIgnoreCase(hidden)){
                    mtn = new MTTreeNode(tree,"",CHAPTER);
                  }else{
                    mtf = treeStack.isEmpty()?tree.getRoot():(MTTreeNode)treeStack.peek();
                    mtn = new MTTreeNode(tree,name,CHAPTER);
                    mtf.addSubnode(mtn);
                    Vector v = (Vector)indexTable.get(name);
                    if(v==null)indexTable.put(name,v=new Vector());
                    v.addElement(mtn);
                  }
                  
                  // Chapters are not pushed on treeStack, so they do not nest; their end tag
                  // returns currentChapter to the enclosing book.
                  currentChapter = mtn;
                  mtn.setData(mtn);
                  idTable.put(id,mtn);
                  idTable.put(mtn,id);

                  id = (String)attrib.get("id");
                  if(id!=null){
                    if(realIDTable.get(id)==null){
                      realIDTable.put(id,mtn);
                      realIDTable.put(mtn,id);
                    }else{
                      Tools.printError(this,"In "+ getCurrentId(name)+":ID '"+id+"' is already in use !");
                    }
                  }

                  String type = (String)attrib.get("type");
                  // A text chapter stores its whole text as one intro record; an immediate end tag
                  // is passed on so the chapter still gets its end-of-block byte.
                  if("text".equalsIgnoreCase(type)){
                    fillTagTable(text_tags);
                    String text = mlt.nextToken();
                    if(mlt.getType()==-3){
                      processEndTag(text,mlt);
                    }else{
                      addDocumentationEntry(currentChapter,text,DOC_INTRO);
                    }
                  } else {
                    fillTagTable(component_tags);
                  }
                }else{
                  // A repeated chapter id is rejected, and currentChapter keeps its previous node.
                  Tools.printError(this,"Can't create chapter '"+id+"'. Something with this name exists !");
                }
              }
            } else {
              if(tag_name==BOOK){
                String name = (String)attrib.get("title");
                if(name!=null){
                  String id = getCurrentId(name);
                  MTTreeNode book;

                  // A repeated book id, e.g. the same book title in several files or packages,
                  // reopens the existing node, so their chapters merge under one book.
                  book = (MTTreeNode)idTable.get(id);
                  // PROCESS BOOK !
                  if(book==null){
                    MTTreeNode mtf = treeStack.isEmpty()?tree.getRoot():(MTTreeNode)treeStack.peek();
                    book = new MTTreeNode(tree,name,BOOK);
                    mtf.addSubnode(book);
                    Vector v = (Vector)indexTable.get(name);
                    if(v==null)indexTable.put(name,v=new Vector());
                    v.addElement(book);
                    
                    book.setData(book);
                    idTable.put(id,book);
                    idTable.put(book,id);
                    treeStack.push(book);
                    bookID.addElement(name);
                    currentChapter = book;
                  }else{
                    if(book.getTypeID().intern()==BOOK){
                      treeStack.push(book);
                      bookID.addElement(name);
                    
                      currentChapter = book;
                    }else{
                      Tools.printError(this,"Can't create book '"+id+"'. Chapter with this name exists !");
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception exc){
      Tools.printErrorStack(exc,"While parsing of '"+token+"'. Trying to skip!");
    }
  }

  /**
   * Only BOOK and CHAPTER end tags act; every other token is ignored.
   */
  protected void processEndTag(String token,MLTokenizer mlt){
    String tag_name = token.intern();
    // Popping both stacks together keeps bookID as long as treeStack, so later ids get the right
    // prefix.
    if(tag_name==BOOK){
      if(!treeStack.isEmpty()){
        treeStack.pop();
        bookID.removeElementAt(bookID.size()-1);
        if(!treeStack.isEmpty()){
          currentChapter=(MTTreeNode)treeStack.peek(); 
        }else{
          currentChapter=null;
        }
      }
    }else{
      // Ends the chapter's record block and narrows the accepted tags until the next CHAPTER begin
      // tag restores component_tags.
      if(tag_name==CHAPTER){
        addDocumentationEntry(null,null,DOC_END_OF_BLOCK);
        fillTagTable(text_tags);
        if(!treeStack.isEmpty()){
          currentChapter=(MTTreeNode)treeStack.peek(); 
        }else{
          currentChapter=null;
        }
      }
    }
  }



  /**
   * Streams one XML file through the tokenizer, starting each file with component_tags; begin tags
   * go to processBeginTag and all other tokens to processEndTag, and any error skips the rest of
   * the file.
   */
  protected void parseDocumentation(File docfile){
    FileInputStream fr = null;
    try {
      fr = new FileInputStream(docfile);

      MLTokenizer met = new MLTokenizer(fr);
      met.setErrorPrefix("in "+docfile+":");
      met.setTagsToAccept(tagstoaccept);
      fillTagTable(component_tags);
      
      while(met.hasMoreTokens()){
        String token = met.nextToken();
        // -2: token is a begin tag
        if(met.getType()==-2){
          processBeginTag(token,met);
        }else{
          processEndTag(token,met);
        }
      }
    } catch (Exception exc){
      Tools.printError(exc,"Can't read file '"+docfile+"'. Skipped!");
    } finally {
      if(fr!=null)try{fr.close();}catch(Exception e){}
    }   
  }


  /**
   * Clears and refills the one shared table instead of replacing it, so the object handed to the
   * tokenizer in parseDocumentation holds the new set.
   */
  protected void fillTagTable(String[] tags){
    tagstoaccept.clear();
    for(int i=0;i<tags.length;i++){
      tagstoaccept.put(tags[i],tags[i]);
    }
  }

  /**
   * With no open book the id is just the suffix.
   */
  protected String getCurrentId(String suffix){
    StringBuffer strbuf = new StringBuffer();
    for(int i=0;i<bookID.size();i++){
      strbuf.append(bookID.elementAt(i).toString());
      strbuf.append(':');
    }
    strbuf.append(suffix);
    return strbuf.toString();
  }

  /**
   * Appends one record at the current file position: a type byte, a 4-byte big-endian length and
   * the text bytes in the default charset; e.g. intro 'Hi' writes 1, 0, 0, 0, 2, 'H', 'i', seven
   * bytes.
   */
  protected void addDocumentationEntry(Object key,String data,byte type){
    if(docFile==null)return;
    try {
      if(type ==DOC_END_OF_BLOCK){
        docFile.writeByte(type);
        return;
      }
    
      if(key==null){
        Tools.printError(this,"Can't add documetation entry with data:\n  '"+data+"'. Skipped!");
      }else{
        if(data==null){
          if(key instanceof MTTreeNode)
            Tools.printError(this,"Can't add documetation entry '"+((MTTreeNode)key).getLabel()+"'. Skipped!");
        }else{
          // Only the first record for a key fixes its offset, so a key's later records are read
          // back only if they come before the next end-of-block byte.
          if(documentation.get(key)==null){
            documentation.put(key,new Long(docFile.getFilePointer()));
          }
        
          docFile.writeByte(type);    
          byte[] bytes = data.getBytes();
          int length = bytes.length;
          docFile.writeInt(length);
          docFile.write(bytes);
        }
      }
    } catch(Exception exc){
      exc.printStackTrace();
      Tools.printError(exc,"Can't write documentation");
    }
  }




  /**
   * Rebuilds the HTML for one node from its own block and the blocks of documented superclasses; a
   * node without an offset leaves the shown text unchanged.
   */
  public void itemSelected(Object obj){
    try {
      events = new Hashtable();
      attributes = new Hashtable();
      intro = "";
      if(!buildDocumentationFor(obj))return;
      // The own intro is saved because superclass blocks overwrite the intro field, while their
      // events and attributes are merged, first stored name winning, so the item's own text
      // overrides inherited text of the same name.
      String intro = this.intro;
      buildExtendedDocumentation(realIDTable.get(obj));
      setHTMLText(intro+getAllEventsToCurrentItem()+getAllAttributesToCurrentItem());
    } catch (Throwable exc){
      exc.printStackTrace();
    }
  }

  /**
   * Selects the node, shows its documentation and moves focus to the tree.
   */
  public void classSelected(String classname){
    MTTreeNode mtn = (MTTreeNode)realIDTable.get(classname);
    if(mtn!=null){
      itemSelected(mtn);
      mtn.doSelect();
      tree.getInternalComponent().requestFocus();
    }
  }

  /**
   * Reads records from the node's offset until the end-of-block byte, decoding with the default
   * charset as they were written; returns false when there is no offset or reading fails.
   */
  public boolean buildDocumentationFor(Object obj){
    try {
      Long offset = (Long)documentation.get(obj);
      byte type;
      byte[] bytes;
      String text;
      int length;

      if(offset==null)return false;
      
      docFile.seek(offset.longValue());
      type = docFile.readByte();
      while(type!=DOC_END_OF_BLOCK){
        length = docFile.readInt();
        bytes = new byte[length];
        docFile.readFully(bytes);
        text = new String(bytes);
        if(type ==DOC_INTRO){
          intro=text;
        }else{
          int index = text.indexOf('\n');
          if(type ==DOC_EVENT){
            addEventToCurrentItem(text.substring(0,index),text.substring(index+1));
          }else{
            if(type ==DOC_ATTRIBUTE){
              addAttributeToCurrentItem(text.substring(0,index),text.substring(index+1));
            }
          }
        }
        type = docFile.readByte();
      }
      return true;
    } catch (Exception e){
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Keeps the first text per name, so documentation read earlier wins.
   */
  public void addEventToCurrentItem(String eventName,String eventText){
    if(events.get(eventName)==null){
      events.put(eventName,eventText);
    }
  }
  public void addAttributeToCurrentItem(String attrName,String attrText){
    if(attributes.get(attrName)==null){
      attributes.put(attrName,attrText);
    }
  }

  /**
   * Sorts the names, wraps each in property-file fragments with an anchor
   * 'component.event.<name>', e.g. events 'b' and 'a' come out as 'a' then 'b'; with no events
   * even the block fragments are left out.
   */
  public String getAllEventsToCurrentItem(){
    if(events.isEmpty())return"";
    Enumeration keys = events.keys();
    String[] keys_array = new String[events.size()];
    for(int i=0;i<keys_array.length;i++){
      keys_array[i] = keys.nextElement().toString();
    }
    Tools.sortStrings(keys_array,0,keys_array.length-1);
    StringBuffer strbuf = new StringBuffer();
    strbuf.append(getHTMLProperty("component.event.block.begin"));
    for(int i=0;i<keys_array.length;i++){
      strbuf.append(getHTMLProperty("component.event.name.begin"));
      strbuf.append("<a name=\"component.event.");
      strbuf.append(keys_array[i]);
      strbuf.append("\">");
      strbuf.append(keys_array[i]);
      strbuf.append("</a>");
      strbuf.append(getHTMLProperty("component.event.name.end"));
      strbuf.append(getHTMLProperty("component.event.text.begin"));
      strbuf.append(events.get(keys_array[i]));
      strbuf.append(getHTMLProperty("component.event.text.end"));
    }
    strbuf.append(getHTMLProperty("component.event.block.end"));
    return strbuf.toString();
  }

  /**
   * Same layout as the events, with 'component.attribute.' keys and anchors.
   */
  public String getAllAttributesToCurrentItem(){
    if(attributes.isEmpty())return"";
    Enumeration keys = attributes.keys();
    String[] keys_array = new String[attributes.size()];
    for(int i=0;i<keys_array.length;i++){
      keys_array[i] = keys.nextElement().toString();
    }
    Tools.sortStrings(keys_array,0,keys_array.length-1);
    StringBuffer strbuf = new StringBuffer();
    strbuf.append(getHTMLProperty("component.attribute.block.begin"));
    for(int i=0;i<keys_array.length;i++){
      strbuf.append(getHTMLProperty("component.attribute.name.begin"));
      strbuf.append("<a name=\"component.attribute.");
      strbuf.append(keys_array[i]);
      strbuf.append("\">");
      strbuf.append(keys_array[i]);
      strbuf.append("</a>");
      strbuf.append(getHTMLProperty("component.attribute.name.end"));
      strbuf.append(getHTMLProperty("component.attribute.text.begin"));
      strbuf.append(attributes.get(keys_array[i]));
      strbuf.append(getHTMLProperty("component.attribute.text.end"));
    }
    strbuf.append(getHTMLProperty("component.attribute.block.end"));
    return strbuf.toString();
  }

  /**
   * Walks the superclass chain of the class named by obj, e.g. for C extends B it reads B's block
   * if B has a realid node, then continues with Object, and stops when getSuperclass returns null;
   * any exception ends the walk silently.
   */
  public void buildExtendedDocumentation(Object obj){
    try {
      Class cl = Class.forName(obj.toString()).getSuperclass();
      if(cl==null)return;
      String class_name = cl.getName();
      obj = realIDTable.get(class_name);
      if(obj!=null){
        buildDocumentationFor(obj);
      }
      buildExtendedDocumentation(class_name);
    }catch (Exception e){}
  }
  
  /**
   * A missing fragment yields an empty string, so an empty table renders bare names and texts.
   */
  public String getHTMLProperty(String key){
    Object prop = htmlProperteis.get(key);
    return prop==null?"":prop.toString();
  }
  public void setHTMLText(String str){
    DialogModule dm = (DialogModule)scotty.getModule(docViewDialogName);
    dm.callComponent("setHTMLText",str);
  }
}
