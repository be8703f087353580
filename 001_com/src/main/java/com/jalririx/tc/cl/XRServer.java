package com.jalririx.tc.cl;

import com.jalririx.tc.core.log.Log;

import java.net.InetAddress;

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
         // Listens on 127.0.0.1 port 8080 (settings xr.host, xr.port), the address XRClient calls.
         WebServer server = new WebServer(Integer.getInteger("xr.port", 8080).intValue(),
            InetAddress.getByName(System.getProperty("xr.host", "127.0.0.1")));
         Server s = new Server();
         server.addHandler("examples", s);
         // The library's server accepts calls only once started.
         server.start();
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
