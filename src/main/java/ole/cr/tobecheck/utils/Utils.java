package ole.cr.tobecheck.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ole.cr.tobecheck.application.ToBeCheckApplication;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public enum DateFormatType {
        // The pattern RestClient's Gson reads and writes.
        DATE_FULL("yyyy'-'MM'-'dd HH:mm:ss");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * The app's own pictures folder, where the downloaded and taken POS and question pictures go.
     */
    public static File getPictureFolder() {
        return ToBeCheckApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Blocking download of url into file. Failures are only logged.
     */
    public static void downloadFile(String url, File file) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                Log.v(TAG, "Download failed: " + url);
                return;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Log.v(TAG, "Download failed: " + url + " " + e);
        }
    }

    public static String dateToString(Date date, DateFormatType type) {
        return new SimpleDateFormat(type.pattern, Locale.US).format(date);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmailValid(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
