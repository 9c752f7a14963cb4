/*
 * Sends each printed string to a URL instead of a stream: print(String) packs the text (and the
 * password, if given) into a Configuration and writes it to a URLConnection. The constructor
 * installs the writer as Tools.output, so Tools logging goes here. On failure the text goes to
 * System.err.
 */
package com.talsatra.common.tnmcore;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * PrintWriter that sends every printed message to a URL and registers
 * itself as the output of {@link Tools}.
 */
public class URLPrintWriter extends PrintWriter
{
  String url, passwd;
  boolean isPrinting;

  public URLPrintWriter(String url, String passwd) {
    super(new ByteArrayOutputStream(0));
    this.url = url;
    this.passwd = passwd;
    // The buffer is closed at once; text leaves only through the overridden print.
    close();
    Tools.output = this;
  }

  @Override
  public synchronized void print(String s) {
    // Stops re-entry when sending logs again; the catch covers Throwable, so the flag is always
    // reset.
    if (isPrinting == true) return;
    isPrinting = true;
    try {
      Configuration conf = new Configuration();
      conf.put("message",s);
      if (passwd != null)
        conf.put("passwd",passwd);
      URL local_url= new URL(url);
      URLConnection uc = local_url.openConnection();
      uc.setDoOutput(true);
      uc.setDoInput(true);
      uc.setUseCaches(false);
      if (Configuration.httpAuthorization != null)
              uc.setRequestProperty ("Authorization",Configuration.httpAuthorization);
      if(Configuration.httpUserAgent != null)
              uc.setRequestProperty("User-Agent", Configuration.httpUserAgent);
      conf.storeConfiguration(uc.getOutputStream());
      if (Configuration.lastException != null) {
          // Tools.output is cleared first, so this and later logs go to System.err.
          com.talsatra.common.tnmcore.Tools.output = null;
          Tools.printError(Configuration.lastException,"Can't send log to url '"+url+"'. Use console!");
          System.err.println(s);
      }
      // Opening the input stream completes the request; the reply is discarded.
      uc.getInputStream().close();
    } catch (Throwable e) {
      System.err.println("Can't send log to url '"+url+"': "+e);
      System.err.println(s);
    }
    isPrinting = false;
  }

}
