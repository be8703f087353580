/*
 * Runs as a daemon thread that takes configuration jobs from a queue and dispatches each one by
 * reflection to one of the public apply, update, add, delete or replace methods. The methods that
 * take an int initiator and action id each queue a zero-percent progress event. They then build
 * one or more UpdateInfo records tagged with a command type, register them with the notifier
 * thread, pass most of them to ForwardTranslatorUtils and mark them translated. The constructor
 * starts the sender, receiver, notifier and event generator threads and connects them through
 * shared queues. Static maps, shared by every instance, hold per-device rulesets and firmware
 * messages, firmware structures, lookup caches, and per-controller connections and user profiles.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.FirmwareStructure;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.cmq.SMBConnection;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.ProgressEventInterest;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.CardCapabilityFile;
import com.jalririx.tc.core.pcm.FullPropertyContainer;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mixes per-instance state (queues, optimizer, helper) with static state that the constructor
 * reassigns, so constructing a second instance replaces the threads, schema and collections seen
 * through every instance.
 */
class ForwardTranslatorThread extends DaemonThread implements StatusInfo {
   // variables
   protected boolean statusReportingFeature = false;
   private static String name = "ForwardTranslatorThread";

   // some shared resources
   protected static List listHelperThreads        = new ArrayList();
   protected        ForwardTranslatorUtils forwardTranslatorUtils = null;

   /**
    * Device model to a map of ruleset name to Ruleset, filled lazily by readRulesetsOfDevice; null
    * until a constructor has run.
    */
   protected static HashMap rulesetCollection = null;
   /**
    * Device model to a Collection of FirmwareMessage, filled together with rulesetCollection.
    */
   protected static HashMap messageCollection = null;
   /**
    * Holds the single key "ALL", whose structures serve every device model.
    */
   protected static HashMap structureCollection = null;

   protected Optimizer optimizer = null;
   /**
    * Shared by the receiver and notifier threads.
    */
   protected Queue ackInfoQueue = null;
   /**
    * Shared by the sender and receiver threads.
    */
   protected Queue serialRetryQueue = null;
   /**
    * Handed only to the sender thread.
    */
   protected Queue transactionInfoQueue = null;

   /**
    * Each of these four threads is created and started by the constructor.
    */
   protected static SenderThread sender = null;
   protected static ReceiverThread receiver = null;
   protected static NotifierThread notifier = null;
   protected static EventGeneratorThread   eventGenerator = null;

   /**
    * Controller address to SMBConnection; the static accessors below read and write it without
    * locking.
    */
   protected static HashMap connectionHash        = new HashMap(5);
   /**
    * Keyed by the same address strings as connectionHash, which lets getUserProfile(Controller)
    * map a connection back to a profile.
    */
   protected static HashMap userProfileHash = new HashMap(5);

   protected static CurrentConfiguration currentConfig = null;

   protected static SchemaTable schemaTable = null;
   /**
    * The "TestConfig" schema, looked up once by the constructor, which fails without it.
    */
   protected static Schema schema = null;
   protected static EventResultMulticaster erm = null;
   /**
    * Jobs consumed by run; filled through addConfigurationInfo.
    */
   protected Queue configurationInfoQueue = null;

   /**
    * Names of containers that exceed their type's maximum count, collected by evaluate during one
    * applyConfigurationEvenIfLocked call and skipped by findNewChildren.
    */
   private List removedNames;
   protected  CardCapabilityFile ccSingleton = null;

