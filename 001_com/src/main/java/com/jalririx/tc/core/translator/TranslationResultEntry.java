/*
 * Pairs a name and a structure-type string with a firmware message and its property container, and
 * serves as the unit stored and searched by the result containers.
 */
package com.jalririx.tc.core.translator;

import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.pcm.PropertyContainer;

public class TranslationResultEntry {

    private String name;
    /**
     * The no-argument constructor sets this to "", but the one-argument constructor leaves it
     * null.
     */
    private String structureType;
    FirmwareMessage message;
    PropertyContainer params;


    public TranslationResultEntry() {
       name = "no name";
       structureType = "";
       message = null;
       params = null;
    }

    /**
     * The message and the structure start as null; set supplies them later, as in the container's
     * usage example.
     */
    public TranslationResultEntry(String name) {
        this.name = name;
       message = null;
       params = null;
    }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public String getStructureType() {
      return structureType;
   }

   public TranslationResultEntry(String name, String structureType,
                                 FirmwareMessage newFWMessage, PropertyContainer newFWStructure) {
      this.name = name;
      this.structureType = structureType;
      message = newFWMessage;
      params = newFWStructure;
   }

    /**
     * Replaces both payload objects but keeps the name, so lookups by entry name are unaffected.
     */
    public void set(FirmwareMessage newFWMessage, PropertyContainer newFWStructure){
        message = newFWMessage;
        params = newFWStructure;
    }

    public FirmwareMessage getFWMessage(){
       return message;
    }

    public PropertyContainer getFWStructure(){
       return params;
    }

    public String toString(){
       return "TranslationResultEntry: \'"+ name + "\'\n\t" +
                "FirmwareMessage: \n\t" + message +
                "\n\tFirmwareStructure: \n\t" + params;
    }
}
