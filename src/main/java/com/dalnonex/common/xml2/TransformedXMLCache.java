/*
 * Keeps one process-wide cache that maps an XML digest key to rendered HTML, backed by a Guava
 * cache with soft values, so the garbage collector may drop entries under memory pressure. Callers
 * store results with putCachedHTML and read them with getCachedHTML. Each read also counts a hit
 * or miss and logs a running ratio at debug level.
 */
package com.dalnonex.common.xml2;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransformedXMLCache {
	
	private static TransformedXMLCache instance = new TransformedXMLCache();
	private volatile Cache<String, String> htmlCache;
	private AtomicLong hits;
	private AtomicLong misses;
	private static Log s_oLog;

	static {
		s_oLog = LogFactory.getLog(TransformedXMLCache.class);
	}
	
 	private TransformedXMLCache(){
 		htmlCache = CacheBuilder.newBuilder().softValues().build();
 		hits = new AtomicLong();
 		misses = new AtomicLong();
 	}
 	
 	public static TransformedXMLCache getInstance(){
 		return instance;
 	}
    
    public String getCachedHTML(String xmlmd5){
    	long localHits = hits.get();
    	long localMisses = misses.get();
    	if(htmlCache.getIfPresent(xmlmd5)!=null){
    		localHits = hits.incrementAndGet();
    	} else {
    		localMisses = misses.incrementAndGet();
    	}

		if (s_oLog.isDebugEnabled()) {
			s_oLog.debug("Cache hit ratio: " + hits + " / " + (localHits+localMisses) + " (" +  (float)localHits/(localHits+localMisses)*100 + "%)");
		}         
    	// The lookup repeats rather than reusing the first result, so an entry dropped or cleared
    	// in between yields null after a counted hit.
    	return htmlCache.getIfPresent(xmlmd5);
    }
    
    public void putCachedHTML(String xmlmd5, String html){
    	htmlCache.put(xmlmd5,html);
    }
    
    /**
     * The volatile field makes the fresh cache visible to other threads; hit and miss counters
     * keep counting across clears.
     */
    public void clear(){
		// new empty cache
		htmlCache = CacheBuilder.newBuilder().softValues().build();
    }
}
