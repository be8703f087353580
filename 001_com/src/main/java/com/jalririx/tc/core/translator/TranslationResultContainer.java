/*
 * Holds translation results as a tree of containers, each with a name, a key, child containers and
 * a list of entries that pair a firmware message with its structure. addContainer links a child to
 * its parent, and the upward searches rely on that link. Lookups find a container breadth-first by
 * both name and key, starting from a given node. Entries are collected depth-first below a
 * Controller or Port, skipping "Port" subtrees where asked. Before adding a message,
 * doesMessageExist checks this container, its ancestors up to the nearest Controller, Card or
 * Port, and that ancestor's other descendants.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
* Intended main role: Following the structure of the Translator this clas
* provides a container like data structure for storing the instances of
* FirmwareMessage and FirmwareStructure.
*
* Usage principle: Construct an instance, set the name. Then use addEntry(...)
* and addContainer(...) to build the data structure. For example: (This is not
* a direct reflection of the actual usage within the Translator). 
*
* <pre> 
*   TranslationResultContainer frameData = new TranslationResultContainer("FrameData");
* 
* 
*   TranslationResultContainer port = new TranslationResultContainer("Port");
*       port.setKey("1");
*
*       FirmwareMessage fwmPort = new FirmwareMessage("[3.4.11] CPortConfiguration");
*       FirmwareStructure fwsPort = new FirmwareStructure("myPortProperties");
*       TranslationResultEntry entryPort1 = new TranslationResultEntry("PortConfiguration");
*       entryPort1.set(fwmPort, fwsPort);
*       port.addEntry(entryPort1);
*
*   TranslationResultContainer controller = new TranslationResultContainer("Controller");
*       controller.setKey("ABC.XYZ.Blubb");
*
*   controller.addContainer(port);
*   frameData.addContainer(controller);
* </pre>
* 
* A TranslationResultContainer doesn't know about its external surrounding. So it
* can be also used as a static result container.
*
* */
public class TranslationResultContainer {

    /**
     * Lookups compare this name against the literal level names "Controller", "Card" and "Port",
     * so those exact spellings decide where searches stop and what they match.
     */
    String strName = "no name";
    /**
     * findContainer matches on name and key together; getCardNumberList and getPortNumberList turn
     * Card and Port keys into Integer, so those keys must be decimal strings.
     */
    String strKey = "";  //Identification for the Contaner of the current level (should be unique if you update)
    List listContainers = new ArrayList();
    List listEntries = new ArrayList(); //contains TranslationResultEntry instances
    /**
     * Only addContainer sets this link; it is null for the root and for any container never added,
     * and both does...Exist methods walk it upward.
     */
    TranslationResultContainer parent = null;
    Ruleset ruleset = null;

    public TranslationResultContainer() {
    }

    /**
     * Returns true only if this container and every descendant have no entries; a container with
     * no entries and no children counts as empty. The loop stops at the first non-empty child,
     * because a false result ends the loop condition.
     */
    public boolean isEmpty() {
        boolean returnedValue = true;
        if (listEntries.size() > 0 ) {
            returnedValue = false;
        }
        else {
            for(Iterator iter = listContainers.iterator(); iter.hasNext() && returnedValue;) {
                returnedValue = ((TranslationResultContainer)(iter.next())).isEmpty();
            }
        }
        return(returnedValue);
    }

    public TranslationResultContainer(String strResultName) {
        setName(strResultName);
    }

    public void setName(String strResultName) {
        strName = strResultName;
    }

    public String getName() {
        return strName;
    }

    public void setKey(String strKey) {
        this.strKey = strKey;
    }

    public String getKey() {
        return strKey;
    }

    public void addEntry(TranslationResultEntry newEntry) {
        listEntries.add(newEntry);
    }

    /**
     * A null argument is ignored without error. The parent is set before the child is listed, so
     * upward searches from the child reach this container.
     */
    public void addContainer(TranslationResultContainer newContainer) {
        if (newContainer != null) {
            newContainer.setParent(this);
            listContainers.add(newContainer);

        }
    }

