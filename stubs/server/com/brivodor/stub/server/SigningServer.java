// Stands in for the remote signing server (a test/example stand-in, not product code).
package com.brivodor.stub.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * A small signing server on 127.0.0.1. Every request is a POST of a JSON object to /m2/xxx; every
 * answer is HTTP 200 with a JSON object holding "errCode" ("0" on success) and "errMsg" plus the
 * endpoint's fields. State lives in memory and starts from a seed JSON.
 *
 * <h3>Seed JSON (see stubs/server/seed-example.json); every part is optional</h3>
 * <pre>
 * {
 *   "appPolicy": {"certPolicys": [{"algoPolicy": "SM2"|"RSA", "signType": "SIGN"|"AUTH",
 *                                  "certGenType": "COORDINATION", "usePINPolicy": "USE_PIN"|"NO_PIN"}]},
 *                                  // sent verbatim as "appPolicy" by m2/activate
 *   "users": [{"msspID": "...", "authCode": "activation code, usable once",
 *              "userName": "...", "idCardNum": "...", "idCardType": "...", "userPhone": "...",
 *              "state": "NORMAL"|"PIN_LOCKED", "lockTime": "seconds left, as a string",
 *              "orgName": "...", "licenseNo": "...", "createUserName": "...",   // enterprise users only
 *              "enterpriseName": "...",                                         // enterprise users only
 *              "seals": [{"imageID": "...", "name": "...", "image": "Base64 picture"}]}],
 *   "jobs": [{"signDataGroupId": "...", "msspID": "owner", "algoPolicy": "SM2"|"RSA",
 *             "signType": "SIGN"|"AUTH", "dataType": "DATA"|"BASE64", "memo": "...",
 *             "items": [{"signDataJobID": "...", "data": "...", "docuName": "..."}]}],
 *             // DATA: the UTF-8 bytes of data are signed; BASE64: the Base64-decoded bytes
 *   "documents": [{"docuID": "...", "docuPwd": "...", "docuURL": "...", "docuStatus": "...",
 *                  "location": "...", "persionSingImage": "..."}]
 * }
 * </pre>
 *
 * <h3>Error codes ("errCode")</h3>
 * <pre>
 * 0           success
 * 0x80000001  bad request: not POST, body not a JSON object, a field missing or malformed
 * 0x80000002  unknown path
 * 0x80000003  internal error
 * 0x80001001  unknown access token
 * 0x80001009  unknown or already used activation code (AUTHCODE_ERR)
 * 0x8000100D  no such user, or msspID/token do not match (NO_USER)
 * 0x80003001  unknown sign job (group or signDataJobID)
 * 0x80003002  bad or missing signature
 * 0x80003003  the user has no certificate for the job's algorithm and sign type
 * 0x8000300A  the sign job belongs to another user (NO_PERMISSION_SIGN)
 * 0x80004001  unknown seal image
 * 0x80004002  the user has no enterprise
 * 0x80004004  unknown document or wrong document password (USER_DOCUID_NOT_MATCH)
 * </pre>
 */
public final class SigningServer {
    public static final String OK = "0";
    public static final String BAD_REQUEST = "0x80000001";
    public static final String UNKNOWN_PATH = "0x80000002";
    public static final String INTERNAL_ERR = "0x80000003";
    public static final String BAD_ACCESS_TOKEN = "0x80001001";
    public static final String AUTHCODE_ERR = "0x80001009";
    public static final String NO_USER = "0x8000100D";
    public static final String UNKNOWN_JOB = "0x80003001";
    public static final String BAD_SIGNATURE = "0x80003002";
    public static final String NO_CERT = "0x80003003";
    public static final String NO_PERMISSION_SIGN = "0x8000300A";
    public static final String UNKNOWN_SEAL = "0x80004001";
    public static final String NO_ENTERPRISE = "0x80004002";
    public static final String USER_DOCUID_NOT_MATCH = "0x80004004";

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final ServerCa ca;

