package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.log.Log;

import java.util.StringTokenizer;

/**
 * The direct encapsulation extracts and appends raw commands
 */
public class DirectEncapsulation implements Encapsulation{
    /**
     * Produces hub, card and port in hex, separated by spaces, in that order.
     */
    protected String hexLocation(int hub, int card, int port){
        String location = Utility.hexString(hub);
        location += " " + Utility.hexString(card);
        location += " " + Utility.hexString(port);
        return location;
    }

    /**
     * extracts a result query from the incoming message and returns it in the simplest form appropriate
     * (i.e. cleaned up of ">>"'s, \r's, and \n's)
     */
    public String extract(String str){
        Log.write("Extracting from '"+str+"'","level=debug");
        str = str.trim();
        StringBuffer sb = new StringBuffer(str);

        // remove crlf
        int i=0;
        char c;
        while(i<sb.length()){
          c = sb.charAt(i);
          if (c=='\r' ||c=='\n'){  sb.deleteCharAt(i); }
          else {  i++;  }
        }
        Log.write("after whitespace processing: '"+sb+"'","level=debug");

        // remove trailing ">>"
        sb.deleteCharAt(sb.length()-1);
        sb.deleteCharAt(sb.length()-1);
        Log.write("after >> processing: '"+sb+"'","level=debug");

        // by here, we should be reduced to the actual data
        if(sb.length() == 0){
          return "";
        } else {
          StringTokenizer st = new StringTokenizer(sb.toString());
          String result = st.nextToken();

          // an 80-character first token is returned whole
          if(result.length() == 80)
            return result;

          if(st.hasMoreTokens())
            return st.nextToken(">>");
        }
        return "";
    }

    /**
     * appends the encapsulation to an array of messages
     */
    public String[] encapsulate(char source[], int bsize, int start, int hub, int card, String command, int port, String mnemonic, int datasize, Encoding encoding, int slot) {

        String command_string = mnemonic + " " + new String(source) + "\r\n";

        return new String [] { command_string };
    }


    // implementation of singleton
    protected static Encapsulation singleton = null;
    public static Encapsulation singleton() {
        if(singleton == null)
            singleton = new DirectEncapsulation();
        return singleton;
    }



  /**
   * Never reports an error, so Controller.flush collects no codes through this encapsulation.
   */
  public boolean isMessageError(String response) {
    return false;
  }

  public int[] getErrorCode(String response) {
    // Integer.MIN_VALUE is the sole element returned.
    int[] errorCode = {Integer.MIN_VALUE};
    Log.write("getErrorCode() is NOT supported by ClassicEncapsulation", "");
    return errorCode;
  }

}
