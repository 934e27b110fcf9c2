/*
 * Keeps the device identity in one JSON file with encrypted fields, fronted by an in-process
 * CachedValue and ordered by a generation counter. Only the owner process writes: commitRegister
 * and commitClear take LOCK, load the file, build the next snapshot from the cache with generation
 * plus one, and publish it. Publishing checks that the encoding round-trips, writes the file, and
 * caches the snapshot unless the cache holds a higher generation. A failed write caches a demoted
 * copy and retries up to three times. Other processes re-decode whenever the file version changes,
 * and fall back to the legacy prefs when nothing decodes.
 */
package cn.jiguang.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.config.AppConfig;
import cn.jiguang.log.JLog;
import cn.jiguang.process.ProcessUtils;
import cn.jiguang.report.EventReporter;
import cn.jiguang.report.ViolationReporter;
import cn.jiguang.task.TaskScheduler;
import cn.jiguang.util.AppContextHolder;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.DeviceInfo;

import org.json.JSONObject;

/**
 * Identity 权威存储。文件 + 进程内缓存 + 代次（generation）。
 *
 * <p>缓存失效：
 * <ul>
 *   <li>publish() 写文件成功后，立即写回 cache</li>
 *   <li>其他进程写入 → 文件版本号变化 → 下次读重新解码并替换缓存</li>
 * </ul>
 *
 * <p>身份状态 state：1 = 空值，2 = 无有效凭据，3 = READY（凭据齐全），4 = 已清除，5 = 其他可落盘状态。
 */
public final class IdentityStore {

    /** 身份快照。state 取值见类注释。 */
    public static final class Identity {
        /**
         * Only states 2 to 5 pass parseIdentity, so state 1 exists only in memory.
         */
        public final int state;
        public final long uid;
        public final String password;
        public final String registerId;
        public final long refreshTime;
        public final String deviceId;
        /** 写入代次。从 1 起，0 = 空值 / 从未写过。 */
        public final long generation;
        public Identity(int state, long uid, String password, String registerId, long refreshTime,
                        String deviceId, long generation) {
            this.state = state;
            this.uid = uid;
            this.password = password;
            this.registerId = registerId;
            this.refreshTime = refreshTime;
            this.deviceId = deviceId;
            this.generation = generation;
        }
        /** 空值（state=1, gen=0）。 */
        public static Identity empty() {
            // Generation 0 lets any written snapshot replace this one in installIfNewer;
            // parseIdentity rejects both state 1 and generation 0, so this value never comes back
            // from the file.
            return new Identity(1, 0L, "", "", 0L, "", 0L);
        }
    }

    private static final String FILE_NAME = "jcore_identity";
    /** 身份文件帧名，也用作上报 tag */
    private static final String FRAME_TAG = "identity_v1";
    private static final String TAG = "IdentityStore";
    /** 持久化失败后的重试间隔 */
    private static final long[] RETRY_DELAYS = {5_000L, 30_000L, 120_000L};

    /** 身份文件存储 */
    private static volatile FileStore fileStore;
    /** 进程内缓存：单值 + 版本快照；TTL 由 CachedValue 统一托管 */
    private static volatile CachedValue<Identity> cache;
    /** READY 身份的缓存 ttl（毫秒） */
    private static volatile long readyCooldown = 5_000L;

    /** owner 冷启加载/迁移与写入的互斥点 */
    private static final Object LOCK = new Object();
    /** owner 进程完成冷启加载或迁移尝试后置 true */
    private static volatile boolean ownerLoaded = false;

    private IdentityStore() {}

    // region owner 冷启
    private static void initOwner(Context appCtx) {
        // Checked before taking LOCK so that reads after cold start skip the lock;
        // migrateLegacyOnce checks the flag again under the lock.
        if (ownerLoaded) return;
        synchronized (LOCK) {
            migrateLegacyOnce(appCtx);
        }
    }