    /**
     * Linear scan that returns the first entry whose name equals strName, or null when none does;
     * the match is on the entry name, not on the message name.
     */
    public TranslationResultEntry getEntry(String strName) {
        TranslationResultEntry foundEntry = null;
        for (Iterator iter = listEntries.iterator(); iter.hasNext(); ) {
            foundEntry = (TranslationResultEntry)iter.next();
            if (foundEntry.getName().equals(strName)) {
                return foundEntry;
            }
        }
        return null;
    }

    public TranslationResultContainer getContainer(String strName) {
        return new TranslationResultContainer();
    }

    /**
     * Returns the live list, so callers that change it change this container's entries; the same
     * holds for getContainers.
     */
    public List getEntries() {
        return listEntries;
    }

    public int getEntryCount() {
        return listEntries.size();
    }

    public List getContainers() {
        return listContainers;
    }

    public int getContainerCount() {
        return listContainers.size();
    }

    /**
     * Builds the text recursively, because each child container is appended through its own
     * toString; the indices restart at 0 for the container section.
     */
    public String toString() {
        int iCounter = 0;

        String strResult = "TranslationResultContainer: \'" + strName;

        strResult += "\'(strKey=\'" + strKey +"\')" + "\n\tList of Entry: \n\t";
        for (Iterator iterEntries = listEntries.iterator(); iterEntries.hasNext(); iCounter++) {
            strResult += (iCounter + ": " + (TranslationResultEntry)iterEntries.next() + "\n\t");
        }

        strResult += "\'" + "\n\tList of Container: \n\t";

        iCounter = 0;
        for (Iterator iterContainers = listContainers.iterator(); iterContainers.hasNext(); iCounter++) {
            strResult += (iCounter + ": " + (TranslationResultContainer)iterContainers.next() + "\n\t");
        }

        return strResult;
    }

    /**
     * Finds the Controller with this key anywhere below this container, then collects entries from
     * it and its descendants but not from any container named "Port" or anything below one.
     * Returns null when the controller is missing or the helper throws. Example: Controller[a]
     * with Card "1"[b] holding Port "1"[c] gives [a, b].
     */
    public List getResultEntriesOfController(String controllerAddress) {
        List listResult = null;
        TranslationResultContainer resultContController = findContainer(this, "Controller", controllerAddress);
        if (resultContController == null) {
            return null;
        }

        try {
            listResult = new LinkedList();
            getResultEntriesOfControllerHelper(resultContController, "Port", listResult);
        }
        catch (TRANSException e) {
            Log.write("Error occured in the method: TranslationResultContainer::getResultEntriesOfController: Message = "+ e.getMessage(), "level=translator");
            return null;
        }
        return listResult;
    }

    /**
     * Maps each controller key to the result of getResultEntriesOfController. The map stays empty
     * unless this container's name equals Translator.ROOT_CONFIG_NAME. Only controllers that are
     * grandchildren of this root are visited.
     */
    public HashMap getResultEntriesOfAllControllers() {
        HashMap resultEntries = new HashMap(); // Dictionary (address -> result)

        //We assume that the object itself is the root
        if (strName.equals(Translator.ROOT_CONFIG_NAME) == false) {
            return resultEntries;
        }
        if (listContainers == null) {
            return resultEntries;
        }
        //alle TranslationResultEntry, soweit wir die Controller erreichen
        for (Iterator iter = listContainers.iterator(); iter.hasNext();) {
            //ersteNiveau: switch, zweite: Controller
            TranslationResultContainer temp = (TranslationResultContainer) iter.next();
            for (Iterator iter2 = temp.listContainers.iterator(); iter2.hasNext();) {
                TranslationResultContainer temp2 = (TranslationResultContainer) iter2.next();
                if (temp2.getName().equals("Controller")) {
                    TranslationResultContainer controller = temp2;
                    String key = controller.getKey(); //key of the controller (the ip adress)
                    // Searches again from the root by key, so if two controllers share a key the
                    // first one found breadth-first supplies both lists, and put keeps one map
                    // value for that key.
                    List listEntries = getResultEntriesOfController(key);
                    resultEntries.put(key, listEntries);
                }
            }
        }
        return resultEntries;
    }

