/*
 * Stand-in for the app's server (the /api/ paths in UrlLinks) and for Vimeo's oEmbed, player and
 * file endpoints, which can't be had here. It keeps users, tokens, passwords and videos in memory
 * and answers each request as the app reads it. Run: java stubs/server/StubServer.java [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    static class User {
        Map<String, String> fields;
        byte[] pic;
    }

    static class Video {
        String id, owner, name, location;
        byte[] data;
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, Video> videos = new HashMap<>();
    static int nextVideoId = 1000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                synchronized (StubServer.class) {
                    handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = exchange.getRequestBody().readAllBytes();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        User user = auth == null ? null : users.get(tokens.get(auth.replaceFirst("^Token ", "")));
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), form, files);
        } else if (type != null && type.contains("json")) {
            Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                form.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
            }
        }
        Matcher id;
        switch (path) {
            case "/api/registration":
                if (users.containsKey(form.get("username"))) {
                    json(exchange, "{\"non_field_errors\":[\"A user with that username already exists.\"]}");
                } else if (form.getOrDefault("username", "").isEmpty() || !form.getOrDefault("password", "").equals(form.get("confirmpassword"))) {
                    json(exchange, "{\"non_field_errors\":[\"Give a username, and the same password twice.\"]}");
                } else {
                    User created = new User();
                    created.fields = form;
                    created.pic = files.get("profilepic");
                    users.put(form.get("username"), created);
                    json(exchange, "{\"status\":\"true\",\"msg\":\"Registration successful. Please sign in.\"}");
                }
                return;
            case "/api/auth":
                User known = users.get(form.get("username"));
                if (known == null || !known.fields.get("password").equals(form.get("password"))) {
                    json(exchange, "{\"non_field_errors\":[\"Unable to log in with provided credentials.\"]}");
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, form.get("username"));
                    json(exchange, "{\"token\":" + q(token) + "}");
                }
                return;
            case "/api/forget/password":
                for (User each : users.values()) {
                    if (each.fields.get("email").equalsIgnoreCase(form.getOrDefault("email", ""))) {
                        json(exchange, "{\"status\":\"true\",\"msg\":" + q("A reset link has been sent to " + each.fields.get("email")) + "}");
                        return;
                    }
                }
                json(exchange, "{\"non_field_errors\":[\"No user is registered with this email.\"]}");
                return;
            case "/api/page/policy":
                send(exchange, 200, "text/html", "<html><body><h1>Privacy policy</h1><p>Your chants and profile are kept only to show them to you.</p></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            case "/api/oembed.json":
                // Any query text holding vimeo.com/<digits> is taken as the page, and other oEmbed
                // parameters, which Vimeo's endpoint honours, are ignored.
                Matcher page = Pattern.compile("vimeo\\.com/(\\d+)").matcher(URLDecoder.decode(String.valueOf(exchange.getRequestURI().getQuery()), StandardCharsets.UTF_8));
                if (page.find() && videos.containsKey(page.group(1))) {
                    // Vimeo's own oEmbed reply also carries fields such as title, html, width and
                    // height, while this one gives only type and thumbnail_url, and only for
                    // videos uploaded to this server.
                    json(exchange, "{\"type\":\"video\",\"thumbnail_url\":" + q(base + "thumbnails/" + page.group(1) + ".png") + "}");
                } else {
                    send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                }
                return;
        }
        if ((id = Pattern.compile("/thumbnails/(\\d+)\\.png").matcher(path)).matches() && videos.containsKey(id.group(1))) {
            // The thumbnail is a plain single-colour 320 by 180 PNG, not a picture taken from the
            // video as Vimeo's are.
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(0x1565C0));
            graphics.fillRect(0, 0, 320, 180);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        if ((id = Pattern.compile("/video/(\\d+)/config").matcher(path)).matches() && videos.containsKey(id.group(1))) {
            json(exchange, "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"360p\",\"url\":" + q(base + "files/" + id.group(1) + ".mp4") + "}]}}}");
            return;
        }
        if ((id = Pattern.compile("/files/(\\d+)\\.mp4").matcher(path)).matches() && videos.containsKey(id.group(1))) {
            send(exchange, 200, "video/mp4", videos.get(id.group(1)).data);
            return;
        }
        if ((id = Pattern.compile("/media/(.+)").matcher(path)).matches() && users.containsKey(id.group(1)) && users.get(id.group(1)).pic != null) {
            send(exchange, 200, "image/*", users.get(id.group(1)).pic);
            return;
        }
        if (!path.startsWith("/api/")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (user == null) {
            json(exchange, "{\"detail\":\"Invalid token.\"}");
            return;
        }
        String username = user.fields.get("username");
        switch (path) {
            case "/api/user/profile":
                int count = 0;
                for (Video video : videos.values()) {
                    count += video.owner.equals(username) ? 1 : 0;
                }
                json(exchange, "{\"status\":\"true\",\"name\":" + q(user.fields.get("first_name") + " " + user.fields.get("last_name"))
                        + ",\"country\":" + q(user.fields.get("country")) + ",\"username\":" + q(username)
                        + ",\"pic\":" + (user.pic == null ? "null" : q(base + "media/" + username)) + ",\"email\":" + q(user.fields.get("email"))
                        + ",\"video_count\":" + count + ",\"chants\":" + count + "}");
                return;
            case "/api/reset/password":
                if (!user.fields.get("email").equalsIgnoreCase(form.getOrDefault("email", ""))) {
                    json(exchange, "{\"non_field_errors\":[\"This email is not the one of your account.\"]}");
                } else if (form.getOrDefault("password", "").isEmpty() || !form.get("password").equals(form.get("confirmpassword"))) {
                    json(exchange, "{\"non_field_errors\":[\"Password and confirm password are not the same.\"]}");
                } else {
                    user.fields.put("password", form.get("password"));
                    json(exchange, "{\"status\":\"true\",\"msg\":\"Your password has been changed.\"}");
                }
                return;
            case "/api/uploaded/video/list":
                List<String> list = new ArrayList<>();
                for (Video video : videos.values()) {
                    if (video.owner.equals(username)) {
                        list.add("{\"video_id\":" + q(video.id) + ",\"video_url\":" + q("https://vimeo.com/" + video.id) + ",\"video_name\":" + q(video.name)
                                + ",\"latitude\":\"\",\"longitude\":\"\",\"location\":" + q(video.location) + "}");
                    }
                }
                json(exchange, "{\"status\":\"true\",\"list\":[" + String.join(",", list) + "]}");
                return;
            case "/api/video/upload":
                if (!files.containsKey("video")) {
                    json(exchange, "{\"status\":\"false\",\"msg\":\"No video file was sent.\"}");
                    return;
                }
                Video video = new Video();
                video.id = String.valueOf(nextVideoId++);
                video.owner = username;
                video.name = form.getOrDefault("video_name", "");
                video.location = form.getOrDefault("location", "");
                video.data = files.get("video");
                videos.put(video.id, video);
                json(exchange, "{\"status\":\"true\",\"msg\":\"Your chant has been uploaded.\",\"video_id\":" + q(video.id) + "}");
                return;
            case "/api/delete/video":
                Video owned = videos.get(form.get("video_id"));
                if (owned == null || !owned.owner.equals(username)) {
                    json(exchange, "{\"status\":\"false\",\"msg\":\"No such chant.\"}");
                } else {
                    videos.remove(owned.id);
                    json(exchange, "{\"status\":\"true\",\"msg\":\"Your chant has been deleted.\"}");
                }
                return;
            default:
                send(exchange, 404, "application/json", "{\"detail\":\"Not found.\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into its text fields and its files. */
    static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    static String q(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
