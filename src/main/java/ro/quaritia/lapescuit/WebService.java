/*
 * Builds a form body from name/value pairs, opens one HttpURLConnection, writes the body, then
 * either reads the reply line by line or gives up. The "null" it returns is a real string, so
 * callers must compare text rather than test for a Java null.
 */
package ro.quaritia.lapescuit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Cererile POST ale ecranelor noi catre serviciul web, ca in celelalte ecrane: campurile codificate,
// 30 s timp de asteptare, raspunsul citit doar la 200, altfel textul "null"
final class WebService {

    /**
     * Used only through its static method; no instances are made.
     */
    private WebService() {
    }

    /** keysAndValues: numele unui camp urmat de valoarea lui, pentru fiecare camp trimis */
    static String post(String address, String... keysAndValues) {
        try {
            StringBuilder postParameters = new StringBuilder();
            // Walks the array in pairs, so it needs an even length: an odd length throws
            // ArrayIndexOutOfBoundsException, which the IOException handler does not catch. Only
            // values are URL-encoded, so post(url, "a", "x y", "b", "1") sends a=x+y&b=1.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                postParameters.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(address).openConnection();
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setConnectTimeout(30000);
            httpUrlConnection.setReadTimeout(30000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = httpUrlConnection.getOutputStream();
            os.write(postParameters.toString().getBytes("UTF-8"));
            os.close();
            int serverResponseCode = httpUrlConnection.getResponseCode();
            Log.d("Msg", "serverResponseCode = " + serverResponseCode);
            // Any other status, including other 2xx codes, skips the body.
            if (serverResponseCode != HttpURLConnection.HTTP_OK) {
                return "null";
            }
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line ends, so each line gets "\n" back; an empty body returns an
            // empty string.
            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            responseStreamReader.close();
            httpUrlConnection.disconnect();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "null";
        }
    }
}
