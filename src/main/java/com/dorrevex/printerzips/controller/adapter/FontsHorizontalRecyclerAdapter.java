/*
 * Shows a horizontal strip of font samples, each rendering its text in a typeface loaded from the
 * asset file named by the matching Fonts item. A check image marks one row, and the public
 * globalPosition index decides which by comparison with each bound position. A tap moves that
 * index, redraws every row, and passes the position, the row's typeface and the font file name to
 * the OnFontClickListener given at construction.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.model.screen.edit.Fonts;

import java.util.ArrayList;

public class FontsHorizontalRecyclerAdapter extends RecyclerView.Adapter<FontsHorizontalRecyclerAdapter.FontsViewHolder> {
    private ArrayList<Fonts> horizontalList = new ArrayList<>();
    private Context context;
    /**
     * Starts at 0, so the first font shows the check image until another row is tapped or the
     * caller sets the index.
     */
    public int globalPosition;

    private OnFontClickListener onFontClickListener;

    public interface OnFontClickListener {
        /**
         * Receives the tapped position, the typeface the row displays and the font's asset file
         * name.
         */
        void onFontItemClick(int position, Typeface typeface, String fontSrting);
    }

    public class FontsViewHolder extends RecyclerView.ViewHolder {
        TextView fontsTextView;
        LinearLayout fontsLinearLayout;
        ImageView selectedFontImageView;

        public FontsViewHolder(View itemView) {
            super(itemView);
            fontsTextView = (TextView) itemView.findViewById(R.id.fontsTextView);
            fontsLinearLayout = (LinearLayout) itemView.findViewById(R.id.fontsLinearLayout);
            selectedFontImageView = (ImageView) itemView.findViewById(R.id.selectedFontImageView);
        }
    }

    public FontsHorizontalRecyclerAdapter(ArrayList<Fonts> horizontalList, Context context, OnFontClickListener onFontClickListener) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.onFontClickListener = onFontClickListener;
    }

    @Override
    public FontsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_fonts, parent, false);
        FontsViewHolder holder = new FontsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FontsViewHolder holder, final int position) {
        // Only the row equal to globalPosition shows the check image; all others use GONE.
        if (position == globalPosition) {
            holder.selectedFontImageView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedFontImageView.setVisibility(View.GONE);
        }

        // The typeface is created from assets on every bind. The Fonts string must name a file
        // inside the fonts asset folder; for example, "X.ttf" is loaded as "fonts/X.ttf".
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + horizontalList.get(position).getFontString());
        holder.fontsTextView.setTypeface(tf);
        holder.fontsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current adapter position is stored, while the callback below uses
                // the position captured at bind time.
                globalPosition = holder.getAdapterPosition();
                // Redrawing all rows lets the previously checked row hide its check image.
                notifyDataSetChanged();

                // The typeface sent is read back from the text view, which is the one set during
                // this row's bind.
                onFontClickListener.onFontItemClick(position, holder.fontsTextView.getTypeface(), horizontalList.get(position).getFontString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }
}
