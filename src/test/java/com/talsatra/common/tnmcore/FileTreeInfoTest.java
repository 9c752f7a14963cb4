/*
 * Builds two small directory trees with files that are equal, different, only in the first tree
 * and only in the second. It runs FileTreeInfo.main on both, captures standard output, and checks
 * the listing and the order of the comparison sections.
 */
package com.talsatra.common.tnmcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTreeInfoTest {

    @Test
    void mainListsTheFirstTreeAndItsDifferences(@TempDir Path dir) throws Exception {
        Path a = Files.createDirectories(dir.resolve("a/s"));
        Path b = Files.createDirectories(dir.resolve("b"));
        Files.writeString(dir.resolve("a/same.txt"), "hi");
        Files.writeString(b.resolve("same.txt"), "hi");
        Files.writeString(dir.resolve("a/diff.txt"), "one");
        Files.writeString(b.resolve("diff.txt"), "two");
        Files.writeString(a.resolve("only.txt"), "x");
        Files.writeString(b.resolve("other.txt"), "y");
        // Carriage returns are removed so the patterns also match output with Windows line ends.
        String out = TestTools.stdout(() -> FileTreeInfo.main(new String[] {
            dir.resolve("a").toString(), b.toString()})).replace("\r", "");
        // The listing of the first tree must show same.txt with its modification time and a hash
        // size of 20.
        assertTrue(out.matches("(?s).*same\\.txt last modified: .* hashsize: 20.*"), out);
        // Expected section order: names only in the second tree, equal files, files with different
        // data, and names only in the first tree. Names are relative, such as s/only.txt with a
        // forward slash.
        assertTrue(out.matches("(?s).*Not found:\nother\\.txt\nSame:\nsame\\.txt\n"
                + "Differentdata:\ndiff\\.txt\nNot in other:\ns/only\\.txt\n.*"), out);
    }
}
