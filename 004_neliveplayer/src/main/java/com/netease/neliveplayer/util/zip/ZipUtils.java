/*
 * Extracts a zip archive into a folder and writes a zip from a list of files or folders;
 * readStream drains any stream into a byte array. unzip rejects any entry whose canonical path
 * falls outside the destination. zipFiles names each top-level entry after the last part of its
 * source path. addFileToZip recurses into folders, extending that entry name with "/" and each
 * child name.
 */
package com.netease.neliveplayer.util.zip;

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

public class ZipUtils {

    /**
     * 解压zip文件到目标路径(若文件夹不存在会自动创建)
     * @param srcFile zip文件路径
     * @param destDir 目标文件夹路径
     * @throws Exception
     */
    public static void unzip(String srcFile, String destDir) throws Exception{
        // The prefix ends in a separator, otherwise "/out2/a" would pass as inside "/out".
        String destPath = new File(destDir).getCanonicalPath();
        String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
        // The archive stream is closed in the finally block even when an entry is rejected part
        // way through.
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(srcFile));
        try {
            ZipEntry entry;
            while((entry = zipInputStream.getNextEntry()) != null){
                // Entry names come from the archive and may hold "..". For example, destDir "/out"
                // with the entry "../etc/x" resolves to "/etc/x", fails both checks below and
                // aborts the whole extraction; files already written stay on disk.
                File file = new File(destDir, entry.getName());
                //判断文件合法性
                String filePath = file.getCanonicalPath();
                // The equality test admits an entry that resolves to the destination folder
                // itself, such as "./".
                if(!filePath.equals(destPath) && !filePath.startsWith(destPrefix)){
                    throw new SecurityException();
                }
                //创建目录
                if(entry.isDirectory()){
                    file.mkdirs();
                }else{//创建文件
                    // The parent is created here because a file entry may come before its folder's
                    // entry, or the archive may have no folder entry at all.
                    file.getParentFile().mkdirs();
                    // createNewFile just returns false for an existing file; the FileOutputStream
                    // then truncates it, so existing files are overwritten.
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        int c;
                        byte[] bytes = new byte[1024];
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry.
                        while((c = zipInputStream.read(bytes)) != -1){
                            fileOutputStream.write(bytes,0,c);
                            fileOutputStream.flush();
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Reads until end of stream and leaves the input stream open; closing it is up to the caller.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns all bytes
        // read.
        outStream.close();
        return outStream.toByteArray();
    }

    public static void zipFiles(List<String> srcFiles, String zipFilePath) throws Exception
    {
        // The target file is created or truncated at once, so a failure part way leaves a partial
        // archive behind.
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
        try
        {
            for (String filePath : srcFiles)
            {
                // Two sources with the same last name, such as /a/log.txt and /b/log.txt, give the
                // same entry name, and putNextEntry throws ZipException for the duplicate.
                addFileToZip(filePath, new File(filePath).getName(), zos);
            }
            // finish writes the central directory before close releases the file.
            zos.finish();
        }
        finally
        {
            zos.close();
        }
    }

    public static void addFileToZip(String filePath, String entryName, ZipOutputStream zos) throws Exception
    {
        // A null stream makes the call do nothing instead of failing.
        if (zos == null) return ;
        File file = new File(filePath);
        if (!file.isDirectory())
        {
            // A file entry is named by its path from the given source, so same-named files in
            // different subfolders stay apart.
            ZipEntry zipEntry = new ZipEntry(entryName);
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            try
            {
                zos.putNextEntry(zipEntry);
                int len = 0;
                byte data[] = new byte[1024 * 4];
                while ((len = bis.read(data)) != -1)
                {
                    zos.write(data, 0, len);
                }
                zos.closeEntry();
            }
            finally
            {
                bis.close();
            }
        }
        else
        {
            String fileList[] = file.list();
            // A folder that cannot be listed gives null.
            if (fileList == null) throw new IOException("Cannot list folder " + filePath);
            // 如果是空文件夹,创建一个条目
            if (fileList.length <= 0)
            {
                // An empty folder keeps the full path it was given, plus a trailing separator,
                // unlike a file, which is named from the source given.
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            // 如果文件夹不为空,递归遍历文件夹
            for (int i = 0; i < fileList.length; i++)
            {
                // For example, source "/sdcard/logs" with child "a.txt" reads "/sdcard/logs/a.txt"
                // and writes it as entry "logs/a.txt".
                addFileToZip(filePath + File.separator + fileList[i], entryName + "/" + fileList[i], zos);
            }
        }
    }
}
