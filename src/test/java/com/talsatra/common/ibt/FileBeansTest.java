/*
 * Runs the file-related beans, ZIPBean, FileBean, MFileRepository and ExecBean, each inside a
 * BeanLayout rooted at a temporary directory, and checks the files, values and errors they
 * produce. Beans are driven by events sent by name, and their ERROR output is collected where a
 * test expects a failure. Helpers read a file into a string and build a small zip in memory.
 */
package com.talsatra.common.ibt;

import static com.talsatra.common.awt.BeanLayout.named;
import static com.talsatra.common.ibt.IbtBeansTest.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.BeanLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The beans of common/ibt that work on files and programs. */
class FileBeansTest {

    @TempDir
    File dir;

    /**
     * Decodes with the platform default charset, which is enough for the ASCII contents written
     * here.
     */
    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** A zip whose one entry, a.txt, holds "alpha". */
    static byte[] zipOfAlpha() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so the bytes are only
        // complete after the try block.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("a.txt"));
            z.write("alpha".getBytes());
        }
        return zip.toByteArray();
    }

    @Test
    void zipBeanPacksAndUnpacksTwoFiles() throws Exception {
        File out = new File(dir, "out");
        BeanLayout l = new BeanLayout(named(new ZIPBean(), "zip")).run(dir);
        // The target directory is set before CREATEZIPFILE, so two.zip is created inside dir.
        l.send("zip", "SetTargetDirectory", dir.getPath());
        l.send("zip", "CREATEZIPFILE", "two.zip");
        l.send("zip", "CREATEENTRY", "a.txt");
        l.send("zip", "WRITEENTRY", "alpha");
        l.send("zip", "CREATEENTRY", "sub/b.txt");
        l.send("zip", "WRITEENTRY", "beta");
        l.send("zip", "CloseZIPFile", null);
        Files.writeString(new File(dir, "plain.txt").toPath(), "no zip");
        // A file that is not a zip yields null instead of an entry list.
        assertNull(l.send("zip", "SetZIPFile", new File(dir, "plain.txt").getPath()));
        // A valid zip answers with its entry names joined by newlines, in stored order.
        assertEquals("a.txt\nsub/b.txt", l.send("zip", "SetZIPFile", new File(dir, "two.zip").getPath()));
        l.send("zip", "SetTargetDirectory", out.getPath());
        // Each ExtractNextEntry writes one entry under the current target directory, creating the
        // sub directory for sub/b.txt.
        l.send("zip", "ExtractNextEntry", null);
        l.send("zip", "ExtractNextEntry", null);
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "sub/b.txt")));
    }

    @Test
    void zipBeanExtractsANamedEntryInLowPriorityMode() throws Exception {
        ZIPBean zb = named(new ZIPBean(), "zip");
        zb.setLowPriorityMode(true);
        BeanLayout l = new BeanLayout(zb).run(dir);
        l.send("zip", "SETZIPPEDDATA", zipOfAlpha());
        int priority = Thread.currentThread().getPriority();
        // Text extraction ends with the platform line separator, and low priority mode must leave
        // the caller's thread priority as it was.
        assertEquals("alpha" + System.lineSeparator(), l.send("zip", "ExtractEntryTextData", "a.txt"));
        assertEquals(priority, Thread.currentThread().getPriority());
    }

    @Test
    @Timeout(30)
    void fileBeanWritesAfterTheLockIsGoneAndReadsBack() throws Exception {
        File f = new File(dir, "notes.txt");
        FileBean fb = named(new FileBean(), "file");
        BeanLayout l = new BeanLayout(fb).collect(fb, "ERROR", "error").run(dir);
        l.send("file", "setFilename", f.getPath());
        l.send("file", "setCurrentMode", "CREATE FILE");
        File lock = new File(f.getPath() + ".lock");
        // A fresh lock file makes the writer wait, so the write runs on its own thread while the
        // test holds the lock.
        Files.writeString(lock.toPath(), "LOCK");
        Thread writer = new Thread(() -> l.send("file", "AccessFile", "one\ntwo"));
        writer.start();
        Thread.sleep(500);
        // Half a second later the file is still missing, which shows the writer is blocked by the
        // lock.
        assertFalse(f.exists());
        lock.delete();
        writer.join();
        // After the write the bean removes the lock it took itself.
        assertFalse(lock.exists());
        l.send("file", "setCurrentMode", "READ FILE");
        // READ FILE ends every line with "\n", including the last.
        assertEquals("one\ntwo\n", l.send("file", "AccessFile", null));
        l.send("file", "setFilename", new File(dir, "none/x").getPath());
        l.send("file", "setCurrentMode", "LIST DIRECTORY");
        l.send("file", "AccessFile", null);
        // Listing a directory that does not exist reports "file not found" through ERROR.
        assertTrue(l.out("error").toString().contains("file not found"), l.out("error").toString());
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void fileBeanTakesOverALockLeftFromAnEarlierRun() throws Exception {
        File f = new File(dir, "notes.txt");
        File lock = new File(f.getPath() + ".lock");
        Files.writeString(lock.toPath(), "LOCK");
        // The lock is dated one hour back, old enough for the bean to treat it as left over and
        // take it.
        lock.setLastModified(System.currentTimeMillis() - 3600000);
        BeanLayout l = new BeanLayout(named(new FileBean(), "file")).run(dir);
        l.send("file", "setFilename", f.getPath());
        l.send("file", "setCurrentMode", "CREATE FILE");
        l.send("file", "AccessFile", "one");
        assertEquals("one\n", read(f));
        assertFalse(lock.exists());
    }

    @Test
    void fileRepositoryStoresVersionsAndRefusesPathsOutsideItsRoot() {
        MFileRepository repo = named(new MFileRepository(), "repo");
        BeanLayout l = new BeanLayout(repo).collect(repo, "ERROR", "error").run(dir);
        l.send("repo", "SETREPOSITORYROOT", dir.getPath());
        l.send("repo", "STOREENTRY", table("filename", "docs/a.txt", "data", "first", "mime", "text/plain"));
        // Storing the same filename again does not overwrite; the second version is saved as
        // docs/a1.txt.
        l.send("repo", "STOREENTRY", table("filename", "docs/a.txt", "data", "second", "mime", "text/plain"));
        assertEquals("first", l.send("repo", "GETENTRYASTEXT", "docs/a.txt"));
        assertEquals("second", l.send("repo", "GETENTRYASTEXT", "docs/a1.txt"));
        // A path leaving the repository root is refused with an empty string and an "unallowed
        // entry" error.
        assertEquals("", l.send("repo", "GETENTRYASTEXT", "../layout.conf"));
        assertTrue(l.out("error").toString().contains("unallowed entry"), l.out("error").toString());
    }

    @Test
    @Timeout(30)
    void execBeanRunsACommandOnItsInput() {
        BeanLayout l = new BeanLayout(named(new ExecBean(), "exec")).run(dir);
        l.send("exec", "SETCOMMAND", "cat");
        // cat echoes its input, so a table sent in comes back as an equal table; a plain string
        // gets null.
        assertEquals(table("a", "1", "b", "x y"), l.send("exec", "DoExec", table("a", "1", "b", "x y")));
        assertNull(l.send("exec", "DoExec", "a=1"));
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void execBeanRunsNoisyCommandsAndPathsWithBlanks() throws Exception {
        File script = new File(dir, "noisy.sh");
        // The script writes 300000 bytes to stderr before echoing stdin; a bean that leaves stderr
        // unread could block on a full pipe.
        Files.writeString(script.toPath(), "head -c 300000 /dev/zero >&2\ncat\n");
        ExecBean noisy = named(new ExecBean(), "noisy");
        noisy.setCommand("sh " + script.getPath());
        ExecBean copy = named(new ExecBean(), "copy");
        copy.setCommand("cp");
        copy.setCallMode(ExecBean.CALLBYFILE);
        // The working directory name contains a blank, so paths built from it must reach cp as
        // single arguments.
        File work = new File(dir, "work dir");
        work.mkdir();
        copy.setWorkingDir(work.getPath());
        BeanLayout l = new BeanLayout(noisy, copy).run(dir);
        assertEquals(table("a", "1"), l.send("noisy", "DoExec", table("a", "1")));
        assertEquals(table("b", "2"), l.send("copy", "DoExec", table("b", "2")));
    }

    @Test
    void fileBeanCleanUpKeepsFilesYoungerThanAMonth() throws Exception {
        File young = new File(dir, "young.txt");
        Files.writeString(young.toPath(), "new");
        FileBean fb = named(new FileBean(), "file");
        // 30 days in seconds is 2592000; a file written just now is younger and must survive even
        // with real deletion on.
        fb.setCleanUpTime(30 * 24 * 3600);
        fb.setDeleteReally(true);
        BeanLayout l = new BeanLayout(fb).run(dir);
        l.send("file", "setFilename", dir.getPath());
        l.send("file", "CleanUpDirectory", null);
        assertTrue(young.exists());
    }

    @Test
    void fileRepositoryUnpacksAndPacksDirectories() throws Exception {
        MFileRepository repo = named(new MFileRepository(), "repo");
        BeanLayout l = new BeanLayout(repo).collect(repo, "ERROR", "error").run(dir);
        l.send("repo", "SETREPOSITORYROOT", dir.getPath());
        // A stream sent with mime application/x-zip is unpacked into the directory "up" instead of
        // being stored as one file.
        l.send("repo", "STOREENTRY", table("filename", "up", "data", new ByteArrayInputStream(zipOfAlpha()), "mime", "application/x-zip"));
        assertEquals("alpha", l.send("repo", "GETENTRYASTEXT", "up/a.txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        l.send("repo", "WRITEENTRYTOSTREAM", table("filename", "up", "outputstream", out));
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        // Writing the directory packs it as a zip, with the directory entry up/ before the file
        // up/a.txt.
        assertEquals("up/", in.getNextEntry().getName());
        assertEquals("up/a.txt", in.getNextEntry().getName());
        assertEquals("alpha", new String(in.readAllBytes()));
        assertNull(l.out("error"));
    }
}
