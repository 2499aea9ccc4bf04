/*
 * Stand-in server, news.php: the news items it holds, listed newest first and fetched one by one,
 * in the request's language; an item may belong to routes, and a list for a route shows those.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsApi implements StubServer.Api {
    private final List<JSONObject> newses = new ArrayList<>();

    NewsApi(JSONArray seed) throws Exception {
        for (int i = 0; i < seed.length(); i++) newses.add(seed.getJSONObject(i));
    }

    /** Adds a news item ({"title":{tc,sc,en}, "content":{..}, "publishDate", "routeIds"}) and returns its id. */
    public synchronized int publish(JSONObject news) throws Exception {
        int newsId = 1;
        for (JSONObject n : newses) newsId = Math.max(newsId, n.getInt("newsId") + 1);
        newses.add(news.put("newsId", newsId));
        return newsId;
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        String language = request.language();
        switch (request.action) {
            case "list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject news : newses) {
                    if (request.body.has("routeId") && !routeIds(news).contains(request.body.getInt("routeId"))) continue;
                    list.add(0, new JSONObject()
                            .put("newsId", news.getInt("newsId"))
                            .put("title", StubServer.text(news.getJSONObject("title"), language))
                            .put("publishDate", news.getString("publishDate")));
                }
                return StubServer.Reply.json(new JSONObject().put("newses", StubServer.array(list)));
            }
            case "get":
                for (JSONObject news : newses) {
                    if (news.getInt("newsId") != request.body.optInt("id")) continue;
                    return StubServer.Reply.json(new JSONObject().put("news", new JSONObject()
                            .put("publishDate", news.getString("publishDate"))
                            .put("title", StubServer.text(news.getJSONObject("title"), language))
                            .put("content", StubServer.text(news.getJSONObject("content"), language))));
                }
                return StubServer.Reply.json(new JSONObject().put("error", 1));
            default:
                return new StubServer.Reply(400, "text/plain", "unknown action");
        }
    }

    private static List<Integer> routeIds(JSONObject news) throws Exception {
        List<Integer> ids = new ArrayList<>();
        JSONArray array = news.optJSONArray("routeIds");
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.getInt(i));
        return ids;
    }
}
