/*
 * Left navigation menu for the remote. Each row's click opens another screen, disconnects from the
 * box, starts a database sync, or opens admin settings after a password check sent over the
 * socket. Whoever drives the sync pushes its progress back in through onHideDownloading,
 * showDownloading and updateProgress, each of which posts its work to the UI thread. The admin
 * check shares requestId among loginAdminControl, the socket reply callback and a 10 s timeout, so
 * a reply only opens the admin screen if its id matches the latest request. A receiver registered
 * in onCreateView and removed in onDestroy closes the connecting spinner when a disconnect event
 * arrives.
 */
package vn.os.karaoke.remote.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.admin.AdminActivity;
import vn.os.karaoke.remote.database.DbConnectionUserSong;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.main.DownloadingSongActivity;
import vn.os.karaoke.remote.main.FavoriteManagerActivity;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.main.MainActivity;
import vn.os.karaoke.remote.main.SongByActivity;
import vn.os.karaoke.remote.main.UsbActivity;
import vn.os.karaoke.remote.manager.InternalConfig;
import vn.os.karaoke.remote.manager.RequestIdManager;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.manager.SyncDb;
import vn.os.karaoke.remote.model.AppConfig;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.DialogAdminLogin;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.utils.SharedPreferencesUtils;
import vn.os.karaoke.remote.utils.ToastUtils;
import vn.os.karaoke.remote.view.ProgressWheel;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {

    /**
     * Rebuilt on every settings tap and kept as a field so the password reply can close it after a
     * successful login.
     */
    DialogAdminLogin dialogAdminLogin;
    private ProgressWheel progressWheel;
    private ImageView imvSyncDb;
    /**
     * Id of the latest admin-password request; replies are matched against it, and the timeout
     * sets it to -1 to mark that attempt abandoned.
     */
    private int requestId;
    /**
     * Spinner shown while the password check is pending; it is closed by the reply, the timeout or
     * the disconnect receiver.
     */
    private ProgressDialog dialogConnecting;
    TextView tvFavoriteManager, tvConnect, tvSyncDb;
    ImageView ivConnect;
    /**
     * Kept as fields so onResume can show or hide these two rows on each return.
     */
    private View viewSyncDb;
    private View viewNewSongs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_left, container, false);

        viewSyncDb = (View) view.findViewById(R.id.ll_sync_db);
        viewSyncDb.setOnClickListener(this);

        view.findViewById(R.id.ll_info).setOnClickListener(this);
        view.findViewById(R.id.ll_left_menu).setOnClickListener(this);
        view.findViewById(R.id.ll_disconnect).setOnClickListener(this);

        viewNewSongs = view.findViewById(R.id.ll_new_songs);
        viewNewSongs.setOnClickListener(this);

        view.findViewById(R.id.ll_usb_songs).setOnClickListener(this);
        view.findViewById(R.id.ll_downloading_song).setOnClickListener(this);
        view.findViewById(R.id.ll_settings).setOnClickListener(this);
        view.findViewById(R.id.ll_languages).setOnClickListener(this);
        view.findViewById(R.id.ll_manage_favorite).setOnClickListener(this);

        tvConnect = (TextView) view.findViewById(R.id.tv_connect);
        ivConnect = (ImageView) view.findViewById(R.id.iv_connect);
        tvFavoriteManager = (TextView) view.findViewById(R.id.tv_favorite_manager);
        tvSyncDb = (TextView) view.findViewById(R.id.tv_sync_db);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_bar);
        imvSyncDb = (ImageView) view.findViewById(R.id.imv_sync_db);

        // Built once per view; the user can neither cancel it nor tap outside to close it, so only
        // this fragment's code paths dismiss it.
        dialogConnecting = new ProgressDialog(getActivity());
        dialogConnecting.setTitle(getString(R.string.dialog_connecting_title));
        dialogConnecting.setMessage(getString(R.string.dialog_connecting_text));
        dialogConnecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogConnecting.setCancelable(false);
        dialogConnecting.setCanceledOnTouchOutside(false);

        // Shows the count right away; onResume refreshes it, for example after returning from the
        // favorites manager.
        getCountFavoriteSong();
        // Paired with the unregister in onDestroy, which uses the same receiver instance.
        XUtil.registerEventListener(getActivity(), brDisconnect, "disconnect_to_box");

        return view;
    }

    /**
     * Opens a DbConnectionUserSong on each call and appends the count in parentheses to the label,
     * e.g. 7 favorites gives the label text followed by " (7)".
     */
    private void getCountFavoriteSong() {
        DbConnectionUserSong db = new DbConnectionUserSong(getActivity());
        int count = db.countFavoriteSong();
        tvFavoriteManager.setText(getString(R.string.favorite_manager) + " (" + count + ")");
    }

    /**
     * Dispatches on the clicked view's id; ids with no case fall through to the empty default.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_disconnect:
                // Disconnect only happens after the user confirms; cancel leaves the connection
                // untouched.
                AlertDialogUtils.showInfoDialog(getActivity(),
                        getString(R.string.ask_disconnect), true,
                        new IOnDialogClickListener() {
                            @Override
                            public void onClickOk() {
                                // The user-initiated flag is set before the socket is closed, and
                                // the stored IP, tablet IP and network code are cleared
                                // afterwards.
                                Global.disconnectByUser = true;
                                SocketManagerV2.getInstance().closeSocket();
                                App.getInstance().setIp(null);
                                App.getInstance().setTabletIp(null);
                                App.getInstance().setNetworkCode(null);
                                App.getInstance().sendEvent("Left Menu", "Click button", "Disconnect");
                            }

                            @Override
                            public void onClickCancel() {
                                //do nothing
                            }
                        });
                break;

            case R.id.ll_downloading_song:
                Intent downloadingIntent = new Intent(getActivity(), DownloadingSongActivity.class);
                startActivity(downloadingIntent);
                App.getInstance().sendEvent("Left Menu", "Click button", "Downloading Song");
                break;

            case R.id.ll_info:
                // Fallbacks: "2.0" and client code 0 if the package lookup fails; server code 0 if
                // there is no app config.
                String version = "2.0";
                int versionClient = 0;
                AppConfig appConfig = App.getInstance().getAppConfig();
                int versionServer = 0;
                if (appConfig != null) {
                    versionServer = appConfig.getVersionCode();
                }
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
                            getActivity().getPackageName(), 0);
                    version = pInfo.versionName;
                    versionClient = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String content = getString(R.string.app_info) + " " + version;

                // An update dialog appears only when the server's code is strictly higher, e.g.
                // server 15 against client 14 offers the store, while 14 against 14, or a missing
                // config (0), shows the plain info dialog.
                if (versionServer > versionClient) {
                    AlertDialogUtils.showUpdateInfoDialog(getActivity(), content, new IOnDialogClickListener() {
                        @Override
                        public void onClickOk() {
                            gotoGooglePlay();
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                } else {
                    AlertDialogUtils.showInfoDialog(getActivity(), content, false, null);
                }
                App.getInstance().sendEvent("Left Menu", "Click button", "Info");
                break;
            case R.id.ll_languages:
                ((MainActivity) getActivity()).showPopupLanguages();
                break;
            case R.id.ll_manage_favorite:
                Intent favoriteIntent = new Intent(getActivity(), FavoriteManagerActivity.class);
                startActivity(favoriteIntent);
                break;
            case R.id.ll_new_songs:
                Intent songIntent = new Intent(getActivity(), SongByActivity.class);
                Bundle data = new Bundle();
                // The listing type goes in a nested Bundle under the extra key "data", not as a
                // top-level extra.
                data.putInt("type", 3);
                songIntent.putExtra("data", data);
                startActivity(songIntent);
                App.getInstance().sendEvent("Left Menu", "Click button", "New Song");
                break;
            case R.id.ll_settings:
                // Admin settings need a live box connection; without one, the host's connect
                // dialog is shown instead.
                if (!Global.isConnectedKaraBox) {
                    ((MainActivity) getActivity()).showDialogConnect();
                } else {
                    dialogAdminLogin = new DialogAdminLogin(getActivity(), android.R.style.Theme_Dialog);
                    dialogAdminLogin.setTitle(getString(R.string.tv_password));
                    // The password entry is capped at 4 characters.
                    dialogAdminLogin.setMAX_PASSWORD_LENGTH(4);
                    dialogAdminLogin.setOnDialogAdminLoginListener(new DialogAdminLogin.OnDialogAdminLoginListener() {
                        @Override
                        public void onLoginAdmin(String pass) {
                            loginAdminControl(pass);
                        }

                        @Override
                        public void onClickClose() {

                        }
                    });
                    dialogAdminLogin.show();
                }
                break;
            case R.id.ll_sync_db:
                if (!Global.isConnectedKaraBox) {
                    ((MainActivity) getActivity()).showDialogConnect();
                } else {
                    // The wheel's visibility serves as the "sync running" flag: a second tap while
                    // it is visible closes the menu instead of starting another sync.
                    if (progressWheel.getVisibility() != ProgressWheel.VISIBLE) {
                        progressWheel.setVisibility(ProgressWheel.VISIBLE);
                        // A fixed initial arc is drawn before the first real progress update
                        // replaces it.
                        progressWheel.setProgress(45);
                        progressWheel.startSpinning();
                        imvSyncDb.setVisibility(ImageView.INVISIBLE);

                        // The host's sync callback is registered before syncData is called, so the
                        // activity is listening before the sync starts.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).regSyncDbCallBack();
                        }
                        SyncDb.getInstance().syncData();
                        App.getInstance().sendEvent("Left Menu", "Click button", "Sync DB");
                    } else {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).closeLeftMenu();
                        }
                    }
                }
                break;
            case R.id.ll_usb_songs:
                Intent intenUsb = new Intent(getActivity(), UsbActivity.class);
                startActivity(intenUsb);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the spinner, installs the reply callback, allocates a fresh request id, sends command
     * 20 with that id and the password, then arms a 10 s timeout.
     */
    protected void loginAdminControl(String pass) {
        dialogConnecting.show();

        // This is a static field, so assigning it replaces any listener set by an earlier attempt;
        // it is set before the request is sent so an early reply finds it.
        SocketManagerV2.onReceiveCheckAdminPassword = new SocketManagerV2.OnReceiveCheckAdminPassword() {

            @Override
            public void onCheckAdminPassword(int responseRequestId, String result) {
                // The field is read at reply time, not captured, so a reply to an older or
                // timed-out attempt only closes the spinner and takes no login action.
                if (requestId != responseRequestId) {
                    if (dialogConnecting != null && dialogConnecting.isShowing()) {
                        dialogConnecting.dismiss();
                    }
                } else {
                    // "1" means the password was accepted: command 25 is sent, the password is
                    // saved under "password", the spinner closes, AdminActivity opens and the
                    // password dialog is closed.
                    if (result.equals("1")) {
                        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 25);
                        SharedPreferencesUtils.saveSetting(getActivity(), "password", pass);
                        if (dialogConnecting != null && dialogConnecting.isShowing()) {
                            dialogConnecting.dismiss();
                        }
                        Intent adminIntent = new Intent(getActivity(), AdminActivity.class);
                        startActivity(adminIntent);
                        dialogAdminLogin.dismiss();
                        App.getInstance().sendEvent("Left Menu", "Click button", "Admin Activity");
                    } else {
                        dialogConnecting.dismiss();
                        ToastUtils.showInUIThread(getActivity(), getString(R.string.login_error));
                    }
                }
            }
        };
        // Allocated after the callback is installed and just before sending, so the id the reply
        // is compared against is this attempt's id.
        requestId = RequestIdManager.getInstance().getNewRequestId();
        SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 20, requestId, pass);

        // Timeout guard. If the spinner is still up after 10 s, the attempt is abandoned.
        // Resetting requestId makes any late reply take the stale branch above. A later attempt
        // has its own id, so this guard leaves it alone.
        final int attemptId = requestId;
        // new Handler() binds to the looper of the thread that calls loginAdminControl.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestId == attemptId && dialogConnecting != null && dialogConnecting.isShowing()) {
                    ToastUtils.show(getActivity(), getString(R.string.login_error));
                    requestId = -1;
                    dialogConnecting.dismiss();
                }
            }
        }, 10 * 1000);
    }

    private void gotoGooglePlay() {
        final String appPackageName = getContext().getPackageName();
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Called by the host to show connection state; valid only after onCreateView, since tvConnect
     * is null before that.
     */
    public void setTextConnect(String text) {
        tvConnect.setText(text);
    }

    /**
     * Takes a drawable resource id; like setTextConnect, it needs the view to exist.
     */
    public void setImageConnect(int id) {
        ivConnect.setImageResource(id);
    }

    /**
     * Returns the sync row to idle: wheel hidden, icon and default label restored. Nothing happens
     * if the fragment is detached, because getActivity() is then null.
     */
    public void onHideDownloading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressWheel.setVisibility(ProgressWheel.INVISIBLE);
                    imvSyncDb.setVisibility(ImageView.VISIBLE);
                    tvSyncDb.setText(getString(R.string.sync_data));
                }
            });
        }
    }

    /**
     * Only swaps the icon for the wheel; the label and progress are left as they are.
     */
    public void showDownloading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressWheel.setVisibility(ProgressWheel.VISIBLE);
                    imvSyncDb.setVisibility(ImageView.INVISIBLE);
                }
            });
        }
    }

    /**
     * Expects a percentage from 0 to 100 and shows it both as the wheel arc and as the label text.
     */
    public void updateProgress(final int progress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressWheel.setVisibility(ProgressWheel.VISIBLE);
                    imvSyncDb.setVisibility(ImageView.INVISIBLE);
                    // Converts the percentage to degrees, e.g. 25 gives 0.25 * 360 = 90 and 100
                    // gives a full 360.
                    progressWheel.setProgress((int) (progress * 1f / 100 * 360));
                    tvSyncDb.setText(getString(R.string.downloading) + ": " + progress + "%");
                }
            });
        }
    }

    /**
     * Because the spinner cannot be dismissed by the user, this receiver closes it when a
     * disconnect event arrives so it does not stay on screen.
     */
    BroadcastReceiver brDisconnect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialogConnecting != null && dialogConnecting.isShowing()) {
                dialogConnecting.dismiss();
            }
        }
    };

    @Override
    public void onDestroy() {
        XUtil.unregisterEventListener(getActivity(), brDisconnect);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the favorite count so changes made on other screens show up when the menu comes
        // back.
        getCountFavoriteSong();
        InternalConfig internalConfig = App.getInstance().getInternalConfig();
        // Both the sync row and the new-songs row appear only when the internal config enables HDD
        // song search; this is checked again on every resume.
        viewSyncDb.setVisibility(internalConfig.isEnableSearchHddSongs() ? View.VISIBLE : View.GONE);
        viewNewSongs.setVisibility(internalConfig.isEnableSearchHddSongs() ? View.VISIBLE : View.GONE);
    }


}
