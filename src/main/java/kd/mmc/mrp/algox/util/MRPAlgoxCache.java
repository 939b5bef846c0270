/*
 * Wraps a distributed sessionless cache with keys namespaced by a type string, offering counters
 * and removal. Instances with different types share one cache but never collide, because every key
 * is prefixed before use.
 */
package kd.mmc.mrp.algox.util;

import java.io.Serializable;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class MRPAlgoxCache implements Serializable {
    /**
     * Static and transient: one cache handle is shared by all instances and is not part of the
     * serialized state.
     */
    private final static transient DistributeSessionlessCache cache =
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mmc-mrp-algox");
    private String type;

    public MRPAlgoxCache(String type) {
        this.type = type;
    }

    /**
     * Only inc passes a timeout, which is 3600 seconds.
     */
    public long inc(String key){
        return cache.inc(encodeKey(key), getDefaultTimeout());
    }

    private int getDefaultTimeout(){
        return 3600;
    }

    public long incrBy(String key, int val){
        return cache.incrBy(encodeKey(key), val);
    }

    public void remove(String key){
        cache.remove(encodeKey(key));
    }

    /**
     * For example, type "plan" and key "a" give "plan-a".
     */
    private String encodeKey(String key){
        return String.format("%s-%s", type, key);
    }

    private String decodeKey(String key){
        // skip the type prefix and its "-" separator
        return key.substring(type.length() + 1);
    }
}