    /**
     * 冷启一次性动作：先从身份文件加载；没有可用身份时从旧 prefs 读出并以 gen=1 写盘。
     */
    private static void migrateLegacyOnce(Context appCtx) {
        if (ownerLoaded) return;
        // If the file decodes, loadOwnerIdentity sets ownerLoaded and migration is skipped.
        loadOwnerIdentity(appCtx);
        if (ownerLoaded) return;
        // The cache may already hold a snapshot installed by an earlier publish in this process,
        // such as the demoted copy left by a failed write.
        if (cache != null && cache.peekValue() != null) {
            // 缓存里已有身份，无需迁移
            ownerLoaded = true;
            return;
        }
        try {
            // Whatever the legacy prefs hold is written, including an incomplete state-2 identity.
            migrateLegacy(appCtx);
        } catch (Throwable t) {
            JLog.warn(TAG, "owner migrate failed, " + t.getMessage());
        } finally {
            // 无论成败都标记已尝试迁移，之后不再重试
            ownerLoaded = true;
        }
    }

    /** 从身份文件加载到缓存；文件存在但读不出时上报，之后由迁移重建。 */
    private static void loadOwnerIdentity(Context appCtx) {
        if (ownerLoaded) return;
        try {
            byte[] raw = getFile(appCtx).read();
            Identity loaded = raw != null ? parseIdentity(raw) : null;
            if (loaded != null) {
                installIfNewer(appCtx, loaded);
                ownerLoaded = true;
                return;
            }
            if (getFile(appCtx).exists()) {
                JLog.error(TAG, "owner load: file exists but unreadable, identity will be rebuilt");
                // The last detail tells whether the file frame itself could not be read or the
                // JSON inside it failed to decode.
                EventReporter.report(appCtx, FRAME_TAG, "load", "rebuild", getFile(appCtx).version(),
                        raw == null ? "frame" : "decode");
            }
        } catch (Throwable t) {
            JLog.warn(TAG, "owner load failed, " + t.getMessage());
        }
    }

    /** 把旧 prefs 里的身份以 gen=1 写入身份文件 */
    private static void migrateLegacy(Context appCtx) {
        Identity src = readLegacyIdentity(appCtx);
        boolean complete = src.state == 3;
        Identity next = new Identity(src.state, src.uid, src.password, src.registerId, src.refreshTime,
                src.deviceId, 1L);
        JLog.info(TAG, "migrate, complete=" + complete + ", hasDeviceId=" + !TextUtils.isEmpty(src.deviceId));
        publish(appCtx, next);
    }
    // endregion

    // region 存 / 读入口
    /** 查当前生效身份。owner 进程读缓存，缓存为空时读旧 prefs；其他进程按文件版本刷新缓存。 */
    public static Identity getIdentity(Context context) {
        if (context == null) {
            context = AppContextHolder.get();
        }
        if (context == null) {
            // Without any context the store cannot be built, so the cache can only be peeked; a
            // cache that was never created yields the empty identity.
            Identity p = cache == null ? null : cache.peekValue();
            return p != null ? p : Identity.empty();
        }
        if (isOwnerProcess(context)) {
            initOwner(context);
            // The owner trusts its own writes and its cold-start load, so it peeks without
            // checking the file version.
            Identity peek = getCache(context).peekValue();
            if (peek != null) return peek;
            // Reached when neither the file load nor migration cached anything; the result has
            // generation 0 and is not cached.
            return readLegacyIdentity(context);
        }
        // After a written READY snapshot's 5 s ttl, or at once for any other snapshot, a changed
        // file version makes the cache re-decode and pick up the owner's writes.
        return getCache(context).getValue();
    }

    /** 重新读取身份：非 owner 进程强制重读文件，否则同 {@link #getIdentity}。 */
    public static Identity reloadIdentity(Context context) {
        Context appCtx = getAppContext(context);
        if (appCtx != null && !isOwnerProcess(appCtx)) {
            // Skips the ttl and version checks; a file that fails to decode still keeps the
            // previously cached snapshot.
            return getCache(appCtx).reload();
        }
        return getIdentity(appCtx);
    }
    // endregion

