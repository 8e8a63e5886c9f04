/*
 * Adapter that shows fixed header views, then the items of a wrapped adapter, then fixed footer
 * views, all in one RecyclerView. Positions are split by the header count and the wrapped item
 * count. Header and footer rows get negative view types that encode their list index, and every
 * other type goes to the wrapped adapter. An observer registered on the wrapped adapter repeats
 * its change notices here, moved down by the header count, so the wrapped adapter can keep using
 * its own positions.
 */
package com.evsalio.lequan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeaderFooterAdapter extends RecyclerView.Adapter{

    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Header views in display order; the lists given to the constructor are kept as they are, and
     * a null list becomes an empty one.
     */
    ArrayList<View> headerViews;
    ArrayList<View> footerViews;

    /**
     * Container for Header and Footer ViewHolder items. Extends from ViewHolder for some basic compatibility
     */
    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public HeaderFooterAdapter(ArrayList<View> headerViews,
                               ArrayList<View> footerViews,RecyclerView.Adapter mAdapter){
        wrappedAdapter=mAdapter;
        if (headerViews == null) {
            this.headerViews = new ArrayList<View>();
        }else{
            this.headerViews=headerViews;
        }

        if (footerViews == null) {
            this.footerViews = new ArrayList<View>();
        }else{
            this.footerViews=footerViews;
        }
        if (wrappedAdapter != null) {
            // The wrapped adapter's changes are passed on, shifted by the headers
            wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Example: with three headers, a change at wrapped position 0 is reported at
                    // position 3.
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is not shifted by the header count; the whole list is refreshed
                    // instead.
                    notifyDataSetChanged();
                }
            });
        }
    }
    // Header i has the view type -1 - 2 * i (-1, -3, …), footer i -2 - 2 * i (-2, -4, …)
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;

        int numHeaders = getHeaderCount();
        if (position < numHeaders) {
            viewType = -1 - 2 * position;
        } else {
            int adjPosition = position - numHeaders;

            // Check that we're within the boundaries of the adapter
            if (wrappedAdapter != null && adjPosition < wrappedAdapter.getItemCount()) {
                int adapterViewType = wrappedAdapter.getItemViewType(adjPosition);

                // The wrapped adapter's own types must be zero or more, since onCreateViewHolder
                // reads any negative type as a header or footer.
                viewType = adapterViewType;
            } else {
                // Positions past the wrapped items count footers. Example: two headers and three
                // wrapped items; position 6 gives adjPosition 4, footer index 1 and view type -4.
                viewType = -2 - 2 * (adjPosition - (wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0));
            }
        }

        return viewType;
    }
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Java's remainder keeps the sign, so an odd negative type gives -1 rather than 1, and the
        // test still picks out headers.
        if (viewType < 0 && viewType % 2 != 0) {
            // Each header and footer holder wraps the view its view type names.
            holder = new HeaderFooterViewHolder(headerViews.get((-1 - viewType) / 2));
        } else if (viewType < 0) {
            // Example: type -4 gives footer index (-2 + 4) / 2 = 1.
            holder = new HeaderFooterViewHolder(footerViews.get((-2 - viewType) / 2));
        }  else {
            holder = wrappedAdapter.onCreateViewHolder(viewGroup, viewType);
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        int numHeaders = getHeaderCount();
        // Header and footer rows are not bound; their views are shown as they are.
        if (position >= numHeaders) {
            int adjPosition = position - numHeaders;

            if (wrappedAdapter != null && adjPosition < wrappedAdapter.getItemCount()) {
                // Bind to the wrapped adapter
                wrappedAdapter.onBindViewHolder(mHolder, adjPosition);
            }
        }
    }
    @Override
    public int getItemCount() {
        // The total is headers plus footers plus the wrapped items, or only headers and footers
        // when nothing is wrapped.
        int count = 0;

        count += getHeaderCount();
        count += getFooterCount();

        if (wrappedAdapter != null) {
            count += wrappedAdapter.getItemCount();
        }

        return count;
    }
    public int getHeaderCount() {
        return headerViews.size();

    }
    public int getFooterCount() {

        return footerViews.size();
    }
}
