package com.jalririx.tc.core.proxy;

import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.metadata.PropertyMetaData;

import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Creates property observables (IObservableValue) and list observables (IObservableList)
 * for the given ProxyObject.
 */
public final class ProxyObservables
{

    /**
     * Full name of the property that holds the relation map. observeRelations() looks it up in the
     * proxy's class, so that class must define or inherit it.
     */
    private static final String relationFullName = "base.framework.Scriptable.__Relations";

    /**
     * Creates an observable value for the given property of the given ProxyObject.
     *
     * @param proxy        the ProxyObject whose property value will be observable
     * @param propertyName the name of the property that is observable
     * @return an observable value for the given property
     */
    public static IObservableValue observeValue(final ProxyObject proxy, final String propertyName)
    {
        // The name is resolved against the proxy's own class meta data before the meta data
        // overload is used.
        final PropertyMetaData propertyMetaData = proxy.getClassMetaData().getProperty(propertyName);
        return observeValue(proxy, propertyMetaData);
    }

    /**
     * Creates an observable value for the given property of the given ProxyObject.
     *
     * @param proxy      the ProxyObject whose property value will be observable
     * @param propertyId the ID of the property that is observable
     * @return an observable value for the given property
     */
    public static IObservableValue observeValue(final ProxyObject proxy, final MetaId propertyId)
    {
        final PropertyMetaData propertyMetaData = proxy.getClassMetaData().getProperty(propertyId);
        return observeValue(proxy, propertyMetaData);
    }

    /**
     * Creates an observable value for the given property meta data of the given ProxyObject.
     *
     * @param proxy            the ProxyObject whose property value will be observable
     * @param propertyMetaData the meta data of the property that is observable
     * @return an observable value for the given property
     */
    public static IObservableValue observeValue(final ProxyObject proxy, final PropertyMetaData propertyMetaData)
    {
        // Each call creates a new property and a new observable. Two calls for the same property
        // give two independent observables, each with its own listener.
        final ProxyValueProperty valueProperty = new ProxyValueProperty(propertyMetaData);
        return valueProperty.observe(proxy);
    }

    /**
     * Creates an observable list for the given property of the given ProxyObject.
     *
     * @param proxy        the ProxyObject whose property observable list will be observable
     * @param propertyName the name of the property that is observable
     * @return an observable list for the given property
     */
    public static IObservableList observeList(final ProxyObject proxy, final String propertyName)
    {
        final PropertyMetaData propertyMetaData = proxy.getClassMetaData().getProperty(propertyName);
        return observeList(proxy, propertyMetaData);
    }

    /**
     * Creates an observable list for the given property of the given ProxyObject.
     *
     * @param proxy      the ProxyObject whose property observable list will be observable
     * @param propertyId the ID of the property that is observable
     * @return an observable list for the given property
     */
    public static IObservableList observeList(final ProxyObject proxy, final MetaId propertyId)
    {
        final PropertyMetaData propertyMetaData = proxy.getClassMetaData().getProperty(propertyId);
        return observeList(proxy, propertyMetaData);
    }

    /**
     * Creates an observable list for the given property of the given ProxyObject.
     *
     * @param proxy            the ProxyObject whose property observable list will be observable
     * @param propertyMetaData the PropertyMetaData of the property that is observable
     * @return an observable list for the given property
     */
    public static IObservableList observeList(final ProxyObject proxy, final PropertyMetaData propertyMetaData)
    {
        // ProxyListProperty is built from the same property meta data as value observables and is
        // observed on the given proxy.
        final ProxyListProperty listProperty = new ProxyListProperty(propertyMetaData);
        return listProperty.observe(proxy);
    }

    /**
     * Creates an observable map for the relations of the given ProxyObject.
     *
     * @param proxy the ProxyObject whose relation observable map will be observable
     * @return an observable map of all relations for the given ProxyObject
     */
    public static IObservableMap observeRelations(final ProxyObject proxy)
    {
        // The relation map is exposed as a property so bindings can react to relation changes.
        final PropertyMetaData propertyMetaData = proxy.getClassMetaData().getProperty(relationFullName);
        final ProxyRelationProperty relationProperty = new ProxyRelationProperty(propertyMetaData);
        return relationProperty.observe(proxy);
    }

    /**
     * Creates an observable list for the "children" bean property of the given ProxyObject.
     *
     * @param proxy the ProxyObject whose children will be observable
     * @return an observable list of the children of the given ProxyObject
     */
    public static IObservableList observeChildren(final ProxyObject proxy)
    {
        // Bean introspection reads getChildren(). The list updates only when an event named
        // "children" is fired through this object's PropertyChangeSupport.
        return BeansObservables.observeList(proxy, "children");
    }

}
