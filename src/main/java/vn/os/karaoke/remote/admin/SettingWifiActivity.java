/*
 * Shows and changes the Wi-Fi state of a remote box through SocketManagerV2. It can query whether
 * Wi-Fi is on, switch it on or off, list the networks, and connect to or forget a chosen one.
 * onCreate installs two static listeners on SocketManagerV2 and then sends command 73. The
 * handlers on those listeners post every view change to the main thread. wifiState is the shared
 * switch: sendCommand and onWifiList do nothing while it is 0. While the screen is resumed, a
 * Timer repeats sendCommand. Tapping a row stores it in wifiSelect and opens one of three dialogs,
 * whose buttons send command 36 with a body built from that network's SSID.
 */
package vn.os.karaoke.remote.admin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.AdminWifiAdapter;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.WifiAdmin;
import vn.os.karaoke.remote.scan.wifi.IOnDialogNewWifiClickListener;
import vn.os.karaoke.remote.utils.IOnDialogClickListener;
import vn.os.karaoke.remote.utils.ToastUtils;

public class SettingWifiActivity extends AdminBaseActivity implements View.OnClickListener, AdminWifiAdapter.OnWifiClickListener {
    /**
     * Backing list handed to the adapter in findView. It is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the same list object. Changes are made on the main
     * thread and followed by notifyDataSetChanged.
     */
    ArrayList<WifiAdmin> listWifi = new ArrayList<>();
    ListView lvWifi;
    AdminWifiAdapter adapter;
    ImageButton imbOnOffWifi;
    /**
     * Row last tapped in OnWifiClick. The dialog buttons read this field, not the row passed to
     * the dialog, when they build the SSID part of a command body.
     */
    WifiAdmin wifiSelect;
    /**
     * llLoadingFirst covers the screen while the list is still empty. llLoadingSendCommand is
     * shown while an on/off request is pending and is hidden by onUpdateStatusWifiResult.
     */
    LinearLayout llLoadingSendCommand, llLoadingFirst;
    /**
     * Created in onResume and cancelled in onPause and onDestroy. It is null until the first
     * onResume.
     */
    Timer timer;
    ProgressBar prgLoading;
    /**
     * 0 means Wi-Fi is off or not yet reported, and 1 means on. It is written only from status
     * replies, which are posted to the main thread. onWifiList reads it on the calling thread to
     * drop list bodies that arrive while Wi-Fi is off.
     */
    int wifiState = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi);
        // Views must exist before either listener is installed, because the handlers touch
        // imbOnOffWifi, lvWifi and the loading views. The list listener is installed before the
        // status query is sent, so an "on" reply that calls sendCommand already has a listener for
        // the list.
        findView();
        getListWifi();
        getWifiStatus();
    }
    /**
     * Asks for the network list by sending command 36 with body "1". It can be called from the
     * Timer thread, so it moves to the main thread before reading wifiState and showing the
     * loading view. While Wi-Fi is off it sends nothing, so the periodic timer is idle in that
     * state.
     */
    void sendCommand(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wifiState != 0) {
                    showLoading();
                    SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 36, "1");
                }
            }
        });

    }
    /**
     * Looks up the views and wires the click handlers. It also sizes the progress bar to match the
     * back icon and binds the adapter to listWifi.
     */
    void findView() {
        ImageView imbBack = (ImageView) findViewById(R.id.img_back);
        imbBack.setOnClickListener(this);
        imbOnOffWifi = (ImageButton) findViewById(R.id.imb_on_if_wifi);
        imbOnOffWifi.setOnClickListener(this);
        prgLoading = (ProgressBar) findViewById(R.id.prgLoading);

        // The back icon has no measured size until layout runs. A pre-draw listener waits for the
        // first measurement, then gives prgLoading the same width and height.
        ViewTreeObserver vto = imbBack.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so the resizing happens once and
                // is not repeated on every frame.
                imbBack.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = imbBack.getMeasuredHeight();
                int width = imbBack.getMeasuredWidth();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                prgLoading.setLayoutParams(layoutParams);
                return true;
            }
        });
        llLoadingFirst = (LinearLayout) findViewById(R.id.ll_loading_first);
        llLoadingSendCommand = (LinearLayout) findViewById(R.id.ll_loading_send_command);

        lvWifi = (ListView) findViewById(R.id.lvWifi);
        // The adapter receives listWifi itself, which is why onWifiList copies new rows into this
        // list instead of replacing it.
        adapter = new AdminWifiAdapter(this, listWifi);
        adapter.setOnWifiClickListener(this);
        lvWifi.setAdapter(adapter);

    }

    /**
     * Installs the listener for status replies, then sends command 73 with no body to ask for the
     * current state.
     */
    private void getWifiStatus() {
        SocketManagerV2.onWifiStatus = new SocketManagerV2.OnWifiStatus() {
            @Override
            public void onWifiStatus(final String status) {
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // Any status other than "0" counts as on. In that case the list is shown
                        // and a list request follows at once, without waiting for the timer.
                        if (status.equals("0")) {
                            wifiState = 0;
                            imbOnOffWifi.setSelected(false);
                            lvWifi.setVisibility(View.GONE);
                            hideLoading();
                        } else {
                            wifiState = 1;
                            imbOnOffWifi.setSelected(true);
                            lvWifi.setVisibility(View.VISIBLE);
                            sendCommand();
                        }
                    }
                });
            }

            // Result of the on/off request sent from onClick. The pending-request overlay is
            // hidden first, whatever the outcome. On "-1" only a toast appears and wifiState keeps
            // its old value. Any other value leaves the screen as it is.
            @Override
            public void onUpdateStatusWifiResult(final String status) {
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        llLoadingSendCommand.setVisibility(View.GONE);
                        if (status.equals("-1")) {
                            ToastUtils.show(SettingWifiActivity.this, getString(R.string.something_wrong));
                        } else if (status.equals("1")) {
                            wifiState = 1;
                            imbOnOffWifi.setSelected(true);
                            sendCommand();
                        } else if (status.equals("0")) {
                            wifiState = 0;
                            imbOnOffWifi.setSelected(false);
                            lvWifi.setVisibility(View.GONE);
                            hideLoading();
                        }
                    }
                });
            }
        };
        SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 73);
    }

    @Override
    public void onClick(View v) {
        // A tap on the switch sends the opposite of the current wifiState as the body of command
        // 73. For example, with wifiState 1 the body is "0". The view is changed before the reply
        // arrives: the list is hidden for "0" and shown for "1".
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.imb_on_if_wifi:
                String body;

                if (wifiState == 1) {
                    body = "0";
                    lvWifi.setVisibility(View.GONE);
                    hideLoading();
                } else {
                    body = "1";
                    lvWifi.setVisibility(View.VISIBLE);
                }
                // Stays visible until onUpdateStatusWifiResult hides it. If no result arrives, it
                // stays up.
                llLoadingSendCommand.setVisibility(View.VISIBLE);
                SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 73, body);

                break;
        }
    }

    /**
     * Installs the listener for list, scan, forget and connect results. Every handler except
     * onWifiList only hides the loading views and shows a toast.
     */
    void getListWifi() {
        SocketManagerV2.onConnectWifi = new SocketManagerV2.OnConnectWifi() {
            @Override
            public void onWifiList(String body) {
                if (wifiState != 0) {
                    try {
                        // This runs off the UI thread, so the rows are parsed into their own list
                        // and the shown list is replaced in the post below. If parsing fails part
                        // way, the shown list is unchanged and the loading view stays up.
                        final ArrayList<WifiAdmin> scanned = new ArrayList<>();
                        // The body is a JSON array whose items are themselves JSON arrays, or
                        // strings holding them. Each item is read back with getString and parsed
                        // again. Each inner array has the SSID first, followed by four integers,
                        // and these are passed to WifiAdmin in that order. A short or malformed
                        // item throws JSONException and drops the whole body.
                        JSONArray jsonArray = new JSONArray(body);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray wifi = new JSONArray(jsonArray.getString(i));
                            WifiAdmin wifiAdmin = new WifiAdmin(wifi.getString(0), wifi.getInt(1), wifi.getInt(2), wifi.getInt(3), wifi.getInt(4));
                            scanned.add(wifiAdmin);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listWifi.clear();
                                listWifi.addAll(scanned);
                                hideLoading();
                                adapter.notifyDataSetChanged();
                                // An empty result does not hide the list. It only leaves it with
                                // no rows.
                                if (listWifi.size() > 0) {
                                    lvWifi.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScanFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(SettingWifiActivity.this, getString(R.string.scan_wifi_error), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onForgetOK() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(SettingWifiActivity.this, getString(R.string.delete_success), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onForgetFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(SettingWifiActivity.this, getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onConnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(SettingWifiActivity.this, getString(R.string.connect_success), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onConnectFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(SettingWifiActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
    }

    /**
     * With rows already shown, only the small progress bar appears. On the first load, when there
     * are no rows yet, the full-screen loading view appears instead.
     */
    private void showLoading() {
        if (listWifi.size() > 0) {
            prgLoading.setVisibility(View.VISIBLE);
        } else {
            llLoadingFirst.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both loading views, whichever one showLoading chose.
     */
    private void hideLoading() {
        prgLoading.setVisibility(View.GONE);
        llLoadingFirst.setVisibility(View.GONE);
    }

    /**
     * Picks the dialog from the tapped row. A connected row (getConnected() == 1) opens nothing. A
     * saved row (getSaved() == 1) gets reconnect/forget. An open row (encryption 0) gets a plain
     * confirm. Any other row gets a password prompt.
     */
    @Override
    public void OnWifiClick(WifiAdmin data) {
        wifiSelect = data;
        if (data.getConnected() == 1) {
            return;
        }
        if (data.getSaved() == 1) {
            showConfigWifiDialog(this, data, new IOnDialogClickListener() {
                @Override
                public void onClickOk() {
                    if (wifiSelect != null) {
                        // JSONObject.quote escapes quotes and backslashes in the SSID. For
                        // example, Home gives 2|["Home",""]. A saved network is rejoined with an
                        // empty password.
                        String body = "2|[" + JSONObject.quote(wifiSelect.getSsid()) + ",\"\"]";
                        SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 36, body);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                prgLoading.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onClickCancel() {

                }
            });
        } else {
            // The open dialog passes null as the password. That value is ignored below, and the
            // body carries "" just as in the saved case.
            if (data.getEncryption() == 0) {
                showConnectNewWifiOpenDialog(this, data, new IOnDialogNewWifiClickListener() {
                    @Override
                    public void onClickOk(String password) {
                        if (wifiSelect != null) {
                            String body = "2|[" + JSONObject.quote(wifiSelect.getSsid()) + ",\"\"]";
                            SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 36, body);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prgLoading.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
            } else
                showConnectNewWifiDialog(this, data, new IOnDialogNewWifiClickListener() {
                    @Override
                    public void onClickOk(String password) {
                        if (wifiSelect != null) {
                            // The password is quoted the same way as the SSID. For example, SSID
                            // Home with password abc gives 2|["Home","abc"].
                            String body = "2|[" + JSONObject.quote(wifiSelect.getSsid()) + "," + JSONObject.quote(password) + "]";
                            SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 36, body);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prgLoading.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
        }
    }

    /**
     * Dialog for a saved network. Cancel and Connect call back to the caller and then dismiss.
     * Forget sends its own command and dismisses only when a row is selected.
     */
    public void showConfigWifiDialog(Context mContext, WifiAdmin data, final IOnDialogClickListener mIOnDialogClickListener) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_reconnect_config_wifi);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDialogClickListener != null) {
                    mIOnDialogClickListener.onClickCancel();
                }
                dialog.dismiss();
            }
        });
        Button btnForget = (Button) dialog.findViewById(R.id.btn_forget);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiSelect != null) {
                    // A body starting with 3 sends the same SSID array as a connect body. For SSID
                    // Home it is 3|["Home",""]. The outcome comes back through onForgetOK or
                    // onForgetFailed.
                    String body = "3|[" + JSONObject.quote(wifiSelect.getSsid()) + ",\"\"]";
                    SocketManagerV2.getInstance().sendRequestControlBox(SettingWifiActivity.this, (short) 36, body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prgLoading.setVisibility(View.VISIBLE);
                        }
                    });
                    dialog.dismiss();
                }
            }
        });
        Button btnConnect = (Button) dialog.findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDialogClickListener != null) {
                    mIOnDialogClickListener.onClickOk();
                }
                dialog.dismiss();
            }
        });

        TextView tvSignalStrength = (TextView) dialog.findViewById(R.id.tv_signal_strength);
        // Integer division maps quality onto a level. For example, 60/25 gives 2, 99/25 gives 3,
        // and 100/25 gives 4, which falls to the default.
        setTextSignalStrength(tvSignalStrength, data.getSignal_quality() / 25);

        TextView tvSecurity = (TextView) dialog.findViewById(R.id.tv_security);
        setTextSecurity(tvSecurity, data.getEncryption());

        TextView tvWifiName = (TextView) dialog.findViewById(R.id.tv_wifi_name);
        tvWifiName.setText(data.getSsid());
        dialog.show();
    }

    /**
     * Dialog for an open network. It has no password field, so Connect hands null to the listener.
     */
    public void showConnectNewWifiOpenDialog(Context mContext, WifiAdmin data, final IOnDialogNewWifiClickListener mIOnDialogClickListener) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_login_wifi_open);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDialogClickListener != null) {
                    mIOnDialogClickListener.onClickCancel();
                }
                dialog.dismiss();
            }
        });
        Button btnConnect = (Button) dialog.findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDialogClickListener != null) {
                    mIOnDialogClickListener.onClickOk(null);
                }
                dialog.dismiss();
            }
        });

        TextView tvSignalStrength = (TextView) dialog.findViewById(R.id.tv_signal_strength);
        setTextSignalStrength(tvSignalStrength, data.getSignal_quality() / 25);

        TextView tvSecurity = (TextView) dialog.findViewById(R.id.tv_security);
        setTextSecurity(tvSecurity, data.getEncryption());

        TextView tvWifiName = (TextView) dialog.findViewById(R.id.tv_wifi_name);
        tvWifiName.setText(data.getSsid());
        dialog.show();
    }

    /**
     * Dialog for a secured network. The password field starts masked, and the typed text is
     * trimmed before it is passed to the listener.
     */
    public void showConnectNewWifiDialog(Context mContext, WifiAdmin data, final IOnDialogNewWifiClickListener mIOnDialogClickListener) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_login_wifi);
        final EditText edtPassword = (EditText) dialog.findViewById(R.id.edt_password);
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final ImageView imvShowPass = (ImageView) dialog.findViewById(R.id.imv_show_pass);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDialogClickListener != null) {
                    mIOnDialogClickListener.onClickCancel();
                }
                // Hides the soft keyboard before dismissing, using the password field's window
                // token, so the keyboard does not stay open after the dialog is gone.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        Button btnConnect = (Button) dialog.findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnDialogClickListener != null) {
                    // trim() drops leading and trailing spaces. A password whose spaces are part
                    // of the key is therefore sent without them.
                    mIOnDialogClickListener.onClickOk(edtPassword.getText().toString().trim());
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.rl_show_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eye icon's visibility doubles as the toggle state. When it is visible, the
                // transformation is removed and the password shows as plain text. When it is
                // hidden, the text is masked again.
                if (imvShowPass.getVisibility() == View.VISIBLE) {
                    imvShowPass.setVisibility(View.INVISIBLE);
                    edtPassword.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    imvShowPass.setVisibility(View.VISIBLE);
                    edtPassword.setTransformationMethod(null);
                }
            }
        });

        TextView tvSignalStrength = (TextView) dialog.findViewById(R.id.tv_signal_strength);
        setTextSignalStrength(tvSignalStrength, data.getSignal_quality() / 25);

        TextView tvSecurity = (TextView) dialog.findViewById(R.id.tv_security);
        setTextSecurity(tvSecurity, data.getEncryption());

        TextView tvWifiName = (TextView) dialog.findViewById(R.id.tv_wifi_name);
        tvWifiName.setText(data.getSsid());
        dialog.show();
    }

    /**
     * Chooses the label for a level of 0 to 3.
     */
    private void setTextSignalStrength(TextView tvSignalStrength, int signalStrength) {
        switch (signalStrength) {
            case 0:
                tvSignalStrength.setText(getString(R.string.signal_strength_0));
                break;
            case 1:
                tvSignalStrength.setText(getString(R.string.signal_strength_1));
                break;
            case 2:
                tvSignalStrength.setText(getString(R.string.signal_strength_2));
                break;
            case 3:
                tvSignalStrength.setText(getString(R.string.signal_strength_3));
                break;
            // Any level outside 0..3 gets the strongest label. That includes 4, from a quality of
            // 100 or more, and negative levels, such as -1 from a quality of -30.
            default:
                tvSignalStrength.setText(getString(R.string.signal_strength_3));
                break;
        }
    }

    /**
     * Only encryption 0 is shown as open. Every other value is shown as secured.
     */
    private void setTextSecurity(TextView tvSecurity, int encryption) {
        if (encryption == 0) {
            tvSecurity.setText(getString(R.string.wifi_state_open));
        } else {
            tvSecurity.setText(getString(R.string.wifi_state_secure));
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        // The listeners are static fields on SocketManagerV2, so they would keep this activity
        // reachable and keep updating its views after it is gone. Clearing them here stops both.
        SocketManagerV2.onWifiStatus = null;
        SocketManagerV2.onConnectWifi = null;
        super.onDestroy();
    }

    /**
     * Stops the periodic list requests while the screen is not in front.
     */
    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescan the Wi-Fi list every 10 seconds while the screen is shown. onPause stops it.
        timer = new Timer();
        // A cancelled Timer cannot schedule new tasks, so each resume builds a fresh one. The
        // first run waits the full 10 seconds, because onCreate and the status reply already
        // request the list.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendCommand();
            }
        }, TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(10));
    }
}
