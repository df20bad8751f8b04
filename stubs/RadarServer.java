// Stand-in for the radar server (radar-api.example, which can't be had): a small working replacement.
// GET /data.php?lat=..&lon=.. answers every spawn point within 0.005 degrees as a JSON array of
// {"id","la","lo","et","pid"}, or {"error":"_fail"} where there is none or lat/lon are not numbers.
// Run: java stubs/RadarServer.java (listens on 127.0.0.1:80; stubs/hosts points the name here).
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RadarServer {
    static final int LIFE = 600; // seconds between respawns

    static long mix(long x) {
        x = (x ^ (x >>> 30)) * 0xbf58476d1ce4e5b9L;
        x = (x ^ (x >>> 27)) * 0x94d049bb133111ebL;
        return (x ^ (x >>> 31)) >>> 1;
    }

    static long hash(long i, long j, long salt) {
        return mix(i * 0x9E3779B97F4A7C15L + j * 0xC2B2AE3D27D4EB4FL + salt);
    }

    static String answer(String query) {
        double lat = Double.NaN, lon = Double.NaN;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                if (kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
                if (kv[0].equals("lon")) lon = Double.parseDouble(kv[1]);
            } catch (RuntimeException e) {
                return "{\"error\":\"_fail\"}";
            }
        }
        if (Double.isNaN(lat) || Double.isNaN(lon)) return "{\"error\":\"_fail\"}";
        long now = System.currentTimeMillis() / 1000;
        StringBuilder out = new StringBuilder();
        for (long i = (long) Math.floor((lat - 0.005) * 1000); i <= (lat + 0.005) * 1000; i++) {
            for (long j = (long) Math.floor((lon - 0.005) * 1000); j <= (lon + 0.005) * 1000; j++) {
                double la = (i + 0.5) / 1000, lo = (j + 0.5) / 1000;
                long h = hash(i, j, 1);
                if (Math.abs(la - lat) > 0.005 || Math.abs(lo - lon) > 0.005 || h % 3 != 0
                        || hash(Math.floorDiv(i, 10), Math.floorDiv(j, 10), 2) % 4 == 0) continue;
                long phase = h % LIFE, life = Math.floorDiv(now - phase, LIFE);
                long cell = (i + 90000) * 360001 + (j + 180000);
                out.append(out.length() == 0 ? "[" : ",")
                        .append("{\"id\":").append(cell * 10000000 + life)
                        .append(",\"la\":").append(la).append(",\"lo\":").append(lo)
                        .append(",\"et\":").append(phase + (life + 1) * LIFE)
                        .append(",\"pid\":").append(1 + hash(i, j, 3) % 151).append('}');
            }
        }
        return out.length() == 0 ? "{\"error\":\"_fail\"}" : out.append(']').toString();
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/data.php", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.out.println("RadarServer on 127.0.0.1:80");
    }
}
