/*
 * A lazily bound proxy for a database-backed Structure. Each instance is identified by a primary
 * key and a structure template, and the real Structure in ref is fetched only when it is first
 * needed. Nearly every method first calls setRefIfNull, which looks the structure up in the
 * DBWindowManagerThread singleton's non-null map by template name plus key value, or else asks the
 * manager to load it. The method then forwards the call to ref. Results that hold child or parent
 * structures are mapped back to their registered windowed wrappers through the same name-plus-key
 * string, and properties are handed out wrapped in WindowedProperty. The container and parent
 * iterators, getParentByType and appendPropertyContainer run inside the manager's LOCK, and a
 * successful append marks both sides dirty so that isStoreRequired reports them.
 */
package com.jalririx.tc.core.pcm;

import com.jalririx.tc.core.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class WindowedStructure
	implements PropertyContainer, Structure
{
	/**
	 * Backing structure. It stays null until setRefIfNull finds or loads it, unless a constructor
	 * was handed one.
	 */
	Structure ref=null;
	/**
	 * Together with tmpl this is the wrapper's identity: getUniqueKey joins the template name and
	 * key value, and getMatchingWindowedStructure compares both.
	 */
	PrimaryKey pkey;
	StructureTemplate tmpl;
	/**
	 * Set on both parent and child by appendPropertyContainer once a child has been attached;
	 * nothing in this class clears it.
	 */
	protected boolean dirty=false;
	/**
	 * True once this structure's relations are recorded with the manager. While it is false,
	 * isStoreRequired returns true even when nothing is dirty.
	 */
	protected boolean relationSet=false;
	/**
	 * Truth table: dirty=true gives true whatever relationSet is, and dirty=false with
	 * relationSet=false also gives true. Only dirty=false with relationSet=true gives false.
	 */
	protected boolean isStoreRequired()
	{
		if(dirty==true || relationSet==false) return true;
		else return false;
	}
	/**
	 * Plain concatenation with no separator, e.g. template name "Order" and key value "42" give
	 * "Order42". The same formula is repeated inline in the container iterators and getRoot to
	 * find wrappers in the manager's map, so a change here must be made there too.
	 */
	protected String getUniqueKey()
	{
		return tmpl.getName()+pkey.getKeyValue();
	}

	/**
	 * Must run before ref is used. An existing ref returns at once. Otherwise the manager's
	 * non-null map is tried first, and only on a miss is loadOneLevelNew called with this wrapper,
	 * after which ref is read back through getRefPC. If ref is still null, only an error line is
	 * logged and ref stays null for the code that follows.
	 */
	public void setRefIfNull()
	{
		if(ref!=null) return;//do nothing
		String uniqueKey=getUniqueKey();
		Structure stru=DBWindowManagerThread.getInstance().getRefFromNonNullMap(uniqueKey);
		if(stru==null)
		{
			// Unlike the map branch, nothing here assigns ref; the check below reads whatever ref
			// holds after the load call.
			DBWindowManagerThread.getInstance().loadOneLevelNew(this);
			stru=getRefPC();
			if(stru==null)
			{
					Log.write(" E R R O R, Could not load structure "+uniqueKey,"level=error");
			}
		}
		else
		{
			ref=stru;
		}
	}

	/**
	 * The key is compared with equals, but the template must be the very same object (==), so an
	 * equal but distinct template yields null. Returns this on a match, otherwise null.
	 */
	public WindowedStructure getMatchingWindowedStructure(PrimaryKey primaryKey,StructureTemplate structureTemplate)
	{
		WindowedStructure retVal=null;
		if(primaryKey.equals(pkey) && tmpl==structureTemplate)retVal=this;
		return retVal;
	}
	public PrimaryKey getPrimaryKey() {
		return pkey;
	}

	public StructureTemplate getStructureTemplate() {
		return tmpl;
	}
	/**
	 * Wrapper-side instance id, updated only when the backing setInstanceId calls succeed.
	 * getInstanceId returns this field rather than asking ref, and it starts at 0.
	 */
	int instanceId;
	/**
	 * Leaves ref null, so setRefIfNull loads the structure on first use.
	 */
	public WindowedStructure(PrimaryKey pKey,StructureTemplate tem)
	{
		pkey=pKey;
		tmpl=tem;
	}
	public WindowedStructure(PrimaryKey pKey,StructureTemplate tem,Structure aRef)
	{
		ref=aRef;
		pkey=pKey;
		tmpl=tem;
	}
	/**
	 * Takes the key and template from aRef, so aRef must not be null. relationSet stays false,
	 * which keeps isStoreRequired true until a relation is set.
	 */
	public WindowedStructure(Structure aRef)
	{
		ref=aRef;
		pkey=aRef.getPrimaryKey();
		tmpl=aRef.getStructureTemplate();
	}
	/**
	 * Same as the single-argument form, but lets the caller mark relations as already set.
	 */
	public WindowedStructure(Structure aRef,boolean isRel)
	{
		ref=aRef;
		pkey=aRef.getPrimaryKey();
		tmpl=aRef.getStructureTemplate();
		relationSet=isRel;
	}

	
	/**
	 * Raw access without loading. It returns null for an unloaded wrapper, which is how
	 * setRefIfNull detects a failed load.
	 */
	public Structure getRefPC(){return ref;}
	public void setRefPC(Structure aRef){ref=aRef;}
	
	/**
	 * Both sides are resolved first because pc.getRefPC() returns null for an unloaded wrapper;
	 * the copy itself runs between the backing structures.
	 */
	public void copy(PropertyContainer pc)
	{
		setRefIfNull();
		pc.setRefIfNull();
		ref.copy(pc.getRefPC());
	}
	public void copyAttributes(PropertyContainer pc)
	{
		setRefIfNull();
		pc.setRefIfNull();
		ref.copyAttributes(pc.getRefPC());
	}

	public void copyChildren(PropertyContainer pc)
	{
		setRefIfNull();
		pc.setRefIfNull();
		ref.copyChildren(pc.getRefPC());
	}

	/**
	 * The backing structure is cloned and the copy is passed to addToNonNullRefMap. That call's
	 * result, not the bare clone, is returned.
	 */
	public Object clone()
	{
		setRefIfNull();
		Structure stru=(Structure)ref.clone();
		return DBWindowManagerThread.getInstance().addToNonNullRefMap(stru);
	}


	/**
	 * Same registration path as clone, but applied to the backing structure's shallow copy.
	 */
	public Object shallowClone()
	{
		setRefIfNull();
		Structure stru=(Structure)ref.shallowClone();
		return DBWindowManagerThread.getInstance().addToNonNullRefMap(stru);
	}


	public Object cloneAndSetInstanceId(int newInstanceId)
	{
		setRefIfNull();
		Structure stru=(Structure)ref.cloneAndSetInstanceId(newInstanceId);
		return DBWindowManagerThread.getInstance().addToNonNullRefMap(stru);
	}

	public Object shallowCloneAndSetInstanceId(int newInstanceId)
	{
		setRefIfNull();
		Structure stru=(Structure)ref.shallowCloneAndSetInstanceId(newInstanceId);
		return DBWindowManagerThread.getInstance().addToNonNullRefMap(stru);
	}

	/**
	 * The local instanceId follows only a successful change; on false the field keeps its earlier
	 * value.
	 */
	public boolean setInstanceId(int newInstanceId)
	{
		setRefIfNull();
		boolean retval=ref.setInstanceId(newInstanceId);
		if(retval==true)instanceId=newInstanceId;
		return retval;
	}

	public boolean setInstanceIdRecursively(int newInstanceId)
	{
		setRefIfNull();
		boolean retval=ref.setInstanceIdRecursively(newInstanceId);
		if(retval==true)instanceId=newInstanceId;
		return retval;
	}

	public void addCloneListener(CloneListener cl)
	{
		setRefIfNull();
		ref.addCloneListener(cl);
	}

	public void notifyListeners(PropertyContainer clone)
	{
		setRefIfNull();
		ref.notifyListeners(clone);
	}


	public String getName()
	{
		setRefIfNull();
		return ref.getName();
	}


	public boolean setName(String name)
	{
		setRefIfNull();
		boolean retVal=ref.setName(name);
		return retVal;
	}


	public String getType()
	{
		setRefIfNull();
		return ref.getType();
	}

	public boolean setType(String type)
	{
		setRefIfNull();
		return ref.setType(type);
	}

	public String getFamily() 
	{
		setRefIfNull();
		return ref.getFamily();
	}

	public boolean setFamily(String family)
	{
		setRefIfNull();
		return ref.setFamily(family);
	}

	/**
	 * The found child is handed to addToNonNullRefMap and that call's result is returned, so
	 * callers get what the manager gives back rather than the bare child.
	 */
	public PropertyContainer getPropertyContainer(String name)
	{
		setRefIfNull();
		Structure stru=(Structure)ref.getPropertyContainer(name);
		return DBWindowManagerThread.getInstance().addToNonNullRefMap(stru);
	}

	/**
	 * Builds a snapshot list, wrapping each backing property in a new WindowedProperty whose
	 * parent is this wrapper. Properties added to ref after the call are not in the returned
	 * iterator.
	 */
	public Iterator getPropertyIterator()
	{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getPropertyIterator();
		while(it.hasNext())
		{
			list.add(new WindowedProperty((Property)it.next(),this));
		}
		return list.iterator();
	}

	public Iterator getPropertyIteratorByType(String type)
	{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getPropertyIteratorByType(type);
		while(it.hasNext())
		{
			list.add(new WindowedProperty((Property)it.next(),this));
		}
		return list.iterator();
	}

	/**
	 * Runs under the manager's LOCK while the children are walked. Each child Structure is turned
	 * back into its wrapper by rebuilding the name-plus-key string and reading nonNullRefMap of
	 * the schema's manager, so callers see WindowedStructure objects rather than backing ones.
	 */
	public Iterator getContainerIterator()
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getContainerIterator();
		while(it.hasNext())
		{
			Structure stru=(Structure)it.next();
			// map each referenced child to its registered windowed wrapper
			String uniqueKey=stru.getStructureTemplate().getName()+stru.getPrimaryKey().getKeyValue();
			list.add((WindowedStructure)tmpl.getSchema().getDBWMT().nonNullRefMap.get(uniqueKey));
		}
		return list.iterator();
		}

	}

	/**
	 * Same mapping as getContainerIterator, applied in the backing structure's sorted order, which
	 * the list keeps.
	 */
	public Iterator getContainerIteratorSorted(String attribute)
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getContainerIteratorSorted(attribute);
		while(it.hasNext())
		{
			Structure stru=(Structure)it.next();
			String uniqueKey=stru.getStructureTemplate().getName()+stru.getPrimaryKey().getKeyValue();
			list.add((WindowedStructure)tmpl.getSchema().getDBWMT().nonNullRefMap.get(uniqueKey));
		}
		return list.iterator();
		}
	}
	
	/**
	 * Returns ref's parent as is, without mapping it to a wrapper, unlike getParentIterator.
	 */
	public PropertyContainer getParent() 
	{
		setRefIfNull();
		return ref.getParent();
	}

	/**
	 * Parents come from the manager's parent list for this wrapper, not from ref, and the call
	 * runs under LOCK.
	 */
	public java.util.Iterator getParentIterator()
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		return DBWindowManagerThread.getInstance().getParentList(this).iterator();
		}
	}
	/**
	 * Uses the same source as getParentIterator, but reads it without taking LOCK.
	 */
	public int getParentCount()
	{
		setRefIfNull();
		return DBWindowManagerThread.getInstance().getParentList(this).size();
	}

	public int getChildCount()
	{
		setRefIfNull();
		return ref.getChildCount();
	}

	public int getPropertyCount()
	{
		setRefIfNull();
		return ref.getPropertyCount();
	}

	public void setEventGenerationEnabled(boolean enabled, int eventType)
	{
		setRefIfNull();
		ref.setEventGenerationEnabled(enabled, eventType);
	}

	/**
	 * Reference counting is delegated. addRef and getRef load first, while release below does not.
	 */
	public void addRef()
	{
		setRefIfNull();
		ref.addRef();
	}

	public int getRef()
	{
		setRefIfNull();
		return ref.getRef();
	}

	/**
	 * Calls ref without loading it, so ref must already be set.
	 */
	public void release()
	{
		ref.release();
	}

	public boolean isEventGenerationEnabled()
	{
		setRefIfNull();
		return ref.isEventGenerationEnabled();
	}

	public void setEventGenerationEnabledRecursively(boolean enabled)
	{
		setRefIfNull();
		ref.setEventGenerationEnabledRecursively(enabled);
	}

	public boolean isWritable()
	{
		setRefIfNull();
		return ref.isWritable();
	}

	/**
	 * Reads the wrapper's own field without loading; it is 0 until a setInstanceId call succeeds.
	 */
	public int getInstanceId()
	{
		return instanceId;
	}
	public boolean containsProperty(String propName)
	{
		setRefIfNull();
		return ref.containsProperty(propName);
	}
	public boolean containsContainer(String cType)
	{
		setRefIfNull();
		return ref.containsContainer(cType);
	}
	/**
	 * prop must be a WindowedProperty, since it is cast to unwrap its backing property. On success
	 * its parent is set to this wrapper rather than to ref.
	 */
	public boolean appendProperty(Property prop)
	{
		setRefIfNull();
		boolean retVal=ref.appendProperty(((WindowedProperty)prop).getPropertyObject());
		if(retVal)prop.setParentPC(this);
		return retVal;
	}

	public void createPropListOfSize(int size)
	{
		setRefIfNull();
		ref.createPropListOfSize(size);
	}
	public void createChildListOfSize(int size)
	{
		setRefIfNull();
		ref.createChildListOfSize(size);
	}
	/**
	 * Both arguments are cast to WindowedProperty and unwrapped before ref sees them.
	 */
	public boolean insertBefore(Property newProp,
						Property existingFixedProperty)
	{
		setRefIfNull();
		return ref.insertBefore(((WindowedProperty)newProp).getPropertyObject(), ((WindowedProperty)existingFixedProperty).getPropertyObject());
	}

	public boolean insertAfter(Property newProp,
						Property existingFixedProperty)
	{
		setRefIfNull();
		return ref.insertAfter(((WindowedProperty)newProp).getPropertyObject(), ((WindowedProperty)existingFixedProperty).getPropertyObject());
	}

	/**
	 * Java picks this overload at compile time whenever the argument's static type is
	 * WindowedStructure, so such calls return true without touching ref or the manager. Only an
	 * argument typed as PropertyContainer reaches the overload below.
	 */
	public boolean appendPropertyContainer(WindowedStructure cont)
	{
		return true;
	}

	/**
	 * cont must be a WindowedStructure. Under LOCK, both sides are resolved and ref appends the
	 * child's backing structure. On success the manager records the relation between the two
	 * backing structures, this wrapper is marked related, and both are marked dirty.
	 */
	public boolean appendPropertyContainer(PropertyContainer cont)
	{
		boolean retVal;
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{

		WindowedStructure nextCont=(WindowedStructure)cont;
		nextCont.setRefIfNull();
		setRefIfNull();
		retVal=ref.appendPropertyContainer(nextCont.getRefPC());
		if(retVal)
		{
			DBWindowManagerThread.getInstance().setupRelationInfo(getRefPC(),nextCont.getRefPC());
			this.relationSet=true;
			// a child whose template has no child containers needs no further relation setup
			if(!(nextCont.getRefPC().getStructureTemplate().getContainerIterator().hasNext()))
			{
				nextCont.relationSet=true;
			}
				// Both dirty flags are set whatever the child's relationSet outcome was.
				this.dirty=true;
				nextCont.dirty=true;
		}
		}
		// The failure log is written after LOCK has been released.
		if(retVal==false)Log.write(" E R R O R, Could not append structure to "+getUniqueKey(),"level=error");
		return retVal;

	}
	/**
	 * Every argument is resolved before its getRefPC is taken, because an unloaded wrapper would
	 * pass null to ref.
	 */
	public boolean appendNoParentRef(PropertyContainer cont)
	{
		setRefIfNull();
		cont.setRefIfNull();
		return ref.appendNoParentRef(cont.getRefPC());
	}
	public boolean validateAddContainer(PropertyContainer cont,
							String newType,
							boolean validateRemoveFirst)
	{
		setRefIfNull();
		cont.setRefIfNull();
		return ref.validateAddContainer(cont.getRefPC(),newType,validateRemoveFirst);
	}
	public boolean validateAddContainer(PropertyContainer cont,
							String newType)
	{
		setRefIfNull();
		cont.setRefIfNull();
		return ref.validateAddContainer(cont.getRefPC(),newType);
	}
	/**
	 * Same pattern: the new container and the anchor are both resolved, so ref receives backing
	 * structures.
	 */
	public boolean insertContainerBefore(PropertyContainer newCont,
							PropertyContainer existingFixedContainer)
	{
		setRefIfNull();
		newCont.setRefIfNull();existingFixedContainer.setRefIfNull();
		return ref.insertContainerBefore(newCont.getRefPC(),existingFixedContainer.getRefPC());
	}

	public boolean insertBeforeNoParentRef(PropertyContainer newCont,
							PropertyContainer existingFixedContainer)
	{
		setRefIfNull();
		newCont.setRefIfNull();existingFixedContainer.setRefIfNull();
		return ref.insertBeforeNoParentRef(newCont.getRefPC(),existingFixedContainer.getRefPC());
		}
	public boolean insertContainerBefore(PropertyContainer newCont,
							PropertyContainer existingFixedContainer,
							boolean validateRemoveFirst)
	{
		setRefIfNull();
		newCont.setRefIfNull();existingFixedContainer.setRefIfNull();
		return ref.insertContainerBefore(newCont.getRefPC(),existingFixedContainer.getRefPC(),validateRemoveFirst);
	}
	
	public boolean insertContainerAfter(PropertyContainer newCont,
							PropertyContainer existingFixedContainer)
	{
		setRefIfNull();
		newCont.setRefIfNull();existingFixedContainer.setRefIfNull();
		return ref.insertContainerAfter(newCont.getRefPC(),existingFixedContainer.getRefPC());
	}

	public boolean insertAfterNoParentRef(PropertyContainer newCont,
							PropertyContainer existingFixedContainer)
	{
		setRefIfNull();
		newCont.setRefIfNull();existingFixedContainer.setRefIfNull();
		return ref.insertAfterNoParentRef(newCont.getRefPC(),existingFixedContainer.getRefPC());
	}
	
	public boolean insertContainerAfter(PropertyContainer newCont,
							PropertyContainer existingFixedContainer,
							boolean validateRemoveFirst)
	{
		setRefIfNull();
		newCont.setRefIfNull();existingFixedContainer.setRefIfNull();
		return ref.insertContainerAfter(newCont.getRefPC(),existingFixedContainer.getRefPC(),validateRemoveFirst);
	}
	
	/**
	 * A new WindowedProperty is built on every call, so two calls for the same name return
	 * distinct wrapper objects.
	 */
	public Property getProperty(String propName)
	{
		setRefIfNull();
		return new WindowedProperty(ref.getProperty(propName),this);
	}

	public boolean removeProperty(String propName)
	{
		setRefIfNull();
		return ref.removeProperty(propName);
	}

	public boolean removePropertyContainer(String cType)
	{
		setRefIfNull();
		return ref.removePropertyContainer(cType);
	}

	public boolean removeOrDeleteAll(boolean deleteChildren)
	{
		setRefIfNull();
		return ref.removeOrDeleteAll(deleteChildren);
	}
	public boolean removeAllChildren()
	{
		setRefIfNull();
		return ref.removeAllChildren();
	}
	public boolean deleteAllChildren()
	{
		setRefIfNull();
		return ref.deleteAllChildren();
	}

	public boolean validateRemoveContainer(String cType)
	{
		setRefIfNull();
		return ref.validateRemoveContainer(cType);
	}
	public boolean deletePropertyContainer(String cType)
	{
		setRefIfNull();
		return ref.deletePropertyContainer(cType);
	}
	public boolean parseElementInfo(Element structureElem)
	{
		setRefIfNull();
		return ref.parseElementInfo(structureElem);
	}
	/**
	 * Does not load. An unloaded wrapper prints only its unique key, and the backing structure's
	 * text is added only when ref is set.
	 */
	public String toString()
	{
		String ret="UniqueKey="+getUniqueKey();
		if(ref!=null) ret+="\n Reference Structure=\n"+ref.toString();
		return ret;
	}
	public int getContainerCountByType(String type)
	{
		setRefIfNull();
		return ref.getContainerCountByType(type);
	}
	public Iterator getContainerIteratorByType(String type)
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getContainerIteratorByType(type);
		while(it.hasNext())
		{
			Structure stru=(Structure)it.next();
			String uniqueKey=stru.getStructureTemplate().getName()+stru.getPrimaryKey().getKeyValue();
			list.add((WindowedStructure)tmpl.getSchema().getDBWMT().nonNullRefMap.get(uniqueKey));
		}
		return list.iterator();
		}

	}

	public Iterator getContainerIteratorByTypeSorted(String type,String attribute)
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getContainerIteratorByTypeSorted(type,attribute);
		while(it.hasNext())
		{
			Structure stru=(Structure)it.next();
			String uniqueKey=stru.getStructureTemplate().getName()+stru.getPrimaryKey().getKeyValue();
			list.add((WindowedStructure)tmpl.getSchema().getDBWMT().nonNullRefMap.get(uniqueKey));
		}
		return list.iterator();
		}
	}

	/**
	 * Each element from ref's types iterator is cast to Structure and mapped to its wrapper, as in
	 * the other container iterators.
	 */
	public Iterator getContainerTypesIterator()
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		List list=new ArrayList();
		Iterator it=ref.getContainerTypesIterator();
		while(it.hasNext())
		{
			Structure stru=(Structure)it.next();
			String uniqueKey=stru.getStructureTemplate().getName()+stru.getPrimaryKey().getKeyValue();
			list.add((WindowedStructure)tmpl.getSchema().getDBWMT().nonNullRefMap.get(uniqueKey));
		}
		return list.iterator();
		}

	}
	/**
	 * Filters the manager's parent list by exact, case-sensitive equality between each parent's
	 * template name and type; an unmatched type gives an empty iterator.
	 */
	public Iterator getParentIteratorByType(String type)
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{

		setRefIfNull();
		Iterator it= DBWindowManagerThread.getInstance().getParentList(this).iterator();
		List list=new ArrayList();
		while(it.hasNext())
		{
			WindowedStructure ws=(WindowedStructure)it.next();
			if(ws.getStructureTemplate().getName().equals(type))list.add(ws);
		}
		return list.iterator();
		}

	}
	/**
	 * Returns the first parent, in the manager's list order, whose template name equals type, or
	 * null when none does.
	 */
	public PropertyContainer getParentByType(String type)
	{
		synchronized(DBWindowManagerThread.getInstance().LOCK)
		{
		setRefIfNull();
		Iterator it= DBWindowManagerThread.getInstance().getParentList(this).iterator();
		PropertyContainer retVal=null;
		while(it.hasNext())
		{
			PropertyContainer parent=(WindowedStructure)it.next();
			if(parent.getStructureTemplate().getName().equals(type))
			{
				retVal=parent;
				break;
			}
		}
		return retVal;
		}

	}
	/**
	 * child is passed to ref as given, without unwrapping it to its backing structure.
	 */
	public int getChildIndex(PropertyContainer child)
	{
		setRefIfNull();
		return ref.getChildIndex(child);
	}
	/**
	 * Maps ref's root back to its registered wrapper with the same name-plus-key string. The
	 * lookup runs without taking LOCK.
	 */
	public PropertyContainer getRoot()
	{
		setRefIfNull();
		Structure root=(Structure)ref.getRoot();
		String uniqueKey = root.getStructureTemplate().getName()+root.getPrimaryKey().getKeyValue();
		WindowedStructure ws=(WindowedStructure)tmpl.getSchema().getDBWMT().nonNullRefMap.get(uniqueKey);
		return ws;

		
	}
	public int getGreatestDepth()
	{
		setRefIfNull();
		return ref.getGreatestDepth();
	}
		
	/**
	 * From here to the end of the class no method calls setRefIfNull, so each needs ref to be set
	 * or loaded beforehand. Arguments and results also pass through without wrapping or
	 * unwrapping.
	 */
	public void copyPropertyAttributes(PropertyContainer pc) 
	{
		ref.copyPropertyAttributes(pc);
	}
	
	public void cacheAppendedType(PropertyContainer pc)
	{
		ref.cacheAppendedType(pc);
	}
	
	public int getCachedCount(String type)
	{
		return ref.getCachedCount(type);
	}
	
	public void setLastAppendCount(String type, int count)
	{
		ref.setLastAppendCount(type, count);
	}
	
	/**
	 * Returns the backing structure's deep copy directly, without passing it to the manager as
	 * clone does.
	 */
	public PropertyContainer deepClone()
	{
		return ref.deepClone();
	}
	
	public void deLinkParents()
	{
		ref.deLinkParents();
	}
	
	public boolean validateAddOrRemove(PropertyContainer newCont, int whereToInsert)
	{
		return ref.validateAddOrRemove(newCont, whereToInsert);
	}
	
	public boolean validateAppendProp(Property prop)
	{
		return ref.validateAppendProp(prop);
	}
	
	public boolean validateAppendPropUsingPK(Property prop)
	{
		return ref.validateAppendPropUsingPK(prop);
	}
	
	public boolean insertHelper(Property newProp, Property existingFixedProperty, int insertAt)
	{
		return ref.insertHelper(newProp, existingFixedProperty, insertAt);
	}
	
	public int getContainerCountByParentRelationType(String relationType)
	{
		return ref.getContainerCountByParentRelationType(relationType);
	}
	
	public boolean deleteOrRemoveAllChildren(boolean deleteChildren)
	{
		return ref.deleteOrRemoveAllChildren(deleteChildren);
	}
	
	public boolean deleteOrRemoveAllChildrenOfType(String type, boolean deleteChildren)
	{
		return ref.deleteOrRemoveAllChildrenOfType(type, deleteChildren);
	}
	
	public boolean deleteAllChildrenOfType(String type)
	{
		return ref.deleteAllChildrenOfType(type);
	}
	
	public boolean removeAllChildrenOfType(String type)
	{
		return ref.removeAllChildrenOfType(type);
	}
	
	public String getKeyValue()
	{
		return ref.getKeyValue();
	}
	public boolean validateAddContainerWithoutId(PropertyContainer cont)
	{
		return ref.validateAddContainerWithoutId(cont);
	}
	
	/**
	 * To implement, strawman interface 
	 */
	public boolean isPropertyArraySet(){return false;}
	/**
	 * These bodies do nothing or return fixed values. isParentArraySet reports true while
	 * isPropertyArraySet and isChildArraySet report false. getPropertyIndex gives -1,
	 * getNamedChild gives null and getChildIterator gives an empty iterator.
	 */
	public void setPropertyArray(){}
	public void addToPropertyArray(Property prop){}
	public int getPropertyIndex(String propName){return -1;}
	public void removeProperty(Property prop){}
	public void setPropertyArraySize(int sz){}
	public void setChildrenFromList(List childList){}
	public void removeFromParentArray(PropertyContainer parent){}
	public void setChildArray(){}
	public boolean isParentArraySet(){return true;}
	public void addToChildArray(PropertyContainer child){}
	public void removeNamedChild(String type){}
	public void setChildArraySize(int sz){}
	public void addToParentArray(PropertyContainer parent){}
	public void setParentArray(){}
	public boolean containsNamedChild(String type){return false;}
	public boolean isChildArraySet(){return false;}
	public PropertyContainer getNamedChild(String type){return null;}
	public Iterator getChildIterator(){return EmptyIterator.getInstance();}
	public void deleteRecursively() {}
	/**
	 * Unlike the fixed array methods above, these index and count adjustments reach the backing
	 * structure.
	 */
	public void decrementNextChildIndex()
	{ 
		ref.decrementNextChildIndex();
	}
	public void resetCachedChildCount()
	{ 
		ref.resetCachedChildCount();
	}
	public void decrementNextParentIndex()
	{
		ref.decrementNextParentIndex();
	}
	
	public void addToChildArray(PropertyContainer child, String sender){}
	
	/**
	 * The property getters below return ref's values and objects directly, without the
	 * WindowedProperty wrapping that getProperty applies.
	 */
	public Property getNamedPropertyForReadOnly(String propertyName)
	{
		return ref.getNamedPropertyForReadOnly(propertyName);
	}
	
	public String getPropertyValueByName(String aPropertyName, int anIndex)
	{
		return ref.getPropertyValueByName(aPropertyName, anIndex);
	}
	
	public int getIntPropertyValueByName(String aPropertyName, int anIndex)
	{
		return ref.getIntPropertyValueByName(aPropertyName, anIndex);
	}

	public long getLongPropertyValueByName(String aPropertyName, int anIndex)
	{
		return ref.getLongPropertyValueByName(aPropertyName, anIndex);
	}

	public boolean getBoolPropertyValueByName(String aPropertyName, int anIndex)
	{
		return ref.getBoolPropertyValueByName(aPropertyName, anIndex);
	}
	
	/**
	 * The iterator comes from ref as is; its elements are not wrapped here.
	 */
	public Iterator	 getNonDefaultPropertyIterator()
	{
		return ref.getNonDefaultPropertyIterator();
	}

	public Iterator getNonDefaultPropertyIteratorWithoutNameProp()
	{
		return ref.getNonDefaultPropertyIteratorWithoutNameProp();
	}

	public void setPropArrayToNull()
	{
		ref.setPropArrayToNull();
	}

	/**
	 * The windowed flag is read from and written to the backing structure, not kept on this
	 * wrapper.
	 */
	public boolean isWindowed()
	{
		return ref.isWindowed();
	}

	public void setWindowed(boolean windowed)
	{
		ref.setWindowed(windowed);
	}

	public void addToPropertyArrayDirect(Property property, int index)
	{
		ref.addToPropertyArrayDirect(property, index);
	}

	public Iterator getCommandIterator()
	{
		return ref.getCommandIterator();
	}

}