    private final JSONObject appPolicy;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();   // msspID -> seed user
    private final Map<String, String> authCodes = new HashMap<>();         // activation code -> msspID
    private final Map<String, String> tokens = new HashMap<>();            // msspID -> token from activation
    private final Map<String, String> accessTokens = new HashMap<>();      // access token -> msspID
    private final Map<String, Map<String, X509Certificate>> certs = new HashMap<>(); // msspID -> "ALGO_TYPE" -> cert
    private final Map<String, JSONObject> jobs = new HashMap<>();          // signDataGroupId -> job (seed or challenge)
    private final Map<String, JSONObject> documents = new HashMap<>();     // docuID -> document
    private final List<String[]> bindings = new ArrayList<>();             // {msspID, authId, uniqueNum}

    /** An error answer, thrown inside a handler and turned into JSON by {@link #dispatch}. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private SigningServer(int port, String seedJson) throws IOException {
        JSONObject seed = seedJson == null || seedJson.isBlank() ? new JSONObject() : JSON.parseObject(seedJson);
        appPolicy = seed.getJSONObject("appPolicy") != null ? seed.getJSONObject("appPolicy") : new JSONObject();
        for (JSONObject u : list(seed, "users")) {
            String mssp = required(u, "msspID", "seed user");
            users.put(mssp, u);
            if (!str(u, "authCode").isEmpty()) {
                authCodes.put(str(u, "authCode"), mssp);
            }
        }
        for (JSONObject j : list(seed, "jobs")) {
            jobs.put(required(j, "signDataGroupId", "seed job"), j);
        }
        for (JSONObject d : list(seed, "documents")) {
            documents.put(required(d, "docuID", "seed document"), d);
        }
        try {
            ca = new ServerCa(random);
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot make the server CAs", e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-signing-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) fed by the seed JSON (null = empty). */
    public static SigningServer start(int port, String seedJson) throws IOException {
        synchronized (SigningServer.class) {
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
        }
        SigningServer server = new SigningServer(port, seedJson);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The recorded m2/bindAuthIdToEntId calls, each {msspID, authId, uniqueNum}. */
    public synchronized List<String[]> bindings() {
        List<String[]> copy = new ArrayList<>();
        for (String[] b : bindings) {
            copy.add(b.clone());
        }
        return copy;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) {
        JSONObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // the raw request target: "//m2/x" would otherwise read as authority "m2" + path "/x"
            String target = ex.getRequestURI().toString().replaceFirst("[?#].*$", "");
            answer = dispatch(ex.getRequestMethod(), target, body);
        } catch (Throwable t) {
            answer = error(INTERNAL_ERR, String.valueOf(t));
        }
        try {
            byte[] out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject dispatch(String method, String path, String body) {
        try {
            if (!"POST".equalsIgnoreCase(method)) {
                throw new ApiError(BAD_REQUEST, "only POST is served");
            }
            JSONObject req;
            try {
                req = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
            } catch (RuntimeException e) {
                throw new ApiError(BAD_REQUEST, "body is not a JSON object");
            }
            if (req == null) {
                req = new JSONObject();
            }
            String name = path == null ? "" : path.replaceFirst("^/+", "").toLowerCase(Locale.ROOT);
            JSONObject fields = switch (name) {
                case "m2/activate" -> activate(req);
                case "m2/requestcert" -> requestCert(req);
                case "m2/findback" -> findBack(req);
                case "m2/getaccesstoken" -> getAccessToken(req);
                case "m2/getuserkeystate" -> getUserKeyState(req);
                case "m2/signinit" -> signInit(req);
                case "m2/signdatafinish" -> signDataFinish(req);
                case "m2/bindauthidtoentid" -> bindAuthIdToEntId(req);
                case "m2/reqchallengesign" -> reqChallengeSign(req);
                case "m2/batchsigninit" -> batchSignInit(req);
                case "m2/batchsigndatafinish" -> batchSignDataFinish(req);
                case "m2/getenterpriseseal" -> getEnterpriseSeal(req);
                case "m2/getenterprisesealimage" -> getEnterpriseSealImage(req);
                case "m2/getdocuinfo" -> getDocuInfo(req);
                default -> throw new ApiError(UNKNOWN_PATH, "unknown path " + path);
            };
            JSONObject answer = new JSONObject(true);
            answer.put("errCode", OK);
            answer.put("errMsg", "success");
            answer.putAll(fields);
            return answer;
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            return error(INTERNAL_ERR, String.valueOf(e));
        }
    }

    private static JSONObject error(String code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("errCode", code);
        answer.put("errMsg", message);
        return answer;
    }

    // ---------------------------------------------------------------- registration

    private JSONObject activate(JSONObject req) throws ApiError {
        String mssp = authCodes.remove(str(req, "authCode"));
        if (mssp == null) {
            throw new ApiError(AUTHCODE_ERR, "unknown or already used activation code");
        }
        // a new activation replaces the earlier token, access tokens and certificates
        certs.remove(mssp);
        accessTokens.values().removeIf(mssp::equals);
        String token = fresh();
        tokens.put(mssp, token);
        JSONObject u = users.get(mssp);
        JSONObject r = new JSONObject(true);
        r.put("msspID", mssp);
        r.put("token", token);
        r.put("userName", str(u, "userName"));
        r.put("idCardNum", str(u, "idCardNum"));
        r.put("userPhone", str(u, "userPhone"));
        r.put("appPolicy", appPolicy);
        return r;
    }

    private JSONObject requestCert(JSONObject req) throws ApiError {
        String mssp = userByToken(req);
        JSONArray wanted = req.getJSONArray("certs");
        if (wanted == null || wanted.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "certs is missing");
        }
        String commonName = str(users.get(mssp), "userName");
        Map<String, X509Certificate> issued = new HashMap<>();
        JSONArray out = new JSONArray();
        for (int i = 0; i < wanted.size(); i++) {
            JSONObject c = wanted.getJSONObject(i);
            String algo = algo(need(c, "algoPolicy"));
            String signType = need(c, "signType").toUpperCase(Locale.ROOT);
            byte[] spki = base64(need(c, "publicKey"), BAD_REQUEST, "publicKey is not Base64");
            X509Certificate cert;
            try {
                cert = ca.issue(algo, commonName, spki);
            } catch (IllegalArgumentException e) {
                throw new ApiError(BAD_REQUEST, e.getMessage());
            } catch (GeneralSecurityException | IOException e) {
                throw new ApiError(INTERNAL_ERR, "cannot issue certificate: " + e);
            }
            issued.put(algo + "_" + signType, cert);
            JSONObject o = new JSONObject(true);
            o.put("algoPolicy", c.getString("algoPolicy"));
            o.put("signType", c.getString("signType"));
            try {
                o.put("cert", Base64.getEncoder().encodeToString(cert.getEncoded()));
            } catch (GeneralSecurityException e) {
                throw new ApiError(INTERNAL_ERR, "cannot encode certificate: " + e);
            }
            out.add(o);
        }
        certs.computeIfAbsent(mssp, k -> new HashMap<>()).putAll(issued);
        return obj("certs", out);
    }

    private JSONObject findBack(JSONObject req) throws ApiError {
        boolean enterprise = !str(req, "orgName").isEmpty();
        for (Map.Entry<String, JSONObject> e : users.entrySet()) {
            JSONObject u = e.getValue();
            boolean match = enterprise
                    ? same(req, u, "orgName") && same(req, u, "licenseNo") && same(req, u, "createUserName")
                    : same(req, u, "userName") && same(req, u, "idCardNum")
                            && (str(u, "idCardType").isEmpty() || str(req, "idCardType").isEmpty()
                                || str(u, "idCardType").equals(str(req, "idCardType")));
            if (match) {
                String code = fresh();
                authCodes.put(code, e.getKey());
                return obj("authCode", code);
            }
        }
        throw new ApiError(NO_USER, "no such user");
    }

    private JSONObject getAccessToken(JSONObject req) throws ApiError {
        String mssp = userByToken(req);
        String accessToken = fresh();
        accessTokens.put(accessToken, mssp);
        return obj("accessToken", accessToken);
    }

    private JSONObject getUserKeyState(JSONObject req) throws ApiError {
        JSONObject u = users.get(userByAccessToken(req));
        JSONObject r = new JSONObject(true);
        r.put("state", str(u, "state").isEmpty() ? "NORMAL" : str(u, "state"));
        r.put("lockTime", str(u, "lockTime").isEmpty() ? "0" : str(u, "lockTime"));
        return r;
    }

    // ---------------------------------------------------------------- signing

    private JSONObject signInit(JSONObject req) throws ApiError {
        String mssp = userByAccessToken(req);
        return jobView(ownedJob(mssp, str(req, "signDataGroupId")));
    }

    private JSONObject signDataFinish(JSONObject req) throws ApiError {
        String mssp = userByAccessToken(req);
        JSONObject job = ownedJob(mssp, str(req, "signDataGroupId"));
        Map<String, String> signatures = new HashMap<>();
        for (JSONObject s : list(req, "signDataInfos")) {
            String id = str(s, "signDataJobID");
            item(job, id); // unknown job item -> error
            signatures.put(id, str(s, "signature"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : list(job, "items")) {
            String id = str(item, "signDataJobID");
            String signature = signatures.get(id);
            verify(mssp, job, item, signature);
            JSONObject o = new JSONObject(true);
            o.put("signDataJobID", id);
            o.put("signature", signature);
            o.put("errCode", OK);
            o.put("businessId", fresh());
            out.add(o);
        }
        JSONObject r = new JSONObject(true);
        r.put("signDataGroupId", job.getString("signDataGroupId"));
        r.put("signDataInfos", out);
        return r;
    }

    private JSONObject bindAuthIdToEntId(JSONObject req) throws ApiError {
        String mssp = userByAccessToken(req);
        bindings.add(new String[] {mssp, str(req, "authId"), str(req, "uniqueNum")});
        return new JSONObject();
    }

    private JSONObject reqChallengeSign(JSONObject req) throws ApiError {
        String mssp = userByAccessToken(req);
        String algo = algo(need(req, "algoPolicy"));
        byte[] challenge = new byte[32];
        random.nextBytes(challenge);
        JSONObject item = new JSONObject(true);
        item.put("signDataJobID", "CHJ-" + fresh());
        item.put("data", Base64.getEncoder().encodeToString(challenge));
        item.put("docuName", "challenge");
        JSONObject job = new JSONObject(true);
        job.put("signDataGroupId", "CHG-" + fresh());
        job.put("msspID", mssp);
        job.put("algoPolicy", algo);
        job.put("signType", need(req, "signType").toUpperCase(Locale.ROOT));
        job.put("dataType", "BASE64");
        job.put("memo", str(req, "memo"));
        JSONArray items = new JSONArray();
        items.add(item);
        job.put("items", items);
        jobs.put(job.getString("signDataGroupId"), job);
        return jobView(job);
    }

    private JSONObject batchSignInit(JSONObject req) throws ApiError {
        String mssp = userByAccessToken(req);
        JSONArray ids = req.getJSONArray("signDataGroupIdList");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "signDataGroupIdList is missing");
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject job = ownedJob(mssp, ids.getString(i));
            List<JSONObject> items = list(job, "items");
            if (items.isEmpty()) {
                throw new ApiError(UNKNOWN_JOB, "sign job group has no items: " + ids.getString(i));
            }
            JSONObject o = new JSONObject(true);
            o.put("signDataGroupId", job.getString("signDataGroupId"));
            o.put("algoPolicy", job.getString("algoPolicy"));
            o.put("signType", job.getString("signType"));
            o.put("dataType", job.getString("dataType"));
            o.put("signDataInfo", itemView(items.get(0)));
            out.add(o);
        }
        return obj("batchUserSignDataGroupInitList", out);
    }

    private JSONObject batchSignDataFinish(JSONObject req) throws ApiError {
        String mssp = userByAccessToken(req);
        List<JSONObject> finished = list(req, "signDataFinishList");
        if (finished.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "signDataFinishList is missing");
        }
        for (JSONObject f : finished) {
            JSONObject job = ownedJob(mssp, str(f, "signDataGroupId"));
            JSONObject detail = f.getJSONObject("clientSignDataDetail");
            if (detail == null) {
                throw new ApiError(BAD_SIGNATURE, "missing clientSignDataDetail for " + str(f, "signDataGroupId"));
            }
            verify(mssp, job, item(job, str(detail, "signDataJobID")), str(detail, "signature"));
        }
        return new JSONObject();
    }

