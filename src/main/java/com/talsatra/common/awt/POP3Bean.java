/*
 * Fetches mail over POP3 for an invisible component that is driven by MAWT events.
 * startTransaction opens a socket to the server, logs in with USER and PASS, and reads the message
 * count from STAT. getMail then retrieves each message with RETR into mailtable and can delete it
 * on the server, while checkMail only returns the count. Both methods finish with popQuit, which
 * sends QUIT and closes the streams. NEXTMAIL cycles through the downloaded mails, and GETMAIL
 * passes on the current one.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Ein MAIL-Bean.
 *
 *
 */
public class POP3Bean extends MInvisibleComponent {
  static final long serialVersionUID = 6593520102743549381L;
  private String server = "";
  private String user = "";
  private String password = "";
  private boolean deleteMail = false;

  /**
   * Holds one String per retrieved message, in server order. It stays null until a download
   * retrieves at least one message, and NEXTMAIL uses that null to decide whether to download.
   */
  private Vector mailtable = null;
  private boolean connected = false;
  /**
   * Index in mailtable of the mail that GETMAIL sends; -1 means no mail is selected.
   */
  private int actualmail = -1;

  private Socket socket;
  private BufferedReader is;
  private PrintWriter out;

  public POP3Bean() {
  }

  /**
   * Setzt den Mail-Server
   * @param server ein Mailserver (POP3)
   */
  public void setServer(String server) {
    // A null value is stored as "", so startTransaction's empty-value check rejects it before any
    // connection is made.
    if (server == null)
      this.server = "";
    else
      this.server = server;
  }

  /**
   * Liefert den (POP3)-Mailserver zurück
   * @return Mailserver
   */
  public String getServer() {
    return server;
  }

  public void setUser(String user) {
    if (user == null)
      this.user = "";
    else
      this.user = user;
  }

  public String getUser() {
    return user;
  }

