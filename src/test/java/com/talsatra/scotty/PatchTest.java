/*
 * Runs patch.main with the working directory pointed at a temporary folder holding two .ptempl
 * templates, one of them in a subfolder. It expects each template to be written next to it without
 * the suffix and with its @@@...@@@ placeholders filled: ROOT with the folder, PS with the file
 * separator, and an unknown name with DEFAULT.
 */
package com.talsatra.scotty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsatra.TestTools;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchTest {

    @Test
    void fillsThePlaceholdersOfEveryTemplateInTheWorkingDirectory(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("app.cfg.ptempl"), "root=@@@ROOT@@@ ps=@@@PS@@@\n");
        Files.writeString(dir.resolve("sub/x.ptempl"), "a@@@UNKNOWN@@@b\n");
        String old = System.getProperty("user.dir");
        // user.dir is global to the JVM, so it is restored in finally, whether or not patch.main
        // throws.
        System.setProperty("user.dir", dir.toString());
        try {
            TestTools.stdout(() -> patch.main(new String[0]));
        } finally {
            System.setProperty("user.dir", old);
        }
        // strip drops the trailing newline the template ended with.
        assertEquals("root=" + dir + " ps=" + File.separator, Files.readString(dir.resolve("app.cfg")).strip());
        assertEquals("aDEFAULTb", Files.readString(dir.resolve("sub/x")).strip());
    }
}
