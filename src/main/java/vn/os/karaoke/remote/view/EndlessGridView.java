package vn.os.karaoke.remote.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that pages like EndlessListView and can show header views above its items.
 * <p>
 * A header takes one whole row of the grid: its view is drawn across the full width from the first
 * cell, and the other cells of that row are invisible fillers. The positions handed to the
 * OnItemClickListener are those of the owner's adapter, so they index its list directly; header
 * cells are not clickable.
 */
public class EndlessGridView extends GridView {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading = false;
    private boolean ended = false;
    private ArrayList<View> headerViews = new ArrayList<>();
    private ListAdapter dataAdapter;
    private HeaderGridAdapter headerGridAdapter;

    public EndlessGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Header cells are counted in totalItemCount, so an empty grid is told apart by
                // the owner's adapter. Its first page is started by the owner.
                if (onLoadMoreListener != null && !loading && !ended
                        && dataAdapter != null && dataAdapter.getCount() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Must be called before setAdapter.
     */
    public void addHeaderView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headerViews.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        dataAdapter = adapter;
        if (headerViews.size() > 0 && adapter != null) {
            headerGridAdapter = new HeaderGridAdapter(adapter);
            super.setAdapter(headerGridAdapter);
        } else {
            headerGridAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (headerGridAdapter != null) {
                    position -= headerGridAdapter.getHeaderCellCount();
                }
                if (position >= 0) {
                    listener.onItemClick(adapterView, view, position, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once the grid has been measured.
        if (headerGridAdapter != null) {
            headerGridAdapter.setNumColumns(getNumColumns());
        }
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

    public void onLoadMoreComplete() {
        loading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds a header view and measures it at the grid's inner width instead of one column's.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = EndlessGridView.this.getMeasuredWidth() - EndlessGridView.this.getListPaddingLeft()
                    - EndlessGridView.this.getListPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Puts one row per header before the owner's items: the header in the first cell, fillers
     * in the rest.
     */
    private class HeaderGridAdapter extends BaseAdapter {
        private ListAdapter adapter;
        private int numColumns = 1;

        HeaderGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void setNumColumns(int numColumns) {
            if (numColumns > 0 && this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        int getHeaderCellCount() {
            return headerViews.size() * numColumns;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < getHeaderCellCount()) {
                return null;
            }
            return adapter.getItem(position - getHeaderCellCount());
        }

        @Override
        public long getItemId(int position) {
            if (position < getHeaderCellCount()) {
                return -1;
            }
            return adapter.getItemId(position - getHeaderCellCount());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < getHeaderCellCount()) {
                return false;
            }
            return adapter.isEnabled(position - getHeaderCellCount());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into item rows, nor item rows into them.
            if (position < getHeaderCellCount()) {
                return ITEM_VIEW_TYPE_IGNORE;
            }
            return adapter.getItemViewType(position - getHeaderCellCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < getHeaderCellCount()) {
                View header = headerViews.get(position / numColumns);
                if (position % numColumns == 0) {
                    return header;
                }
                // A grid row takes its height from its last cell, so the filler copies the
                // header's height (the header cell is laid out first).
                View filler = new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                filler.setMinimumHeight(header.getMeasuredHeight());
                return filler;
            }
            return adapter.getView(position - getHeaderCellCount(), convertView, parent);
        }
    }
}
