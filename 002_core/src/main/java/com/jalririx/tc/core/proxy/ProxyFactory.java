package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.metadata.ClassMetaData;
import com.jalririx.tc.core.metadata.MetaCache;
import com.jalririx.tc.core.session.BllSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Low level control and management of proxy objects.
 * Use this class to find existing proxies and to create new proxy objects.
 */
public final class ProxyFactory {
	
	/** Handle cache - size of handle cache we maintain. */
	private final static int HandleCacheSize = 500;
	
	/** log4j logging support */
	private final static Logger log = Logger.getLogger(ProxyFactory.class);

	/** List of handles in the cache we haven't used yet */
	private Queue<Handle> unusedHandles = new LinkedList<Handle>();
	
	/** Holds all proxy objects managed by this proxy factory. Indexed by Handle. */
	private HashMap<Handle, ProxyObject> objectMap = new HashMap<Handle, ProxyObject>();

	/** Link to the BllSession */
	private BllSession bllSession;

	/** Next Proxy Handle to assign in OfflineMode */
	private int nextOfflineProxyHandle = 100;

	/**
	 * Construct ProxyFactory for the given session.
	 * @param bllSession
	 */
	public ProxyFactory(BllSession bllSession) {
		this.bllSession = bllSession;
	}

	/** Get the MetaCache from the bll session */
	public MetaCache getMetaCache() {
		return bllSession.getMetaCache();
	}

	/** Get the ProxyModel from the bll session */
	public ProxyModel getProxyModel() {
		return bllSession.getProxyModel();
	}

	/**
	 * Get the total number of proxy objects we have instantiated.
	 * @return Total number of proxy objects.
	 */
	public int getProxyCount() {
		return this.objectMap.size();
	}

	/**
	 * Retrieve a proxy object using its Handle.
	 * @param handle Handle of object.
	 * @return Proxy object or null.
	 */
	public ProxyObject lookupObject(Handle handle) {
		// Returns null for handles that are not registered.
		return this.objectMap.get(handle);
	}

	/**
	 * Retrieve a list of proxy objects using a property vector of handles.
	 * @param handleList Vector of handles.
	 * @return List of proxy objects.
	 */
	public List<ProxyObject> lookupObjects(PropertyVector<Handle> handleList) {
		ArrayList<ProxyObject> proxyList = new ArrayList<ProxyObject>();
		for (Handle proxyHandle : handleList) {
			// Unknown handles add null entries, so the result stays index-aligned with handleList.
			proxyList.add(this.lookupObject(proxyHandle));
		}
		return proxyList;
	}

	/**
	 * Create a new ProxyObject given a classFullName and parent.
	 * @param classFullName Name of the type.
	 * @param parent Parent proxy (null == root).
	 * @return New Proxy object.
	 */
	public ProxyObject createInstance(String classFullName, ProxyObject parent) {
		ClassMetaData classMetaData = this.bllSession.getMetaCache().getClass(classFullName);
		if (classMetaData == null) {
			throw new IllegalArgumentException("Unknown class " + classFullName);
		}
		return createInstance(classMetaData.getId(), parent);
	}

	/**
	 * Create a new ProxyObject given a class id and parent.
	 * If online then creates an object in the bll as well.
	 * If offline, then just creates a proxy object with a dummy handle.
	 * @param classId Id of the metadata class.
	 * @param parent Parent proxy (null == root)
	 * @return New Proxy object.
	 */
	public ProxyObject createInstance(MetaId classId, ProxyObject parent) {
		// Online, NullHandle asks allocateHandle for a bll-issued handle. Offline handles count up
		// from 100 and are never requested from the bll.
		if (bllSession.isOnline()) {
			// Create the proxy and the bll object
			return createInstanceInternal(classId, parent, Handle.NullHandle, true, false);
		} else {
			// Use an offline handle and do nothing else
			return createInstanceInternal(classId, parent, new Handle(this.nextOfflineProxyHandle++), false, false);
		}
	}

	/**
	 * Discard all proxy objects in the factory.
	 */
	void unloadProxies() {
		log.debug("unloadProxies()");
		for (ProxyObject proxy : this.objectMap.values()) {
			// Each proxy is nuked before the map is cleared. Cached handles are dropped too, so
			// none issued before the unload is handed out again.
			proxy.nuke();
		}
		this.unusedHandles.clear();
		this.objectMap.clear();
	}

	/**
	 * Remove a proxy object from the factory.
	 * @param handle Handle of ProxyObject.
	 */
	void deallocateHandle(Handle handle) {
		this.objectMap.remove(handle);
	}

