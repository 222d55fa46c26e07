/*
 * Backs a file-browser list. refreshData records the storage root and lists a folder, and each row
 * shows a file or folder with an icon, a name and a checkbox. Tapping a folder row navigates into
 * it, while tapping a file row or any checkbox toggles that entry in a selection list that
 * persists across folder changes. getSelectedFiles expands the selection by walking every selected
 * folder recursively, and each entry carries its path relative to the storage root. refreshData
 * must run before any listing, because relative paths are cut from the static root it sets.
 */
package file.simply.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.simply.file.R;

import file.simply.com.object.ExtendedFile;

import java.io.File;
import java.util.ArrayList;

public class FileFolderAdapter extends BaseAdapter {
    private final String TAG = "FileFolderAdapter";
    private Context context;
    private TextView textEmpty;
    private ArrayList<ExtendedFile> selectedFiles;
    private ArrayList<ExtendedFile> currentFiles;
    /**
     * Static, so the current folder and the storage root are shared by every instance of this
     * adapter.
     */
    private static String currentPath;
    private static String storageDirectory;

    public FileFolderAdapter(Context context, TextView textEmpty) {
        this.context = context;
        selectedFiles = new ArrayList<>();
        currentFiles = new ArrayList<>();
        this.textEmpty = textEmpty;
    }

    @Override
    public int getCount() {
        return currentFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return currentFiles.get(position);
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
            viewThisItem = inflater.inflate(R.layout.listitem_file, parent, false);
        } else {
            viewThisItem = view;
        }
        final ExtendedFile thisFile = currentFiles.get(position);

        ImageView imageOfThisFile = (ImageView) viewThisItem.findViewById(R.id.listitem_fileimage);
        TextView textViewFileName = (TextView) viewThisItem.findViewById(R.id.listitem_filename);
        final CheckBox checkboxIsSelected = (CheckBox) viewThisItem.findViewById(R.id.listitem_checkbox);

        // Rows are recycled, so the checkbox state must be set from the selection list on every
        // bind rather than left over from the previous row.
        if (isSelectedFileExist(thisFile)) {
            checkboxIsSelected.setChecked(true);
        } else {
            checkboxIsSelected.setChecked(false);
        }

