// Stand-in for the CWAC MergeAdapter, which no registry serves here: one ListAdapter over pieces
// added in order, each a single view (not clickable) or all the rows of another adapter.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(final View view) {
        addAdapter(new BaseAdapter() {
            public int getCount() {
                return 1;
            }

            public Object getItem(int position) {
                return view;
            }

            public long getItemId(int position) {
                return -1;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }

            @Override
            public int getItemViewType(int position) {
                return IGNORE_ITEM_VIEW_TYPE;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        });
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    /** The piece that holds the position; local receives the position inside it. */
    private ListAdapter pieceAt(int position, int[] local) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                local[0] = position;
                return piece;
            }
            position -= piece.getCount();
        }
        // A position past the last row throws here, and so from getItem, getItemId, getView and
        // isEnabled, whereas the CWAC MergeAdapter returns null, -1 or false for such a position
        // instead.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    public Object getItem(int position) {
        int[] local = new int[1];
        return pieceAt(position, local).getItem(local[0]);
    }

    public long getItemId(int position) {
        int[] local = new int[1];
        return pieceAt(position, local).getItemId(local[0]);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        return pieceAt(position, local).getView(local[0], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    /** Each piece's view types follow those of the pieces before it. */
    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                int type = piece.getItemViewType(position);
                return type == IGNORE_ITEM_VIEW_TYPE ? type : offset + type;
            }
            position -= piece.getCount();
            offset += piece.getViewTypeCount();
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        return pieceAt(position, local).isEnabled(local[0]);
    }
}
