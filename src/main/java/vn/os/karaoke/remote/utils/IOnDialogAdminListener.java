/*
 * Two no-argument callbacks, one for OK and one for cancel.
 */
package vn.os.karaoke.remote.utils;

public interface IOnDialogAdminListener {
    public void onClickOk();

    public void onClickCancel();
}
