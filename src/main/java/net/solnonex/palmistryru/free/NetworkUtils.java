/*
 * Two network helpers. downloadText fetches a URL and returns its body as one string, or an empty
 * string on any failure. isNetworkAvailable reports whether the device has an active network that
 * is both available and connected.
 */
package net.solnonex.palmistryru.free;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {
    public String downloadText(String address) {
        // The same 6000 ms limit applies to opening the connection and to each read.
        int TIMEOUT_MS = 6000;
        String text = "";
        InputStream in = null;
        try {
            URL url = new URL(address);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            // readLine removes line breaks, so lines are joined with no separator. For example, a
            // body of "a\nb" is returned as "ab".
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            in.close();
            text = total.toString();
            return text;
        }  catch (Exception e) {
            try { if (in != null) in.close(); } catch (Exception e2) { }
            return "";
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks must pass. A null active network returns false before the other two
        // checks run.
        return (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected());
    }
}
