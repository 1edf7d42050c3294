/*
 * Shows a fixed row of 25 effect icons, reports a tapped index to the EffectClickListener through
 * selectFilter, and marks the selected icon with a tick. The selection lives only in the selected
 * field. Each tap rebinds every row, so the previously ticked row goes back to its icon.
 */
package com.telrania.bikers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrania.bikers.R;
import com.telrania.bikers.listener.EffectClickListener;
import com.telrania.bikers.view.CircleImageView;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private EffectClickListener listener;
    /**
     * Index 0 is the original entry, and the index passed to selectFilter is a position in this
     * array.
     */
    private int effectIcons[] = {
            R.drawable.icon_effect_original, R.drawable.icon_effect_01, R.drawable.icon_effect_02, R.drawable.icon_effect_03, R.drawable.icon_effect_04,
            R.drawable.icon_effect_05, R.drawable.icon_effect_06, R.drawable.icon_effect_07, R.drawable.icon_effect_08, R.drawable.icon_effect_09,
            R.drawable.icon_effect_10, R.drawable.icon_effect_11, R.drawable.icon_effect_12, R.drawable.icon_effect_13, R.drawable.icon_effect_14,
            R.drawable.icon_effect_15, R.drawable.icon_effect_16, R.drawable.icon_effect_17, R.drawable.icon_effect_18, R.drawable.icon_effect_19,
            R.drawable.icon_effect_20, R.drawable.icon_effect_21, R.drawable.icon_effect_22, R.drawable.icon_effect_23, R.drawable.icon_effect_24
    };
    /**
     * Starting at 1 puts the tick on the second icon before any tap, even though selectFilter has
     * not been called yet.
     */
    private int selected = 1;

    public EffectAdapter(LayoutInflater inflater, EffectClickListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_effects, parent, false);
        return new EffectViewHolder(item);
    }

    public void bindHolder(final EffectViewHolder holder, int position) {
        // Setting the icon first matters for recycled holders, because a row that last showed a
        // tick gets its own icon back unless it is still selected.
        holder.image.setImageResource(effectIcons[position]);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the new index before selected changes and before the list
                // is redrawn.
                listener.selectFilter(holder.getAdapterPosition());
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

        // The selected effect shows a tick instead of its icon
        if (selected == position) {
            // Entry 0 gets the transparent tick and every other index gets the plain tick.
            holder.image.setImageResource(position == 0 ? R.drawable.icon_effect_tick_transperent : R.drawable.icon_effect_tick);
        }
    }

    @Override
    public int getItemCount() {
        return effectIcons.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EffectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView image;

        EffectViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.civ_effects);
        }
    }
}
