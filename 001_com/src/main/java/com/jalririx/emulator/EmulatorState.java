package com.jalririx.emulator;

import com.jalririx.tc.core.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
* The state of the emulated chassis, shared by all its client connections: the chassis and its
* cards (from the settings file), the owners of the cards, and the values last set by messages.
* <p>
* Values are kept by scope and property name. The scopes are "chassis", "card &lt;slot&gt;",
* "port &lt;slot&gt;/&lt;port&gt;" and, for a record selected by an "... Index" property, the
* port scope followed by "#&lt;name&gt;=&lt;value&gt;".
* <p>
* The settings file is the one named by system property "emulator.settings", a file or a
* resource in /config/ (e.g. emulator-card.properties); by default /config/emulator.properties.
*/

public class EmulatorState
{

    public static final String KIND_HIGH_DENSITY = "highdensity";
    public static final String KIND_CARD = "card";
    public static final String KIND_CLASSIC = "classic";
    public static final String CHASSIS = "chassis";
    public static final int MAX_SLOTS = 16;

    protected Properties settings;
    protected String kind;
    protected String model;
    protected int maxSendSize;
    protected String[] cardModels = new String[MAX_SLOTS];
    protected int[] cardPorts = new int[MAX_SLOTS];
    protected int[] owners = new int[MAX_SLOTS];
    protected boolean[] connectionIds = new boolean[15];
    protected Map values = new TreeMap();

    public static Properties loadSettings() throws IOException
    {
        return (loadSettings(System.getProperty("emulator.settings", "emulator.properties")));
    }

    public static Properties loadSettings(String name) throws IOException
    {
        Properties p = new Properties();
        InputStream in = new File(name).isFile() ? new FileInputStream(name)
            : EmulatorState.class.getResourceAsStream("/config/" + name);
        if (in == null) {
            throw new IOException("No emulator settings: " + name + " is neither a file nor in /config/ on the class path");
        }
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return (p);
    }

    public EmulatorState(Properties settings)
    {
        this.settings = settings;
        kind = settings.getProperty("kind", KIND_HIGH_DENSITY);
        model = settings.getProperty("model");
        maxSendSize = Integer.parseInt(settings.getProperty("max.send.size", "1024"));
        StringBuffer uids = new StringBuffer();
        int cards = 0;
        for (int slot = 0; slot < MAX_SLOTS; slot++) {
            cardModels[slot] = settings.getProperty("slot." + slot);
            if (cardModels[slot] == null) {
                continue;
            }
            cardPorts[slot] = Integer.parseInt(settings.getProperty("slot." + slot + ".ports", "1"));
            uids.append(slot).append(' ');
            cards++;
            String card = "card " + slot;
            put(card, "Product Family ID", settings.getProperty("card.family", "0"));
            put(card, "Card Unique ID", "" + slot);
            put(card, "Number Of Ports", "" + cardPorts[slot]);
            put(card, "Maximum Send Segment Size", "" + maxSendSize);
            put(card, "Firmware Version Number", settings.getProperty("card.firmware", "0"));
            StringBuffer descr = new StringBuffer();
            for (int i = 0; i < 60; i++) {
                descr.append(i < cardModels[slot].length() ? (int) cardModels[slot].charAt(i) : 32).append(' ');
            }
            put(card, "Product Description", descr.toString());
            for (int port = 0; port < cardPorts[slot]; port++) {
                put("port " + slot + "/" + port, "Link", "1");
            }
        }
        put(CHASSIS, "Controller Firmware Version Number", settings.getProperty("firmware", "0"));
        put(CHASSIS, "Maximum Send Segment Size", "" + maxSendSize);
        put(CHASSIS, "Number Of Cards Present", "" + cards);
        put(CHASSIS, "Card Unique ID Numbers", uids.toString());
        put(CHASSIS, "Product Serial Number", settings.getProperty("serial", "0"));
        put(CHASSIS, "Data Format Version Number", settings.getProperty("flash.version", "0"));
        put(CHASSIS, "Mode", settings.getProperty("mode", "1"));
        Log.write("Emulator of " + kind + " chassis " + model + " with " + cards + " cards", "level=debug");
    }

    public String getKind()
    {
        return (kind);
    }

    public String getModel()
    {
        return (model);
    }

    public String getSetting(String name, String defaultValue)
    {
        return (settings.getProperty(name, defaultValue));
    }

    public int getMaxSendSize()
    {
        return (maxSendSize);
    }

