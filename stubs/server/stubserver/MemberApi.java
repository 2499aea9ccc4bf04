/*
 * Stand-in server, member.php: members who log in with a verification code sent to their email or
 * phone, their sessions, and the details they keep. Codes go to an outbox that stands for the
 * email and text messages a user would read.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MemberApi implements StubServer.Api {
    /** More codes than this for one contact within ten minutes are refused. */
    public static final int CODES_PER_TEN_MINUTES = 3;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> members = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    /** The push tokens registered for members: token to member id. */
    public final Map<String, Integer> pushTokens = new ConcurrentHashMap<>();
    /** Every code sent: {"to", "code", "time"}, newest last. */
    public final List<JSONObject> outbox = new ArrayList<>();

    /** The last code sent to a contact ("a@b.c" or "852 91234567"), as its owner reads it. */
    public synchronized String lastCode(String to) throws Exception {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).getString("to").equals(to)) return outbox.get(i).getString("code");
        }
        return null;
    }

    /** The member of a session, or null when the session is unknown. */
    public synchronized JSONObject member(String sessionToken) throws Exception {
        Integer memberId = sessions.get(sessionToken);
        for (JSONObject member : members) if (memberId != null && member.getInt("memberId") == memberId) return member;
        return null;
    }

    private static String contact(JSONObject body) {
        return body.has("email") ? body.optString("email").trim().toLowerCase()
                : body.optString("phoneNoAreaCode") + " " + body.optString("phoneNo").trim();
    }

    private boolean codeMatches(JSONObject body) throws Exception {
        String code = lastCode(contact(body));
        return code != null && code.equals(body.optString("verificationCode"));
    }

    private JSONObject findByContact(String contact) throws Exception {
        for (JSONObject member : members) {
            String phone = member.getString("phoneNoAreaCode") + " " + member.getString("phoneNo");
            if (contact.equals(member.getString("email")) || contact.equals(phone)) return member;
        }
        return null;
    }

    private static JSONObject error(int error) throws Exception {
        return new JSONObject().put("error", error);
    }

    @Override
    public synchronized StubServer.Reply answer(StubServer.Request request) throws Exception {
        JSONObject body = request.body;
        switch (request.action) {
            case "sendVerificationCode": {
                String to = contact(body);
                if (to.isEmpty() || to.equals(" ")) return StubServer.Reply.json(error(1));
                long now = System.currentTimeMillis();
                int recent = 0;
                for (JSONObject sent : outbox) if (sent.getString("to").equals(to) && now - sent.getLong("time") < 600000) recent++;
                if (recent >= CODES_PER_TEN_MINUTES) return StubServer.Reply.json(error(-1));
                outbox.add(new JSONObject().put("to", to).put("code", String.format("%06d", random.nextInt(1000000))).put("time", now));
                return StubServer.Reply.json(error(0));
            }
            case "login": {
                if (body.has("sessionToken")) return StubServer.Reply.json(error(member(body.getString("sessionToken")) == null ? 1 : 0));
                if (!codeMatches(body)) return StubServer.Reply.json(error(1));
                JSONObject member = findByContact(contact(body));
                if (member == null) {
                    member = new JSONObject().put("memberId", 1001 + members.size()).put("name", "")
                            .put("email", "").put("emailVerified", 0).put("phoneNoAreaCode", "").put("phoneNo", "").put("phoneNoVerified", 0)
                            .put("octopusCardNo", "").put("octopusCardNoVerified", 0);
                    members.add(member);
                }
                verify(member, body);
                String sessionToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                sessions.put(sessionToken, member.getInt("memberId"));
                return StubServer.Reply.json(error(0).put("sessionToken", sessionToken));
            }
            default:
                break;
        }
        JSONObject member = member(request.sessionToken);
        if (member == null) return StubServer.Reply.unauthorized();
        switch (request.action) {
            case "get":
                return StubServer.Reply.json(new JSONObject().put("member", member));
            case "update":
                member.put("name", body.optString("name").trim());
                return StubServer.Reply.json(error(0));
            case "changeEmail":
            case "changePhoneNo": {
                if (!codeMatches(body)) return StubServer.Reply.json(error(1));
                JSONObject owner = findByContact(contact(body));
                if (owner != null && owner != member) return StubServer.Reply.json(error(1));
                verify(member, body);
                return StubServer.Reply.json(error(0));
            }
            case "unlinkEmail":
            case "unlinkPhoneNo": {
                boolean email = request.action.equals("unlinkEmail");
                // The last verified contact stays, or the member could not log in again.
                if (member.getInt(email ? "phoneNoVerified" : "emailVerified") != 1) return StubServer.Reply.json(error(-1));
                if (email) member.put("email", "").put("emailVerified", 0);
                else member.put("phoneNoAreaCode", "").put("phoneNo", "").put("phoneNoVerified", 0);
                return StubServer.Reply.json(error(0));
            }
            case "updateOctopusCardNo": {
                // An Octopus card number is 8 digits, with or without its check digit (in brackets
                // on the card). The operator has yet to check it against the card, so it is kept
                // unverified.
                String number = body.optString("octopusCardNo").replaceAll("[\\s()]", "");
                if (!number.matches("\\d{8,9}")) return StubServer.Reply.json(error(1));
                member.put("octopusCardNo", number).put("octopusCardNoVerified", 0);
                return StubServer.Reply.json(error(0));
            }
            case "registerPushNotification":
                pushTokens.put(body.getString("token"), member.getInt("memberId"));
                return StubServer.Reply.json(error(0));
            case "unregisterPushNotification":
                pushTokens.remove(body.getString("token"));
                return StubServer.Reply.json(error(0));
            case "unlinkOctopusCardNo":
                member.put("octopusCardNo", "").put("octopusCardNoVerified", 0);
                return StubServer.Reply.json(error(0));
            default:
                return new StubServer.Reply(400, "text/plain", "unknown action");
        }
    }

    /** Records the contact a code was just checked for as the member's verified email or phone. */
    private static void verify(JSONObject member, JSONObject body) throws Exception {
        if (body.has("email")) {
            member.put("email", body.getString("email").trim().toLowerCase()).put("emailVerified", 1);
        } else {
            member.put("phoneNoAreaCode", body.getString("phoneNoAreaCode")).put("phoneNo", body.getString("phoneNo").trim()).put("phoneNoVerified", 1);
        }
    }
}
