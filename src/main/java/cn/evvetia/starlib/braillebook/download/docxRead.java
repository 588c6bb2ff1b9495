/*
 * Pulls plain text out of Word files with Apache POI. testReadByDoc tries the binary .doc reader
 * first, and if it can't be built it returns testReadByDocx's result for the same file. Both print
 * what they read to standard output and return the text joined with no separator. The .doc route
 * also prints header, footer and metadata text but returns only paragraphs. The .docx route
 * appends every table cell after the paragraphs.
 */
package cn.evvetia.starlib.braillebook.download;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class docxRead {
	
	public static String testReadByDoc(String fileName) throws IOException {
		FileInputStream in =new FileInputStream(fileName);
		WordExtractor ex = null;
		try {
			// WordExtractor rejects a file that isn't in the binary .doc format, and that failure
			// is what sends the file to the .docx reader.
			ex = new WordExtractor(in);
		} catch (Exception e) {
			try {
				return testReadByDocx(fileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		System.out.println(ex.getTextFromPieces());
		System.out.println("页眉："+ex.getHeaderText());
		System.out.println("页脚："+ex.getFooterText());
		System.out.println(ex.getMetadataTextExtractor().getText());
		String [] str = ex.getParagraphText();
		String strTemp = "";
		for (int i=0;i<str.length;i++){
			strTemp+=str[i];
			// The check follows the append, so indexes 0 through 501 are added: at most 502
			// paragraphs.
			if (i >500){
				break;
			}
		}
		return strTemp;
	}

	//读取文件方法
	public static String testReadByDocx(String fileName) throws Exception {
		FileInputStream in = null;
		XWPFDocument doc = null;
		String strTemp = "";
			in = new FileInputStream(fileName);
			
			doc = new XWPFDocument(in);
			int cnt = 0;
			//通过循环这个list遍历每一个段落，使用getText（）方法可以获得
			for (XWPFParagraph para : doc.getParagraphs()) {
				cnt++;
				// The count is checked before appending, so at most 500 paragraphs are added;
				// tables below have no such limit.
				if (cnt > 500){
					break;
				}
			    System.out.println(para.getText());
			    strTemp += para.getText();
			}
			//通过循环两次，来遍历每一个表格，并获取每一个row，再遍历row，得到每一个表中的值
			for (XWPFTable tabl : doc.getTables()) {
			    for (XWPFTableRow row : tabl.getRows()) {
			      for (XWPFTableCell cell : row.getTableCells()) {
			          System.out.println(cell.getText());
			          strTemp += cell.getText();
			      }
			    }
			}
		
		close(in);
		return strTemp;


	}

	/**
	 * A null stream is ignored, and close failures are only printed, so callers never handle them.
	 */
	public static void close(InputStream in){
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
		   }
		
		}
	}
	
	
}