    /**
     * Pre-order depth-first walk: a container's entries are appended before its children's, in
     * list order. It throws only for a null strEndingName or list; a null container adds nothing.
     */
    public void getResultEntriesOfControllerHelper(TranslationResultContainer resultContainer, String strEndingName, List list) throws TRANSException {
        //1. parameter check
        if (strEndingName == null) {
            throw new TRANSException("TranslationResultContainer::getResultEntriesOfControllerHelper: strEndingName = null");
        }
        if (list == null) {
            throw new TRANSException("TranslationResultContainer::getResultEntriesOfControllerHelper: list = null");
        }

        //2. breadth/depth-search
        if (resultContainer == null) {
            return;
        }

        //abbrechen
        if (resultContainer.getName().equals(strEndingName)) {
            return;
        }

        //Adding entries of this container
        List temp = resultContainer.getEntries();
        if (temp != null) {
            list.addAll(temp);
        }

        //Searching in containers of this container
        for (Iterator iter = resultContainer.getContainers().iterator(); iter.hasNext();) {
            getResultEntriesOfControllerHelper(
                (TranslationResultContainer) iter.next(), strEndingName, list);
        }
    }

    /**
     * Same walk as getResultEntriesOfControllerHelper, except that the stop condition is the
     * delimiter object itself rather than a container name.
     */
    public void getResultEntriesByAddress(TranslationResultContainer resultContainer, TranslationResultContainer delimiter, List list) throws TRANSException {
        //1. parameter check
        if (delimiter == null) {
            throw new TRANSException("TranslationResultContainer::getResultEntriesByAddress: delimiter = null");
        }
        if (list == null) {
            throw new TRANSException("TranslationResultContainer::getResultEntriesByAddress: list = null");
        }

        //2. breadth/depth-search
        if (resultContainer == null) {
            return;
        }

        //abbrechen
        if (resultContainer == delimiter) {
            return;
        }

        //Adding entries of this container
        List temp = resultContainer.getEntries();
        if (temp != null) {
            list.addAll(temp);
        }

        //Searching in containers of this container
        for (Iterator iter = resultContainer.getContainers().iterator(); iter.hasNext();) {
            getResultEntriesByAddress(
                    (TranslationResultContainer) iter.next(), delimiter, list);
        }
    }

    /**
     * Resolves Controller, then Card, then Port by key; the card and port numbers are compared as
     * decimal strings, for example card 2 and port 5 search for keys "2" and "5". It returns null
     * if any level is missing, and otherwise every entry of the port and its whole subtree.
     */
    public List getResultEntriesOfPort(String controllerAddress, int intCardNumber, int intPortNumber) {
        List listResult = null;
        TranslationResultContainer resultContController = findContainer(this, "Controller", controllerAddress);
        if (resultContController == null) {
            return null;
        }
        // findContainer also checks the controller itself and descendants at every depth, not only
        // its direct children.
        TranslationResultContainer resultContCard = findContainer(resultContController, "Card", Integer.toString(intCardNumber));
        if (resultContCard == null) {
            return null;
        }
        TranslationResultContainer resultContPort = findContainer(resultContCard, "Port", Integer.toString(intPortNumber));
        if (resultContPort == null) {
            return null;
        }

        try {
            listResult = new LinkedList();
            // The walk stops only at a container carrying exactly this name, so in practice the
            // port's full subtree is collected.
            getResultEntriesOfControllerHelper(resultContPort, "__+++__dummy_name____", listResult);
        }
        catch (TRANSException e) {
            return null;
        }
        return listResult;
    }

