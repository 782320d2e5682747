/*
 * Binds News items to card views for a RecyclerView. onCreateViewHolder inflates a card and caches
 * its views in ViewHolder; onBindViewHolder fills them from the item at that position. Because the
 * adapter keeps the list reference rather than a copy, the owner must call a notify method after
 * changing the list.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.News;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * News cards: picture, title and text. It always reads the list instance it was given, which
 * NewsFragment refills in place.
 */
public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    /**
     * Read at bind time and by getItemCount; the adapter never changes it.
     */
    private final List<News> newsList;

    public NewsRecyclerViewAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        News news = newsList.get(position);

        holder.title.setText(news.getTitle());
        // An empty or null title hides the title view so the text sits at the top of the card.
        holder.title.setVisibility(TextUtils.isEmpty(news.getTitle()) ? View.GONE : View.VISIBLE);
        holder.text.setText(news.getText());
        // Colours are reapplied on every bind because holders are reused.
        BaseAppCompatActivity.coloringText(context, holder.title);
        BaseAppCompatActivity.coloringAdditionalText(context, holder.text);

        // Same rule as NewsPageFragment: null, "" and " " mean no picture.
        String imageUrl = news.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(" ")) {
            holder.image.setVisibility(View.VISIBLE);
            // fit() waits until the ImageView has a size and scales the picture to it; Picasso
            // drops any earlier request still bound to this ImageView.
            Picasso.with(context).load(imageUrl).fit().centerCrop().into(holder.image);
        } else {
            // A recycled row may still show an earlier picture.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Looks up the card's three views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.news_image);
            title = (TextView) itemView.findViewById(R.id.news_title);
            text = (TextView) itemView.findViewById(R.id.news_text);
        }
    }
}
