/*
 * Runs SMTPBean and POP3Bean inside a BeanLayout against a GreenMail server and checks the mails
 * they send and read back. Each test starts the server, configures the beans through events sent
 * by name, then stops the server in a finally block so the ports are free for the next test. The
 * first test covers refused calls, two mails and a base64 attachment. The second covers body lines
 * that start with a dot.
 */
package com.talsatra.common.awt;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.util.Base64;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** SMTPBean and POP3Bean against a real mail server on this machine (ports 25 and 110 are fixed in the beans). */
class MailBeansTest {

    /** A mail server on the beans' fixed ports, with the mailbox of bob. */
    private static GreenMail startServer() {
        GreenMail server = new GreenMail(new ServerSetup[] {
            new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(110, "localhost", ServerSetup.PROTOCOL_POP3)});
        server.start();
        // Creates the mailbox bob@localhost with login bob and password secret, which the POP3
        // side sends later.
        server.setUser("bob@localhost", "bob", "secret");
        return server;
    }

    @Test
    @Timeout(60)
    void twoMailsOneWithAttachmentAreSentAndReadBackOneByOne(@TempDir File dir) throws Exception {
        GreenMail server = startServer();
        try {
            POP3Bean pop = named(new POP3Bean(), "pop");
            pop.setServer("localhost");
            // collect routes the bean's GETMAIL output to the slot "mail", which l.out reads back
            // after the event has run.
            BeanLayout l = new BeanLayout(named(new SMTPBean(), "smtp"), pop).collect(pop, "GETMAIL", "mail").run(dir);
            l.send("pop", "NEXTMAIL", null); // no user yet: the download is refused, nothing is read
            // With nothing downloaded, GETMAIL answers an empty string rather than null.
            assertEquals("", l.send("pop", "GETMAIL", null));

            l.send("smtp", "SETSMTPSERVER", "localhost");
            l.send("smtp", "SETSENDER", "ann@localhost");
            l.send("smtp", "SENDMAIL", null); // no recipient: nothing is sent
            l.send("smtp", "SETRECIEPIENT", "bob@localhost");
            l.send("smtp", "SETSUBJECT", "First");
            l.send("smtp", "SETBODY", "Hello Bob");
            l.send("smtp", "SENDMAIL", null);
            l.send("smtp", "SETSUBJECT", "Second");
            // An attachment is a Hashtable with mime, filename and content; the content here is
            // 100 bytes, "0123456789" ten times.
            Hashtable file = new Hashtable();
            file.put("mime", "application/octet-stream");
            file.put("filename", "data.bin");
            file.put("content", "0123456789".repeat(10).getBytes());
            l.send("smtp", "APPENDNEXTATTACHMENT", file);
            l.send("smtp", "SENDMAIL", null);
            // Exactly two mails arrive, so the SENDMAIL sent before any recipient was set produced
            // none.
            assertEquals(2, server.getReceivedMessages().length);

            l.send("pop", "SETUSER", "bob");
            l.send("pop", "SETPASSWORD", "secret");
            l.send("pop", "NEXTMAIL", null);
            l.send("pop", "GETMAIL", null);
            // The first mail is read through the collected output, the second through send's
            // return value, so both paths are checked.
            String first = (String) l.out("mail");
            l.send("pop", "NEXTMAIL", null);
            String second = (String) l.send("pop", "GETMAIL", null);
            assertTrue(first.contains("Subject: First") && first.contains("Hello Bob"), first);
            assertTrue(second.contains("Subject: Second") && second.contains("filename=\"data.bin\""), second);
            // The attachment's base64 text runs from the first blank line after the filename
            // header up to the final boundary line beginning with "\n--".
            String b64 = second.substring(second.indexOf("\n\n", second.indexOf("data.bin")) + 2, second.lastIndexOf("\n--"));
            // The MIME decoder ignores the line breaks that split base64 text in a mail.
            assertEquals("0123456789".repeat(10), new String(Base64.getMimeDecoder().decode(b64)));
        } finally {
            server.stop();
        }
    }

    @Test
    @Timeout(60)
    void bodyLinesWithADotArriveUnchanged(@TempDir File dir) throws Exception {
        GreenMail server = startServer();
        try {
            POP3Bean pop = named(new POP3Bean(), "pop");
            pop.setServer("localhost");
            BeanLayout l = new BeanLayout(named(new SMTPBean(), "smtp"), pop).run(dir);
            l.send("smtp", "SETSMTPSERVER", "localhost");
            l.send("smtp", "SETSENDER", "ann@localhost");
            l.send("smtp", "SETRECIEPIENT", "bob@localhost");
            // A line of ".profile" and a line holding only "." would be read by an SMTP server as
            // escaped or as the end of the data unless the sender dot-stuffs them.
            l.send("smtp", "SETBODY", "Files:\r\n.profile\r\n.\r\nThat is all.");
            l.send("smtp", "SENDMAIL", null);
            l.send("pop", "SETUSER", "bob");
            l.send("pop", "SETPASSWORD", "secret");
            l.send("pop", "NEXTMAIL", null);
            String mail = (String) l.send("pop", "GETMAIL", null);
            // The body comes back with LF line ends, and both dot lines unchanged.
            assertTrue(mail.contains("Files:\n.profile\n.\nThat is all."), mail);
        } finally {
            server.stop();
        }
    }
}