    // region 写入口
    /**
     * 注册成功落盘。复用进程内锁保证顺序。
     * <p>返回 true = 已落盘；false = 被拒绝，或落盘失败（内存中降级为 state=2 并按计划重试）。
     *
     * <p><b>进程要求：仅 owner 进程允许</b>。非 owner 进程调用将违规上报（{@link ViolationReporter}）并拒绝写入。
     */
    public static boolean commitRegister(Context ctx, long uid, String password, String registerId, String deviceId) {
        Context appCtx = getAppContext(ctx);
        if (!checkWriteAllowed(appCtx, "commitRegister")) return false;
        // Incomplete credentials are refused before taking the lock, since parseIdentity would
        // reject a state-3 frame that lacks them.
        if (uid <= 0 || TextUtils.isEmpty(password) || TextUtils.isEmpty(registerId)) {
            JLog.warn(TAG, "commitRegister reject, incomplete credential");
            return false;
        }
        synchronized (LOCK) {
            // Loading under LOCK first makes the new generation follow the on-disk snapshot, even
            // when no read happened before this call.
            loadOwnerIdentity(appCtx);
            Identity cur = currentOrEmpty();
            // Example: a cached generation 4 gives the new READY snapshot generation 5. With
            // nothing cached it gets generation 1, so a successful write also clears the legacy
            // prefs. An empty deviceId keeps the cached one.
            Identity next = new Identity(
                    3, uid, password, registerId, System.currentTimeMillis(),
                    // 未传 deviceId 时保留旧值
                    TextUtils.isEmpty(deviceId) ? cur.deviceId : deviceId,
                    cur.generation + 1);
            return publish(appCtx, next);
        }
    }

    /**
     * 清除身份，写入 state=4 的新代次。
     *
     * <ul>
     *   <li>{@code clearDeviceId=true}：{@code deviceId} 也清空</li>
     *   <li>{@code clearDeviceId=false}：保留 {@code deviceId}</li>
     * </ul>
     *
     * <p><b>进程要求：仅 owner 进程允许</b>，非 owner 违规上报（{@link ViolationReporter}）并拒绝。
     */
    public static boolean commitClear(Context ctx, boolean clearDeviceId) {
        Context appCtx = getAppContext(ctx);
        if (!checkWriteAllowed(appCtx, "commitClear")) return false;
        synchronized (LOCK) {
            loadOwnerIdentity(appCtx);
            Identity cur = currentOrEmpty();
            // Example: clearing with a cached generation 5 writes a state-4 snapshot with
            // generation 6, with uid, password, register id and refresh time reset.
            Identity next = new Identity(4,
                    0L, "", "", 0L, clearDeviceId ? "" : cur.deviceId, cur.generation + 1);
            return publish(appCtx, next);
        }
    }

    /**
     * 写入权限校验：仅 owner 进程允许。非 owner 进程违规：记堆栈 + 上报。
     */
    private static boolean checkWriteAllowed(Context appCtx, String op) {
        if (appCtx == null) return false;
        if (isOwnerProcess(appCtx)) return true;
        String msg = "identity write violation, op=" + op + ", cur process is not owner";
        Throwable site = new Throwable();
        JLog.critical(TAG, msg + "\n" + Log.getStackTraceString(site));
        ViolationReporter.report(appCtx, op, site);
        return false;
    }

    /** 落盘当前身份快照（携带 generation）。 */
    private static boolean publish(Context ctx, Identity next) {
        return publish(ctx, next, 0);
    }

