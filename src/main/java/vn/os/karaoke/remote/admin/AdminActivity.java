/*
 * Builds the admin menu: a grid of configuration tiles whose set depends on Global.isAndroidBox,
 * plus a fixed set of layout buttons, both leading to the same actions. A tile or button either
 * opens another admin activity or asks for confirmation through AlertDialogUtils.showDialogAdmin
 * and then sends a short control code to the box through SocketManagerV2. Hard-drive repair,
 * restart and power off take the confirmation path. The restart choice list is built once in
 * onCreate and kept in builder, which showRestartPopup reuses.
 */
package vn.os.karaoke.remote.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.GeneralAdminGridAdapter;
import vn.os.karaoke.remote.main.Global;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.GeneralConfigItem;
import vn.os.karaoke.remote.utils.AlertDialogUtils;
import vn.os.karaoke.remote.utils.IOnDialogAdminListener;

public class AdminActivity extends AdminBaseActivity implements View.OnClickListener {
    /**
     * Built once by createRestartDialogPopup at the end of onCreate; each show() opens a new
     * dialog from it.
     */
    private AlertDialog.Builder builder;
    private GridView gridView;

    GeneralAdminGridAdapter adapter;
    /**
     * Filled once in onCreate; the order of additions is the order of tiles in the grid.
     */
    ArrayList<GeneralConfigItem> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        findview();
        // The first constructor argument is the type id that the click switch below uses to pick
        // an action; the label comes from string resources.
        GeneralConfigItem video = new GeneralConfigItem(2, R.drawable.item_output_video_sideright, getString(R.string.videos_config));
        GeneralConfigItem audio = new GeneralConfigItem(1, R.drawable.item_output_audio_sideright, getString(R.string.sounds_config));
        GeneralConfigItem announcemnt = new GeneralConfigItem(6, R.drawable.item_auto_text_sideright, getString(R.string.running_text));
        GeneralConfigItem password = new GeneralConfigItem(7, R.drawable.item_change_password_sideright, getString(R.string.change_password));
        GeneralConfigItem fixHdd = new GeneralConfigItem(8, R.drawable.item_repair_hdd_sideright, getString(R.string.fix_hdd));
        GeneralConfigItem qrcode = new GeneralConfigItem(5, R.drawable.qrcode_ic, getString(R.string.qr_code));
        GeneralConfigItem updateSong = new GeneralConfigItem(11, R.drawable.item_update_wifi_sidebar, getString(R.string.update_songs));
        GeneralConfigItem songManager = new GeneralConfigItem(12, R.drawable.item_setting_music_sidebar, getString(R.string.songs_manager));
        GeneralConfigItem hotspot = new GeneralConfigItem(14, R.drawable.item_setting_hotspot_sidebar, getString(R.string.settings_hotspot));
        GeneralConfigItem wifi = new GeneralConfigItem(13, R.drawable.item_setting_wifi_sidebar, getString(R.string.settings_wifi));
        GeneralConfigItem system = new GeneralConfigItem(4, R.drawable.item_system_sideright, getString(R.string.system));
        GeneralConfigItem restart = new GeneralConfigItem(9, R.drawable.item_restart_system, getString(R.string.restart));
        GeneralConfigItem shutdown = new GeneralConfigItem(10, R.drawable.item_power_off_sideright, getString(R.string.shutdown));
        // Type 0 matches no case in the click switch, so tapping this blank filler tile does
        // nothing.
        GeneralConfigItem none = new GeneralConfigItem(0, 0, "");

        // The video, hard-drive repair, QR code and Wi-Fi tiles are left out when
        // Global.isAndroidBox is set.
        if(!Global.isAndroidBox){
            items.add(video);
        }
        items.add(audio);
        items.add(announcemnt);
        items.add(password);
        if(!Global.isAndroidBox){
            items.add(fixHdd);
        }
        if(!Global.isAndroidBox) {
            items.add(qrcode);
        }
        items.add(updateSong);
        items.add(songManager);
        items.add(hotspot);
        if(!Global.isAndroidBox){
            items.add(wifi);
        }

        items.add(system);
        items.add(restart);
        items.add(shutdown);

        // pad the grid to an even number of cells
        if(items.size() %2 == 1) items.add(none);