   /**
    * Structure name to structure type, not split by device model.
    */
   protected static Map mapStructureTypeCache = new HashMap(20);
   /**
    * Device model to a map of message name to FirmwareMessage.
    */
   protected static Map mapFirmwareMessageCache = new HashMap(20);
 /**
  * constructor for ForwardTranslatorThread
  */
   public ForwardTranslatorThread(CurrentConfiguration currentConfig, SchemaTable schemaTable)
   throws TRANSException {
      // The thread is named from the static name field.
      super(ForwardTranslatorThread.name);

      // Both arguments are checked before any static state is touched, so a failed check leaves
      // earlier shared state in place.
      if (currentConfig == null) {
         throw new TRANSException("Couldn't construct the ForwardTranslatorThread object due to currentConfig = null");
      }

      if (schemaTable == null) {
         throw new TRANSException("Couldn't construct the ForwardTranslatorThread object due to schemaTable = null");
      }

      // Any failure in this block, including the missing-schema TRANSException, is rethrown as a
      // new TRANSException carrying only the message text.
      try {
         ccSingleton = CardCapabilityFile.singleton();

         ForwardTranslatorThread.currentConfig = currentConfig;
         ForwardTranslatorThread.erm = EventResultMulticaster.getInstance();
         ForwardTranslatorThread.schemaTable = schemaTable;

         ForwardTranslatorThread.schema = schemaTable.get("TestConfig");
         if (ForwardTranslatorThread.schema == null) {
            throw new TRANSException("Couldn't construct the ForwardTranslatorThread object because couldn't find 'TestConfig' schema");
         }

         // Each construction starts these maps empty, so rulesets and messages loaded earlier are
         // read again on demand.
         ForwardTranslatorThread.rulesetCollection = new HashMap(5);
         ForwardTranslatorThread.messageCollection = new HashMap(5);
         ForwardTranslatorThread.structureCollection = new HashMap(5);
         // Structures are read once for all models and stored under "ALL", the only key
         // getFirmwareStructureType reads.
         ForwardTranslatorThread.structureCollection.put("ALL", PortPropertyFile.singleton().getFWStructureCollection());

         ackInfoQueue = new Queue();
         serialRetryQueue = new Queue();
         transactionInfoQueue = new Queue();
         configurationInfoQueue = new Queue();

         // serialRetryQueue links sender and receiver, and ackInfoQueue links receiver and
         // notifier.
         sender = new SenderThread(serialRetryQueue, transactionInfoQueue, currentConfig);
         receiver = new ReceiverThread(serialRetryQueue, ackInfoQueue);
         notifier = new NotifierThread(currentConfig, ackInfoQueue);
// eventGenerator must exist before any apply or update method runs, since
// generateZeroPercentCompletion and evaluate hand their events to it.
eventGenerator = new EventGeneratorThread();
eventGenerator.start();

         sender.start();
         receiver.start();
         notifier.start();
         optimizer = new Optimizer("");
         forwardTranslatorUtils = new ForwardTranslatorUtils();
      } catch (Exception e) {
         throw new TRANSException("Error occured in ForwardTranslatorUtils::ForwardTranslatorUtils: " + "Message = " + e.getMessage());
      }

      // Runs after every helper thread has started; this version does nothing and a subclass may
      // override it.
      PostConstructorInitializer();
   }

/**
 * run - keep dequeueing the queue configurationInfoQueue and
 *       calling methods based on it
 */
   public void run() {
         Method method;

         ConfigurationInfo newConfig = null;

         // blnKeepRunning and longSleepDurationMillis are not declared in this class; the loop
         // polls and sleeps between checks rather than blocking on the queue.
         while (blnKeepRunning) {
      try {
            newConfig = readConfigurationInfo();

            if (newConfig == null) {
               // An interruption of this sleep is caught by the handler below, and the loop goes
               // on.
               Thread.sleep(longSleepDurationMillis);

               continue;
            }

            // Dispatch is by reflection: methodName and parameterTypes must name a public method
            // of ForwardTranslatorThread, since getMethod finds only public ones. A lookup or
            // invocation failure ends only this job; the loop goes on with the next one.
            method = ForwardTranslatorThread.class.getMethod(newConfig.methodName, newConfig.parameterTypes);

            // data is the argument array, so its length and element types must match
            // parameterTypes; int parameters take Integer values, which invoke unwraps. Exceptions
            // thrown by the target arrive wrapped in InvocationTargetException.
            method.invoke(this, newConfig.data);
      } catch (Exception e) {
         e.printStackTrace();
         // A failed job still marks its last update translated, so the notifier does not wait on
         // it for good.
         UpdateInfo updateInfo = notifier.lastUpdateInfo;
         if (updateInfo != null && !updateInfo.isTranslationCompleted()) {
            notifyTranslationCompleted(updateInfo);
         }
      }
         }
   }

   /**
    * Called from other threads to hand a job to run, which picks it up on its next poll.
    */
   protected synchronized void addConfigurationInfo(ConfigurationInfo newConfig) {
      configurationInfoQueue.enqueue(newConfig);
   }

   /**
    * Returns null when the queue is empty, which run treats as the cue to sleep; emptiness is
    * tested before the queue lock is taken.
    */
   private ConfigurationInfo readConfigurationInfo() {
      ConfigurationInfo newConfig = null;

      if (!configurationInfoQueue.isEmpty()) {
         synchronized (configurationInfoQueue) {
            newConfig = (ConfigurationInfo)configurationInfoQueue.dequeue();
         }
      }

      return (newConfig);
   }

   protected void PostConstructorInitializer() {

   }

   /**
    * Translates the whole tree as command type 0 under the caller's action id, with no link table
    * to the current configuration and no result container; newObj must be the root container.
    */
   public void applyFromScratch(PropertyContainer newObj, int initiator, int actionId)
   throws TRANSException {
      if (newObj == null || !newObj.getType().equals(Translator.ROOT_CONFIG_NAME)) {
         throw new TRANSException("Exception occurs in the Translator::applyConfiguration: newObj = null or"
         + "newObj is not the root");
      }

      generateZeroPercentCompletion(null, newObj, null, initiator, 0, actionId);

      HashMap linkTable = null;

      //-- add updateInfo to NotifierThread and translate
      UpdateInfo updateInfo = null;

      updateInfo = new UpdateInfo(initiator, 0, actionId,
                                  null, newObj, null, null);

      notifier.addUpdateInfo(updateInfo);

      // With a null link table, no container in the tree is mapped to a counterpart in the current
      // configuration.
      forwardTranslatorUtils.translate(updateInfo, linkTable);

      // If translate throws, this call is skipped and run's handler marks the notifier's last
      // update as completed instead.
      notifyTranslationCompleted(updateInfo);

      updateInfo = null;
   }

