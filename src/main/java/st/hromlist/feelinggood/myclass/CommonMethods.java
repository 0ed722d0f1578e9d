/*
 * Static helpers for date formatting, reaching the newest session, launching external activities
 * with a fallback toast, building mail, share and store intents, choosing the dialog theme,
 * showing the keyboard, reading the clock and checking connectivity. sendMail, shareApp and
 * rateApp all end in availabilityApp, which handles a missing handler app. sessionData and
 * getIdDialogTheme read static state of MainActivity.
 */
package st.hromlist.feelinggood.myclass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;

public class CommonMethods {
    /**
     * Returns a new formatter on every call because SimpleDateFormat is not thread-safe; hh is the
     * 12-hour clock and aa adds the AM/PM marker, in the device locale.
     */
    public static SimpleDateFormat getDate() {
        return new SimpleDateFormat("dd MMM yyyy / hh:mm aa", Locale.getDefault());
    }

    /**
     * The newest session is the last element; an empty list makes the index -1 and get throws
     * IndexOutOfBoundsException.
     */
    public static SessionData sessionData() {
        int lastIndex = MainActivity.mainListSession.size() - 1;
        return MainActivity.mainListSession.get(lastIndex);
    }

    public static void availabilityApp(Context context, Intent intent) {
        //If Android 11 use try catch methods startActivity, else use resolveActivity
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try {
                context.startActivity(intent);
            }
            catch(ActivityNotFoundException s){
                Toast.makeText(context,
                        context.getString(R.string.toast_application_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Before Android 11 the handler is checked first, so no exception path is needed.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
            else {
                Toast.makeText(context,
                        context.getString(R.string.toast_application_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void sendMail(Context context, String questions, String des) {
        // The SENDTO selector with a mailto URI limits the chooser to mail apps, while the SEND
        // intent carries the recipient, subject and body.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:feedback@studio.example"));

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@studio.example"});
        // The subject is the app name followed directly by questions, with no separator added.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + questions);
        intent.putExtra(Intent.EXTRA_TEXT, des);
        intent.setSelector(selectorIntent);
        availabilityApp(context, intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_for_app_text) + context.getPackageName());
        Intent intentShare = Intent.createChooser(intent,
                context.getString(R.string.share_for_app));
        availabilityApp(context, intentShare);
    }

    public static void rateApp(Context context) {
        // The store page address is built from this app's package name.
        String link =
                "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        availabilityApp(context, intent);
    }

    public static int getIdDialogTheme() {
        if (MainActivity.nightMode) {
            return R.style.MyDialogStyleDark;
        }
        else {
            return R.style.MyDialogStyleLight;
        }
    }

    public static void showKey(Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput toggles, so it hides the keyboard if it is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    public static long nowTime() {
        // Returns the current time in milliseconds
        return Calendar.getInstance().getTime().getTime();
    }

    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From API 23 the active network's capabilities are checked; older versions fall
                // back to the type of the active NetworkInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkCapabilities networkCapabilities = connectivityManager
                            .getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    // Only cellular, Wi-Fi and VPN count; any other transport, or no active
                    // network, gives false.
                    return networkCapabilities != null && (networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities
                            .hasTransport(NetworkCapabilities.TRANSPORT_VPN));
                }
                else {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo != null &&
                            (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                                    || networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                                    || networkInfo.getType() == ConnectivityManager.TYPE_VPN);
                }
            }
        }
        catch (Exception e) {
            // Any exception is logged and the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }
}