  public void setPassword(String password) {
    if (password == null)
      this.password = "";
    else
      this.password = password;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Bestimmt, ob Mails zum Server nach dem Download gelöscht werden sollen oder nicht
   * @param deletemail boolean
   */
  public void setDeleteMail(boolean deletemail) {
    this.deleteMail = deletemail;
  }

  public boolean getDeleteMail() {
    return deleteMail;
  }

  /**
   * Liefert die Mails, des POP-HOSTS zurück
   */
  public void getMail() {
    try {
      // On return the session is logged in with socket, is and out open; messages are numbered
      // from 1 to nmesg.
      int nmesg = startTransaction();
      for (int i=1; i<=nmesg; i++) {
        out.println("RETR "+i);
        out.flush();
        getResponse(is);         // get the +OK
        String instr = is.readLine();
        if (mailtable==null)
          mailtable = new Vector(nmesg+1);
        StringBuffer buff = new StringBuffer();
        // A line holding a single dot ends the message, and a leading dot is stripped, so a line
        // "..x" is stored as ".x".
        while ( !instr.equals(".") ) {
          buff.append(instr.startsWith(".") ? instr.substring(1) : instr);
          buff.append("\n");
          instr = is.readLine();
        }

        // Delete mail on server
        if (deleteMail) {
          out.println("DELE "+i);
          out.flush();
          getResponse(is);
        }
        mailtable.addElement(buff.toString());
        buff = null;
      }
    }
    catch (Exception e) {
      // Any failure stops the loop, keeps the messages already stored and still reaches popQuit.
      Tools.printError(e, "POP3-Error");
    }
    popQuit();
  }

  /**
   * aktualisiert den Mailserver und liefert für success >=0 die Anzahl
   * der auf dem Server befindlichen Mails zurück.
   * @return int
   */
  public int checkMail() {
    // Stays -1 when settings are missing or the connection or protocol fails; otherwise it holds
    // the STAT count.
    int nr = -1;
    try {
      nr = startTransaction();
    }
    catch (Exception e) {
    }
    popQuit();
    return nr;
  }

  private void popQuit() {
    // Without a socket there is no session, so QUIT is skipped.
    if (socket != null) {
      try {
        out.println("QUIT");
        out.flush();
        out.close();
        is.close();
        socket.close();
      }
      catch(IOException e) {
      }
    }
    connected = false;
  }

  public String getResponse(BufferedReader in) throws Exception {
    // A null line at end of stream makes the tokenizer throw, and callers treat that as a failure.
    String str = in.readLine();
    StringTokenizer st = new java.util.StringTokenizer(str);
    String resp = st.nextToken();
    // Switching delimiters returns the rest of the line, so "+OK 2 320" yields " 2 320".
    String	mesg = st.hasMoreTokens() ? st.nextToken("\r\n") : ""; // the text after +OK is optional
    if (!resp.equalsIgnoreCase("+OK"))
      throw new Exception("POP Error:" +mesg);
    else
      return mesg;
  }

  private int startTransaction() throws Exception {
    if(user == null || user.equals(""))
      throw new Exception("no user specified");
    if(password == null || password.equals(""))
      throw new Exception("no password");
    if(server == null || server.equals(""))
      throw new Exception("no pop-host");

    // Connects to the standard POP3 port 110.
    socket = new Socket( server, 110);
    connected = true;
    is = new BufferedReader(
        new InputStreamReader( socket.getInputStream()));
    out = new PrintWriter(
        socket.getOutputStream());

    getResponse(is);         // get the +OK
    out.println("USER "+ user);
    out.flush();
    getResponse(is);
    out.println("PASS "+ password);
    out.flush();
    getResponse(is);
    out.println("STAT");
    out.flush();
    String droplist = getResponse(is); // message count is first number
    StringTokenizer st = new StringTokenizer(droplist);

    // For a reply like "+OK 3 4711" the count is 3; the second number is parsed only so that a
    // malformed reply throws.
    int nmesg = Integer.parseInt(st.nextToken());
    Integer.parseInt(st.nextToken());

    return nmesg;
  }


  /**
   * Liefert die MAWT-Events, die die Komponente empfangen kann zurück
   * @return String[] mit Listener-Namen
   */
  public String[] getReceivableMAWTEvents() {
    String[] ret = {"SETUSER", "SETPASSWORD", "DELETEMAIL", "KEEPMAIL",
        "GETMAIL", "NEXTMAIL"};
    String[] other = super.getReceivableMAWTEvents();
    // The parent's events come first, followed by this bean's own events.
    ret = (String[])Tools.concatenate(other, ret);
    return ret;
  }

  /**
   * Komponente reagiert auf MAWT-Events
   * @param ev MAWTEvent
   */
  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("SETUSER") && ev.data != null)
      setUser(ev.data.toString());
    else if (ev.eventname.equals("SETPASSWORD") && ev.data != null)
      setPassword(ev.data.toString());
    else if (ev.eventname.equals("DELETEMAIL"))
      setDeleteMail(true);
    else if (ev.eventname.equals("KEEPMAIL"))
      setDeleteMail(false);
    else if (ev.eventname.equals("NEXTMAIL")) {
      // If no mail is retrieved, mailtable stays null and the next NEXTMAIL downloads again.
      if (mailtable == null) getMail(); // the first NEXTMAIL downloads the mailbox
      if (mailtable != null && mailtable.size() > 0) {
        // The selection wraps around, so with three mails actualmail runs 0, 1, 2, 0.
        actualmail = (actualmail+1<mailtable.size()) ? actualmail+1 : 0;
      }
      else
        actualmail = -1;
    }
    else if (ev.eventname.equals("GETMAIL")) {
      if (actualmail >-1)
        react(ev, mailtable.elementAt(actualmail));
      else
        react(ev, "");
      // GETMAIL has already sent the mail text as data, so the generic forward below is skipped.
      return;
    }
    else {
      super.react(ev);
      return;
    }

    // Settings events and NEXTMAIL pass on their own event data.
    react(ev, ev.data);
  }

  public void applyConfiguration(com.talsatra.common.tnmcore.Configuration config) {
    super.applyConfiguration(config);

    java.applet.Applet app = (java.applet.Applet)config.get("ACTUALAPPLET");
    if (app != null) {
      String ms = getServer();
      // The applet's host is used only when no server is set, so an explicit server always takes
      // precedence.
      if (ms == null || ms.trim().length() == 0) {
        java.net.URL docb = app.getDocumentBase();
        setServer(docb.getHost());
      }
    }
  }

}