   /**
    * Brings the current configuration in line with a new root tree in three passes, each sub-step
    * under a fresh action id. Deletions come first, then updates of containers already present,
    * then additions of new subtrees. After every sub-step has reported 100%, a closing record with
    * command 1 is sent under the caller's action id.
    */
   public void applyConfigurationEvenIfLocked(PropertyContainer newObj, int initiator, int actionId)
   throws TRANSException {
      if (newObj == null || !newObj.getType().equals(Translator.ROOT_CONFIG_NAME)) {
         throw new TRANSException("Exception occurs in the Translator::applyConfiguration: newObj = null or"
         + "newObj is not the root");
      }

      generateZeroPercentCompletion(null, newObj, null, initiator, 0, actionId);

//--  prune configuration
      HashMap     linkTable  = null;
      UpdateInfo updateInfo = null;

      // Maps each container of the new tree to its counterpart in the current configuration; a
      // null table takes the same whole-tree path as applyFromScratch.
      linkTable = currentConfig.getLinkTable(newObj);

      if (linkTable == null) {
         updateInfo = new UpdateInfo(initiator, 0, actionId,
                                     null, newObj, null, null);

         notifier.addUpdateInfo(updateInfo);

         forwardTranslatorUtils.translate(updateInfo, linkTable);

         notifyTranslationCompleted(updateInfo);
         updateInfo = null;
     }
     else {
          // Collects the action ids of every sub-step so the method can block until each one
          // reports completion.
          ProgressEventListener listener = new ProgressEventListener();
          Iterator iterChildren;
          //-- first search deleted referenced config to remove it
          List listDeletedChildren = new ArrayList();
          // Only the topmost deleted containers are listed; their descendants go with them.
          findDeletedChildren(newObj, linkTable, listDeletedChildren);

          ChildInfo child;

          int tempActionId;

          if (listDeletedChildren.size() > 0) {
            iterChildren = listDeletedChildren.iterator();

            while (iterChildren.hasNext()) {
               child = (ChildInfo)iterChildren.next();

               // The id is registered with the listener before translation starts, so a completion
               // event raised during translation is already being watched for.
               tempActionId = Translator.getActionId();
               listener.addActionId(new Integer(tempActionId));
               // Command 4, with the deleted container from the current configuration as the
               // referenced config.
               updateInfo = new UpdateInfo(initiator, 4, tempActionId,
                                           child.refChild, null, null, new TranslationResultContainer());
               notifier.addUpdateInfo(updateInfo);

               forwardTranslatorUtils.deleteFromConfiguration(updateInfo, linkTable);

               notifyTranslationCompleted(updateInfo);
               updateInfo = null;
            }
      }
//--  secondly, check the in-comming configuration for new config

      List listNewChildren = new ArrayList();
      // Reset for each call; it must be filled by evaluateRecursively before findNewChildren reads
      // it.
      removedNames = new ArrayList();

      // Runs before findNewChildren so that containers over their type's limit are not added as
      // new children.
      evaluateRecursively(newObj);

      findNewChildren(newObj, linkTable, listNewChildren);

      // Updates run before the additions, and updateAll skips the subtrees that the additions
      // below will handle.
      updateAll(newObj, linkTable, initiator, listener, listNewChildren);

      if (listNewChildren.size() > 0) {

            iterChildren = listNewChildren.iterator();
            while (iterChildren.hasNext()) {
               child = (ChildInfo)iterChildren.next();
               child.refParent.getChildCount();
               tempActionId = Translator.getActionId();
               listener.addActionId(new Integer(tempActionId));
               // Command 11, with the existing parent from the current configuration and the new
               // container from the requested tree.
               updateInfo = new UpdateInfo(initiator, 11, tempActionId,
                                           child.refParent, child.child, null, new TranslationResultContainer());
               notifier.addUpdateInfo(updateInfo);

               forwardTranslatorUtils.addToConfiguration(updateInfo, linkTable);

               notifyTranslationCompleted(updateInfo);
               updateInfo = null;
            }
      }

             // Blocks until every sub-step registered with the listener has reported status 100.
             waitForAllActions(listener);

        // Command 1 with no configs closes the whole operation under the caller's action id and is
        // marked completed at once.
        updateInfo = new UpdateInfo(initiator, 1, actionId,
                           null, null, null, new TranslationResultContainer());
        notifier.addUpdateInfo(updateInfo);

        notifyTranslationCompleted(updateInfo);
        updateInfo = null;
     } //--end of processing existing config
   }

   public PropertyContainer applyConfiguration(
            PropertyContainer refObj,
            Integer initiator,
            Integer actionId)
   throws TRANSException {
      throw new TRANSException("not yet implemented!");
   }

   public PropertyContainer updateConfiguration(
            PropertyContainer root,
            PropertyContainer newObj,
            Integer initiator,
            Integer actionId)
   throws TRANSException {
      throw new TRANSException("not yet implemented!");
   }


   /**
    * Walks the new tree parent first, sending a command 2 update for each container that
    * Utility.isContainerSynchronized reports as unsynchronized. The walk stops at any container
    * listed as a new child, since addToConfiguration handles that whole subtree.
    */
   protected void updateAll(PropertyContainer newObj, HashMap linkTable,
                        int initiator,
                        ProgressEventListener listener,
                        List listNewChildren)

