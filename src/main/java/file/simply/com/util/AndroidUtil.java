/*
 * Static helpers for an Android app. They cover Wi-Fi state and IPv4 address lookup, parsing and
 * checking dotted-quad IPs, SharedPreferences read/write wrappers, alert and yes/no dialogs,
 * finding storage roots, media-scanner broadcasts, reading EXIF orientation, and file path
 * helpers. Only startWifiSettings and start need an instance. The preference wrappers all use the
 * default SharedPreferences and write with apply(), so the value is readable in memory at once
 * while the disk write happens in the background.
 */
package file.simply.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class AndroidUtil {

	boolean DEBUG = true;

    final static String TAG = "AndroidUtil";

    public static void toast(Context c, String msg){
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}

    /**
     * True only when the Wi-Fi network is connected, not just when it is turned on.
     */
    public static boolean isConnectedToWifi(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
	}

    /**
     * Prefers an IPv4 address on an interface whose name contains "wl"; otherwise uses
     * WifiManager's connection address. Returns "" when neither gives one.
     */
    public static String getWifiIPAddress(Context context){
        String ipAddress = "";

        //Get IP for ad-hoc
        ipAddress = getWifiApIpAddress();
        if(!ipAddress.equals("")){
            AndroidUtil.p(TAG, "WIFI IP:"+ipAddress);
        }
        else{
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            ipAddress = ipAddress.equals("0.0.0.0") ? "":ipAddress;
        }

        return ipAddress;
    }

    private static String getWifiApIpAddress() {
        String result = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().contains("wl")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()
                                && (inetAddress.getAddress().length == 4)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return result;
    }


    /**
     * Uses only the first four parts; extra parts are ignored and fewer than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String combineIP(String[] IPParts){
        return String.format("%s.%s.%s.%s", IPParts[0], IPParts[1], IPParts[2], IPParts[3]);
    }

    public static String[] extractIP(String fullIP){
        String[] splitted = fullIP.split("\\.");
        return splitted;
    }

    /**
     * Checks each part's range but not how many parts there are. "256" or "" fails, and a part
     * that isn't a number throws NumberFormatException instead of returning false.
     */
    public static boolean checkIfIPCorrect(String[] IPParts){
        for(String part: IPParts){
            if(part.equals("")){
                return false;
            }
            int IPpart = Integer.parseInt(part);
            if(IPpart > 255 || IPpart < 0){
                return false;
            }
        }
        return true;
    }

    /**
     * The context must be an Activity; a ClassCastException or a failed launch is caught and
     * returns false. The result reaches that Activity's onActivityResult with this request code.
     */
    public boolean startWifiSettings(Context context){
        try{
            ((Activity)context).startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 123456);
            return true;
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }



	static public void saveString(Context c,String name,String value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putString(name, value);
	     
	      editor.apply();
	}
	
	static public String getString(Context c,String name){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Returns "" when the key is missing.
		String value = settings.getString(name, "");
		return value;
	}
	
	static public void saveBoolean(Context c,String name,boolean value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putBoolean(name, value);
	     
	      editor.apply();
	}
	
	static public boolean getBoolean(Context c,String name){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Returns false when the key is missing.
		boolean value = settings.getBoolean(name, false);
		return value;
	}

    static public boolean getBoolean(Context c,String name,boolean defaultBoolean){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        boolean value = settings.getBoolean(name, defaultBoolean);
        return value;
    }
	
	static public void saveInt(Context c,String name,int value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putInt(name, value);
	     
	      editor.apply();
	}
	
	static public int getInt(Context c,String name){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Returns 0 when the key is missing.
		int value = settings.getInt(name, 0);
		return value;
	}
	
	static public void showAlert(Context context,String title,String text){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		  
		// set title
		alertDialogBuilder.setTitle(title);
  
		// set dialog message
		alertDialogBuilder
				.setMessage(text)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The OK button only closes the dialog.
						dialog.cancel();
					}
				  });
		
		alertDialogBuilder.create().show(); 
	}
	
	static public void showAlertWithLink(Context context,String title,String text){		
		final TextView message = new TextView(context);

		final SpannableString s = new SpannableString(text);
		    // Web URLs in the text become spans, and LinkMovementMethod makes them tappable. The
		    // padding values are in pixels.
		    Linkify.addLinks(s, Linkify.WEB_URLS);

		    message.setText(s);
		    message.setMovementMethod(LinkMovementMethod.getInstance());
		    
		    message.setPadding(25, 15, 15, 15);


		    new AlertDialog.Builder(context)
		        .setTitle(title)
		        .setCancelable(true)
		        .setPositiveButton("OK", null)
		        .setView(message)
		        .show();
	}

	public void start(Context c , Class activityClass){
		c.startActivity(new Intent(c, activityClass));
	}
	
	public static String getDefaultDirectory(Context c){
        ContextWrapper cw = new ContextWrapper(c);
		
        // Returns the primary external storage root whatever the context is.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static File joinFiles(File parent, File child){
		// java.io.File joins an absolute child onto the parent, so /a and /b give /a/b.
		File finalFile = new File(parent.getAbsolutePath(), child.getAbsolutePath());

		return finalFile;
	}

    public static String joinFiles(String parent, String child){
        File finalFile = new File(parent, child);

        return finalFile.toString();
    }
	
	public static void newFolder(String folderPath) {
		File folder = new File(folderPath);
		// mkdir creates only the last folder and its result is ignored, so a missing parent or an
		// existing folder fails without notice.
		folder.mkdir();
	}

	public static String getFileName(String path){
		File f = new File(path);

		// Last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
		return f.getName();
	}

    public static ArrayList<String> getAvailableStorages(Context context){
        ArrayList<String> availableStorages = new ArrayList<>();
        // Gives one app-specific directory per storage volume, primary first; an entry is null
        // when that volume is unavailable, and null is then added to the list.
        File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(context, null);
        for(File file: externalStorageFiles){
            Log.d(TAG, "Get available storage:"+getRootOfExternalStorage(context, file));
            availableStorages.add(getRootOfExternalStorage(context, file));
        }

        return availableStorages;
    }

    private static String getRootOfExternalStorage(Context context, File file){
        if(file == null){
            return null;
        }
        else{
            String fullPath = file.getAbsolutePath();
            // Strips the app-specific suffix to get the volume root, e.g.
            // "/storage/emulated/0/Android/data/<package>/files" becomes "/storage/emulated/0".
            // replaceAll treats the pattern as a regex, so the dots in the package name match any
            // character.
            String root = fullPath.replaceAll("/Android/data/"+context.getPackageName()+"/files", "");
            return root;
        }
    }

    public static void scanMedia(Context context,String path)
    {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        // Asks the media scanner to index this single file so that MediaStore queries can find it.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * Returns the raw EXIF orientation code; an unreadable file or a missing tag gives
     * ORIENTATION_NORMAL.
     */
    public static int getRoration(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (exif != null) {
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        return orientation;
    }

    public static void scanMediaFiles(Context context, ArrayList<String> mFilesToScan) {
        if (mFilesToScan != null && !mFilesToScan.isEmpty()) {
            // Scan newly added files.
            for (String path : mFilesToScan) {
                scanMedia(context, path);
            }
            // Empties the caller's list once every path has been sent for scanning.
            mFilesToScan.clear();
        } else {
            // Log error.
            Log.e(TAG, "Media scan requested when nothing to scan");
        }
    }

    public static void p(String TAG, String text){
        Log.d(TAG, text);
    }

    public static void showSimpleDialog(Context context, String title, CharSequence message, String buttonText){
        // Turns the message from HTML; each <img src="name"> is looked up as a drawable by
        // ImageGetter.
        Spanned finalMessage = Html.fromHtml(message.toString(), new ImageGetter(context), null);

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(finalMessage);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Callback for showYesNoDialog; each method receives the dialog before it is dismissed.
     */
    public interface OnClickYesNoDialog{
        void onClickYes(DialogInterface dialog);
        void onClickNo(DialogInterface dialog);
    }

    /**
     * The dialog can't be cancelled, so it only closes through one of the two buttons; each button
     * calls the callback first and then dismisses.
     */
    public static void showYesNoDialog(Context context, String title, String message, String yesText, String noText,
                                               final OnClickYesNoDialog onClickYesNoDialog){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        onClickYesNoDialog.onClickYes(dialog);
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        onClickYesNoDialog.onClickNo(dialog);
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(yesText, dialogClickListener)
                .setNegativeButton(noText, dialogClickListener)
                .setCancelable(false).show();
    }

    //To allow HTML tag <img src=""> get image from drawable
    private static class ImageGetter implements Html.ImageGetter {
        Context context;

        ImageGetter(Context context) {
            this.context = context;
        }

        /**
         * Looks up the name as a drawable in the app, then in the platform's "android" package,
         * and returns null if neither has it. Bounds are set to the drawable's own size, since
         * Html needs bounds to lay out the image.
         */
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int id;
            id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier(source, "drawable", "android");
            }
            if (id == 0) {
            } else {
                drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            return drawable;
        }
    };
}
