/*
 * Binds a list of Item records into rows with an icon and a name, using a row layout chosen by the
 * caller. A tapped row's link is passed to ItemClickListener.openUrl. The constructor keeps the
 * caller's list as passed, so changes to it need a notify call.
 */
package com.telrania.bikers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.bikers.R;
import com.telrania.bikers.model.Item;
import com.telrania.bikers.listener.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Item> items;
    private Context context;
    private ItemClickListener listener;
    /**
     * Any layout passed in here must contain llExit, ivExit and tvExit, because the holder looks
     * up those ids in every inflated row.
     */
    private int layoutRes;

    public ItemAdapter(LayoutInflater inflater, int layoutRes,
                       ArrayList<Item> items, Context context, ItemClickListener listener) {
        this.inflater = inflater;
        this.layoutRes = layoutRes;
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(layoutRes, parent, false);
        return new ItemViewHolder(item);
    }

    public void bindHolder(final ItemViewHolder holder, int position) {
        // getItemCount returns items.size(), so an empty list never binds a row.
        if (items.size() > 0) {
            // Picasso loads the icon from whatever getIcon returns into the recycled ImageView,
            // which replaces that view's earlier request.
            Picasso.with(context).load(items.get(position).getIcon()).into(holder.icon);
            holder.label.setText(items.get(position).getName());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is looked up at tap time with getAdapterPosition rather than the
                    // bound position, so it follows the row if the list shifts.
                    String uri = items.get(holder.getAdapterPosition()).getLink();
                    listener.openUrl(uri);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private ImageView icon;
        private TextView label;

        ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llExit);
            icon = itemView.findViewById(R.id.ivExit);
            label = itemView.findViewById(R.id.tvExit);
        }
    }
}