   throws TRANSException {
      if (newObj == null || containsChildInfo(listNewChildren, newObj)) {
         return;
      }

      if (!Utility.isContainerSynchronized(newObj)) {
         // The counterpart in the current configuration becomes the referenced config of the
         // update.
         PropertyContainer refObj = (PropertyContainer)linkTable.get(newObj);

         int tempActionId = Translator.getActionId();
         listener.addActionId(new Integer(tempActionId));

         UpdateInfo updateInfo = new UpdateInfo(initiator, 2,
                                                tempActionId,
                                                refObj, newObj, null, new TranslationResultContainer());

         notifier.addUpdateInfo(updateInfo);

         forwardTranslatorUtils.updateConfiguration(updateInfo, linkTable);

         notifyTranslationCompleted(updateInfo);
         updateInfo = null;
      }

      Iterator iter = newObj.getContainerIterator();
      while (iter.hasNext()) {
         updateAll((PropertyContainer)iter.next(), linkTable, initiator, listener, listNewChildren);
      }
   }

   /**
    * Updates one container pair as command 2 using an empty link table; the record is registered
    * and marked completed even when translation is skipped.
    */
   public void updateConfigurationEvenIfLocked(PropertyContainer refObj,
                                               PropertyContainer newObj,
                                               int initiator, int actionId)
   throws TRANSException {
      if (refObj == null || newObj == null) {
         throw new TRANSException("Translator::updateConfigurationEvenIfLocked: refObj = null || newObj = null");
      }

      generateZeroPercentCompletion(refObj, newObj, null, initiator, 2, actionId);

      UpdateInfo updateInfo = new UpdateInfo(initiator, 2, actionId,
                                                refObj, newObj, null, new TranslationResultContainer());
      notifier.addUpdateInfo(updateInfo);

      HashMap linkTable = new HashMap(1);
      // A container that already counts as synchronized is not translated, but its UpdateInfo is
      // still completed below.
      if (!Utility.isContainerSynchronized(newObj)) {
         forwardTranslatorUtils.updateConfiguration(updateInfo, linkTable);
      }

      notifyTranslationCompleted(updateInfo);
      updateInfo = null;

   }

   public PropertyContainer addToConfiguration(
            PropertyContainer root,
            PropertyContainer refObj,
            PropertyContainer newObj,
            Integer initiator,
            Integer actionId)
   throws TRANSException {
      throw new TRANSException("ForwardTranslatorThread::addToConfiguration: not yet implemented!");
   }

   /**
    * Adds newObj under refObj as command 3, unlike the command 11 that
    * applyConfigurationEvenIfLocked uses for its additions.
    */
   public void addToConfigurationEvenIfLocked(PropertyContainer refObj, PropertyContainer newObj,
                                              int initiator, int actionId)
   throws TRANSException {
      if (refObj == null || newObj == null) {
         throw new TRANSException("ForwardTranslatorThread::addToConfigurationEvenIfLocked: newObj = null || refObj = null");
      }

      generateZeroPercentCompletion(refObj, newObj, null, initiator, 3, actionId);

      UpdateInfo updateInfo = new UpdateInfo(initiator, 3, actionId,
                                                refObj, newObj, null, new TranslationResultContainer());
      notifier.addUpdateInfo(updateInfo);

      HashMap linkTable = new HashMap(1);
      forwardTranslatorUtils.addToConfiguration(updateInfo, linkTable);

      notifyTranslationCompleted(updateInfo);
      updateInfo = null;

   }

   public PropertyContainer deleteFromConfiguration(
            PropertyContainer root,
            PropertyContainer targetObj,
            Integer initiator,
            Integer actionId)
   throws TRANSException {
      throw new TRANSException("not yet implemented!");
   }

   /**
    * Deletes refObj as command 4; the record has no requested config.
    */
   public void deleteFromConfigurationEvenIfLocked(PropertyContainer refObj,
                                              int initiator, int actionId)
   throws TRANSException {
      if (refObj == null) {
         throw new TRANSException("ForwardTranslatorThread::deleteFromConfigurationEvenIfLocked: refObj = null");
      }

      generateZeroPercentCompletion(refObj, null, null, initiator, 4, actionId);

      UpdateInfo updateInfo = new UpdateInfo(initiator, 4, actionId,
                                                refObj, null, null, new TranslationResultContainer());
      HashMap linkTable = new HashMap(1);

      notifier.addUpdateInfo(updateInfo);

      forwardTranslatorUtils.deleteFromConfiguration(updateInfo, linkTable);

      notifyTranslationCompleted(updateInfo);
      updateInfo = null;

   }

   public PropertyContainer replaceInConfiguration(
            PropertyContainer rootObj,
            PropertyContainer refObj,
            PropertyContainer newObj,
            Integer initiator,
            Integer actionId)
   throws TRANSException {
      return new FullPropertyContainer("testing", Translator.UNIQUE_ID);
   }

