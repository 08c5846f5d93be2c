/*
 * Feeds an AdapterView with social album rows from a Vector of PhoneAlbum. Each row gets the album
 * name, a count text, a cover loaded by Picasso and a selected or unselected look. A row counts as
 * selected only when both its id and its name match the values given to the constructor. A tap on
 * the row passes the album's id, the album, its name and the count text shown to
 * MemberListListener. The selection is fixed at construction, so marking another album needs a new
 * adapter.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.helper.RoundedTransformation;
import com.dorrevex.printerzips.model.screen.PhoneAlbum;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Album list of a social source, in the rows of the phone album list. The selected album is
 * marked, and a tap reports the album with its count text ("<n>" + fb_photo).
 */
public class FbGalleryImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private final Vector<PhoneAlbum> arrayList;
    /**
     * Paired with socialMediaAlbumName; an album with this id but a different or null name is not
     * marked.
     */
    private final long selectedSocialAlbumId;
    private final String socialMediaAlbumName;
    private final MemberListListener listener;

    public FbGalleryImageAdapter(Context mContext, Vector<PhoneAlbum> arrayList, long selectedSocialAlbumId,
                                 String socialMediaAlbumName, MemberListListener listener) {
        this.mContext = mContext;
        this.arrayList = arrayList;
        this.selectedSocialAlbumId = selectedSocialAlbumId;
        this.socialMediaAlbumName = socialMediaAlbumName;
        this.inflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the Vector changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; the name, count, background, dot and click
        // listener are set again on each call for the reused row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_album_item, parent, false);
        }
        final PhoneAlbum album = arrayList.get(position);
        TextView textViewAlbumName = convertView.findViewById(R.id.textViewAlbumName);
        final TextView textViewAlbumImageCount = convertView.findViewById(R.id.textViewAlbumImageCount);
        ImageView imageViewAlbumPlaceHolder = convertView.findViewById(R.id.imageViewAlbumPlaceHolder);
        LinearLayout linearLayoutAlbum = convertView.findViewById(R.id.linearLayoutAlbum);
        LinearLayout linearLayoutDot = convertView.findViewById(R.id.linearLayoutDot);

        textViewAlbumName.setText(album.getName());
        // Joins the photo count and the fb_photo string, e.g. 12 photos gives "12" followed by
        // that string; the tap handler later passes this same text on.
        textViewAlbumImageCount.setText(album.getAlbumPhotos().size() + mContext.getString(R.string.fb_photo));
        if (album.getCoverUri() != null) {
            // fit() delays the load until the ImageView has been measured and resizes the image to
            // its bounds; the placeholder shows until then.
            Picasso.get().load(album.getCoverUri()).placeholder(R.drawable.galleryimg_bg).fit()
                    .transform(new RoundedTransformation(18, 1)).into(imageViewAlbumPlaceHolder);
        }

        // The null check comes before equals, so an album with no name is never marked and never
        // throws here.
        boolean selected = album.getId() == selectedSocialAlbumId && album.getName() != null
                && album.getName().equals(socialMediaAlbumName);
        linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(selected
                ? R.drawable.drawable_album_selected : R.drawable.drawable_album_unselected));
        linearLayoutDot.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        linearLayoutAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not null-checked, so one must be given; the count is read from
                // the row's text view as it was set above.
                listener.onFbAlbumItemClick(album.getId(), album, album.getName(),
                        textViewAlbumImageCount.getText().toString());
            }
        });
        return convertView;
    }

    public interface MemberListListener {
        void onFbAlbumItemClick(long id, PhoneAlbum album, String name, String imageCount);
    }
}
