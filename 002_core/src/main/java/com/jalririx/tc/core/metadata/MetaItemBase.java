package com.jalririx.tc.core.metadata;

/**
 * Holds the cache that owns an item. It is set once by the constructor and has no setter.
 */
public abstract class MetaItemBase {
	private MetaCache metaCache;
	
	/**
	 * @return the metadata cache associated with this metadata object
	 */
	public MetaCache getMetaCache() {
		return metaCache;
	}
	
	/**
	 * Base class constructor, called by the others
	 * @param metaCache
	 */
	protected MetaItemBase(MetaCache metaCache) {
		this.metaCache = metaCache;			
	}
}
