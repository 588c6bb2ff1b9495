/*
 * Callback that receives result text, a numeric source value and a keyword array.
 */
package cn.evvetia.starlib.braillebook.hci;

public interface OnCompletionListener{
    public void onCompletion(String text, long recogSource,String[] sysKeyWords);
}
