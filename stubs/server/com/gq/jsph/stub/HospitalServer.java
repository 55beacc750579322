/*
 * Replacement for the hospital server, which cannot be had here: a small HTTP server that answers
 * every path the app requests, in the shapes its handlers and parsers read, computing each answer
 * from the files of its data folder (stubs/data) and the request. Passwords are compared in the
 * app's own DES form (component.DES). Changes (a new password) live in memory until it stops.
 *
 * Start: java ... com.gq.jsph.stub.HospitalServer <port> <data folder>
 */
package com.gq.jsph.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gq.jsph.mobile.manager.component.DES;
import com.gq.jsph.mobile.manager.util.IOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class HospitalServer {

    /** Notices per page of GetBordInfo.do. */
    static final int NOTICE_PAGE_SIZE = 5;

    private final File mData;
    private final HttpServer mServer;
    private final Map<String, String[]> mUsers = new LinkedHashMap<String, String[]>();
    private final Map<String, String> mPasswords = new ConcurrentHashMap<String, String>();
    /** Requests are answered on a pool, many clients at once, as the hospital server does. */
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Properties mVersion = new Properties();
    private volatile boolean mOffline;
    private final AtomicInteger mRequests = new AtomicInteger();

    public HospitalServer(int port, File data) throws Exception {
        mData = data;
        reset();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mPool);
        mServer.start();
    }

    /** While offline, every request is answered 503, as by a server under maintenance. */
    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    /** How many requests it has taken up while online, counted before it answers them. */
    public int requests() {
        return mRequests.get();
    }

    /** Reads the users and the version from the data folder again, dropping all changes. */
    public synchronized void reset() throws Exception {
        mOffline = false;
        mUsers.clear();
        for (String[] user : rows("users.tsv")) {
            mUsers.put(user[0], user);
            mPasswords.put(user[0], DES.encryptDES(user[1]));
        }
        Reader reader = Files.newBufferedReader(new File(mData, "version.properties").toPath(), StandardCharsets.UTF_8);
        mVersion.load(reader);
        reader.close();
    }

    public static void main(String[] args) throws Exception {
        HospitalServer server = new HospitalServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Hospital server replacement at " + server.getAddress());
    }

    /** The base address, as the app's server setting takes it. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdown();
    }

    /** Sets a value of version.properties for the running server. */
    public void setVersion(String key, String value) {
        mVersion.setProperty(key, value);
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(mData, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (mOffline) {
            send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        mRequests.incrementAndGet();
        try {
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            p.putAll(body(ex.getRequestBody()));
            // Decoded as a path: %20 is a space, while '+' stays itself.
            String decoded = ex.getRequestURI().getPath();
            String name = decoded.substring(decoded.lastIndexOf('/') + 1);
            if (path.startsWith("/oafile/")) {
                file(ex, new File(new File(mData, "files"), name));
            } else if (path.startsWith("/oapicture/")) {
                file(ex, new File(new File(mData, "pictures"), name));
            } else if (path.startsWith("/apk/")) {
                file(ex, new File(mData, name));
            } else {
                String text = answer(path.substring(1), p);
                reply(ex, text, text.startsWith("{") ? "application/json" : text.startsWith("<") ? "text/xml" : "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "DoctorAccountLoginForMobile.do": return login(p);
            case "ChangeDoctorPassword.do": return changePassword(p);
            case "CheckUpgrade.do": return checkUpgrade(p);
            case "GetOutpatientDeptList.do": return depts("out");
            case "GetHospitalizationList.do": return depts("in");
            case "GetOutpatientWorkLoad.do":
                return xml("0", workload("out", p.get("DeptID"), p.get("BeginTime"), p.get("EndTime")));
            case "GetHospitalizationWorkLoad.do":
                return xml("0", workload("in", p.get("DeptID"), p.get("DateTime"), p.get("DateTime")));
            case "GetDurgsRatio.do":
            case "GetFinancialIncome.do":
            case "GetHospitalWork.do": return stats(path.replace(".do", ""), p);
            case "GetBordInfo.do": return notices(p);
            case "DownLoadOAFile.do": return getAddress() + p.get("AttUrl");
            case "GetHomePictures.do": return pictures();
            case "GetEmpModifyTime.do": return modifyTime("staff.json");
            case "GetOrgModifyTime.do": return modifyTime("orgs.json");
            case "GetEmpList.do": return page("staff.json", p);
            case "GetOrgContactList.do": return page("orgs.json", p);
            default: throw new IllegalArgumentException("unknown path " + path);
        }
    }

    // ---- accounts ----

    private String login(Map<String, String> p) {
        String id = p.get("DoctorID");
        String password = p.get("Password");
        if (isEmpty(id) || isEmpty(password)) {
            return error("10011");
        }
        String[] user = mUsers.get(id);
        if (user == null || !password.equals(mPasswords.get(id))) {
            return error("11012");
        }
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("DoctorName", user[2]);
        tags.put("Permissions", user[3]);
        tags.put("IsNeedChangePwd", user[4]);
        return xml("0", tags);
    }

    private synchronized String changePassword(Map<String, String> p) {
        String id = p.get("UserName");
        String[] user = mUsers.get(id);
        if (user == null || isEmpty(p.get("NewPassword")) || !p.get("Password").equals(mPasswords.get(id))) {
            return error("11006");
        }
        mPasswords.put(id, p.get("NewPassword"));
        user[4] = "0";
        return xml("0", new LinkedHashMap<String, String>());
    }

    // ---- update ----

    private String checkUpgrade(Map<String, String> p) {
        int current = Integer.parseInt(p.get("CurrentVersion"));
        String needed = current >= Integer.parseInt(mVersion.getProperty("latestVersionCode")) ? "0"
                : current < Integer.parseInt(mVersion.getProperty("minVersionCode")) ? "2" : "1";
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("IsUpdateNeeded", needed);
        tags.put("LatestVersion", mVersion.getProperty("latestVersion"));
        tags.put("LatestVersionUrl", getAddress() + "apk/" + mVersion.getProperty("apk"));
        tags.put("UpdateDescription", mVersion.getProperty("description"));
        return xml("0", tags);
    }

    // ---- workload and statistics ----

    private String depts(String kind) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] d : rows("depts.tsv")) {
            if (d[0].equals(kind)) {
                sb.append("<Dept><DeptID>").append(d[1]).append("</DeptID><DeptName>").append(esc(d[2]))
                        .append("</DeptName><startTime>").append(d[3]).append("</startTime><endTime>")
                        .append(d[4]).append("</endTime></Dept>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><ResultCode>0</ResultCode>" + sb + "</Root>";
    }

    /** The figures of a department summed over the days from begin to end. */
    private Map<String, String> workload(String kind, String dept, String begin, String end) throws IOException {
        Map<String, Long> sums = new LinkedHashMap<String, Long>();
        for (String[] row : rows("workload.tsv")) {
            if (row[0].equals(kind) && row[1].equals(dept) && row[2].compareTo(begin) >= 0 && row[2].compareTo(end) <= 0) {
                for (String figure : row[3].split(";")) {
                    String[] kv = figure.split("=");
                    Long sum = sums.get(kv[0]);
                    sums.put(kv[0], (sum == null ? 0 : sum) + Long.parseLong(kv[1]));
                }
            }
        }
        Map<String, String> tags = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Long> e : sums.entrySet()) {
            tags.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return tags;
    }

    private String stats(String path, Map<String, String> p) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date begin = f.parse(p.get("BeginTime"));
        Date end = f.parse(isEmpty(p.get("EndTime")) ? p.get("BeginTime") : p.get("EndTime"));
        if (begin.after(end)) {
            return error("11003");
        }
        int days = (int) ((end.getTime() - begin.getTime()) / 86400000L) + 1;
        // The rows of this figure: its unit row (with the scale its rate is answered in) and its days.
        String unit = "";
        double scale = 1;
        List<String[]> dayRows = new ArrayList<String[]>();
        for (String[] row : rows("stats.tsv")) {
            if (row[0].equals(path) && row[1].equals(p.get("Index"))) {
                if (row[2].equals("unit")) {
                    unit = row[3];
                    scale = row.length > 4 ? Double.parseDouble(row[4]) : 1;
                } else {
                    dayRows.add(row);
                }
            }
        }
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("PNum", figure(dayRows, begin, end, scale));
        tags.put("HBNum", figure(dayRows, shift(begin, Calendar.DATE, -days), shift(end, Calendar.DATE, -days), scale));
        tags.put("TBNum", figure(dayRows, shift(begin, Calendar.YEAR, -1), shift(end, Calendar.YEAR, -1), scale));
        tags.put("Unit", unit);
        return xml("0", tags);
    }

    private static Date shift(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    /** sum(amount), or sum(amount)/sum(base) where rows have a base, times scale; empty when no day has data. */
    private static String figure(List<String[]> dayRows, Date begin, Date end, double scale) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        double amount = 0;
        double base = 0;
        boolean found = false;
        for (String[] row : dayRows) {
            Date day = f.parse(row[2]);
            if (!day.before(begin) && !day.after(end)) {
                found = true;
                amount += Double.parseDouble(row[3]);
                base += row.length > 4 ? Double.parseDouble(row[4]) : 0;
            }
        }
        if (!found) {
            return "";
        }
        double value = amount * scale / (base > 0 ? base : 1);
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.4f", value);
    }

    // ---- notices and attachments ----

    private String notices(Map<String, String> p) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>");
        if (mUsers.containsKey(p.get("LoginID"))) {
            List<String[]> all = rows("notices.tsv");
            int first = (Integer.parseInt(p.get("Page")) - 1) * NOTICE_PAGE_SIZE;
            String[] tags = { "title", "empname", "cdate", "cdepname", "content", "attfile", "attUrl" };
            for (int i = Math.max(first, 0); i < Math.min(first + NOTICE_PAGE_SIZE, all.size()); i++) {
                sb.append("<record>");
                for (int t = 0; t < tags.length; t++) {
                    sb.append('<').append(tags[t]).append('>').append(esc(all.get(i)[t])).append("</").append(tags[t]).append('>');
                }
                sb.append("</record>");
            }
        }
        return sb.append("</Root>").toString();
    }

    private String pictures() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><resultCode>0</resultCode>");
        for (String[] row : rows("pictures.tsv")) {
            sb.append("<PictureInfo><PictureIndex>").append(row[0]).append("</PictureIndex><PicturePath>")
                    .append(getAddress()).append("oapicture/").append(row[1]).append("</PicturePath></PictureInfo>");
        }
        return sb.append("</Root>").toString();
    }

    // ---- contacts ----

    private JsonObject json(String file) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(mData, file).toPath()), StandardCharsets.UTF_8),
                JsonObject.class);
    }

    private String modifyTime(String file) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("ModifyTime", json(file).get("ModifyTime"));
        return reply.toString();
    }

    /** A page of rows. */
    private String page(String file, Map<String, String> p) throws IOException {
        JsonArray all = json(file).getAsJsonArray("rows");
        int rows = Integer.parseInt(p.get("Rows"));
        int page = Integer.parseInt(p.get("Page"));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < Math.min(page * rows, all.size()); i++) {
            JsonElement row = all.get(i);
            slice.add(row);
        }
        return "{\"Page\":" + page + ",\"Total\":" + (all.size() + rows - 1) / rows + ",\"Records\":" + rows
                + ",\"rows\":" + slice + "}";
    }

    // ---- protocol ----

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String xml(String resultCode, Map<String, String> tags) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><ResultCode>")
                .append(resultCode).append("</ResultCode>");
        for (Map.Entry<String, String> e : tags.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        return sb.append("</Root>").toString();
    }

    private static String error(String code) {
        Map<String, String> tags = new LinkedHashMap<String, String>();
        tags.put("errorCode", code);
        return xml("1", tags);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** The child elements of an XML request body, by name. */
    private static Map<String, String> body(InputStream in) throws Exception {
        byte[] bytes = readAll(in);
        Map<String, String> p = new HashMap<String, String>();
        if (bytes.length > 0 && bytes[0] == '<') {
            // The app declares GBK but sends ASCII with numeric references; read it as such.
            String text = new String(bytes, StandardCharsets.ISO_8859_1).replaceFirst("encoding='[^']*'", "encoding='ISO-8859-1'");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1))))
                    .getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    p.put(n.getNodeName(), n.getTextContent());
                }
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copyStream(in, out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String text, String type) throws IOException {
        send(ex, 200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
