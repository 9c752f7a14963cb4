/*
 * Composes a mail message from stored header fields, an optional plain body and lists of extra
 * bodies, attachments and related parts, and sends it over a raw SMTP dialogue on port 25. Values
 * arrive through the setters, the append methods or the MAWT events handled in react, and sendMail
 * reads them all when it runs. sendMail opens one session per whitespace-separated recipient and
 * calls printBody, which nests multipart/mixed, multipart/alternative and multipart/related
 * sections around the stored parts. setMailBody and appendBody drop all extra bodies, so
 * appendNextBody calls must come after them.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;

import java.util.Base64;

public class SMTPBean extends MInvisibleComponent		
{

	static final long serialVersionUID = -9071750519292262745L;

	private String mailFrom = "";

	private String mailTo = "";

	private String mailSubject = "";

	private String mailBody = "";

	private String mailServer = "";

	private String mailOrganization = "";

	private String mailMimeType = "";

	/**
	 * MIME type used by later appendNextBody calls and by appendNextPart for non-Hashtable input;
	 * appendContentType changes it only when given a non-blank value.
	 */
	private transient String addOnMimeType;

	/**
	 * Each element is a 3-element array {mime type, text content, transfer-encoding header line or
	 * null}; being transient, this and the next two lists are null after deserialization.
	 */
	private transient Vector addOnMailBodies;

	/**
	 * Attachment and relation elements are 5-element arrays {mime type, text content,
	 * transfer-encoding header or null, filename, content id}.
	 */
	private transient Vector addOnMailAttachments;

	private transient Vector addOnMailRelations;

	public SMTPBean()
	{

	}

	public void setMailFrom(String from)
	{
		if (from != null)
			mailFrom = from;
		else
			mailFrom = "";
	}

	public String getMailFrom()
	{
		return mailFrom;
	}

	public void setMailOrganization(String organization)
	{
		if (organization != null)
			mailOrganization = organization;
		else
			mailOrganization = "";
	}

	public String getMailOrganization()
	{
		return mailOrganization;
	}

	public void setMailTo(String mailto)
	{
		if (mailto != null)
			mailTo = mailto;
		else
			mailTo = "";
	}

	public String getMailTo()
	{
		return mailTo;
	}

	public void setMailSubject(String subject)
	{
		if (subject != null)
			mailSubject = subject;
		else
			mailSubject = "";
	}

	public String getMailSubject()
	{
		return mailSubject;
	}

	public void setMailBody(String body)
	{
		// Clearing here means any extra bodies added before a new plain body, or before
		// appendBody, are lost.
		addOnMailBodies = null;
		if (body != null)
			mailBody = body;
		else
			mailBody = "";
	}

	public String getMailBody()
	{
		return mailBody;
	}

	public void setMailMimeType(String mimeType)
	{
		if (mimeType != null)
			mailMimeType = mimeType;
		else
			mailMimeType = "";
	}

	public String getMailMimeType()
	{
		return mailMimeType;
	}

	public void setMailServer(String server)
	{
		if (server != null)
			mailServer = server;
		else
			mailServer = "";
	}

	public String getMailServer()
	{
		return mailServer;
	}

	// line breaks would end an SMTP command or header line early
	private static String headerValue(Object value)
	{
		return String.valueOf(value).replace('\r', ' ').replace('\n', ' ');
	}

	// lines end with CRLF, and a line starting with a dot gets a second one, as SMTP requires
	private static String dotStuff(Object content)
	{
		// CRLF is first folded to LF so it is not doubled; for example "a\n.b" becomes "a\r\n.b"
		// and then "a\r\n..b".
		String text = String.valueOf(content).replace("\r\n", "\n").replace("\n", "\r\n");
		if (text.startsWith("."))
			text = "." + text;
		return text.replace("\n.", "\n..");
	}

	// an SMTP reply is accepted if it has a text part and a 2xx or 3xx code
	private boolean answerOK(String answer)
	{
		// For example "250 OK" and "354 go ahead" pass, "550 denied" fails on its code, and a bare
		// "250" fails for lacking a space.
		int i = answer.indexOf(" ");
		if (i == -1)
			return false;

		char c = answer.charAt(0);
		if (!((c == '2') || (c == '3')))
			return false;

		return true;
	}

	public void sendMail()
	{
		Socket s = null;
		// Default delimiters split on whitespace, so "a@x b@y" gives two complete SMTP sessions; a
		// failure for one recipient is reported and the loop goes on to the next.
		StringTokenizer st = new StringTokenizer(mailTo);
		while (st.hasMoreTokens()) {
			try {
				String recipient = st.nextToken();
				try {
					s = new Socket(mailServer, 25);
				} catch (Throwable exc) {
					// If the configured server cannot be reached, the host of the applet stored
					// under "ACTUALAPPLET" is tried; if that fails too, s stays null, the next
					// step throws, and the outer catch reports it.
					try {
						Applet app = (Applet) getActualConfiguration().get(
								"ACTUALAPPLET");
						java.net.URL document_base = app.getDocumentBase();
						s = new Socket(document_base.getHost(), 25);
					} catch (Throwable exc2) {
						s = null;
					}
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(
						s.getInputStream()));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(s
						.getOutputStream())) {
					// PrintWriter.println(String) ends by calling println(), so this override
					// makes every println in the session end lines with CRLF, whatever the
					// platform separator is.
					public void println() { print("\r\n"); } // SMTP lines end with CRLF
				};

				// The server greeting must be read before HELO is sent.
				if (!answerOK(in.readLine()))
					throw new IOException("can't connect to " + mailServer);

				String n;
				try {
					InetAddress addr;
					addr = InetAddress.getLocalHost();
					n = addr.getHostName();
					out.print("HELO " + n + "\r\n");
				} catch (java.net.UnknownHostException e) {
					// When the local host name cannot be resolved, HELO is sent with a fixed name
					// so the dialogue can go on.
					out.print("HELO xxxxxxx\r\n");
				}
				out.flush();
				if (!answerOK(in.readLine()))
					throw new IOException("HELO not possible");

				out.println("MAIL From:<" + headerValue(mailFrom) + ">");
				out.flush();
				if (!answerOK(in.readLine()))
					throw new IOException("FROM not possible");

				out.println("RCPT To:<" + recipient + ">");
				out.flush();
				if (!answerOK(in.readLine()))
					throw new IOException("TO not possible");

				out.println("DATA");
				out.flush();
				if (!answerOK(in.readLine()))
					throw new IOException("DATA not possible");

				// Header lines sent after DATA belong to the message itself; printBody adds the
				// Content-Type headers and the blank line before the content.
				out.println("Date: " + (new Date().toString()));
				out.println("From: " + headerValue(mailFrom));
				out.println("To: " + recipient);
				if ((mailOrganization != null)
						&& (mailOrganization.trim().length() > 0))
					out.println("Organization: " + headerValue(mailOrganization));
				out.println("X-Mailer: Mailer - www.mailer.example");
				out.println("Subject: " + headerValue(mailSubject));
				printBody(out);
				// A lone dot ends the DATA section; dotStuff has already doubled any leading dots
				// in the content so that it cannot end early.
				out.println(".");
				out.flush();
				if (!answerOK(in.readLine()))
					throw new IOException("BODY not possible");

				// The reply to QUIT is not read; the streams and socket are closed right after.
				out.println("QUIT");
				out.flush();

				in.close();
				out.close();
				s.close();
			} catch (Exception e) {
				Tools.printError(this, e.toString());
			} finally {
				// Closes the socket when a step threw before the normal close; closing a socket
				// that is already closed has no effect.
				try {
					if (s != null)
						s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void appendBody(Object data)
	{
		if (data == null)
			return;

		Object[] d;
		// A non-array value is wrapped as one element; array elements are joined with "\n" and
		// added directly after the existing body, with no separator in between.
		if (!data.getClass().isArray()) {
			d = new Object[1];
			d[0] = data;
		} else
			d = (Object[]) data;

		setMailBody(mailBody + Tools.arrayToString(d, "\n"));
	}

	public void appendContentType(String ctype)
	{
		if (ctype != null)
			ctype = ctype.trim();

		if (ctype != null && ctype.length() > 0)
			addOnMimeType = ctype;
	}

	public void appendNextBody(Object obj)
	{
		Object[] el = new Object[3];
		el[0] = addOnMimeType;
		// Byte arrays are sent base64 encoded with a matching header; other objects are sent as
		// their toString text, and printBody then declares them 8bit.
		if (obj instanceof byte[]) {
			el[1] = encodeBase64((byte[]) obj);
			el[2] = "Content-Transfer-Encoding: base64";
		} else {
			el[1] = obj.toString();
			el[2] = null;
		}
		if (addOnMailBodies == null)
			addOnMailBodies = new Vector();

		addOnMailBodies.addElement(el);
	}

	public void appendNextAttachment(Object obj)
	{
		if (addOnMailAttachments == null)
			addOnMailAttachments = new Vector();

		appendNextPart(obj, addOnMailAttachments);
	}

	public void appendNextRelation(Object obj)
	{
		if (addOnMailRelations == null)
			addOnMailRelations = new Vector();

		appendNextPart(obj, addOnMailRelations);
	}

	public void appendNextPart(Object obj, Vector addOnVector)
	{
		Object[] el = new Object[5];

		// A Hashtable supplies the part through its keys "mime", "content", "filename" and
		// "contentid"; any other object becomes the content, with the current add-on type and the
		// filename "file.dat".
		if (obj instanceof Hashtable) {
			el[0] = ((Hashtable) obj).get("mime");
			el[1] = ((Hashtable) obj).get("content");
			el[3] = ((Hashtable) obj).get("filename");
			el[4] = ((Hashtable) obj).get("contentid");
		} else {
			el[0] = addOnMimeType;
			el[1] = obj;
			el[3] = "file.dat";
		}

		if (el[1] instanceof byte[]) {
			el[1] = encodeBase64((byte[]) el[1]);
			try {
				// The encoded text is decoded again and its byte length is printed to standard
				// output; an exception there is only printed, and the part is still added.
				System.out.println(Base64.getMimeDecoder()
						.decode((String) el[1]).length);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			el[2] = "Content-Transfer-Encoding: base64";
		} else if (el[1] == null) {
			el[1] = "";
			el[2] = null;
		} else {
			el[1] = el[1].toString();
			el[2] = null;
		}

		addOnVector.addElement(el);
	}

	public void printBody(PrintWriter out)
	{
		// Each call generates fresh random boundaries, so the mixed and alternative delimiters
		// differ from each other and from any related boundary.
		String boundary = generateBoundary();
		String mixed_boundary = generateBoundary();

		// print mixed opener
		if (addOnMailAttachments != null) {
			// The mixed wrapper is opened whenever the attachment list exists, even if it is
			// empty.
			out.println("Content-Type: multipart/mixed;");
			out.println(" boundary=\"" + mixed_boundary + "\"");
			out.println();
			out.println("This is a multi-part message in MIME format.");
			out.println("--" + mixed_boundary);
		}

		// print multi-begin
		boolean have_no_body = (mailBody == null) || (mailBody.length() == 0);
		// Worked cases: an empty body with two extra bodies gives a count of 1, so there is an
		// alternative wrapper and extra body 0 comes first; an empty body with one extra body
		// gives 0, so that body is the only part; an empty body with no extra bodies gives -1, so
		// the empty plain body is printed; the body "hi" with one extra body gives 1, so "hi"
		// comes first.
		int addon_bodies_count = 0;
		if (addOnMailBodies != null)
			addon_bodies_count = addOnMailBodies.size();
		if (have_no_body)
			addon_bodies_count--;

		if (addon_bodies_count > 0) {
			out.println("MIME-Version: 1.0");
			out.println("Content-Type: multipart/alternative;");
			out.println(" boundary=\"" + boundary + "\"");
			out.println();
			out.println();
			out.println("--" + boundary);
		}

		// print first part
		if (have_no_body && addon_bodies_count > -1) // first addon body is first part
			printBody(out, (Object[]) addOnMailBodies.elementAt(0));
		else
			printBody(out, new Object[] { mailMimeType, mailBody, null });

		// print addon parts
		if (addon_bodies_count > 0) {
			int i;
			for (i = 0; i < addOnMailBodies.size(); i++) {
				// Skips extra body 0 when it was already printed as the first part.
				if (i != 0 || !have_no_body) {
					out.println();
					out.println("--" + boundary);
					printBody(out, (Object[]) addOnMailBodies.elementAt(i));
				}
			}

			// print multi-end
			out.println("--" + boundary + "--");
		}

		// print addon attachments
		if (addOnMailAttachments != null) {
			int i;
			for (i = 0; i < addOnMailAttachments.size(); i++) {
				out.println();
				out.println("--" + mixed_boundary);
				printAttachment(out,
						(Object[]) addOnMailAttachments.elementAt(i));
			}

			// print mixed closer
			out.println("--" + mixed_boundary + "--");
		}
	}

	public void printBody(PrintWriter out, Object[] data)
	{
		// A blank or null type becomes null, and then no Content-Type line is written.
		String mime = (String) data[0];
		if (mime != null) {
			mime = mime.trim();
			if (mime.length() == 0)
				mime = null;
		}

		// send multi begin
		String rel_boundary = generateBoundary();
		// Only a part whose trimmed type equals "text/html" exactly gets a related wrapper, and
		// every such part repeats all related parts inside its own wrapper.
		if ((addOnMailRelations != null) && ("text/html".equals(mime))) {
			out.println("Content-Type: multipart/related;");
			out.println(" boundary=\"" + rel_boundary + "\"");
			out.println();
			out.println();
			out.println("--" + rel_boundary);
		} else
			rel_boundary = null;

		if (mime != null)
			out.println("Content-Type: " + headerValue(mime));
		// data[2] carries the base64 header line for byte content; all other content is declared
		// 8bit.
		if (data[2] != null)
			out.println(data[2]);
		else
			out.println("Content-Transfer-Encoding: 8bit");
		out.println();
		out.println(dotStuff(data[1]));

		// print relations and rel closer
		if (rel_boundary != null) {
			int i;
			for (i = 0; i < addOnMailRelations.size(); i++) {
				out.println();
				out.println("--" + rel_boundary);
				printAttachment(out,
						(Object[]) addOnMailRelations.elementAt(i));
			}

			// print relation closer
			out.println("--" + rel_boundary + "--");
		}
	}

	public void printAttachment(PrintWriter out, Object[] data)
	{
		String mime = (String) data[0];
		if (mime != null) {
			mime = mime.trim();
			if (mime.length() == 0)
				mime = null;
		}

		// The name parameter is written only when a type is present; a null filename or content id
		// prints as "null" through String.valueOf.
		if (mime != null) {
			out.println("Content-Type: " + headerValue(mime) + ";");
			out.println(" name=\"" + headerValue(data[3]) + "\"");
		}
		if (data[2] != null)
			out.println(data[2]);
		out.println("Content-Disposition: inline;");
		out.println(" filename=\"" + headerValue(data[3]) + "\"");
		// Content-ID is written in angle brackets only when a content id was given.
		if (data[4] != null)
			out.println("Content-ID: <" + headerValue(data[4]) + ">");
		out.println();
		out.println(dotStuff(data[1]));
	}

	/**
	 * A fixed prefix plus a random UUID, e.g.
	 * "------------EXAMPLE_MAILPART_123e4567-e89b-12d3-a456-426614174000".
	 */
	public String generateBoundary()
	{
		return "------------" + "EXAMPLE_MAILPART_"
				+ UUID.randomUUID().toString();
	}

	public String encodeBase64(byte[] data)
	{
		// Input is cut into 57-byte chunks, each of which encodes to one 76-character line; for
		// 130 bytes this gives two full chunks and a 16-byte rest that encodes to 24 characters.
		// Lines are joined with "\n", which dotStuff turns into CRLF, and an empty array yields
		// "".
		int len = data.length / 57;
		byte[] tmp = new byte[57];
		StringBuffer strbuf = new StringBuffer();

		int i;
		for (i = 0; i < len; i++) {
			if (i > 0)
				strbuf.append("\n");
			System.arraycopy(data, i * 57, tmp, 0, 57);
			strbuf.append(Base64.getEncoder().encodeToString(tmp));
		}

		int diff = data.length - len * 57;
		if (diff > 0) {
			if (strbuf.length() > 0)
				strbuf.append("\n");
			tmp = new byte[diff];
			System.arraycopy(data, len * 57, tmp, 0, diff);
			strbuf.append(Base64.getEncoder().encodeToString(tmp));
		}

		return strbuf.toString();
	}

	// MAWT-IMPLEMENTATION

	public String[] getReceivableMAWTEvents()
	{
		// Names handled here are added after those of the superclass.
		String[] ret = { "SETRECIEPIENT", "SETSENDER", "SETSUBJECT",
				"SETBODY", "APPENDBODY", "SENDMAIL", "SETSMTPSERVER",
				"SETORGANIZATION", "SETMIMETYPE", "APPENDCONTENTTYPE",
				"APPENDNEXTBODY", "APPENDNEXTATTACHMENT",
				"APPENDNEXTATRELATION" };

		String[] other = super.getReceivableMAWTEvents();
		ret = (String[]) Tools.concatenate(other, ret);

		return ret;
	}

	public void react(MAWTEvent ev)
	{
		// Most events need non-null data; APPENDBODY ignores null and SENDMAIL uses none. Handled
		// events are passed on to react(ev, ev.data), while unknown names go to the superclass
		// only.
		if (ev.eventname.equals("SETRECIEPIENT") && ev.data != null)
			setMailTo(ev.data.toString());
		else if (ev.eventname.equals("SETSENDER") && ev.data != null)
			setMailFrom(ev.data.toString());
		else if (ev.eventname.equals("SETSUBJECT") && ev.data != null)
			setMailSubject(ev.data.toString());
		else if (ev.eventname.equals("SETBODY") && ev.data != null)
			setMailBody(ev.data.toString());
		else if (ev.eventname.equals("SETSMTPSERVER") && ev.data != null)
			setMailServer(ev.data.toString());
		else if (ev.eventname.equals("SETORGANIZATION") && ev.data != null)
			setMailOrganization(ev.data.toString());
		else if (ev.eventname.equals("SETMIMETYPE") && ev.data != null)
			setMailMimeType(ev.data.toString());
		else if (ev.eventname.equals("APPENDCONTENTTYPE") && ev.data != null)
			appendContentType(ev.data.toString());
		else if (ev.eventname.equals("APPENDNEXTBODY") && ev.data != null)
			appendNextBody(ev.data);
		else if (ev.eventname.equals("APPENDNEXTATTACHMENT") && ev.data != null)
			appendNextAttachment(ev.data);
		else if (ev.eventname.equals("APPENDNEXTATRELATION") && ev.data != null)
			appendNextRelation(ev.data);
		else if (ev.eventname.equals("APPENDBODY"))
			appendBody(ev.data);
		else if (ev.eventname.equals("SENDMAIL"))
			sendMail();
		else {
			super.react(ev);
			return;
		}

		react(ev, ev.data);
	}

	// add-ons according to Configuration

	public void applyConfiguration(Configuration config)
	{
		// The superclass configuration is applied first; the applet's document base host then
		// fills in the mail server only when none has been set.
		super.applyConfiguration(config);
		Applet app = (Applet) config.get("ACTUALAPPLET");
		if (app != null) {
			String ms = getMailServer();
			if ((ms == null) || (ms.trim().length() == 0))
				setMailServer(app.getDocumentBase().getHost());
		}
	}

}
