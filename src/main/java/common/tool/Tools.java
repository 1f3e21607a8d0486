/*
 * Groups static helpers into nested classes that share no data with each other: an HTTP GET that
 * returns the body as a string, SharedPreferences access, a connectivity check, and confirmation
 * dialogs whose text is chosen by an Enums.LANGUAGE value. It also covers badge and progress view
 * updates, files under the app's cache or files directory, dp/px conversion, EditText checks that
 * set error text on the field, and string shortening. Within IO, the write and read helpers
 * release their streams through the private close method. Within IS_VALID, the email and password
 * checks call isEmpty first, and the two-argument password check calls the single-argument one
 * before comparing.
 */
package common.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cna.common.tool.R;

import common.badge.BadgeDrawable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class Tools {
    public static String TAG = "Cherry";
    /*******************************************************************************************************************
     * HTTP
     ******************************************************************************************************************/
    public static class HTTP {
        /**
         * Sends a GET with a 15 s connect timeout and reads the whole body as UTF-8. Any exception
         * is logged with the URL and rethrown to the caller. The finally block disconnects the
         * connection on success and on failure.
         */
        public static String get(String pUrl) throws IOException {
            String result = "";
            HttpURLConnection conn = null;

            try {
                URL url = new URL(pUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(15000); // 15s connect timeout
                conn.connect();

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // Lines are appended with no separator, so a body of "a\nb" comes back as "ab".
                while ((line = br.readLine()) != null)
                    result += line;
                br.close();
            } catch (Exception e) {
                Log.d("cherry", "Tools.HTTP.get(" + pUrl + ")=" + e.getMessage());
                throw e;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return result;
        }
    }//HTTP

    /*******************************************************************************************************************
     * PREF
     ******************************************************************************************************************/
    public static class PREF {
        /**
         * Each getter opens a preferences file named pKey and reads the entry also named pKey, so
         * every key lives in its own file. An absent key yields the default: an empty string, 0,
         * false or 0.
         */
        public static String _getStrPREF(Context pContext, String pKey) {
            SharedPreferences spPref = pContext.getSharedPreferences(pKey, Context.MODE_PRIVATE);
            return spPref.getString(pKey, "");
        }

        /**
         * The primitive default 0 is boxed, so a missing key gives Long 0L, never null.
         */
        public static Long _getLongPREF(Context pContext, String pKey) {
            SharedPreferences spPref = pContext.getSharedPreferences(pKey, Context.MODE_PRIVATE);
            return spPref.getLong(pKey, 0);
        }

        public static Boolean _getBooleanPREF(Context pContext, String pKey) {
            SharedPreferences spPref = pContext.getSharedPreferences(pKey, Context.MODE_PRIVATE);
            return spPref.getBoolean(pKey, false);
        }

        public static int _getIntPREF(Context pContext, String pKey) {
            SharedPreferences spPref = pContext.getSharedPreferences(pKey, Context.MODE_PRIVATE);
            return spPref.getInt(pKey, 0);
        }

        /**
         * Writes into the same per-key file the getters read, so _setPREF(ctx, "k", 5) followed by
         * _getIntPREF(ctx, "k") returns 5. The runtime type of Value picks the putter. Reading a
         * key back with a getter of a different type fails with ClassCastException, for example an
         * Integer read through _getLongPREF.
         */
        public static void _setPREF(Context pContext, String pKey, Object Value) {
            SharedPreferences spPref = pContext.getSharedPreferences(pKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor edPref = spPref.edit();
            if (Value instanceof String)
                edPref.putString(pKey, (String)Value);
            if (Value instanceof Long)
                edPref.putLong(pKey, (Long)Value);
            if (Value instanceof Boolean)
                edPref.putBoolean(pKey, (Boolean)Value);
            // A Date, or any type other than String, Long, Boolean and Integer, matches no putter,
            // so nothing is stored and the commit below writes an unchanged file.
            if (Value instanceof Date) {
            }
            if (Value instanceof Integer)
                edPref.putInt(pKey, (Integer) Value);
            // commit writes synchronously, so the caller waits until the value is on disk.
            edPref.commit();
        }
    }//PREF

    /*******************************************************************************************************************
     * NET
     ******************************************************************************************************************/
    public static class NET {
        /**
         * Returns true only when an active network exists and reports itself connected; with no
         * active network it returns false.
         */
        public static boolean _hasInternet(Context pContext) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }

        /**
         * Builds the dialog from pContext and uses pActivity only to finish it when
         * pActivityFinish is true. The initial values are the Chinese resources, which the Chinese
         * case sets again. A null pLanguage throws NullPointerException at the switch.
         */
        public static void _openNoNetDialog(Context pContext, final Activity pActivity, final boolean pActivityFinish, Enums.LANGUAGE pLanguage) {
            int noNetTitle = R.string.no_net_title;
            int noNetMsg = R.string.no_net_msg;
            int ok = R.string.ok;

            switch(pLanguage) {
                case Chinese:
                    noNetTitle = R.string.no_net_title;
                    noNetMsg = R.string.no_net_msg;
                    ok = R.string.ok;
                    break;
                case English:
                    noNetTitle = R.string.e_no_net_title;
                    noNetMsg = R.string.e_no_net_msg;
                    ok = R.string.e_ok;
                    break;
                case Japanese:
                    noNetTitle = R.string.j_no_net_title;
                    noNetMsg = R.string.j_no_net_msg;
                    ok = R.string.j_ok;
                    break;
            }

            // The dialog is not cancelable, so the back key cannot close it and the OK button is
            // the only way out.
            new AlertDialog.Builder(pContext)
                    .setTitle(noNetTitle)
                    .setMessage(noNetMsg)
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int pWhich) {
                            pDialog.dismiss();
                            if (pActivityFinish)
                                pActivity.finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }//NET

    /*******************************************************************************************************************
     * DIALOG
     ******************************************************************************************************************/
    public static class DIALOG {
        /**
         * Uses the same language-to-resource mapping as _openNoNetDialog. The negative button only
         * lets the dialog close, while the positive button finishes pActivity. Unlike the
         * no-network dialog, this one stays cancelable.
         */
        public static void _exit(final Activity pActivity, Context pContext, Enums.LANGUAGE pLanguage) {
            int exit = R.string.exit;
            int exitMsg = R.string.exit_msg;
            int ok = R.string.ok;
            int no = R.string.no;

            switch(pLanguage) {
                case Chinese:
                    exit = R.string.exit;
                    exitMsg = R.string.exit_msg;
                    ok = R.string.ok;
                    no = R.string.no;
                    break;
                case English:
                    exit = R.string.e_exit;
                    exitMsg = R.string.e_exit_msg;
                    ok = R.string.e_ok;
                    no = R.string.e_no;
                    break;
                case Japanese:
                    exit = R.string.j_exit;
                    exitMsg = R.string.j_exit_msg;
                    ok = R.string.j_ok;
                    no = R.string.j_no;
                    break;
            }

            new AlertDialog.Builder(pContext)
                    .setTitle(exit)
                    .setMessage(exitMsg)
                    .setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //cancel
                        }
                    })
                    .setPositiveButton(ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pActivity.finish();
                        }
                    })
                    .show();
        }
    }

    /*******************************************************************************************************************
     * UI
     ******************************************************************************************************************/
    public static class UI {
        /**
         * Sets the count on the badge layer of a layered icon, reusing the existing layer when it
         * is already a BadgeDrawable and creating a new one otherwise. The icon must contain a
         * layer with id ic_badge, because setDrawableByLayerId changes nothing when no such layer
         * exists.
         */
        public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

            BadgeDrawable badge;

            // Reuse drawable if possible
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(context);
            }

            badge.setCount(count);
            // mutate gives the icon its own drawable state, so the new badge does not show on
            // other users of the same icon resource.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        }

        public static void showProgress() {
        }
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        public static void showProgress(final View pFormView, final View pProgressView, Activity pActivity, final boolean show) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = pActivity.getResources().getInteger(android.R.integer.config_shortAnimTime);
                pFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                pFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
                pProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                pProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                pProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                pFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }

    /*******************************************************************************************************************
     * IO
     ******************************************************************************************************************/
    public static class IO {
        /**
         * Copies the stream into memory in 4096-byte chunks and decodes UTF-8 once at the end, so
         * a multi-byte character split across chunks still decodes. The stream is left open for
         * the caller to close. On IOException the exception's text is returned as the result
         * instead of being thrown.
         */
        public static String writeInputStreamToString(InputStream pIS) {
            String result;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] ba = new byte[4096];
                int read;
                while ((read = pIS.read(ba)) > 0) {
                    bos.write(ba, 0, read);
                }
                result = new String(bos.toByteArray(), "UTF8");

            } catch (IOException e) {
                result = e.toString();
            }
            return result;
        }

        /**
         * Deletes depth first, emptying each directory before deleting it, because File.delete
         * cannot remove a non-empty directory. The results of delete are ignored.
         */
        public static void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            fileOrDirectory.delete();
        }

        /**
         * Uses only the Uri's path component as a local file path; a null Uri or a missing file
         * does nothing.
         */
        public static void deleteFile(Uri pFileUri) {
            if(pFileUri != null) {
                File fi = new File(pFileUri.getPath());
                if (fi.exists())
                    fi.delete();
            }
        }

        /**
         * Each internal-storage helper builds the path as the cache directory (pTemp true) or the
         * files directory (pTemp false), then a separator and pNameWithPath. For example, pTemp =
         * false with "a/b.txt" gives <filesDir>/a/b.txt.
         */
        public static boolean isExistInInternalStorage(Context pContext, boolean pTemp, String pNameWithPath) {
            return new File((pTemp ? pContext.getCacheDir() : pContext.getFilesDir()) + File.separator + pNameWithPath).exists();
        }

        public static File getFileInInternalStorage(Context pContext, boolean pTemp, String pNameWithPath) {
            return new File((pTemp ? pContext.getCacheDir() : pContext.getFilesDir()) + File.separator + pNameWithPath);
        }

        public static void deleteInInternalStorage(Context pContext, boolean pTemp, String pNameWithPath) {
            File fi = new File((pTemp ? pContext.getCacheDir() : pContext.getFilesDir()) + File.separator + pNameWithPath);
            if(fi.exists())
                fi.delete();
        }

        /**
         * FileWriter replaces any existing content and uses the platform default charset.
         * Failures, including a missing parent directory, are printed and never thrown. Closing in
         * finally flushes the buffered text, so without it the content could be lost.
         */
        public static void writeStringToInternalStorage(Context pContext, boolean pTemp, String pNameWithPath, String pContent) {
            File fi = new File((pTemp ? pContext.getCacheDir() : pContext.getFilesDir()) + File.separator + pNameWithPath);
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(fi));
                bw.write(pContent);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(bw);
            }
        }

        /**
         * Returns null when the file is absent or reading fails, because result is only set after
         * the whole loop. Lines are joined without separators, as in HTTP.get.
         */
        public static String readStringFromInternalStorage(Context pContext, boolean pTemp, String pNameWithPath) {
            File fi = new File((pTemp ? pContext.getCacheDir() : pContext.getFilesDir()) + File.separator + pNameWithPath);
            String result = null;
            if(fi.exists()) {
                BufferedReader br = null;
                try {

                    br = new BufferedReader(new FileReader(fi));
                    StringBuilder sb = new StringBuilder("");
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    close(br);
                }
            }
            return result;
        }

        /** Closes pCloseable unless it is null; a failing close only prints a stack trace. */
        private static void close(Closeable pCloseable) {
            try {
                if (pCloseable != null)
                    pCloseable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }//IO

    /*******************************************************************************************************************
     * DENSITY PIXEL CONVERT
     ******************************************************************************************************************/
    public static class DP_PX_CONVERT {
        /**
         * Multiplies by the density and truncates toward zero. For example, 10 dp at density 1.5
         * gives 15, and 5 dp at density 1.33 gives 6.65, which becomes 6.
         */
        public static int convertDpToPixel(float pDp, Context pContext){
            return (int) (pDp * getDensity(pContext));
        }

        /**
         * Divides by the density and truncates, so 100 px at density 3.0 gives 33.
         */
        public static int convertPixelToDp(float pPx, Context pContext){
            return (int) (pPx / getDensity(pContext));
        }

        /**
         * DisplayMetrics.density is the scale factor relative to a 160 dpi screen, so it is 1.0 at
         * that baseline.
         */
        public static float getDensity(Context pContext){
            DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
            return metrics.density;
        }
    }

    /*******************************************************************************************************************
     * IS_VALID
     ******************************************************************************************************************/
    public static class IS_VALID {
        /**
         * Returns true when the value is null or empty, meaning the input fails, and puts the
         * required-field error on pEditText.
         */
        public static boolean isEmpty(String pValue, EditText pEditText, Activity pActivity) {
            boolean result = false;
            if (TextUtils.isEmpty(pValue)) {
                pEditText.setError(pActivity.getString(R.string.error_field_required));
                result = true;
            }
            return result;
        }

        /**
         * Valid only when the value is non-empty and contains "@", so "a@" passes. Each failure
         * sets its own error on the field. A passing value does not clear an error set earlier.
         */
        public static boolean isEmailValid(String pEmail, EditText pEditText, Activity pActivity) {
            boolean result = false;
            if(!isEmpty(pEmail, pEditText, pActivity))
                if (!pEmail.contains("@")) {
                    pEditText.setError(pActivity.getString(R.string.error_invalid_email));
                } else
                    result = true;
            return result;
        }

        /**
         * Needs at least 4 characters after the empty check, so "abc" fails and "abcd" passes.
         */
        public static boolean isPasswordValid(String pPassword, EditText pEditText, Activity pActivity) {
            boolean result = false;
            if(!isEmpty(pPassword, pEditText, pActivity))
                if (pPassword.length() < 4) {
                    pEditText.setError(pActivity.getString(R.string.error_invalid_password));
                } else
                    result = true;
            return result;
        }
        /**
         * Runs the single-password check first, so its errors take precedence. Only then does it
         * compare against pCheckPassword, and all errors go to the same pEditText. A null
         * pCheckPassword counts as a mismatch.
         */
        public static boolean isPasswordValid(String pPassword, String pCheckPassword, EditText pEditText, Activity pActivity) {
            boolean result = false;
            if(isPasswordValid(pPassword, pEditText, pActivity))
                if (!pPassword.equals(pCheckPassword)) {
                    pEditText.setError(pActivity.getString(R.string.error_invalid_check_password));
                } else
                    result = true;
            return result;
        }
    }

    /*******************************************************************************************************************
     * STR
     ******************************************************************************************************************/
    public static class STR {
        /**
         * A string longer than pLen keeps its first pLen-1 characters plus "...", so "abcdefgh"
         * with pLen 5 becomes "abcd...", which is 7 characters. pLen 0 with a non-empty string
         * throws StringIndexOutOfBoundsException, and a null pStr throws NullPointerException.
         */
        public static String controlLength(String pStr, int pLen) {
            return (pStr.length() > pLen) ? pStr.substring(0, pLen-1) + "..." : pStr;
        }
    }
}
