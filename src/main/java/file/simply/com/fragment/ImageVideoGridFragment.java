/*
 * Shows a grid of the device's images or videos from MediaStore, chosen by an int stored in the
 * fragment arguments. onCreateView reads that int into currentType, and refreshData then queries
 * the matching external content URI. Each row is wrapped in an ImagesWithThumbnails, and the list
 * goes to a new ImageVideoAdapter. Selection is kept on the item objects themselves:
 * getSelectedData filters the current list, and setSelectAll sets every flag and then notifies the
 * adapter. refreshData depends on the context and gridView that onCreateView sets, so it must not
 * run before that.
 */
package file.simply.com.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.simply.file.R;

import file.simply.com.activity.MainActivity;
import file.simply.com.adapter.ImageVideoAdapter;
import file.simply.com.object.ImagesWithThumbnails;
import file.simply.com.util.AndroidUtil;

import java.util.ArrayList;

public class ImageVideoGridFragment extends Fragment {

    /**
     * Maps to int codes 0 and 1 so the type can travel in a Bundle.
     */
    public enum FragmentImageDataType{
        IMAGE_ONLY,
        VIDEO_ONLY;

        /**
         * Any unknown code falls back to IMAGE_ONLY. For example, 1 gives VIDEO_ONLY, and 7 or -1
         * gives IMAGE_ONLY.
         */
        public static FragmentImageDataType getTypeFromInt(int type){
            FragmentImageDataType res;
            switch (type){
                case 0:
                    res = IMAGE_ONLY;
                    break;
                case 1:
                    res = VIDEO_ONLY;
                    break;
                default:
                    res = IMAGE_ONLY;
                    break;
            }
            return res;
        }

        /**
         * Inverse of getTypeFromInt: VIDEO_ONLY gives 1 and everything else gives 0, so a round
         * trip keeps the type.
         */
        public static int getIntFromType(FragmentImageDataType type){
            int res = 0;
            switch (type){
                case VIDEO_ONLY:
                    res = 1;
                    break;
                default:
                    res = 0;
                    break;
            }
            return res;
        }
    }

    /**
     * Stays IMAGE_ONLY when the fragment has no arguments.
     */
    public FragmentImageDataType currentType = FragmentImageDataType.IMAGE_ONLY;
    private Context context;

    private String TAG = "ImageVideoGridFragment";
    private GridView gridView;
    private ArrayList<ImagesWithThumbnails> imagesOrVidData;
    private ImageVideoAdapter imageVideoAdapter;

    public ImageVideoGridFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_image_grid, container, false);

        context = inflater.getContext();
        gridView = (GridView) rootView.findViewById(R.id.frag_filegrid_gridview);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key returns -1, which getTypeFromInt turns into IMAGE_ONLY.
            int type = bundle.getInt(MainActivity.FRAG_IMAGEGRID_TYPE, -1);
            Log.d(TAG, "get passed value:" + type);
            currentType = FragmentImageDataType.getTypeFromInt(type);
        }

        refreshData();

        return rootView;
    }

    /**
     * Builds new item objects each time, so selection flags from an earlier load are dropped.
     */
    public void refreshData(){
        imagesOrVidData = null;
        switch (currentType){
            case IMAGE_ONLY:
                imagesOrVidData = getImagesData(context);
                break;
            case VIDEO_ONLY:
                imagesOrVidData = getVideosData(context);
                break;
        }

        imageVideoAdapter = new ImageVideoAdapter(context, imagesOrVidData);
        gridView.setAdapter(imageVideoAdapter);
    }

    public ArrayList<ImagesWithThumbnails> getData(){
        return imagesOrVidData;
    }

    /**
     * Needs refreshData to have filled the list; it returns the same item objects, not copies.
     */
    public ArrayList<ImagesWithThumbnails> getSelectedData(){
        ArrayList<ImagesWithThumbnails> selectedFiles = new ArrayList<>();
        for(ImagesWithThumbnails tempImagesWithThumbnails: imagesOrVidData){
            if(tempImagesWithThumbnails.getIsSelected()){
                selectedFiles.add(tempImagesWithThumbnails);
            }
        }

        return selectedFiles;
    }

    public void setSelectAll(boolean isSelected){
        // The null check makes a call before the first load do nothing.
        if(imagesOrVidData!=null) {
            for (ImagesWithThumbnails tempImagesWithThumbnails : imagesOrVidData) {
                tempImagesWithThumbnails.setIsSelected(isSelected);
            }
            // Selection lives on the items, so the adapter has to be told to redraw them.
            imageVideoAdapter.notifyDataSetChanged();
        }
    }

    private ArrayList<ImagesWithThumbnails> getImagesData(Context context){
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return getImagesOrVideosData(context, baseUri);
    }

    private ArrayList<ImagesWithThumbnails> getVideosData(Context context){
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return getImagesOrVideosData(context, baseUri);
    }

    /**
     * Both images and videos use the Images column constants; _ID, DATA and DISPLAY_NAME are
     * shared MediaStore base columns, so the same names work on the video table.
     */
    private ArrayList<ImagesWithThumbnails> getImagesOrVideosData(Context context, Uri baseUri){
        ArrayList<ImagesWithThumbnails> imagesWithThumbs = new ArrayList<ImagesWithThumbnails>();
        String id = MediaStore.Images.Media._ID;
        String path = MediaStore.Images.Media.DATA;
        String name = MediaStore.Images.Media.DISPLAY_NAME;
        final String orderBy = MediaStore.Images.Media._ID;

        // Passes a null projection to get every column, and sorts by descending _ID, so the newest
        // rows come first.
        Cursor imageCursor = context.getContentResolver().query(baseUri, null, null, null, orderBy + " DESC");
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, instead of
        // returning -1.
        int idIndex = imageCursor.getColumnIndexOrThrow(id);
        int pathIndex = imageCursor.getColumnIndexOrThrow(path);
        int nameIndex = imageCursor.getColumnIndexOrThrow(name);

        while(imageCursor.moveToNext()){
            int imageID = imageCursor.getInt(idIndex);
            String imagePath = imageCursor.getString(pathIndex);
            // The item URI is the base URI with the id appended, e.g. id 42 gives .../media/42.
            // getRoration falls back to ORIENTATION_NORMAL for files whose EXIF can't be read.
            ImagesWithThumbnails imagesWithThumbnails =
                    new ImagesWithThumbnails(imageCursor.getInt(idIndex),
                            imagePath,
                            imageCursor.getString(nameIndex),
                            Uri.withAppendedPath(baseUri, "" + imageID),
                            AndroidUtil.getRoration(imagePath));
            imagesWithThumbs.add(imagesWithThumbnails);
        }
        // Closed only after the loop finishes; an exception inside the loop would leave it open.
        imageCursor.close();

        return imagesWithThumbs;
    }
}
