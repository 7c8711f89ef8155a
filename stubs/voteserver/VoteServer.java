/*
 * Stand-in for the app's PHP vote server (base /myopinion/), which can't be had here. It answers the six
 * calls HttpOperation makes, as shared/JOBS.md's protocol says, and keeps users, questions, opinions and
 * votes in memory while it runs. Run it by itself with: java stubs/voteserver/VoteServer.java PORT
 */
package voteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoteServer {
    static class Question {
        int id;
        String userId, name, photoUrl, question, option1, option2, date;
    }

    static class Opinion {
        int id, questionId;
        boolean isOption1;
        String userId, name, photoUrl, opinion, date;
        Map<String, Boolean> agreeByUser = new HashMap<>();
    }

    /** user_id to user_name, as new_user.php stored them. */
    public final Map<String, String> users = new LinkedHashMap<>();
    private final List<Question> questions = new ArrayList<>();
    private final List<Opinion> opinions = new ArrayList<>();
    private final HttpServer server;

    public VoteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/myopinion/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        VoteServer voteServer = new VoteServer(Integer.parseInt(args[0]));
        System.out.println("Vote server on http://127.0.0.1:" + voteServer.port() + "/myopinion/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        List<String> data = new ArrayList<>();
        switch (page) {
            case "new_user.php": data.add(newUser(params)); break;
            case "new_opinion_question.php": data.add(newQuestion(params)); break;
            case "get_question_list.php": questionList(params.get("question_id"), data); break;
            case "get_comment_list.php": commentList(params.get("question_id"), data); break;
            case "comment_submit.php": data.add(submitOpinion(params)); break;
            case "update_opinion_counters.php": data.add(updateCounters(params)); break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = ("{\"data\":[" + String.join(",", data) + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String newUser(Map<String, String> p) {
        String userId = p.get("user_id");
        if (empty(userId)) return dbId(-1);
        users.put(userId, p.get("user_name"));
        return dbId(new ArrayList<>(users.keySet()).indexOf(userId) + 1);
    }

    private String newQuestion(Map<String, String> p) {
        if (empty(p.get("user_id")) || empty(p.get("new_question"))
                || empty(p.get("new_option1")) || empty(p.get("new_option2"))) return dbId(-1);
        Question q = new Question();
        q.id = questions.size() + 1;
        q.userId = p.get("user_id");
        q.name = p.getOrDefault("user_name", "");
        q.photoUrl = p.getOrDefault("photo_url", "");
        q.date = p.getOrDefault("current_date", "");
        q.question = p.get("new_question");
        q.option1 = p.get("new_option1");
        q.option2 = p.get("new_option2");
        questions.add(q);
        return dbId(q.id);
    }

    private void questionList(String questionId, List<String> data) {
        for (int i = questions.size() - 1; i >= 0; i--) {
            Question q = questions.get(i);
            data.add(json("DbId", q.id, "Option1Count", votes(q, true), "Option2Count", votes(q, false),
                    "UserId", q.userId, "Name", q.name, "ImageUrl", q.photoUrl, "Question", q.question,
                    "Option1", q.option1, "Option2", q.option2, "DateCreated", q.date));
            if ("NOTIFICATION".equals(questionId)) return;
        }
        if ("NOTIFICATION".equals(questionId)) data.add(dbId(-1));
    }

    private void commentList(String questionId, List<String> data) {
        for (Opinion o : opinions) {
            if (String.valueOf(o.questionId).equals(questionId)) {
                data.add(json("DbId", o.id, "AgreeCount", Collections.frequency(o.agreeByUser.values(), true),
                        "DisagreeCount", Collections.frequency(o.agreeByUser.values(), false),
                        "UserId", o.userId, "Name", o.name, "ImageUrl", o.photoUrl, "Opinion", o.opinion,
                        "IsOption1", o.isOption1 ? 1 : 0, "DateCreated", o.date));
            }
        }
        if (data.isEmpty()) data.add(dbId(-1));
    }

    private String submitOpinion(Map<String, String> p) {
        Question q = question(p.get("selected_db_id"));
        String userId = p.get("user_id");
        if (q == null || empty(userId)) return dbId(-1);
        boolean isOption1 = "option1".equals(p.get("selected_option"));
        for (Opinion earlier : opinions) {
            if (earlier.questionId == q.id && earlier.userId.equals(userId))
                return dbId(earlier.isOption1 == isOption1 ? -101 : -3);
        }
        Opinion o = new Opinion();
        o.id = opinions.size() + 1;
        o.questionId = q.id;
        o.isOption1 = isOption1;
        o.userId = userId;
        o.name = p.getOrDefault("user_name", "");
        o.photoUrl = p.getOrDefault("photo_url", "");
        o.opinion = p.getOrDefault("opinion", "");
        o.date = p.getOrDefault("current_date", "");
        opinions.add(o);
        return dbId(100);
    }

    private String updateCounters(Map<String, String> p) {
        Opinion o = null;
        for (Opinion each : opinions) {
            if (String.valueOf(each.id).equals(p.get("OPINION_DBID"))) o = each;
        }
        String userId = p.get("user_id");
        if (o == null || empty(userId)) return dbId(-1);
        Boolean earlier = o.agreeByUser.get(userId);
        if (earlier != null) return dbId(earlier ? -2 : -3);
        o.agreeByUser.put(userId, "true".equals(p.get("IS_AGREE")));
        return dbId(o.id);
    }

    private int votes(Question q, boolean option1) {
        int n = 0;
        for (Opinion o : opinions) {
            if (o.questionId == q.id && o.isOption1 == option1) n++;
        }
        return n;
    }

    private Question question(String id) {
        for (Question q : questions) {
            if (String.valueOf(q.id).equals(id)) return q;
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parse(String form, Map<String, String> params) {
        if (empty(form)) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String dbId(int id) {
        return json("DbId", id);
    }

    /** A JSON object of the given keys and values; a value is a number or a string. */
    private static String json(Object... keysAndValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) b.append(',');
            quote(b, (String) keysAndValues[i]).append(':');
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) b.append(value);
            else quote(b, String.valueOf(value));
        }
        return b.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"');
    }
}
