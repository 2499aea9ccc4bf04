/*
 * Stand-in server, info.php: the passenger information page, built from the sections this server
 * holds, in the page's language, with a contents list of in-page links.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoApi implements StubServer.Api {
    private final JSONArray sections;

    InfoApi(JSONObject info) throws Exception {
        this.sections = info.getJSONArray("sections");
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        String language = request.language();
        StringBuilder contents = new StringBuilder("<ul>");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            String title = StubServer.text(section.getJSONObject("title"), language);
            contents.append("<li><a href=\"#s").append(i).append("\">").append(title).append("</a></li>");
            body.append("<h3 id=\"s").append(i).append("\">").append(title).append("</h3>")
                    .append(StubServer.text(section.getJSONObject("content"), language));
        }
        return StubServer.Reply.html("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + contents + "</ul>" + body + "</body></html>");
    }
}
