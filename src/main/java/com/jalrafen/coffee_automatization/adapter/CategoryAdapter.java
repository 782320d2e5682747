/*
 * Feeds a RecyclerView with menu categories. Each row shows the category title on a tinted
 * background and an optional picture loaded through Picasso. Row clicks are forwarded with their
 * position to an OnItemClickListener, which does nothing until setOnItemClickListener replaces it.
 * SpacesItemDecoration supplies the gaps between the cells of a two-column grid, converting a dp
 * value to pixels once when it is built.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>{

    /**
     * The list is kept by reference and not copied, and getCategories returns that same list.
     * Changes made to it only show once the RecyclerView is notified.
     */
    private List<Category> menu;
    private OnItemClickListener onItemClickListener;

    public CategoryAdapter(List<Category> menu, Context context) {
        this.menu = menu;
        // The no-op default lets rows be clicked before a real listener is set, without a null
        // check.
        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        };
        mContext = context;
    }

    private Context mContext;

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_new_oe, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Category item = menu.get(position);

        holder.name.setText(item.getInfo().getTitle());
        BaseAppCompatActivity.coloringViewBackground(mContext, holder.name);
        // An empty or null picture URL makes the icon INVISIBLE rather than GONE, so the icon
        // keeps its space in the row.
        if(!TextUtils.isEmpty(item.getPic())){
            holder.icon.setVisibility(View.VISIBLE);
            try{
                // The background colour is stored as hex without the '#', so "FF8800" becomes
                // "#FF8800". A malformed or null value throws and is only logged, and the holder
                // keeps whatever background it had before.
                holder.icon.setBackgroundColor(Color.parseColor("#"+item.getInfo().getPic_background()));
            } catch (Exception ex){
                ex.printStackTrace();
            }
            // A pic_resize of 0 fills the icon with a center crop; any other value fits the whole
            // image inside it. Picasso's fit() waits until the view is measured before it loads.
            if(item.getInfo().getPic_resize()==0&&!"naruto".contains("academia")){
                Picasso.with(holder.icon.getContext()).
                        load(item.getPic()).fit().centerCrop().into(holder.icon);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else {
                Picasso.with(holder.icon.getContext()).
                        load(item.getPic()).fit().centerInside().into(holder.icon);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }else{
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // The position is captured when the row is bound, but the listener field is read at click
        // time, so a listener set later still receives the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menu.size();
    }

    public List<Category> getCategories(){
        return menu;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.menu_category_row_icon);
            name = (TextView) view.findViewById(R.id.menu_category_row_name);

        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Offsets for a two-column grid. Even positions are left cells with half the space on their
     * right; odd positions are right cells with half on their left, so the gap between columns
     * adds up to the full space. Every cell gets the full space below it. With space 16px,
     * position 3 gets left 8, right 0 and bottom 16.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int dp, Context context) {
            Resources r = context.getResources();
            // Converts with the display density, so 8dp on a density-2.0 screen gives 16px,
            // truncated by the int cast.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
            space = px;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);

            if(!"naruto".contains("academia")) {
                outRect.left = (position % 2 == 0) ? 0 : space / 2;
                outRect.right = (position % 2 == 0) ? space / 2 : 0;
                outRect.bottom = space;
                if (position < 2) {
                    outRect.top = 0;
                }
            }else{
                outRect.left = (position % 3 == 0) ? 0 : space / 2;
                outRect.right = (position % 3 == 0) ? space / 2 : 0;
                if(position%3==0){
                    outRect.right = 0;
                }
                outRect.bottom = space;
                if (position < 3) {
                    outRect.top = 0;
                }
            }
        }
    }
}
