package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad mediation server, under /mediation/ of a LocalServer. A GET answers the
 * settings it holds (BBBMediator's JSON: network keys and placements) when the query names the
 * platform, game and client version (400 otherwise), and 503 while it holds none. Each request's
 * query is recorded in requests.
 */
public final class MediationServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String settings;

    public MediationServer(LocalServer server, String settings) {
        this.settings = settings;
        server.handle("/mediation/", request -> {
            requests.add(request.query);
            Map<String, String> params = LocalServer.Request.params(request.query);
            if (!params.containsKey("platform") || !params.containsKey("game") || !params.containsKey("client_version")) {
                return LocalServer.Response.text(400, "platform, game and client_version are needed");
            }
            String answer = this.settings;
            return answer == null ? LocalServer.Response.text(503, "no settings") : LocalServer.Response.json(answer);
        });
    }
}
