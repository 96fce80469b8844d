package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the NewsFlash house ad service, under /newsflash/ of a LocalServer. It answers from
 * a data folder:
 * - GET init: the server time and the assets under assets/ui/ with their MD5 checksums;
 * - GET ads?placement=NAME: the ad list NAME.json, in which each "md5:PATH" stands for the MD5 of
 *   assets/PATH (404 for a placement without a list);
 * - GET assets/PATH: the file;
 * - POST report and delete: recorded, answered "ok".
 * Every request is recorded in requests as "METHOD /path?query body".
 */
public final class NewsFlashService {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File dir;

    public NewsFlashService(LocalServer server, File dir) {
        this.dir = dir;
        server.handle("/newsflash/", new LocalServer.Handler() {
            @Override
            public LocalServer.Response handle(LocalServer.Request request) throws IOException {
                requests.add(request.method + " " + request.path + (request.query == null ? "" : "?" + request.query)
                        + (request.body.length == 0 ? "" : " " + request.bodyText()));
                return answer(request);
            }
        });
    }

    private LocalServer.Response answer(LocalServer.Request request) throws IOException {
        String name = request.path.substring("/newsflash/".length());
        if (name.equals("init")) {
            StringBuilder assets = new StringBuilder();
            File[] files = new File(dir, "assets/ui").listFiles();
            for (File file : files == null ? new File[0] : files) {
                assets.append(assets.length() == 0 ? "" : ",").append("{\"asset_url\":\"ui/").append(file.getName())
                        .append("\",\"asset_checksum\":\"").append(md5("ui/" + file.getName())).append("\"}");
            }
            return LocalServer.Response.json("{\"server_time_ms\":" + System.currentTimeMillis() + ",\"assets\":[" + assets + "]}");
        }
        if (name.equals("ads")) {
            File list = new File(dir, LocalServer.Request.params(request.query).get("placement") + ".json");
            if (!list.isFile()) {
                return LocalServer.Response.text(404, "no such placement");
            }
            Matcher checksum = Pattern.compile("md5:([\\w./-]+)").matcher(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
            StringBuffer ads = new StringBuffer();
            while (checksum.find()) {
                checksum.appendReplacement(ads, md5(checksum.group(1)));
            }
            return LocalServer.Response.json(checksum.appendTail(ads).toString());
        }
        if (name.startsWith("assets/") && new File(dir, name).isFile()) {
            return new LocalServer.Response(200, "image/png", Files.readAllBytes(new File(dir, name).toPath()));
        }
        if (name.equals("report") || name.equals("delete")) {
            return LocalServer.Response.text(200, "ok");
        }
        return LocalServer.Response.text(404, "not found");
    }

    /**
     * The MD5 checksum of the file under assets/, as lowercase hex
     */
    public String md5(String path) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(dir, "assets/" + path).toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