    /** The card model in a slot, or null for an empty slot. */
    public String getCardModel(int slot)
    {
        return ((slot >= 0 && slot < MAX_SLOTS) ? cardModels[slot] : null);
    }

    public int getPortCount(int slot)
    {
        return ((getCardModel(slot) != null) ? cardPorts[slot] : 0);
    }

    /**
     * The reply to the "VER" query: "HV = &lt;model&gt; EV = &lt;ev&gt;"; a Classic chassis adds
     * the line its raw "ver" gives: "FV = &lt;fv&gt;;HV = ...;EV = ...;S/N = &lt;serial&gt;".
     */
    public String getVersionReply()
    {
        String reply = "HV = " + model + " EV = " + settings.getProperty("ev", "");
        if (kind.equals(KIND_CLASSIC)) {
            reply = reply + "\r\nFV = " + settings.getProperty("fv", "0000") + ";HV = " + model + ";EV = "
                + settings.getProperty("ev", "") + ";S/N = " + settings.getProperty("serial", "0");
        }
        return (reply);
    }

    /** Gives a new client the lowest free connection id; -1 when all are taken. */
    public synchronized int connect()
    {
        for (int i = 0; i < connectionIds.length; i++) {
            if (!connectionIds[i]) {
                connectionIds[i] = true;
                return (i);
            }
        }
        return (-1);
    }

    /** Frees the id of a client that went away, and the cards it held. */
    public synchronized void disconnect(int connectionId)
    {
        if (connectionId < 0) {
            return;
        }
        connectionIds[connectionId] = false;
        releaseAll(connectionId);
    }

    /** The owner mask (1 &lt;&lt; connection id) of each slot, 0 when free. */
    public synchronized int getOwner(int slot)
    {
        return ((slot >= 0 && slot < MAX_SLOTS) ? owners[slot] : 0);
    }

    /**
     * Reserves a card for a connection: 0 when done, ERR_NO_CARD when the slot is empty,
     * ERR_CARD_OWNED when another connection owns it (error codes of EmulatorConnection).
     */
    public synchronized int reserve(int slot, int connectionId)
    {
        if (getCardModel(slot) == null) {
            return (EmulatorConnection.ERR_NO_CARD);
        }
        int mask = 1 << connectionId;
        if (owners[slot] != 0 && owners[slot] != mask) {
            return (EmulatorConnection.ERR_CARD_OWNED);
        }
        owners[slot] = mask;
        return (0);
    }

    /** Releases a card: 0 when done (or already free), ERR_NO_CARD when empty, ERR_CARD_OWNED when another owns it. */
    public synchronized int release(int slot, int connectionId)
    {
        if (getCardModel(slot) == null) {
            return (EmulatorConnection.ERR_NO_CARD);
        }
        if (owners[slot] != 0 && owners[slot] != (1 << connectionId)) {
            return (EmulatorConnection.ERR_CARD_OWNED);
        }
        owners[slot] = 0;
        return (0);
    }

    public synchronized void releaseAll(int connectionId)
    {
        for (int slot = 0; slot < MAX_SLOTS; slot++) {
            if (owners[slot] == (1 << connectionId)) {
                owners[slot] = 0;
            }
        }
    }

    /** Stores a value given as its elements separated by spaces. */
    public synchronized void put(String scope, String name, String value)
    {
        put(scope, name, value.trim().split(" +"));
    }

    public synchronized void put(String scope, String name, String[] value)
    {
        Map map = (Map) values.get(scope);
        if (map == null) {
            map = new TreeMap();
            values.put(scope, map);
        }
        map.put(name, value);
    }

    /** The value stored in a scope, or null. */
    public synchronized String[] get(String scope, String name)
    {
        Map map = (Map) values.get(scope);
        return ((map != null) ? (String[]) map.get(name) : null);
    }

    /** The first element of a value as a number, 0 when nothing is stored. */
    public synchronized long getLong(String scope, String name)
    {
        String[] v = get(scope, name);
        return ((v != null && v.length > 0) ? Long.parseLong(v[0]) : 0L);
    }

    public synchronized void remove(String scope)
    {
        values.remove(scope);
    }

    /** The record scopes under a scope, e.g. the streams of a port. */
    public synchronized List getRecords(String scope, String indexName)
    {
        List list = new ArrayList();
        String prefix = scope + "#" + indexName + "=";
        for (Iterator i = values.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (key.startsWith(prefix)) {
                list.add(key);
            }
        }
        return (list);
    }

}
