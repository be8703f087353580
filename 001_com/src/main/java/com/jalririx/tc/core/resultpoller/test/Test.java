/*
 * Drives the result Poller with structures built from the "TestConfig" schema for a chassis
 * reached at the emulator address. Each scenario method builds a containment chain: a test
 * configuration holding a controller with an Ethernet address and a card of the given model and
 * slot, usually with a port and circuit under the card. It then registers structure names for a
 * target with the poller, waits with Thread.sleep and unregisters. It logs PASSED or FAILED from
 * each returned boolean. main initializes the API with database settings before constructing the
 * object, and the constructor runs the valid-input scenario.
 */
package com.jalririx.tc.core.resultpoller.test;

import com.jalririx.tc.core.TCException;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;
import com.jalririx.tc.core.resultpoller.Poller;
import com.jalririx.tc.core.resultpoller.ResultListener;

public class Test {

	// the chassis (or its emulator) is reached at the address of the setting "emulator.address"
	private static final String ethernet_address = System.getProperty("emulator.address", "127.0.0.1");
	/**
	 * Hub, slot and port numbers are kept as strings because they are written through setValue
	 * like every other property here.
	 */
	private static final String ctrl_number = "0";
	private static final String card_slotNum = "1";
	private static final String portNumber = "0";
	/**
	 * Becomes the Card type property in the scenarios that use the field.
	 */
	private static final String model = "LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS";
	
	private SchemaTable table=null;
	private Schema schema=null;
	private Schema rSchema=null;
	private ResultListener rListener =null;
	/**
	 * Every scenario method registers and unregisters through this single poller instance.
	 */
	private Poller rp=null;

	public Test() throws TCException
	{
		table = Api.getSchemaTable();
		schema = table.get("TestConfig");
		// The listener handed over is the rListener field, which is still null here because
		// nothing in this class assigns it.
		rp = new Poller(rListener);
		// Runs inside the constructor, so a TCException from it propagates out of new Test() to
		// main.
		TestWithValidInputs();
	}
	
	private void TestWithValidInputs() throws TCException
	{	
			boolean bFlag=false;
			boolean bFlag1=false;
			boolean bFlag2=false;
			boolean bFlag3=false;
			String strTestStatus=null;

			Log.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","level=debug");
			Log.write("Testing the RP Module for the Structure 'L2 Counter Info','Rate Info' and 'LED Status Info'","level=debug");
			
			PropertyContainer pt = schema.createStructure("TestConfiguration",0);
			PropertyContainer ct  = schema.createStructure("Controller",0);
			ct.getProperty("type").setValue("SMB-600");
			ct.getProperty("hubNumber").setValue(ctrl_number);
			pt.appendPropertyContainer(ct);

			PropertyContainer ct1 = schema.createStructure("EthernetConfig",0);
			ct1.getProperty("address").setValue(ethernet_address);
			ct.appendPropertyContainer(ct1);

			PropertyContainer cp = schema.createStructure("Card",0);
			cp.getProperty("type").setValue(model);
			cp.getProperty("slotNumber").setValue(card_slotNum);
			ct.appendPropertyContainer(cp);

			// The port gets its portNumber and is appended under the card, so the target passed to
			// register sits inside the controller and card chain built above; the circuit then
			// goes under the port.
			Structure port = schema.createStructure("Port",0);
			port.getProperty("portNumber").setValue(portNumber);
			cp.appendPropertyContainer(port);

			PropertyContainer circuit = schema.createStructure("Circuit",0);
			port.appendPropertyContainer(circuit);

			

			// Three structure names are registered for the same port, two with 1000 and one with
			// 500 as the interval argument; the combined check below passes only if all three
			// calls return true.
			bFlag = rp.register(port,"L2 Counter Info",1000);
			bFlag1 = rp.register(port,"L2 Rate Info",1000);
			bFlag2 = rp.register(port,"LED Status Info",500);


			

			if((bFlag == true) && (bFlag1 == true) && (bFlag2 == true)) 
				Log.write("*PASSED*  -  CounterRequests are registered with RP","level=debug");
			else
				Log.write(" *FAILED* - Exception occured while registering with RP","level=debug");

			// The 2000 ms pause leaves all three registrations active before the first is removed;
			// an interrupt is only printed and the scenario continues.
			try{
				Thread.sleep(2000);	
				}
				catch(InterruptedException ie){
					ie.printStackTrace();
				}

			// Unregistrations follow with shrinking pauses of 2000, 1000 and then 500 ms, so the
			// counter entry is removed first and the LED entry last.
			bFlag3 = rp.unregister(port,"L2 Counter Info"); 
			if(bFlag3)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : unregister() :- "+strTestStatus,"level=debug");

			try{
				Thread.sleep(1000);	
				}
				catch(InterruptedException ie){
					ie.printStackTrace();
				}


			bFlag3 = rp.unregister(port,"L2 Rate Info"); 
			if(bFlag3)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : unregister() :- "+strTestStatus,"level=debug");

			try{
				Thread.sleep(500);	
				}
				catch(InterruptedException ie){
					ie.printStackTrace();
				}

			bFlag3 = rp.unregister(port,"LED Status Info"); 
			if(bFlag3)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : unregister() :- "+strTestStatus,"level=debug");

			// "Test" was never registered for this port, so this call reports the poller's answer
			// for an unknown name; the status text only mirrors the returned boolean.
			bFlag3 = rp.unregister(port,"Test"); 
			if(bFlag3)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : unregister() :- "+strTestStatus,"level=debug");

			Log.write("Test for the valid counter has completed !!!","level=debug");

	}

