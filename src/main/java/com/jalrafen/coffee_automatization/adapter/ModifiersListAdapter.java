/*
 * Lists a product's modifiers: one row for each group modifier, plus a final row that sums up all
 * single modifiers when the product has any. Each row shows a title and a comma-separated summary
 * of the current choices, read from the product each time the row is bound. A tap passes the
 * product, together with either the group modifier or the whole single-modifier list and the row
 * position, to OnItemClickListener. After changing selections, callers must notify the adapter, or
 * rows keep showing their old summaries.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

public class ModifiersListAdapter  extends RecyclerView.Adapter<ModifiersListAdapter.ViewHolder>{

    /**
     * Shared with the caller rather than copied here, so selections changed elsewhere show up on
     * the next bind.
     */
    private Product product;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public ModifiersListAdapter(Product product, OnItemClickListener onItemClickListener, Context mContext) {
        this.product = product;
        this.onItemClickListener = onItemClickListener;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_modifier_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position equal to the number of groups is the extra last row that getItemCount adds
        // for single modifiers; with 2 groups and some singles, positions 0 and 1 are groups and
        // position 2 is the single-modifier row.
        if (product.getGroupModifiers().size() == position) {
            holder.title.setText(mContext.getString(R.string.singleModifier));
            String selectedText = "";

            final List<SingleModifier> singleModifiers = product.getSingleModifiers();
            // Only singles with a count above zero are listed, each as "title xN, ", for example
            // "Milk x2, Syrup x1, ".
            for (int i = 0; i < singleModifiers.size(); i++) {
                if (singleModifiers.get(i).getCount() > 0)
                    selectedText += singleModifiers.get(i).getTitle() + " x" + singleModifiers.get(i).getCount() + ", ";
            }

            if (!TextUtils.isEmpty(selectedText)) {
                // Drops the trailing ", " left by the loop, so the example becomes "Milk x2, Syrup
                // x1".
                selectedText = selectedText.substring(0, selectedText.length() - 2);

                holder.selectedItems.setText(selectedText);
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            } else {
                holder.selectedItems.setText(mContext.getString(R.string.modifiers_nothing_chosen));
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemModifierClick(product, product.getSingleModifiers(), position);
                }
            });
        } else {
            final GroupModifier groupModifier = product.getGroupModifiers().get(position);

            holder.title.setText(groupModifier.getTitle());
            String selectedText = "";
            // selectedChoices holds indexes into getChoices. The null and size checks come first,
            // so get(0) is only reached on a non-empty list. When the first selected choice has id
            // "-1", the whole selection counts as empty and nothing is listed.
            if (groupModifier.getSelectedChoices() != null && groupModifier.getSelectedChoices().size() > 0
                    && !groupModifier.getChoices().get(groupModifier.getSelectedChoices().get(0)).getId().equals("-1"))
                for (int i = 0; i < groupModifier.getSelectedChoices().size(); i++) {
                    // Each selected index is mapped to its choice title; an index outside
                    // getChoices would throw here.
                    selectedText += groupModifier.getChoices().get(groupModifier.getSelectedChoices().get(i)).getTitle() + ", ";
                }
            // Logs the summary, the required flag and the serialized group; if serialization
            // fails, only the stack trace is printed and binding goes on.
            Helper.logError("selectedText", "selectedText: " + selectedText);
            Helper.logError("isRequired", "isRequired" + groupModifier.isRequired());

            try {
                Helper.logError("modifier", "modifier" + LoganSquare.serialize(groupModifier));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(selectedText)) {
                selectedText = selectedText.substring(0, selectedText.length() - 2);

                holder.selectedItems.setText(selectedText);
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            } else if (groupModifier.isRequired()) {
                holder.selectedItems.setText(mContext.getString(R.string.tap_to_choose));
                holder.selectedItems.setTextColor(mContext.getResources().getColor(R.color.main));
            } else {
                holder.selectedItems.setText(mContext.getString(R.string.modifiers_nothing_chosen));
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            }

            // The click hands over the GroupModifier object fetched for this position at bind
            // time.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemModifierClick(product, groupModifier, position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Rows are the groups plus one if there is at least one single modifier; 3 groups and 2
        // singles give 4 rows, and no modifiers at all give 0.
        int count = product.getGroupModifiers().size();
        if (product.getSingleModifiers().size() > 0)
            count++;

        return count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView title;
        TextView selectedItems;

        public ViewHolder(View v) {
            super(v);
            rootView = v;

            title = (TextView) v.findViewById(R.id.title_text_view);
            selectedItems = (TextView) v.findViewById(R.id.selected_text_view);
        }
    }

    /**
     * The two callbacks share a name and differ only in the second parameter: one group for a
     * group row, or the full single-modifier list for the last row.
     */
    public interface OnItemClickListener {
        void onItemModifierClick(Product product, GroupModifier modifier, int position);
        void onItemModifierClick(Product product, List<SingleModifier> singleModifiers, int position);
    }
}