    /**
     * Breadth-first search from resultContainer, which is itself included; the first match in
     * level order wins, so a shallower container takes precedence over a deeper one with the same
     * name and key. Any null argument returns null.
     */
    public TranslationResultContainer findContainer(TranslationResultContainer resultContainer, String strSearchName, String strSearchKey) {
        TranslationResultContainer foundContainer = null;
        //1. parameter check
        if (resultContainer == null || strSearchName == null || strSearchKey == null) {
            return foundContainer; //null
        }

        //2. breadth/depth-search
        LinkedList list = new LinkedList();
        list.add(resultContainer); //Use list as a FIFO-buffer

        while (list.size() > 0 ) {
            // Taking from the front and appending children at the back makes the list a FIFO
            // queue, which gives the breadth-first order.
            foundContainer = (TranslationResultContainer)list.removeFirst(); //get container and remove it
            if (foundContainer.getName().equals(strSearchName) && foundContainer.getKey().equals(strSearchKey)) {
                return foundContainer;
            }

            //Put children of this container into the buffer
            List temp = foundContainer.getContainers();
            if (temp != null) {
                list.addAll(temp);
            }
        }
        return null;
    }

    public TranslationResultContainer getParent() {
        return parent;
    }

    public void setParent(TranslationResultContainer parent) {
        this.parent = parent;
    }

    /**
     * Only when differant names
     */
    protected boolean addUniqueEntry(List listEntries, TranslationResultEntry newEntry) {
        //1. parameter check
        if (listEntries == null || newEntry == null) {
            // A null list or entry is rejected with false and nothing is added.
            return false;
        }

        //Empty?
        if (listEntries.size() == 0) {
            listEntries.add(newEntry);
            return true;
        }

        //Contains FWM and FWS with equal name?
        TranslationResultEntry tempEntry;
        // Rejects newEntry when any existing entry has the same entry name; otherwise it is
        // appended and the method returns true.
        for(Iterator iter = listEntries.iterator(); iter.hasNext();) {
            tempEntry = (TranslationResultEntry)iter.next();
            if (tempEntry.getName().equals(newEntry.getName())) {
                return false;
            }
        }

        listEntries.add(newEntry);
        return true;
    }

    /**
     * Adds each entry unless doesMessageExist already finds its message name here, in an ancestor,
     * or in a related container. Because each add happens before the next check, duplicates within
     * the same input list are also dropped: for [X, X] only the first X is added.
     */
    public void addMessagesAndStructures(List listTranslationResultEntries) throws TRANSException {
        if (listTranslationResultEntries == null) {
            throw new TRANSException("TranslationResultContainer::addMessagesAndStructures: listTranslationResultEntries = null.");
        }

        TranslationResultEntry temp;
        for(Iterator iter = listTranslationResultEntries.iterator(); iter.hasNext();) {
            temp = (TranslationResultEntry)iter.next();
            //new
            if (doesMessageExist(temp.getFWMessage().getName()) == null) {
                addEntry(temp);
            }
        }
    }

    /**
     * Appends every entry in input order with no existence check; only a null list is rejected.
     */
    public void addMessagesAndStructuresAllowDuplicates(List listTranslationResultEntries) throws TRANSException {
        if (listTranslationResultEntries == null) {
            throw new TRANSException("TranslationResultContainer::addMessagesAndStructures: listTranslationResultEntries = null.");
        }

        TranslationResultEntry temp;
        for(Iterator iter = listTranslationResultEntries.iterator(); iter.hasNext();) {
            temp = (TranslationResultEntry)iter.next();
            addEntry(temp);
        }
    }

    /**
     * Appends to the caller's lists without clearing them, so index i in both lists comes from the
     * same entry.
     */
    public void getMessagesAndStructures(List messages, List structures) {
        TranslationResultEntry entry;
        for (Iterator iter = listEntries.iterator(); iter.hasNext(); ) {
            entry = (TranslationResultEntry)iter.next();
            messages.add(entry.getFWMessage());
            structures.add(entry.getFWStructure());
        }
    }

