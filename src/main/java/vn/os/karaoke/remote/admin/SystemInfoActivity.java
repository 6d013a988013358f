/*
 * Admin screen that asks the connected box for its system details on every resume and shows
 * version, disk, MAC and database version, and that drives a software update on the box. onCreate
 * builds two spinner dialogs and installs two static callbacks on SocketManagerV2. onResume shows
 * the loading spinner and sends request 66, and the info callback dismisses the spinner and fills
 * the text views. Tapping the update row passes a network check and a confirmation, then sends
 * request 61, and the update callback feeds progress text into a lazily created update dialog.
 * onDestroy clears both callbacks and dismisses the spinners.
 */
package vn.os.karaoke.remote.admin;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.DialogUpdateSoftware;
import vn.os.karaoke.remote.utils.IOnDialogAdminListener;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class SystemInfoActivity extends AdminBaseActivity implements View.OnClickListener {
    private ProgressDialog dialogLoading;
    private ProgressDialog dialogSoftwareStopUpdate;
    private DialogUpdateSoftware dialogUpdateSoftware;

    /**
     * Latest values reported by the box, overwritten by each info callback, so they may become
     * null when the box sends null; TextUtils.isEmpty treats null and "" alike.
     */
    String versionName = "";
    String versionCode = "";
    String releaseDate = "";
    String hdd = "";
    String mac = "";
    String dbVersion = "";

    TextView tvVersion;
    TextView tvHdd;
    TextView tvMac;
    TextView tvDbVersion;
    TextView tvContactSupport;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        // Loading spinner covering the wait for the system info reply; it is shown in onResume and
        // dismissed by the info callback or by onDestroy.
        dialogLoading = new ProgressDialog(this);
        dialogLoading.setTitle(getString(R.string.dialog_loading_title));
        dialogLoading.setMessage(getString(R.string.dialog_loading_content));
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(true);

        // Spinner shown after the user asks to stop an update from the update dialog; a later
        // step-3 reply with a status other than 3 dismisses it.
        dialogSoftwareStopUpdate = new ProgressDialog(this);
        dialogSoftwareStopUpdate.setTitle("");
        dialogSoftwareStopUpdate.setMessage(getString(R.string.stopping_software_update));
        dialogSoftwareStopUpdate.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogSoftwareStopUpdate.setCancelable(false);
        dialogSoftwareStopUpdate.setCanceledOnTouchOutside(true);

        findView();

        // The callbacks are static fields on SocketManagerV2, so only the most recently created
        // activity receives replies; each body is posted with runOnUiThread so dialogs and views
        // are touched on the main thread.
        SocketManagerV2.onReceiveSystemInfo = new SocketManagerV2.OnReceiveSystemInfo() {
            @Override
            public void onReceiveSystemInfo(final String systemInfoVersionName,
                                final String systemInfoVersionCode,
                                final String systemInfoReleaseDate,
                                final String systemInfoHdd,
                                final String systemInfoMacAddress,
                                final String dbVersionInfo,
                                final String volumeStep,
                                final String source,
                                final String hotspotName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        versionName = systemInfoVersionName;
                        versionCode = systemInfoVersionCode;
                        releaseDate = systemInfoReleaseDate;
                        hdd = systemInfoHdd;
                        mac = systemInfoMacAddress;
                        dbVersion = dbVersionInfo;

                        // Version, HDD and MAC are refreshed together only when both version parts
                        // are non-empty, shown as for example "1.2 (12)"; a reply with name "1.2"
                        // and an empty code keeps the previous text in all three views.
                        if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(versionCode)) {
                            tvVersion.setText(versionName + " (" + versionCode + ")");
                            tvHdd.setText(hdd);
                            tvMac.setText(mac);
                        }

                        // The database version is checked separately, so it can update even when
                        // the version block above is skipped.
                        if (!TextUtils.isEmpty(dbVersion)) {
                            tvDbVersion.setText(dbVersion);
                        }
                    }
                });
            }
        };

        SocketManagerV2.onReceiveUpdateSoftWare = new SocketManagerV2.OnReceiveUpdateSoftWare() {
            @Override
            public void onReceiveInfo(final int step, final int status, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps 1 and 2 show the box's message as-is, and step 3 picks its text by
                        // status; any other step leaves messageInfo empty, so the dialog still
                        // appears but with blank text.
                        String messageInfo = "";
                        if (step == 1 || step == 2) {
                            messageInfo = message;
                        } else if (step == 3) {

                            // Status 0 maps to a localized error, status 1 passes the box's
                            // message through, and status 2 uses the fixed text "Done script".
                            if (status == 0) {
                                messageInfo = getString(R.string.update_software_error);
                            } else if (status == 1) {
                                messageInfo = message;
                            } else if (status == 2) {
                                messageInfo = "Done script";
                            } else if (status == 3) {
                                // Status 3 means the update finished: the progress dialog is
                                // closed and a confirmation is shown whose OK sends request 50;
                                // the return skips dismissing the stop spinner, enabling Done and
                                // showing the progress dialog.
                                if (dialogUpdateSoftware != null && dialogUpdateSoftware.isShowing()) {
                                    dialogUpdateSoftware.dismiss();
                                }
                                String messageTitle = getString(R.string.finish_update_software);
                                String messageDialog = getString(R.string.mess_update_software_success);
                                AlertDialogUtils.showDialogAdmin(
                                        SystemInfoActivity.this, messageDialog, true, new IOnDialogAdminListener() {

                                            @Override
                                            public void onClickOk() {
                                                SocketManagerV2.getInstance().sendRequestControlBox(
                                                        SystemInfoActivity.this,
                                                        (short) 50);
                                            }

                                            @Override
                                            public void onClickCancel() {

                                            }
                                        });
                                return;
                            }
                            // Reached for step 3 with status 0, 1, 2 or any unmatched status; it
                            // hides the stop spinner and passes true to setButtonDone on the
                            // progress dialog if it exists.
                            dialogSoftwareStopUpdate.dismiss();

                            if (dialogUpdateSoftware != null) {
                                dialogUpdateSoftware.setButtonDone(true);
                            }
                        }
                        // Status 3 suppresses the progress dialog for every step, not only step 3;
                        // for example step 1 with status 3 sets messageInfo but shows nothing.
                        if (status != 3) {
                            showUpdateSoftwareDialogInfo(messageInfo);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the package lookup fails, body stays null and the request is still sent with that
        // null body.
        String body = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Request body: "2|versionName|versionCode"
            body = "2|" +
                    pInfo.versionName +
                    "|" +
                    pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The spinner is shown before sending so it covers the whole round trip; when no reply
        // arrives it stays up until onDestroy.
        dialogLoading.show();
        SocketManagerV2.getInstance().sendRequestControlBox(SystemInfoActivity.this, (short) 66, body);
    }

    private void findView() {
        findViewById(R.id.rl_update_firmware).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvHdd = (TextView) findViewById(R.id.tv_hdd);
        tvMac = (TextView) findViewById(R.id.tv_mac);
        tvDbVersion = (TextView) findViewById(R.id.tv_db_version);
        tvContactSupport = (TextView) findViewById(R.id.tv_contact_support);
    }

    private void showUpdateSoftwareDialogInfo(String message) {
        // The dialog is built once and reused for every later progress message; its window gets a
        // transparent background, and its stop event shows the stop spinner on the UI thread.
        if (dialogUpdateSoftware == null) {
            dialogUpdateSoftware = new DialogUpdateSoftware(
                    this, android.R.style.Theme_Dialog);

            dialogUpdateSoftware.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(0));

            dialogUpdateSoftware.setOnDialogUpdateSoftwareEvent(new DialogUpdateSoftware.OnDialogUpdateSoftwareEvent() {
                @Override
                public void onStopUpdateSoftware() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Title and message are set again before each show so the spinner
                            // always displays the stop text.
                            dialogSoftwareStopUpdate.setTitle("");
                            dialogSoftwareStopUpdate.setMessage(getString(R.string.stopping_software_update));
                            dialogSoftwareStopUpdate.show();
                        }
                    });
                }
            });
        }

        // Each call replaces the message, and show runs only when the dialog is hidden, so a
        // stream of progress replies updates one window instead of stacking dialogs.
        if (dialogUpdateSoftware != null) {
            dialogUpdateSoftware.setMessage(message);
        }

        if (!dialogUpdateSoftware.isShowing()) {
            dialogUpdateSoftware.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_update_firmware:
                // The update is offered only with a network connection; otherwise a short toast is
                // shown and nothing is sent.
                if (XUtil.hasNetworkConnection(this)) {
                    String message = getString(R.string.mess_update_software_warning);
                    AlertDialogUtils.showDialogAdmin(this, message, true, new IOnDialogAdminListener() {
                        @Override
                        public void onClickOk() {
                            // Request 61 starts the update on the box, and a dialog left from an
                            // earlier run gets false passed to setButtonDone, reversing the true
                            // set when step 3 ended that run.
                            SocketManagerV2.getInstance().sendRequestControlBox(SystemInfoActivity.this, (short) 61);

                            if (dialogUpdateSoftware != null) {
                                dialogUpdateSoftware.setButtonDone(false);
                            }
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                } else {
                    Toast.makeText(SystemInfoActivity.this,
                            getString(R.string.no_internet_connect),
                            Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the static callbacks stops SocketManagerV2 from calling into this destroyed
        // activity, and dismissing the spinners keeps their windows from outliving it; the update
        // dialog is not dismissed here.
        SocketManagerV2.onReceiveSystemInfo = null;
        SocketManagerV2.onReceiveUpdateSoftWare = null;
        dialogLoading.dismiss();
        dialogSoftwareStopUpdate.dismiss();
    }
}
