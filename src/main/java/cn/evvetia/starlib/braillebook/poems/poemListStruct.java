/*
 * Only public mutable fields; nothing here keeps start, end and the other values consistent.
 */
package cn.evvetia.starlib.braillebook.poems;

/**
 * 已显示的一页：起止位置、页内容和下一页的起点
 */
public class poemListStruct {
	public int start;
	public int end;
	public String currentVal;
	public int pageStartSymbol;
}
