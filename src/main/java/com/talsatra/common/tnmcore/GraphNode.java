/*
 * A named graph vertex that keeps an ordered list of child nodes, which Graph walks to write
 * edges.
 */
package com.talsatra.common.tnmcore;

import java.util.Vector;

/**
  Class to describe a Node in a graphical representation
*/
public class GraphNode implements MData{

   private String name;
   private Vector childrens = new Vector();

   public GraphNode(String name){
      this.name = name;
   }

   /**
    * contains() uses equals, which this class inherits from Object, so two distinct nodes with the
    * same name can both be added.
    */
   public void connectTo(GraphNode node){
      if(!childrens.contains(node))
         childrens.addElement(node);
   }

   public String getName(){return name;}

   public String toString(){return name;}

   /**
    * Returns the live list, so callers' changes alter the node.
    */
   public Vector childrens(){return childrens;}
}
