/*
 * Exercises ZipUtil round trips in temporary folders: zipping a file and a folder and unzipping
 * them back, unzipping entries that carry folder paths without separate folder entries, and
 * refusing an entry that climbs out of the target. Each test builds its input with java.util.zip
 * or ZipUtil.zip and checks the bytes that land on disk.
 */
package com.netease.neliveplayer.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsFilesAndFoldersAndUnzipsThem() throws Exception {
        File a = tmp.newFile("a.log");
        File nested = new File(tmp.newFolder("dir"), "b.log");
        Files.write(a.toPath(), "first".getBytes());
        Files.write(nested.toPath(), "second".getBytes());
        String zip = new File(tmp.getRoot(), "out.zip").getPath();
        // The list mixes a plain file and a folder; the unzip below shows the folder is stored
        // under its own name, so b.log comes back as dir/b.log while a.log lands at the top.
        ZipUtil.zip(Arrays.asList(a.getPath(), nested.getParent()), zip);

        File out = new File(tmp.getRoot(), "unzipped");
        ZipUtil.unzip(zip, out.getPath());
        assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(out, "a.log").toPath()));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(new File(out, "dir/b.log").toPath()));
    }

    @Test
    public void unzipCreatesTheFoldersOfEntriesWithoutDirectoryEntries() throws Exception {
        File zip = tmp.newFile("nested.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only this file entry is written, so lib and lib/arm must be made by unzip itself.
            zos.putNextEntry(new ZipEntry("lib/arm/a.so"));
            zos.write(7);
            zos.closeEntry();
        }
        File out = new File(tmp.getRoot(), "libs");
        ZipUtil.unzip(zip.getPath(), out.getPath());
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(new File(out, "lib/arm/a.so").toPath()));
    }

    @Test
    public void unzipRejectsEntriesOutsideTheTarget() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Resolved against target, this entry names escaped.txt in the temporary root, one
            // level above the target folder.
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write(1);
            zos.closeEntry();
        }
        File out = new File(tmp.getRoot(), "target");
        try {
            ZipUtil.unzip(zip.getPath(), out.getPath());
            // fail throws an AssertionError, which the IOException catch below does not take, so
            // an unzip that returns normally fails the test.
            fail("entry outside the target was written");
        } catch (IOException expected) {
            // Besides the exception, nothing may have been written at the escaped path.
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
    }
}
