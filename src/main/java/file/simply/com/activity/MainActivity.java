/*
 * Main screen of a Wi-Fi file-sharing app: three tabs let the user pick images, videos and files
 * or folders, and the picks are sent over sockets to an entered IP while a server thread receives
 * incoming files into an output directory. Startup waits for write-storage permission, then
 * initAll sets up state, pager, dialogs and the device IP, and starts the server thread. To send,
 * the button opens EnterIPDialog, whose callback stores targetIP and starts an AsyncTask that
 * sends one item at a time through a ClientThread it joins, stopping at the first failure or
 * cancel. Socket callbacks post their UI work through runOnUiThread, and the cancel flag and
 * current client thread are volatile fields shared between the main thread and the sending task.
 */
package file.simply.com.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.ClientThread;
import com.elrivik.socket.ServerThread;
import com.elrivik.socket.SocketCore;
import com.elrivik.socketinterface.OnClientSocketChanges;
import com.elrivik.socketinterface.OnServerSocketChanges;

import com.simply.file.R;
import file.simply.com.dialogs.EnterIPDialog;
import file.simply.com.dialogs.SendFileDialog;
import file.simply.com.events.WifiConnectionEvent;
import file.simply.com.fragment.FileFolderFragment;
import file.simply.com.fragment.ImageVideoGridFragment;
import file.simply.com.object.ExtendedFile;
import file.simply.com.object.ImagesWithThumbnails;
import file.simply.com.util.AndroidUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the client, server and two dialog callback interfaces so sending progress, receiving
 * progress, the entered IP and the cancel button all report back to this one activity.
 */
public class MainActivity extends AppCompatActivity implements OnClientSocketChanges, OnServerSocketChanges, EnterIPDialog.EnterIPDialogInterface, SendFileDialog.SendFileDialogChanges {

    /**
     * Subfolder name joined onto the default directory in initValues to form myOutputDirectory.
     */
    public static final String OUTPUT_DIRECTORY_EXTENSION_PATH = "Elrivik";
    /**
     * Bundle key under which getItem passes the grid type, as an int, to each
     * ImageVideoGridFragment.
     */
    public static final String FRAG_IMAGEGRID_TYPE = "FRAG_IMAGEGRID_TYPE";
    public static final String PREF_LATEST_TARGET_IP = "PREF_LATEST_TARGET_IP";

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * request made in onCreate.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 3579;

    /**
     * Request code for the Wi-Fi settings screen opened from onClickSendFiles; onActivityResult
     * re-reads the IP only for this code with RESULT_OK.
     */
    public static final int REQUEST_CODE_OPEN_WIFI_SETTING = 5698;
    private String TAG = "MainActivityDebug";

    /**
     * Holds the thread sending the current file; written by the sending task's background thread
     * in sendEachFile and read on the main thread by onSendFileClickCancel, hence volatile.
     */
    private volatile ClientThread clientThread;
    private ServerThread serverThread;
    private Context context;
    private EnterIPDialog enterIPDialog;
    private SendFileDialog sendFileDialog;
    private ImageVideoGridFragment fragmentImageGrid;
    private ImageVideoGridFragment fragmentVideoGrid;
    private FileFolderFragment fileFolderFragment;
    private TabLayout tabLayout;
    /**
     * Set by onEnterIPValidateComplete just before the send task starts, and read by sendEachFile
     * for every file in that run.
     */
    private static String targetIP;
    private static String myIP;
    /**
     * Written only by initConnection; when false the send button opens Wi-Fi settings instead of
     * sending.
     */
    public static boolean isWifiConnected = false;
    /**
     * Set once in initValues and used as the server thread's target directory, as the parent of
     * received file paths and by the open-output menu item.
     */
    private static String myOutputDirectory;
    /**
     * True only during the 2-second window after a first back press.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * When true, initConnection treats an empty Wi-Fi IP as connected.
     */
    public static boolean isDebug = false;
    /**
     * Set on the main thread by the cancel button and checked by the background task before each
     * file; StartSendFileThread resets it to false.
     */
    public volatile boolean isCancelingSending = false;
    /**
     * Collects the absolute paths of received files; handed to the media scanner when an item
     * flagged as the last index arrives.
     */
    private ArrayList<String> mFilesToScan;

