package com.jalririx.tc.ui.core;

import com.jalririx.tc.core.Constants;
import com.jalririx.tc.core.api.Api;
import com.jalririx.tc.core.erm.EventInterest;
import com.jalririx.tc.core.erm.EventResultMulticaster;
import com.jalririx.tc.core.erm.TCEventListener;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;
import com.jalririx.tc.core.pcm.PropertyInfo;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * PCPanel is a JPanel that displays the contents of a PropertyContainer.
 *
 * @see PCViewer
 */
public class PCPanel extends JPanel implements Constants, TCEventListener
{
    /**
     * Holds the registration made at the end of init.
     */
    private EventInterest interest; ///< For getting property change events from Tester Core

    /**
     * Next free GridBag row. Each visible property takes one row.
     */
    private int icComponents; ///< Count of height of components in the panel

    /**
     * Set from the instance id in init. Passed when registering interest and when TextPropPanel
     * writes values.
     */
    int intApplicationId = 0; ///< Used to tag events I initiate that I don't want
        ///< to receive back because all my local components already know about the change.

    // Used to map a property name to ui containers
    private Map mapProps; ///< Property name vs. displayed JPanel

    private PropertyContainer propContainer; ///< My assigned PropertyContainer

    // I want to draw a different dialog box based on what the PC looks like.
    public PCPanel(PropertyContainer propContainer)
    {
        // Uses the container's own instance id.
        init(propContainer, propContainer.getInstanceId());
    }

    public PCPanel(PropertyContainer propContainer, int intInstanceId)
    {
        init(propContainer, intInstanceId);
    }

    /// Handles installing the property to the PCPanel display
    /// Only adds the property if it hasn't been hidden.
    protected void addProperty(Property prop)
    {
        PropertyInfo propInfo = prop.getPropertyInfo();

        // Do I actually want to display this property?
        if (propInfo.isVisible())
        {
            // Bool is tested first, so a Bool with enumerated values still gets a checkbox.
            PropPanel panelProp = null;

            // Does the property have more formal enumerations?
            Map mapEnums = prop.getPropertyInfo().getEnumeratedValues();

            // Booleans get a checkbox, enumerations get radio buttons
            if (propInfo.getType().equals("Bool"))
            {
                panelProp = new BooleanPropPanel(prop);
            }
            else if (mapEnums != null && mapEnums.size() > 0)
            {
                panelProp = new EnumeratedPropPanel(prop);
            }
            else
            {
                // No, implicit enumerations let user edit String field
                panelProp = new TextPropPanel(prop);
            }

            // Row layout: label in column 0, field in column 1, and a filler in column 2 that
            // takes the spare width.
            Utility.constrainNoGrowRight(this, panelProp.getLeft(), 0, icComponents);
            Utility.constrainExpandHoriz(this, panelProp.getRight(), 1, icComponents);

            // Add a right filler on the horizontal
            Utility.constrainExpandHoriz(this, new JPanel(), 2, icComponents);

            // Go to the next row
            icComponents++;

            // Add to hash and add tooltip
            String strTooltip =
                Utility.compressWhitespace(propInfo.getDescription());
            panelProp.getLeft().setToolTipText(strTooltip);
            // This entry lets property events find and refresh this panel.
            mapProps.put(propInfo.getName(), panelProp);
        }
    }

