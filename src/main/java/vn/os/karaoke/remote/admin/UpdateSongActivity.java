/*
 * Drives an admin screen that asks a karaoke box, through SocketManagerV2, to refresh its song
 * data from the cloud, from USB, from an HDD scan or from database downloads, and shows each job's
 * progress in its own DialogUpdateDataInfo popup. onCreate builds a spinner, wires the views,
 * installs six static SocketManagerV2 callbacks and then requests the box's current password and
 * LAN flag; onDestroy clears those callbacks again. Taps in onClick send request codes, mostly
 * after a confirmation dialog, and replies that may arrive off the UI thread are passed through
 * runOnUiThread to the show*Info helpers. Boolean fields shared by clicks, callbacks and dismiss
 * listeners decide whether the HDD and download-db popups may appear. Saving sends the password
 * and LAN flag to the box and stores four toggles in the local InternalConfig.
 */
package vn.os.karaoke.remote.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.manager.InternalConfig;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.manager.SyncDb;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.DialogUpdateDataInfo;
import vn.os.karaoke.remote.utils.IOnDialogAdminListener;
import vn.os.karaoke.remote.utils.ToastUtils;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

/**
 * Update folder database
 */
public class UpdateSongActivity extends AdminBaseActivity implements View.OnClickListener {

    TextView tvVideoNotice;
    EditText edtPassword;
    ImageButton imbDownloadViaLan;
    ImageButton imbDownloadWithoutAsk;
    ImageButton imbShowNotDownloadYet;
    ImageButton imbShowSongOnHdd;
    private ImageButton imbEnableSearchHddSongs;
    private ProgressDialog dialogLoading;

