package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

/**
 * @brief Class to encapsulate the data attributes of a Relation object.
 * 
 */
public class RelationData {
  /**
   * Gets the sourceHandle member of this instance.
   * 
   * @value A Handle object representing a handle to the object.
   */
  public Handle getSourceHandle() {
    return new Handle(sourceHandle);
  }

  /**
   * Gets the targetHandle member of this instance.
   * 
   * @value A Handle object representing a handle to the object.
   */
  public Handle getTargetHandle() {
    return new Handle(targetHandle);
  }

  /**
   * ID of the relationship that will be established.
   * 
   * @value A MetaId object representing an ID defined in the MetaData.
   */
  public MetaId getRelationId() {
    return new MetaId(relationId);
  }

  /**
   * Specifies whether the relation is being established (false) or removed
   * (true).
   * 
   * @return Whether relation is being removed
   */
  public boolean isDelete() {
    return isDelete;
  }
  
  /**
   * Initializes a new instance of the RelationData class.
   * 
   * @param sourceHandle
   *          Specifies the source handle.
   * @param targetHandle
   *          Specifies the target handle.
   * @param relationId
   *          Specifies the relation ID.
   * @param isDelete
   *          Specify true to indicate that the relation is being deleted.
   */
  public RelationData(int sourceHandle, int targetHandle, int relationId, boolean isDelete) {
  
    this.sourceHandle = sourceHandle;
    this.targetHandle = targetHandle;
    this.relationId = relationId;
    this.isDelete = isDelete;
  }

  /**
   * @brief Read relation data from a message.
   * 
   * @param messageReader
   *          The message reader.
   * 
   * @return The relation data object
   */
  public static RelationData fromMessage(MessageReader messageReader) {
    int sourceHandle = messageReader.readInt();
    int targetHandle = messageReader.readInt();
    int relationId = messageReader.readInt();
    boolean isDelete = messageReader.readBoolean();

    return new RelationData(sourceHandle, targetHandle, relationId, isDelete);
  }

  /**
   * @brief Write this object to a message
   * 
   * @param messageWriter
   *          The message writer.
   * 
   */
  public void toMessage(MessageWriter messageWriter) {
    messageWriter.write(this.sourceHandle);
    messageWriter.write(this.targetHandle);
    messageWriter.write(this.relationId);
    messageWriter.write(this.isDelete);
  }

  private int sourceHandle;
  private int targetHandle;
  private int relationId;
  private boolean isDelete;
}