   /**
    * Replaces refObj as command 5; only refObj is checked, so newObj may be null here.
    */
   public void replaceInConfigurationEvenIfLocked( PropertyContainer refObj,
                     PropertyContainer newObj,
                     int initiator, int actionId) throws TRANSException {
      if (refObj == null) {
         throw new TRANSException("ForwardTranslatorThread::deleteFromConfigurationEvenIfLocked: refObj = null");
      }

      generateZeroPercentCompletion(refObj, newObj, null, initiator, 5, actionId);

      UpdateInfo updateInfo = new UpdateInfo(initiator, 5, actionId,
                                                refObj, newObj, null, new TranslationResultContainer());
      notifier.addUpdateInfo(updateInfo);

      HashMap linkTable = new HashMap(1);

      forwardTranslatorUtils.replaceInConfiguration(updateInfo, linkTable);

      notifyTranslationCompleted(updateInfo);
      updateInfo = null;
   }

/**
 * getConnection - gets the connection associated with a CMQ IP Address in
 * the connectionHash HashMap
 * @param controllerAddress CMQ IP Address
 * @return a connection
 */
   public static SMBConnection getConnection(String controllerAddress) {
      // Returns null both for an unknown address and for an address stored with a null connection.
      Object connection = connectionHash.get(controllerAddress);
      if (connection != null) {
         return (SMBConnection)connection;
      }
      else {
         return null;
      }
   }
/**
 * setConnection - Sets the connection with the given CMQ IP Address
 * @param controllerAddress CMQ IP Address
 * @param connection SMBConnection
 */
   public static void setConnection(String controllerAddress, SMBConnection connection) {
      // Replaces any connection stored earlier under the same address.
      connectionHash.put(controllerAddress, connection);
   }
/**
 * containsConnection - whether the connection with the given CMQ IP Address
 * is in the connectionHash HashMap
 * @param controllerAddress CMQ IP Address
 * @return Returns a boolean indicating whether the connection is found
 */
   public static boolean containsConnection(String controllerAddress) {
      return connectionHash.containsKey(controllerAddress);
   }
/**
 * getUserProfile - gets the user profile of a CMQ IP Address in the
 * userProfileHash HashMap
 * @param controllerAddress CMQ IP Address
 * @return a UserProfile
 */
   public static UserProfile getUserProfile(String controllerAddress) {
      Object foundUserProfile = userProfileHash.get(controllerAddress);

      if (foundUserProfile != null) {
         return (UserProfile)foundUserProfile;
      }
      else {
         return null;
      }
   }

   /**
    * Reverse lookup: scans connectionHash for the address whose stored connection is the same
    * object (==) as the controller's, then returns the profile stored under that address. Returns
    * null if the controller or its connection is null, no address matches, or the matching address
    * has no profile. With several matches, the first in HashMap order wins.
    */
   public static UserProfile getUserProfile(Controller controller) {
      UserProfile foundUserProfile = null;

      if (controller != null) {
         SMBConnection connection = controller.getConnection();

         if (connection != null) {
            Iterator iterAddrs = connectionHash.keySet().iterator();
            String currentAddress;

            Object temp;
            while (iterAddrs.hasNext()) {
               currentAddress = (String)iterAddrs.next();

               temp = connectionHash.get(currentAddress);
               if (temp == connection) {
                  foundUserProfile = (UserProfile)userProfileHash.get(currentAddress);

                  return foundUserProfile;
               }
            }
         }
      }

      return foundUserProfile;
   }

/**
 * setUserProfile - sets a user profile with given CMQ IP Address
 * @param controllerAddress CMQ IP Address
 * @param newUserProfile UserProfile
 */
   public static void setUserProfile(String controllerAddress, UserProfile newUserProfile) {
      userProfileHash.put(controllerAddress, newUserProfile);
   }
/**
 * containsUserProfile - whether is a user profile with given CMQ IP Address
 * in the userProfileHash HashMap
 * @param controllerAddress CMQ IP Address
 * @return Returns a boolean indicating whether the user profile is found
 */
   public static boolean containsUserProfile(String controllerAddress) {
      return userProfileHash.containsKey(controllerAddress);
   }

   /**
    * Collects the topmost containers of the new tree that have no entry in linkTable. Example:
    * linkTable {A'->A, B'->B} and new tree A'->B'->C' give ChildInfo(B', C', B, null), and C's
    * children are not visited, because they are added with C'.
    */
   private void findNewChildren(PropertyContainer requestedConfig, HashMap linkTable, List listNewChildren)
   throws TRANSException {
      // A name flagged by evaluate excludes that container and its whole subtree from the
      // additions.
      if (requestedConfig != null && removedNames.contains(requestedConfig.getName())) {
         Log.write("Ignoring " + requestedConfig.getName(), "level=message");

         return;
      }

      if (requestedConfig != null) {
         if (linkTable.containsKey(requestedConfig)) {
            // Children of a linked Stream container are not searched for additions.
            if (requestedConfig.getType().equals("Stream")) {
               return;
            }

            Iterator iter = requestedConfig.getContainerIterator();

            while (iter.hasNext()) {
               findNewChildren((PropertyContainer)iter.next(), linkTable, listNewChildren);
            }

            return;
         }
         else {
            PropertyContainer child = requestedConfig;
            PropertyContainer parent = requestedConfig.getParent();

            // Because the recursion stops at the first unlinked container, only an unlinked root
            // can reach this throw, since its parent is null or unlinked.
            if (parent == null || !linkTable.containsKey(parent)) {
               throw new TRANSException("ForwardTranslator::findNewChildren" +
               "couldn't find the parent of a new child");
            }

            ChildInfo childInfo = new ChildInfo(parent, child,
                                                (PropertyContainer)linkTable.get(parent), (PropertyContainer)linkTable.get(child));

            listNewChildren.add(childInfo);

         }
      }
   }