    protected void init(PropertyContainer propContainer, int intInstanceId)
    {
        this.propContainer = propContainer;
        intApplicationId = intInstanceId;

        // Get ready for props...hashed 'cause editor needs async updates
        mapProps = new HashMap();

        setLayout(new GridBagLayout());

        // See if we should start things off with the name
        if (propContainer.getStructureTemplate() != null)
        {
            // We have a structure template, so get the name in
            // 1st place.
            addProperty(propContainer.getProperty("name"));
        }

        // The name, if added, went in row 0 while the counter was still 0. Starting at 1 keeps row
        // 0 for it either way.
        icComponents = 1;

        // Iterate over the property collection
        Iterator iter = propContainer.getPropertyIterator();

        while (iter.hasNext())
        {
            // Skip name property
            Property prop = (Property)iter.next();

            // We did name by hand above
            if (!prop.getPropertyInfo().getName().equals("name"))
            {
                addProperty(prop);
            }
        }

        // The last-row filler spans two columns and takes the spare vertical space.
        Utility.constrainExpandBoth(this, new JPanel(), 0, icComponents, 2, 1);

        // Start listening for property change events.
        EventResultMulticaster erm = EventResultMulticaster.getInstance();
        // Registered only after every panel is in mapProps, so incoming events can be routed.
        interest = erm.registerPCInterest(this, intInstanceId, propContainer, 2);
        Log.write("PCPanel registered PC Interest on PC: " +
                propContainer.getName(), "level=debug");
    }

    /// Called if PCPanel is expected to handle a TC event
    public void handleTCEvent(PropertyContainer pcEvent)
    {
        // This is a property event, so just look at the property name and
        // update our display as necessary.
        String strEventReason =
            pcEvent.getProperty("EventReason").getValue();

        // Only ER_PROPERTY events update the display; other reasons are ignored.
        if (strEventReason != null && strEventReason.equals("ER_PROPERTY"))
        {
            // Log which property event this is
            Log.write("PCPanel handling event: " + pcEvent.getProperty("EventReason"), "level=debug");
            updatePropsFromEvent(pcEvent);
        }
    }

    /** Processes property events from the tester core by changing the props
        in the model that is associated with our local component interface */
    protected void updatePropsFromEvent(PropertyContainer pcEvent)
    {
        String strProperty = pcEvent.getProperty("Property").getValue();
        // A hidden property has no panel, so its events are dropped.
        PropPanel panel = (PropPanel)mapProps.get(strProperty);

        if (panel != null)
        {
            // Refresh will turn around and query the property
            // manager for the value
            Log.write("PCPanel refreshing property '" + strProperty + "' in response to event", "level=debug");
            panel.refresh();
        }
    }

    /// Base class of the left/right panels within a property display

    protected abstract class PropPanel
    {
        /** Convenience function that gets the left component.
         * That's the label in this UI design.
         */
        public JComponent getLeft()
        {
            return componentLeft;
        }

        /** Convenience function that gets the right component.
         * That's the field in this UI design.
         */
        public JComponent getRight()
        {
            return componentRight;
        }

        /// Refreshes the component based on the PC's properties.
        public abstract void refresh();

        // These components must be set properly by the constructor
        // (probably delegated function) of a derived class

        // There is no default implementation!

        protected JComponent componentLeft; ///< Typically a label
        protected JComponent componentRight;
    }

    protected class BooleanPropPanel extends PropPanel
    {
        protected Property prop;
        protected JCheckBox jcb;