    /**
     * 持久落盘：写入成功 = 更新缓存；失败 = 缓存中放入降级后的身份，按 schedule 重试。
     */
    private static boolean publish(Context ctx, Identity next, int retry) {
        // A null payload means JSON building or encryption failed; nothing is cached and no retry
        // is scheduled.
        byte[] payload = encodeIdentity(next);
        if (payload == null) return false;
        // 影子解析：写入前自校验一次，解析失败要拦截脏数据
        if (parseIdentity(payload) == null) {
            JLog.critical(TAG, "publish reject, encode round-trip fail, state=" + next.state);
            EventReporter.report(ctx, FRAME_TAG, "publish", "encode", getFile(ctx).version(),
                    "state=" + next.state + ", gen=" + next.generation);
            return false;
        }
        boolean persisted = false;
        try {
            persisted = getFile(ctx).write(payload);
        } catch (Throwable t) {
            JLog.warn(TAG, "publish error, " + t.getMessage());
        }
        if (persisted) {
            // Cached only after the write succeeds, and skipped if another publish has already
            // cached a higher generation.
            installIfNewer(ctx, next);
            JLog.info(TAG, "identity durable, state=" + next.state + ", gen=" + next.generation);
            if (next.generation == 1) {
                // gen=1 首次写入成功 → 清理旧 prefs
                clearLegacyIdentity(ctx);
            }
        } else {
            // 降级：未落盘的 READY 不在内存中当作 READY 使用
            Identity fallback = demoteReady(next);
            installIfNewer(ctx, fallback);
            // The retry carries the original snapshot, not the demoted copy.
            scheduleRetry(ctx, next, retry);
        }
        return persisted;
    }

    /** 降级：READY(3) 降为 2，其他状态原样返回 */
    private static Identity demoteReady(Identity next) {
        if (next.state != 3) return next;
        return new Identity(2, next.uid, next.password, next.registerId,
                next.refreshTime, next.deviceId, next.generation);
    }
    // endregion

    // region scheduleRetry -- 延迟重试
    /** 持久化失败后调度重试。retry 计数 >= RETRY_DELAYS.length 后保留内存态放弃重试 */
    private static void scheduleRetry(Context ctx, Identity next, int retry) {
        if (retry >= RETRY_DELAYS.length) {
            JLog.warn(TAG, "identity persist retry exhausted, gen=" + next.generation);
            EventReporter.report(ctx, FRAME_TAG, "publish", "retry", getFile(ctx).version(),
                    "gen=" + next.generation + ", max=" + RETRY_DELAYS.length);
            return;
        }
        final long delay = RETRY_DELAYS[Math.min(retry, RETRY_DELAYS.length - 1)];
        JLog.warn(TAG, "identity persist failed, retry in " + delay + "ms");
        final Context appCtx = getAppContext(ctx);
        // The task takes the same LOCK as the commit methods, so it cannot interleave with a
        // commit in this process.
        TaskScheduler.schedule("DELAY_TASK", new Runnable() {
            @Override public void run() {
                synchronized (getLock()) {
                    // 若缓存里已被另一次 publish 刷新到更大 generation，跳过本次
                    Identity cur = getCache() == null ? null : getCache().peekValue();
                    // A higher generation cached by a later commit supersedes this retry, so older
                    // data does not overwrite newer data.
                    if (cur != null && cur.generation > next.generation) return;
                    // 文件里已有不低于本次代次的帧时跳过，否则用本次身份重试
                    try {
                        byte[] raw = getStoreFile(appCtx).read();
                        Identity onDisk = raw == null ? null : decodeIdentity(raw);
                        // A frame on disk with an equal or higher generation means this write
                        // already landed or has been overtaken.
                        if (onDisk != null && onDisk.generation >= next.generation) return;
                    } catch (Throwable ignore) { /* 读不了就照常重试 */ }
                    // Passes retry+1, so another failure schedules the next, longer delay or stops
                    // after the third retry.
                    publishAttempt(appCtx, next, retry + 1);
                }
            }
        }, delay);
    }
    // endregion