        // With isAndroidBox set, nine tiles are added and the filler makes ten; without it,
        // thirteen are added and the filler makes fourteen, so the filler ends up in the grid
        // either way.
        adapter = new GeneralAdminGridAdapter(this,items);
        // Clicks are dispatched on the item's type id, not its position, so the tiles skipped for
        // Android boxes do not shift which action a tile runs.
        adapter.setOnIconClickListener(new GeneralAdminGridAdapter.OnIconClickListener() {
            @Override
            public void onIconClick(GeneralConfigItem data) {

                switch (data.getType()){
                    case 2:

                        Intent videosConfig = new Intent(AdminActivity.this, VideosConfigActivity.class);
                        startActivity(videosConfig);

                        break;

                    case 1:

                        Intent soundConfig = new Intent(AdminActivity.this, SoundConfigActivity.class);
                        startActivity(soundConfig);

                        break;

                    case 6:

                        Intent runningText = new Intent(AdminActivity.this, RunningTextActivity.class);
                        startActivity(runningText);

                        break;

                    case 7:

                        Intent changepass = new Intent(AdminActivity.this, ChangePasswordActivity.class);
                        startActivity(changepass);

                        break;

                    case 4:

                        Intent systemInfo = new Intent(AdminActivity.this, SystemInfoActivity.class);
                        startActivity(systemInfo);

                        break;


                    case 5:

                        Intent qrCode = new Intent(AdminActivity.this, QrCodeActivity.class);
                        startActivity(qrCode);

                        break;

                    case 11:

                        Intent updatesong = new Intent(AdminActivity.this, UpdateSongActivity.class);
                        startActivity(updatesong);

                        break;
                    case 12:

                        Intent songmanager = new Intent(AdminActivity.this, SongManagerActivity.class);
                        startActivity(songmanager);
                        break;

                    case 13:

                        Intent settingwifi = new Intent(AdminActivity.this, SettingWifiActivity.class);
                        startActivity(settingwifi);
                        break;

                    case 14:
                        Intent settinghotspot = new Intent(AdminActivity.this, SettingHotspotActivity.class);
                        startActivity(settinghotspot);

                        break;


                    // Hard-drive repair, restart and power off act on the box itself, so each goes
                    // through a confirmation step before anything is sent.
                    case 8:

                        showFixHddPopup();

                        break;

                    case 9:

                        showRestartPopup();

                        break;

                    case 10:

                        // Only onClickOk sends the power-off request; cancelling sends nothing.
                        AlertDialogUtils.showDialogAdmin(AdminActivity.this, getString(R.string.dialog_comfirm_poweroff), true, new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                poweroff();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });

                        break;
                }
            }
        });

        gridView.setAdapter(adapter);

        // Runs after the grid is set up; until it has run, builder is null and showRestartPopup
        // does nothing.
        createRestartDialogPopup();
    }

    /**
     * Must run after setContentView, since findViewById searches the layout inflated there.
     */
    void findview() {

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.ll_videos_config).setOnClickListener(this);
        findViewById(R.id.ll_sounds_config).setOnClickListener(this);
        findViewById(R.id.ll_running_text).setOnClickListener(this);
        findViewById(R.id.ll_change_password).setOnClickListener(this);
        findViewById(R.id.ll_fix_hdd).setOnClickListener(this);
        findViewById(R.id.ll_restart).setOnClickListener(this);
        findViewById(R.id.ll_shutdown).setOnClickListener(this);
        findViewById(R.id.ll_system).setOnClickListener(this);
        findViewById(R.id.ll_songs_manager).setOnClickListener(this);
        findViewById(R.id.ll_update_songs).setOnClickListener(this);
        findViewById(R.id.ll_setting_hotspot).setOnClickListener(this);
        findViewById(R.id.ll_setting_wifi).setOnClickListener(this);
        findViewById(R.id.ll_qr_code).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The back button only closes this screen, returning to whichever screen launched
                // it.
                finish();
                break;
            case R.id.ll_videos_config:

                Intent videosConfig = new Intent(this, VideosConfigActivity.class);
                startActivity(videosConfig);

                break;

            case R.id.ll_sounds_config:

                Intent soundConfig = new Intent(this, SoundConfigActivity.class);
                startActivity(soundConfig);

                break;

            case R.id.ll_running_text:

                Intent runningText = new Intent(this, RunningTextActivity.class);
                startActivity(runningText);

                break;

            case R.id.ll_change_password:

                Intent changepass = new Intent(this, ChangePasswordActivity.class);
                startActivity(changepass);

                break;

            case R.id.ll_system:

                Intent systemInfo = new Intent(this, SystemInfoActivity.class);
                startActivity(systemInfo);

                break;


            case R.id.ll_qr_code:

                Intent qrCode = new Intent(this, QrCodeActivity.class);
                startActivity(qrCode);

                break;

            case R.id.ll_update_songs:

                Intent updatesong = new Intent(this, UpdateSongActivity.class);
                startActivity(updatesong);

                break;
            case R.id.ll_songs_manager:

                Intent songmanager = new Intent(this, SongManagerActivity.class);
                startActivity(songmanager);
                break;

            case R.id.ll_setting_wifi:

                Intent settingwifi = new Intent(this, SettingWifiActivity.class);
                startActivity(settingwifi);
                break;

            case R.id.ll_setting_hotspot:
                Intent settinghotspot = new Intent(this, SettingHotspotActivity.class);
                startActivity(settinghotspot);

                break;


            case R.id.ll_fix_hdd:

                showFixHddPopup();

                break;

            case R.id.ll_restart:

                showRestartPopup();

                break;

            case R.id.ll_shutdown:

                AlertDialogUtils.showDialogAdmin(this, getString(R.string.dialog_comfirm_poweroff), true, new IOnDialogAdminListener() {
                    @Override
                    public void onClickOk() {
                        poweroff();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });

                break;
        }
    }


    /**
     * Shared by the type 8 grid tile and the fixed hard-drive button; the request is sent only
     * after the user confirms.
     */
    private void showFixHddPopup() {
        AlertDialogUtils.showDialogAdmin(this, getString(R.string.confirm_fix_hdd), true, new IOnDialogAdminListener() {
            @Override
            public void onClickOk() {
                fixHddKaraokeBox();
            }

            @Override
            public void onClickCancel() {

            }
        });
    }


    private void fixHddKaraokeBox() {
        // Sends control code 38 to the box, with this activity as the context.
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 38);
    }

    private void createRestartDialogPopup() {
        // The click handler below maps index 0, 1 and 2 to these labels in order, so reordering
        // the array changes which request each choice leads to.
        CharSequence[] datas = new CharSequence[]{"App", "Wifi", "Karaoke Box",};

        builder = new AlertDialog.Builder(this);
        builder.setTitle("Restart");
        builder.setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice opens its own confirmation first: index 0 leads to restartKtv, 1 to
                // restartWifi and 2 to restartKaraokeBox.
                switch (which) {
                    case 0:
                        AlertDialogUtils.showDialogAdmin(AdminActivity.this, getString(R.string.dialog_comfirm_restart_ktv), true, new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                restartKtv();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });

                        break;
                    case 1:
                        AlertDialogUtils.showDialogAdmin(AdminActivity.this, getString(R.string.dialog_comfirm_restart_wifi), true, new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                restartWifi();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });
                        break;
                    case 2:
                        AlertDialogUtils.showDialogAdmin(AdminActivity.this, getString(R.string.dialog_comfirm_restart_karaoke_box), true, new IOnDialogAdminListener() {
                            @Override
                            public void onClickOk() {
                                restartKaraokeBox();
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

    private void restartKaraokeBox() {
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 50);
    }

    private void restartWifi() {
        // Sends control code 53 once the Wi-Fi restart is confirmed.
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 53);
    }

    private void restartKtv() {
        // Sends the same code 50 as restartKaraokeBox, so the App and Karaoke Box choices send
        // identical requests.
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 50);

    }

    private void showRestartPopup() {
        // The null check covers calls made before createRestartDialogPopup has run in onCreate.
        if (builder != null) builder.show();
    }

    // gửi yêu cầu tắt máy lên box
    private void poweroff() {
        // Reached after the power-off confirmation from either the grid tile or the fixed button;
        // sends control code 51.
        SocketManagerV2.getInstance().sendRequestControlBox(this, (short) 51);
    }


}
