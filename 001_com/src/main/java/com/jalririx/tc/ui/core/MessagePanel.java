/*
 * Swing panel that lets a user pick one of a Messagable's messages, fill in its parameters, send
 * it and see the reply. Choosing a name in the combo box looks up the FirmwareMessage, builds a
 * PropertyContainer from its structure list and shows it in a PCViewer on the left of a split
 * pane. The Send button passes the selection and that container to sendMessage and shows the
 * returned data, an acknowledgement or the error text on the right. The two actionPerformed
 * branches share the selected message and container fields, so Send uses whatever the last
 * selection built.
 */
package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.IncomingMessage;
import com.jalririx.tc.core.cmq.Messagable;
import com.jalririx.tc.core.cmq.StructureList;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * This panel is an entire panel for messaging to be a part of other application view.
 * It enables selection and execution of all available messages for a Messagable.
 */
public class MessagePanel extends JPanel implements ActionListener
{
  Messagable messagable;
  /**
   * Set by the last combo box selection and read by the Send branch.
   */
  FirmwareMessage messageSelected;
  JButton btnSend;
  JComboBox cbxMessages;
  /**
   * Despite the names, panelParamsOut holds the parameters on the left and panelParamsIn holds the
   * results on the right.
   */
  JPanel panelParamsIn = new JPanel(), panelParamsOut = new JPanel();
  private JSplitPane splitPane;
  /**
   * Built from the selected message's structure list; set to null when that build fails.
   */
  PropertyContainer containerParams;

  public MessagePanel( Messagable messagable)
  {
    super();

    Log.write( "Creating message panel with container: " + messagable.getShortDescription(), "level=message");
    this.messagable = messagable;

    setLayout( new GridBagLayout());

    splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT);
    Utility.constrainExpandBoth( this, splitPane, 0, 2, 2, 1);
    // A 1 by 1 GridLayout makes the single component added later fill the whole side of the split
    // pane.
    panelParamsOut.setLayout( new GridLayout( 1,1));
    splitPane.setLeftComponent( panelParamsOut);
    panelParamsIn.setLayout( new GridLayout( 1,1));
    splitPane.setRightComponent( panelParamsIn);

    cbxMessages = new JComboBox();
    // The combo box and the button both report to this panel; actionPerformed tells them apart by
    // the event source.
    cbxMessages.addActionListener( this);
    btnSend = new JButton( "Send");
    btnSend.addActionListener( this);

    Iterator iter = messagable.getMessages().iterator();
    List listNames = new LinkedList();
    while (iter.hasNext())
    {
        FirmwareMessage message = (FirmwareMessage)iter.next();
        // Only messages whose getDirection() returns 1 are offered in the combo box.
        if (message.getDirection() == 1) listNames.add(message.getName());
    }
    // Sorts by natural String order, which is case-sensitive, so "Reset" comes before "abort".
    Collections.sort( listNames);

    iter = listNames.iterator();
    while (iter.hasNext()) cbxMessages.addItem( (String) iter.next());

