package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.datatypes.RelationData;
import com.jalririx.tc.core.messaging.MessageService;
import com.jalririx.tc.core.metadata.DataType;
import com.jalririx.tc.core.metadata.MetaCache;
import com.jalririx.tc.core.session.BllSession;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.observable.Realm;

/**
 * This is the root class of the 'Model' tier of the Application.
 * It contains properties and operations that are not tied to a specific proxy object but are global to the application.
 * 
 * Except where noted, most of the functions in here should only be called from within designated methods of the ProxyObject class.
 */
public final class ProxyModel {

	private static final Logger log = Logger.getLogger(ProxyModel.class);

	/** Interface to services provider */
	private BllSession bllSession;

	/** Root of the proxy object hierarchy */
	private ProxyObject system;

	/** ProxyObject corresponding to the project */
	private ProxyObject project;

	/** Use this to track reset calls */
	private int dataResetInProgressCount;

	/** Support for property change events */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Construct the ProxyModel.
	 * @param bllSession
	 */
	public ProxyModel(BllSession bllSession) {
		this.bllSession = bllSession;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Get the list of children of the proxy model.
	 * @return Array containing system instance.
	 */
	public ProxyObject[] getChildren() {
		// This always holds one element, which is null before initializeRoot.
		return new ProxyObject[] { system };
	}

	/**
	 * Get the system instance just loaded.
	 * @return System instance of proxy tree.
	 */
	public ProxyObject systemInstance() {
		return system;
	}

	/**
	 * Get the project instance just loaded.
	 * @return project instance of proxy tree.
	 */
	public ProxyObject projectInstance() {
		return project;
	}

	/** Get the MetaCache from the bll session */
	public MetaCache getMetaCache() {
		return bllSession.getMetaCache();
	}

	/** Get the ProxyFactory from the bll session */
	public ProxyFactory getProxyFactory() {
		return bllSession.getProxyFactory();
	}

	/** Get the messageService from the bll session */
	public MessageService getMessageService() {
		return bllSession.getMessageService();
	}

	/** Get the Realm (used by proxy databinding subsystem) from the bll session */
	public Realm getRealm() {
		return bllSession.getSyncContext().getRealm();
	}

	/**
	 * Create a special set of nodes to use in the proxy tree.
	 * This is a 2-node tree that just looks like System/Project,
	 * using the system handle and the project handle.
	 */
	public void initializeRoot() {

		log.debug("initializeRoot");
		// System must be created first because it is Project's parent. Both use fixed handles and
		// no bll object is created.
		this.system = getProxyFactory().createInstanceInternal(getMetaCache().SystemClassId, null, Handle.SystemHandle, false, false);
		this.project = getProxyFactory().createInstanceInternal(getMetaCache().ProjectClassId, system, Handle.ProjectHandle, false, false);
	}

	/**
	 * Recreate the proxy object tree to a clean, not-modified state.
	 */
	public void resync() {
		log.debug("syncFromBll");
		// Offline resync and reset are identical: every proxy is discarded and only System and
		// Project remain.
		if (bllSession.isOnline()) {
			// Sync hierarchy from the bll
			syncFromBll();
		} else {
			// Discard existing proxy objects and create a single system object/project object
			this.getProxyFactory().unloadProxies();
			initializeRoot();
		}
	}

	/**
	 * Reset the configuration and rebuild the proxy tree.
	 * When online, the bll's ResetConfig operation is executed before syncing.
	 */
	public void reset() {
		// ResetConfig's result is ignored, so the sync runs even if the reset failed.
		log.debug("syncFromBll");
		if (bllSession.isOnline()) {
			// Reset the configuration in the bll
			resetConfiguration();
			// Sync hierarchy from the bll
			syncFromBll();
		} else {
			// Discard existing proxy objects and create a single system object/project object
			this.getProxyFactory().unloadProxies();
			initializeRoot();
		}
	}

	/**
	 * Do a sync from the bll.
	 * We create a new proxy hierarchy from the bll.
	 * @return True if sync was successful.
	 */
	private boolean syncFromBll() {
		
		log.debug("syncFromBll");
		boolean result = false;

		// These empty vectors are output parameters that Discover fills with one entry per object.
		PropertyVector<Handle> handles = new PropertyVector.Builder<Handle>(DataType.HANDLE, Handle.NullHandle).build();
		PropertyVector<MetaId> classIds = new PropertyVector.Builder<MetaId>(DataType.CLASS_ID, MetaCache.ScriptableClassId).build();
		PropertyVector<Handle> parentHandles = new PropertyVector.Builder<Handle>(DataType.HANDLE, Handle.NullHandle).build();
		// Existing proxies are discarded only after Discover succeeds.
		if (discoverProxies(handles, classIds, parentHandles) == true) {
			// Discover successful - rebuild the model

			// Signal the start of the data reset.
			this.raiseDataReset();

			// Unload everything we have and start over
			getProxyFactory().unloadProxies();
			// Setup the root object (System/Project)
			initializeRoot();
			// Create proxies for the discovered objects
			createProxies(handles, classIds, parentHandles);

			// Finally populate all the properties of the proxies
			result = getMessageService().refreshSync(system);

			// A failed refresh leaves only a fresh System/Project root. A failed Discover keeps
			// the existing proxies.
			if (result == false) {
				// Fail to retrieve - need to clean up
				getProxyFactory().unloadProxies();
				initializeRoot();
			}

			// Signal the end of the data reset.
			this.raiseDataResetComplete();
		}

		return result;
	}

	/** Internal helper used only by syncFromBll() */
	private void createProxies(List<Handle> handles, List<MetaId> classIds, List<Handle> parentHandles) {
		// Create a proxy for each discovered object under its parent
		for (int i = 0; i < handles.size(); i++) {

			// The three lists are parallel, so index i describes one object. A parent must appear
			// before its children, otherwise its lookup returns null and the child is created with
			// no parent relation.
			MetaId classId = classIds.get(i);
			Handle handle = handles.get(i);
			Handle parentHandle = parentHandles.get(i);
			// Only System and Project should already exist here, because initializeRoot ran just
			// before.
			ProxyObject proxy = getProxyFactory().lookupObject(handle);
			// Check if it is the system handle or project handle
			if (classId.equals(getMetaCache().SystemClassId)) {
				// Proxy already exists
				assert handle.equals(Handle.SystemHandle);
				assert proxy != null;
				assert proxy.equals(system);
			} else if (classId.equals(getMetaCache().ProjectClassId)) {
				// Proxy already exists
				assert handle.equals(Handle.ProjectHandle);
				assert parentHandle.equals(Handle.SystemHandle);
				assert proxy != null;
				assert proxy.equals(project);
			} else {
				// Create the object using proxy factory
				if (proxy == null) {
					ProxyObject parentProxy = this.getProxyFactory().lookupObject(parentHandle);
					proxy = getProxyFactory().createInstanceInternal(classId, parentProxy, handle, false, true);
				} else {
					// A non-root handle that is already registered means Discover reported it
					// twice.
					throw new IllegalArgumentException("Proxy already exists for this handle" + proxy.getDebugName());
				}
			}
		}
	}

	/**
	 * Call this before executing a sequence that modifies the model heavily.
	 */
	void raiseDataReset() {
		// The counter allows nested reset sequences, and only the outermost pair logs at info
		// level.
		assert dataResetInProgressCount >= 0;
		dataResetInProgressCount++;
		// For nested calls, just count calls and don't do anything
		if (dataResetInProgressCount > 1) {
			log.debug("Skipping raiseDataReset() nested count " + dataResetInProgressCount);
			return;
		}
		log.info("DataReset");
	}

	/**
	 * Call this after executing a sequence that modifies the model heavily.
	 */
	void raiseDataResetComplete() {
		// Each complete must match an earlier raiseDataReset.
		assert dataResetInProgressCount >= 1;
		dataResetInProgressCount--;
		// For nested calls, just count calls and don't do anything
		if (dataResetInProgressCount > 0) {
			log.debug("Skipping raiseDataResetComplete() nested count" + dataResetInProgressCount);
			return;
		}
		log.info("DataResetComplete");
	}

	/**
	 * Retrieve a list of proxies from the bll.
	 * Each proxy is suitable for creating in the proxy model.
	 * @param handles List of handles for all proxy objects
	 * @param classIds List of class ids for each proxy.
	 * @param parentHandles List of parent handles.
	 * @return True if the discover operation succeeded.
	 */
	private boolean discoverProxies(PropertyVector<Handle> handles,
									PropertyVector<MetaId> classIds, PropertyVector<Handle> parentHandles) {

		// Get the Operation metadata for the Discover function
		MetaId discoverId = bllSession.getMetaCache().getOperation("base.framework.Scriptable.Discover").getId();
		// Call the discover function to get the proxies
		return getMessageService().execute(system, discoverId, new Object[] {true}, new Object[] {handles, classIds, parentHandles});
	}

	/**
	 * Perform a ResetConfig in the bll.
	 * @return True if the operation succeeded.
	 */
	private boolean resetConfiguration() {

		// Get the Operation metadata for the ResetConfig function
		MetaId resetConfigId = bllSession.getMetaCache().getOperation("base.framework.StcSystem.ResetConfig").getId();
		// Call the ResetConfig function
		return getMessageService().execute(system, resetConfigId, new Object[] {}, new Object[] {});
	}

	/**
	 * Add a new relation using handles.
	 * @param relationData RelationData object from messaging sub-system.
	 */
	public boolean addRelation(RelationData relationData) {
		// The relation is added only when both handles are registered. Otherwise the method
		// returns false.
		ProxyObject sourceObject = getProxyFactory().lookupObject(relationData.getSourceHandle());
		ProxyObject targetObject = getProxyFactory().lookupObject(relationData.getTargetHandle());
		if (sourceObject != null && targetObject != null) {
			return addRelation(sourceObject, targetObject, relationData.getRelationId());
		}
		return false;
	}

	/**
	 * Remove an existing relation using handles.
	 * @param relationData RelationData object from messaging sub-system.
	 */
	public boolean removeRelation(RelationData relationData) {
		ProxyObject sourceObject = getProxyFactory().lookupObject(relationData.getSourceHandle());
		ProxyObject targetObject = getProxyFactory().lookupObject(relationData.getTargetHandle());
		if (sourceObject != null && targetObject != null) {
			return removeRelation(sourceObject, targetObject, relationData.getRelationId());
		}
		return false;
	}

	/**
	 * Perform the actual add of a relation using object instances.
	 * @param sourceObject Source proxy object.
	 * @param targetObject Target proxy object.
	 * @param relationId RelationId of the new relationship.
	 */
	boolean addRelation(ProxyObject sourceObject, ProxyObject targetObject, MetaId relationId) {
		// Establish the physical relation
		if (sourceObject.addRelation(targetObject, relationId, RelationRole.Source)) {
			// Returns true only when both the source and the target side record the relation.
			if (targetObject.addRelation(sourceObject, relationId, RelationRole.Target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove an existing relation using object instances.
	 * @param sourceObject Source proxy object.
	 * @param targetObject Target proxy object.
	 * @param relationId RelationId of the relationship.
	 */
	boolean removeRelation(ProxyObject sourceObject, ProxyObject targetObject, MetaId relationId) {
		// Remove the physical relation
		if (sourceObject.removeRelation(targetObject, relationId, RelationRole.Source)) {
			// Returns true only when both sides drop the relation.
			if (targetObject.removeRelation(sourceObject, relationId, RelationRole.Target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Register a new listener for the specified property.
	 * @param propertyName Name of property.
	 * @param listener Listener class.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Register a new listener.
	 * @param listener Listener class.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a property listener.
	 * @param propertyName Name of property.
	 * @param listener Listener class.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Remove a property listener.
	 * @param listener Listener class.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