    // region 进程内锁
    /** 同进程 publish / scheduleRetry 重试串行化。 */
    public static Object getLock() {
        return LOCK;
    }
    /** 对外暴露进程内缓存实例（可能尚未初始化）。 */
    public static CachedValue<Identity> getCache() {
        return cache;
    }
    /** 身份的缓存 ttl：仅已落盘（gen>0）的 READY 身份有 ttl，其余为 0，只看版本号变化。 */
    public static long ttlOf(Identity v) {
        if (v == null) return 0L;
        // Example: a written READY snapshot at generation 3 is served for 5 s without touching the
        // file, while a legacy READY snapshot at generation 0 gets 0 and is version-checked on
        // every read.
        if (v.generation > 0L && v.state == 3) return readyCooldown;
        return 0L;
    }
    // endregion

    // region JSON 编解码
    /**
     * 身份帧格式：JSON。
     * <ul>
     *   <li>{@code g}: generation，必填，> 0</li>
     *   <li>{@code st}: state，必填</li>
     *   <li>{@code uid}/{@code pwd}/{@code rid}/{@code did}: 字段级加密</li>
     *   <li>{@code rt}: refreshTime，可选，默认 0</li>
     * </ul>
     */
    private static byte[] encodeIdentity(Identity identity) {
        try {
            JSONObject json = new JSONObject();
            // These keys must match the ones parseIdentity reads.
            json.put("g", identity.generation);
            json.put("st", identity.state);
            // The uid is stored as encrypted decimal text; parseIdentity turns text that cannot be
            // decrypted or parsed back into 0.
            json.put("uid", encryptText(String.valueOf(identity.uid)));
            json.put("pwd", encryptText(identity.password));
            json.put("rid", encryptText(identity.registerId));
            json.put("rt", identity.refreshTime);
            json.put("did", encryptText(identity.deviceId));
            return json.toString().getBytes("UTF-8");
        } catch (Throwable t) {
            JLog.warn(TAG, "encode failed, " + t.getMessage());
            return null;
        }
    }

    /**
     * 解码并校验身份帧。
     *
     * @return Identity 或 null（不合法时上报，调用方视 null 为缺失/损坏）
     */
    private static Identity parseIdentity(byte[] payload) {
        try {
            JSONObject json = new JSONObject(new String(payload, "UTF-8"));

            // getLong and getInt throw on a missing or non-numeric g or st, and the catch turns
            // that into null plus a report.
            long gen = json.getLong("g");
            if (gen <= 0) {
                JLog.warn(TAG, "decode reject, bad gen=" + gen);
                reportDecodeError(payload, "gen=" + gen);
                return null;
            }
            int state = json.getInt("st");
            // State 1 is the in-memory empty value and is never accepted from a frame.
            if (state != 2 && state != 3 && state != 4 && state != 5) {
                JLog.warn(TAG, "decode reject, bad state=" + state);
                reportDecodeError(payload, "state=" + state);
                return null;
            }

            // Missing or undecryptable fields become empty strings and uid 0, which only matters
            // for state 3, checked next.
            long uid = parseLongOr(decryptText(json.optString("uid", "")), 0);
            String pwd = decryptText(json.optString("pwd", ""));
            String rid = decryptText(json.optString("rid", ""));
            long rt = json.optLong("rt", 0);
            String did = decryptText(json.optString("did", ""));

            // 不变量：state=READY 时 uid/pwd/rid 必须齐全，违反视作脏数据
            if (state == 3
                    && (uid <= 0 || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(rid))) {
                JLog.warn(TAG, "decode reject, READY without valid credential");
                reportDecodeError(payload, "cred");
                return null;
            }

            return new Identity(state, uid, pwd, rid, rt, did, gen);
        } catch (Throwable t) {
            JLog.warn(TAG, "decode failed, " + t.getMessage());
            reportDecodeError(payload, t.toString());
            return null;
        }
    }
    // endregion