    @BindView(R.id.main_textview_yourip)
    TextView textViewyourIP;
    @BindView(R.id.main_fab_send)
    FloatingActionButton btnSend;
    @BindView(R.id.main_checkbox_selectall)
    CheckBox checkboxSelectAll;
    @BindView(R.id.main_progress_receving)
    ProgressBar progressBarReceiving;
    @BindView(R.id.main_text_receivingfile)
    TextView textReceivingFile;

    /**
     * Passed to each new ClientThread in sendEachFile as its callback listener.
     */
    private MainActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        context = this;
        thisActivity = this;

        // Everything past view binding waits for storage permission: if it is already granted
        // initAll runs now, otherwise it runs from onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        } else {
            initAll();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL) {
            // Each WRITE_EXTERNAL_STORAGE entry either starts initAll or closes the activity; if
            // the arrays come back empty the loop does nothing and initAll is not called.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        initAll();
                    } else {
                        // User denied this permission.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // serverThread exists only after initAll has run, so it can still be null here.
        if (serverThread != null)
            serverThread.closeServer();
        Log.d(TAG, "Service Destroyed");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "Resumed");
        // Refreshes the IP label each time the screen returns; it needs only the bound views and
        // context from onCreate, so it works even before permission is granted.
        initConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, hence the check; registration
        // lasts from onStart to onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread for each WifiConnectionEvent while registered, re-reading the
     * IP so the label and isWifiConnected follow Wi-Fi changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHappen(WifiConnectionEvent event) {
        Log.d("WifiReceiver", "Event called");
        initConnection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return triggers the refresh here; onResume refreshes the IP anyway when
        // the activity comes back to the front.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_OPEN_WIFI_SETTING:
                    initConnection();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window leaves; otherwise the first press only arms the flag
        // and shows a toast.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        AndroidUtil.toast(this, this.getString(R.string.main_back_twice));
        // Disarms the flag after 2000 ms, so two presses more than 2 seconds apart each just show
        // the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @OnCheckedChanged(R.id.main_checkbox_selectall)
    protected void onCheckedSelectAll() {
        // Tab index maps to the fragments in getItem's order: 0 images, 1 videos, 2 files.
        int currentPage = tabLayout.getSelectedTabPosition();
        switch (currentPage) {
            case 0:
                fragmentImageGrid.setSelectAll(checkboxSelectAll.isChecked());
                break;
            case 1:
                fragmentVideoGrid.setSelectAll(checkboxSelectAll.isChecked());
                break;
            case 2:
                fileFolderFragment.setSelectAll(checkboxSelectAll.isChecked());
                break;
        }
    }

    @OnClick(R.id.main_fab_send)
    public void onClickSendFiles() {
        // Without Wi-Fi the button opens the system Wi-Fi settings rather than sending.
        if (!isWifiConnected) {
            // Open WIFi setting page

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_OPEN_WIFI_SETTING);

        } else {
            // At least one selected item in any of the three tabs is required before the target IP
            // is asked for.
            if (fragmentImageGrid.getSelectedData().size() == 0 &&
                    fragmentVideoGrid.getSelectedData().size() == 0 &&
                    fileFolderFragment.getSelectedData().size() == 0) {
                AndroidUtil.toast(this, this.getString(R.string.main_text_please_selectfile));
            } else {
                // A fresh dialog is built on each send, replacing the one made in initViews.
                enterIPDialog = new EnterIPDialog(this, this);
                enterIPDialog.show();
            }

        }
    }

    /**
     * Deselects everything in all three tabs; used by the clear menu item and the second button of
     * the success dialog.
     */
    private void clearAllSelectedFiles() {
        fragmentImageGrid.setSelectAll(false);
        fragmentVideoGrid.setSelectAll(false);
        fileFolderFragment.setSelectAll(false);
    }

    @OnClick(R.id.main_image_menu)
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_download:
                        // The download message is a format resource filled with two other string
                        // resources.
                        String downloadMessage = String.format(getString(R.string.main_download_message),
                        		getString(R.string.main_download_url_1), getString(R.string.main_download_url_2));
                        AndroidUtil.showAlertWithLink(context, getString(R.string.main_download_title), downloadMessage);
                        return true;
                    case R.id.menu_clear:
                        clearAllSelectedFiles();
                        return true;
                    case R.id.menu_about:
                        String aboutMessage = String.format(getString(R.string.main_about_message),
                                getString(R.string.app_version));
                        AndroidUtil.showAlert(context, getString(R.string.main_about_title2),
                                aboutMessage);
                        return true;
                    case R.id.menu_openoutput:
                        // Opens the directory where incoming files are stored.
                        openFolderByApp(myOutputDirectory);
                        return true;
                }
                return false;
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_less, popup.getMenu());
        popup.show();
    }

    /**
     * initValues must run first because the server thread and the receive callbacks rely on
     * myOutputDirectory and mFilesToScan; the server starts last, once those exist.
     */
    private void initAll() {
        initValues();
        initPagerAndTabs();
        initViews();
        initConnection();
        initServerSocket();
    }

    private void initValues() {
        // Incoming files are stored under the default directory joined with
        // OUTPUT_DIRECTORY_EXTENSION_PATH.
        myOutputDirectory = AndroidUtil.joinFiles(AndroidUtil.getDefaultDirectory(this), OUTPUT_DIRECTORY_EXTENSION_PATH);
        Log.d(TAG, "Output directory:" + myOutputDirectory);
        mFilesToScan = new ArrayList<>();
    }

    private void initServerSocket() {
        // The server thread gets this activity as its receive listener and runs on its own Thread;
        // onDestroy closes it.
        serverThread = new ServerThread(this, myOutputDirectory);
        Thread serverMainThread = new Thread(serverThread);
        serverMainThread.start();
    }

    private void initPagerAndTabs() {
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With only three pages this keeps every page alive, so the three fragment fields used by
        // select-all and by sending stay attached.
        mViewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void initViews() {
        // The send-progress dialog is created once here and reused by every send run.
        sendFileDialog = new SendFileDialog(this, this);
        enterIPDialog = new EnterIPDialog(this, this);

        // The receiving indicators stay hidden until a FILE entry starts arriving.
        progressBarReceiving.setVisibility(View.GONE);
        textReceivingFile.setVisibility(View.GONE);

    }

    private void initConnection() {
        String resultIP = AndroidUtil.getWifiIPAddress(context);
        Log.d(TAG, "Current IP:" + resultIP);
        // An empty IP means no Wi-Fi unless isDebug is set; for example "" shows the connect
        // prompt and clears isWifiConnected, while any other value is shown after the prefix and
        // stored in myIP.
        if (resultIP.equals("") && !isDebug) {
            this.textViewyourIP.setText(this.getText(R.string.main_text_please_connect));
            isWifiConnected = false;
        } else {
            String displayedIP = this.getString(R.string.main_text_yourip) + resultIP;
            this.textViewyourIP.setText(displayedIP);
            isWifiConnected = true;
            myIP = resultIP;
        }
    }

    /**
     * The first button leaves the selection as it is; the second clears all selections through
     * clearAllSelectedFiles.
     */
    private void showSendFileSuccessDialog() {
        AndroidUtil.showYesNoDialog(this, this.getString(R.string.dialog_sendfilecomplete_title),
                this.getString(R.string.dialog_sendfilecomplete_detail), this.getString(R.string.dialog_sendfilecomplete_response_ok),
                this.getString(R.string.dialog_sendfilecomplete_response_ok_and_clear), new AndroidUtil.OnClickYesNoDialog() {
                    @Override
                    public void onClickYes(DialogInterface dialog) {

                    }

                    @Override
                    public void onClickNo(DialogInterface dialog) {
                        clearAllSelectedFiles();
                    }
                });
    }

    private void showSendFileFailDialog() {

        AndroidUtil.showSimpleDialog(this, this.getString(R.string.dialog_sendfilefail_title),
                this.getString(R.string.dialog_sendfilefail_detail), this.getString(R.string.global_text_ok));

    }

    /**
     * Resetting the flag first keeps a cancel from an earlier run from stopping this one at its
     * first file.
     */
    private void StartSendFileThread() {
        isCancelingSending = false;
        showSendingFile();

        FileSenderAsyncTask fileSender = new FileSenderAsyncTask();
        fileSender.execute();
    }

    private void showSendingFile() {
        // isShowing is read on the calling thread, then the show and the reset of the file name
        // and both percentages are posted to the UI thread.
        if (!sendFileDialog.isShowing()) {

            runOnUiThread(new Runnable() {
                public void run() {
                    sendFileDialog.show();
                    sendFileDialog.setCurrentFileName("");
                    sendFileDialog.setCurrentSendingPercent(0);
                    sendFileDialog.setTotalSendingPercent(0);
                }
            });
        }
    }

    private void hideSendingFile() {
        if (sendFileDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    sendFileDialog.dismiss();
                }
            });
        }
    }

    /**
     * Updates only the current-file percentage; the total percentage is set once per file in
     * sendEachFile.
     */
    private void updateSendingFile(final float percent) {
        runOnUiThread(new Runnable() {
            public void run() {
                sendFileDialog.setCurrentSendingPercent(percent);
            }
        });
    }

    /**
     * The progress dialog is dismissed first, then the failure dialog is posted.
     */
    private void showSendingFileFailed() {
        hideSendingFile();
        runOnUiThread(new Runnable() {
            public void run() {
                showSendFileFailDialog();
            }
        });
    }

    /**
     * Called from the background task when every group finished without cancel.
     */
    private void showSendingFileSuccess() {
        hideSendingFile();
        runOnUiThread(new Runnable() {
            public void run() {
                showSendFileSuccessDialog();
            }
        });
    }

    @Override
    public void onSendingFilePercentChange(FileWithType fileWithType, float percent) {
        updateSendingFile(percent);
    }

    @Override
    public void onSendingFileSuccess(FileWithType fileWithType) {
        Log.d(TAG, "SendSuccess");
    }

    @Override
    public void onSendingFileFail(FileWithType fileWithType, SocketCore.ERROR_CODE error) {
        // USER_CANCELED only closes the progress dialog; any other error closes it and also shows
        // the failure dialog.
        switch (error) {
            case USER_CANCELED:
                hideSendingFile();
                break;
            default:
                showSendingFileFailed();
                break;
        }
        Log.d(TAG, "Sendfailed" + error);
    }

    /**
     * Only FILE entries change the receiving indicators; FOLDER entries leave them as they are.
     */
    private void showReceivingFile(FileWithType fileWithType) {
        if (fileWithType.fileType == FileWithType.FILE_TYPE.FILE) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBarReceiving.setVisibility(View.VISIBLE);
                    textReceivingFile.setVisibility(View.VISIBLE);
                    textReceivingFile.setText("");
                }
            });
        }
    }

    private void hideReceivingFile(FileWithType fileWithType) {
        if (fileWithType.fileType == FileWithType.FILE_TYPE.FILE) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBarReceiving.setVisibility(View.GONE);
                    textReceivingFile.setVisibility(View.GONE);
                    textReceivingFile.setText("");
                }
            });
        }
    }

    private void updateReceivingFile(FileWithType fileWithType, final float percent) {
        if (fileWithType.fileType == FileWithType.FILE_TYPE.FILE) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The percentage is truncated to an int, so 57.9 shows as "57%".
                    textReceivingFile.setText(String.format("%d%%", (int) percent));
                }
            });
        }
    }

    private void showReceivingFileFailed(final FileWithType fileWithType) {
        hideReceivingFile(fileWithType);
        runOnUiThread(new Runnable() {
            public void run() {
                // The toast names the failed item by its target path.
                AndroidUtil.toast(context, String.format(getString(R.string.dialog_receivingfile_failed), fileWithType.targetFilePathWithName));
            }
        });
    }

    private void showReceivingFileSuccess(FileWithType fileWithType) {
        hideReceivingFile(fileWithType);
    }

    @Override
    public void onStartReceivingFile(FileWithType fileWithType) {
        Log.d(TAG, "Start Receive");
        showReceivingFile(fileWithType);
    }

    @Override
    public void onReceivedFileSuccess(FileWithType fileWithType) {
        Log.d(TAG, "Rec Success");
        showReceivingFileSuccess(fileWithType);
        // The received item's path is resolved under myOutputDirectory and queued for media
        // scanning.
        addToScanList(new File(myOutputDirectory, fileWithType.targetFilePathWithName).getAbsolutePath());
        // Scanning waits until the entry marked as the last index arrives, then covers every path
        // collected so far.
        if (fileWithType.isLastIndex()) {
            Log.d(TAG, "Last index");
            AndroidUtil.scanMediaFiles(context, mFilesToScan);
        }
    }

    @Override
    public void onReceivedFileError(FileWithType fileWithType, SocketCore.ERROR_CODE error) {
        Log.d(TAG, "Rec failed");
        // Hides the receiving indicators and posts a toast naming the item.
        showReceivingFileFailed(fileWithType);
    }

    @Override
    public void onReceivingFilePercentChange(FileWithType fileWithType, float percent) {
        updateReceivingFile(fileWithType, percent);
    }


    @Override
    public void onEnterIPValidateComplete(String targetIPFromDialog) {
        // The validated IP is stored before the task starts, since sendEachFile reads it for each
        // file.
        targetIP = targetIPFromDialog;
        StartSendFileThread();
    }

    @Override
    public void onSendFileClickCancel() {
        // The flag is set first so sendEachFile starts no further files, then the thread already
        // sending is told to stop; it is null if no file has started yet.
        isCancelingSending = true;
        if (clientThread != null)
            clientThread.stopSending();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragments are created lazily by getItem and kept by the fragment manager.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 use the same fragment class, told apart by the type stored under
            // FRAG_IMAGEGRID_TYPE.
            switch (position) {
                case 0:
                    fragmentImageGrid = new ImageVideoGridFragment();
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putInt(FRAG_IMAGEGRID_TYPE, ImageVideoGridFragment.FragmentImageDataType.getIntFromType(ImageVideoGridFragment.FragmentImageDataType.IMAGE_ONLY));
                    fragmentImageGrid.setArguments(fragmentArgs);
                    return fragmentImageGrid;
                case 1:
                    fragmentVideoGrid = new ImageVideoGridFragment();
                    Bundle fragmentVideoArgs = new Bundle();
                    fragmentVideoArgs.putInt(FRAG_IMAGEGRID_TYPE, ImageVideoGridFragment.FragmentImageDataType.getIntFromType(ImageVideoGridFragment.FragmentImageDataType.VIDEO_ONLY));
                    fragmentVideoGrid.setArguments(fragmentVideoArgs);
                    return fragmentVideoGrid;
                case 2:
                    fileFolderFragment = new FileFolderFragment();
                    return fileFolderFragment;
            }
            // getCount is 3, so no other position is asked for.
            return null;
        }

        // A fragment restored by the fragment manager is handed back here without getItem, so the
        // fields are set from whichever fragment the pager shows.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    fragmentImageGrid = (ImageVideoGridFragment) fragment;
                    break;
                case 1:
                    fragmentVideoGrid = (ImageVideoGridFragment) fragment;
                    break;
                case 2:
                    fileFolderFragment = (FileFolderFragment) fragment;
                    break;
            }
            // Returns the fragment itself, so the pager and the fields refer to the same object.
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles follow the same order as getItem.
                    return MainActivity.this.getString(R.string.main_tab_title_2);
                case 1:
                    return MainActivity.this.getString(R.string.main_tab_title_3);
                case 2:
                    return MainActivity.this.getString(R.string.main_tab_title_4);
            }
            return null;
        }
    }

    private void addToScanList(String path) {
        // Paths are only appended here; the list is handed as a whole to the media scan in
        // onReceivedFileSuccess.
        mFilesToScan.add(path);
    }

    private void openFolderByApp(String folder) {
        // The folder path is parsed straight into a Uri and offered with the "resource/folder"
        // type to any app that views it.
        Uri selectedUri = Uri.parse(folder);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");

        // Starting an intent no app resolves would throw ActivityNotFoundException, so a toast is
        // shown instead.
        if (intent.resolveActivityInfo(this.getPackageManager(), 0) != null) {
            startActivity(intent);
        } else {
            AndroidUtil.toast(this, getString(R.string.main_message_no_available_file_exploer));
        }
    }

    /**
     * Sends the three selections in order on a background thread; the parameters are ignored and
     * the result is 0 when all groups finish, 1 when one stops.
     */
    private class FileSenderAsyncTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... uri) {

            Log.d(TAG, "Start sending1");
            // Images, then videos, then files; the first group that returns false skips the rest,
            // and the failure UI comes from the onSendingFileFail callback rather than from here.
            if (!sendSelectedImageVid(fragmentImageGrid.getSelectedData(), context.getString(R.string.dialog_sendfile_title_images))) {
                return 1;
            }
            Log.d(TAG, "Start sending2");
            if (!sendSelectedImageVid(fragmentVideoGrid.getSelectedData(), context.getString(R.string.dialog_sendfile_title_videos))) {
                return 1;
            }
            Log.d(TAG, "Start sending3");
            if (!sendSelectedFiles(fileFolderFragment.getSelectedData(), context.getString(R.string.dialog_sendfile_title_files))) {
                return 1;
            }
            // A cancel that lands after the last file leaves the success dialog unshown.
            if (!isCancelingSending) {
                showSendingFileSuccess();
            }
            Log.d(TAG, "Sending all success");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * @return Send success
         */
        private boolean sendSelectedImageVid(ArrayList<ImagesWithThumbnails> sendingFiles, final String dialogTitle) {
            // The total counts every selected entry, including ones skipped for not existing, so
            // the index and total drive the progress numbers; for example 4 selected at index 2
            // gives 50%.
            int fileSize = sendingFiles.size();
            for (int i = 0; i < sendingFiles.size(); i++) {
                final ImagesWithThumbnails sendingFile = sendingFiles.get(i);
                if (sendingFile.isExist()) {
                    // Each image or video goes as a FILE under its own name, carrying its index
                    // and the group total.
                    final FileWithType fileDetail = new FileWithType(sendingFile.getPath(), sendingFile.getName(), FileWithType.FILE_TYPE.FILE, i, fileSize);
                    if(!sendEachFile(fileDetail, dialogTitle, i, sendingFiles.size())) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * @return Send success
         */
        private boolean sendSelectedFiles(ArrayList<ExtendedFile> sendingFiles, final String dialogTitle) {
            int fileSize = sendingFiles.size();
            for (int i = 0; i < fileSize; i++) {
                final ExtendedFile sendingFile = sendingFiles.get(i);
                if (sendingFile.isExist()) {
                    // Entries are named by their path without the base path, and anything that is
                    // not a file is sent with the FOLDER type.
                    final FileWithType fileDetail = new FileWithType(sendingFile.getPath(), sendingFile.getPathWithoutBasePath(), sendingFile.isFile() ? FileWithType.FILE_TYPE.FILE : FileWithType.FILE_TYPE.FOLDER, i, fileSize);
                    if(!sendEachFile(fileDetail, dialogTitle, i, sendingFiles.size())) {
                        return false;
                    }
                }
            }

            return true;
        }
        
        private boolean sendEachFile(final FileWithType fileDetail, final String dialogTitle, int currentIndex, int fileSize) {
            // Checked before each file; returning false ends the group and, through
            // doInBackground, the whole run.
            if (isCancelingSending) {
                return false;
            }
            // The cast avoids integer division: index 2 of 5 gives 2 / 5 * 100 = 40; the first
            // file always shows 0 and the value set here never reaches 100.
            final float sendingPercent = ((float) (currentIndex)) / fileSize * 100;
            runOnUiThread(new Runnable() {
                public void run() {
                    sendFileDialog.setTitle(dialogTitle);
                    sendFileDialog.setCurrentFileName(AndroidUtil.getFileName(fileDetail.targetFilePathWithName));
                    sendFileDialog.setCurrentSendingPercent(0);
                    sendFileDialog.setTotalSendingPercent(sendingPercent);
                }
            });

            // A new ClientThread per file, stored in the volatile field so onSendFileClickCancel
            // can stop the current one.
            clientThread = new ClientThread(thisActivity, targetIP, fileDetail);
            Thread sendFileThread = new Thread(clientThread);
            sendFileThread.start();
            try {
                // join blocks the background thread until this file finishes, so files go one at a
                // time and isSendSuccess is read only after the thread ends; an interrupt just
                // prints the stack trace.
                sendFileThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return clientThread.isSendSuccess();
        }
    }
}