    Utility.constrainNoGrowLeft( this, cbxMessages, 0, 0);
    Utility.constrainNoGrowRight( this, btnSend, 1, 0);
    Utility.constrainExpandHoriz( this, new JLabel( "Parameters"), 0, 1);
    Utility.constrainExpandHoriz( this, new JLabel( "Results"), 1, 1);
    // add future substantial components here and they will all
    // appear after the results and below messages and parameters
  } // MessagePanel( Messagable)

  /**
   * Does not validate; the caller runs validate() on the whole panel after adding the parameter
   * viewer.
   */
  protected void replaceParamsOut( JComponent componentNew)
  {
    panelParamsOut.removeAll();
    panelParamsOut.add( componentNew);
  } // replaceParamsOut( JComponent)

  protected void replaceParamsIn( JComponent componentNew)
  {
    panelParamsIn.removeAll();
    panelParamsIn.add( componentNew);
    // Validates at once so a new result shows even when the caller does not validate the whole
    // panel, as in the error branch.
    panelParamsIn.validate();
  } // replaceParamsIn( JComponent)

  protected void addBlankParamsOut()
  {
    panelParamsOut.removeAll();
    panelParamsOut.add( new JLabel( "No Parameters"));
  } // addBlankParamsOut()

  protected void addBlankParamsIn()
  {
    panelParamsIn.removeAll();
    panelParamsIn.add( new JLabel( "No Results"));
  } // addBlankParamsIn()

  protected void removeOldParamInComponents()
  {
    panelParamsIn.removeAll();
  } // removeOldParamInComponents()

  protected void removeOldParamOutComponents()
  {
    panelParamsOut.removeAll();
  } // removeOldParamOutComponents()

  protected void removeOldParamComponents()
  {
    removeOldParamInComponents();
    removeOldParamOutComponents();
  } // removeOldParamComponents()

  public void actionPerformed( ActionEvent ace)
  {
    Object component = ace.getSource();

    if( component == cbxMessages)
    {
      Log.write( "Handle new message selection", "level=debug");
      String strMessageName = (String)cbxMessages.getSelectedItem();

      try
      {

          // The outer try covers a failed lookup, which leaves the previous message and panels in
          // place; the inner try covers a failed container build.
          messageSelected = messagable.getMessageWithName( strMessageName);
          removeOldParamComponents();
          // Clears both sides and shows "No Results", so results from the previously selected
          // message never stay next to new parameters.
          addBlankParamsIn();

          try
          {
              StructureList structlist = messageSelected.getStructureList();
              containerParams = ContainerFactory.makeContainerFromStructureList(messageSelected.getName(), structlist);
              replaceParamsOut( new PCViewer( 0, containerParams));
              Log.write( "Added params for " + strMessageName + ": " + containerParams + "\n", "level=debug");
              validate();
              // Enabled again here because a failed build for an earlier selection disables the
              // button.
              btnSend.setEnabled( true);
          }
          catch( TCException smx)
          {
              Log.write( "Error showing parameter list for message " + strMessageName + "\n" + smx,
              "level=error");
              // Clearing the container and disabling Send keeps a message whose parameters could
              // not be built from being sent.
              containerParams = null;
              btnSend.setEnabled( false);
          }
      }
      catch( TCException smx)
            {
            Log.write( "Error locating message " + strMessageName + "\n" + smx,
                "level=error");
            }
    }
    else if( component == btnSend)
    {
      Log.write( "Send selected message", "level=debug");
      // send the selected message with its parameters
      try
      {
          // Sends the last selected message with the container shown in the parameter viewer.
          IncomingMessage messageResults =  messagable.sendMessage(messageSelected, containerParams);
          if( !messageResults.getError())
          {
            PropertyContainer containerResults = messageResults.getData();
            removeOldParamInComponents();
            // Null data means the reply was an OK with no payload, shown as an acknowledgement
            // label instead of a viewer.
            if( containerResults != null)
            {
              replaceParamsIn( new PCViewer( 0, containerResults));
            }
            else
            {
              replaceParamsIn( new JLabel( "Command acknowledged by OK response with no data"));
            } // if command response returned data
            validate();
          }
          else
          {
            // The error description is shown in a word-wrapping text area in the results pane and
            // is also logged.
            String strErrorMessages = messageResults.getErrorDescription();
            JTextArea txaError = new JTextArea( strErrorMessages);
            txaError.setLineWrap( true);
            txaError.setWrapStyleWord( true);
            replaceParamsIn( txaError);
            Log.write( strErrorMessages, "level=error");
          } // if an error occurred
      }
      catch( TCException smx)
      {
        // The exception text replaces the results pane so the failure is visible there as well as
        // in the log.
        replaceParamsIn( new JTextArea( "Exception while sending message or awaiting response: " + smx));
        Log.write( "Error sending message " + messageSelected + " with params " + containerParams + "\n" +
                   smx,
                   "level=error");
      } // try sending message with parameters and getting results
    } // if Send button pushed
  } // public void actionPerformed( ActionEvent)

} // class MessagePanel
