package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.Controller;
import com.jalririx.tc.core.cmq.Port;
import com.jalririx.tc.core.cmq.PortGroup;
import com.jalririx.tc.core.cmq.TCException;

// owner ids: -3 = free, -4 = no access, -5 = owned by the controller
class UserProfile {

	// each device profile represents a Port obj & its owner_id
	private java.util.List listDeviceProfiles;
	
	//==================================================================================================
	protected UserProfile() {
	//==================================================================================================
		
		listDeviceProfiles = new java.util.LinkedList();
	}
	
	//==================================================================================================
	protected void init( Controller controller, java.util.List listPorts ) throws TRANSException {
	//==================================================================================================
		DeviceProfile tmpDeviceProfile = null;
		
		if ( listPorts == null ) {
			
			// A null list throws; an empty list leaves no profiles, so every later lookup by slot
			// and port throws.
			throw new TRANSException( "UserProfile::init: listPorts=null" );
		}
		
		java.util.Iterator iterPorts = listPorts.iterator();
		
		// extract each PortObj in portList
		//      create a deviceProfile( Port_obj, user_id ) for each port
		//      insert the deviceProfile into list listDeviceProfiles
		while( iterPorts.hasNext() ) {
		
			// creates a device profile which represents its corresponding port
            tmpDeviceProfile = new DeviceProfile( controller, (Port) iterPorts.next() );
			
			// Appends without clearing, so calling init twice adds duplicates and lookups keep
			// returning the earlier profile.
			listDeviceProfiles.add( tmpDeviceProfile );
		}
	}
	
	//==================================================================================================
	protected void init( Controller controller, PortGroup portGroup ) throws TRANSException {
	//==================================================================================================
		
		DeviceProfile tmpDeviceProfile = null;
		
		if ( portGroup == null ) {
			
			throw new TRANSException( "UserProfile::init: portGroup=null" );
		}
		
		java.util.Iterator iterPorts = portGroup.iterator();
		
		// extract each PortObj in portGroup
		//      create a deviceProfile( Port_obj, user_id ) for each port
		//      insert the deviceProfile into list listDeviceProfiles
		while( iterPorts.hasNext() ) {
		
			// creates a device profile which represents its corresponding port
            tmpDeviceProfile = new DeviceProfile( controller, (Port) iterPorts.next() );
			
			listDeviceProfiles.add( tmpDeviceProfile );
		}		
	}
	
	
	/** Access the UserProfile for the chassis's Port identified by slot & port,
         *	return the ID of the current owner of the Port.
	 */
	public int getCurrentOwnerOfPort( int logicalSlot, int logicalPort ) throws TRANSException { 

		DeviceProfile queryDeviceProfile = getDeviceProfile( logicalSlot, logicalPort );
		
		if ( queryDeviceProfile == null ) {
			
			throw new TRANSException ( "UserProfile::getCurrentOwnerOfPort: Couldn't find PortObj at slot=" + 
										logicalSlot + ", port=" + logicalPort );
		}

		// This is the cached owner id, not a fresh read from the chassis.
		return queryDeviceProfile.getOwnerId();

	}

	/** Find & return the DeviceProfile representing the Port at the given logical slot & logical port.
	* 
	*	Returns null if no DeviceProfile found.
	*/
	protected DeviceProfile getDeviceProfile( int logicalSlot, int logicalPort )
	{
	    int physicalHub  = 0,       physicalSlot = 0,       physicalPort = 0,
		    currentLogicalSlot = 0;
		
		DeviceProfile foundDeviceProfile = null;
		java.util.Iterator iterDevices = listDeviceProfiles.iterator();
		
		//extract Port_obj from the devices profile
		while( iterDevices.hasNext() )
        {
			DeviceProfile tempDeviceProfile = (DeviceProfile) iterDevices.next();
			com.jalririx.tc.core.cmq.Port tempPortObj = tempDeviceProfile.getPort();

			// get the port_obj's logical slot & logical port
			physicalHub  = tempPortObj.getHub();
			physicalSlot = tempPortObj.getSlot();
			physicalPort = tempPortObj.getPort();
			// Example: hub 1, slot 3 gives logical slot 23.
			currentLogicalSlot = getLogicalSlot( physicalHub, physicalSlot );

			// The logical port is the physical port number; only the slot is combined with the
			// hub. The first matching profile wins, and null is returned when none matches.
			if ( currentLogicalSlot == logicalSlot && physicalPort == logicalPort )
			{
				foundDeviceProfile = tempDeviceProfile;
				break;
			}
		}
		return foundDeviceProfile;
	} // getDeviceProfile

