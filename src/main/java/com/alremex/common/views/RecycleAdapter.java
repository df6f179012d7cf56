/*
 * Displays a list of Datum rows in a RecyclerView, each row inflated from one layout resource and
 * holding one view per configured id. onCreateViewHolder looks those views up once per row, and
 * onBindViewHolder fills them, either through a whole-row ViewBinder or item by item through an
 * optional ItemBinder that falls back to plain TextView text. A click reports the row's current
 * adapter position to the listener, and TouchCallback turns a left swipe into a callback with the
 * swiped holder. Item and view binders are mutually exclusive, and both setters enforce this.
 */
package com.alremex.common.views;

import android.graphics.Color;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alremex.common.GenericCallback;
import com.alremex.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

    private final GenericCallback<Integer> listener;
    /**
     * Not final because setData swaps the list; delete removes from whichever list is current, so
     * that list must support remove.
     */
    private List<Datum> data;
    private final int layout;
    private boolean alternate;

    /**
     * Ids of the views to fill, in Datum item order; while null, onCreateViewHolder substitutes
     * text1 and text2.
     */
    private int[] viewIds;
    private ItemBinder itemBinder;
    private ViewBinder viewBinder;

    /**
     * Returns true when it has bound the item itself; false lets the default TextView text be
     * applied.
     */
    interface ItemBinder {
        boolean bindView(View view, Object item, int position, int columnIndex);
    }

    /**
     * Replaces the per-item loop entirely, so the adapter sets no text or visibility when one is
     * present.
     */
    interface ViewBinder {
        void onBindViewHolder(RecycleAdapter.Datum data, ViewHolder holder, int position);
    }

    RecycleAdapter(int item_layout, List<Datum> data, GenericCallback<Integer> listener) {
        this.layout = item_layout;
        this.listener = listener;
        this.data = data;
    }

    void setItemBinder(ItemBinder itemBinder) {
        if (this.viewBinder != null)
            throw new IllegalArgumentException("Cannot set both ViewBinder and ItemBinder");
        this.itemBinder = itemBinder;
    }

    void setViewBinder(ViewBinder viewBinder) {
        if (this.itemBinder != null)
            throw new IllegalArgumentException("Cannot set both ViewBinder and ItemBinder");
        this.viewBinder = viewBinder;
    }

    void setData(List<Datum> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    void setTextViews(int... viewIds) {
        this.viewIds = viewIds;
    }

    void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    /**
     * Removes from the backing list and animates only that row; position must lie within 0..size-1
     * or remove throws.
     */
    void delete(int position) {
        this.data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder result;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        // The default is fixed when the first holder is inflated, so setTextViews must be called
        // before then to apply to every row.
        if (viewIds == null)
            setTextViews(android.R.id.text1, android.R.id.text2);

        result = new ViewHolder((ViewGroup)v, viewIds);
        return result;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Even positions are white and odd ones gray, so position 3 gets light_gray_background;
        // the color is always set because a recycled view keeps the previous row's background.
        if (alternate) {
            if (position % 2 == 0) holder.itemView.setBackgroundColor(Color.WHITE);
            else holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.light_gray_background));
        } else holder.itemView.setBackgroundColor(Color.WHITE);
        if (listener != null)
            holder.itemView.setOnClickListener(view -> listener.done(holder.getAdapterPosition()));

        Datum datum = data.get(position);

        if (viewBinder == null) {

            // Item i goes into view i, so each Datum needs no more items than there are view ids;
            // views beyond the item count are left as they were.
            for (int i = 0; i < datum.dataItems.size(); i++) {

                Object dataItem = datum.dataItems.get(i);
                View view = holder.views.get(i);

                // Reset on every bind so that a view hidden while showing an earlier row becomes
                // visible again.
                view.setVisibility(View.VISIBLE);

                if (itemBinder == null || !itemBinder.bindView(view, dataItem, position, i)) {

                    // The default path assumes a TextView; any other view type here throws
                    // ClassCastException.
                    TextView tv = (TextView) view;

                    //Now we let the default code do the work

                    if (dataItem instanceof Spannable)
                        tv.setText((Spannable)dataItem, TextView.BufferType.SPANNABLE);
                    else
                        tv.setText(dataItem.toString());
                }
            }
        } else {
            viewBinder.onBindViewHolder(datum, holder, position);

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Datum getItem(int position) {
        return data.get(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final List<View> views;

        ViewHolder(ViewGroup v, int... viewIds) {

            super(v);

            this.views = new ArrayList<>(viewIds.length);

            // findViewById yields null for an id missing from the layout, and that null is stored
            // at the id's index.
            for (int vi : viewIds)
                views.add(v.findViewById(vi));
        }

        /**
         * Returns the text of the held view with this id, or null when none matches or it is not a
         * TextView; only views listed in viewIds are searched.
         */
        public CharSequence getText(int id) {

            for (View v : views)
                if (v.getId() == id)
                    return v instanceof TextView ? ((TextView) v).getText() : null;

            return null;
        }
    }

    public static class Datum {

        final List<Object> dataItems = new ArrayList<>();

        /**
         * The items are copied into the row's own list, so later writes to the varargs array do
         * not change the row.
         */
        Datum(Object... dataItems) {
            this.dataItems.addAll(Arrays.asList(dataItems));
        }

        /**
         * Equal when both rows hold the same number of items and each pair is equal in order;
         * items must be non-null.
         */
        public boolean equals(Object o) {
            if (!(o instanceof Datum))
                return false;

            Datum d = (Datum)o;
            if (dataItems.size() != d.dataItems.size())
                return false;

            for (int i=0; i<dataItems.size(); i++) {
                if (!d.dataItems.get(i).equals(dataItems.get(i)))
                    return false;
            }
            return true;
        }

        public int hashCode() {
            // The product of the item hashes times 13 ignores order: items hashing to 2 and 3 give
            // 13*2*3 = 78 either way, which still agrees with equals because equal rows have equal
            // items.
            int answer = 13;
            for (Object o : dataItems)
                answer *= o.hashCode();

            return answer;
        }
    }

    public static class TouchCallback extends ItemTouchHelper.SimpleCallback {

        private final GenericCallback<RecyclerView.ViewHolder> callback;

        TouchCallback(GenericCallback<RecyclerView.ViewHolder> callback) {

            // No drag directions and left swipe only; onMove returning false keeps rows from being
            // reordered.
            super(0, ItemTouchHelper.LEFT);
            this.callback = callback;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
           return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter's data is not touched here, so any removal of the row has to happen in
            // the callback.
            callback.done(viewHolder);
        }
    }
}
