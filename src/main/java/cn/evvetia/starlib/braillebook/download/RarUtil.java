/*
 * Unpacks archives into a folder by two routes. unrar(String, String) picks the target folder,
 * runs the native libExtract with the shared cmdData, then walks the archive's entries with
 * junrar. unrar5 uses 7-Zip-JBinding instead, and writes each item chunk by chunk as the library
 * streams it out. Both routes pass each entry path through entryFile, so every file they write
 * must resolve inside the save folder. The static block loads the native rarlab_rar library on
 * first use of the class, and the native methods at the end rely on it.
 */
package cn.evvetia.starlib.braillebook.download;

import android.app.LauncherActivity;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

public class RarUtil {

	private static final String TAG = "RARUtil";
	public static int LIBARCOPEN_OPENERROR = 0x01;
	public static int LIBARCOPEN_BADARC = 0x02;
	public static int LIBARCOPEN_MAXERROR = 0x0a;
	public static final int JNI_PROGRESS_READ = 0x21;
	public static final int JNI_PROGRESS_ADD = 0x41;
	public static final int JNI_PROGRESS_EXTRACT = 0x45;
	public static final int JNI_PROGRESS_PROCESS = 0x50;
	/**
	 * Handed to libExtract on every unrar(String, String) call; it starts null and nothing in this
	 * class assigns it.
	 */
	public static LibCmdData cmdData = null;
	static {
		// Runs once, when the class is first initialised; if the library can't be loaded, an
		// UnsatisfiedLinkError is thrown then, before any method runs.
		System.loadLibrary("rarlab_rar");
	}

	/**
	 * unrar 文件
	 * 
	 * @param rarFileName
	 *            源文件
	 * @param savePath
	 *            存放路径,为空时存放在源文件相同路径下
	 * @throws IOException
	 * @throws RarException
	 */
	public static void unrar(String rarFileName, String savePath)
			throws RarException, IOException, Exception {
		File rarFile = new File(rarFileName);
		String savePath2 = savePath;
		// A null or empty savePath falls back to the archive's own folder, so /sdcard/a/b.rar
		// extracts into /sdcard/a/.
		if (savePath == null || "".equals(savePath)) {
			String fileParentPath = rarFile.getParentFile().getPath();
			savePath2 = fileParentPath;
		}
		// The native extract runs before the junrar pass, so an exception thrown here ends the
		// method before junrar starts.
		libExtract(cmdData);
		
		// The private unrar builds each target by plain concatenation, so a separator is appended
		// here: "/out" becomes "/out/" and entry "a.txt" lands at /out/a.txt, not /outa.txt.
		char endWith = savePath2.charAt(savePath2.length() - 1);
		if (endWith != '/' && endWith != '\\') {
			savePath2 = savePath2 + File.separator;
		}
		Log.d(TAG, "unrar file to :" + savePath2);
		unrar(rarFile, savePath2);
	}

