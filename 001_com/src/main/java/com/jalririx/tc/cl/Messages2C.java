package com.jalririx.tc.cl;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.FirmwareStructure;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.log.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

/**
 * Convert messages to C structures for testing purposes
 * Reads the definitions through the port property file
 *
 */

public class Messages2C {
   /**
    * Write the C structure to the given file
    */
   private void writeStruct(
      PrintStream out,
      FirmwareStructure fs
   ) {
      // Each structure becomes a named C struct block followed by a blank line.
      out.println("struct "+fs.getName()+" {");
      out.println("}");
      out.println("");
   }

   public void convert()
      throws IOException, TCException {
      // Output always goes to messages.h in the working directory, replacing any existing file.
      FileOutputStream fout=new FileOutputStream("messages.h");
      PrintStream out=new PrintStream(fout);
      try {

      // Every model in the shared port property file is written into this one header, model after
      // model.
      PortPropertyFile pf = PortPropertyFile.singleton();
      Iterator mit = pf.getModelList().iterator();
      while (mit.hasNext()) {
         String modelname = (String) mit.next();
         // Messages come out in the value iteration order of this model's message map.
         Iterator messageMapValueIt = pf.getFWMessageMap(modelname).values().iterator();

         while (messageMapValueIt.hasNext()) {
            FirmwareMessage fwmess = (FirmwareMessage) messageMapValueIt.next();
            // A C comment with the message name heads the structures of that message.
            out.println("/** "+fwmess.getName()+" **/");
            out.println("");
            // Go through each singular structure for this message and write it to the file
            Iterator it=fwmess.getStructureList().getSingularStructures().iterator();
            while(it.hasNext()) {
					FirmwareStructure fs=(FirmwareStructure)it.next();
					writeStruct(out, fs);
            }
         }
      }
      } finally {
         fout.close();
      }
   }

   public static void main(String[] args) {
      Messages2C me = new Messages2C();
      try {
			me.convert();
      }
      catch (Exception ex) {
         // Any failure, from file creation or from the property file, is logged at error level and
         // its stack trace printed; main does not rethrow.
         Log.write("Exception in Messages2C: " + ex, "level=error");
			ex.printStackTrace();
      }
   }
}
