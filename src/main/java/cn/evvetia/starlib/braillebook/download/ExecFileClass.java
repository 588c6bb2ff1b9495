/*
 * Tracks a current directory and book file under the app's Downloads storage and saves downloaded
 * HTML pages there as text. The constructor replaces the static storage root, which is
 * "/mnt/sdcard" until an instance exists. curBookDir is static and shared by all instances:
 * clearBookDir resets it to the online root, createOnlineDir moves it down and DirBackOps moves it
 * up. createOnlineFile fixes curBookPath inside that directory, and writeDataToFile writes the
 * paragraph text pulled out by parseHtmlContent to that path in GBK.
 */
package cn.evvetia.starlib.braillebook.download;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class ExecFileClass {
    private static final String pub_dir = "/ebookReader/online";
    private static String pub_storage = "/mnt/sdcard";
    public String curBookPath = "";
    public String saveOnlineDir = "";
    public static String curBookDir = "";
    public static String sBookPath = "";

    ExecFileClass(Context _context) {
        pub_storage = _context
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    public void setBookName(String _bName) {
        curBookPath = _bName;
    }
    /**
     * Drops the last path segment, so "/ebookReader/online/x" becomes "/ebookReader/online". A
     * slash only at index 0 leaves the value unchanged.
     */
    public void DirBackOps(){
        if (curBookDir.length() > 0){
            int i = curBookDir.lastIndexOf("/");
            if(i > 0){
                curBookDir = curBookDir.substring(0, i);
            }
        }
    }
   
    /**
     * Returns the text after the last slash, or null when there is no slash past index 0.
     */
    public String getBookName() {
        String fName = null;
        int i = curBookPath.lastIndexOf("/");
        if (i > 0) {
            fName = curBookPath.substring(i + 1, curBookPath.length());
        }
        return fName;
    }

    public void clearBookDir() {
        curBookDir = pub_dir;
    }

    /**
     * Appends _dir unless it already equals the last segment, so calling this twice with "x" gives
     * "/ebookReader/online/x" only once. Only the final directory is made; its parent must exist.
     */
    public void createOnlineDir(final String _dir) {

        int i = curBookDir.lastIndexOf("/");
        String curDir = null;
        if (i > 0) {
            curDir = curBookDir.substring(i + 1, curBookDir.length());
        }
        if (curDir != null && curDir.equals(_dir)) {
            return;
        }
        curBookDir = curBookDir + "/" + _dir;
        sBookPath = pub_storage + curBookDir;

        File f = new File(pub_storage + curBookDir);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    /**
     * Slashes are removed from the name and ".blc" is added. Returns 0 for a new file and, for an
     * existing one, the byte count reported by available(), which the caller can take as the size
     * already saved.
     */
    public int createOnlineFile(final String fName) {
        String bName = fName.replaceAll("/", "");
        curBookPath = pub_storage + curBookDir + "/" + bName + ".blc";
        
        File f = new File(curBookPath);
        int length = 0;

        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {
            }
        } else {
            FileInputStream fis;
            try {
                fis = new FileInputStream(f);
                try {
                    length = fis.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return length;

    }

    // Joins the text of every "<p style...>" paragraph, one per line.
    public String parseHtmlContent(String _html){
        String bookStr = "";
        String strTemp = "";
        while((strTemp = getSpanContent(_html)) != null){
            bookStr += strTemp;
            bookStr += "\n";
            // Skips past the extracted text, found from the first styled paragraph on, plus one
            // character.
            _html = _html.substring(_html.indexOf(strTemp, _html.indexOf("<p style"))
                    + strTemp.length()+1);
        }
        return bookStr;
    }

    /**
     * For '<p style="a">hi</p>' the text between the first '>' and "</p>" is "hi". An empty
     * paragraph is skipped by searching again after its 4-character "</p>". If the text itself
     * holds a '>', only what follows the first one is kept, so "<b>hi" gives "hi".
     */
    private String getSpanContent(final String _html) {
        String pString = _html;
        String spanTag = "p";

        if (pString == null)
            return null;
        String bookStr = "";
        int spanPos = pString.indexOf("<" + spanTag + " style", 0);
        if (spanPos < 0)
            return null;

        int startPos = pString.indexOf(">", spanPos);

        int endPos = pString.indexOf("</" + spanTag + ">", startPos + 1);
        // A paragraph that is never closed ends the text.
        if (endPos < 0)
            return null;
        bookStr = pString.substring(startPos + 1, endPos);
        int strLen = bookStr.length();
        if(strLen == 0){
            return getSpanContent(pString.substring(endPos + 4,
                    pString.length()));
        }
         spanPos = bookStr.indexOf(">", 0);
        if(spanPos >= 0){
            bookStr = bookStr.substring(spanPos + 1,
                    bookStr.length());
        }
        return bookStr;
    }

    public String getCurReaderPath() {
        return pub_storage + curBookDir;
    }
    public static String getBookPath(){
        return sBookPath;
    }

    /**
     * orgDir, fileName and tempFile are computed but the data always goes to curBookPath.
     */
    public void writeDataToFile(final String _html) {
        String writeStr = _html;
        final String noteDir = curBookPath;
        int i = noteDir.lastIndexOf("/");
        String orgDir = null;
        if (i > 0) {
            orgDir = noteDir.substring(0, i) + "/";
        }
        i++;
        String fileName = noteDir.substring(i, noteDir.length());
        File file = new File(noteDir);
        if (!file.exists()) {
            File tempFile = new File(orgDir, fileName);
        }
        String _htmlContent = parseHtmlContent(writeStr);
        if (file != null) {
            BufferedWriter writer = null;
            OutputStreamWriter osWriter = null;
            try {
                osWriter = new OutputStreamWriter(new FileOutputStream(
                         file), Charset.forName("gbk"));
                // The buffer size is the length of the parsed text before it is encoded.
                writer = new BufferedWriter(osWriter,_htmlContent.length());
              
            } catch (Exception ex) {
            }
            try {
                // When BrailleOnlineNavActivity.decodeTools is set, the text is passed through its
                // encode method. If encode fails, the text is written unchanged.
                if(BrailleOnlineNavActivity.decodeTools != null){
                    try{
                        _htmlContent=BrailleOnlineNavActivity.decodeTools.encode(_htmlContent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                   
                }
                writer.write(_htmlContent);
                writer.flush();
                writer.close();
               
            } catch (Exception ex) {
            }
        }
    }
}