    // region 字段加解密
    /**
     * 字段级加解密；输入为空或结果为 null 时返回空串。
     */
    private static String decryptText(String ciphertext) {
        if (ciphertext == null || ciphertext.isEmpty()) return "";
        String plain = CryptoUtil.decrypt(ciphertext, AppConfig.KEY);
        return plain == null ? "" : plain;
    }
    private static String encryptText(String plaintext) {
        if (plaintext == null || plaintext.isEmpty()) return "";
        String cipher = CryptoUtil.encrypt(plaintext, AppConfig.KEY);
        return cipher == null ? "" : cipher;
    }
    // endregion

    // region 解码失败上报
    private static void reportDecodeError(byte[] raw, String detail) {
        try {
            Context appCtx = AppContextHolder.get();
            EventReporter.report(appCtx, FRAME_TAG, "read", "decode",
                    appCtx == null ? -1 : getFile(appCtx).version(), detail);
        } catch (Throwable ignore) {}
    }
    // endregion

    // region 写入与重试
    /** 按指定重试次数落盘身份。 */
    public static boolean publishAttempt(Context ctx, Identity next, int retry) {
        return publish(ctx, next, retry);
    }
    // endregion

    /** 代次不低于当前缓存时写入缓存，否则跳过。 */
    private static void installIfNewer(Context ctx, Identity identity) {
        CachedValue<Identity> c = getCache(ctx);
        Identity existing = c.peekValue();
        // Equal generations are replaced, so the demoted copy and the later successful write of
        // the same generation can each overwrite the other.
        if (existing != null && existing.generation > identity.generation) {
            JLog.warn(TAG, "install skip, stale gen=" + identity.generation
                    + " < cur=" + existing.generation);
            return;
        }
        c.setValue(identity);
    }

    /** 当前可见身份；尚无 Identity 时返回 empty，供写路径基于现有镜像增量推进代次。 */
    private static Identity currentOrEmpty() {
        Identity cur = cache == null ? null : cache.peekValue();
        return cur == null ? Identity.empty() : cur;
    }

    // region 局部工具
    private static long parseLongOr(String s, long fallback) {
        try {
            // Empty input and any parse error both return the fallback.
            return TextUtils.isEmpty(s) ? fallback : Long.parseLong(s);
        } catch (Throwable t) {
            return fallback;
        }
    }
    /** 解码身份帧，不合法返回 null。 */
    public static Identity decodeIdentity(byte[] payload) {
        return parseIdentity(payload);
    }
    // endregion

    private static Context getAppContext(Context ctx) {
        if (ctx == null) return AppContextHolder.get();
        Context a = ctx.getApplicationContext();
        return a == null ? ctx : a;
    }

    /** 当前进程是否为 owner 进程，异常时视为否。 */
    private static boolean isOwnerProcess(Context appCtx) {
        try {
            return ProcessUtils.isOwnerProcess(appCtx);
        } catch (Throwable t) {
            return false;
        }
    }

    public static FileStore getStoreFile(Context ctx) {
        return getFile(ctx);
    }

    private static FileStore getFile(Context ctx) {
        initStore(ctx);
        return fileStore;
    }
    // region 延迟初始化 + 缓存
    private static CachedValue<Identity> getCache(Context ctx) {
        initStore(ctx);
        return cache;
    }

    private static void initStore(Context ctx) {
        // Double-checked lazy creation: fileStore is assigned before the volatile cache, so a
        // non-null cache means fileStore is set.
        if (cache != null) return;
        synchronized (IdentityStore.class) {
            if (cache != null) return;
            // The listener and the loader hold the application context instead of the caller's
            // context.
            final Context appCtx = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
            final FileStore fs = new FileStore(FileStore.resolveFile(ctx, FILE_NAME), FRAME_TAG,
                    new FileStore.EventListener() {
                        @Override public void onEvent(String category, String key, long version, String detail) {
                            EventReporter.report(appCtx, FRAME_TAG, category, key, version, detail);
                        }
                    });
            fileStore = fs;
            cache = new CachedValue<Identity>(fs, new CachedValue.CacheLoader<Identity>() {
                @Override public Identity decode(byte[] raw) {
                    return decodeIdentity(raw);
                }
                // A missing or undecodable file with no prior snapshot falls back to the legacy
                // prefs, and CachedValue then caches that generation-0 result.
                @Override public Identity createDefault() {
                    // 文件丢失 / 损坏 / 首次使用：兜底走 readLegacyIdentity
                    return readLegacyIdentity(appCtx);
                }
                @Override public long ttlOf(Identity v) {
                    return IdentityStore.ttlOf(v);
                }
            });
        }
    }
    // endregion

