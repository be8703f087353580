/*
 * Builds the endpoint URL from the xr.host and xr.port properties, sends the same request 1000
 * times and reports the average latency; any failure is logged as an error instead of thrown.
 */
package com.jalririx.tc.cl;

import com.jalririx.tc.core.log.Log;

import java.util.Date;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * Times XML-RPC calls to the examples handler that XRServer registers on 127.0.0.1 port 8080
 * (settings xr.host, xr.port).
 */
class XRClient
{
   public XRClient()
   {
      int port = Integer.getInteger("xr.port", 8080).intValue();
      try
      {
         XmlRpcClient client = new XmlRpcClient ("http://" + System.getProperty("xr.host", "127.0.0.1") + ":" + port + "/RPC2");
         Vector params = new Vector();
         params.add("Duke!");

         long startTime=new Date().getTime();
         int c=1000;
         for (int i=0;i<c;i++)
         {
            String s=(String) client.execute ("examples.hello", params);
         }
         long endTime=new Date().getTime();
         // Mean milliseconds per call: for example 2500 ms over 1000 calls gives 2.5, and 60000 /
         // 2.5 gives 24000 calls per minute.
         float delta=((float)(endTime-startTime))/c;
         System.out.println(""+delta +" milliseconds per SOAP Call, "+(60*1000/delta)+" calls per minute.");
      }
      catch (Exception e)
      {
         Log.write(e.toString(), "level=error");
      }
   }

   public static void main(String[] args)
   {
      Log.setFilter("");
      new XRClient();
   }
}
