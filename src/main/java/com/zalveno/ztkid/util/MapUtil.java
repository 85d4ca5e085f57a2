/*
 * Reads and normalizes untyped maps so that callers get empty strings or empty maps instead of
 * nulls. The methods that convert Double values change the given maps in place and also return
 * them.
 */
package com.zalveno.ztkid.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

    /**
     * The map must not be null; a missing key and a key mapped to null both give the empty string.
     */
    public static Object getValue(Map map, String key){
        if (map.get(key) != null){
            return map.get(key);
        }else{
            return "";
        }
    }

    public static String getValueStr(Map map ,String key) {
        if (map != null) {
            return map.containsKey(key) && map.get(key) != null ? String.valueOf(map.get(key)) : "";
        } else {
            return "";
        }
    }

    /**
     * Returns a fresh empty HashMap when the key is absent or when StringUtil.isEmpty reports the
     * map or the entry empty. Otherwise the entry is cast to Map, which throws ClassCastException
     * if it holds another type.
     */
    public static Map getSafeMapFromMap(Map map ,String key) {
        if (StringUtil.isEmpty(map)) {
            return new HashMap();
        }
        if (map.containsKey(key)) {
            if (StringUtil.isEmpty(map.get(key))) {
                return new HashMap();
            }else{
                return (Map)map.get(key);
            }
        } else {
            return new HashMap();
        }
    }

    /**
     * A null list gives an empty list, and null elements are skipped. Each Double value becomes
     * its truncated integer as text; for example, 3.0 becomes "3" and 2.9 becomes "2". Other
     * values are kept.
     */
    public static List<Map> getSafeMapWhenInteger(List<Map> list) {
        List<Map> list2 = null;
        if (list != null) {
            list2 = new ArrayList<>();
            for(int i = 0; i < list.size(); i++){
                Map<String, Object> map = null;
                if (list.get(i) != null) {
                    map = (Map<String, Object>) list.get(i);
                    for (String key : map.keySet()) {
                        if (map.get(key) instanceof Double) {
                            int temp = ((Double) map.get(key)).intValue();
                            map.put(key, String.valueOf(temp));
                        }
                    }
                    // The same map object is added, so the caller's map carries the conversion
                    // too.
                    list2.add(map);
                }
            }
        } else {
            list2 = new ArrayList<>();
        }
        return list2;
    }

    /**
     * Does the same conversion as the list form for a single map; null is returned unchanged.
     */
    public static Map getSafeMapWhenInteger(Map<String, Object> map) {
        if (map != null) {
            for (String key : map.keySet()) {
                if (map.get(key) instanceof Double) {
                    int temp = ((Double) map.get(key)).intValue();
                    map.put(key, String.valueOf(temp));
                }
            }
        }
        return map;
    }
    
}