    /**
     * @return order = {FirmwareMessage, FirmwareStructure, structureType} (for compatibility with doesStructureExist)
     */
    protected Object[] doesMessageExist(String messageName) {
        // The slots are placeholders that a hit overwrites; a miss returns null rather than this
        // array.
        Object[] array = new Object[]{new Object(), new Object(), new Object()};
        TranslationResultEntry entry;
        if (listEntries != null ) {
           //Searching in the current container
           for(Iterator iter = listEntries.iterator(); iter.hasNext();) {
               entry = (TranslationResultEntry)iter.next();
               if (entry.getFWMessage().getName().equals(messageName)) {
                   array[0] = entry.getFWMessage();
                   array[1] = entry.getFWStructure();
                   array[2] = entry.getStructureType();
                   return array;
               }
           }
        }

        //Searching in upper containers
        String lastVisitedContainer;
        TranslationResultContainer nextParent = this;
        // Walks upward one parent at a time, checking each ancestor's own entries, and records the
        // name of the container just left. The walk stops after checking the first ancestor named
        // Controller, Card or Port, or at the root.
        do {
            lastVisitedContainer = nextParent.getName();
            nextParent = nextParent.getParent();
            if (nextParent != null) {
                List entries = nextParent.getEntries();
                if (entries != null) {
                    for(Iterator iter = entries.iterator(); iter.hasNext();) {
                        entry = (TranslationResultEntry)iter.next();
                        if (entry.getFWMessage().getName().equals(messageName)) {
                            array[0] = entry.getFWMessage();
                            array[1] = entry.getFWStructure();
                            array[2] = entry.getStructureType();
                            return array;
                        }
                    }
                }
            }
        }
        while (nextParent != null && nextParent.getName().equals("Controller") == false &&
               nextParent.getName().equals("Card") == false                   &&
               nextParent.getName().equals("Port") == false);

        // Reaching the root without meeting one of those three names ends the search here, and the
        // downward search is skipped.
        if (nextParent == null) {
            return null;
        }

        //Searching in elements of the parental container
        TranslationResultContainer tempContainer;
        // Breadth-first search below the stopping ancestor. Here entries are looked up by entry
        // name through getEntry, whereas the earlier steps compare message names.
        LinkedList list = new LinkedList();
        list.addAll(nextParent.getContainers());

        while (list.size() > 0 ) {
            tempContainer = (TranslationResultContainer)list.removeFirst();
            // The skip compares names, so every container named like the one just left is skipped
            // with its subtree. For example, starting from a Port whose parent is a Card, all
            // Ports under that Card are skipped.
            if (tempContainer.getName().equals(lastVisitedContainer) == false) {
                entry = tempContainer.getEntry(messageName);
                if (entry != null) {
                    array[0] = entry.getFWMessage();
                    array[1] = entry.getFWStructure();
                    array[2] = entry.getStructureType();
                    return array;
                }

                List temp = tempContainer.getContainers();
                if (temp != null) {
                   list.addAll(temp);
                }
            }
        }

        return null;
    }

    /**
     * Matches on structure type in this container and then in the ancestors, up to and including
     * the first one named Controller, Card or Port. Unlike doesMessageExist, there is no downward
     * search. Returns null when nothing matches.
     */
    protected Object[] doesStructureTypeExist(String structureType) {
        Object[] array = new Object[]{new Object(), new Object(), new Object()};
        TranslationResultEntry entry;
        if (listEntries != null) {
            for(Iterator iter = listEntries.iterator(); iter.hasNext();) {
                entry = (TranslationResultEntry)iter.next();
                if (entry.getStructureType().equals(structureType)) {
                    array[0] = entry.getFWMessage();
                    array[1] = entry.getFWStructure();
                    array[2] = entry.getStructureType();
                    return array;
                }
            }
        }
        TranslationResultContainer nextParent = this;
        String lastVisitedContainer;
        do {
            lastVisitedContainer = nextParent.getName();
            nextParent = nextParent.getParent();
            if (nextParent != null) {
                List entries = nextParent.getEntries();
                if (entries != null) {
                    for(Iterator iter = entries.iterator(); iter.hasNext();) {
                        entry = (TranslationResultEntry)iter.next();
                        if (entry.getStructureType().equals(structureType)) {
                            array[0] = entry.getFWMessage();
                            array[1] = entry.getFWStructure();
                            array[2] = entry.getStructureType();
                            return array;
                        }
                    }
                }
            }
        }
        while (nextParent != null && nextParent.getName().equals("Controller") == false &&
               nextParent.getName().equals("Card") == false                   &&
               nextParent.getName().equals("Port") == false);
        return null;
    }

