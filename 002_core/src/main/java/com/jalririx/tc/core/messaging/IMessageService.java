package com.jalririx.tc.core.messaging;

import com.jalririx.tc.core.datatypes.MetaId;
import com.jalririx.tc.core.proxy.ProxyObject;

/**
 * Defines the methods supported by a message processing service.
 *
 */
public interface IMessageService {

  /**
   * Synchronous method to apply configuration to the objects in a DOM.
   * 
   * @param source
   *          The DOM to be applied.
   * @return Specify true if the apply was successful.
   */
  boolean applySync(ProxyObject source);

  /**
   * Asynchronous method to apply configuration to the objects in a DOM.
   * 
   * @param source
   *          The DOM to be applied.
   * @return Specify true if the apply was successful.
   */
  boolean apply(ProxyObject source);

  /**
   * Asynchronous method to get the state of the objects in a DOM.
   * 
   * @param source
   *          The DOM to receive the state information.
   * @return Specify true if the refresh command was successfully sent to the
   *         Abstraction service.
   */
  boolean refresh(ProxyObject source);

  /**
   * Synchronous method to get the state of the object specification on a DOM.
   * 
   * @param source
   *          The DOM to receive the state information.
   * @return Specify true if the refresh command was successfully processed by
   *         the Abstraction service.
   */
  boolean refreshSync(ProxyObject source);

  /**
   * @brief Execute an action for a DOM object.
   * 
   * @param target
   *          The target of the execution.
   * @param actionId
   *          The action ID
   * @param input
   *          Input payload used for the action.
   * @param outputParams
   *          Output parameter
   * @return True if the action is successfully processed by the server.
   */
  boolean execute(ProxyObject target, MetaId actionId, Object[] input, Object[] outputParams);

  /**
   * @brief Defines a method able to handle a response command.
   * 
   * @param commandMessage
   *          The command to be handled.
   * @return Specify true if the response command was handled by the method.
   */
  boolean handleCommand(Message commandMessage);
  
  
}
