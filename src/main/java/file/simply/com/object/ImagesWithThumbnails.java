/*
 * Holds one MediaStore image or video row (id, file path, display name, item URI and EXIF
 * orientation), plus a changeable selection flag that the grid fragment reads and sets.
 */
package file.simply.com.object;

import android.net.Uri;

import java.io.File;

public class ImagesWithThumbnails{
    /**
     * Holds an EXIF orientation code, not degrees; for example, ORIENTATION_ROTATE_90 is code 6.
     */
    private int rotation = 0;
    private int id;
    private String name;
    private String imagePath;
    private Uri thumbUri;
    private boolean isSelected = false;

    public ImagesWithThumbnails(int id,
                                String imagePath,
                                String name,
                                Uri thumbUri,
                                int rotation){
        this.id = id;
        this.imagePath = imagePath;
        this.name = name;
        this.thumbUri = thumbUri;
        this.rotation = rotation;
    }

    /**
     * Checks the disk on every call, so it returns false if the file was deleted after the query.
     */
    public boolean isExist(){
        File file = new File(imagePath);
        return file.exists();
    }

    public String getPath(){
        return imagePath;
    }
    /**
     * Returns the item's content URI built from the MediaStore id, as a string.
     */
    public String getUri(){
        return thumbUri.toString();
    }
    public String getName(){
        return name;
    }
    public int getRotation(){
        return rotation;
    }
    public boolean getIsSelected(){return isSelected;}
    public void setIsSelected(boolean isSelected){this.isSelected = isSelected;}
}
