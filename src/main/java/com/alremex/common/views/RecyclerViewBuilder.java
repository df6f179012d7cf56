/*
 * Collects adapter options through chained setters, and build wires a RecycleAdapter into the
 * given RecyclerView with a vertical LinearLayoutManager, divider lines and, when a swipe callback
 * was given, left-swipe handling. Unset options fall back to defaults: an empty list, the
 * white_two_item_list layout and the adapter's own default view ids.
 */
package com.alremex.common.views;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alremex.common.GenericCallback;
import com.alremex.common.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RecyclerViewBuilder {

    private final Context context;
    private final RecyclerView recyclerView;

    private GenericCallback<RecyclerView.ViewHolder> swipeCallback;
    private GenericCallback<Integer> clickListener;

    private RecycleAdapter.ViewBinder viewBinder;
    private RecycleAdapter.ItemBinder itemBinder;

    private List<RecycleAdapter.Datum> data;
    /**
     * -1 means not set; build replaces any negative value with the default layout.
     */
    private int layout = -1;
    private int[] views;
    private boolean alternate = false;


    RecyclerViewBuilder(Context context, RecyclerView recyclerView) {

        this.context = context;
        this.recyclerView = recyclerView;
    }

    public RecyclerViewBuilder setClickListener(GenericCallback<Integer> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public RecyclerViewBuilder setSwipeListener(GenericCallback<RecyclerView.ViewHolder> swipeCallback) {
        this.swipeCallback = swipeCallback;
        return this;
    }

    public RecyclerViewBuilder setLayoutResource(int layout) {
        this.layout = layout;
        return this;
    }

    public RecyclerViewBuilder setData(List<RecycleAdapter.Datum> data) {
        this.data = data;
        return this;
    }

    public RecyclerViewBuilder setViewIds(int... views) {
        this.views = views;
        return this;
    }

    public RecyclerViewBuilder setAlternate(boolean alternate) {
        this.alternate = alternate;
        return this;
    }

    RecyclerViewBuilder setItemBinder(RecycleAdapter.ItemBinder itemBinder) {
        // Uses the same exclusivity check as RecycleAdapter, so a clash fails while options are
        // being set rather than inside build.
        if (this.viewBinder != null)
            throw new IllegalArgumentException("Cannot set both ViewBinder and ItemBinder");
        this.itemBinder = itemBinder;
        return this;
    }

    RecyclerViewBuilder setViewBinder(RecycleAdapter.ViewBinder viewBinder) {
        if (this.itemBinder != null)
            throw new IllegalArgumentException("Cannot set both ViewBinder and ItemBinder");
        this.viewBinder = viewBinder;
        return this;
    }

    public RecycleAdapter build() {

        LinearLayoutManager mgr = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mgr);
        // The list created here is the one the adapter keeps, so delete and setData act on it.
        if (data == null)
            data = new ArrayList<>();
        if (layout < 0)
            layout = R.layout.white_two_item_list;

        RecycleAdapter adapter = new RecycleAdapter(layout, data, clickListener);

        // If left null, the adapter picks text1 and text2 when it creates its first holder.
        if (views != null)
            adapter.setTextViews(views);

        // The setters already keep both binders from being set, so at most one branch applies.
        if (itemBinder != null)
            adapter.setItemBinder(itemBinder);
        else if (viewBinder != null)
            adapter.setViewBinder(viewBinder);

        adapter.setAlternate(alternate);
        recyclerView.setAdapter(adapter);
        // ItemTouchHelper receives a left-only TouchCallback that hands each swiped holder to
        // swipeCallback.
        if (swipeCallback != null) {

            RecycleAdapter.TouchCallback tc = new RecycleAdapter.TouchCallback(swipeCallback);
            ItemTouchHelper ith = new ItemTouchHelper(tc);
            ith.attachToRecyclerView(recyclerView);
        }

        // Takes the manager's orientation so the dividers run between the vertical rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), mgr.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        // Returned so callers can call setData, getItem or delete later.
        return adapter;
    }
}
