// A stand-in for the SDK's servers (time, reports, update check), which can't be had here; JDK only.
// Run: java stubs/SdkServer.java PORT stubs/release.json, and start the app with
// -Dsdk.server=http://127.0.0.1:PORT.
//   GET /       the time, as "<fraction of a second> <seconds>"
//   POST /      a report or an array of reports: prints a line for each, answers {"code":0}
//   GET /check  the update answer for the apiKey and versionCode asked about, from release.json:
//               one app's api key and its latest release

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    private static Path releaseFile;

    public static void main(String[] args) throws IOException {
        releaseFile = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        System.out.println("SdkServer on port " + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                Object body = new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse();
                for (Object item : body instanceof List ? (List<?>) body : List.of((Map<?, ?>) body)) {
                    Map<?, ?> report = (Map<?, ?>) item;
                    Map<?, ?> event = (Map<?, ?>) report.get("event");
                    System.out.println("report type " + report.get("type") + ": " + (event != null ? "event value " + event.get("value")
                            : report.get("exceptionClass") + " " + report.get("message")));
                }
                answer = "{\"code\":0}";
            } else if (exchange.getRequestURI().getPath().equals("/check")) {
                answer = check(exchange.getRequestURI().getRawQuery());
            } else {
                long now = System.currentTimeMillis();
                answer = (now % 1000) / 1000.0 + " " + now / 1000;
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"code\":400,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String check(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        String text = Files.readString(releaseFile);
        Map<?, ?> release = (Map<?, ?>) new Json(text).parse();
        if (!release.get("apiKey").equals(params.get("apiKey"))) {
            return "{\"code\":1021,\"message\":\"No app for this api key\"}";
        }
        long versionCode = Long.parseLong(params.get("versionCode"));
        boolean newVersion = versionCode < (Long) release.get("buildBuildVersion");
        boolean force = versionCode < Long.parseLong((String) release.get("forceUpdateVersion"));
        return "{\"code\":0,\"data\":{\"buildHaveNewVersion\":" + newVersion + ",\"needForceUpdate\":" + force + ","
                + text.substring(text.indexOf('{') + 1) + "}";
    }

    /** A small JSON reader: objects, arrays, strings, numbers, true, false and null. */
    static class Json {
        private static final Pattern WORD = Pattern.compile("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object parse() {
            Object value = value();
            if (peek() != 0) {
                throw new IllegalArgumentException("text after JSON at " + at);
            }
            return value;
        }

        private char peek() {
            while (at < text.length() && text.charAt(at) <= ' ') {
                at++;
            }
            return at < text.length() ? text.charAt(at) : 0;
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + at);
            }
            at++;
        }

        private boolean more(char end) {
            if (peek() == ',') {
                at++;
                return true;
            }
            expect(end);
            return false;
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (peek() == '}' && at++ > 0) {
                    return map;
                }
                do {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (more('}'));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (peek() == ']' && at++ > 0) {
                    return list;
                }
                do {
                    list.add(value());
                } while (more(']'));
                return list;
            }
            if (c == '"') {
                return string();
            }
            Matcher word = WORD.matcher(text).region(at, text.length());
            if (!word.lookingAt()) {
                throw new IllegalArgumentException("unexpected " + c + " at " + at);
            }
            at = word.end();
            String w = word.group();
            return w.equals("null") ? null : w.equals("true") || w.equals("false") ? (Object) Boolean.valueOf(w)
                    : w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    c = c == 'u' ? (char) Integer.parseInt(text.substring(at, at += 4), 16) : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
                }
                out.append(c);
            }
            return out.toString();
        }
    }
}
