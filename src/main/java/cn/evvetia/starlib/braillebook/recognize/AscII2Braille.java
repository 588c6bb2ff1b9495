/*
 * Upper-cases the text, then turns each table character at index i into U+2800 plus i, so index 5
 * gives U+2805. Spaces stay spaces, and characters missing from the table are dropped.
 */
package cn.evvetia.starlib.braillebook.recognize;

/**
 * 盲文ASCII转换为盲文点位（Unicode 盲文字符），空格保留
 */
public class AscII2Braille {

	/** 第 i 个字符是点位掩码为 i 的盲文ASCII（北美盲文ASCII表） */
	private static final String BRAILLE_ASCII = " A1B'K2L@CIF/MSP\"E3H9O6R^DJG>NTQ,*5<-U8V.%[$+X!&;:4\\0Z7(_?W]#Y)=";

	public String getBraillePointFromAscii(String ascii) {
		StringBuilder out = new StringBuilder();
		for (char c : ascii.toUpperCase().toCharArray()) {
			int mask = BRAILLE_ASCII.indexOf(c);
			if (c == ' ') {
				out.append(' ');
			} else if (mask > 0) {
				out.append((char) (0x2800 + mask));
			}
		}
		return out.toString();
	}
}
