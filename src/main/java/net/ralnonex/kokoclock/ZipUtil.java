/*
 * Builds a zip file from a file or directory tree with Apache Commons Compress. createZip opens
 * the output chain of file, buffer and archive stream and hands the root path to addFileToZip.
 * addFileToZip recurses depth-first, writing one entry per file or directory. The finally block
 * then finishes and closes the archive.
 */
package net.ralnonex.kokoclock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public class ZipUtil {

	/**
	 * Write errors are printed and rethrown; errors while closing propagate too.
	 */
	public void createZip(String orignFile, String copyFile) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipArchiveOutputStream zos = null;
        try {
                fos = new FileOutputStream(new File(copyFile));
                bos = new BufferedOutputStream(fos);
                zos = new ZipArchiveOutputStream(bos);
                addFileToZip(zos, orignFile, "");
        } catch (IOException e) {
                e.printStackTrace();
                throw e;
        } finally {
                // Closed outermost first so finish() writes the central directory before the
                // underlying streams close.
                // close() still closes the streams below when finish() fails on an open entry.
                if (zos != null) {
                        try {
                                zos.finish();
                        } finally {
                                zos.close();
                        }
                }
                if (bos != null) {
                        bos.close();
                }
                if (fos != null) {
                        fos.close();
                }
        }
}

/**
 * ファイルをzip圧縮
 *
 * @param zos
 *  ZipOutputStreamデータ
 * @param path
 *  ファイル実態
 * @param base
 *  未使用
 * @throws IOException
 */
private void addFileToZip(ZipArchiveOutputStream zos, String path,
                String base) throws IOException {
        File file = new File(path);
        String name = file.getName();
        // Entries take only the file's own name, not its path under the root, so a file inside a
        // subdirectory sits at the archive's top level, and two files with the same name in
        // different folders give entries with the same name.
        ZipArchiveEntry entry = new ZipArchiveEntry(file, name);
        zos.putArchiveEntry(entry);
        FileInputStream fis =null;
        // A file entry is closed only after its bytes are copied. A directory entry carries no
        // data, so it is closed at once, before its children are added, because only one entry may
        // be open at a time.
        if (file.isFile()) {
                try {
                        fis = new FileInputStream(file);
                        IOUtils.copy(fis, zos);
                        zos.closeArchiveEntry();
                } finally {
                        IOUtils.closeQuietly(fis);
                }
        } else {
                zos.closeArchiveEntry();
                File[] children = file.listFiles();
                // listFiles returns null when the directory cannot be read; the directory then
                // goes into the archive with no children.
                if (children != null) {
                        for (File child : children) {
                                addFileToZip(zos, child.getAbsolutePath(), "/");
                        }
                }
        }
	}
}
