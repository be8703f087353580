/*
 * Exercises PendingRequestQueue with one producer thread and one consumer thread that share the
 * queue held in the prq field. Issuer adds ten requests with serial numbers 1 to 10, each pairing
 * one firmware message with a fresh Port structure. Getter takes ten requests off the queue and
 * logs each serial number and message. The constructor starts both threads, and the consumer ends
 * the whole process after its tenth iteration.
 */
package com.jalririx.tc.core.resultpoller;

import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Schema;
import com.jalririx.tc.core.pcm.SchemaTable;
import com.jalririx.tc.core.pcm.Structure;

import java.util.Collection;
import java.util.Iterator;

public class TestPendingRequestQueue
{
		/**
		 * Both threads reach the queue through this one field; it is the only state they share.
		 */
		PendingRequestQueue prq = new PendingRequestQueue();
	
	public TestPendingRequestQueue()
	{		
		Log.write("Testing PendingRequestQueue...!!!","level=debug");
		Issuer iss = new Issuer(this);
		Getter get = new Getter(this);

		iss.start();
		get.start();
	
	}

	public static void main(String s[])
	{
		TestPendingRequestQueue t = new TestPendingRequestQueue();	
	}	

	static class Getter extends Thread
	{
		Structure port;
		int serialNumber;
		TestPendingRequestQueue t;
	
		Getter(TestPendingRequestQueue t)
		{
			this.t = t;
			port = null;
			serialNumber = 0;
		}

		public void run()
		{
			PendingData pRequest = null;
			int sNum;
			Structure targetPort = null;
			FirmwareMessage oMsg = null;
			FirmwareMessage iMsg = null;
					
			// Ten iterations match the ten requests Issuer adds; an iteration that throws is
			// printed and still counts toward the ten.
			for(int i=1;i<=10;i++)
			{
		 		try
				{
					pRequest = t.prq.getNextRequest();
					sNum = pRequest.getSerialNumber();
					targetPort = pRequest.getStructure(); 
					oMsg = pRequest.getMessage();
					
					Log.write("Handled :"+sNum+" OutMessage : "+oMsg,"level=debug");

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}		

			// Runs only after all ten iterations, and its System.exit stops the JVM whatever the
			// issuer thread is still doing.
			this.destroy();
		}	

		public void destroy()
		{
			Log.write("Testing completed ","level=debug");		
			System.exit(0);
		}
	
	}


	static class Issuer extends Thread
	{
		Schema schema;
		FirmwareMessage msg;
		String model;
		TestPendingRequestQueue t;	
		
		
		public Issuer(TestPendingRequestQueue t)
		{
			this.t = t;
			model="LAN-6201A/3201A, GIGABIT ML, 1 PORTS, 1 CPU, REV-2-RXPHYS";		
			Api.initWithoutDatabase();
			SchemaTable st = SchemaTable.getInstance();

			try
			{
				schema = st.get("TestConfig");	
				Collection msgList=PortPropertyFile.singleton().getFWMessageCollection(model);

				Iterator iter = msgList.iterator();
					
				// Stops at the first message named "Get Counters"; if none matches, msg keeps the
				// last message in the collection, and it stays null for an empty one.
				while(iter.hasNext())
				{
					msg = (FirmwareMessage )iter.next();
					if (msg.getName().equals("Get Counters"))
						break;
				}
					
			
			}catch(Exception e)
			{
				Log.write("Error in creating Schema tables:","level=debug");	
			}
		}
		
		public void run()
		{
			Log.write("*****Testing starts here *****","level=debug");
			
			for(int i=1;i<=10;i++)
			{
				Structure cTarget = schema.createStructure("Port", 0);
				cTarget.setName("Port"+i);
				t.prq.addRequest(i, msg, cTarget); 
				Log.write("Issuer :"+i,"level=debug");			
			}	
			
		}
	
	}	

}