	/**	Searches the UserProfile for any Device Profiles residing on the card located at the specified logical slot #
	*	Returns an empty list if function can't find device profile.
	**/
	protected java.util.List getDeviceProfileList( int logicalSlot )
	{
		int physicalHub  = 0,       physicalSlot = 0,
		    currentLogicalSlot = 0;
		
		// list of found devices on a particular card
		java.util.List foundDeviceProfileList = new java.util.LinkedList();
		java.util.Iterator iterDevices = listDeviceProfiles.iterator();
		
		//extract each Port_obj from the devices profile
		while( iterDevices.hasNext() )
		{
			DeviceProfile tempDeviceProfile = (DeviceProfile) iterDevices.next();
			com.jalririx.tc.core.cmq.Port tempPortObj = tempDeviceProfile.getPort();

			// get the port_obj's logical slot
			physicalHub  = tempPortObj.getHub();
			physicalSlot = tempPortObj.getSlot();
			currentLogicalSlot = getLogicalSlot( physicalHub, physicalSlot );

			// if logical slot #'s match
			if ( currentLogicalSlot == logicalSlot )
			{
				// add device profile to the list
				foundDeviceProfileList.add( tempDeviceProfile );
			}
		} // while
		return foundDeviceProfileList;
	}

	/**	Searches the UserProfile for Device Profiles residing on the card located at the specified logical slot #.
	*	Device Profiles that represent free or inaccessible ports will not be counted.
	*/
	private int getReservedPortCount( int logicalSlot )
	{
		int physicalHub  = 0,       physicalSlot = 0,
		    currentLogicalSlot = 0;
		int reservedPortCount = 0;

		java.util.Iterator iterDevices = listDeviceProfiles.iterator();
		int currentOwnerId = -3;
		
		//extract Port_obj from the devices profile
		while( iterDevices.hasNext() )
		{
			DeviceProfile tempDeviceProfile = (DeviceProfile) iterDevices.next();
			com.jalririx.tc.core.cmq.Port tempPortObj = tempDeviceProfile.getPort();

			// get the port_obj's logical slot
			physicalHub  = tempPortObj.getHub();
			physicalSlot = tempPortObj.getSlot();
			currentLogicalSlot = getLogicalSlot( physicalHub, physicalSlot );

			// if logical slot #'s match
			if ( currentLogicalSlot == logicalSlot )
			{
				// current owner of the port
				currentOwnerId = tempDeviceProfile.getOwnerId();

				// if owner is a valid user
				if ( currentOwnerId != -4
                     &&      currentOwnerId != -3 )
				{
					// Ports held by the controller (-5) count along with user ids; only free and
					// no access are excluded. Example: ports on one card owned by 7, -5 and -3
					// give 2.
					++reservedPortCount;
				}
			} // if
		} // while
		return reservedPortCount;
	} // getReservedPortCount

	
   	/** Access the UserProfile for the chassis's Port identified by slot & port, and attempt to 
	*	  release the port.
	*  
	*	Returns owner_id of the chassis's Port
	*	Return values: success(owner_id == -3), failure(owner_id == current owner of the port)
	*
	*	PRECONDITION: user id specified-to release the port has to have reserved the port. i.e. it should be 
	* 		valid( none- natural number)
	*/
	public int releasePort( int logicalSlot, int logicalPort, int initiatorId )
			throws TRANSException {

		int returnedOwnerId = -3;	// This will be returned by the function
		com.jalririx.tc.core.cmq.Port port = null;		//chassis' Port object to work with
							//         in a function call
		DeviceProfile queryDeviceProfile = getDeviceProfile( logicalSlot, logicalPort );

		if ( queryDeviceProfile == null )
		{
			throw new TRANSException ( "UserProfile::releasePort: Couldn't find PortObj at slot=" +
										logicalSlot + ", slot=" + logicalSlot );
		}
				
		// get the port_obj needed to invoke the port_obj's API release function
		port = queryDeviceProfile.getPort();

		if ( port == null )
		{
			throw new TRANSException( "UserProfile::releasePort: couldn't find Java Object representing port at slot="
									  +   logicalSlot );
		}
		
		// Only the recorded owner may release; any other initiator, or a port that is already free
		// or no access, gets the current owner back with nothing changed.
		int currentOwnerId = queryDeviceProfile.getOwnerId();
		
		// if current owner is not this user, or port is free
		if ( currentOwnerId != initiatorId || currentOwnerId == -3
		     || currentOwnerId == -4 )
		{
			// return current owner of port, and do not release
			returnedOwnerId = currentOwnerId;
		}
		else
		{
			// if this user has the only device profile on the card
			if ( getReservedPortCount( logicalSlot ) == 1 )
			{
				// The chassis release is sent only when this is the last reserved port on its
				// card; if other ports on the card are still reserved it is only marked free
				// locally.
				try
                {
					// send the release command to the chassis
					if ( port.release() )
					{
						// The local owner becomes free only after the chassis confirms; a false
						// result throws and leaves the recorded owner unchanged.
						queryDeviceProfile.setOwnerId( -3 );
						
						returnedOwnerId = -3;
					}
					else
					{
						throw new TRANSException( "UserProfile::releasePort: couldn't release port at slot="
						                      +   logicalSlot );
					}
				} catch( TCException tcx ) {

					throw new TRANSException( "UserProfile::releasePort:" +
									tcx.getMessage() );
				}
			} // if reservedPortCount...
			else //otherwise
			{
				// only mark that this user has given up the device profile *** WARNING ***
				queryDeviceProfile.setOwnerId( -3 );
 			
 				// return the new owner, TC/TH does NOT release the card
				returnedOwnerId = -3;
			}
		} // else current owner != this user or port == FREE
		
		return returnedOwnerId;
	}// releasePort



