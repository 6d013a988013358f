package vn.os.karaoke.remote.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSingerAdapter;
import vn.os.karaoke.remote.main.SongByActivity;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.view.EndlessGridView;
import vn.os.karaoke.remote.vn.sm.lib.XUtil;

/**
 * Paged singer grid shared by the singer screens, the grid twin of BaseSongFragment. A subclass
 * loads its pages in getData(), appending to listSinger, whose size is the next offset. A tap on a
 * singer opens that singer's songs.
 */
public abstract class BaseSingerFragment extends Fragment implements EndlessGridView.OnLoadMoreListener {

    EndlessGridView grvSinger;
    // Created here, not in findView, because a search updates the list of a tab that has no view.
    ArrayList<Singer> listSinger = new ArrayList<>();
    ListSingerAdapter adapter;
    TextView tvStatus;
    // Stays null until the first search, so a search tab starts empty.
    String keyword;

    BroadcastReceiver syncData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncData();
        }
    };

    /**
     * The song book was synced: reload from the first page.
     */
    protected void onSyncData() {
        listSinger.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getData();
    }

    public abstract void getData();

    /**
     * Starts a new list: the next getData() loads the first page for this keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        listSinger.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XUtil.registerEventListener(getActivity(), syncData, "reload_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_base_singer, container, false);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        findView(view);
        return view;
    }

    public void findView(View view) {
        listSinger = new ArrayList<>();
        adapter = new ListSingerAdapter(getActivity(), listSinger);
        grvSinger = (EndlessGridView) view.findViewById(R.id.lv_base_singer);
        grvSinger.setAdapter(adapter);
        grvSinger.setOnLoadMoreListener(this);
        grvSinger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Singer singer = listSinger.get(i);
                Intent songBy = new Intent(getActivity(), SongByActivity.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putSerializable("singer", singer);
                dataBundle.putInt("type", 0);
                songBy.putExtra("data", dataBundle);
                startActivity(songBy);
            }
        });

        // Hide the soft keyboard when the grid is touched
        grvSinger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The first page is loaded once the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    /**
     * Posts to the UI thread, so background code may call it.
     */
    public void setTextStatus(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvStatus.setText(text);
                    tvStatus.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setTextStatusInVi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvStatus.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        XUtil.unregisterEventListener(getActivity(), syncData);
        super.onDestroy();
    }
}
