package vn.os.karaoke.remote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its OnLoadMoreListener for the next page when the last row comes into view.
 * Only one request is outstanding at a time: the owner calls onLoadMoreComplete() when the page
 * has arrived, and setEnded(true) once there is nothing more to load.
 */
public class EndlessListView extends ListView {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading = false;
    private boolean ended = false;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list is never paged: the first page is started by the list's owner.
                if (onLoadMoreListener != null && !loading && !ended && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * With true, reaching the last row no longer asks for another page.
     */
    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    /**
     * The requested page has arrived (or failed), so the next scroll to the end may ask again.
     */
    public void onLoadMoreComplete() {
        loading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
