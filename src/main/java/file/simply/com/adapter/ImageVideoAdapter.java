/*
 * Shows a grid of image thumbnails, with each item's selection flag stored on the item object. The
 * constructor sets up the shared Universal Image Loader singleton with disk-only caching. getView
 * loads each item's URI asynchronously into a recycled cell, rotates the cell to match the item's
 * EXIF orientation, and shows a tick overlay when the item is selected. Tapping a cell flips that
 * flag, so callers read selections from the list they passed in.
 */
package file.simply.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.simply.file.R;

import file.simply.com.object.ImagesWithThumbnails;

import java.util.ArrayList;

public class ImageVideoAdapter extends BaseAdapter {
    private final String TAG = "ImageVideoAdapter";
    private Context context;
    private ArrayList<ImagesWithThumbnails> imagesWithThumbs;
    private DisplayImageOptions defaultOptions;

    public ImageVideoAdapter(Context context, ArrayList<ImagesWithThumbnails> imagesWithThumbs) {
        this.context = context;
        this.imagesWithThumbs = imagesWithThumbs;
        Log.d(TAG, "Started");
        // With memory caching off and RGB_565 using two bytes per pixel instead of four, thumbnail
        // bitmaps stay small.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Images written to the disk cache are limited to 280 by 210 pixels; the null argument
        // means no extra processing is applied before saving.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                
                        .diskCacheExtraOptions(280, 210, null)
                        .defaultDisplayImageOptions(defaultOptions)
                        .build();
        // Configures the process-wide ImageLoader instance that every later displayImage call here
        // relies on.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        return imagesWithThumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return imagesWithThumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View viewThisItem;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewThisItem = inflater.inflate(R.layout.griditem_image, parent, false);
        } else {
            // Clears the recycled cell so it does not show the previous item's picture while the
            // new one loads.
            viewThisItem = view;
            ((ImageView) viewThisItem.findViewById(R.id.grid_item_image)).setImageBitmap(null);
        }
        final ImagesWithThumbnails thisImage = imagesWithThumbs.get(position);
        ImageView imageViewOfThisFile = (ImageView) viewThisItem.findViewById(R.id.grid_item_image);
        ImageLoader.getInstance().displayImage(thisImage.getUri(), imageViewOfThisFile, defaultOptions);

        int rotation = 0;
        // Orientation codes other than the three rotations, such as normal or flipped, leave
        // rotation at 0; the rotation is set on every bind because recycled cells keep their old
        // value.
        switch (thisImage.getRotation()) {
            // rotating according orientation
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotation = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotation = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotation = 270;
                break;
            }
        }
        imageViewOfThisFile.setRotation(rotation);

        final ImageView selectImage = (ImageView) viewThisItem.findViewById(R.id.grid_item_isselected);
        showClicked(selectImage, thisImage.getIsSelected());

        viewThisItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is updated from the negated flag before the flag itself is flipped,
                // so both end in the same state.
                showClicked(selectImage, !thisImage.getIsSelected());
                thisImage.setIsSelected(!thisImage.getIsSelected());
            }
        });
        return viewThisItem;
    }

    private void showClicked(ImageView selectImage, boolean isSelected) {
        if (isSelected) {
            selectImage.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.INVISIBLE);
        }
    }
}
