/*
 * Packs the compiled classes and an application.prop resource into an executable jar, starts it in
 * a separate JVM and checks from its output that the runner took its settings from that resource.
 * The layout stored by MApplicationRunnerTest.storeLayout prints "Hallo", which the test waits
 * for. The args value must be logged and the missing theme file reported and skipped.
 */
package com.talsatra.common.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class MAutoApplicationRunnerTest {

    @Test
    @Timeout(60)
    void applicationJarStartsItsLayoutFromApplicationProp(@TempDir Path dir) throws Exception {
        MApplicationRunnerTest.storeLayout(dir);
        Path prop = dir.resolve("app/com/talsatra/common/awt/application.prop");
        Files.createDirectories(prop.getParent());
        Files.writeString(prop, "conffile=app.conf\nargs=fromJar\nwindowmode=d\n"
            + "themefile=missing.txt\nthemefilemode=ut\ndictionary=dict.dct\n");
        // The two -C entries merge target/classes with the prop file, so the resource sits at its
        // package path inside the jar; exit code 0 means the jar tool succeeded.
        assertEquals(0, ToolProvider.findFirst("jar").get().run(System.out, System.err, "--create",
            "--file", dir.resolve("app.jar").toString(), "--main-class", "com.talsatra.common.awt.MAutoApplicationRunner",
            "-C", new File("target/classes").getAbsolutePath(), ".", "-C", dir.resolve("app").toString(), "."));
        Process p = TestTools.java(dir, "-jar", "app.jar");
        String out = TestTools.await(dir, "Hallo", 40);
        // The started application keeps running after printing, so it is ended before the output
        // is checked.
        p.destroy();
        assertTrue(out.contains("Can't read from file 'missing.txt'. Skipped!"), out);
        assertTrue(out.matches("(?s).*Info: \\[Thread.*\\]: fromJar\n.*: Hallo\n.*"), out);
    }
}
