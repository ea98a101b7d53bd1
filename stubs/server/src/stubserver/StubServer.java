/*
 * Stand-in for the app's server: answers every /App/Api/... endpoint the app's Retrofit helpers
 * call, in memory, starting from a seed JSON file. Uploaded files are kept in a temp directory and
 * served back under /files/. Run: java stubserver.StubServer seed.json [port] (port 8080 by default).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Seed and state tables; users are keyed by uid, all others by id. */
    private static final String[] TABLES = {"users", "asks", "supplements", "answers", "replies", "news",
            "classes", "sysmes", "information", "tests", "orders", "feedback"};
    private static final BigDecimal MONTH_PRICE = new BigDecimal(20), YEAR_PRICE = new BigDecimal(240);
    /** exchange: coins given for one yuan of balance. */
    private static final BigDecimal COINS_PER_YUAN = new BigDecimal(10);
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""),
            FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, Integer> lastId = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final AtomicInteger uploads = new AtomicInteger();
    private final JsonObject version;
    private final String base;
    private final Path files;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("用法: java stubserver.StubServer seed.json [端口]");
            System.exit(2);
        }
        final StubServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("服务已启动: " + server.base);
    }

    /** Starts a server with a fresh state read from seedPath. */
    public static StubServer start(int port, String seedPath) throws IOException {
        return new StubServer(port, seedPath);
    }

    /** Stops the server, frees the port and deletes the uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] all = files.toFile().listFiles();
        if (all != null) for (File f : all) f.delete();
        files.toFile().delete();
    }

    private StubServer(int port, String seedPath) throws IOException {
        base = "http://localhost:" + port;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        Path seedFile = Paths.get(seedPath).toAbsolutePath();
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, UTF8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        for (String table : TABLES) {
            List<JsonObject> rows = new ArrayList<>();
            if (seed.has(table)) for (JsonElement e : seed.getAsJsonArray(table)) rows.add(e.getAsJsonObject());
            db.put(table, rows);
            int max = 0;
            for (JsonObject row : rows) max = Math.max(max, toInt(str(row, idKey(table)), 0));
            lastId.put(table, max);
        }
        // Test questions: pd are true/false (type "2"), xz multiple choice (type "1"); qid is the category.
        for (JsonObject c : db.get("classes")) {
            for (String kind : new String[]{"pd", "xz"}) {
                if (!c.has(kind)) c.add(kind, new JsonArray());
                for (JsonElement e : c.getAsJsonArray(kind)) {
                    JsonObject q = e.getAsJsonObject();
                    q.addProperty("type", "pd".equals(kind) ? "2" : "1");
                    q.addProperty("qid", str(c, "id"));
                    if (!q.has("addtime")) q.addProperty("addtime", str(c, "addtime"));
                }
            }
        }
        version = seed.getAsJsonObject("version");
        files = Files.createTempDirectory("stubserver");
        String apk = str(version, "apk");
        Path shipped = seedFile.getParent().resolve(apk);
        if (Files.isRegularFile(shipped)) Files.copy(shipped, files.resolve(apk));
        else Files.write(files.resolve(apk), placeholderApk());
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            Path file = files.resolve(name);
            if (name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF8));
            } else {
                send(ex, 200, contentType(name), Files.readAllBytes(file));
            }
            return;
        }
        JsonObject answer = null;
        if (path.startsWith("/App/Api/")) {
            Map<String, String> f = params(ex);
            synchronized (this) {
                answer = call(path.substring("/App/Api/".length()).replace(".html", ""), f);
            }
        }
        if (answer == null) send(ex, 404, "text/plain", "not found".getBytes(UTF8));
        else send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(UTF8));
    }

    private JsonObject call(String name, Map<String, String> f) {
        switch (name) {
            case "getCod": return getCode(f);
            case "regs": return register(f);
            case "login": return login(f);
            case "profile": return resetPassword(f);
            case "userInfo": return userInfo(f);
            case "userInfoEdit": return userInfoEdit(f);
            case "uploadUserPic": return uploadUserPic(f);
            case "feedback": return feedback(f);
            case "addAsk": return addAsk(f);
            case "askList": return askList(f);
            case "ask": return ask(f);
            case "discuss": return discuss(f);
            case "reply": return reply(f);
            case "discussion": return discussion(f);
            case "caina": return caina(f);
            case "askme": return ok(page(newest(where("asks", "uid", f.get("uid")), "addtime"), f, "ask"));
            case "answer": return ok(page(newest(where("answers", "uid", f.get("uid")), "addtime"), f, "myAnswer"));
            case "adopt": return adopt(f);
            case "answerMe": return answerMe(f);
            case "news": return news(f);
            case "newsDetails": return newsDetails(f);
            case "classification": return classification();
            case "options": return options(f);
            case "ceshi": return ceshi(f);
            case "testList": return ok(page(newest(where("tests", "uid", f.get("uid")), "addtime"), f, "test"));
            case "testXq": return testDetails(f);
            case "testDel": return testDel(f);
            case "recharge": return recharge(f);
            case "leveUser": return leveUser(f);
            case "exchange": return exchange(f);
            case "information": return ok(page(newest(where("information", "uid", f.get("uid")), "addtime"), f, null));
            case "sysmes": return sysmes(f);
            case "updata": return ok(obj("verCode", str(version, "verCode"), "apkurl", base + "/files/" + str(version, "apk")));
            default: return null;
        }
    }

    // ---- users ----

    private JsonObject getCode(Map<String, String> f) {
        String mobile = val(f, "mobile");
        if (!mobile.matches("\\d{11}")) return fail("请输入正确的手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("短信验证码 " + mobile + ": " + code);
        return ok(obj("code", code));
    }

    private JsonObject register(Map<String, String> f) {
        String mobile = val(f, "mobile"), password = val(f, "password");
        if (!mobile.matches("\\d{11}")) return fail("请输入正确的手机号码");
        if (find("users", "mobile", mobile) != null) return fail("该手机号已注册");
        if (val(f, "code").isEmpty() || !val(f, "code").equals(codes.get(mobile))) return fail("验证码错误");
        if (password.length() < 6) return fail("密码不能少于6位");
        codes.remove(mobile);
        String uid = nextId("users");
        db.get("users").add(obj("uid", uid, "mobile", mobile, "password", password, "nickname", "用户" + mobile.substring(7),
                "head", "", "type", "0", "coin", "0", "available", "0.00", "frozen", "0.00", "begin", "", "end", "",
                "reg_time", now(), "login", "0", "last_login_time", ""));
        return ok(obj("uid", uid));
    }

    private JsonObject login(Map<String, String> f) {
        JsonObject u = find("users", "mobile", val(f, "mobile"));
        if (u == null || !str(u, "password").equals(val(f, "password"))) return fail("手机号或密码错误");
        u.addProperty("login", String.valueOf(toInt(str(u, "login"), 0) + 1));
        u.addProperty("last_login_time", now());
        return ok(obj("uid", str(u, "uid")));
    }

    private JsonObject resetPassword(Map<String, String> f) {
        String mobile = val(f, "mobile");
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) return fail("该手机号未注册");
        if (val(f, "code").isEmpty() || !val(f, "code").equals(codes.get(mobile))) return fail("验证码错误");
        if (val(f, "password").length() < 6) return fail("密码不能少于6位");
        codes.remove(mobile);
        u.addProperty("password", val(f, "password"));
        return ok(null);
    }

    private JsonObject userInfo(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("用户不存在");
        String uid = str(u, "uid");
        JsonObject b = copy(u);
        b.remove("password");
        int answers = 0, adopted = 0, asks = 0, adoptions = 0;
        for (JsonObject a : where("answers", "uid", uid)) {
            answers++;
            if ("1".equals(str(a, "adopt"))) adopted++;
        }
        for (JsonObject q : where("asks", "uid", uid)) {
            asks++;
            if ("2".equals(str(q, "states"))) adoptions++;
        }
        int score = answers * 2 + adopted * 10, level = score / 100 + 1;
        b.addProperty("answer", String.valueOf(answers));
        b.addProperty("badopt", String.valueOf(adopted));
        b.addProperty("adopt", String.valueOf(adoptions));
        b.addProperty("ask", String.valueOf(asks));
        b.addProperty("score", String.valueOf(score));
        b.add("lv", obj("id", String.valueOf(level), "num", String.valueOf(level),
                "max", String.valueOf(level * 100), "percen", String.valueOf(score % 100)));
        if (!isMember(u)) {
            b.addProperty("begin", "");
            b.addProperty("end", "");
        }
        return ok(b);
    }

    private JsonObject userInfoEdit(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("用户不存在");
        if (val(f, "nickname").trim().isEmpty()) return fail("昵称不能为空");
        u.addProperty("nickname", val(f, "nickname").trim());
        return ok(null);
    }

    private JsonObject uploadUserPic(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("用户不存在");
        if (val(f, "file").isEmpty()) return fail("请选择头像图片");
        u.addProperty("head", val(f, "file"));
        return ok(obj("uid", str(u, "uid"), "path", val(f, "file")));
    }

    private JsonObject feedback(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("请先登录");
        if (val(f, "content").trim().isEmpty()) return fail("反馈内容不能为空");
        db.get("feedback").add(obj("id", nextId("feedback"), "uid", str(u, "uid"), "content", val(f, "content"), "addtime", now()));
        return ok(null);
    }

    // ---- questions ----

    private JsonObject addAsk(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("请先登录");
        if (val(f, "gid").isEmpty() || val(f, "did").isEmpty()) return fail("请选择年级和学科");
        if (val(f, "content").trim().isEmpty() && val(f, "annex").isEmpty()) return fail("图片或者文字描述最少需要一种");
        String type = val(f, "type");
        BigDecimal rew = "2".equals(type) || "3".equals(type) ? amount(val(f, "rew")) : BigDecimal.ZERO;
        if (rew == null || rew.signum() < 0) return fail("悬赏数额不正确");
        if (rew.signum() == 0) type = "1";
        boolean cash = "3".equals(type);
        if (rew.signum() > 0) {
            if (dec(u, cash ? "available" : "coin").compareTo(rew) < 0) return fail(cash ? "余额不足，请先充值" : "无忧币不足");
            credit(u, cash, rew.negate());
            record(str(u, "uid"), cash, "1", rew, "提问悬赏");
        }
        String id = nextId("asks");
        db.get("asks").add(obj("id", id, "uid", str(u, "uid"), "gid", val(f, "gid"), "did", val(f, "did"), "type", type,
                "rew", rew.signum() == 0 ? "0" : show(rew, cash), "content", val(f, "content"), "annex", val(f, "annex"),
                "addtime", now(), "states", "1", "tuid", ""));
        return ok(obj("id", id));
    }

    private JsonObject askList(Map<String, String> f) {
        String type = val(f, "type"), gid = val(f, "gid"), did = val(f, "did");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : db.get("asks")) {
            if ((type.isEmpty() || "1".equals(type) || type.equals(str(q, "type")))
                    && (gid.isEmpty() || gid.equals(str(q, "gid"))) && (did.isEmpty() || did.equals(str(q, "did")))) {
                rows.add(q);
            }
        }
        return ok(page(newest(rows, "addtime"), f, "ask"));
    }

    private JsonObject ask(Map<String, String> f) {
        JsonObject q = find("asks", "id", val(f, "id"));
        if (q == null) return fail("问题不存在");
        JsonObject b = view("ask", q);
        JsonArray info = new JsonArray(), list = new JsonArray();
        for (JsonObject s : oldest(where("supplements", "pid", str(q, "id")))) info.add(s);
        for (JsonObject a : oldest(where("answers", "aid", str(q, "id")))) list.add(view("answer", a));
        b.add("info", info);
        b.add("list", list);
        return ok(b);
    }

    /** pid = a question: from its asker a supplement, from anyone else an answer. */
    private JsonObject discuss(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("请先登录");
        JsonObject q = find("asks", "id", val(f, "pid"));
        if (q == null) return fail("问题不存在");
        if (val(f, "content").trim().isEmpty() && val(f, "annex").isEmpty() && val(f, "sound").isEmpty()) return fail("内容不能为空");
        String uid = str(u, "uid");
        if (uid.equals(str(q, "uid"))) {
            String id = nextId("supplements");
            db.get("supplements").add(obj("id", id, "pid", str(q, "id"), "uid", uid, "content", val(f, "content"),
                    "annex", val(f, "annex"), "addtime", now()));
            return ok(obj("id", id));
        }
        String id = nextId("answers");
        db.get("answers").add(obj("id", id, "aid", str(q, "id"), "uid", uid, "content", val(f, "content"),
                "annex", val(f, "annex"), "sound", val(f, "sound"), "adopt", "0", "addtime", now()));
        return ok(obj("id", id));
    }

    /** pid = an answer: a post in its discussion. */
    private JsonObject reply(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("请先登录");
        JsonObject a = find("answers", "id", val(f, "pid"));
        if (a == null) return fail("回答不存在");
        if (val(f, "content").trim().isEmpty() && val(f, "annex").isEmpty() && val(f, "sound").isEmpty()) return fail("内容不能为空");
        String id = nextId("replies");
        db.get("replies").add(obj("id", id, "aid", str(a, "id"), "uid", str(u, "uid"), "content", val(f, "content"),
                "annex", val(f, "annex"), "sound", val(f, "sound"), "addtime", now()));
        return ok(obj("id", id));
    }

    private JsonObject discussion(Map<String, String> f) {
        JsonObject a = find("answers", "id", val(f, "pid"));
        if (a == null) return fail("回答不存在");
        JsonObject b = view("answer", a);
        b.add("info", view("ask", find("asks", "id", str(a, "aid"))));
        JsonArray list = new JsonArray();
        for (JsonObject r : oldest(where("replies", "aid", str(a, "id")))) list.add(withUser(copy(r), str(r, "uid")));
        b.add("list", list);
        return ok(b);
    }

    /** The asker adopts answer id: pays the reward to the answerer, with a record and a message. */
    private JsonObject caina(Map<String, String> f) {
        JsonObject a = find("answers", "id", val(f, "id"));
        if (a == null) return fail("回答不存在");
        JsonObject q = find("asks", "id", str(a, "aid"));
        if (!str(q, "uid").equals(val(f, "uid"))) return fail("只能采纳自己问题的回答");
        if ("2".equals(str(q, "states"))) return fail("该问题已经采纳过回答");
        a.addProperty("adopt", "1");
        q.addProperty("states", "2");
        q.addProperty("tuid", str(a, "uid"));
        String text = "您对问题“" + brief(str(q, "content")) + "”的回答已被采纳";
        BigDecimal rew = dec(q, "rew");
        JsonObject answerer = find("users", "uid", str(a, "uid"));
        if (answerer != null && rew.signum() > 0 && !"1".equals(str(q, "type"))) {
            boolean cash = "3".equals(str(q, "type"));
            credit(answerer, cash, rew);
            record(str(answerer, "uid"), cash, "2", rew, "回答被采纳，获得悬赏");
            text += "，获得悬赏" + show(rew, cash) + (cash ? "元" : "无忧币");
        }
        db.get("sysmes").add(obj("id", nextId("sysmes"), "uid", str(a, "uid"), "title", "回答被采纳",
                "content", text + "。", "addtime", now(), "type", "2"));
        return ok(null);
    }

    private JsonObject adopt(Map<String, String> f) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : where("answers", "uid", f.get("uid"))) if ("1".equals(str(a, "adopt"))) rows.add(a);
        return ok(page(newest(rows, "addtime"), f, "myAnswer"));
    }

    /** Answers to my questions: id and uid are the question's, aid is the answer's. */
    private JsonObject answerMe(Map<String, String> f) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : newest(db.get("answers"), "addtime")) {
            JsonObject q = find("asks", "id", str(a, "aid"));
            if (q != null && str(q, "uid").equals(val(f, "uid"))) {
                rows.add(withUser(obj("id", str(q, "id"), "uid", str(q, "uid"), "aid", str(a, "id"),
                        "addtime", str(a, "addtime"), "content", str(a, "content"), "annex", str(a, "annex"),
                        "sound", str(a, "sound"), "adopt", str(a, "adopt")), str(a, "uid")));
            }
        }
        return ok(page(rows, f, null));
    }

    // ---- discover: news and tests ----

    private JsonObject news(Map<String, String> f) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : db.get("news")) if (val(f, "pid").isEmpty() || val(f, "pid").equals(str(n, "pid"))) rows.add(n);
        return ok(page(newest(rows, "create_time"), f, "news"));
    }

    private JsonObject newsDetails(Map<String, String> f) {
        JsonObject n = find("news", "id", val(f, "id"));
        if (n == null) return fail("新闻不存在");
        return ok(obj("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"), "create_time", str(n, "create_time")));
    }

    private JsonObject classification() {
        JsonArray body = new JsonArray();
        for (JsonObject c : db.get("classes")) body.add(view("class", c));
        return ok(body);
    }

    private JsonObject options(Map<String, String> f) {
        JsonObject c = find("classes", "id", val(f, "id"));
        if (c == null) return fail("试题分类不存在");
        JsonObject b = view("class", c), list = new JsonObject();
        // a kind with no questions comes as null, as from a query that finds no rows
        for (String kind : new String[]{"pd", "xz"}) {
            list.add(kind, c.getAsJsonArray(kind).size() > 0 ? c.get(kind) : JsonNull.INSTANCE);
        }
        b.add("list", list);
        return ok(b);
    }

    /** content: the wrong answers [{tid, did = picked, aid = correct}]; 4 points per right answer. */
    private JsonObject ceshi(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("请先登录");
        JsonObject c = find("classes", "id", val(f, "id"));
        if (c == null) return fail("试题分类不存在");
        JsonArray sent;
        try {
            sent = new JsonParser().parse(val(f, "content").isEmpty() ? "[]" : val(f, "content")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("提交内容有误");
        }
        JsonArray wrong = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : sent) {
            JsonObject item = e.getAsJsonObject();
            JsonObject q = testQuestion(c, str(item, "tid"));
            if (q != null && !seen.contains(str(q, "id")) && !str(item, "did").equals(str(q, "answer"))) {
                seen.add(str(q, "id"));
                wrong.add(obj("tid", str(q, "id"), "did", str(item, "did"), "aid", str(q, "answer")));
            }
        }
        int total = c.getAsJsonArray("pd").size() + c.getAsJsonArray("xz").size();
        String score = String.valueOf((total - wrong.size()) * 4);
        JsonObject test = obj("id", nextId("tests"), "uid", str(u, "uid"), "cid", str(c, "id"), "title", str(c, "title"),
                "score", score, "addtime", now());
        test.add("content", wrong);
        db.get("tests").add(test);
        return ok(new JsonPrimitive(score));
    }

    private JsonObject testDetails(Map<String, String> f) {
        JsonObject t = find("tests", "id", val(f, "id"));
        if (t == null) return fail("测试记录不存在");
        JsonObject b = view("test", t), c = find("classes", "id", str(t, "cid"));
        b.addProperty("uid", str(t, "uid"));
        JsonArray content = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("content")) {
            JsonObject item = copy(e.getAsJsonObject()), q = testQuestion(c, str(item, "tid"));
            item.add("test", obj("title", str(q, "title"), "type", str(q, "type"), "choice1", str(q, "choice1"),
                    "choice2", str(q, "choice2"), "choice3", str(q, "choice3"), "choice4", str(q, "choice4")));
            content.add(item);
        }
        b.add("content", content);
        return ok(b);
    }

    private JsonObject testDel(Map<String, String> f) {
        JsonObject t = find("tests", "id", val(f, "id"));
        if (t == null) return fail("测试记录不存在");
        db.get("tests").remove(t);
        return ok(null);
    }

    // ---- money ----

    /** An order with a transaction number; nothing is credited until it is paid. */
    private JsonObject recharge(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("用户不存在");
        BigDecimal money = amount(val(f, "money"));
        if (money == null || money.signum() <= 0) return fail("请输入正确的充值金额");
        String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", db.get("orders").size() + 1);
        db.get("orders").add(obj("tn", tn, "uid", str(u, "uid"), "money", show(money, true), "addtime", now(), "paid", "0"));
        return ok(obj("tn", tn));
    }

    /** Membership: amount months (type m, 20 each) or years (type y, 240 each) from the balance. */
    private JsonObject leveUser(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("用户不存在");
        int n = toInt(val(f, "amount"), 0);
        boolean months = "m".equals(val(f, "type"));
        if (n <= 0 || !(months || "y".equals(val(f, "type")))) return fail("请输入开通时长");
        BigDecimal cost = (months ? MONTH_PRICE : YEAR_PRICE).multiply(new BigDecimal(n));
        if (dec(u, "available").compareTo(cost) < 0) return fail("2", "余额不足，请先充值");
        credit(u, true, cost.negate());
        boolean member = isMember(u);
        if (!member || !"0".equals(str(u, "end"))) {
            long from = member ? Long.parseLong(str(u, "end")) : Long.parseLong(now());
            if (!member) u.addProperty("begin", now());
            u.addProperty("end", String.valueOf(from + n * (months ? 30L : 365L) * 86400));
        }
        record(str(u, "uid"), true, "1", cost, "开通会员" + n + (months ? "个月" : "年"));
        return ok(null);
    }

    /** Balance (yuan) to coins, COINS_PER_YUAN coins a yuan. */
    private JsonObject exchange(Map<String, String> f) {
        JsonObject u = user(f);
        if (u == null) return fail("用户不存在");
        BigDecimal yuan = amount(val(f, "yuan"));
        if (yuan == null || yuan.signum() <= 0) return fail("请输入正确的兑换金额");
        if (dec(u, "available").compareTo(yuan) < 0) return fail("余额不足，请先充值");
        BigDecimal coins = yuan.multiply(COINS_PER_YUAN);
        credit(u, true, yuan.negate());
        credit(u, false, coins);
        record(str(u, "uid"), true, "3", yuan, "兑换无忧币" + show(coins, false) + "个");
        return ok(null);
    }

    private JsonObject sysmes(Map<String, String> f) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : db.get("sysmes")) if ("0".equals(str(m, "uid")) || str(m, "uid").equals(val(f, "uid"))) rows.add(m);
        return ok(page(newest(rows, "addtime"), f, null));
    }

    // ---- views: the fields each screen reads ----

    private JsonObject view(String kind, JsonObject row) {
        switch (kind) {
            case "ask": // a question with its asker and number of answers
                return withUser(copy(row), str(row, "uid"), "count", String.valueOf(where("answers", "aid", str(row, "id")).size()));
            case "answer": // an answer with its author and the size of its discussion
                return withUser(copy(row), str(row, "uid"), "count", String.valueOf(where("replies", "aid", str(row, "id")).size()));
            case "myAnswer": { // one of my answers with its question
                JsonObject b = copy(row);
                b.add("ask", view("ask", find("asks", "id", str(row, "aid"))));
                return b;
            }
            case "news":
                return obj("id", str(row, "id"), "title", str(row, "title"), "cover_id", str(row, "cover_id"), "create_time", str(row, "create_time"));
            case "class": {
                JsonObject b = copy(row);
                b.remove("pd");
                b.remove("xz");
                return b;
            }
            case "test":
                return obj("id", str(row, "id"), "title", str(row, "title"), "addtime", str(row, "addtime"), "score", str(row, "score"));
            default:
                return row;
        }
    }

    private JsonObject withUser(JsonObject b, String uid, String... more) {
        JsonObject u = find("users", "uid", uid);
        b.addProperty("nickname", str(u, "nickname"));
        b.addProperty("head", str(u, "head"));
        for (int i = 0; i + 1 < more.length; i += 2) b.addProperty(more[i], more[i + 1]);
        return b;
    }

    private JsonArray page(List<JsonObject> rows, Map<String, String> f, String kind) {
        int p = Math.max(1, toInt(val(f, "p"), 1)), n = Math.max(1, toInt(val(f, "listRows"), 10));
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * n; i < rows.size() && i < p * n; i++) out.add(kind == null ? rows.get(i) : view(kind, rows.get(i)));
        return out;
    }

    // ---- state helpers ----

    private JsonObject user(Map<String, String> f) {
        return find("users", "uid", val(f, "uid"));
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject row : db.get(table)) if (str(row, key).equals(value)) return row;
        return null;
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : db.get(table)) if (str(row, key).equals(value)) rows.add(row);
        return rows;
    }

    private JsonObject testQuestion(JsonObject c, String id) {
        for (String kind : new String[]{"pd", "xz"}) {
            for (JsonElement e : c.getAsJsonArray(kind)) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private String nextId(String table) {
        int id = lastId.get(table) + 1;
        lastId.put(table, id);
        return String.valueOf(id);
    }

    private boolean isMember(JsonObject u) {
        String end = str(u, "end");
        return !str(u, "begin").isEmpty() && ("0".equals(end) || toLong(end) > Long.parseLong(now()));
    }

    private void credit(JsonObject u, boolean cash, BigDecimal delta) {
        String key = cash ? "available" : "coin";
        u.addProperty(key, show(dec(u, key).add(delta), cash));
    }

    /** A spending record: type 1 spent, 2 gained, 3 exchanged; currency 1 yuan, 2 coins. */
    private void record(String uid, boolean cash, String type, BigDecimal num, String content) {
        String id = nextId("information");
        db.get("information").add(obj("id", id, "uid", uid, "currency", cash ? "1" : "2", "type", type,
                "num", show(num, cash), "content", content, "orderid", String.format("JL%08d", Integer.parseInt(id)), "addtime", now()));
    }

    // ---- plain helpers ----

    private static List<JsonObject> newest(List<JsonObject> rows, final String timeKey) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(toLong(str(b, timeKey)), toLong(str(a, timeKey)));
                return c != 0 ? c : Long.compare(toLong(str(b, "id")), toLong(str(a, "id")));
            }
        });
        return sorted;
    }

    private static List<JsonObject> oldest(List<JsonObject> rows) {
        List<JsonObject> sorted = newest(rows, "addtime");
        Collections.reverse(sorted);
        return sorted;
    }

    private static JsonObject ok(JsonElement body) {
        JsonObject o = fail("1", "成功");
        if (body != null) o.add("body", body);
        return o;
    }

    private static JsonObject fail(String msg) {
        return fail("0", msg);
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.add("head", obj("code", code, "msg", msg));
        return o;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject copy(JsonObject row) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String val(Map<String, String> f, String key) {
        return f.containsKey(key) ? f.get(key) : "";
    }

    private static String idKey(String table) {
        return "users".equals(table) ? "uid" : "id";
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A money amount as typed; empty is zero, anything unreadable null. */
    private static BigDecimal amount(String s) {
        try {
            return s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal dec(JsonObject o, String key) {
        BigDecimal d = amount(str(o, key));
        return d == null ? BigDecimal.ZERO : d;
    }

    /** Yuan with two decimals, coins without trailing zeros. */
    private static String show(BigDecimal d, boolean cash) {
        return cash ? d.setScale(2, RoundingMode.HALF_UP).toPlainString()
                : d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String brief(String content) {
        if (content.isEmpty()) return "图片提问";
        return content.length() > 15 ? content.substring(0, 15) + "…" : content;
    }

    // ---- HTTP ----

    /** Query, form and multipart fields in one map; a file part becomes the URL it is served at. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return f;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, UTF8), f);
        } else if (type.startsWith("multipart/")) {
            String delim = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
            String all = new String(body, LATIN1);
            int at = all.indexOf(delim);
            while (at >= 0 && !all.startsWith("--", at + delim.length())) {
                int start = all.indexOf("\r\n", at) + 2, next = all.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                String part = all.substring(start, next);
                int split = part.indexOf("\r\n\r\n");
                String headers = part.substring(0, split);
                byte[] data = part.substring(split + 4).getBytes(LATIN1);
                Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
                if (name.find()) {
                    if (file.find()) {
                        if (data.length > 0) f.put(name.group(1), save(file.group(1), data));
                    } else {
                        f.put(name.group(1), new String(data, UTF8));
                    }
                }
                at = next + 2;
            }
        }
        return f;
    }

    private static void parseForm(String s, Map<String, String> f) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private String save(String original, byte[] data) throws IOException {
        String name = uploads.incrementAndGet() + "_" + new File(original).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(files.resolve(name), data);
        return base + "/files/" + name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // no kept-alive sockets outlive a stopped server
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** The update file when the seed ships none: some 90 KB of text, enough to report download progress. */
    private static byte[] placeholderApk() {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 32 * 1024) sb.append("解题无忧更新包占位文件（测试用，不是真的安装包）\n");
        return sb.toString().getBytes(UTF8);
    }
}