	/**
	 * Registers a Card structure instead of a Port and unregisters it after 2000 ms. The log line
	 * says the poller should reject this input, but the PASSED or FAILED text still only mirrors
	 * each returned boolean.
	 */
	private void TestForErroneousInput()
	{
			boolean bFlag=false;
			boolean bFlag1=false;
			String strTestStatus=null;
			// Local copy with the same text as the static model field, which it hides within this
			// method.
			String model= "LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS";
		
			Log.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","level=debug");
			Log.write("Testing the RP Module with  'Card'Structure object, RP should throw an exception 'Illegal Input...'","level=debug");
			

			PropertyContainer pt = schema.createStructure("TestConfiguration",0);
			PropertyContainer ct  = schema.createStructure("Controller",0);
			ct.getProperty("type").setValue("SMB-600");
			ct.getProperty("hubNumber").setValue("0");
			pt.appendPropertyContainer(ct);

			PropertyContainer ct1 = schema.createStructure("EthernetConfig",0);
			ct1.getProperty("address").setValue(ethernet_address);
			ct.appendPropertyContainer(ct1);

			// The chain stops at the card, with no port or circuit, and the card itself is the
			// register target.
			Structure cp = schema.createStructure("Card",0);
			cp.getProperty("type").setValue(model);
			cp.getProperty("slotNumber").setValue("1");
			ct.appendPropertyContainer(cp);

			
			bFlag = rp.register(cp,"LED Status Info",1000);
			if(bFlag)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : register()  :-"+strTestStatus,"level=debug");
			
			try{
				Thread.sleep(2000);	
				}
			catch(InterruptedException ie){
					ie.printStackTrace();
			}

							
			bFlag1 = rp.unregister(cp,"LED Status Info"); 
			if(bFlag1)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : unregister()  :-"+strTestStatus,"level=debug");

			Log.write("Testing completed !!! We can see an Erroneous output above!","level=debug");	
	
	}

	/**
	 * Registers the same port and name three times, with interval arguments 1000, 750 and 500. It
	 * waits 19000 ms and then 2000 ms between these calls, and unregisters once after a further
	 * 1000 ms. The log line states that the most recent interval should take effect.
	 */
	private void TestMultipleRegisterWithRP()
	{
			boolean bFlag=false;
			boolean bFlag1=false;
			boolean bFlag2=false;
			boolean bFlag3=false;
			String strTestStatus=null;
		
			Log.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","level=debug");
			Log.write("Testing the RP Module for multiple registration case, the interval time should be set as new value as in the recent registration with RP ! ","level=debug");			

			// This scenario wraps the test configuration in a SavedTestConfigInfo structure; the
			// other scenarios leave it at the top.
			PropertyContainer st = schema.createStructure("SavedTestConfigInfo",0);
			PropertyContainer pt = schema.createStructure("TestConfiguration",0);
			st.appendPropertyContainer(pt);
			PropertyContainer ct  = schema.createStructure("Controller",0);
			ct.getProperty("type").setValue("SMB-600");
			ct.getProperty("hubNumber").setValue("0");
			pt.appendPropertyContainer(ct);

			PropertyContainer ct1 = schema.createStructure("EthernetConfig",0);
			ct1.getProperty("address").setValue(ethernet_address);
			ct.appendPropertyContainer(ct1);

			PropertyContainer cp = schema.createStructure("Card",0);
			cp.getProperty("type").setValue(model);
			cp.getProperty("slotNumber").setValue("1");
			ct.appendPropertyContainer(cp);

			Structure port = schema.createStructure("Port",0);
			port.getProperty("portNumber").setValue("0");
			cp.appendPropertyContainer(port);

			PropertyContainer circuit = schema.createStructure("Circuit",0);
			port.appendPropertyContainer(circuit);

			
			bFlag = rp.register(port,"LED Status Info",1000);
			if(bFlag)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : register() :- "+strTestStatus,"level=debug");

			try{
				Thread.sleep(19000);	
				}
			catch(InterruptedException ie){
					ie.printStackTrace();
				}
			
			bFlag1 = rp.register(port,"LED Status Info",750);
			if(bFlag1)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : register() :- "+strTestStatus,"level=debug");

			try{
				Thread.sleep(2000);	
				}
			catch(InterruptedException ie){
					ie.printStackTrace();
			}

			bFlag2 = rp.register(port,"LED Status Info",500);
			if(bFlag2)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : register() :- "+strTestStatus,"level=debug");

			try{
				Thread.sleep(1000);	
				}
			catch(InterruptedException ie){
					ie.printStackTrace();
			}
			
			
			// A single unregister follows three registrations of the same name.
			bFlag3 = rp.unregister(port,"LED Status Info"); 
			if(bFlag3)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write("Poller : unregister() :- "+strTestStatus,"level=debug");

	}

