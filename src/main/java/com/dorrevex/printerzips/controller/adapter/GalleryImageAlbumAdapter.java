/*
 * A ListView adapter shows a Vector of PhoneAlbum rows, each with a name, count text and a rounded
 * cover loaded by Picasso. The row whose id equals the album id given to the constructor gets the
 * selected background and a dot. Binding that row also copies its id and name into the
 * previous-album fields read by the getters. A row tap reports the album, its name and its
 * displayed count to MemberListListener, and writes the static MainGalleryFragment.socialMedia
 * field.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.RoundedTransformation;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.model.screen.PhoneAlbum;
import com.dorrevex.printerzips.view.fragment.MainGalleryFragment;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class GalleryImageAlbumAdapter extends BaseAdapter {

    /**
     * A single holder field is reassigned on every getView call, so it only refers to the row
     * currently being bound.
     */
    ViewHolder holder;
    Context mContext;
    LayoutInflater inflater;
    private final Vector<PhoneAlbum> arrayList;
    /**
     * Set only in the constructor. Taps do not change it, so rebinding always highlights the
     * constructor's album.
     */
    private long selectedAlbumId;
    private String selectedAlbumName = "";
    /**
     * These stay 0 and "" until the row matching selectedAlbumId has been bound at least once.
     */
    private long previousAlbumId;
    private String previousAlbumName = "";
    private final MemberListListener listener;


    public GalleryImageAlbumAdapter(Context mContext, Vector<PhoneAlbum> arrayList, long selectedAlbumId, String selectedAlbumName, MemberListListener listener) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.selectedAlbumId = selectedAlbumId;
        this.selectedAlbumName = selectedAlbumName;
        inflater = (LayoutInflater.from(mContext));
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * ListView needs at least one view type, so an empty list still reports 1. For example, 5
     * albums give 5 types, one per position, and rows are never recycled across positions.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(getCount(), 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // On first inflation the holder is filled, both asset fonts are loaded and applied, and
        // the holder is stored as the view's tag for later calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gallery_album_item, null);
            holder.textViewAlbumName = convertView.findViewById(R.id.textViewAlbumName);
            holder.textViewAlbumImageCount = convertView.findViewById(R.id.textViewAlbumImageCount);
            holder.imageViewAlbumPlaceHolder = (ImageView) convertView.findViewById(R.id.imageViewAlbumPlaceHolder);
            holder.linearLayoutAlbum = (LinearLayout) convertView.findViewById(R.id.linearLayoutAlbum);

            holder.linearLayoutDot = (LinearLayout) convertView.findViewById(R.id.linearLayoutDot);

            Typeface albumTitle = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/NotoSans-Bold.ttf");

            Typeface albumCount = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/NotoSans-Regular.ttf");

            holder.textViewAlbumName.setTypeface(albumTitle);
            holder.textViewAlbumImageCount.setTypeface(albumCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        PhoneAlbum imageAlbumItem = arrayList.get(position);

        holder.textViewAlbumName.setText(imageAlbumItem.getName());

        String albumImageCount = getImageCountText(imageAlbumItem);

        holder.textViewAlbumImageCount.setText(albumImageCount);

        String itemThumbnail = arrayList.get(position).getCoverUri();


        // With a cover URI, Picasso fits the image into the view and applies
        // RoundedTransformation(18, 1). Without one, a stored drawable is set only as the
        // placeholder of the request. If there is neither, the image view is left as it was.
        if (itemThumbnail != null) {
            Picasso.get()
                    .load(itemThumbnail)
                    .placeholder(R.drawable.galleryimg_bg)
                    .fit()
                    .transform(new RoundedTransformation(18, 1))
                    .into(holder.imageViewAlbumPlaceHolder);
        } else {
            Drawable storeDrawable = arrayList.get(position).getDrawableCoverUri();

            if (storeDrawable != null) {
                Picasso.get()
                        .load(itemThumbnail)
                        .placeholder(storeDrawable)
                        .fit()
                        .transform(new RoundedTransformation(18, 1))
                        .into(holder.imageViewAlbumPlaceHolder);
            }
        }

        if (selectedAlbumId == imageAlbumItem.getId()) {
            Log.d("***##", " " + selectedAlbumId);
            previousAlbumId = selectedAlbumId;
            previousAlbumName = selectedAlbumName;
            holder.linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_selected));
            holder.linearLayoutDot.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_unselected));
            holder.linearLayoutDot.setVisibility(View.INVISIBLE);
        }


        // The row position is stored in the tag, so the shared click listener knows which album
        // was tapped.
        holder.linearLayoutAlbum.setTag(position);

        holder.linearLayoutAlbum.setOnClickListener(new ClickListener());


        return convertView;
    }

    /**
     * For ids 54321 and 98765 the count text is empty. For id 56789 it is the not-connected string
     * when no account is stored under GOOGLE_SIGN_IN_ACCOUNT, and empty otherwise. Every other
     * album shows the size of its photo list.
     */
    private String getImageCountText(PhoneAlbum imageAlbumItem) {
        String albumImageCount = "";

        long store_id = imageAlbumItem.getId();

        if (store_id == 54321L ||
                imageAlbumItem.getId() == 98765L) {

            albumImageCount = "";

        } else if (imageAlbumItem.getId() == 56789L) {

            String googleSigninAccount = SharePreference.getdata(mContext, "GOOGLE_SIGN_IN_ACCOUNT");

            if (AppUtil.isStringEmpty(googleSigninAccount)) {
                albumImageCount = mContext.getString(R.string.not_connected);
            }
        } else {

            try {

                albumImageCount = (imageAlbumItem.getName().equalsIgnoreCase(mContext.getString(R.string.allPhotos))) ?
                        String.valueOf(imageAlbumItem.getAlbumPhotos().size()) :
                        String.valueOf(imageAlbumItem.getAlbumPhotos().size());

            } catch (Exception ex) {
                // If the name comparison throws, for example on a null name, the count is still
                // the photo list size.
                albumImageCount = String.valueOf(imageAlbumItem.getAlbumPhotos().size());
            }

        }

        return albumImageCount;
    }

    public long getPreviousAlbumId() {
        return previousAlbumId;
    }

    public String getPreviousAlbumName() {
        return previousAlbumName;
    }

    public interface MemberListListener {
        void onListRowClick(PhoneAlbum album, String albumName, String albumImageCount);
    }

    public class ViewHolder {
        TextView textViewAlbumName;
        TextView textViewAlbumImageCount;
        ImageView imageViewAlbumPlaceHolder;

        LinearLayout linearLayoutAlbum;
        LinearLayout linearLayoutDot;
    }

    /**
     * Only the album row layout id is handled, and the album is looked up from the position in the
     * tag.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.linearLayoutAlbum:

                    int checkPosition = (int) v.getTag();

                    Log.d("*****", " " + selectedAlbumId + " ," + selectedAlbumName);

                    // The count is read back from the row's own TextView, so the listener gets
                    // exactly the text shown, including an empty one or the not-connected string.
                    String albumImageCount = ((TextView) v.findViewById(R.id.textViewAlbumImageCount)).getText().toString();

                    // Only the tapped row's background changes here. Other rows are repainted only
                    // when they are bound again.
                    v.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_selected));
                    listener.onListRowClick(arrayList.get(checkPosition), arrayList.get(checkPosition).getName(), albumImageCount);

                    // The names are matched exactly and case-sensitively. Any other name resets
                    // socialMedia to an empty string.
                    if (arrayList.get(checkPosition).getName().equals("Google") || arrayList.get(checkPosition).getName().equals("Instagram") || arrayList.get(checkPosition).getName().equals("Facebook")) {
                        MainGalleryFragment.socialMedia = arrayList.get(checkPosition).getName();
                    } else {
                        MainGalleryFragment.socialMedia = "";
                    }
                    break;


            }
        }
    }
}