    /** The job of that group, if it belongs to mssp. */
    private JSONObject ownedJob(String mssp, String groupId) throws ApiError {
        JSONObject job = jobs.get(groupId);
        if (job == null) {
            throw new ApiError(UNKNOWN_JOB, "unknown sign job group: " + groupId);
        }
        if (!mssp.equals(str(job, "msspID"))) {
            throw new ApiError(NO_PERMISSION_SIGN, "sign job group belongs to another user: " + groupId);
        }
        return job;
    }

    private JSONObject item(JSONObject job, String signDataJobID) throws ApiError {
        for (JSONObject item : list(job, "items")) {
            if (str(item, "signDataJobID").equals(signDataJobID)) {
                return item;
            }
        }
        throw new ApiError(UNKNOWN_JOB, "unknown sign job: " + signDataJobID);
    }

    /** Checks a Base64 signature over the item's data with the user's certificate for the job. */
    private void verify(String mssp, JSONObject job, JSONObject item, String signature) throws ApiError {
        String id = str(item, "signDataJobID");
        if (signature == null || signature.isEmpty()) {
            throw new ApiError(BAD_SIGNATURE, "missing signature for " + id);
        }
        String algo = algo(str(job, "algoPolicy"));
        String signType = str(job, "signType").toUpperCase(Locale.ROOT);
        X509Certificate cert = certs.getOrDefault(mssp, Map.of()).get(algo + "_" + signType);
        if (cert == null) {
            throw new ApiError(NO_CERT, "user has no " + algo + " " + signType + " certificate");
        }
        byte[] data = "BASE64".equalsIgnoreCase(str(job, "dataType"))
                ? base64(str(item, "data"), INTERNAL_ERR, "job data is not Base64: " + id)
                : str(item, "data").getBytes(StandardCharsets.UTF_8);
        byte[] sig = base64(signature, BAD_SIGNATURE, "signature is not Base64: " + id);
        if (!ca.verify(algo, cert, data, sig)) {
            throw new ApiError(BAD_SIGNATURE, "signature does not verify: " + id);
        }
    }

