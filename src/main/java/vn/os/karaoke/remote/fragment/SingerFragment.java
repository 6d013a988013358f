/*
 * Lists singers from the song book database in pages that grow as the grid scrolls, and opens
 * SongByActivity for the tapped singer. getData starts a GetDataTask that loads the next page
 * after the rows already in listSinger, filtered by the where field. On the first load it also
 * counts the matching singers into total. onPostExecute appends the page and marks the grid ended
 * once listSinger holds total rows. findView must run before getData, because it creates
 * listSinger, the adapter and the grid.
 */
package vn.os.karaoke.remote.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.util.ArrayList;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.adapter.ListSingerAdapter;
import vn.os.karaoke.remote.database.DbConnectionSongBook;
import vn.os.karaoke.remote.database.IDatabaseConstants;
import vn.os.karaoke.remote.main.SongByActivity;
import vn.os.karaoke.remote.model.Singer;
import vn.os.karaoke.remote.view.EndlessGridView;

public class SingerFragment extends BaseSingerFragment {
    private GetDataTask getDataTask;
    /**
     * Filter passed to both loadAllSinger and countSinger; after changing it, call clearSingers so
     * the offset and total start again.
     */
    public String where;
    /**
     * Zero means the total has not been counted yet, which makes the next load count it.
     */
    int total = 0;
    ArrayList<Singer> singers = new ArrayList<>();

    @Override
    public void findView(View view) {
        listSinger = new ArrayList<>();
        adapter = new ListSingerAdapter(getActivity(), listSinger);
        grvSinger = (EndlessGridView) view.findViewById(R.id.lv_base_singer);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_grid_view, null);
        grvSinger.addHeaderView(headerView);
        grvSinger.setAdapter(adapter);
        grvSinger.setOnLoadMoreListener(this);
        grvSinger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Singer singer = listSinger.get(i);
                Intent songBy = new Intent(getActivity(), SongByActivity.class);
                Bundle dataBundle = new Bundle();
                // SongByActivity reads the singer and a type of 0 from the "data" bundle.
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
                // Returning false lets the grid still scroll and handle taps after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    @Override
    public void getData() {
        // Loads the page after the rows already shown. Call clearSingers first to start again from
        // offset 0. A load still pending is replaced and adds nothing.
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling makes AsyncTask skip onPostExecute, so a paused fragment does not append a
        // late page.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    /**
     * Resets the offset and total for the next load. It does not notify the adapter.
     */
    public void clearSingers() {
        listSinger.clear();
        total = 0;
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        // A count made here is kept only if this load is not cancelled.
        int count = -1;

        @Override
        protected Void doInBackground(Void... params) {
            if (getActivity() != null) {
                DbConnectionSongBook dbConnection = new DbConnectionSongBook(getActivity());
                // Page limit as "offset,count"
                singers = dbConnection.loadAllSinger(listSinger.size() + "," + IDatabaseConstants.SIZE_QUERY_SINGER_DEFAULT, where);
                // Counted once with the same where filter, then kept until clearSingers.
                if (total <= 0) {
                    count = dbConnection.countSinger(where);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                // count stays -1 when total was already known or there was no activity, so the
                // earlier total is kept.
                if (count >= 0) {
                    total = count;
                }
                // singers holds only the page just loaded, and it is appended after the rows
                // already shown.
                listSinger.addAll(singers);
                // For example, with a total of 45, the grid is ended once 45 rows are listed, and
                // load-more stops firing.
                grvSinger.setEnded((listSinger == null || listSinger.size() == 0 || listSinger.size() >= total));
                grvSinger.onLoadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
