/*
 * Shows a queue of photos to print, each row with its image loaded by Glide, a "position of total"
 * label and a progress bar. setImageAndPrintProgress replaces the whole list and the first photo's
 * percent together. setTotalPrintCounts sets the total on its own. clearAdapterList empties the
 * rows but keeps the total.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrevex.printerzips.R;

import java.util.ArrayList;

/**
 * One row per photo waiting to print: the photo, "n of total" and a progress bar, which only the
 * first row (the photo printing now) fills.
 */
public class PrintProgressAdapter extends RecyclerView.Adapter<PrintProgressAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<String> imageUrls = new ArrayList<>();
    private int progressPercent = 0;
    /**
     * Shown as the total only when it is larger than the number of rows; at 0 the label uses the
     * row count.
     */
    private int totalPrintCounts = 0;

    public PrintProgressAdapter(Context context) {
        this.context = context;
    }

    public void setTotalPrintCounts(int totalPrintCounts) {
        this.totalPrintCounts = totalPrintCounts;
        notifyDataSetChanged();
    }

    /**
     * percent is the progress of the first photo, 0 to 100.
     */
    public void setImageAndPrintProgress(ArrayList<String> urls, int percent) {
        imageUrls.clear();
        // Copies the given entries into this adapter's own list, so later changes to urls don't
        // show until the next call.
        imageUrls.addAll(urls);
        progressPercent = percent;
        notifyDataSetChanged();
    }

    public void clearAdapterList() {
        imageUrls.clear();
        progressPercent = 0;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.print_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(imageUrls.get(position)).into(holder.imageViewPrint);
        // E.g. row 0 with a total of 5 and 3 urls reads "1", then the of_string text, then "5";
        // with a total of 0 it ends in "3".
        holder.textViewPrintCount.setText((position + 1) + context.getString(R.string.of_string) + Math.max(totalPrintCounts, imageUrls.size()));
        // Set on every bind so a recycled bar that showed row 0 doesn't keep its fill.
        holder.progressBarPrint.setProgress(position == 0 ? progressPercent : 0);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageViewPrint;
        final TextView textViewPrintCount;
        final ProgressBar progressBarPrint;

        ViewHolder(View view) {
            super(view);
            imageViewPrint = view.findViewById(R.id.imageViewPrint);
            textViewPrintCount = view.findViewById(R.id.textViewPrintCount);
            progressBarPrint = view.findViewById(R.id.progressBarPrint);
        }
    }
}
