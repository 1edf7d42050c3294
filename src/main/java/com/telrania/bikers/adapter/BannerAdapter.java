/*
 * Binds a list of AppBanner records into rows that show an icon, a banner image and a name. A
 * tapped row's link goes to the BannerClickListener through openPlayStore. The constructor stores
 * the caller's list as passed, so the caller must call a notify method after changing it.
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
import com.telrania.bikers.model.AppBanner;
import com.telrania.bikers.listener.BannerClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<AppBanner> banners;
    private Context context;
    private BannerClickListener listener;

    public BannerAdapter(LayoutInflater inflater, ArrayList<AppBanner> banners, Context context,
                         BannerClickListener listener) {
        this.inflater = inflater;
        this.banners = banners;
        this.context = context;
        this.listener = listener;
    }

    public BannerViewHolder createHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_app_banner, parent, false);
        return new BannerViewHolder(item);
    }

    public void bindHolder(final BannerViewHolder holder, int position) {
        // getItemCount returns banners.size(), so with an empty list no row reaches this point.
        if (banners.size() > 0) {
            // Picasso loads both images from whatever getIcon and getBanner return into the
            // recycled ImageViews.
            Picasso.with(context).load(banners.get(position).getIcon()).into(holder.icon);
            Picasso.with(context).load(banners.get(position).getBanner()).into(holder.bannerImage);
            holder.title.setText(banners.get(position).getName());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read at tap time using getAdapterPosition, so it matches the
                    // row's current index even if items moved after binding.
                    String uri = banners.get(holder.getAdapterPosition()).getLink();
                    listener.openPlayStore(uri);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Any row layout must contain llBanner, ivIcon, ivBanner and tvBannerName, because each holder
     * looks these up once when it is created.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private ImageView icon;
        private ImageView bannerImage;
        TextView title;

        BannerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llBanner);
            icon = itemView.findViewById(R.id.ivIcon);
            bannerImage = itemView.findViewById(R.id.ivBanner);
            title = itemView.findViewById(R.id.tvBannerName);
        }
    }
}
