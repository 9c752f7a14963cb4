/*
 * Collects GraphNodes under unique names and writes them as a VCG text graph. Output is a header,
 * one node entry per distinct name, and one edge entry for each child link of each registered
 * node.
 */
package com.talsatra.common.tnmcore;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  Class to create VCG-files
*/
public class Graph implements MData{

   /**
    * Maps each node name to the first node registered under it.
    */
   private Hashtable nodes = new Hashtable();

   public Graph(){
   }

   /**
    * For a duplicate name, it returns the node already stored instead of the argument, so callers
    * should connect edges on the returned node.
    */
   public GraphNode addNode(GraphNode node){

      String name = node.getName();
      GraphNode n = (GraphNode)nodes.get(name);
      if(n==null){
         nodes.put(name,node);
         return node;
      }else return n;
   }

   public GraphNode findNode(String name){
      return (GraphNode)nodes.get(name);
   }

   public void createVCGFile(String file)throws Exception{
      java.io.FileWriter out = new java.io.FileWriter(file);
      try{
      // The file path doubles as the graph title, and names and labels are inserted between quotes
      // as they are.
      out.write("graph: { title: \""+file+"\" \nx: 30\ny: 30\ncolor: white\n");

      // Remembers which names have been written, so a node reached both as registered and as a
      // child is emitted once. Children never passed to addNode still get a node entry.
      Hashtable drawn = new Hashtable();

      // create nodes and edges
      Enumeration tenum = nodes.elements();
      while(tenum.hasMoreElements()){
         GraphNode node = (GraphNode)tenum.nextElement();
         String name = node.getName();
         String label = node.toString();
         if(drawn.get(name)==null){
            out.write("node: {title: \""+name+"\" label: \""+label+"\"}\n");
            drawn.put(name,node);
         }
         Vector childrens = node.childrens();
         int l = childrens.size();

         for(int i=0;i<l;i++){
            GraphNode on = (GraphNode)childrens.elementAt(i);
            String oname = on.getName();
            if(drawn.get(oname)==null){
               String olabel = on.toString();
               out.write("node: {title: \""+oname+"\" label: \""+olabel+"\"}\n");
               drawn.put(oname,on);
            }
            out.write("edge: { sourcename: \""+name+"\" targetname: \""+oname+"\"} \n");
         }
      }
      out.write("\n}\n");
      out.flush();
      }finally{
      // Closing in finally releases the file even when a write fails.
      out.close();
      }
   }
}
