// Stands in for the seal platform's server, the update server and the e-signature cloud:
// one HTTP server (okhttp's mockwebserver with its own dispatcher) on 127.0.0.1 and a free port.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves the seal platform, the e-signature cloud and the update check from one MockWebServer,
 * with this class as its dispatcher: dispatch routes each request by path to the platform,
 * WebSocket, e-signature or update handler and turns any exception into a 500 whose body is the
 * exception text. Tests seed the shared maps through the public methods (accounts, seals, files,
 * approvals, apps, users, sign seals, sign requests, certificates) and read back what the app sent
 * through uploads, useReports, pushed and updateChecks. start must run before url, pageUrls,
 * addFile and any upload, because each of them builds URLs from the url field. Platform calls
 * other than login, gesture check, file download and photo upload need a "token" header issued by
 * addAccount or the gesture check; e-signature calls need a known appId and a matching SHA-256
 * sign. Approval decisions made by approve or refuse reach only the WebSockets that are open for
 * that use id.
 */
public class StandInServer extends Dispatcher {

    // paths the page hands over in paramObj (the page is absent, so these are this server's own)
    public static final String UPLOAD_PHOTO = "/azt-seal-wisdom/api/seal/use/uploadPhoto";
    public static final String UPLOAD_PHOTO_URL = "/azt-seal-wisdom/api/seal/use/uploadPhotoUrl";
    public static final String UPLOAD_VIDEO = "/azt-seal-wisdom/api/seal/use/uploadVideo";
    public static final String UPDATE_COUNT = "/azt-seal-wisdom/api/seal/use/updateSealCount";
    public static final String WEB_SOCKET = "/azt-seal-wisdom/websocket/";
    static final String FILES = "/azt-file/file/downloadFileV2";
    /** Root of the e-signature cloud's API (the server URL the app registers with the SDK is url() + "/yxd"). */
    static final String ESIGN = "/yxd/api/";

    // the request key and IV of utils.update.AES (getUpdateInfo encrypts with them)
    static final String UPDATE_KEY = "PLACEHOLDER_KEY_";
    static final String UPDATE_IV = "PLACEHOLDER_IV__";

    private static final Provider BC = new BouncyCastleProvider();
    private final Gson gson = new Gson();
    private MockWebServer server;
    private String url;

    // platform
    final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();   // loginName -> {gesturePassword, lock, permissions}
    final Map<String, String> tokens = new ConcurrentHashMap<>();         // token -> loginName
    final Map<String, JsonObject> seals = new ConcurrentHashMap<>();      // sealId -> SealBean.SealData fields
    final Map<String, byte[]> files = new ConcurrentHashMap<>();          // fileId -> bytes
    final List<JsonObject> uploads = new CopyOnWriteArrayList<>();        // what was uploaded, with its fileId
    final List<JsonObject> useReports = new CopyOnWriteArrayList<>();     // seal-use counts sent
    final Map<String, String> approvals = new ConcurrentHashMap<>();      // id -> none|waiting|approved|refused
    final Map<String, List<WebSocket>> sockets = new ConcurrentHashMap<>();
    // e-signature cloud
    final Map<String, String> apps = new ConcurrentHashMap<>();           // appId -> appSecret
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();      // permanent token -> user
    final Map<String, String> userTokens = new ConcurrentHashMap<>();     // userToken (after a check) -> permanent token
    final Map<String, JsonObject> signSeals = new ConcurrentHashMap<>();  // signId -> YXDSealData fields (+ owner)
    final Map<String, JsonObject> bizIds = new ConcurrentHashMap<>();     // bizId -> {owner, kind, passed, phone}
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();       // phone -> last code sent
    final Map<String, JsonObject> certs = new ConcurrentHashMap<>();      // certCode (and "apply-" + applyId) -> certificate
    final Map<String, JsonObject> signAuths = new ConcurrentHashMap<>();  // signAuthCode -> request and what was pushed
    private KeyPair ca;
    // update
    private String latestVersion = "1.0.0";
    private String latestMessage = "";
    private final java.util.Set<String> droppedProducts = ConcurrentHashMap.newKeySet();
    final List<String> updateChecks = new CopyOnWriteArrayList<>();       // "productNo versionNo" of each check answered

    // ------------------------------------------------------------------ start, API

    /** Starts a server on 127.0.0.1 and a free port. */
    public static StandInServer start() throws Exception {
        StandInServer s = new StandInServer();
        s.server = new MockWebServer();
        s.server.setDispatcher(s);
        s.server.start(InetAddress.getByName("127.0.0.1"), 0);
        s.url = "http://127.0.0.1:" + s.server.getPort();
        return s;
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return url;
    }

