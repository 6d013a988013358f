/*
 * Two callbacks: OK carries an entered string; cancel carries nothing.
 */
package vn.os.karaoke.remote.utils;

public interface IDialogInsertPasswordListener {
    public void onClickOk(String s);

    public void onClickCancel();
}
