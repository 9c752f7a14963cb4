package com.talsatra.xml;

import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MLMatcher
{

  public MLMatcher()
  {
  }

  public Hashtable match(MLNode template, MLNode data)
  {
    // Starts with an empty result table.
    return match(template, data, new Hashtable());
  }

  /**
   * The children of template and data are compared, and each matching pair in turn. values is the
   * result table of the bindings ($-variable name without '$' to the data's name or value),
   * returned unchanged when either side has no children.
   */
  protected Hashtable match(MLNode template, MLNode data, Hashtable values)
  {

    Vector tchildren = template.getChildNodes();
    Vector dchildren = data.getChildNodes();

    // Nothing to compare, return values
    if ((dchildren == null) || (tchildren == null))
    {
      return values;
    }
    int dlen = dchildren.size();
    int tlen = tchildren.size();

    // Create a hashtable to find all objects which are possible to match
    Hashtable dtags = new Hashtable();
    // Data children are grouped by node name, keeping duplicates in document order, so each
    // template child can be checked against all data nodes of the same name.
    for (int i = 0; i < dlen; i++)
    {

      // Create a new list if no list was available
      MLNode dnode = (MLNode) (dchildren.elementAt(i));
      Vector v = (Vector) dtags.get(dnode.getNodeName());
      if (v == null)
      {
        dtags.put(dnode.getNodeName(), v = new Vector());
      }

      // Add current element to the to list
      v.addElement(dnode);
    }

    // Now go through the template
    for (int i = 0; i < tlen; i++)
    {

      // Check for all possible nodes in the data tree
      MLNode tnode = (MLNode) (tchildren.elementAt(i));
      String tnode_name = tnode.getNodeName();
      Vector dnodes = (Vector) (dtags.get(tnode_name));
      if (dnodes != null)
      {

        // Found at least one tag, get the attributes of the template node
        Hashtable tattrib = tnode.getAttributes();

        // Setup all variables which must be matched
        Vector tanames[] =
          { new Vector(), new Vector(), new Vector(), new Vector() };

        // Separated the given template tags into the four vectors
        if (tattrib != null)
        {
          Enumeration keys = tattrib.keys();
          while (keys.hasMoreElements())
          {
            String key = (String) (keys.nextElement());
            String value = (String) (tattrib.get(key));
            if (key.startsWith("$"))
            {
              if (value.startsWith("$"))
              {
                tanames[3].addElement(key);
              }
              else
              {
                tanames[2].addElement(key);
              }
            }
            else
            {
              if (value.startsWith("$"))
              {
                tanames[1].addElement(key);
              }
              else
              {
                tanames[0].addElement(key);
              }
            }
          }
        }

        // Go through all data nodes with the same name, the first one that matches binds
        int dlen2 = dnodes.size();
        for (int j = 0; j < dlen2; j++)
        {
          MLNode dnode = (MLNode) dnodes.elementAt(j);
          Hashtable bound = matchAttributes(tattrib, tanames, dnode.getAttributes());
          if (bound != null)
          {
            values.putAll(bound);
            match(tnode, dnode, values);
            break;
          }
        }

      }

    }
    return values;
  }

  /**
   * Matches the data attributes against the four lists: [0] name and value equal, [1] name equal,
   * $value bound to the data value, [2] value equal, $name bound to the data name, [3] $name and
   * $value bound to a data attribute the other lists left. Each data attribute is used once.
   * 
   * @return the bindings, or null if the data node does not match
   */
  protected Hashtable matchAttributes(Hashtable tattrib, Vector tanames[], Hashtable dattrib)
  {
    Hashtable bound = new Hashtable();
    Hashtable rest = (dattrib == null) ? new Hashtable() : (Hashtable) dattrib.clone();
    for (int l = 0; l < 4; l++)
    {
      for (int k = 0; k < tanames[l].size(); k++)
      {
        String key = (String) tanames[l].elementAt(k);
        String value = (String) tattrib.get(key);
        String dkey = null;
        if (l < 2)
        {
          dkey = rest.containsKey(key) ? key : null;
        }
        else
        {
          Enumeration dkeys = rest.keys();
          while ((dkey == null) && dkeys.hasMoreElements())
          {
            String name = (String) dkeys.nextElement();
            if ((l == 3) || value.equals(rest.get(name)))
            {
              dkey = name;
            }
          }
        }
        if ((dkey == null) || ((l == 0) && !value.equals(rest.get(dkey))))
        {
          return null;
        }
        String dvalue = (String) rest.remove(dkey);
        if (l >= 2)
        {
          bound.put(key.substring(1), dkey);
        }
        if ((l == 1) || (l == 3))
        {
          bound.put(value.substring(1), dvalue);
        }
      }
    }
    return bound;
  }

  public static void main(String[] argv)
  {

    // Expects exactly two arguments, a template file and a data file; the result is printed to
    // standard error.
    if (argv.length != 2)
    {
      System.err.println("Usage: MLMatcher template.xml data.xml");
    }
    else
    {
      try
      {
        FileReader f;
        MLNode template;

        f = new FileReader(argv[0]);
        System.out.println("Parsing " + argv[0]);
        template = MLNode.parseInput(f, null, argv[0]);
        f.close();

        f = new FileReader(argv[1]);
        System.out.println("Parsing " + argv[1]);
        MLNode data = MLNode.parseInput(f, null, argv[1]);
        f.close();

        MLMatcher mlm = new MLMatcher();
        System.err.println(mlm.match(template, data));

      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }
    }

  }

}
