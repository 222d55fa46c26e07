/*
 * Shows a browsable list of files and folders under one of the device's storage roots, with a
 * spinner to switch roots and a back button to go up one level. onCreateView gets the storage
 * roots from AndroidUtil and gives the listing work to FileFolderAdapter through refreshData(path,
 * root). It labels the spinner entries by position: the first root is internal, the second
 * external, and any later root other. The root list and the selected index are static, so every
 * instance shares them and they outlive a rebuilt view. getSelectedData and setSelectAll pass
 * straight through to the adapter, so they need onCreateView to have run first.
 */
package file.simply.com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.simply.file.R;

import file.simply.com.adapter.FileFolderAdapter;
import file.simply.com.object.ExtendedFile;
import file.simply.com.util.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFolderFragment extends Fragment {

    private String TAG = "FileFolderFragment";
    private FileFolderAdapter fileFolderAdapter;
    /**
     * Static and refilled on each onCreateView; its indices match the spinner positions because
     * the labels are built from it in the same order.
     */
    private static ArrayList<String> availableStorages;
    /**
     * Changed only by the spinner listener; the back button passes it as the root argument.
     */
    private static int currentStorageIndex = 0;
    private Spinner spinnerStorages;

    public FileFolderFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_file_list, container, false);

        final Context context = inflater.getContext();

        ListView listView = (ListView) rootView.findViewById(R.id.frag_file_list_listview);
        Button btnBack = (Button) rootView.findViewById(R.id.frag_file_btn_back);
        spinnerStorages = (Spinner) rootView.findViewById(R.id.frag_file_spinner_selectstorage);
        final TextView textEmpty = (TextView) rootView.findViewById(R.id.frag_file_text_empty);

        availableStorages = AndroidUtil.getAvailableStorages(context);

        fileFolderAdapter = new FileFolderAdapter(context, textEmpty);
        listView.setAdapter(fileFolderAdapter);

        // Opens the first root, which is both the start path and the root; get(0) throws if no
        // storage was found.
        fileFolderAdapter.refreshData(availableStorages.get(0), availableStorages.get(0));

        // Runs after the first refreshData, so it overrides any visibility the empty-state label
        // had at that point.
        textEmpty.setVisibility(View.GONE);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back stops at the selected root. For example,
                // /storage/emulated/0/DCIM/Camera becomes /storage/emulated/0/DCIM, and at
                // /storage/emulated/0 itself nothing happens.
                String parentPath = availableStorages.get(spinnerStorages.getSelectedItemPosition());
                if(!fileFolderAdapter.getCurrentPath().equals(parentPath)) {
                    // The root comes from currentStorageIndex, not the spinner position; the two
                    // agree once onItemSelected has run.
                    fileFolderAdapter.refreshData(new File(fileFolderAdapter.getCurrentPath()).getParent(),
                            availableStorages.get(currentStorageIndex));
                }
            }
        });

        // Labels depend only on position: with three roots the list is internal, external, other.
        List<String> storagelList = new ArrayList<String>();
        for(int i=0; i<availableStorages.size(); i++){
            switch (i){
                case 0:
                    storagelList.add(context.getString(R.string.frag_file_list_storage_internal));
                    break;
                case 1:
                    storagelList.add(context.getString(R.string.frag_file_list_storage_external));
                    break;
                default:
                    storagelList.add(context.getString(R.string.frag_file_list_storage_other));
                    break;
            }

        }

        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, storagelList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStorages.setAdapter(dataAdapter);

        spinnerStorages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored before the refresh so that later back presses use this same root.
                currentStorageIndex = i;
                fileFolderAdapter.refreshData(availableStorages.get(currentStorageIndex),
                        availableStorages.get(currentStorageIndex));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return rootView;

    }

    /**
     * Only valid after onCreateView has created the adapter.
     */
    public ArrayList<ExtendedFile> getSelectedData(){
        return fileFolderAdapter.getSelectedFiles();
    }

    public void setSelectAll(boolean isSelected){
        fileFolderAdapter.setSelectAll(isSelected);
    }

}