    /**
     * The URLs the page hands over in paramObj, by key ("uploadUrlQunjie" is the uploadUrl for the
     * QUNJIE screen, which reads the reply's data as the file URL).
     */
    public Map<String, String> pageUrls() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("uploadUrl", url + UPLOAD_PHOTO);
        m.put("uploadPhotoUrl", url + UPLOAD_PHOTO);
        m.put("uploadUrlQunjie", url + UPLOAD_PHOTO_URL);
        m.put("uploadVideo", url + UPLOAD_VIDEO);
        m.put("url", url + UPDATE_COUNT);
        m.put("webSocketUrl", "ws" + url.substring(4) + WEB_SOCKET);
        return m;
    }

    /** Adds a platform account and returns a session token for it (as the page's login would). */
    public String addAccount(String loginName, String gesturePassword, boolean lockOn, String... permissions) {
        JsonObject a = new JsonObject();
        a.addProperty("gesturePassword", gesturePassword);
        a.addProperty("lock", lockOn);
        a.add("permissions", gson.toJsonTree(permissions));
        accounts.put(loginName, a);
        return newToken(loginName);
    }

    public void setLock(String loginName, boolean on) {
        accounts.get(loginName).addProperty("lock", on);
    }

    /** Adds a seal of a use application with its remaining count and image. */
    public void addSeal(String applyCode, String sealId, String sealName, int surplusTimes, byte[] image) {
        JsonObject s = new JsonObject();
        s.addProperty("sealId", sealId);
        s.addProperty("sealName", sealName);
        s.addProperty("applyCode", applyCode);
        s.addProperty("fileId", storeFile(image));
        s.addProperty("surplusTimes", surplusTimes);
        s.addProperty("applyTimes", surplusTimes);
        s.addProperty("usedTimes", 0);
        s.addProperty("crossAllowed", true);
        s.addProperty("batchAllowed", true);
        seals.put(sealId, s);
    }

    /** Whether cross-page and batch stamping are allowed for a seal (both are by default). */
    public void setSealModes(String sealId, boolean cross, boolean batch) {
        seals.get(sealId).addProperty("crossAllowed", cross);
        seals.get(sealId).addProperty("batchAllowed", batch);
    }

    /** The seal sits in the machine instrumentSn (of maker manufacturerCode), usable from these desks' Bluetooth ids. */
    public void setSealMachine(String sealId, String instrumentSn, String manufacturerCode, String... desks) {
        JsonObject s = seals.get(sealId);
        s.addProperty("instrumentSn", instrumentSn);
        s.addProperty("manufacturerCode", manufacturerCode);
        JsonArray vos = new JsonArray();
        for (String desk : desks) {
            JsonObject v = new JsonObject();
            v.addProperty("serialNumber", desk);
            vos.add(v);
        }
        s.add("platformVos", vos);
    }

    public int surplusTimes(String sealId) {
        return seals.get(sealId).get("surplusTimes").getAsInt();
    }

    /** Seal-use counts sent (updateSealCount bodies), oldest first. */
    public List<JsonObject> useReports() {
        return useReports;
    }

    /** Uploads received: the fields sent (image data left out) plus fileId and filePath. */
    public List<JsonObject> uploads() {
        return uploads;
    }

    /** Stores a file (a PDF for viewFile, say) and returns the URL that serves it. */
    public String addFile(byte[] bytes) {
        return url + FILES + "?filesId=" + storeFile(bytes);
    }

    public byte[] file(String fileId) {
        return files.get(fileId);
    }

    /** Stamping under this id (paramObj.id) needs a remote approval. */
    public void requireApproval(String id) {
        approvals.put(id, "none");
    }

    public String approvalState(String id) {
        return approvals.get(id);
    }

    /** Whether an app listens on the approval socket of a use id (decisions reach only listeners). */
    public boolean isListening(String id) {
        return !sockets.getOrDefault(id, new ArrayList<>()).isEmpty();
    }

    public void approve(String id) {
        decide(id, "approved", 1, "审批通过");
    }

    public void refuse(String id) {
        decide(id, "refused", -1, "审批已拒绝");
    }

    /** An app the e-signature cloud knows (requests carry appId and a sign made with its secret). */
    public void addApp(String appId, String appSecret) {
        apps.put(appId, appSecret);
    }

    /** Adds an e-signature user and returns the permanent token issued to it. */
    public String addUser(String name, String idCard, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("name", name);
        u.addProperty("idCard", idCard);
        u.addProperty("mobile", mobile);
        u.addProperty("pwdErrors", 0);
        String token = id();
        users.put(token, u);
        return token;
    }

    /** Adds a seal of a user (algorithm "1" RSA, "2" SM2) with its available count; returns its signId. */
    public String addSignSeal(String permanentToken, String sealName, String algorithm, int availableNum, byte[] image) {
        JsonObject u = users.get(permanentToken), d = new JsonObject();
        String signId = id();
        d.addProperty("signId", signId);
        d.addProperty("sealCode", "SC" + signId.substring(0, 8));
        d.addProperty("sealName", sealName);
        d.addProperty("sealType", "1");
        d.addProperty("sealImg", Base64.getEncoder().encodeToString(image));
        d.addProperty("moulageData", Base64.getEncoder().encodeToString(image));
        d.addProperty("state", "1");
        d.addProperty("availableNum", String.valueOf(availableNum));
        d.addProperty("idCard", str(u, "idCard"));
        d.addProperty("userName", str(u, "name"));
        d.addProperty("certType", "5");
        d.addProperty("algorithm", algorithm);
        d.addProperty("applyId", id());
        d.addProperty("projectNo", "P" + signId.substring(0, 6));
        d.addProperty("owner", permanentToken);
        signSeals.put(signId, d);
        return signId;
    }

    /**
     * A hash waiting to be signed (what the PC side posts); signId may be null when the user picks
     * the seal on the phone. docHashes (fileKey, docHash pairs) make it a batch. Returns the signAuthCode.
     */
    public String addSignRequest(String permanentToken, String signId, String hashType, String hashData, String... docHashes) {
        JsonObject a = new JsonObject(), biz = new JsonObject();
        a.addProperty("owner", permanentToken);
        if (signId != null) a.addProperty("signId", signId);
        biz.addProperty("hashType", hashType);
        biz.addProperty("hashData", hashData);
        if (docHashes.length > 0) {
            JsonArray list = new JsonArray();
            for (int i = 0; i + 1 < docHashes.length; i += 2) {
                JsonObject d = new JsonObject();
                d.addProperty("fileKey", docHashes[i]);
                d.addProperty("docHash", docHashes[i + 1]);
                d.addProperty("state", "0");
                list.add(d);
            }
            biz.add("docHashList", list);
        }
        a.add("biz", biz);
        a.add("pushed", new JsonArray());
        String code = id();
        signAuths.put(code, a);
        return code;
    }

    /** An encryption certificate application (made by the cloud on certApply funcType 2); returns its applyId. */
    public String addEncryptApply(String permanentToken, String algorithm) {
        String applyId = id();
        JsonObject c = new JsonObject();
        c.addProperty("owner", permanentToken);
        c.addProperty("applyId", applyId);
        c.addProperty("algorithm", algorithm);
        c.addProperty("encrypt", true);
        certs.put("apply-" + applyId, c);
        return applyId;
    }

    /** Issues the encryption certificate of an application, as certApply funcType 2 does after a check; returns its certCode. */
    public String issueEncryptCert(String applyId) throws Exception {
        JsonObject c = certs.get("apply-" + applyId);
        issueEncrypt(c, "2".equals(str(c, "algorithm")));
        return str(c, "certCode");
    }

    /** The certCode the cloud gave the encryption certificate of an application (null before certApply). */
    public String encryptCertCode(String applyId) {
        return str(certs.get("apply-" + applyId), "certCode");
    }

    /** Asks the user to decrypt dataKey, sealed to the encryption certificate certCode; returns the signAuthCode. */
    public String addDecryptRequest(String permanentToken, String certCode, byte[] dataKey) throws Exception {
        JsonObject c = certs.get(certCode), a = new JsonObject(), biz = new JsonObject();
        biz.addProperty("certCode", certCode);
        biz.addProperty("encryptKey", Base64.getEncoder().encodeToString(encryptTo(str(c, "certData"), dataKey)));
        a.addProperty("owner", permanentToken);
        a.addProperty("dataKey", Base64.getEncoder().encodeToString(dataKey));
        a.add("biz", biz);
        a.add("pushed", new JsonArray());
        String code = id();
        signAuths.put(code, a);
        return code;
    }

    /** Gives a user a sign password (kept as the SDK sends it, AES.jiami of the digits). */
    public void setSignPwd(String permanentToken, String password) {
        users.get(permanentToken).addProperty("signPwd", com.fenmevo.sdk.tools.AES.jiami(password));
    }

    /** The last SMS code sent to a phone number (null if none). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** What was pushed (pushData type and data) for a signAuthCode, oldest first. */
    public JsonArray pushed(String signAuthCode) {
        return signAuths.get(signAuthCode).getAsJsonArray("pushed");
    }

    public int availableNum(String signId) {
        return Integer.parseInt(str(signSeals.get(signId), "availableNum"));
    }

    /** The update server no longer serves a product ("30007" phone app, "30008" kiosk): its checks answer an error. */
    public void dropProduct(String productNo) {
        droppedProducts.add(productNo);
    }

    /** The update checks answered, oldest first, as "productNo versionNo". */
    public List<String> updateChecks() {
        return updateChecks;
    }

    public void setLatestVersion(String version, String message, byte[] apk) {
        latestVersion = version;
        latestMessage = message;
        files.put("app-" + version + ".apk", apk);
    }

    // ------------------------------------------------------------------ dispatch

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        try {
            if (path.endsWith("/checkAuthAndCheckUpgrade")) return update(r);
            if (path.startsWith(WEB_SOCKET)) return socket(r, path.substring(WEB_SOCKET.length()));
            if (path.startsWith("/azt-")) return platform(r, path);
            if (path.startsWith(ESIGN)) return esign(path.substring(ESIGN.length()), json(r));
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    // ------------------------------------------------------------------ platform

    private MockResponse platform(RecordedRequest r, String path) throws Exception {
        if (path.equals(FILES)) {
            byte[] b = files.get(String.valueOf(r.getRequestUrl().queryParameter("filesId")));
            return b == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new okio.Buffer().write(b));
        }
        if (path.equals("/azt-basic/userLoginFacility/openOrNot")) {
            JsonObject q = json(r);
            if (empty(q, "loginName", "facilityId")) return msg("-1", "缺少必填参数", null);
            JsonObject a = accounts.get(str(q, "loginName"));
            if (a == null) return msg("-1", "账号不存在", null);
            return msg("0", "操作成功", a.get("lock"));
        }
        if (path.equals("/azt-seal-basic/admin/checkGesturePasswordCorrect")) {
            JsonObject q = json(r);
            if (empty(q, "loginName", "facilityId", "gesturePassword")) return msg("-1", "缺少必填参数", null);
            JsonObject a = accounts.get(str(q, "loginName"));
            if (a == null) return msg("-1", "账号不存在", null);
            if (!str(a, "gesturePassword").equals(str(q, "gesturePassword"))) return msg("-1", "手势密码错误", null);
            JsonObject d = new JsonObject();
            d.addProperty("token", newToken(str(q, "loginName")));
            d.add("permissions", a.get("permissions"));
            return msg("0", "手势密码正确", d);
        }
        if (path.equals(UPLOAD_PHOTO) || path.equals(UPLOAD_PHOTO_URL)) return uploadPhoto(r, path.equals(UPLOAD_PHOTO_URL));
        if (!tokens.containsKey(String.valueOf(r.getHeader("token")))) return new MockResponse().setResponseCode(401);
        if (path.equals("/azt-seal-wisdom/api/seal/use/internetPermission")) {
            JsonObject q = json(r);
            if (empty(q, "applyCode", "sealId", "type")) return msg("-1", "缺少必填参数", null);
            JsonObject s = seals.get(str(q, "sealId"));
            if (s == null || !str(s, "applyCode").equals(str(q, "applyCode"))) return msg("-1", "该申请无此印章", null);
            if (s.get("surplusTimes").getAsInt() <= 0) return msg("-1", "印章剩余次数不足", null);
            return msg("0", "操作成功", null);
        }
        if (path.startsWith("/azt-seal-wisdom/api/seal/use/sealListInfo")) {
            String applyCode = path.substring(path.lastIndexOf('/') + 1);
            if (applyCode.equals("sealListInfo")) applyCode = r.getRequestUrl().queryParameter("applyCode");
            JsonArray list = new JsonArray();
            for (JsonObject s : seals.values()) if (str(s, "applyCode").equals(applyCode)) list.add(s);
            return msg("0", list.size() == 0 ? "暂无可用印章" : "操作成功", list);
        }
        if (path.equals(UPDATE_COUNT)) return updateCount(json(r));
        if (path.startsWith("/azt-seal-wisdom/api/seal/use/remoteAuth/")) return remoteAuth(path.substring(path.lastIndexOf('/') + 1), json(r));
        if (path.equals(UPLOAD_VIDEO)) return uploadVideo(r);
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse uploadPhoto(RecordedRequest r, boolean dataIsUrl) {
        JsonElement body = JsonParser.parseString(text(r));
        JsonObject q = body.isJsonArray() ? body.getAsJsonArray().get(0).getAsJsonObject() : body.getAsJsonObject();
        String state = str(q, "fileState");
        // the batch snapshot is the one upload sent without the session token
        if (!"3".equals(state) && !tokens.containsKey(String.valueOf(r.getHeader("token"))))
            return new MockResponse().setResponseCode(401);
        if (empty(q, "pic", "applyCode")) return msg("-1", "缺少必填参数", null);
        JsonObject rec = q.deepCopy();
        rec.remove("pic");
        String id = storeFile(Base64.getMimeDecoder().decode(str(q, "pic")));
        JsonObject d = new JsonObject();
        d.addProperty("fileId", id);
        d.addProperty("filePath", url + FILES + "?filesId=" + id);
        d.addProperty("applyCode", str(q, "applyCode"));
        d.addProperty("sealId", str(q, "sealId"));
        d.addProperty("fileState", state == null ? "1" : state);
        rec.add("reply", d);
        uploads.add(rec);
        return msg("0", "上传成功", dataIsUrl ? d.get("filePath") : d);
    }

    private MockResponse uploadVideo(RecordedRequest r) {
        String type = String.valueOf(r.getHeader("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(r.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        JsonObject rec = new JsonObject();
        byte[] video = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (split < 0 || n < 0) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(split + 4, part.length() - 2);
            if (name.equals("file")) video = value.getBytes(StandardCharsets.ISO_8859_1);
            else rec.addProperty(name, value);
        }
        if (video == null || empty(rec, "applyCode")) return msg("-1", "缺少必填参数", null);
        String id = storeFile(video);
        JsonObject d = new JsonObject();
        d.addProperty("fileId", id);
        d.addProperty("filePath", url + FILES + "?filesId=" + id);
        rec.add("reply", d);
        uploads.add(rec);
        return msg("0", "上传成功", d);
    }

    private MockResponse updateCount(JsonObject q) {
        if (empty(q, "type", "applyCode", "deviceCode")) return msg("-1", "缺少必填参数", null);
        JsonObject s = q.has("sealId") ? seals.get(str(q, "sealId")) : null;
        if (s == null) for (JsonObject x : seals.values()) if (str(x, "applyCode").equals(str(q, "applyCode"))) s = x;
        if (s == null || !str(s, "applyCode").equals(str(q, "applyCode"))) return msg("-1", "该申请无此印章", null);
        String type = str(q, "type");
        if (type.equals("1") && !s.get("crossAllowed").getAsBoolean()) return msg("-2", "不支持骑缝盖章", null);
        if (type.equals("2") && !s.get("batchAllowed").getAsBoolean()) return msg("-3", "不支持批量盖章", null);
        int surplus = s.get("surplusTimes").getAsInt();
        // a batch report carries the stamps since its last report; any other report is one stamp
        int uses = q.has("batchUsedTimes") ? q.get("batchUsedTimes").getAsInt() : 1;
        if (surplus < Math.max(uses, 1)) return msg(type.equals("2") ? "-3" : "-1", "印章剩余次数不足", null);
        useReports.add(q);
        s.addProperty("surplusTimes", surplus - uses);
        s.addProperty("usedTimes", s.get("usedTimes").getAsInt() + uses);
        JsonObject d = new JsonObject();
        d.addProperty("surplusTimes", surplus - uses);
        return msg("0", "操作成功", d);
    }

    /** Remote approval of a use id: check gives the state ("0" none needed or approved, "1" ask, "2" waiting, "-1" refused). */
    private MockResponse remoteAuth(String op, JsonObject q) {
        if (empty(q, "id")) return msg("-1", "缺少必填参数", null);
        String id = str(q, "id"), state = approvals.get(id);
        if (op.equals("check")) {
            String s = state == null || state.equals("approved") ? "0" : state.equals("none") ? "1" : state.equals("waiting") ? "2" : "-1";
            return msg("0", "操作成功", new com.google.gson.JsonPrimitive(s));
        }
        if (op.equals("notice")) {
            if (state == null) return msg("-1", "该用印无需远程确认", null);
            if (empty(q, "signType")) return msg("-1", "缺少必填参数", null);
            approvals.put(id, "waiting");
            return msg("0", "已通知审批人", null);
        }
        if (op.equals("cancel") && "waiting".equals(state)) {
            approvals.put(id, "none");
            return msg("0", "已取消", null);
        }
        return msg("-1", "没有待确认的申请", null);
    }

    /** Approval WebSocket: the id is the last path segment (or the query's id); decisions are pushed on it. */
    private MockResponse socket(RecordedRequest r, String rest) {
        String q = r.getRequestUrl().queryParameter("id");
        final String id = q != null ? q : rest;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket w, Response response) {
                sockets.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(w);
            }

            @Override
            public void onClosing(WebSocket w, int code, String reason) {
                sockets.getOrDefault(id, new ArrayList<>()).remove(w);
                w.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket w, Throwable t, Response response) {
                sockets.getOrDefault(id, new ArrayList<>()).remove(w);
            }
        });
    }

    private void decide(String id, String state, int socketState, String text) {
        approvals.put(id, state);
        JsonObject m = new JsonObject();
        m.addProperty("state", socketState);
        m.addProperty("msg", text);
        for (WebSocket w : sockets.getOrDefault(id, new ArrayList<>())) w.send(m.toString());
    }

    // ------------------------------------------------------------------ e-signature cloud

    private MockResponse esign(String op, JsonObject q) throws Exception {
        String secret = apps.get(String.valueOf(str(q, "appId")));
        if (secret == null) return reply("1001", "应用不存在", null);
        if (!sign(q, secret).equals(str(q, "sign"))) return reply("1002", "签名校验失败", null);
        if (op.equals("auth/verifyAuthCode")) {
            return users.containsKey(String.valueOf(str(q, "authCode"))) ? reply("200", "成功", null) : reply("1003", "授权码无效", null);
        }
        if (op.equals("sms/code")) {
            for (JsonObject u : users.values()) {
                if (!str(u, "mobile").equals(str(q, "sendTo"))) continue;
                sendSms(str(u, "mobile"));
                return reply("200", "验证码已发送", null);
            }
            return reply("1004", "手机号未注册", null);
        }
        String verity = str(q, "userVerityData");
        String token = "1".equals(str(q, "userVerityType")) ? userTokens.get(String.valueOf(verity)) : verity;
        JsonObject user = token == null ? null : users.get(token);
        if (op.equals("sign/sealVerify")) {
            JsonObject a = signAuths.get(String.valueOf(str(q, "signAuthCode")));
            if (empty(q, "deviceId") || a == null) return reply("1005", "签名授权码无效", null);
            // a request whose seal is not chosen yet answers an empty seal (the phone then lists the seals)
            return reply("200", "成功", a.has("signId") ? seal(str(a, "signId")) : new JsonObject());
        }
        if (user == null) return reply("1006", "用户校验失败", null);
        switch (op) {
            case "user/info": {
                JsonObject d = new JsonObject();
                d.addProperty("haveSignPwd", user.has("signPwd") ? "1" : "0");
                d.addProperty("name", str(user, "name"));
                return reply("200", "成功", d);
            }
            case "seal/list": {
                if (!empty(q, "idCard") && !str(q, "idCard").equals(str(user, "idCard"))) return reply("1007", "身份信息不符", null);
                JsonArray list = new JsonArray();
                for (JsonObject d : signSeals.values()) if (str(d, "owner").equals(token)) list.add(seal(str(d, "signId")));
                return reply("200", list.size() == 0 ? "无印章列表" : "成功", list);
            }
            case "signPwd/set":
                if (empty(q, "signPwd", "confirmPwd")) return reply("1008", "缺少必填参数", null);
                if (!str(q, "signPwd").equals(str(q, "confirmPwd"))) return reply("1009", "两次密码不一致", null);
                if (user.has("signPwd")) return reply("1010", "已设置签章密码", null);
                user.addProperty("signPwd", str(q, "signPwd"));
                return reply("200", "设置成功", null);
            case "signPwd/modify":
                if (empty(q, "signPwd", "oldSignPwd")) return reply("1008", "缺少必填参数", null);
                if (!user.has("signPwd")) return reply("10000", "请先设置签章密码", null);
                if (!str(user, "signPwd").equals(str(q, "oldSignPwd"))) return reply("1011", "原签章密码错误", null);
                user.addProperty("signPwd", str(q, "signPwd"));
                return reply("200", "修改成功", null);
            case "signPwd/find":
                if (empty(q, "signPwd", "smsCode")) return reply("1008", "缺少必填参数", null);
                if (!str(q, "smsCode").equals(smsCodes.get(str(user, "mobile")))) return reply("1012", "短信验证码错误", null);
                smsCodes.remove(str(user, "mobile"));
                user.addProperty("signPwd", str(q, "signPwd"));
                user.addProperty("pwdErrors", 0);
                return reply("200", "重置成功", null);
            case "signPwd/verify": {
                if (!user.has("signPwd")) return reply("10000", "请先设置签章密码", null);
                int errors = user.get("pwdErrors").getAsInt();
                if (errors >= 5) return reply("1000", "签章密码错误次数过多，请找回签章密码", null);
                if (!str(user, "signPwd").equals(str(q, "signPwd"))) {
                    user.addProperty("pwdErrors", ++errors);
                    return errors >= 5 ? reply("1000", "签章密码错误次数过多，请找回签章密码", null)
                            : reply("1013", "签章密码错误，还可输入" + (5 - errors) + "次", null);
                }
                user.addProperty("pwdErrors", 0);
                return reply("200", "成功", new com.google.gson.JsonPrimitive(newBiz(token, "pwd", true, null)));
            }
            case "auth/face/bizToken":
            case "auth/card/bizToken": {
                boolean card = op.startsWith("auth/card");
                if (!str(user, "name").equals(str(q, "name"))) return reply("1014", "姓名与认证用户不符", null);
                if (card && (empty(q, "phone", "bankCard"))) return reply("1008", "缺少必填参数", null);
                JsonObject d = new JsonObject();
                d.addProperty("bizId", newBiz(token, card ? "card" : "face", false, card ? str(q, "phone") : null));
                if (card) sendSms(str(q, "phone"));
                return reply("200", "成功", d);
            }
            case "auth/face/result":
            case "auth/card/result": {
                JsonObject b = bizIds.get(String.valueOf(str(q, "bizId")));
                boolean card = op.startsWith("auth/card");
                if (b == null || !str(b, "owner").equals(token) || !str(b, "kind").equals(card ? "card" : "face"))
                    return reply("1015", "业务编号无效", null);
                // For a face check, any non-empty faceToken passes, and only the card check
                // compares an SMS code; a real face verification service would check the face data
                // itself.
                if (card ? !String.valueOf(str(q, "smsCode")).equals(smsCodes.get(str(b, "phone"))) : empty(q, "faceToken"))
                    return reply(card ? "1012" : "1008", card ? "短信验证码错误" : "缺少人脸数据", null);
                b.addProperty("passed", true);
                String userToken = id();
                userTokens.put(userToken, token);
                JsonObject d = new JsonObject();
                d.addProperty("userToken", userToken);
                return reply("200", "认证成功", d);
            }
            case "auth/face/token":
                // Always gives the same "200" reply with null data, whatever the request holds,
                // and issues no token.
                return reply("200", "请重新认证", null);
            case "seal/subAvailableNum": {
                JsonObject a = signAuths.get(String.valueOf(str(q, "signAuthCode")));
                if (a == null || !a.has("signId") || !str(a, "owner").equals(token)) return reply("1005", "签名授权码无效", null);
                JsonObject d = signSeals.get(str(a, "signId"));
                int n = Integer.parseInt(str(d, "availableNum"));
                if (n <= 0) return reply("1016", "印章可用次数不足", null);
                d.addProperty("availableNum", String.valueOf(n - 1));
                return reply("200", "成功", new com.google.gson.JsonPrimitive(String.valueOf(n - 1)));
            }
            case "cert/apply":
                return certApply(q, token);
            case "cert/download":
                return certDownload(q, token);
            case "cert/encryptList": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonObject> e : certs.entrySet()) {
                    JsonObject c = e.getValue();
                    if (e.getKey().startsWith("apply-") && c.has("encrypt") && str(c, "owner").equals(token)) list.add(certView(c, user));
                }
                return reply("200", "成功", list);
            }
            case "cert/deviceDn": {
                if (empty(q, "deviceId", "applyId")) return reply("1008", "缺少必填参数", null);
                JsonObject d = new JsonObject();
                d.addProperty("dn", "CN=" + str(user, "name") + ",SERIALNUMBER=" + str(user, "idCard") + ",C=CN");
                return reply("200", "成功", d);
            }
            case "sign/signAuthCode": {
                JsonObject a = signAuths.get(String.valueOf(str(q, "signAuthCode")));
                JsonObject d = signSeals.get(String.valueOf(str(q, "signId")));
                if (a == null || !str(a, "owner").equals(token)) return reply("1005", "签名授权码无效", null);
                if (d == null || !str(d, "owner").equals(token)) return reply("1017", "印章不存在", null);
                JsonObject b = a.deepCopy();
                b.addProperty("signId", str(d, "signId"));
                String code = id();
                signAuths.put(code, b);
                JsonObject r = new JsonObject();
                r.addProperty("signAuthCode", code);
                return reply("200", "成功", r);
            }
            case "sign/getData": {
                JsonObject a = signAuths.get(String.valueOf(str(q, "signAuthCode")));
                if (a == null || !str(a, "owner").equals(token)) return reply("8888", "签名授权码无效", null);
                if (a.has("state")) return reply("200", "无待签数据", null);
                JsonObject d = new JsonObject();
                d.addProperty("bizData", a.get("biz").toString());
                return reply("200", "成功", d);
            }
            case "sign/pushData":
                return pushData(q, token);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse pushData(JsonObject q, String token) throws Exception {
        JsonObject a = signAuths.get(String.valueOf(str(q, "signAuthCode")));
        if (a == null || !str(a, "owner").equals(token)) return reply("8888", "签名授权码无效", null);
        if (a.has("state")) return reply("1018", "该签名请求已结束", null);
        String type = str(q, "type");
        JsonObject data = empty(q, "data") ? new JsonObject() : JsonParser.parseString(str(q, "data")).getAsJsonObject();
        if (type.equals("7")) {
            byte[] want = Base64.getDecoder().decode(str(a, "dataKey"));
            if (empty(data, "decryptKey") || !java.util.Arrays.equals(want, Base64.getMimeDecoder().decode(str(data, "decryptKey"))))
                return reply("1019", "解密结果不正确", null);
        }
        if (type.equals("3") ? empty(data, "signedData") : data.has("signedDataList") && data.getAsJsonArray("signedDataList").size() == 0)
            return reply("1008", "缺少签名数据", null);
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.add("data", data);
        a.getAsJsonArray("pushed").add(p);
        if (type.equals("3") || type.equals("4") || type.equals("7") || data.has("signedDataList")) a.addProperty("state", type);
        return reply("200", "成功", null);
    }

    private MockResponse certApply(JsonObject q, String token) throws Exception {
        String funcType = str(q, "funcType");
        JsonObject b = bizIds.get(String.valueOf(str(q, "bizId")));
        if (b == null || !str(b, "owner").equals(token) || !b.get("passed").getAsBoolean()) return reply("1015", "业务编号无效", null);
        if ("2".equals(funcType)) {
            JsonObject c = certs.get("apply-" + str(q, "applyId"));
            if (c == null || !str(c, "owner").equals(token)) return reply("1020", "证书申请不存在", null);
            issueEncrypt(c, "2".equals(str(q, "algorithmType")));
            return reply("200", "证书申请成功", null);
        }
        JsonObject d = signSeals.get(String.valueOf(str(q, "signId")));
        if (d == null || !str(d, "owner").equals(token)) return reply("1017", "印章不存在", null);
        if (empty(q, "p10", "privateHalf")) return reply("1008", "缺少必填参数", null);
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(str(q, "p10")));
        if (!p10.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(p10.getSubjectPublicKeyInfo())))
            return reply("1021", "证书请求签名无效", null);
        JsonObject c = new JsonObject();
        c.addProperty("owner", token);
        c.addProperty("signId", str(d, "signId"));
        c.addProperty("sealCode", str(d, "sealCode"));
        c.addProperty("privateHalf", str(q, "privateHalf"));
        boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(p10.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
        issue(c, p10.getSubjectPublicKeyInfo(), str(d, "userName"), rsa ? "1" : "2");
        certs.put(str(c, "certCode"), c);
        d.addProperty("certCode", str(c, "certCode"));
        return reply("200", "证书申请成功", null);
    }

    private MockResponse certDownload(JsonObject q, String token) throws Exception {
        JsonObject b = bizIds.get(String.valueOf(str(q, "bizId")));
        if (b == null || !str(b, "owner").equals(token) || !b.get("passed").getAsBoolean()) return reply("1015", "业务编号无效", null);
        JsonObject c, d = new JsonObject();
        if ("2".equals(str(q, "funcType"))) {
            c = certs.get("apply-" + str(q, "applyId"));
            if (c == null || !c.has("certCode") || !str(c, "owner").equals(token)) return reply("1022", "证书不存在", null);
            // the encryption key travels as the SDK's AES text (jiami) of Base64(PKCS#8)
            d.addProperty("privateKey", com.fenmevo.sdk.tools.AES.jiami(str(c, "key")));
        } else {
            JsonObject seal = signSeals.get(String.valueOf(str(q, "signId")));
            c = seal == null ? certs.get(String.valueOf(str(q, "businessNo"))) : certs.get(String.valueOf(str(seal, "certCode")));
            if (c == null || !str(c, "owner").equals(token)) return reply("1022", "证书不存在，请先申请证书", null);
            d.addProperty("privateKey", str(c, "privateHalf"));
            d.addProperty("sealCode", str(c, "sealCode"));
            // without a code in the request, the one waiting for this seal is meant
            String code = str(q, "signAuthCode");
            for (Map.Entry<String, JsonObject> e : signAuths.entrySet()) {
                JsonObject a = e.getValue();
                if (code == null && str(c, "signId").equals(str(a, "signId")) && !a.has("state")) code = e.getKey();
            }
            d.addProperty("signAuthCode", code);
        }
        d.addProperty("certCode", str(c, "certCode"));
        d.addProperty("algorithm", str(c, "algorithm"));
        d.addProperty("certData", str(c, "certData"));
        return reply("200", "成功", d);
    }

    /** Makes the key pair of an encryption certificate application (SM2 or RSA) and issues its certificate. */
    private void issueEncrypt(JsonObject c, boolean sm2) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", BC);
        if (sm2) g.initialize(new ECGenParameterSpec("sm2p256v1")); else g.initialize(2048);
        KeyPair k = g.generateKeyPair();
        issue(c, SubjectPublicKeyInfo.getInstance(k.getPublic().getEncoded()), str(users.get(str(c, "owner")), "name"), sm2 ? "2" : "1");
        c.addProperty("key", Base64.getEncoder().encodeToString(k.getPrivate().getEncoded()));
        certs.put(str(c, "certCode"), c);
    }

    /** Issues a certificate for a public key, signed by this cloud's own CA. */
    private void issue(JsonObject c, SubjectPublicKeyInfo key, String name, String algorithm) throws Exception {
        synchronized (this) {
            if (ca == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
                g.initialize(2048);
                ca = g.generateKeyPair();
            }
        }
        long now = System.currentTimeMillis();
        java.math.BigInteger serial = new java.math.BigInteger(64, new java.security.SecureRandom());
        X509CertificateHolder cert = new X509v3CertificateBuilder(new X500Name("CN=Stand-in CA,C=CN"), serial,
                new java.util.Date(now - 60000), new java.util.Date(now + 365L * 86400000), new X500Name("CN=" + name + ",C=CN"), key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(ca.getPrivate()));
        c.addProperty("certCode", serial.toString(16).toUpperCase());
        c.addProperty("certData", Base64.getEncoder().encodeToString(cert.getEncoded()));
        c.addProperty("algorithm", algorithm);
    }

    private static byte[] encryptTo(String certData, byte[] plain) throws Exception {
        X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(certData));
        java.security.PublicKey key = new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().setProvider(BC)
                .getCertificate(cert).getPublicKey();
        if (key.getAlgorithm().equals("RSA")) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return c.doFinal(plain);
        }
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(cert.getSubjectPublicKeyInfo())));
        return engine.processBlock(plain, 0, plain.length);
    }

    private JsonObject certView(JsonObject c, JsonObject user) {
        JsonObject v = new JsonObject();
        v.addProperty("userName", str(user, "name"));
        v.addProperty("certType", "5");
        for (String k : new String[]{"certCode", "applyId", "certData", "algorithm"}) v.addProperty(k, str(c, k));
        return v;
    }

    /** A seal as YXDSealData, without the owner. */
    private JsonObject seal(String signId) {
        JsonObject d = signSeals.get(signId).deepCopy();
        d.remove("owner");
        return d;
    }

    private String newBiz(String token, String kind, boolean passed, String phone) {
        JsonObject b = new JsonObject();
        b.addProperty("owner", token);
        b.addProperty("kind", kind);
        b.addProperty("passed", passed);
        if (phone != null) b.addProperty("phone", phone);
        String id = id();
        bizIds.put(id, b);
        return id;
    }

    private void sendSms(String phone) {
        // Keeps a random six-digit code per phone, replacing any earlier one, instead of sending a
        // text message; tests read it back with smsCode, whereas a real SMS service would deliver
        // it to the phone.
        smsCodes.put(phone, String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
    }

    /** SignUtil's rule: SHA-256 (upper-case hex) of the non-empty fields but sign, "k=v" sorted and joined by "&", then "&key=" + secret. */
    static String sign(JsonObject q, String secret) throws Exception {
        StringBuilder t = new StringBuilder();
        for (String k : new java.util.TreeSet<>(q.keySet())) {
            String v = str(q, k);
            if (v != null && !v.isEmpty() && !k.equals("sign")) t.append(k).append('=').append(v).append('&');
        }
        t.append("key=").append(secret);
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(t.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** E-signature cloud reply: code ("200" is success), message, data. */
    private static MockResponse reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    // ------------------------------------------------------------------ update

    private MockResponse update(RecordedRequest r) throws Exception {
        String body = text(r);
        int a = body.indexOf("<EasysignBegin>"), b = body.indexOf("<EasysignEnd>");
        if (a < 0 || b < 0) return updateError("请求数据格式错误");
        String xml = aesOpen(body.substring(a + 15, b), UPDATE_KEY, StandardCharsets.UTF_8);
        String project = tag(xml, "projectNo"), product = tag(xml, "productNo");
        String version = tag(xml, "versionNo"), rand = tag(xml, "randCode");
        if (!"PRDUM000766".equals(project) || !("30007".equals(product) || "30008".equals(product)) || droppedProducts.contains(product))
            return updateError("产品不存在");
        if (version == null || rand == null || rand.length() != 16) return updateError("请求数据不完整");
        boolean newer = compareVersions(latestVersion, version) > 0;
        updateChecks.add(product + " " + version);
        StringBuilder d = new StringBuilder("<version>" + (newer ? 1 : 0) + "</version>");
        if (newer) {
            d.append("<versionMessage>").append(Base64.getEncoder().encodeToString(latestMessage.getBytes(StandardCharsets.UTF_8)))
                    .append("</versionMessage><versionUrl1>").append(url).append(FILES).append("?filesId=app-")
                    .append(latestVersion).append(".apk</versionUrl1><newVersion>").append(latestVersion)
                    .append("</newVersion><updateType>0</updateType>");
        }
        return new MockResponse().setBody("<EasysignBegin><CODE>0</CODE><DETAIL>" + aesSeal(d.toString(), rand)
                + "</DETAIL><EasysignEnd>");
    }

    private MockResponse updateError(String text) {
        return new MockResponse().setBody("<EasysignBegin><CODE>1</CODE><MSG>"
                + Base64.getEncoder().encodeToString(text.getBytes(Charset.forName("GBK"))) + "</MSG><EasysignEnd>");
    }

    static int compareVersions(String x, String y) {
        String[] a = x.split("\\."), b = y.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int p = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
            int q = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** The wrapping of utils.update.AES: Base64 text + ";" padded with "i" to 32, AES/CBC/NoPadding, Base64. */
    static String aesSeal(String text, String key) throws Exception {
        StringBuilder s = new StringBuilder(Base64.getEncoder().encodeToString(text.getBytes(Charset.forName("GBK")))).append(';');
        while (s.length() % 32 != 0) s.append('i');
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(s.toString().getBytes(StandardCharsets.US_ASCII)));
    }

    static String aesOpen(String data, String key, Charset cs) throws Exception {
        String s = new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(data.trim())), StandardCharsets.US_ASCII);
        return new String(Base64.getMimeDecoder().decode(s.substring(0, s.indexOf(';'))), cs);
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(UPDATE_IV.getBytes(StandardCharsets.US_ASCII)));
        return c;
    }

    private static String tag(String xml, String name) {
        int a = xml.indexOf("<" + name + ">"), b = xml.indexOf("</" + name + ">");
        return a < 0 || b < 0 ? null : xml.substring(a + name.length() + 2, b);
    }

    // ------------------------------------------------------------------ helpers

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newToken(String loginName) {
        String t = id();
        tokens.put(t, loginName);
        return t;
    }

    private String storeFile(byte[] b) {
        String id = id();
        files.put(id, b);
        return id;
    }

    private static String text(RecordedRequest r) {
        return r.getBody().clone().readUtf8();
    }

    private static JsonObject json(RecordedRequest r) {
        String s = text(r);
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean empty(JsonObject o, String... keys) {
        for (String k : keys) if (str(o, k) == null || str(o, k).isEmpty()) return true;
        return false;
    }

    /** Platform reply: code, msg (and message, which the desk platform screen reads), data. */
    private static MockResponse msg(String code, String text, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", text);
        o.addProperty("message", text);
        if (data != null) o.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start();
        System.out.println("stand-in server running at " + s.url());
        Thread.currentThread().join();
    }
}