    // region 自有字段安全读取
    public static long getUid(Context ctx) {
        return getIdentity(ctx).uid;
    }

    public static String getRegisterId(Context ctx) {
        String v = getIdentity(ctx).registerId;
        return v == null ? "" : v;
    }

    public static long getRefreshTime(Context ctx) {
        return getIdentity(ctx).refreshTime;
    }

    public static String getPassword(Context ctx) {
        String v = getIdentity(ctx).password;
        return v == null ? "" : v;
    }

    /** 优先取存储的 deviceId，为空时取本机值。 */
    public static String getDeviceId(Context ctx) {
        Identity entry = getIdentity(ctx);
        // An empty stored deviceId falls through to the device's own value, so a deviceId cleared
        // by commitClear is empty only in storage.
        if (!TextUtils.isEmpty(entry.deviceId)) return entry.deviceId;
        return DeviceInfo.deviceId(ctx);
    }

    public static boolean hasCredential(Context ctx) {
        Identity entry = getIdentity(ctx);
        // The password is not checked here, unlike in the READY rule of parseIdentity.
        return entry.uid > 0 && !TextUtils.isEmpty(entry.registerId);
    }
    // endregion

    // region 遗留兜底读 -- 迁移用
    /** 从旧 prefs 读取身份（gen=0）；凭据齐全为 READY(3)，否则为 2。 */
    public static Identity readLegacyIdentity(Context ctx) {
        long uid = LegacyPrefs.read(ctx, LegacyKey.legacyUid());
        String rid = LegacyPrefs.read(ctx, LegacyKey.legacyRegisterId());
        String pwd = LegacyPrefs.read(ctx, LegacyKey.legacyPassword());
        // The alternate password key is read only when the main key is empty.
        if (TextUtils.isEmpty(pwd)) {
            pwd = LegacyPrefs.read(ctx, LegacyKey.legacyPasswordAlt());
        }
        long rt = LegacyPrefs.read(ctx, LegacyKey.legacyRefreshTime());
        // deviceId 取本机值
        String deviceId = null;
        try { deviceId = DeviceInfo.deviceId(ctx); } catch (Throwable ignore) {}

        // All or nothing: if any of uid, register id or password is missing, every credential
        // field and the refresh time are zeroed, and only deviceId is kept.
        boolean complete = uid > 0 && !TextUtils.isEmpty(rid) && !TextUtils.isEmpty(pwd);
        int state = complete ? 3 : 2;
        return new Identity(state,
                complete ? uid : 0L,
                complete ? pwd : "",
                complete ? rid : "",
                complete ? rt : 0L,
                deviceId == null ? "" : deviceId, 0L);
    }

    /** 首次落盘成功后一次性清理旧 prefs */
    private static void clearLegacyIdentity(Context ctx) {
        try {
            // Called only after a generation-1 snapshot has been written to the file.
            LegacyPrefs.clear(ctx, LegacyKey.legacyUid().withDefault(null),
                    LegacyKey.legacyRegisterId().withDefault(null),
                    LegacyKey.legacyPassword().withDefault(null),
                    LegacyKey.legacyPasswordAlt().withDefault(null),
                    LegacyKey.legacyRefreshTime().withDefault(null));
            JLog.info(TAG, "legacy identity sp cleared after migration");
        } catch (Throwable t) {
            JLog.warn(TAG, "clear legacy sp failed, " + t.getMessage());
        }
    }
    // endregion
}
