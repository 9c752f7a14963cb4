package com.talsatra.xml;

import java.util.Hashtable;

/**
 * An interface for a codevalue resolver using xml nodes.
 */
public interface MLDataExchange
{

  /**
   * Initializes this the resolver. Use it to prepare the retrieving.
   * 
   * @param table
   *          the settings
   */
  public void initialize(Hashtable table);

  /**
   * Requests all additional data.
   * 
   * @param query
   *          the request in a xml dom node
   * @return the response in a xml dom node. Otherwise null if no data available.
   */
  public MLNode requestData(MLNode query);

}
