/*
 * Tests MCommunicator with the servlet event "load", aimed by SETURL at a file: URI. When the file
 * holds a stored Configuration, that object is answered as "load.ok". When the file is missing,
 * COMMUNICATIONERROR fires instead, with a 500 ms timeout in one test and a timeout of "0" in the
 * other.
 */
package com.talsatra.common.net;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.BeanLayout;
import com.talsatra.common.tnmcore.Configuration;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** MCommunicator reading a zipped object from a file: target through a servlet event. */
class MCommunicatorTest {

    @Test
    @Timeout(30)
    void servletEventAnswersWithTheTargetsObjectOrAnError(@TempDir File dir) throws Exception {
        Configuration answer = new Configuration();
        answer.put("greeting", "hello");
        File file = new File(dir, "answer.conf");
        // Writes the object that the communicator should return. SETURL below points at this
        // file's URI.
        answer.storeConfiguration(file.getPath());
        MCommunicator comm = named(new MCommunicator(), "comm");
        comm.setServletEvents("load");
        comm.setTimeout("500");
        // The answer event is the servlet event name with ".ok" appended, so "load" answers on
        // "load.ok".
        BeanLayout l = new BeanLayout(comm).collect(comm, "load.ok", "ok").collect(comm, "COMMUNICATIONERROR", "error").run(dir);
        l.send("comm", "SETURL", file.toURI().toString());
        // Sending the servlet event name starts the request. The test never checks the "ping"
        // argument.
        l.send("comm", "load", "ping");
        assertEquals("hello", ((Configuration) l.out("ok")).get("greeting"));
        l.send("comm", "SETURL", new File(dir, "missing.conf").toURI().toString());
        l.send("comm", "load", "ping");
        // With a 500 ms timeout, the error text must contain TIMEOUT. The text is also passed as
        // the failure message.
        assertTrue(l.out("error").toString().contains("TIMEOUT"), l.out("error").toString());
    }

    /**
     * SEPARATE_THREAD lets JUnit fail the test at 30 s even if the code under test never returns.
     */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aMissingTargetWithoutTimeoutAnswersWithAnError(@TempDir File dir) throws Exception {
        MCommunicator comm = named(new MCommunicator(), "comm");
        comm.setServletEvents("load");
        comm.setTimeout("0");
        BeanLayout l = new BeanLayout(comm).collect(comm, "COMMUNICATIONERROR", "error").run(dir);
        l.send("comm", "SETURL", new File(dir, "missing.conf").toURI().toString());
        l.send("comm", "load", "ping");
        // With timeout "0", the test only requires that some error arrives, whatever its wording.
        assertNotNull(l.out("error"));
    }
}
