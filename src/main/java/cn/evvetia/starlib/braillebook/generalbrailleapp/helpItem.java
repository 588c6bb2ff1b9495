/*
 * Holds one help row: a drawable resource id and its label text.
 */
package cn.evvetia.starlib.braillebook.generalbrailleapp;

public class helpItem {
	int resource = 0;
	String text;
}