    private static JSONObject jobView(JSONObject job) {
        JSONObject r = new JSONObject(true);
        r.put("signDataGroupId", job.getString("signDataGroupId"));
        r.put("algoPolicy", job.getString("algoPolicy"));
        r.put("signType", job.getString("signType"));
        r.put("dataType", job.getString("dataType"));
        r.put("memo", job.getString("memo"));
        JSONArray infos = new JSONArray();
        for (JSONObject item : list(job, "items")) {
            infos.add(itemView(item));
        }
        r.put("signDataInfos", infos);
        return r;
    }

    private static JSONObject itemView(JSONObject item) {
        JSONObject o = new JSONObject(true);
        o.put("signDataJobID", item.getString("signDataJobID"));
        o.put("data", item.getString("data"));
        o.put("docuName", item.getString("docuName"));
        return o;
    }

    // ---------------------------------------------------------------- seals and documents

    private JSONObject getEnterpriseSeal(JSONObject req) throws ApiError {
        JSONObject u = users.get(userByAccessToken(req));
        if (str(u, "enterpriseName").isEmpty()) {
            throw new ApiError(NO_ENTERPRISE, "user has no enterprise");
        }
        JSONArray seals = new JSONArray();
        for (JSONObject s : list(u, "seals")) {
            JSONObject o = new JSONObject(true);
            o.put("imageID", s.getString("imageID"));
            o.put("name", s.getString("name"));
            seals.add(o);
        }
        JSONObject r = new JSONObject(true);
        r.put("name", u.getString("enterpriseName"));
        r.put("enterpriseSeal", seals);
        return r;
    }

