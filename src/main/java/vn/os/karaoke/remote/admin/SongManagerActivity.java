/*
 * Hosts a search box and two tabs that swap a song-management list and an autoplay list inside one
 * frame. Typing in the box brings the management tab forward and passes the text to that
 * fragment's search. A tab click clears the box and sets a flag, so that clearing neither triggers
 * a search nor pulls the view back to the management tab. switchFragment keeps currentTag and
 * fragment in step with what is shown, and reuses a fragment already registered under the tab's
 * tag. The top-bar icon shows a search or a delete image depending on whether the box holds text.
 */
package vn.os.karaoke.remote.admin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.os.karaoke.remote.R;

public class SongManagerActivity extends AdminBaseActivity implements View.OnClickListener {

    public static String TAG_TAB_MANAGER_SONG = "manager song";
    public static String TAG_TAB_AUTOPLAY_SONG = "autoplay song";

    EditText edtSearch;
    ImageView ivSearchTopbar;
    RelativeLayout rlTabSongManager;
    RelativeLayout rlTabSongAutoplay;
    String currentTag;
    /**
     * Set just before a tab click clears the search box, so the next text change is treated as
     * that clearing rather than as user input; the text watcher resets it on that change.
     */
    boolean isRemoveTextByTab = false;
    /**
     * Fragment currently placed in the frame; the text watcher casts it to FragmentSongManager,
     * which only holds once switchFragment(TAG_TAB_MANAGER_SONG) has run.
     */
    Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_manager);
        findView();
        // Start on the management tab, which also sets currentTag and fragment before any text can
        // be entered.
        switchFragment(TAG_TAB_MANAGER_SONG);
    }

    private void findView() {
        findViewById(R.id.img_back).setOnClickListener(this);
        ivSearchTopbar = (ImageView) findViewById(R.id.imv_search_topbar);
        ivSearchTopbar.setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box clears it, which goes through the text watcher like any other
                // edit and so runs an empty search on the management tab.
                edtSearch.setText("");
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: clicking the autoplay tab with "abc" typed sets the flag and clears the
                // box, and this branch swallows that change, so the autoplay list stays shown.
                if(isRemoveTextByTab) {
                    isRemoveTextByTab = false;
                    // A tab clears the field, so the plain search icon comes back.
                    ivSearchTopbar.setImageResource(R.drawable.item_search_topbar);
                } else {
                        // Any typed change forces the management tab to be active and its list to
                        // be shown, because searching only goes through FragmentSongManager.
                        rlTabSongManager.setBackgroundResource(R.drawable.tab_search_active);
                        rlTabSongAutoplay.setBackgroundResource(R.drawable.tab_search_normal);
                        switchFragment(TAG_TAB_MANAGER_SONG);
                        FragmentSongManager fragmentSongManager = (FragmentSongManager) fragment;
                        fragmentSongManager.resetTotal();
                        fragmentSongManager.search(s.toString());

                    // Non-empty text shows the delete icon, whose click clears the box; empty text
                    // shows the plain search icon.
                    if(s.toString() != null && !s.toString().equals("")) {
                        ivSearchTopbar.setImageResource(R.drawable.item_del_search_topbar);
                    } else {
                        ivSearchTopbar.setImageResource(R.drawable.item_search_topbar);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The tab views are looked up after the watcher is attached; the watcher only reads them
        // when the text changes later.
        rlTabSongManager = (RelativeLayout) findViewById(R.id.rl_tab_search_song);
        rlTabSongManager.setOnClickListener(this);
        rlTabSongAutoplay = (RelativeLayout) findViewById(R.id.rl_tab_search_singer);
        rlTabSongAutoplay.setOnClickListener(this);
    }

    private void switchFragment(String tag) {
        // Replace the fragment only if needed
        if (currentTag == null || !currentTag.equals(tag)) {
            currentTag = tag;

            // Find the fragment
            fragment = getSupportFragmentManager().findFragmentByTag(tag);

            // Create a FragmentTransaction to begin the transaction and replace the Fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // A fragment found under the tag is reused; otherwise a new one of the matching type
            // is created, and replace() registers it under that tag so later lookups find it.
            if (fragment == null) {
                // Instantiate a new fragment if none exists with this tag
                if (currentTag.equals(TAG_TAB_MANAGER_SONG)) {
                    fragment = new FragmentSongManager();
                }
                if (currentTag.equals(TAG_TAB_AUTOPLAY_SONG)) {
                    fragment = new FragmentSongAutoplay();
                }
            }

            // Replace the fragment
            transaction.replace(R.id.frame_list_search, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.imv_search_topbar:
                edtSearch.setText("");
                break;
            case R.id.rl_tab_search_singer:
                rlTabSongManager.setBackgroundResource(R.drawable.tab_search_normal);
                rlTabSongAutoplay.setBackgroundResource(R.drawable.tab_search_active);
                switchFragment(TAG_TAB_AUTOPLAY_SONG);
                // The flag must be set before setText so the watcher sees it on the change this
                // clearing causes.
                isRemoveTextByTab = true;
                edtSearch.setText("");
                hideKeyboard();
                break;
            case R.id.rl_tab_search_song:
                rlTabSongManager.setBackgroundResource(R.drawable.tab_search_active);
                rlTabSongAutoplay.setBackgroundResource(R.drawable.tab_search_normal);
                switchFragment(TAG_TAB_MANAGER_SONG);
                isRemoveTextByTab = true;
                edtSearch.setText("");
                hideKeyboard();
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when no view has focus, since the window token comes from the focused view.
        if(imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
