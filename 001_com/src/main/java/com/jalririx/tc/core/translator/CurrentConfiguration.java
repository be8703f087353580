package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.pcm.CloneListener;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the root config container. Its links to translation results and to clones live in static
 * maps shared by every instance.
 */
public class CurrentConfiguration implements CloneListener {
    // Config schema - the backbone of all parameters values.
    private PropertyContainer currentConfig;

    // This table connects config and result with each other. Keys: schemes of
    // the current config, Values: correspondend results for the config key.
    private static HashMap mapSchemaToResult = new HashMap( 10000 );
    /**
     * Maps each registered clone to its link table, which maps each clone container to the
     * matching original container.
     */
    private static HashMap mapCopies = new HashMap( 5 );
    /**
     * Maps a clone's instance id to the latest clone with that id, so each id owns at most one
     * link table.
     */
    private static HashMap mapClonerIds = new HashMap( 5 );
    // ---------------------------------------------------------------------
    // CurrentConfiguration Public methods.
    // ---------------------------------------------------------------------

    public CurrentConfiguration() {
        currentConfig = null;
    }

    /**
     * A null config leaves the object empty, and removeTestConfigs and toString then have no
     * container to work on.
     */
    public CurrentConfiguration( PropertyContainer currentConfig ) {
        if( currentConfig != null ) {
            this.currentConfig = currentConfig;
            // we should know when this object is cloned
            this.currentConfig.addCloneListener( this );
            // Only the root is linked here, to a new empty result named after it. Child containers
            // need their own linkConfigAndResult calls.
            linkConfigAndResult( currentConfig, new TranslationResultContainer( currentConfig.getName() ));
        }
    }

    public PropertyContainer get() {
        return currentConfig;
    }

    // ---------------------------------------------------------------------
    // CloneListener methods.
    // ---------------------------------------------------------------------

    public void handleCloneEvent( PropertyContainer orig, PropertyContainer clone ) {
        // There is one clone case we should exclude. We do not need to store links for a temporary clone
        if (clone.getInstanceId() == -2)
            return;
        // we need to keep the linkTable for every schema clone.

        // this will clear the old link table if the vector reports the same instance Id
        Integer clonerId = new Integer( clone.getInstanceId() );
        // A new clone with an id already seen replaces the older clone and drops its link table,
        // so tables do not pile up for one id.
        if( mapClonerIds.containsKey( clonerId ) ) {
            Object oldCopy = mapClonerIds.remove( clonerId );
            mapCopies.remove( oldCopy );
        }

        // Creating new link table
        HashMap newLinks = new HashMap( 20 );
        createLinks( clone, orig, newLinks );

        mapCopies.put( clone, newLinks );
        mapClonerIds.put( clonerId, clone );
    }

    /**
     * Drops only the table. The id entry in mapClonerIds still points at the copy, so
     * getLinkTable(Integer) returns null for it until the id is reused.
     */
    public void releaseLinks( PropertyContainer aCopy ) {
        mapCopies.remove( aCopy );
    }

    public String toString() {
        return currentConfig.toString();
    }
    // ---------------------------------------------------------------------
    // End CloneListener.
    // ---------------------------------------------------------------------

    /**
     * Links the 'config' Property Container (from the Protocol tree) and the
     * 'result' Container (with all the updates from each rule execution).
     *
     * @param config
     *            Config Container.
     * @param result
     *            Translation Result Container.
     */
    public void linkConfigAndResult( PropertyContainer config, TranslationResultContainer result ) {

        // Keyed by the container object; a later call for the same container replaces its result.
        mapSchemaToResult.put( config, result );
    }

    public TranslationResultContainer getResult( PropertyContainer config ) {

        return (TranslationResultContainer) mapSchemaToResult.get( config );
    }

    /**
     * Checks if there's a translation result for this container
     * @param config
     * @return true if the result exists
     */
    protected boolean containsResult( PropertyContainer config ) {
        return mapSchemaToResult.containsKey( config );
    }

    /**
     * The method removes all links from this node and from the children of the
     * node.
     *
     * @param root
     */
    private synchronized void removeResultLinks( PropertyContainer root ) {

        // Children are unlinked before the node itself; a null root does nothing.
        if( root != null ) {
            Iterator iter = root.getContainerIterator();

            while( iter.hasNext() == true ) {
                removeResultLinks( (PropertyContainer) iter.next() );
            }

            mapSchemaToResult.remove( root );
        }
    } // removeResultLinks()

