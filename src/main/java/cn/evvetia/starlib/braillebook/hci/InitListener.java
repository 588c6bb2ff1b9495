/*
 * Callback that receives one integer code when an operation completes.
 */
package cn.evvetia.starlib.braillebook.hci;

public interface InitListener{
    public void onCompletion(int code);
}
