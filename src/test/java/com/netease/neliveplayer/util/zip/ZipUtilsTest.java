/*
 * Checks that ZipUtils.unzip accepts a relative output folder, resolved against the working
 * directory, and writes the entry inside it; this is plain JUnit without the Robolectric runner.
 */
package com.netease.neliveplayer.util.zip;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsIntoAFolderNamedByARelativePath() throws Exception {
        File zip = tmp.newFile("libs.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("lib.so"));
            zos.write(1);
            zos.closeEntry();
        }
        // nanoTime gives each run its own folder; it lies outside the temporary folder, so it is
        // left in place after the test.
        String out = "target/zip-utils-" + System.nanoTime();
        ZipUtils.unzip(zip.getPath(), out);
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(out, "lib.so").toPath()));
    }
}
