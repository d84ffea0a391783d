/*
 * Stand-in for the vimeoextractor library, which no registry here serves. It takes the video's
 * id from a Vimeo page URL and asks the player server for that video's configuration off the main
 * thread; the server is the one that the "fortunatepeople.vimeo" setting names (this machine's
 * stand-in server in tests and in the README's start), else Vimeo's player.
 */
package vimeoextractor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoExtractor {
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");
    private static VimeoExtractor instance;

    public static VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    public void fetchVideoWithURL(final String videoURL, final String password, final OnVimeoExtractionListener listener) {
        new Thread(() -> {
            try {
                Matcher matcher = VIDEO_ID.matcher(videoURL);
                if (!matcher.find()) {
                    throw new IllegalArgumentException("Not a Vimeo video URL: " + videoURL);
                }
                String base = System.getProperty("fortunatepeople.vimeo", "https://player.vimeo.com/");
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "video/" + matcher.group(1) + "/config").openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Video configuration request failed: HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                JSONArray progressive = new JSONObject(body.toString("UTF-8"))
                        .getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                Map<String, String> streams = new HashMap<>();
                for (int i = 0; i < progressive.length(); i++) {
                    streams.put(progressive.getJSONObject(i).getString("quality"), progressive.getJSONObject(i).getString("url"));
                }
                listener.onSuccess(new VimeoVideo(streams));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }).start();
    }
}
