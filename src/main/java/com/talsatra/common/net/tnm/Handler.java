/*
 * Prints each URL it opens to standard output, then hands the URL to a new TnmURLConnection.
 */
package com.talsatra.common.net.tnm;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

  protected URLConnection openConnection(URL u) throws IOException {
    System.out.println("\n\nopenConnection:"+u);
    return new TnmURLConnection(u);
  }
}