        public BooleanPropPanel(Property propNew)
        {
            prop = propNew;

            componentLeft = new JLabel(prop.getPropertyInfo().getName() +
                    ": ");

            // Checked only for the exact string "true".
            jcb = new JCheckBox("", prop.getValue().equals("true"));

            jcb.setHorizontalTextPosition(SwingConstants.LEFT);
            // setSelected in refresh fires this listener when the state changes, so an
            // event-driven refresh writes the same value back through prop.setValue.
            jcb.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent ite)
                {
                    // Fire value accordingly
                    if (ite.getStateChange() == ItemEvent.SELECTED)
                    {
                        prop.setValue("true");
                    }
                    else
                    {
                        prop.setValue("false");
                    }
                }
            });

            componentRight = jcb;
        }

        public void refresh()
        {
            jcb.setSelected(prop.getValue().equals("true"));
        }
    }

    /// Displays enumerated field in a frame with a list of buttons
    protected class EnumeratedPropPanel extends PropPanel
    {
        private Property prop; ///< Property associated with this panel
        private List listButtons; ///< List of the radio buttons for careless refresh

        public EnumeratedPropPanel(Property newProp)
        {
            prop = newProp;

            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEtchedBorder());

            // Save references to radio buttons for refresh
            listButtons = new LinkedList();

            // Fill a list of available values based on enumeration
            Map mapEnums = prop.getPropertyInfo().getEnumeratedValues();

            if (mapEnums != null && mapEnums.size() > 0)
            {
                // You can get more values, but these are the rules
                Set setEnums = mapEnums.keySet();

                // Lay the buttons out in a two-column grid
                final int icEnums = setEnums.size();
                final int icCols = 2;
                // Ceiling division: 5 values in 2 columns gives (5 + 1) / 2 = 3 rows.
                int icRows = (icEnums + (icCols - 1)) / icCols;

                panel.setLayout(new GridLayout(icRows, icCols));

                // Make a group for radio buttons
                ButtonGroup group = new ButtonGroup();

                // Enumerated property...radio button city!
                Iterator iterEnums = setEnums.iterator();

                while (iterEnums.hasNext())
                {
                    String strValue = (String)iterEnums.next();
                    // Button order follows the map's key set. A button starts selected when its
                    // text equals the current value.
                    JRadioButton jrb = new JRadioButton(strValue,
                            prop.getValue().equals(strValue));
                    panel.add(jrb);
                    listButtons.add(jrb);
                    group.add(jrb);

                    jrb.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent ace)
                        {
                            // The button label itself is written as the value, so labels must
                            // equal the enumeration keys.
                            prop.setValue(((JRadioButton)ace.getSource()).getText());
                        }
                    });
                }
            }

            componentLeft = new JLabel(prop.getPropertyInfo().getName() +
                    ": ");

            componentRight = panel;
        }

        public void refresh()
        {
            Iterator iter = listButtons.iterator();

            while (iter.hasNext())
            {
                JRadioButton jrb = (JRadioButton)iter.next();
                // The buttons share a ButtonGroup, so deselecting the selected one has no effect.
                // If the value matches no key, the old choice stays shown.
                jrb.setSelected(prop.getValue().equals(jrb.getText()));
            }
        }
    }

    /// Displays field in an editable plain text field
    protected class TextPropPanel extends PropPanel
    {
        JTextField textfield; ///< Right panel members stored for refresh
        PropertyContainer pc;
        String strPropName;

        public TextPropPanel(Property newProp)
        {
            // Reads and writes go through Api by parent container and name, not through the
            // Property object.
            pc = newProp.getParentPC();
            strPropName = newProp.getPropertyInfo().getName();

            JLabel label = new JLabel(strPropName + ": ",
                    SwingConstants.RIGHT);
            componentLeft = label;

            textfield =
                new JTextField(Api.getPropertyValueByName(pc, strPropName));
            componentRight = textfield;

            // The value is committed only when focus leaves the field. Pressing Enter alone writes
            // nothing.
            textfield.addFocusListener(new FocusAdapter()
            {
                // Assign property as user finishes
                public void focusLost(FocusEvent foe)
                {
                    String strRequestedValue = textfield.getText();

                    // The write is tagged with intApplicationId. If it is refused, the field
                    // reverts to the value still held.
                    if (Api.setPropertyValueByName(pc, strPropName, strRequestedValue, intApplicationId) == false)
                    {
                        // Whatever they asked for wasn't accepted.
                        Log.write("Unable to set requested value '" +
                                strRequestedValue + "' of property " +
                                strPropName, "level=error");

                        // Reset UI component to prop's old value
                        String strUnchangedValue = Api.getPropertyValueByName(pc, strPropName);
                        textfield.setText(strUnchangedValue);
                    }
                }
            });
        }

        public void refresh()
        {
            // Replaces any text the user has typed but not yet committed.
            textfield.setText(Api.getPropertyValueByName(pc, strPropName));
        }
    }
}