	/**
	 * Extracts with 7-Zip-JBinding, which detects the format itself because the format argument is
	 * null. Any error is thrown on to the caller as a SevenZipException.
	 */
	public static void unrar5(String rarFileName, final String savePath)
			throws FileNotFoundException, SevenZipException {
		RandomAccessFile randomAccessFile = null;
		IInArchive inArchive = null;
		try {
			File saveDir = new File(savePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			randomAccessFile = new RandomAccessFile(rarFileName, "rw");
			IInStream iInStream = new RandomAccessFileInStream(randomAccessFile);
			// Loads the native 7-Zip engine shipped in the platform jar, which openInArchive on
			// the next line needs.
			SevenZip.initSevenZipFromPlatformJAR();
			inArchive = SevenZip.openInArchive(null, iInStream);
			ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
			for (final ISimpleInArchiveItem item : simpleInArchive
					.getArchiveItems()) {
				// Single-element arrays let the anonymous write callback update these counters,
				// since captured locals must be effectively final; the hash only feeds the summary
				// line printed below.
				final int[] hash = new int[] { 0 };
				System.out.println("item.isFolder()==" + item.isFolder());
				// Folder items are skipped; the folders that files need are made inside write
				// instead.
				if (!item.isFolder()) {
					ExtractOperationResult result;
					// 解压文件
					final long[] sizeArray = new long[1];
					// write may be called many times per item; each call opens the file in append
					// mode, so chunks add up in order. A file left from an earlier run is removed
					// first.
					new File(savePath + File.separator + item.getPath()).delete();
					result = item.extractSlow(new ISequentialOutStream() {
						public int write(byte[] data) throws SevenZipException {
							try {
								// An IOException from this path check or from the write is caught
								// and printed, and the chunk length is still returned, so
								// extraction goes on.
								File outFile = entryFile(savePath + File.separator,
										savePath + File.separator + item.getPath());
								// Only a separator after the first character counts:
								// "book/ch1.txt" makes savePath/book before the write, while a
								// path that starts with a separator does not.
								if (item.getPath().indexOf(File.separator) > 0) {

									String subFolder = savePath
											+ File.separator
											+ item.getPath().substring(0,
													item.getPath().lastIndexOf(File.separator));
									File projFolder = new File(subFolder);
									if (!projFolder.exists()) {
										File createFolder = new File(subFolder);
										createFolder.mkdirs();
									}
								}

								FileOutputStream outputStream = new FileOutputStream(
										outFile, true);
								outputStream.write(data);
								outputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							hash[0] ^= Arrays.hashCode(data); // Consume data
							sizeArray[0] += data.length;
							return data.length; // Return amount of proceed
												// data
						}

					});
					// Prints the hash as hex padded to 9 columns, the byte count in 10 columns,
					// then the item path.
					if (result == ExtractOperationResult.OK) {
						System.out.println(String.format("%9X | %10s | %s",
								hash[0], sizeArray[0], item.getPath()));
					} else {
						System.err.println("Error extracting item: " + result);
					}
				}
			}
		} catch (Exception e) {
			System.err.println("Error occurs: " + e);
			e.printStackTrace();
			throw new SevenZipException("Error occurs", e);
		} finally {
			// The archive is closed before the file it reads from; errors while closing are only
			// printed, so they never replace an exception already in flight.
			if (inArchive != null) {
				try {
					inArchive.close();
				} catch (SevenZipException e) {
					System.err.println("Error closing archive: " + e);
				}
			}
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					System.err.println("Error closing file: " + e);
				}
			}
		}
	}

	/**
	 * unrar
	 * 
	 * @param rarFile
	 * @param savePath
	 *            保存路径
	 * @throws RarException
	 * @throws IOException
	 */
	private static void unrar(File rarFile, String savePath)
			throws RarException, IOException, Exception {
		Archive a = null;
		FileOutputStream fos = null;
		try {
			a = new Archive(rarFile);
			FileHeader fh = a.nextFileHeader();
			while (fh != null) {
				if (true) {
					// Unicode headers supply the wide name; the name is trimmed and backslashes
					// become slashes, so "docs\a.txt" turns into "docs/a.txt".
					String fileNameString = ((fh.isUnicode()) ? fh
							.getFileNameW() : fh.getFileNameString()).trim();
					String fileName = fileNameString.replaceAll("\\\\", "/");

					// An entry such as "../x.txt" resolves outside savePath, so entryFile throws;
					// the exception is rethrown and ends the whole extraction.
					File subDir = entryFile(savePath, savePath + fileName);
					Log.d(TAG, "unrar entry file :" + subDir.getPath());
					if (!fh.isDirectory()) {
						// 创建文件夹
						File fileParent = subDir.getParentFile();
						if (fileParent != null && (!fileParent.exists())) {
							fileParent.mkdirs();
						}

						// fos is reset to null after each close, so the finally block only closes
						// a stream that a failure left open.
						fos = new FileOutputStream(subDir);
						a.extractFile(fh, fos);
						fos.close();
						fos = null;
					} else {
						subDir.mkdirs();
					}
				}
				fh = a.nextFileHeader();
			}
			a.close();
			a = null;
		} catch (Exception e) {
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (a != null) {
				try {
					a.close();
					a = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, with a separator added to the base, so base /out accepts
	 * /out/a.txt but rejects /outside/a.txt even though it shares the letters "/out".
	 */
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

	// archive access and operating functions
	public static native void libAdd(LibCmdData data);
	public static native int libGetBuildYear();
	public static native void libExtract(LibCmdData data);
	public static native String libGetAllArcExt();

	/**
	 * From here on the natives are instance methods, so they need a RarUtil object, unlike the
	 * static ones above.
	 */
	public native long libArcOpen(LibCmdData data);

	public native int libArcGetItem(LibCmdData data, long hArcData, LauncherActivity.ListItem fmtItemInfo);

	public native void libArcClose(LibCmdData data, long hArcData, FmtArcInfo fmtArcInfo);

	// Rarlab rar function
	public native void libDelete(LibCmdData data);
	public native String libGetComment(LibCmdData data);
	public native void libRename(LibCmdData data);
	public native void libAddComment(LibCmdData data);
	public native void libRepair(LibCmdData data);
	public native void libBenchmark(LibCmdData data);
}
