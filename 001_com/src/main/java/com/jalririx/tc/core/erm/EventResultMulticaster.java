package com.jalririx.tc.core.erm;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.nqh.NotifyQueueHandler;
import com.jalririx.tc.core.pcm.AbstractProperty;
import com.jalririx.tc.core.pcm.AbstractPropertyContainer;
import com.jalririx.tc.core.pcm.Int32sWithoutArray;
import com.jalririx.tc.core.pcm.Int32uWithoutArray;
import com.jalririx.tc.core.pcm.Int8uWithoutArray;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;
import com.jalririx.tc.core.pcm.TextString;
import com.jalririx.tc.core.pcm.TextStringWithoutArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Multicasts container, property and progress events to the registered listeners.
 *
 *	<b>Note:</b> The format of properties/containers sent to applications as new data containers will be formatted
 *		EXACTLY like the container that was actually used to send the event.
 *		Hence the new container will have a name of <b>Event</b> and contain one or more
 *		<b>property</b> objects.  The first property in the event object will have a name of
 *		<b>EventReason.</b>  Each <i>EventReason</i> property will contain a <i>string</i> with
 *		a value that will correspond to the particular event type.
 *		The following tables illustrate the internal layout of event data objects.

 *	<b>Container Event Table</b>
 *	<pre>
 *	Property 1  [Name: EventReason, Type: epv:TextString,	DefValue: ER_CONTAINER_DESTROYED]
 *  Property 2	[Name: description, Type: epv:TextString,	DefValue: string description]
 *	Container 1	[Name: , Type:, DefValue: container that the event was fired on (depth 1)]
 *	Container 2	[Name: , Type:, DefValue: container that the event was fired on (depth 2]
 *	Property 2	[Name: Initiator, Type: epv:Int32s, DefValue: id of object that generated event]
 *	</pre>
 *
 *
 *	<b>Property Event Table</b>
 *	<pre>
 *	Property 1	[Name: EventReason, Type: epv:TextString,	DefValue: ER_PROPERTY]
 *  Property 2	[Name: description, Type: epv:TextString,	DefValue: string description]
 *	Container 1	[Name: , Type: , DefValue: container that the event was fired on (depth 1)]
 *	Property 2	[Name: Property, Type: epv:TextString, DefValue: The property name that was changed]
 *	Property 3	[Name: Initiator, Type: epv:Int32s, DefValue: id of object that generated event]
 *	</pre>
 *
 *
 *	<b>ProgressEvent Table</b>
 *	<pre>
 *	Property 1	[Name: EventReason, Type: epv:TextString, DefValue: ER_PROGRESS]
 *	Property 2  [Name: Action, Type: epv:Int32s, DefValue: The action being notified]
 *	Property 3  [Name: Status, Type: epv:Int8u, DefValue: The current status of the action]
 *	Property 4  [Name: Initiator, Type: epv:Int32s, DefValue: The object generating the event]
 *	Property 5  [Name: TimeStarted, Type: epv:Int32u, DefValue: Time the action was started]
 *	Property 6  [Name: TimeRemaining, Type: epv:Int32u, DefValue: Time remaining for the action]
 *	</pre>
 *
 *
 *	Listeners should construct a search specification object and look for the very
 *	specific containers with only the required set of properties.
 *
 */
public class EventResultMulticaster implements Constants
{

	/**
	 * The static EventReason Property objects below are single instances passed to appendProperty
	 * for every event of their kind, so they must not be changed per event.
	 */
	private static PropertyInfo propInfoInitiator = AbstractProperty.createValidPropertyInfo("Initiator",
																							 "Int32s",
																							 1,
																							 true,
																							 "-1",
																							 null,
																							 null);

	private static PropertyInfo propInfoProp = AbstractProperty.createValidPropertyInfo("Property",
																							 "TextString",
																							 1,
																							 true,
																							 "0",
																							 null,
																							 null);

	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoTimeRem = AbstractProperty.createValidPropertyInfo("TimeRemaining",
																						"Int32u",
																						1,
																						true,
																						"0",
																						null,
																						null);
	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoTimeStart = AbstractProperty.createValidPropertyInfo("TimeStarted",
																						"Int32u",
																						1,
																						true,
																						"0",
																						null,
																						null);

	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoStatus = AbstractProperty.createValidPropertyInfo("Status",
																						"Int8u",
																						1,
																						true,
																						"0",
																						null,
																						null);

	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoContDest = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_CONTAINER_DESTROYED",
																						null,
																						null);
	// Default Property object to represent a container destroyed event.
	private static Property propertyStringContDest = new TextStringWithoutArray(eventPropInfoContDest);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoContAdd = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_CONTAINER_ADDED",
																						null,
																						null);
	// Default property object to represent a container added event.
	private static Property propertyStringContAdd = new TextStringWithoutArray(eventPropInfoContAdd);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoContAddToCurrent =
			AbstractProperty.createValidPropertyInfo("EventReason",
					"TextString",
					1,
					true,
					"ER_CONTAINER_ADDED_TO_CURRENT",
					null,
					null);
	// Default property object to represent a container added to current event.
	private static Property propertyStringContAddToCurrent = new TextStringWithoutArray(eventPropInfoContAddToCurrent);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoContIgn = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_CONTAINER_IGNORED",
																						null,
																						null);
	// Default Property object to represent a container ignored event.
	private static Property propertyStringContIgn = new TextStringWithoutArray(eventPropInfoContIgn);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoProp = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_PROPERTY",
																						null,
																						null);
	// Default Property object to represent a property changes event.
	private static Property propertyStringProp = new TextStringWithoutArray(eventPropInfoProp);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoMisApp = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_MISAPPLIED",
																						null,
																						null);
	// Default Property object to representer a misapplied failure event.
	private static Property propertyStringMisApp = new TextStringWithoutArray(eventPropInfoMisApp);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoUnApp = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_UNAPPLIED",
																						null,
																						null);
	// Default Property object for unapplied failure events.
	private static Property propertyStringUnApp = new TextStringWithoutArray(eventPropInfoUnApp);


	// Default PropertyInfo object
	private static PropertyInfo eventPropInfoProg = AbstractProperty.createValidPropertyInfo("EventReason",
																						"TextString",
																						1,
																						true,
																						"ER_PROGRESS",
																						null,
																						null);
	// Default Property object to represent a progress event.
	private static Property propertyStringProg = new TextStringWithoutArray(eventPropInfoProg);

	// List of property interests for a particular application.
	EventInterestList propInterests;

	// List of Property Container interests for a particular application.
	EventInterestList pcInterests;

	// List of progress events that an application is interested in.
	EventInterestList progressInterests;

	// Instance of event result multicaster that handles all app notifications.
	private static EventResultMulticaster erm = null;

	/**
	 *	Instance of the default EventResultMulticaster instance.
	 *	@return Reference to the instance of <i>EventResultMulticaster</i>.
	 */
	public static synchronized EventResultMulticaster getInstance()
	{
		// Every removeFromList in this package goes through this instance's lists, so interests
		// must be registered on it for unregistering to find them.
		if (erm == null)
			erm = new EventResultMulticaster();

		return erm;
	}

	/**
	 * Public, but a separately built multicaster's interests cannot be removed through
	 * EventInterest.removeFromList, which always uses getInstance().
	 */
	public EventResultMulticaster()
	{
		// The three lists are never replaced within this class; each list object is also the
		// monitor guarding it.
		propInterests = new EventInterestList();
		pcInterests = new EventInterestList();
		progressInterests = new EventInterestList();
	}


	/**
	 *	Registers the indicated <i>EventInterest<i> object as an interest to
	 *	all property container events.
	 *	@param interest Reference to interest.
	 */
	protected void addPCInterest(EventInterest interest)
	{
		// Locks the list itself, the same monitor taken by notifyApplication, getListeners,
		// unregisterApplication and removeFromList, so an add waits for any running notification
		// pass.
		synchronized(pcInterests)
		{
			pcInterests.add(interest);
		}
	}

	/**
	 *	Registers the indicated <i>EventInterest<i> object as an interest to
	 *	all progress events.
	 *	@param interest Reference to interest.
	 */
	protected void addProgressInterest(EventInterest interest)
	{
		synchronized(progressInterests)
		{
			progressInterests.add(interest);
		}
	}

	/**
	 *	Registers the indicated <i>EventInterest<i> object as an interest to
	 *	all property events.
	 *	@param interest Reference to interest.
	 */
	protected void addPropertyInterest(EventInterest interest)
	{
		synchronized(propInterests)
		{
			propInterests.add(interest);
		}
	}


	/**
	 *	Registers the indicated property container with the default
	 *	<i>EventResultMulticaster</i>.
	 *	@param listener Reference to the <i>TCEventListener</i> object that is to be notified of all <i>events</i>.
	 *	@param applicationId ID of the listener.
	 *	@param container The base <i>PropertyContainer<i> that the listener is concerned with.
	 *	@param depth Search depth for container interests.
	 */
	public EventInterest registerPCInterest(TCEventListener listener, int applicationId, PropertyContainer container, int depth)
	{
		// reject negative search depths
		if (depth < 0)
		{
			// A negative depth returns null with no reference taken, so callers must check for
			// null. Depth 0 is accepted but never matches anything, since recurseSearch fails at
			// depth 0 before comparing.
			Log.write("ERM::registerPCInterest, Depth < 0", "level=error");
			return null;
		}

		// If the container is a new one and the global event generation
		// is not turned on make sure it is turned on now.
		if (!container.isEventGenerationEnabled())
			container.setEventGenerationEnabled(true, depth);

		// bump ref count on container
		container.addRef();

		// insert node into list of event interests.
		PCEventInterest pcei = new PCEventInterest(listener, applicationId, container, depth);

		// Added to both lists: property-changed events are matched against propInterests, so a
		// container interest also receives property changes on containers within its depth.
		addPCInterest(pcei);
		// removeFromList on a PCEventInterest removes it from both lists and returns true only if
		// both removals succeed.
		addPropertyInterest(pcei);
		
		// The addRef above must be balanced by exactly one release, done by unregisterInterest or
		// unregisterApplication; unregistering the same interest twice releases twice.
		return pcei;
	}


	/**
	 *	Registers the indicated property container with the default
	 * 	<i>EventResultMulticaster</i> property interest list.
	 *	@param listener Reference to the <i>TCEventListener</i> object that is to be notified of all <i>events</i>.
	 *	@param applicationId ID of the listener.
	 *	@param container The base <i>PropertyContainer<i> that the listener is concerned with.
	 * 	@param propertyName Name of the property that we want to monitor.
	 */
	public EventInterest registerPropertyInterest(TCEventListener listener, int applicationId, PropertyContainer container, String propertyName)
	{
		// No addRef here, matching unregisterInterest, which releases only for PCEventInterest.
		PropertyEventInterest pei = new PropertyEventInterest(listener, applicationId, container, propertyName);

		// If generation is already enabled it is left at its existing depth; otherwise it is
		// enabled with depth 0.
		if (!container.isEventGenerationEnabled())
			container.setEventGenerationEnabled(true, 0);

		// Only the property list gets this interest, so container events never reach it.
		addPropertyInterest(pei);

		return pei;
	}

	/**
	 * Registers the indicated listener with the default
	 * <i>EventResultMulticaster</i> progress event list.
	 * @param listener
	 * @param applicationId
	 * @param action
	 */
	public EventInterest registerProgressInterest(TCEventListener listener, int applicationId, int action)
	{
		// Create the actual interest object
		ProgressEventInterest pei = new ProgressEventInterest(listener, applicationId, action);

		// Add the interest
		addProgressInterest(pei);

		// Return the interest
		return pei;
	}

	/**
	 * The access method for the propInterests list.
	 * @return Reference to the property interest list.
	 */
	public synchronized EventInterestList getPropertyInterestList()
	{
		// The synchronized keyword guards only this read; anyone iterating or changing the
		// returned list must lock the list itself, as removeFromList does.
		return propInterests;
	}

	/**
	 * The access method for the pcInterests list.
	 * @return Reference to the property container interests list.
	 */
	public synchronized EventInterestList getPCInterestList()
	{
		return pcInterests;
	}

	/**
	 * The access method for the progressInterests list.
	 * @return Reference to the progress interest list.
	 */
	public synchronized EventInterestList getProgressInterestList()
	{
		return progressInterests;
	}

	/**
	 *	Unregisters the given interest.
	 *	@param interest The interest to remove.
	 *	@return True if the interest was removed from its lists.
	 */
	public synchronized boolean unregisterInterest(EventInterest interest)
	{
		// Only container interests hold a reference, taken in registerPCInterest.
		if (interest instanceof PCEventInterest)
		{
			// release the reference held on the container
			PropertyContainer pc = ((PCEventInterest)interest).getPC();
			// The depth recorded at registration is used to turn generation off, so it matches the
			// depth it was turned on with.
			int depth = ((PCEventInterest)interest).getDepth();

			pc.release();
			// Generation is turned off only when the last reference is released; other interests
			// on the same container keep it on.
			if (pc.getRef() == 0)
			{
				pc.setEventGenerationEnabled(false, depth);
			}
		}

		// The interest removes itself from whichever lists its own class uses; a false result may
		// still mean it left one of them.
		return interest.removeFromList();
	}

	/**
	 * This method unregisters all of the interest for a
	 * particular application.
	 * @param appId
	 */
	 public void unregisterApplication(int appId)
	{
		// unregister all pc interested objects
		synchronized (pcInterests)
		{
			// The cast assumes pcInterests holds only PCEventInterest, which is all
			// registerPCInterest puts there.
			Iterator it = pcInterests.iterator();
			PCEventInterest pci;
			while (it.hasNext())
			{
				pci = (PCEventInterest)it.next();

				PropertyContainer pc = pci.getPC();
				int depth = pci.getDepth();

				// Each of this application's interests releases the one reference it took at
				// registration.
				if (pci.getApplicationUniqueId() == appId)
					pc.release();

				// This check runs for every entry, not only this application's.
				if (pc.getRef() == 0)
					pc.setEventGenerationEnabled(false, depth);
			}
		}

		// References are released in the pass above while every entry is still in the list;
		// removal follows under a separate lock.
		synchronized (pcInterests)
		{
			pcInterests.removeApplication(appId);
		}

		// The property list also holds the container interests added by registerPCInterest, so
		// they are removed here as well, without a second release.
		synchronized(propInterests)
		{
			propInterests.removeApplication(appId);
		}
		synchronized(progressInterests)
		{
			progressInterests.removeApplication(appId);
		}
	}

	/**
	 * @see TCEventListener
	 */
	public void notifyContainerDestroyedEvent(PropertyContainer base,
											  PropertyContainer container,
											  int initiator,
											  String desc)
	{
		// With no container interests registered, the event container is never built.
		if (pcInterests.size() == 0)
			return;

		// A null base becomes an empty unnamed container, so the reference slot in the event is
		// always filled and the layout stays fixed.
		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (container == null)
			container = AbstractPropertyContainer.createPC("", 0);

		// desc becomes the default value of the description property, so null is replaced by an
		// empty string.
		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);
		// Built PC most of which should be a reference to something
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_CONTAINER_DESTROYED flag property
		pcTmp.appendProperty(propertyStringContDest);

		// Append description property
		pcTmp.appendProperty(new TextString(propDescInfo));

		// Append a reference that points back to the base container
		pcTmp.appendNoParentRef(base);

		// Append a reference that points back to the container
		pcTmp.appendNoParentRef(container);

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		// The append order (EventReason, description, base, container, Initiator) fixes the layout
		// documented in the class comment; keep the two in step.
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		// Interests are matched against base, not container: a listener gets the event only if
		// base lies within its tree and depth.
		notifyApplication(pcInterests, pcTmp, base);
	}

	/**
	 * @see TCEventListener
	 */
	public void notifyContainerAddedEvent(PropertyContainer base,
										  int initiator,
										  String desc)
	{

		// This event carries only the base reference, with no second container slot.
		if (pcInterests.size() == 0)
			return;

		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);

		// Built PC most of which should be a reference to something
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_CONTAINER_ADDED flag property
		pcTmp.appendProperty(propertyStringContAdd);

		// Append description property
		pcTmp.appendProperty(new TextString(propDescInfo));

		// Append a reference that points back to the base container
		pcTmp.appendNoParentRef(base);

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		// Layout: EventReason, description, base, Initiator.
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		// Matched against base through the container interest list.
		notifyApplication(pcInterests, pcTmp, base);
	}

	/**
	 * @see TCEventListener
	 */
	public void notifyContainerAddedToCurrentEvent(PropertyContainer base,
												   PropertyContainer container,
												   int initiator,
												   String desc)
	{

		// Same layout as container destroyed, with the ER_CONTAINER_ADDED_TO_CURRENT reason.
		if (pcInterests.size() == 0)
			return;

		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (container == null)
			container = AbstractPropertyContainer.createPC("", 0);

		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);
		// Built PC most of which should be a reference to something
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_CONTAINER_ADDED_TO_CURRENT flag property
		pcTmp.appendProperty(propertyStringContAddToCurrent);

		// Append description property
		pcTmp.appendProperty(new TextStringWithoutArray(propDescInfo));

		// Append a reference that points back to the base container
		pcTmp.appendNoParentRef(base);

		// Append a reference that points back to the container
		pcTmp.appendNoParentRef(container);

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		notifyApplication(pcInterests, pcTmp, base);
	}

	/**
	 * @see TCEventListener
	 */
	public void notifyContainerIgnoredEvent(PropertyContainer base,
											int initiator,
											String desc)
	{

		// Layout matches container added: EventReason, description, base, Initiator.
		if (pcInterests.size() == 0)
			return;

		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);
		// Built PC most of which should be a reference to something
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_CONTAINER_IGNORED flag property
		pcTmp.appendProperty(propertyStringContIgn);

		// Append description property
		pcTmp.appendProperty(new TextStringWithoutArray(propDescInfo));

		// base was replaced above when null, so this branch is always taken.
		if (base != null)
		{
			// Append a reference back to the container that was ignored
			pcTmp.appendNoParentRef(base);
		}

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		notifyApplication(pcInterests, pcTmp, base);
	}


	/**
	 * @see TCEventListener
	 */
	public void notifyPropertyChangedEvent(PropertyContainer base,
										   String proName,
										   int initiator,
										   String desc)
	{
		// There is no empty-list check here, so the event container is built even when no property
		// interests are registered.
		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);
		// Build PC most of which should be a reference to something else
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_PROPERTY flag property
		pcTmp.appendProperty(propertyStringProp);

		// Append description property
		pcTmp.appendProperty(new TextStringWithoutArray(propDescInfo));

		// Append a reference that points back to the container
		pcTmp.appendNoParentRef(base);

		// Append the property name
		PropertyInfo propInfoName = AbstractProperty.createValidPropertyInfo("Property",
																   "TextString",
																   1,
																   true,
																   proName,
																   null,
																   null);
		// Layout: EventReason, description, base, Property, Initiator.
		pcTmp.appendProperty(new TextStringWithoutArray(propInfoName));

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		// Matching uses the two-argument interestedIn(container, proName), which property
		// interests answer and container interests pass on to the container match.
		notifyApplication(propInterests, pcTmp, base, proName);
	}



	/**
	 * @see TCEventListener
	 */
	public void notifyMisappliedEvent(PropertyContainer base,
									  PropertyContainer container,
									  String proName,
									  int initiator, String desc)
	{

		// Misapplied and unapplied events go to container interests, not to property interests,
		// even though they name a property.
		if (pcInterests.size() == 0)
			return;

		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (container == null)
			container = AbstractPropertyContainer.createPC("", 0);

		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);


		// Built PC most of which should be a reference to something
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_MISAPPLIED flag property
		pcTmp.appendProperty(propertyStringMisApp);

		// Append description property
		pcTmp.appendProperty(new TextString(propDescInfo));

		// Append a reference that points back to the base container
		pcTmp.appendNoParentRef(base);

		// Append a reference that points back to the container
		pcTmp.appendNoParentRef(container);

		// Append the proName
		PropertyInfo propInfoName = AbstractProperty.createValidPropertyInfo("Property",
																   "TextString",
																   1,
																   true,
																   proName,
																   null,
																   null);
		// Layout: EventReason, description, base, container, Property, Initiator.
		pcTmp.appendProperty(new TextStringWithoutArray(propInfoName));

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		// Matched against base, as with the other container events.
		notifyApplication(pcInterests, pcTmp, base);
	}


	/**
	 * @see TCEventListener
	 */
	public void notifyUnappliedEvent(PropertyContainer base,
									 PropertyContainer container,
									 String proName,
									 int initiator,
									 String desc)
	{

		// Same layout and routing as the misapplied event, with the ER_UNAPPLIED reason.
		if (pcInterests.size() == 0)
			return;

		if (base == null)
			base = AbstractPropertyContainer.createPC("", 0);

		if (container == null)
			container = AbstractPropertyContainer.createPC("", 0);

		if (desc == null)
			desc = "";

		// Put together the event information
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);
		// Built PC most of which should be a reference to something
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_UNAPPLIED flag property
		pcTmp.appendProperty(propertyStringUnApp);

		// Append description property
		pcTmp.appendProperty(new TextStringWithoutArray(propDescInfo));

		// Append a reference back to the base container
		pcTmp.appendNoParentRef(base);

		// Append a reference back to the container
		pcTmp.appendNoParentRef(container);

		// Append proName
		PropertyInfo propInfoName = AbstractProperty.createValidPropertyInfo("Property",
																   "TextString",
																   1,
																   true,
																   proName,
																   null,
																   null);
		pcTmp.appendProperty(new TextStringWithoutArray(propInfoName));

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		notifyApplication(pcInterests, pcTmp, base);
	}

	/**
	 * @see TCEventListener
	 * @param action
	 * @param status
	 * @param initiator
	 * @param tmStarted
	 * @param tmRemaining
	 * @param desc
	 */
	public void notifyProgressEvent( int action,
									 int status,
									 int initiator,
									 String tmStarted,
									 String tmRemaining,
									 String desc)
	{
		// Put together the event information
		if (desc == null)
			desc = "";
		// Progress events have no container to match against; interests are chosen only by action
		// id.
		PropertyInfo propDescInfo = AbstractProperty.createValidPropertyInfo("description",
																   "TextString",
																   1,
																   true,
																   desc,
																   null,
																   null);


		// Built PC to represent event
		PropertyContainer pcTmp = AbstractPropertyContainer.createPC("Event", 0);

		// Append ER_PROGRESS flag property
		pcTmp.appendProperty(propertyStringProg);

		// Append description property
		pcTmp.appendProperty(new TextStringWithoutArray(propDescInfo));

		// Append the action event

		// Define the property information
		PropertyInfo propertyInfo_Action = AbstractProperty.createValidPropertyInfo("Action",
																   "Int32s",
																   1,
																   true,
																   action + "",
																   null,
																   null);

		// Append the action and the intial value to the temp container
		pcTmp.appendProperty(new Int32sWithoutArray(propertyInfo_Action));

		// Define the status property information
		PropertyInfo propertyInfo_Status = AbstractProperty.createValidPropertyInfo("Status",
																   "Int8u",
																   1,
																   true,
																   status + "",
																   null,
																   null);

		// Append the status and the intial value to the temp container
		pcTmp.appendProperty(new Int8uWithoutArray(propertyInfo_Status));

		// Append the initiator
		PropertyInfo propInfoInit = AbstractProperty.createValidPropertyInfo("Initiator",
																   "Int32s",
																   1,
																   true,
																   initiator + "",
																   null,
																   null);
		// The int arguments become property defaults by string concatenation, for example action 7
		// gives "7".
		pcTmp.appendProperty(new Int32sWithoutArray(propInfoInit));

		// Append the time started and the time remaining
		PropertyInfo propInfoTimeRem = AbstractProperty.createValidPropertyInfo("TimeRemaining",
																   "Int32u",
																   1,
																   true,
																   tmRemaining,
																   null,
																   null);
		PropertyInfo propInfoTimeStart = AbstractProperty.createValidPropertyInfo("TimeStarted",
																   "Int32u",
																   1,
																   true,
																   tmStarted,
																   null,
																   null);
		// TimeStarted is appended before TimeRemaining although it is built second; the final
		// layout is EventReason, description, Action, Status, Initiator, TimeStarted,
		// TimeRemaining.
		pcTmp.appendProperty(new Int32uWithoutArray(propInfoTimeStart));
		pcTmp.appendProperty(new Int32uWithoutArray(propInfoTimeRem));

		// Note: no base container

		NotifyQueueHandler nqh = NotifyQueueHandler.getInstance();

		// Get list of listeners on this action.
		synchronized(progressInterests)
		{
			// There is no empty-list check, so the event is built even with no progress interests.
			Iterator i = progressInterests.iterator();
			while (i.hasNext())
			{
				EventInterest pcei = (EventInterest)i.next();
	
				// Only ProgressEventInterest returns true here; container and property interests
				// answer false for any action.
				if (pcei.interestedIn(action) == true)
					{
					// The same pcTmp instance is queued for every matching listener.
					nqh.addEventListenerPair(pcTmp, pcei.getListener());
				}
			}
		}
	}


	/**
	 *	Collects the listeners whose container interests match the given container.
	 *	@param container Reference to the event <i>PropertyContainer</i> object.
	 *	@return A list of <i>TCEventListener</i> objects interested in the given container.
	 */
	private List getListeners(PropertyContainer container)
	{
		// Prepare list holding tag for listeners.
		List listeners = new ArrayList();


		// Get list of listeners on this container.
		synchronized(pcInterests)
		{
			Iterator i = pcInterests.iterator();
			while (i.hasNext())
			{
				PCEventInterest pcei = (PCEventInterest)i.next();

				if (pcei.interestedIn(container) == true)
					listeners.add(pcei.getListener());
			}
		}

		return listeners;
	}


	/**
	 *	Fire the event.
	 *	<p>
	 *	@param listeners List containing the interests to check.
	 *	@param pcTmp Container object to use as the data argument for the event.
	 *	@param container Container the interests are matched against.
	 */
	private void notifyApplication(List listeners, PropertyContainer pcTmp, PropertyContainer container)
	{
		notifyApplication(listeners, pcTmp, container, null);
	}

	/**
	 *	Fire the event; with a property name the interests are matched on container and property.
	 */
	private void notifyApplication(List listeners, PropertyContainer pcTmp, PropertyContainer container, String proName)
	{

		// pass container information to listener objects
		NotifyQueueHandler nqh = NotifyQueueHandler.getInstance();

		// Allow access to listeners for exclusive writing.
		synchronized(listeners)
		{
			// The list lock is held for the whole pass, so registration and removal on this list
			// wait until every pair has been queued.
			Iterator i = listeners.iterator();
			while (i.hasNext())
			{
				EventInterest ei = (EventInterest)i.next();

				// The one-argument form is used for container events, the two-argument form for
				// property events.
				if ((proName == null ? ei.interestedIn(container) : ei.interestedIn(container, proName)) == true)
					{
					// Every interested listener is paired with the same pcTmp instance; a listener
					// that is interested more than once gets it queued once per interest.
					nqh.addEventListenerPair(pcTmp, ei.getListener());
				}
			}
		}
	}

}