	/** Access the UserProfile for the chassis's Port identified by slot & port, and attempt to 
	*	  reserve the PortObj to issue the new_owner_id. new_owner_id must be a valid( natural number ).
	*  
	*	PRECONDITION: initiator_id must be valid
	*      POST CONDITION: assigns new_owner_id to the chassis's Port object
	*/
	public int reservePort( int logicalSlot, int logicalPort, 
							 int initiatorId, int newOwnerId ) throws TRANSException    {
		
		// Every path below assigns this before it is returned.
		int returnedOwnerId = initiatorId;       
		boolean success     = false;
		
		com.jalririx.tc.core.cmq.Port port = null;		//chassis' Port object to work with
														//     in a function call

		/* Access the UserProfile for the device profile which represents the chassis's Port identified by slot & port */
		DeviceProfile queryDeviceProfile =
			 getDeviceProfile( logicalSlot, logicalPort );
		if ( queryDeviceProfile == null )
		{
			throw new TRANSException( "UserProfile::reservePort: Couldn't find PortObj at slot=" +
									  logicalSlot + ", slot=" + logicalSlot );
		}
		
		/* find the Port Object that the DeviceProfile we are using represents */
		port = queryDeviceProfile.getPort();  
		if ( port == null )
		{
			throw new TRANSException( "UserProfile::reservePort: couldn't find Java Object representing port at slot="
			                          + logicalSlot );
		}
		
		// Read from the profile, not the Port: it is the value set at construction or by later
		// reserve and release calls.
		int currentOwnerId = queryDeviceProfile.getOwnerId();

		/* if current owner is not free, we don't 
		*	reserve it - so return the current current owner of the port 
		*/
		if ( currentOwnerId != -3 )
		{
			// Any owner other than free blocks the reservation, including -4 and -5, and is
			// returned as is.
			returnedOwnerId = currentOwnerId;
		}
		else // port is Free, go ahead and reserve it for the new owner
		{
			if ( newOwnerId == -3 ||
			     newOwnerId == -4 )
			{
				// A new owner of free or no access is refused; currentOwnerId is -3 here, so the
				// caller gets free back.
				returnedOwnerId = currentOwnerId;
			} // if
			else if ( port.getOwnerId() == -5 )
			{
				// port is already held by the controller - only assign new owner.
				queryDeviceProfile.setOwnerId( newOwnerId );
				returnedOwnerId = newOwnerId;
			} //elsif
			else
			{
				// A TCException is printed and swallowed: the profile stays free and the caller
				// gets free back.
				try
                {
					// send the reservation command to the chassis
					if ( port.reserve()	)// send reservation request to the chassis card
					{
						// assign new owner of port
						queryDeviceProfile.setOwnerId( newOwnerId );
						returnedOwnerId = newOwnerId;
					}
					else
					{
						throw new TRANSException( "UserProfile::reservePort: couldn't reserve port at slot="
						                      +   logicalSlot );
					}
				} catch( TCException tcx )  {
			
					// This exception should be logged but not thrown up the
					// stack. It should be written to the log in addition to 
					// be handled.
					tcx.printStackTrace();
					returnedOwnerId = currentOwnerId;
				}
			} // else new owner == valid user id
		} // else current card owner == FREE
		
		return returnedOwnerId;
	}// reservePort


	
	