    /**
     * Pairs copy and master children by iteration order, depth first, so both trees must list
     * children in the same order. When counts differ, the extra children of the longer list get no
     * entry. Each node is added after its children.
     */
    private void createLinks( PropertyContainer copy, PropertyContainer master, HashMap table ) {

        if( copy != null && master != null ) {
            Iterator iterCopy = copy.getContainerIterator();
            Iterator iterMaster = master.getContainerIterator();

            while( iterCopy.hasNext() == true && iterMaster.hasNext() == true ) {
                createLinks( (PropertyContainer) iterCopy.next(), (PropertyContainer) iterMaster.next(), table );
            }

            table.put( copy, master );
        }
    } // createLinks()

    /**
     * Get link table for the 'copy' container.
     *
     * @param copy
     * @return Returns only 1 table. Children or parent of the container 'copy'
     *         doesn't have link tables.
     */
    protected HashMap getLinkTable( PropertyContainer copy ) {

        // Only clone roots have tables; a child of a clone gives null here.
        if( mapCopies.containsKey( copy ) ) {
            return (HashMap) mapCopies.get( copy );
        } else {
            return null;
        }
    } // getLinkTable()

    protected HashMap getLinkTable( Integer clonerId ) {
        if( mapClonerIds.containsKey( clonerId ) ){
            Object copy = mapClonerIds.get( clonerId );
            if( mapCopies.containsKey( copy ) ){
                return (HashMap) mapCopies.get( copy );
            }
        }
        return null;
    } // getLinkTable()

    /**
     * Checks if there's a linkTable for the 'copy' parameter
     * @param copy
     * @return true if the table exists
     */
    protected boolean containsLinkTable( PropertyContainer copy ) {
        return mapCopies.containsKey( copy );
    } // containsLinkTable()

    /**
     * Checks if current config and corresponding results are linked.
     *
     * @return true/false
     */
    protected boolean checkLinks() {
        return checkLinksHelper( currentConfig );
    } // checkLinks

    /**
     * Fails on a null root and stops at the first container with no result; every descendant must
     * be linked for true.
     */
    private boolean checkLinksHelper( PropertyContainer root ) {
        boolean checkLinksSuccess = true;

        if( root == null ) {
            checkLinksSuccess = false;
        } else {
            checkLinksSuccess = mapSchemaToResult.containsKey( root );
            if( checkLinksSuccess == true ) {
                Utility.debug( "CurrentConfiguration::checkLinksHelper: found a link to result of: '"
                    + root.getType() + "'." );
                // check children
                Iterator iter = root.getContainerIterator();
                while( iter.hasNext() == true && checkLinksSuccess == true ) {
                    checkLinksSuccess = checkLinksHelper( ( (PropertyContainer) iter.next() ) );
                }
            } else {
                Utility.debug( "CurrentConfiguration::checkLinksHelper: Couldn't find links to result of: '"
                    + root.getType() + "'." );
            }
        }
        return checkLinksSuccess;
    } // checkLinksHelper


    /**
     * Removes all the TestConfig containers and their translation results from the schema/result
     * mapping collections.
     */
    protected synchronized void removeTestConfigs() {
        // Each child's result is fetched before removeResultLinks drops its mapping, then detached
        // from the root's result.
        if( currentConfig.getChildCount() > 0 ) {
            TranslationResultContainer savedTestConfigResult = getResult( currentConfig );
            List names = new LinkedList();
            Iterator iterTestConfig = currentConfig.getContainerIterator();
            while( iterTestConfig.hasNext() ) {
                PropertyContainer testConfig = (PropertyContainer) iterTestConfig.next();
                TranslationResultContainer testConfigResult = getResult( testConfig );
                removeResultLinks( testConfig );
                savedTestConfigResult.removeContainer( testConfigResult );
                names.add( testConfig.getName() );
            }
            // Children are removed by name after the loop, so the container is not changed while
            // its iterator is open.
            Iterator iterNames = names.iterator();
            while( iterNames.hasNext() ) {
                currentConfig.removePropertyContainer( (String) iterNames.next() );
            }
            // invalidate caches
            Utility.clearAllCaches();
        }
    }

} // CurrentConfiguration