   /**
    * Finds containers of the current configuration that no container of the new tree maps to.
    * Example: values {A, B, C}, new tree maps only to A, so {B, C} remain; C's parent B is also
    * deleted, so only B is reported.
    */
   private void findDeletedChildren(PropertyContainer requestedConfig, HashMap linkTable, List listChildInfos)
   throws TRANSException {
      if (requestedConfig == null) {
         return;
      }

      HashMap deletedChildren = new HashMap();
      Object temp;

      Iterator iter = linkTable.values().iterator();

      while (iter.hasNext()) {
         temp = iter.next();

         // Used as a set of current-configuration containers; deleteChildrenHelper strikes out
         // those still in use.
         deletedChildren.put(temp, temp);
      }

      deleteChildrenHelper(requestedConfig, linkTable, deletedChildren);

      if (deletedChildren.size() > 0) {
         iter = deletedChildren.values().iterator();

         PropertyContainer deletedChild;
         PropertyContainer parent;
         ChildInfo child;

         while (iter.hasNext()) {
            deletedChild = (PropertyContainer)iter.next();

            parent = deletedChild.getParent();
            if (parent == null) {
               throw new TRANSException("ForwardTranslator::findDeletedChildren" +
               "Child = " + deletedChild.getType());
            }
            else if (!linkTable.containsValue(parent)) {
               throw new TRANSException("ForwardTranslator::findDeletedChildren" +
               "couldn't find the parent of a deleted child");
            }

            // A deleted container whose parent is also deleted is covered by the parent's deletion
            // and is not listed.
            if (!deletedChildren.containsKey(parent)) {
               child = new ChildInfo(null, null, parent, deletedChild);
               listChildInfos.add(child);
            }
         }
      }
   }