        if (thisFile.isDirectory()) {
            imageOfThisFile.setImageResource(R.drawable.directory_icon);
        } else {
            imageOfThisFile.setImageResource(R.drawable.file_icon);
        }
        // The tap has already flipped the checkbox itself, so only the selection list is updated
        // here; the row listener toggles the same list and sets the box by hand.
        checkboxIsSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectedFileExist(thisFile)) { // Not exist, then add to list
                    addSelectedFile(thisFile);
                } else {
                    removeSelectedFile(thisFile);
                }
            }
        });
        textViewFileName.setText(thisFile.getName());

        viewThisItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thisFile.isDirectory()) {
                    // Navigating replaces the listing, but selections made in other folders stay
                    // in selectedFiles.
                    refreshCurrentFiles(thisFile.getAbsolutePath());
                } else {
                    if (isSelectedFileExist(thisFile)) {
                        removeSelectedFile(thisFile);
                        checkboxIsSelected.setChecked(false);
                    } else {
                        addSelectedFile(thisFile);
                        checkboxIsSelected.setChecked(true);
                    }
                }
            }
        });
        return viewThisItem;
    }

    private void refreshCurrentFiles(String folderPath) {
        currentPath = folderPath;
        currentFiles = getSubFilesInFolder(folderPath);
        // notifyDataSetChanged makes the list rebind its rows; the empty label is then shown only
        // when the listing has no entries.
        this.notifyDataSetChanged();
        if (currentFiles.size() == 0) {
            textEmpty.setVisibility(View.VISIBLE);
        } else {
            textEmpty.setVisibility(View.GONE);
        }
    }

    public void refreshData(String folderPath, String storagePath) {
        storageDirectory = storagePath;
        refreshCurrentFiles(folderPath);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    private void addSelectedFiles(ArrayList<ExtendedFile> selectedFiles) {
        for (ExtendedFile selectedFile : selectedFiles) {
            addSelectedFile(selectedFile);
        }
    }

    private void removeSelectedFiles(ArrayList<ExtendedFile> selectedFiles) {
        // removeAll matches by equals, so entries from the current listing clear their matching
        // selections.
        this.selectedFiles.removeAll(selectedFiles);
    }

    private void removeSelectedFile(ExtendedFile selectedFile) {
        Log.d(TAG, "Removed :" + selectedFile.getAbsolutePath());
        this.selectedFiles.remove(selectedFile);
    }

    private void addSelectedFile(ExtendedFile selectedFile) {
        // Skips duplicates, so selecting an entry twice keeps only one copy.
        if (!this.selectedFiles.contains(selectedFile)) {
            this.selectedFiles.add(selectedFile);
        }
    }

    private boolean isSelectedFileExist(ExtendedFile selectedFile) {
        return this.selectedFiles.contains(selectedFile);
    }

    public void setSelectAll(boolean isSelectedAll) {
        if (isSelectedAll) {
            addSelectedFiles(currentFiles);
        } else {
            removeSelectedFiles(currentFiles);
        }
        // Re-reads the folder so every visible row rebinds with its new checkbox state.
        refreshCurrentFiles(currentPath);
    }

    private ArrayList<ExtendedFile> getSubFilesInFolder(String folderPath) {
        ArrayList<ExtendedFile> files = new ArrayList<>();
        Log.d(TAG, "Getting folder path:" + folderPath);
        File targetFolder = new File(folderPath);

        // A missing folder is only logged; execution still continues to listFiles below.
        if (!targetFolder.exists()) {
            Log.d(TAG, "Folder not exist:" + folderPath);
        }
        File[] subFiles = targetFolder.listFiles();
        // Missing or unreadable folder: show it as empty
        if (subFiles == null) {
            return files;
        }
        for (File eachFile : subFiles) {
            ExtendedFile extendedFile = new ExtendedFile(eachFile.getAbsolutePath());
            extendedFile.setPathWithoutBasePath(
                    getFilePathWithoutBase(eachFile.getAbsolutePath()));
            files.add(extendedFile);
        }
        Log.d(TAG, "Return filesInCurrentDirectory:" + files.size());
        return files;
    }

    public ArrayList<ExtendedFile> getSelectedFiles() {
        ArrayList<ExtendedFile> allFiles = new ArrayList<>();
        // Descendants of each selected folder are collected first, and the selected entries
        // themselves are appended after all of them.
        for (ExtendedFile selectedFile : selectedFiles) {
            getAllFilesInFolders(selectedFile, allFiles);
        }
        allFiles.addAll(selectedFiles);
        return allFiles;
    }

    private static ArrayList<ExtendedFile> getAllFilesInFolders(File folder, ArrayList<ExtendedFile> arrayListExtenedFile) {
        // Plain files, missing paths and unreadable folders add nothing; each subfolder is added
        // before its own contents.
        if (folder.exists() && !folder.isFile() && folder.canRead()) {
            for (File eachFile : folder.listFiles()) {
                if (eachFile != null) {
                    ExtendedFile subFile = new ExtendedFile(eachFile);
                    subFile.setPathWithoutBasePath(
                            getFilePathWithoutBase(eachFile.getAbsolutePath()));
                    arrayListExtenedFile.add(subFile);
                    if (eachFile.isDirectory()) {
                        getAllFilesInFolders(eachFile, arrayListExtenedFile);
                    }
                }
            }
        }
        return arrayListExtenedFile;
    }

    private static String getFilePathWithoutBase(String fillPath) {
        // Strips the storage root by length. With the root "/storage/emulated/0" (19 characters),
        // "/storage/emulated/0/DCIM/a.jpg" becomes "/DCIM/a.jpg". The path is assumed to start
        // with that root.
        return fillPath.substring(storageDirectory.length(), fillPath.length());
    }

}
