/*
 * Unpacks a ZIP file into descDir by reading it as a stream, decoding entry names as GBK. For each
 * file entry, entryFile checks that the target path resolves inside descDir, then the entry is
 * copied with a 1 KB buffer. The return value is the folder worked out for the last entry read.
 * That is descDir plus the entry's first path segment, or descDir itself, or "" when the archive
 * has no entries.
 */
package cn.evvetia.starlib.braillebook.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipFile {
 
    /**
     * 解压到指定目录
     * @param zipPath
     * @param descDir
     */
    public static String unzip(String zipPath, String descDir) throws IOException{
        InputStream in = null;
        ZipInputStream zipInputStream = null;
        OutputStream out = null;
        
        try {
		in = new FileInputStream(zipPath);
		// Without a charset, ZipInputStream reads names as UTF-8, and names that aren't valid
		// UTF-8 can make getNextEntry throw.
		zipInputStream = new ZipInputStream(in, Charset.forName("GBK")); // 指定zip文件编码
		String dir = "";

		ZipEntry zipEntry;
		while ((zipEntry = zipInputStream.getNextEntry()) != null) {
			String fileName = zipEntry.getName();
			int oneIndex = fileName.indexOf("/");
			
			// The first path segment becomes a directory under descDir, and the file is written
			// into it, e.g. "book/ch1.txt" writes descDir/book/ch1.txt.
			if (oneIndex > 0) {
				// fileName keeps its remaining segments, so "book/ch/1.txt" gives dir descDir/book
				// and fileName "ch/1.txt".
				dir = descDir + File.separator + fileName.substring(0, oneIndex);
				File file = new File(dir);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				String needFileName = fileName.substring(oneIndex + 1,
						fileName.length());
				fileName = needFileName;
			}else{
				dir = descDir;
			}
			// A directory entry, e.g. "book/", is skipped; deeper folders are made for the files
			// in them.
			if(fileName.length() > 0 && !zipEntry.isDirectory()){
				// A path that escapes descDir makes entryFile throw; the catch block below closes
				// the streams and rethrows.
				File target = entryFile(descDir + File.separator, dir + File.separator + fileName);
				// Makes the deeper folders that the split above leaves out, such as
				// descDir/book/ch for "book/ch/1.txt".
				target.getParentFile().mkdirs();
				out = new FileOutputStream(target);
				 byte[] buffer = new byte[1024];
		            int readedBytes;
					// read returns -1 at the end of the current entry, which stops the copy for
					// that entry only.
					while ((readedBytes = zipInputStream.read(buffer)) > 0) {
						 out.write(buffer, 0, readedBytes);
					}
					out.close();
				
				zipInputStream.closeEntry();
			}
		}
		zipInputStream.close();
		if(out != null){
			out.close();
		}
		if(in != null){
			in.close();
		}
		return dir;        
        } catch (Throwable e) {
		if (zipInputStream != null) {
			zipInputStream.close();
		}
		if (out != null) {
			out.close();
		}
		if (in != null) {
			in.close();
		}
		throw e;
        }
    }

    private static File entryFile(String baseDir, String path) throws IOException {
        File file = new File(path);
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
        return file;
    }
}
