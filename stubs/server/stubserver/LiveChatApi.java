/*
 * Stand-in server, livechat.php: the live chat page. It keeps the conversation and shows it with a
 * form to send a message, in the page's language.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class LiveChatApi implements StubServer.Api {
    private final List<String> messages = new ArrayList<>();

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) {
        String language = request.language();
        String message = request.body.optString("message", "").trim();
        if (!message.isEmpty()) messages.add(message);
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        html.append("<h3>").append(language.equals("en") ? "Live chat" : language.equals("tc") ? "線上客服" : "线上客服").append("</h3><ul>");
        for (String m : messages) html.append("<li>").append(m.replace("<", "&lt;")).append("</li>");
        html.append("</ul><form method=\"get\"><input type=\"hidden\" name=\"language\" value=\"").append(language)
                .append("\"><input name=\"message\"><input type=\"file\" name=\"attachment\"><button>Send</button></form></body></html>");
        return StubServer.Reply.html(html.toString());
    }
}