	/**
	 * Perform the actual creation of the proxy object and track it in the factory cache.
	 * @param classId MetaId of object.
	 * @param parent Parent proxy.
	 * @param handle Handle to assign to object.
	 * @param createBllObject If true then immediately create an object in the bll.
	 * @param createdFromBll True if the object was created by the bll (only affects logging).
	 * @return New ProxyObject
	 */
	public ProxyObject createInstanceInternal(MetaId classId,
											  ProxyObject parent,
											  Handle handle,
											  boolean createBllObject,
											  boolean createdFromBll) {

		ClassMetaData classMetaData = getMetaCache().getClass(classId);

		// Check if it's SystemHandle or ProjectHandle or NullHandle
		Handle objectHandle = allocateHandle(handle);
		// These duplicate checks only run when assertions are enabled.
		assert !this.objectMap.containsKey(objectHandle) : "Can't have a duplicate handle?";

		// Construct the ProxyObject from Metadata
		ProxyObject.ProxyState initialState = (createBllObject) ? ProxyObject.ProxyState.CreatePending : ProxyObject.ProxyState.Normal;
		// CreatePending marks a proxy whose bll object is still to be created. The applySync below
		// is what moves it out of that state.
		ProxyObject theObject = new ProxyObject(getProxyModel(), classMetaData, objectHandle, initialState);

		// Register this ProxyObject
		this.objectMap.put(theObject.getHandle(), theObject);

		if (log.isDebugEnabled()) {
			if (createdFromBll) {
				log.debug("ProxyFactory: BLL Created " + theObject.toString());
			} else {
				log.debug("ProxyFactory: UI Created " + theObject.toString());
			}
		}

		// If a parent was specified, establish the relation
		if (parent != null) {
			// The parent relation is added before the bll create, while the proxy is already
			// registered, so lookups by handle succeed.
			this.getProxyModel().addRelation(parent, theObject, getMetaCache().ParentChildId);
		}

		// If we want to create a new object in the Bll, apply the pending 'add' object now
		if (createBllObject) {
			// Create the object in the Bll
			this.bllSession.getMessageService().applySync(theObject);
			// If the object is still in pending state then there was an error in create. Nix it.
			if (theObject.getState() == ProxyObject.ProxyState.CreatePending) {
				// A failed create returns null, so callers of the create methods must handle a
				// null result.
				objectMap.remove(theObject.getHandle());
				theObject = null;
			}
		}

		return theObject;
	}

	private Handle allocateHandle(Handle handle) {
		Handle returnHandle;
		// The fixed System and Project handles bypass the cache.
		if (handle.equals(Handle.SystemHandle) || handle.equals(Handle.ProjectHandle)) {
			// Do nothing special here as long as handle is the correct one
			returnHandle = handle;
		} else if (handle.equals(Handle.NullHandle)) {
			// Look at the unused handles buffer and allocate an un-used handle
			if (unusedHandles.size() == 0) {
				// The cache is refilled only when empty, giving one GenerateHandles call per
				// HandleCacheSize allocations.
				generateHandles();
			}
			// poll returns null if the refill added nothing.
			returnHandle = unusedHandles.poll();
			assert !objectMap.containsKey(returnHandle) : "Can't have a duplicate handle?";
		} else {
			// Use the given handle as is
			returnHandle = handle;
			assert !objectMap.containsKey(returnHandle) : "Can't have a duplicate handle?";
		}
		return returnHandle;
	}

	private void generateHandles() {

		// First get the next handle from system by calling
		// GenerateHandles operation with cache size as the parameter
		int startHandle = generateHandles(HandleCacheSize);
		// A start equal to NullHandle's value adds nothing to the cache.
		if (startHandle != Handle.NullHandle.getValue()) {
			// Fill the cache with consecutive handles
			for (int i = 0; i < HandleCacheSize; i++) {
				// The handles are consecutive. A start of 1000 with a size of 500 gives handles
				// 1000 through 1499.
				Handle tempHandle = new Handle(startHandle + i);
				assert !objectMap.containsKey(tempHandle) : "GenerateHandles returns used handle";
				unusedHandles.offer(tempHandle);
			}
		}
		// The unusedHandles shouldn't be empty at this point.
		assert (unusedHandles.size() != 0) : "Couldn't allocate any handles!";
	}

	private int generateHandles(int count) {
		// Find the MetaId of GenerateHandles.
		MetaId generateHandlesId = bllSession.getMetaCache().getOperation("base.framework.StcSystem.GenerateHandles").getId();
		// Call the GenerateHandles operation
		int startHandle = Handle.NullHandle.getValue();
		// The seed is an int, but on success element 0 is cast to Handle, so execute must replace
		// it.
		Object[] outputParameters = {startHandle};
		if (getProxyModel().getMessageService().execute(getProxyModel().systemInstance(),
				generateHandlesId, new Object[] { count }, outputParameters) == true) {
			// Retrieve the start handle from output parameter returned
			startHandle = ((Handle)outputParameters[0]).getValue();
		} else {
			// Failure throws here rather than returning NullHandle, so only a returned null handle
			// value skips the refill.
			throw new IllegalStateException("generateHandles fails");
		}

		return startHandle;
	}
	
}
