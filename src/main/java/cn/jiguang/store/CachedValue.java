package cn.jiguang.store;

import android.os.SystemClock;

/**
 * 泛型单值 + 文件变更检测的多进程缓存核心。
 *
 * <p>由 {@link FileStore} 提供文件版本与内容，{@link CacheLoader} 提供解码、默认值与 ttl。
 *
 * <p>行为：
 * <ol>
 *   <li>命中快速路径：ttl 未过 → 直接返回缓存值，不访问文件</li>
 *   <li>版本号没变但 ttl 过期：只刷 loadedAt，不重读文件（避免无效 IO）</li>
 *   <li>首次访问 / 版本号变更：走 synchronized 重读文件</li>
 *   <li>重读时走 loader.decode 解析；解析为 null 则
 *       保留上一次 value（防文件坏时把好数据立刻清空），没旧值再 {@link CacheLoader#createDefault()}</li>
 * </ol>
 *
 * @param <T> 值类型
 */
public final class CachedValue<T> {

    /** 解码文件字节 + 缺失时构造兜底默认值 */
    public interface CacheLoader<T> {
        /** 缺失/损坏时返回的兜底值 */
        T createDefault();
        /** 解码文件内容。返回 null = 文件存在但内容坏，由调用方决定用旧值还是 default */
        T decode(byte[] raw);
        /** 值的 TTL 毫秒数；0 表示只看版本号变化。 */
        long ttlOf(T v);
    }

    private final FileStore store;
    private final CacheLoader<T> loader;

    /** 当前缓存值对应的文件版本；与文件版本一致时直接返回缓存值 */
    private volatile FileStore.Version lastVersion;
    private volatile T value;
    /** 最近一次成功装载的 elapsedRealtime；缓存 ttl 用 */
    private volatile long loadedAt = Long.MIN_VALUE;
    private final Object lock = new Object();

    /**
     * @param store   底层文件
     * @param loader  解码与 default 构造策略
     */
    public CachedValue(FileStore store, CacheLoader<T> loader) {
        this.store = store;
        this.loader = loader;
    }

    /** 当前值快速路径；不改版本号，不改 loadedAt */
    public T peekValue() {
        return value;
    }
    /**
     * 读当前值：ttl 内或版本号没变直接返回，否则重读文件；读不到时用默认值。
     */
    public T getValue() {
        T v = value;
        long now = SystemClock.elapsedRealtime();

        // With a ttl of 0 this check never passes, because elapsedRealtime does not go backwards.
        // Example: loadedAt=10_000 and ttl=5_000 return the cached value up to now=14_999.
        if (v != null && now - loadedAt < loader.ttlOf(v)) return v;

        // The version is read outside the lock and reused inside it, so the reload matches the
        // version this call observed.
        FileStore.Version currentVersion = store.currentVersion();
        // Two null versions count as equal. While the file is missing, the default stays cached
        // until the file appears.
        if (v != null && sameVersion(currentVersion, lastVersion)) {
            loadedAt = now;
            return v;
        }

        synchronized (lock) {
            // double-check：可能别的线程已刷新
            v = value;
            if (v != null && sameVersion(currentVersion, lastVersion)) {
                loadedAt = SystemClock.elapsedRealtime();
                return v;
            }
            T loaded = null;
            // A null version means there is no file, so the default is installed and lastVersion
            // stays null.
            if (currentVersion != null) {
                byte[] raw = store.read();
                if (raw != null) loaded = loader.decode(raw);
                // 全解析失败且有旧值：不用 default 覆盖，
                // 防文件暂时坏时把好数据立刻丢掉；版本号也不推进，下一读会再试
                if (loaded == null && v != null) {
                    loadedAt = SystemClock.elapsedRealtime();
                    return v;
                }
            }
            // createDefault is only called when there is no usable file value and no previous
            // value.
            if (loaded == null) loaded = loader.createDefault();
            value = loaded;
            lastVersion = currentVersion;
            loadedAt = SystemClock.elapsedRealtime();
            return loaded;
        }
    }

    /**
     * 主动写入值，绕过版本号比较。供 owner 进程在落盘后让新值在本进程立刻生效。
     */
    public void setValue(T newValue) {
        synchronized (lock) {
            value = newValue;
            lastVersion = null; // ttl 过后下一次读取会视作版本变更，重新读文件
            loadedAt = SystemClock.elapsedRealtime();
        }
    }

    private static boolean sameVersion(FileStore.Version a, FileStore.Version b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 强制重新读文件（不走 ttl 和版本缓存）。
     */
    public T reload() {
        synchronized (lock) {
            FileStore.Version currentVersion = store.currentVersion();
            T loaded = null;
            if (currentVersion != null) {
                byte[] raw = store.read();
                if (raw != null) loaded = loader.decode(raw);
                // 与 getValue 保持一致：loaded 为 null 且有旧值时不覆盖，
                // 防止读到损坏帧时立刻把好 value 擦掉
                if (loaded == null && value != null) {
                    loadedAt = SystemClock.elapsedRealtime();
                    return value;
                }
            }
            if (loaded == null) loaded = loader.createDefault();
            value = loaded;
            lastVersion = currentVersion;
            loadedAt = SystemClock.elapsedRealtime();
            return loaded;
        }
    }
}
