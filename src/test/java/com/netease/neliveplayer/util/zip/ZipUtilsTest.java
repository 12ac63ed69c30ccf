package com.netease.neliveplayer.util.zip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipRejectsEntryInSiblingFolderWithSamePrefix() throws Exception {
        File zip = tmp.newFile("libs.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("../out2/lib.so"));
            zos.write(1);
            zos.closeEntry();
        }
        File root = tmp.getRoot().getCanonicalFile();
        File out = new File(root, "out");
        out.mkdirs();
        try {
            ZipUtils.unzip(zip.getPath(), out.getPath());
            fail("entry outside the destination was accepted");
        } catch (SecurityException expected) {
            assertFalse(new File(root, "out2/lib.so").exists());
        }
    }
}