    public void setRuleset(Ruleset ruleset){
        this.ruleset = ruleset;
    }

    public Ruleset getRuleset(){
        return ruleset;
    }

    /**
     * Lists the keys of the controller's direct children named "Card" as Integers, in child order.
     * The list is empty if the controller is not found, and a non-numeric key throws
     * NumberFormatException.
     */
    public List getCardNumberList(String controllerAddress) {
        List returnedList = new LinkedList();
        TranslationResultContainer resultContController = findContainer(this, "Controller", controllerAddress);
        if (resultContController != null) {
            List internalContainers = resultContController.getContainers();
            if (internalContainers != null) {

                for (Iterator iter = internalContainers.iterator(); iter.hasNext();) {
                    TranslationResultContainer resultContCard = (TranslationResultContainer)iter.next();
                    if (resultContCard.getName().equals("Card")) {
                       returnedList.add(new Integer(resultContCard.getKey()));
                    }
                }

                return returnedList;
            }
        }
        return returnedList;
    }

    /**
     * The card may be found at any depth below the controller, but only its direct children named
     * "Port" are listed.
     */
    public List getPortNumberList(String controllerAddress, int cardNumber) {
        List returnedList = new LinkedList();
        TranslationResultContainer resultContController = findContainer(this, "Controller", controllerAddress);
        if (resultContController != null) {
            TranslationResultContainer resultContCard = findContainer(resultContController, "Card", Integer.toString(cardNumber));
            if (resultContCard != null) {
                List internalContainers = resultContCard.getContainers();
                if (internalContainers != null) {
                    for (Iterator iter = internalContainers.iterator(); iter.hasNext();) {
                        TranslationResultContainer resultContPort = (TranslationResultContainer)iter.next();
                        if (resultContPort.getName().equals("Port")) {
                           returnedList.add(new Integer(resultContPort.getKey()));
                        }
                    }
                    return returnedList;
                }
            }
        }
        return returnedList;
    }

    /**
     * Equality is object identity, since equals is not overridden here; only the first occurrence
     * is removed, and the removed container's parent link is left unchanged.
     */
    protected boolean removeContainer(TranslationResultContainer target) {
       boolean removeSuccess = false;
       int index;

       index = listContainers.indexOf(target);
       if( index >= 0 ) {
          listContainers.remove(target);
          removeSuccess = true;
       }
       return removeSuccess;
    }

   /**
    * Requires all three lists to have the same size. It drains them from the front, so the
    * caller's lists are empty afterwards. Each entry is named after its message; for example,
    * three lists of size 2 yield two entries.
    */
   public void addMessagesAndStructures(List messages, List structures,
                                              List structureTypes) throws TRANSException {
      if (messages == null) {
           throw new TRANSException("Translator::addResults: messages=null");
      }
      if (structures == null) {
           throw new TRANSException("Translator::addResults: structures=null");
      }
      if (!(messages.size() == structures.size()
            && structures.size() == structureTypes.size())) {
           throw new TRANSException("Translator::addResults:" +
                                       "inconsistence in sizes of the given lists");
      }

       //Adding all translation results
       TranslationResultEntry temp;
       FirmwareMessage fwmMessage = null;
       PropertyContainer fwmStructure = null;
       String structureType;
       while (messages.isEmpty() == false) {
           fwmMessage = (FirmwareMessage) messages.remove(0);
           fwmStructure = (PropertyContainer) structures.remove(0);
           structureType = (String) structureTypes.remove(0);
           temp = new TranslationResultEntry(fwmMessage.getName(),
                                             structureType,
                                             fwmMessage, fwmStructure);
           addEntry(temp);
       }
  }


}//class
