/*
 * Caches values under a key made of a type plus optional parameters, each with an absolute expiry
 * time in epoch milliseconds. setData writes the value and its expiry together, and getData serves
 * a value only until that expiry passes, deleting it once it has. Every removal path clears both
 * tables, so their keys stay matched.
 */
package com.valsaro.selfhelp.data;

import com.valsaro.selfhelp.utils.Utils;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Caches data keyed by a type and potentially one or more parameters.  Also has options to expire data.
 */
public class DataCache<K, V> {

    private final Hashtable<KeyWithParams<K>, V> cache = new Hashtable<KeyWithParams<K>, V>();
    protected Hashtable<KeyWithParams<K>, Long> expirationTimes = new Hashtable<KeyWithParams<K>,Long>();//times that cached events expire

    /**
     * Returns null on a miss or on an expired entry, and removes an expired entry here, on read.
     */
    public V getData(K type, Object... parameters) {
        KeyWithParams<K> key = new KeyWithParams<K>(type, parameters);
        if (expirationTimes.containsKey(key)) {
            if (!isExpired(key)) {//if not expired
                return cache.get(key);
            }
            else {//if we've expired
                expirationTimes.remove(key);//remove the timestamp
                cache.remove(key);//and the old data
            }
        }
        return null;
    }

    /**
     * expirationDate is absolute epoch milliseconds, not a duration. A null value is ignored and
     * leaves any existing entry in place.
     */
    public void setData(K type, long expirationDate, V data, Object... parameters) {

        if (data != null) {
            KeyWithParams<K> key = new KeyWithParams<K>(type, parameters);
            cache.put(key, data);//add to cache
            expirationTimes.put(key, expirationDate);//record the time that this data is good until
        }
        
    }

    public void clearData(K type, Object... parameters) {
    	KeyWithParams<K> key = new KeyWithParams<K>(type, parameters);
        cache.remove(key);
        expirationTimes.remove(key);
    }
    
    /**
     * Matches on the type alone, so every parameter variant of that type is dropped. Removing
     * through the iterator avoids a ConcurrentModificationException.
     */
    public void clearDataByType(K type) {
    	for (Iterator<KeyWithParams<K>> iter = cache.keySet().iterator();iter.hasNext();) {
    		KeyWithParams<K> key = iter.next();
    		if (key.key.equals(type)) {
    			expirationTimes.remove(key);
    			iter.remove();
    		}
    	}
    }
        
    private boolean isExpired(KeyWithParams<K> key) {
        //an item without an expiration time does not count as expired
        Long expiration = expirationTimes.get(key);
        // The comparison is strictly greater: with an expiry of 1000, a read at 1000 still hits
        // and a read at 1001 misses.
        return (expiration != null) && (System.currentTimeMillis() > expiration);
    }

    public void clearCache() {
        expirationTimes.clear();//no longer any expiration times
        cache.clear();//no longer any cached events
    }

    public void clearExpiredData() {
    	for (Iterator<KeyWithParams<K>> iter = cache.keySet().iterator(); iter.hasNext();) {
    		KeyWithParams<K> key = iter.next();
    		if (isExpired(key)) {
    			expirationTimes.remove(key);
    			iter.remove();
    		}
    	}
    }
    
    static class KeyWithParams<K> {
        private static final Object[] EMPTY_PARAMS = {};
        
        private final K key;
        private final Object[] params;
        
        public KeyWithParams(K key, Object... params) {
        	if (key == null) {
        		throw new NullPointerException();
        	}
        	this.key = key;
        	// No parameters, a null array or a single null parameter all become the same empty
        	// array, so getData(t) and getData(t, (Object) null) share an entry. The caller's
        	// array is kept as given.
        	if (params==null || params.length==0) {
        		this.params = EMPTY_PARAMS;
        	}
        	else if (params.length==1 && params[0]==null) {
        		this.params = EMPTY_PARAMS;
        	}
        	else {
        		this.params = params;
        	}
        	// A null among two or more parameters throws here.
        	for (int i=0;i<this.params.length;i++) {
        		if (this.params[i]==null) {
                    throw new NullPointerException("Null parameter in "+Arrays.toString(this.params));
                }
        	}
        }

        @Override
        public int hashCode() {
        	int hash = key.hashCode();
        	for (int i=0;i<params.length;i++) {
        		// XOR ignores order, so (a, b) and (b, a) share a hash. equals still tells them
        		// apart.
        		hash ^= params[i].hashCode();
        	}
        	return hash;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o instanceof KeyWithParams<?>) {
            	KeyWithParams<?> r = (KeyWithParams<?>) o;
                return (r.key.equals(key) && Arrays.equals(r.params, params));
            }
            return super.equals(o);
        }
        
        @Override
        public String toString() {
        	if (params==null || params.length<=0) {
        		return key+"";
        	}
        	return key + Utils.arrayToString(params); 
        }
    }
}