	// logical slot   = (physical Hub*20) +  physical.Slot
	// physical slot  = ( logical slot  mod 20 )
	// physical Hub   = ( logical slot  div 20 )
	//
	public static int getPhysicalHub( int logicalSlot )  {
		
		return ( logicalSlot / 20 );
	}

	public static int getPhysicalSlot( int logicalSlot )  {
		
		return ( logicalSlot % 20 );
	}

	/**
	 * Example: logical slot 45 splits into hub 2 and slot 5, and getLogicalSlot(2, 5) gives 45
	 * back. The round trip holds only for physical slots 0 to 19; hub 0 slot 20 comes back as hub
	 * 1 slot 0.
	 */
	public static int getLogicalSlot( int physicalHub, int physicalSlot )  {

		return ( physicalHub*20 + physicalSlot );
	}

	
	//=================================================================================================	
	// pairs up consisting of 	
	//     a. Port object representing a port as a Java Object
	//     b. the id of the owner of the Port
	//=================================================================================================	
	
	class DeviceProfile {
	
		com.jalririx.tc.core.cmq.Port port = null;
		
		// initially, all ports are free
		int ownerId = -3;

		//==================================================================================================
		DeviceProfile(  Controller controller,
						com.jalririx.tc.core.cmq.Port port ) {
		//==================================================================================================

			this.port = port;
		
			//
			// see if we are connected to a multiuser capable controller.
			//
			if( controller.isMultiuserCapable() )
			{
				// On a multiuser controller the Port's owner id is kept as is, -5 included.
				ownerId =  port.getOwnerId();	
			}
			else
			{
				//
				// A non-multiuser capable will return -5 if the port is
				// owned by SOMEONE. So xlate this into ownerId
				// if we aren't the owner.
				//
				if( port.getOwnerId() ==  -5 )
				{
					// A non-multiuser controller reports -5 for any owned port, so it starts as
					// free here; reservePort then assigns such a port locally without a chassis
					// reserve.
					ownerId =  -3;
				}
				else
				{
					ownerId = port.getOwnerId();
				}
			}
		}
		
		com.jalririx.tc.core.cmq.Port getPort(){
			
			return port;
		}
		
		int getOwnerId() {
		
			return ownerId;
		}
		
		void setOwnerId( int newOwnerId ) {
		
			ownerId = newOwnerId;
		}
	}
}