    private JSONObject getEnterpriseSealImage(JSONObject req) throws ApiError {
        JSONObject u = users.get(userByAccessToken(req));
        String imageID = str(req, "imageID");
        for (JSONObject s : list(u, "seals")) {
            if (str(s, "imageID").equals(imageID)) {
                return obj("image", str(s, "image"));
            }
        }
        throw new ApiError(UNKNOWN_SEAL, "unknown seal image: " + imageID);
    }

    private JSONObject getDocuInfo(JSONObject req) throws ApiError {
        JSONObject d = documents.get(str(req, "docuID"));
        if (d == null || !str(d, "docuPwd").equals(str(req, "docuPwd"))) {
            throw new ApiError(USER_DOCUID_NOT_MATCH, "unknown document or wrong password");
        }
        JSONObject r = new JSONObject(true);
        for (String k : new String[] {"docuURL", "docuStatus", "location", "persionSingImage"}) {
            r.put(k, d.get(k));
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /** msspID of a request carrying msspID + token from activation. */
    private String userByToken(JSONObject req) throws ApiError {
        String mssp = str(req, "msspID");
        String token = str(req, "token");
        if (!users.containsKey(mssp) || token.isEmpty() || !token.equals(tokens.get(mssp))) {
            throw new ApiError(NO_USER, "no such user or wrong token");
        }
        return mssp;
    }

    /** msspID of a request carrying an accessToken. */
    private String userByAccessToken(JSONObject req) throws ApiError {
        String mssp = accessTokens.get(str(req, "accessToken"));
        if (mssp == null) {
            throw new ApiError(BAD_ACCESS_TOKEN, "unknown access token");
        }
        return mssp;
    }

    /** "SM2" for SM2 / SM3WITHSM2, "RSA" for RSA / SHA256WITHRSA, any case. */
    private static String algo(String name) throws ApiError {
        String n = name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
        if (n.equals("SM2") || n.equals("SM3WITHSM2")) {
            return "SM2";
        }
        if (n.equals("RSA") || n.equals("SHA256WITHRSA")) {
            return "RSA";
        }
        throw new ApiError(BAD_REQUEST, "unknown algorithm: " + name);
    }

    private static byte[] base64(String text, String code, String message) throws ApiError {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new ApiError(code, message);
        }
    }

    private String fresh() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    /** The objects of an array field; empty when missing. */
    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.getJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) instanceof Map) {
                    out.add(a.getJSONObject(i));
                }
            }
        }
        return out;
    }

    /** A string field; "" when missing. */
    private static String str(JSONObject o, String key) {
        String s = o == null ? null : o.getString(key);
        return s == null ? "" : s;
    }

    private static String need(JSONObject o, String key) throws ApiError {
        String s = str(o, key);
        if (s.isEmpty()) {
            throw new ApiError(BAD_REQUEST, key + " is missing");
        }
        return s;
    }

    private static boolean same(JSONObject req, JSONObject user, String key) {
        String v = str(req, key);
        return !v.isEmpty() && v.equals(str(user, key));
    }

    private static String required(JSONObject o, String key, String what) {
        String s = str(o, key);
        if (s.isEmpty()) {
            throw new IllegalArgumentException(what + " without " + key + ": " + o);
        }
        return s;
    }
}