	/**
	 * Registers "LED Status Details" for the port. After 1000 ms it unregisters "LED Status Info",
	 * which this method never registered on this new port, and then the name it did register.
	 */
	private void TestForInvalidData()
	{
			boolean bFlag=false;
			boolean bFlag1=false;
			boolean bFlag2=false;
			String strTestStatus=null;
		
			Log.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","level=debug");
			Log.write("Testing the RP Module for an invalid strStructureName ! ","level=debug");			

			PropertyContainer pt = schema.createStructure("TestConfiguration",0);
			PropertyContainer ct  = schema.createStructure("Controller",0);
			ct.getProperty("type").setValue("SMB-600");
			ct.getProperty("hubNumber").setValue("0");
			pt.appendPropertyContainer(ct);

			PropertyContainer ct1 = schema.createStructure("EthernetConfig",0);
			ct1.getProperty("address").setValue(ethernet_address);
			ct.appendPropertyContainer(ct1);

			PropertyContainer cp = schema.createStructure("Card",0);
			cp.getProperty("type").setValue("LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS");
			cp.getProperty("slotNumber").setValue("1");
			ct.appendPropertyContainer(cp);

			Structure port = schema.createStructure("Port",0);
			port.getProperty("portNumber").setValue("0");
			cp.appendPropertyContainer(port);

			PropertyContainer circuit = schema.createStructure("Circuit",0);
			port.appendPropertyContainer(circuit);

			
			bFlag = rp.register(port,"LED Status Details",1000);
			if(bFlag)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : register() :- "+strTestStatus,"level=debug");

			try{
				Thread.sleep(1000);	
				}
			catch(InterruptedException ie){
					ie.printStackTrace();
			}
				
			bFlag1 = rp.unregister(port,"LED Status Info"); 
			if(bFlag1)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : unregister() :- "+strTestStatus,"level=debug");
					
			bFlag2 = rp.unregister(port,"LED Status Details"); 
			if(bFlag2)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : unregister() :- "+strTestStatus,"level=debug");
				
			Log.write("Testing Completed !!!, We can see an error message at run  time i.e 'No RuleSet in smml.xml for theStructure: 'LED Status Details' of the card : LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS Port","level=debug");			

	}
	
	/**
	 * Registers "Tester Name Info" for the port with interval 1000 and logs the result, with no
	 * pause or unregister afterwards, so the registration is left with the poller.
	 */
	private void TestForControllerResponse()
	{
			boolean bFlag=false;
			String strTestStatus=null;
		
			Log.write("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","level=debug");
			Log.write("Testing the Controller response by sending an invalid  message, Controller responds an error acknoledgement ","level=debug");

			PropertyContainer pt = schema.createStructure("TestConfiguration",0);
			PropertyContainer ct  = schema.createStructure("Controller",0);
			ct.getProperty("type").setValue("SMB-600");
			ct.getProperty("hubNumber").setValue("0");
			pt.appendPropertyContainer(ct);

			PropertyContainer ct1 = schema.createStructure("EthernetConfig",0);
			ct1.getProperty("address").setValue(ethernet_address);
			ct.appendPropertyContainer(ct1);

			PropertyContainer cp = schema.createStructure("Card",0);
			cp.getProperty("type").setValue("LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS");
			cp.getProperty("slotNumber").setValue("1");
			ct.appendPropertyContainer(cp);

			Structure port = schema.createStructure("Port",0);
			port.getProperty("portNumber").setValue("0");
			cp.appendPropertyContainer(port);

			PropertyContainer circuit = schema.createStructure("Circuit",0);
			port.appendPropertyContainer(circuit);

			
			bFlag = rp.register(port,"Tester Name Info",1000);
			if(bFlag)
				strTestStatus ="PASSED";
			else
				strTestStatus ="FAILED";
			Log.write(" Poller : register() :- "+strTestStatus,"level=debug");

	}
	public static void main(String argv[])
	{
		// URL, user and password come from the system properties tc.db.url, tc.db.user and
		// tc.db.password, each with a local default; init runs first because the constructor reads
		// the schema table through Api.
		Api.init(System.getProperty("tc.db.url", "jdbc:postgresql://127.0.0.1:5432/tc?stringtype=unspecified"),
				System.getProperty("tc.db.user", "tc"), System.getProperty("tc.db.password", "tc"));
		try{
			
			// Constructing the object runs the scenario; a TCException from the constructor is
			// logged as a failure rather than rethrown.
			Test test = new Test();
		}catch (TCException e){
		Log.write("FAIL: TCException thrown: " + e, "level=debug");
		}
		
	}

}
