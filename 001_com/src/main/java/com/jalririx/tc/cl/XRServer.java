package com.jalririx.tc.cl;

import com.jalririx.tc.core.log.Log;

import org.apache.xmlrpc.WebServer;

class XRServer
{
   /**
    * Its public methods are called remotely under the examples prefix, as examples.hello.
    */
   public class Server
   {
      public String hello(String name )
      {
         return "Hello "+name;
      }
   }


   public XRServer()
   {
      try
      {
         // Listens on port 8080, the port XRClient calls.
         WebServer server = new WebServer(8080);
         Server s = new Server();
         server.addHandler("examples", s);
      }
      catch (Exception e)
      {
         // A failure here is logged and not rethrown.
         Log.write(e.toString(), "level=error");
      }
   }

   public static void main(String[] args)
   {
      new XRServer();
   }

}
