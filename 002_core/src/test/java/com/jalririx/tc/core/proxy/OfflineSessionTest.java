/*
 * Runs the proxy layer on a session connected offline, with no server: it creates instances and
 * edits list properties both through the databinding observables and directly. Each test gets a
 * new AWT synchronization context and session in connectOffline, and disconnect releases both, the
 * session before the context it was created on.
 */
package com.jalririx.tc.core.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalririx.tc.core.datatypes.Handle;
import com.jalririx.tc.core.datatypes.PropertyVector;
import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.session.AwtBllSynchronizationContext;
import com.jalririx.tc.core.session.BllService;
import com.jalririx.tc.core.session.BllSession;
import com.jalririx.tc.core.session.ClientEnvironment;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OfflineSessionTest
{
    private AwtBllSynchronizationContext syncContext;
    private BllSession session;

    @Before
    public void connectOffline()
    {
        syncContext = new AwtBllSynchronizationContext();
        session = BllService.createSession(syncContext, new ClientEnvironment());
        // connectOffline must report success, or every test here fails during setup.
        assertTrue(session.connectOffline());
    }

    @After
    public void disconnect()
    {
        session.disconnect();
        syncContext.dispose();
    }

    @Test
    public void offlineCreateInstanceHandsOutLocalHandles()
    {
        ProxyObject project = session.getProxyModel().projectInstance();
        ProxyObject first = session.getProxyFactory().createInstance("base.core.Port", project);
        ProxyObject second = session.getProxyFactory().createInstance("base.core.Port", project);

        assertFalse(session.isOnline());
        // Offline handles are assigned locally in creation order: the first instance gets 100 and
        // the next gets 101.
        assertEquals(new Handle(100), first.getHandle());
        assertEquals(new Handle(101), second.getHandle());
        assertEquals(project, first.getParent());
        // The factory finds the offline object again by its local handle.
        assertEquals(first, session.getProxyFactory().lookupObject(new Handle(100)));
    }

    @Test
    public void listSetThroughDatabindingKeepsAddsAndMarksRemovals()
    {
        ProxyObject port = session.getProxyFactory().createInstance("base.core.Port", session.getProxyModel().projectInstance());
        MetaId vlanIds = port.getClassMetaData().getProperty("VlanIds").getId();
        IObservableList list = ProxyObservables.observeList(port, "VlanIds");

        list.add(10);
        list.add(20);
        // Adds made through the observable show up in the proxy's own list right away and in the
        // same order.
        assertEquals(Arrays.asList(10, 20), port.getList("VlanIds"));

        port.commit();
        list.clear();
        assertTrue(port.getList("VlanIds").isEmpty());
        // After the commit, clearing the list through the observable empties it and marks VlanIds
        // as modified again, so the removals are pending.
        assertTrue(port.isModified(vlanIds));
        list.dispose();
    }

    @Test
    public void swappingListElementsKeepsBoth()
    {
        ProxyObject port = session.getProxyFactory().createInstance("base.core.Port", session.getProxyModel().projectInstance());
        PropertyVector<Integer> vlanIds = port.getList("VlanIds");
        vlanIds.add(10);
        vlanIds.add(20);

        // Collections.swap writes each element back with set and uses the old element that set
        // returns, so the list must return it correctly; both values stay, in swapped order.
        Collections.swap(vlanIds, 0, 1);
        assertEquals(Arrays.asList(20, 10), vlanIds);
    }
}