    // Dialog show update Usb
    private DialogUpdateDataInfo dialogUpdateUsb;
    // Dialog show update Hdd
    private DialogUpdateDataInfo dialogUpdateHdd;
    // Dialog show download db
    private DialogUpdateDataInfo dialogDownloadDb;
    // Dialog show download user db
    private DialogUpdateDataInfo dialogDownloadUserDb;
    // Dialog show update cloud
    private DialogUpdateDataInfo dialogUpdateCloud;
    // Check hand close popup
    private Boolean isHandClosePopup = true;
    // Check hand close popup download db
    private Boolean isHandClosePopupDownloadDb = true;
    /**
     * Set true by scan replies with status 0 or 1 and false on status -1 or 2; while true, tapping
     * the scan row reopens the progress popup instead of asking to start another scan.
     */
    private Boolean isScanningHdd = false;
    // Check status update on cloud
    private int stepUpdateCloud;
    /**
     * Together with stepUpdateCloud this holds the last cloud reply; the cloud popup's dismiss
     * listener offers a database sync only when both are 3.
     */
    private int statusUpdateCloud;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_song);

        dialogLoading = new ProgressDialog(this);
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        // In the platform Dialog, passing true here also turns cancelable back on, so the false
        // set on the line before does not stop back from closing the spinner.
        dialogLoading.setCanceledOnTouchOutside(true);

        // findView must run first, because the toggles read below and the socket callbacks both
        // use the views it assigns.
        findView();
        // Callbacks are installed before the request below is sent, so its reply already has a
        // handler.
        registerSocketCallBack();

        // Besides back or an outside tap, the spinner is dismissed in the music store
        // onReceiveInfo callback, which also fills the password and the LAN toggle.
        dialogLoading.show();
        // Code 74 is sent here with no body; onClick sends the same code with a body when saving.
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 74);

        // The four local toggles start from the stored InternalConfig, while the LAN toggle is
        // filled only from the box's reply.
        InternalConfig internalConfig = App.getInstance().getInternalConfig();

        imbDownloadWithoutAsk.setSelected(internalConfig.isDownloadWithoutConfirm());
        imbShowNotDownloadYet.setSelected(internalConfig.isShowUndownloadedSongs());
        imbShowSongOnHdd.setSelected(internalConfig.isShowHddSongs());
        imbEnableSearchHddSongs.setSelected(internalConfig.isEnableSearchHddSongs());
    }

    /**
     * Looks up the views, routes every clickable row and toggle to this activity's onClick, and
     * renders the save hint from an HTML string.
     */
    void findView() {
        tvVideoNotice = (TextView) findViewById(R.id.tv_video_notice);
        tvVideoNotice.setText(Html.fromHtml(getResources().getString(R.string.click_save_button_to_change_config)));

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_update_from_cloud).setOnClickListener(this);
        findViewById(R.id.rl_update_from_usb).setOnClickListener(this);
        findViewById(R.id.rl_scan_hdd).setOnClickListener(this);
        findViewById(R.id.rl_download_db).setOnClickListener(this);
        findViewById(R.id.rl_download_user_db).setOnClickListener(this);
        findViewById(R.id.rl_save).setOnClickListener(this);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        imbDownloadWithoutAsk = (ImageButton) findViewById(R.id.imb_download_without_ask);
        imbShowNotDownloadYet = (ImageButton) findViewById(R.id.imb_not_download_yet);
        imbShowSongOnHdd = (ImageButton) findViewById(R.id.imb_song_on_hdd);
        imbDownloadViaLan = (ImageButton) findViewById(R.id.imb_download_via_lan);
        imbEnableSearchHddSongs = (ImageButton) findViewById(R.id.imb_enable_search_hdd_songs);

        imbDownloadWithoutAsk.setOnClickListener(this);
        imbShowNotDownloadYet.setOnClickListener(this);
        imbShowSongOnHdd.setOnClickListener(this);
        imbDownloadViaLan.setOnClickListener(this);
        imbEnableSearchHddSongs.setOnClickListener(this);

        // Clearing the transformation method shows the typed characters as they are, so any
        // password masking set in the layout does not apply.
        edtPassword.setTransformationMethod(null);

    }

    /**
     * Stores one anonymous handler in each of six static SocketManagerV2 fields, replacing
     * whatever was there; each handler touches views and dialogs only inside runOnUiThread.
     */
    void registerSocketCallBack() {
        SocketManagerV2.onReceiveMusicStore = new SocketManagerV2.OnReceiveMusicStore() {
            @Override
            public void onReceiveChangeSetting(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess)
                            Toast.makeText(UpdateSongActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(UpdateSongActivity.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onReceiveInfo(final String password, final int downloadViaLan) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialogLoading.isShowing()) dialogLoading.dismiss();
                        edtPassword.setText(password);
                        // Any value other than 1, such as 0, leaves the LAN toggle off.
                        if(downloadViaLan==1) {
                            imbDownloadViaLan.setSelected(true);
                        }
                        else {
                            imbDownloadViaLan.setSelected(false);
                        }
                    }
                });
            }
        };
        SocketManagerV2.onReceiveUpdateUsb = new SocketManagerV2.OnReceiveUpdateUsb() {
            @Override
            public void onReceiveInfo(final int status, final String message) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String statusInfo = "";
                        // Statuses 0, 1 and 99 map to fixed strings and 2 passes the box's own
                        // text through; any other status shows an empty message.
                        if (status == 0) {
                            statusInfo = getString(R.string.start_update_usb);
                        } else if (status == 1) {
                            statusInfo = getString(R.string.stop_update_usb);
                        } else if (status == 99) {
                            statusInfo = getString(R.string.update_usb_error);
                        } else if (status == 2) {
                            statusInfo = message;
                        }

                        showUsbDialogInfo(statusInfo);
                    }
                });
            }
        };

        SocketManagerV2.onReceiveUpdateCloud = new SocketManagerV2.OnReceiveUpdateCloud() {
            @Override
            public void onReceiveInfo(final int step, final int status, final String message) {

                // Stored on the calling thread before the UI hop, so the cloud popup's dismiss
                // listener reads the latest step and status.
                stepUpdateCloud = step;
                statusUpdateCloud = status;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String messageInfo = "";
                        // Steps 1 and 2 show the box's text, and step 3 picks by status; for
                        // example step 3 with status 3 shows the finish string, and dismissing the
                        // popup then offers a sync. Any other step or status shows an empty
                        // message.
                        if(step == 1 || step == 2) {
                            messageInfo = message;
                        }
                        else if (step == 3) {
                            if (status == 0) {
                                messageInfo = getString(R.string.update_cloud_error);
                            } else if(status == 1) {
                                messageInfo = message;
                            } else if(status == 2) {
                                messageInfo = "Done script";
                            } else if(status == 3) {
                                messageInfo = getString(R.string.finish_update_cloud);
                            }
                        }

                        showUpdateCloudDialogInfo(messageInfo);
                    }
                });

            }
        };

        // Only the message is used and step and status are ignored; the popup appears only while
        // isHandClosePopupDownloadDb is false.
        SocketManagerV2.onReceiveDownloadDb = new SocketManagerV2.OnReceiveDownloadDb() {
            @Override
            public void onReceiveInfo(final int step, final int status, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadDbInfo(message);
                    }
                });
            }
        };

        // Unlike the download-db handler, this one is not gated by a flag, so every reply brings
        // the popup back even after the user closed it.
        SocketManagerV2.onReceiveDownloadUserDb = new SocketManagerV2.OnReceiveDownloadUserDb() {
            @Override
            public void onReceiveInfo(final int step, final int status, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadUserDbInfo(message);
                    }
                });
            }
        };

        SocketManagerV2.onReceiveScanHdd = new SocketManagerV2.OnReceiveScanHdd() {
            @Override
            public void onReceiveInfo(final int status, final String message, final int current, final int total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String messageInfo = "";
                        switch (status) {
                            // Status -1 carries error text from the box; clearing isHandClosePopup
                            // forces the popup open even if the user had closed it.
                            case -1:
                                isHandClosePopup = false;
                                isScanningHdd = false;
                                messageInfo = message;
                                showHddDialogInfo(messageInfo);
                                break;
                            case 0: // start scan hdd
                                // Statuses 0 and 1 respect isHandClosePopup, so a user who closed
                                // the popup mid-scan sees no further progress until a tap on the
                                // scan row reopens it.
                                messageInfo = getString(R.string.scanning_hdd);
                                isScanningHdd = true;
                                showHddDialogInfo(messageInfo);
                                break;
                            case 1: // update status scanning
                                isScanningHdd = true;
                                // For example, current 12 and total 300 give the scanning string
                                // followed by ": 12/300".
                                messageInfo = getString(R.string.scanning) + ": " + current + "/" + total;
                                showHddDialogInfo(messageInfo);
                                break;
                            case 2: // finish scan hdd
                                messageInfo = getString(R.string.scan_success_and_ask_sync);
                                // On finish, the progress popup is closed and a confirmation
                                // dialog asks whether to sync; OK calls startSyncDb and Cancel
                                // does nothing.
                                if (dialogUpdateHdd != null) {
                                    dialogUpdateHdd.dismiss();
                                }
                                isHandClosePopup = false;
                                isScanningHdd = false;
                                AlertDialogUtils.showDialogAdmin(UpdateSongActivity.this, messageInfo, true, new IOnDialogAdminListener() {
                                    @Override
                                    public void onClickOk() {
                                        startSyncDb();
                                    }

                                    @Override
                                    public void onClickCancel() {
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * Show dialog update usb
     *
     * @param message
     */
    private void showUsbDialogInfo(String message) {
        // Builds the USB popup on first use and then reuses it, replacing its text each time; no
        // flag gates it, so every USB reply shows it again.
        if (dialogUpdateUsb == null) {
            dialogUpdateUsb = new DialogUpdateDataInfo(this, android.R.style.Theme_Dialog);
        }
        if (dialogUpdateUsb != null) {
            dialogUpdateUsb.setMessage(message);
        }
        if (!dialogUpdateUsb.isShowing()) {
            dialogUpdateUsb.show();
        }
    }

    /**
     * Show dialog update hdd
     *
     * @param message
     */
    private void showHddDialogInfo(String message) {
        // Shows nothing while isHandClosePopup is true, that is after the user dismissed the
        // popup, until a scan request, an error reply or a tap on the scan row during a scan
        // clears the flag.
        if (!isHandClosePopup) {
            if (dialogUpdateHdd == null) {
                dialogUpdateHdd = new DialogUpdateDataInfo(this, android.R.style.Theme_Dialog);
            }
            // Any dismissal marks the popup as closed by hand, so later progress replies stay
            // hidden.
            dialogUpdateHdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isHandClosePopup = true;
                }
            });
            if (dialogUpdateHdd != null) {
                dialogUpdateHdd.setMessage(message);
            }
            if (!dialogUpdateHdd.isShowing()) {
                dialogUpdateHdd.show();
            }
        }
    }

    /**
     * Show dialog download db
     *
     * @param message
     */
    private void showDownloadDbInfo(String message) {
        // Follows the same pattern as the HDD popup: only a newly confirmed download clears the
        // flag, and dismissing the popup sets it again.
        if (!isHandClosePopupDownloadDb) {
            if (dialogDownloadDb == null) {
                dialogDownloadDb = new DialogUpdateDataInfo(this, android.R.style.Theme_Dialog);
            }
            dialogDownloadDb.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isHandClosePopupDownloadDb = true;
                }
            });
            if (dialogDownloadDb != null) {
                dialogDownloadDb.setMessage(message);
            }
            if (!dialogDownloadDb.isShowing()) {
                dialogDownloadDb.show();
            }
        }
    }

    /**
     * Show download user db dialog
     *
     * @param message
     */
    private void showDownloadUserDbInfo(String message) {
        if (dialogDownloadUserDb == null) {
            dialogDownloadUserDb = new DialogUpdateDataInfo(this, android.R.style.Theme_Dialog);
        }
        if (dialogDownloadUserDb != null) {
            dialogDownloadUserDb.setMessage(message);
        }
        if (!dialogDownloadUserDb.isShowing()) {
            dialogDownloadUserDb.show();
        }
    }

    /**
     * Show update on cloud dialog info
     *
     * @param message
     */
    private void showUpdateCloudDialogInfo(String message) {
        // The dismiss listener is attached only when the popup is first built; it reads the stored
        // step and status at the moment of dismissal.
        if (dialogUpdateCloud == null) {
            dialogUpdateCloud = new DialogUpdateDataInfo(this, android.R.style.Theme_Dialog);
            dialogUpdateCloud.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a dismissal after step 3 with status 3 offers the sync; dismissing at
                    // any earlier stage does nothing more.
                    if (stepUpdateCloud == 3 && statusUpdateCloud == 3) {
                        String messageUpdateDb = getString(R.string.ask_sync_db);
                        AlertDialogUtils.showDialogAdmin(UpdateSongActivity.this, messageUpdateDb, true, new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                startSyncDb();
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        });
                    }
                }
            });
        }
        if (dialogUpdateCloud != null) {
            dialogUpdateCloud.setMessage(message);
        }
        if (!dialogUpdateCloud.isShowing()) {
            dialogUpdateCloud.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.imb_download_without_ask:
                switchImageButton(imbDownloadWithoutAsk);
                break;
            case R.id.imb_not_download_yet:
                switchImageButton(imbShowNotDownloadYet);
                // Showing not-downloaded songs and showing HDD songs can never both be off:
                // turning one off turns the other on.
                if(imbShowNotDownloadYet.isSelected()==false){
                    imbShowSongOnHdd.setSelected(true);
                }
                break;
            case R.id.imb_song_on_hdd:
                switchImageButton(imbShowSongOnHdd);
                if(imbShowSongOnHdd.isSelected()==false){
                    imbShowNotDownloadYet.setSelected(true);
                }
                break;
            case R.id.imb_enable_search_hdd_songs:
                switchImageButton(imbEnableSearchHddSongs);
                break;
            case R.id.imb_download_via_lan:
                switchImageButton(imbDownloadViaLan);
                break;

            // Download data from Cloud
            case R.id.rl_update_from_cloud:
                // The cloud update is offered only when the phone has a network connection;
                // otherwise a toast shows and nothing is sent.
                if (XUtil.hasNetworkConnection(this)) {
                    String messageUpdateCloud = getString(R.string.are_you_sure_update_cloud);
                    AlertDialogUtils.showDialogAdmin(this, messageUpdateCloud, true, new IOnDialogAdminListener() {
                        @Override
                        public void onClickOk() {
                            SocketManagerV2.getInstance().sendRequestControlBox(UpdateSongActivity.this, (short) 62);
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                } else {
                    Toast.makeText(this, getString(R.string.no_internet_connect), Toast.LENGTH_SHORT).show();
                }
                break;

            // Download data from USB
            case R.id.rl_update_from_usb:
                String messageUpdateUsb = getString(R.string.ask_update_usb);
                AlertDialogUtils.showDialogAdmin(this, messageUpdateUsb, true, new IOnDialogAdminListener() {
                    @Override
                    public void onClickOk() {
                        SocketManagerV2.getInstance().sendRequestControlBox(UpdateSongActivity.this, (short) 63);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                break;

            // Scan all folder in box
            case R.id.rl_scan_hdd:
                // While a scan is running, the tap reopens the progress popup with a placeholder
                // count instead of starting a second scan.
                if (isScanningHdd) {
                    isHandClosePopup = false;
                    showHddDialogInfo(getString(R.string.scanning) + ": .... ");
                } else {
                    String message = getString(R.string.scan_hdd_warning);
                    AlertDialogUtils.showDialogAdmin(this, message, true, new IOnDialogAdminListener() {
                        @Override
                        public void onClickOk() {
                            // The flag is cleared before sending, so the first progress reply can
                            // show the popup.
                            isHandClosePopup = false;
                            SocketManagerV2.getInstance().sendRequestControlBox(UpdateSongActivity.this, (short) 64);
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                }

                break;

            case R.id.rl_download_db:
                AlertDialogUtils.showDialogAdmin(this, getString(R.string.admin_download_db_warning), true,
                        new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                // The flag is cleared before sending, so replies to this download
                                // are allowed to show their popup.
                                isHandClosePopupDownloadDb = false;
                                SocketManagerV2.getInstance().sendRequestControlBox(UpdateSongActivity.this, (short) 46);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });
                break;

            case R.id.rl_download_user_db:
                AlertDialogUtils.showDialogAdmin(this, getString(R.string.admin_download_user_db_warning), true,
                        new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                SocketManagerV2.getInstance().sendRequestControlBox(UpdateSongActivity.this, (short) 47);
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });
                break;


            case R.id.rl_save:
                String password = edtPassword.getText().toString();
                // Only the length is checked: for example "1234" passes, while "123" shows the
                // toast and nothing is sent or saved.
                if (password.length() != 4) {
                    ToastUtils.show(this, getString(R.string.require_password_exact_4_digit));
                } else {
                    // The body is the password, a comma, then 1 or 0 for the LAN toggle, for
                    // example "1234,1".
                    String body = password;
                    if(imbDownloadViaLan.isSelected()){
                        body += ",1";
                    }
                    else{
                        body += ",0";
                    }
                    // Same code 74 as the initial request in onCreate, this time carrying the
                    // body.
                    SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 74, body);

                    // save internal settings
                    InternalConfig internalConfig = App.getInstance().getInternalConfig();
                    // The local toggles are saved right after sending, without waiting for the
                    // box's answer.
                    internalConfig.setDownloadWithoutConfirm(imbDownloadWithoutAsk.isSelected());
                    internalConfig.setShowUndownloadedSongs(imbShowNotDownloadYet.isSelected());
                    internalConfig.setShowHddSongs(imbShowSongOnHdd.isSelected());
                    internalConfig.setEnableSearchHddSongs(imbEnableSearchHddSongs.isSelected());
                    App.getInstance().saveInternalConfig(internalConfig);

                    // update settings
                    XUtil.sendEvent(this, "reload_data");
                }
                break;
        }
    }

    /**
     * Flips the selected state, which the toggles use as their on/off value; saving in onClick
     * reads it back.
     */
    private void switchImageButton(ImageButton imb) {
        if (imb.isSelected()) {
            imb.setSelected(false);
        } else {
            imb.setSelected(true);
        }
    }

    /**
     * Called from both the HDD-scan finish dialog and the cloud popup's dismiss dialog; the work
     * is handed to the SyncDb singleton.
     */
    public void startSyncDb() {
        SyncDb.getInstance().syncData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that come after the screen has closed find no handler.
        SocketManagerV2.onReceiveMusicStore = null;
        SocketManagerV2.onReceiveUpdateUsb = null;
        SocketManagerV2.onReceiveUpdateCloud = null;
        SocketManagerV2.onReceiveDownloadDb = null;
        SocketManagerV2.onReceiveDownloadUserDb = null;
        SocketManagerV2.onReceiveScanHdd = null;
    }
}
