/*
 * Two no-argument callbacks for OK and cancel, as used with AlertDialogUtils.showInfoDialog.
 */
package vn.os.karaoke.remote.utils;

public interface IOnDialogClickListener {
    public void onClickOk();

    public void onClickCancel();
}