   /**
    * Removes the counterpart of every container in the new tree; whatever stays in deletedChildren
    * has no counterpart.
    */
   private void deleteChildrenHelper(PropertyContainer root, HashMap linkTable, HashMap deletedChildren) {
      if (root == null) {
         return;
      }

      deletedChildren.remove(linkTable.get(root));

      Iterator iter = root.getContainerIterator();

      while (iter.hasNext()) {
         deleteChildrenHelper((PropertyContainer)iter.next(), linkTable, deletedChildren);
      }
   }
/**
 * waitForAllActions
 *
 * @param listener The listener that is listening for a completed progress events
 * (getProgressEvent with status 100)
 *
 */
   protected void waitForAllActions(ProgressEventListener listener) {
      try {
         // Locks the same monitor that handleTCEvent holds when it calls notify, so the count
         // check and the wait cannot miss a completion; if every id is already done, it returns at
         // once. It waits only once.
         synchronized (listener) {
            if (listener.getActionIdCount() > 0) {
               listener.wait();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Static synchronized methods share the class lock, so loading and the lookups below do not
    * overlap. Both maps are reloaded when either lacks the model, and the result is true whenever
    * no exception is thrown.
    */
   protected static synchronized boolean readRulesetsOfDevice(String deviceModel)
   throws TRANSException {
      boolean readRulesetsOfDeviceSuccess = true;
      Map clxRulesets = null;
      Collection clxProperties = null;

      if (deviceModel == null) {
         throw new TRANSException("ForwardTranslatorThread::readRulesetsOfDevice: deviceModel = null");
      }

      try {
         if (!ForwardTranslatorThread.rulesetCollection.containsKey(deviceModel) ||
             !ForwardTranslatorThread.messageCollection.containsKey(deviceModel)) {
            clxRulesets = RulesetFile.singleton().getRulesetCollection(deviceModel);
            clxProperties = PortPropertyFile.singleton().getFWMessageCollection(deviceModel);

            if (clxRulesets == null) {
               Utility.error("WARNING! ForwardTranslatorThread::readRulesets: no ruleset for card type = '" +
                             deviceModel + "' is found.");
            }

            if (clxProperties == null) {
               Utility.error("WARNING! Translator::readRulesets: no properties for card type = '" +
                             deviceModel + "' is found.");
            }

            if (clxRulesets != null) {
               ForwardTranslatorThread.rulesetCollection.put(deviceModel, clxRulesets);
            }
            else {
               // An empty placeholder marks the model as read, so later calls do not retry and
               // getRulesetByName returns null for it.
               ForwardTranslatorThread.rulesetCollection.put(deviceModel, new HashMap(1));
            }

            if (clxProperties != null) {
               ForwardTranslatorThread.messageCollection.put(deviceModel, clxProperties);
            }
            else {
               // entries of messageCollection are read back as a Collection
               ForwardTranslatorThread.messageCollection.put(deviceModel, new ArrayList(1));
            }

         }
      } catch (TCException e) {
         e.printStackTrace();
         throw new TRANSException("Errors occured in ForwardTranslatorUtils::readRulesetsOfDevice: " +
                                  "Message = " + e.getMessage());
      }

      return readRulesetsOfDeviceSuccess;
   }

   /**
    * Returns null if the model was never read or has no ruleset with that name.
    */
   protected static synchronized Ruleset getRulesetByName(String deviceModel, String rulesetName) {
      Ruleset foundRuleset = null;

      Map mapRulesets = (Map)ForwardTranslatorThread.rulesetCollection.get(deviceModel);

      if (mapRulesets != null) {
         foundRuleset = (Ruleset)mapRulesets.get(rulesetName);
      }

      return foundRuleset;
   }

   /**
    * Checks the per-model cache, then scans the model's collection comparing names. A hit stores a
    * fresh one-entry map as that model's cache, replacing the previous one, so only the most
    * recently found message per model stays cached. A miss is not cached.
    */
   protected static synchronized FirmwareMessage getFirmwareMessageByName(String strModel, String strMessageName) {
      FirmwareMessage messageFound = null;
      Map mapFWCache = null;
      if ((mapFWCache = (Map )mapFirmwareMessageCache.get(strModel)) != null)  {
         messageFound = (FirmwareMessage)mapFWCache.get(strMessageName);
      }

      if(messageFound == null) {

      Collection clxMessages = (Collection)ForwardTranslatorThread.messageCollection.get(strModel);

      if (clxMessages != null) {
         Iterator iter = clxMessages.iterator();

         while (iter.hasNext()) {
            FirmwareMessage messageCurrent = (FirmwareMessage)iter.next();

            if (messageCurrent.getName().equals(strMessageName)) {
               messageFound = messageCurrent;
               mapFWCache = new HashMap(20);
               mapFWCache.put(strMessageName, messageFound);
               mapFirmwareMessageCache.put(strModel, mapFWCache);
               break;
            }
         }
      } else {
         Utility.debug("Don't have any collection of message of device = " + strModel);
      }
      }

      return messageFound;
   }

   /**
    * The cache is keyed by structure name alone. The scan does not stop at the first match, so the
    * type of the last matching structure is returned and cached; a null result is not cached and
    * the scan repeats.
    */
   protected static synchronized String getFirmwareStructureType(String deviceModel, String structureName)
                         throws TRANSException {
      String foundType = (String)mapStructureTypeCache.get(structureName);

      if(foundType==null) 
      {

      Collection clxStructures = (Collection)ForwardTranslatorThread.structureCollection.get("ALL");

      if (clxStructures != null) {
         Iterator iter = clxStructures.iterator();

         while (iter.hasNext()) {
            FirmwareStructure structureCurrent = (FirmwareStructure)iter.next();

            if (structureCurrent.getName().equals(structureName)) {
               foundType = structureCurrent.getType();
                   mapStructureTypeCache.put(structureName, foundType);
            }
         }
      }
      }

      return foundType;
   }
   private void notifyTranslationCompleted(UpdateInfo updateInfo) {
      try {
         // Waits once on the shared list's monitor while it has entries, then sets the flag while
         // still holding that lock.
         synchronized (listHelperThreads) {
            if (listHelperThreads.size() > 0) {
               listHelperThreads.wait();
            }

            updateInfo.setTranslationCompleted(true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * strStatus is not declared in this class.
    */
   public synchronized String getStatus() {
      if (statusReportingFeature) {
         return strStatus + ", # helper threads = " + listHelperThreads.size();
      }
      else {
         return "statusReportingFeature=false";
      }
   }

   /**
    * Event reason 4 with status 0 marks a command as started; the event is queued on the event
    * generator thread.
    */
   protected void generateZeroPercentCompletion(PropertyContainer referencedConfig,
                                    PropertyContainer requestedConfig,
                                    PropertyContainer translatedConfig,
                                    int initiator, int commandType, int actionId) {
      EventInfo newEventInfo = new EventInfo();

      newEventInfo.eventReason = 4;
      newEventInfo.referencedConfig = referencedConfig;
      newEventInfo.translatedConfig = translatedConfig;
      newEventInfo.requestedConfig  = requestedConfig;
      //-- for now
      newEventInfo.requestedProperty = null;
      newEventInfo.initiator         = initiator;

      newEventInfo.status             = 0;
      newEventInfo.commandType        = commandType;
      newEventInfo.actionId           = actionId;
      newEventInfo.description        = "Command is at updating stage.";

      eventGenerator.addEvent(newEventInfo);
   }

   /**
    * parent and child belong to the requested tree, while refParent and refChild belong to the
    * current configuration. For additions refChild is null, because a new child has no linkTable
    * entry; for deletions only the ref fields are set.
    */
   protected class ChildInfo {
      protected PropertyContainer parent;
      protected PropertyContainer child;
      protected PropertyContainer refParent;
      protected PropertyContainer refChild;

      protected ChildInfo() {

      }

      protected ChildInfo(PropertyContainer parent, PropertyContainer child,PropertyContainer refParent, PropertyContainer refChild) {
         this.parent = parent;
         this.child  = child;
         this.refParent = refParent;
         this.refChild = refChild;

      }
   }

   /**
    * Tracks outstanding sub-step action ids and wakes waitForAllActions when the last one reports
    * status 100.
    */
   class ProgressEventListener implements TCEventListener {
      List listActionIds;

      protected ProgressEventListener() {
         listActionIds = new ArrayList();
      }

      void addActionId(Integer actionId) {
         synchronized (listActionIds) {
            listActionIds.add(actionId);
         }
         // The id is in the list before interest is registered, so a completion event that arrives
         // at once finds it.
         erm.registerProgressInterest(this, Translator.UNIQUE_ID, actionId);
      }

      int getActionIdCount() {
         int size;
         synchronized (listActionIds) {
            size = listActionIds.size();
         }
         return size;
      }
      /**
       * Synchronized on the listener, the same monitor waitForAllActions waits on, which makes the
       * notify below legal; events whose status is not "100" change nothing.
       */
      public synchronized void handleTCEvent(PropertyContainer pcEvent) {
         Property status = pcEvent.getProperty("Status");
         Property actionId = pcEvent.getProperty("Action");

         if (status != null && status.getValue().equals("100")) {
            synchronized (listActionIds) {
               // An Integer object selects List.remove(Object), so the id is removed by value
               // rather than by index.
               listActionIds.remove(new Integer(actionId.getValue()));
            }

            erm.unregisterInterest(new ProgressEventInterest(this,
                                                             Translator.UNIQUE_ID, Integer.parseInt(actionId.getValue())));

            synchronized (listActionIds) {
               if (listActionIds.size() == 0) {
                  // Wakes the waiting thread only when the last outstanding id is gone.
                  notify();
               }
            }
         }
      }
   }

   /**
    * Compares by identity (==), not equals; a null list yields false.
    */
   protected boolean containsChildInfo(List listChildInfo, PropertyContainer child) {
         boolean success = false;
         Iterator iter;

         if (listChildInfo == null) {
                  return success;
         }

         iter = listChildInfo.iterator();

         while (iter.hasNext()) {
                  ChildInfo temp = (ChildInfo)iter.next();

                  if (temp.child == child) {
                           return true;
                  }
      }

      return success;
   }

/**
 * For each child type of refObj, reads the maximum count allowed by the card capability relation
 * between parent type, child type and card type. Children past that maximum are flagged. Example:
 * max "2" and children X, Y, Z in iteration order, so X and Y are passed over and Z's name is
 * added to removedNames with a reason-5 event queued.
 */
private void evaluate(PropertyContainer refObj) {

	if(refObj==null)
		return;

    Iterator typesIter = refObj.getContainerTypesIterator();

    String parentType = refObj.getType();
   
    String max = "";
    String min = "";

while(typesIter.hasNext()) {

	String childType = (String)typesIter.next();
	max = "";

	DeviceInfo targetDevice = new DeviceInfo();

	// The device info is looked up again for each child type, always from refObj.
	Utility.findDeviceInfo(true, targetDevice, refObj);

	PropertyContainer pc = ccSingleton.getRelationInfo(parentType,childType, targetDevice.cardType);

	Iterator it = pc.getPropertyIterator();

	// When the relation info has several properties, the last one's limits are the ones kept.
	while (it.hasNext()) {
		Property p = (Property)it.next();
		// max is reset for each child type. A child type whose relation info has no
		// properties has no maximum, and none of its children are flagged.
		max = p.getPropertyInfo().getMaxValue();
		min = p.getPropertyInfo().getMinValue();
	}

	if (max.length() == 0) {
		continue;
	}

	refObj.getContainerCountByType(childType);

	Iterator childIter = refObj.getContainerIteratorByType(childType);

	// skip the children allowed by the maximum count
	int i = 0;
	// Integer.parseInt throws NumberFormatException for a non-numeric maximum, and the exception
	// propagates up to run's handler.
	while(childIter.hasNext() && i < (Integer.parseInt(max) ) ) {
		childIter.next();
		i++;

	}

	while(childIter.hasNext()) {
		PropertyContainer childPC = (PropertyContainer)childIter.next();

		//notify currentconfiguration->fwconfigtree more is added
		String name = childPC.getName();	
		
		// Flagging is by name: each name is flagged once per call, and findNewChildren then skips
		// any container carrying that name anywhere in the tree.
		if(removedNames.contains(name)) {
			continue;
		}
		else {
			removedNames.add(name);
		}


		// Event reason 5, with the parent as referenced config and the over-limit child as
		// requested config.
		EventInfo eventInfo = new EventInfo();

		eventInfo.eventReason = 5;
		eventInfo.referencedConfig = refObj;
		eventInfo.requestedConfig = childPC;
		eventInfo.description = "Event from FForwardThranslatorThread::findNewChildren()";

		eventGenerator.addEvent(eventInfo);
	}		
}

}


/**
 * Visits each container before its children, so every container's child types are checked against
 * their limits.
 */
void evaluateRecursively(PropertyContainer obj) { 

	if(obj!=null) {
		evaluate(obj);
	}

	Iterator iter = obj.getContainerIterator();

	while(iter.hasNext()) {	
		PropertyContainer childPC = (PropertyContainer)iter.next();

		evaluateRecursively(childPC);
	}
}

/**
 * Makes getStatus include strStatus and the helper thread count.
 */
public void enableStatusOption() {
    this.statusReportingFeature = true;
 }

 public void disableStatusOption() {
    this.statusReportingFeature = false;
 }
}
