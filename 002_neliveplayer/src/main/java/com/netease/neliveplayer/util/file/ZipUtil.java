/*
 * Packs files and folders into a zip archive and unpacks an archive into a folder, copying bytes
 * through fixed-size buffers. While unpacking, every entry name goes through resolveEntry, which
 * rejects any entry whose real path would fall outside the output folder. Packing recurses through
 * folders with addToZip, building each entry name from the parent's name plus the child's. readAll
 * is a separate helper that drains a stream into a byte array.
 */
package com.netease.neliveplayer.util.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip文件解压缩方法
 */
public final class ZipUtil {
    /**
     * Entries are handled in archive order. Each file entry is copied while the stream sits on it,
     * since ZipInputStream.read returns only the current entry's bytes and then -1.
     */
    public static void unzip(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = resolveEntry(outPathString, szName);
                    folder.mkdirs();
                } else {
                    // The entry's parent folders are created here, so an archive without directory
                    // entries unpacks too.
                    File file = resolveEntry(outPathString, szName);
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the check. For output "/out",
     * the entry "../x" resolves to "/x", misses the "/out/" prefix and throws. The trailing
     * separator on the prefix stops a sibling such as "/outside" from passing as inside "/out".
     */
    private static File resolveEntry(String outPathString, String szName) throws IOException {
        String basePath = new File(outPathString + File.separator).getCanonicalPath();
        File target = new File(outPathString + File.separator + szName);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + szName);
        }
        return target;
    }

    /**
     * Reads until end of stream and returns every byte read. The stream is not closed here, so the
     * caller still owns it.
     */
    public static byte[] readAll(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int n = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((n = is.read(buffer)) != -1) {
            baos.write(buffer, 0, n);
        }
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Each source path becomes a top-level entry named by its last path segment, e.g. "/a/logs"
     * holding "x.txt" yields the entry "logs/x.txt". The destination is closed even when adding an
     * entry fails.
     */
    public static void zip(List<String> src, String dst) throws Exception{
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dst)));
        try {
            for (String path : src) {
                addToZip(path, new File(path).getName(), out);
            }
            out.finish();
        } finally {
            out.close();
        }
    }

    /**
     * A file is copied into a single entry. A folder recurses over its children and joins entry
     * names with "/", whatever the platform separator is.
     */
    private static void addToZip(String srcFile, String entryName, ZipOutputStream zos) throws Exception {
        if (zos == null) return;
        File file = new File(srcFile);

        if (!file.isDirectory()) {
            // Entries are named by their path from the given source, so same-named files in
            // different subfolders stay apart.
            ZipEntry entry = new ZipEntry(entryName);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            try {
                zos.putNextEntry(entry);
                int bytesRead;
                byte[] buffer = new byte[4096];
                while ((bytesRead = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, bytesRead);
                }
                zos.closeEntry();
            } finally {
                bis.close();
            }
        } else {
            String filePaths[] = file.list();
            if (filePaths.length <= 0) {
                zos.putNextEntry(new ZipEntry(srcFile + File.separator));
                zos.closeEntry();
            }
            for (int i=0; i<filePaths.length; i++) {
                addToZip(srcFile + File.separator + filePaths[i], entryName + "/" + filePaths[i], zos);
            }
        }
    }


}
