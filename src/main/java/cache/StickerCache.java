package cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store of lists by key. put keeps a copy, so callers may clear their list afterwards.
 */
public class StickerCache {
    private static final Map<String, List<?>> lists = new HashMap<>();

    public static void put(String key, List<?> list) {
        lists.put(key, new ArrayList<>(list));
    }

    public static Object get(String key) {
        return lists.get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> get(String key, List<T> defaultValue) {
        List<?> list = lists.get(key);
        return list == null ? defaultValue : (List<T>) list;
    }
}
