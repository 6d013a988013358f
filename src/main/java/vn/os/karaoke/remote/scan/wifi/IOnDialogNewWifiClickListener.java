package vn.os.karaoke.remote.scan.wifi;

import vn.os.karaoke.remote.utils.IDialogInsertPasswordListener;

/**
 * Callback of the new Wi-Fi dialog: onClickOk carries the typed password (null for an open
 * network), onClickCancel nothing. Same shape as IDialogInsertPasswordListener.
 */
public interface IOnDialogNewWifiClickListener extends IDialogInsertPasswordListener {
}
