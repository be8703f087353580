package com.jalririx.emulator;

import com.jalririx.tc.core.cmq.CharEncoding;
import com.jalririx.tc.core.cmq.CharList;
import com.jalririx.tc.core.cmq.ContainerFactory;
import com.jalririx.tc.core.cmq.FirmwareMessage;
import com.jalririx.tc.core.cmq.FragmentQueueHandler;
import com.jalririx.tc.core.cmq.HighDensityReadHandlerThread;
import com.jalririx.tc.core.cmq.PortPropertyFile;
import com.jalririx.tc.core.cmq.PropertyContainerImpl;
import com.jalririx.tc.core.cmq.TCException;
import com.jalririx.tc.core.cmq.Utility;
import com.jalririx.tc.core.log.Log;
import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
* Class that talks to a single client. In other words, this is the back-end of the
* SMB emulator.
* <p>
* A client speaks either text lines (the "VER" query) or the binary frames of HighDensityWriteHandlerThread: a 34-char header (destination
* at 4, data length 6-9, module 12-13, source mask 14-15, message id 20-21, error flag 23, serial
* number 24-25, total length 26-29, fragment offset 30-33) and the data. Each request is looked
* up by destination and message id in the message definitions (PortPropertyFile) of the chassis
* model (destination 2) or of the card in the slot given by the module (destination 1), and
* answered with the same serial number: a message without "returns" stores its values and gets an
* empty reply, one with "returns" gets that message filled from the stored values.
* <p>
* A Classic chassis (kind "classic") speaks text lines only, answered in order: "ver", "SM", the
* card query "CARD &lt;hub&gt; &lt;slot&gt; &lt;port&gt; 0", the card list "AH WHO &lt;hub&gt; 0 0" and
* the messages "AH &lt;messageID&gt; &lt;hub&gt; &lt;slot&gt; &lt;port&gt; &lt;hex words&gt;", looked up by
* their string message ID among the chassis' messages, then the card's; a reply message is
* "AH &lt;length&gt; &lt;source&gt; &lt;destination&gt; &lt;data&gt;" followed by the "&gt;&gt;" prompt.
*/

public class EmulatorConnection extends Thread
{

    // error codes of the error replies
    public static final int ERR_UNKNOWN_MESSAGE = 1;
    public static final int ERR_NO_CARD = 2;
    public static final int ERR_CARD_OWNED = 3;
    public static final int ERR_BAD_DATA = 4;
    public static final int ERR_BAD_PASSWORD = 5;
    public static final int ERR_NOT_SUPERUSER = 6;
    public static final int ERR_NO_IMAGE = 7;

    protected ClientConnection conn;
    protected EmulatorState state;
    protected FragmentQueueHandler fragments = new FragmentQueueHandler();
    protected int connectionId = -1;
    protected boolean superuser = false;

    public EmulatorConnection(Socket sock, EmulatorState state)
    {
        super("Emulator connection " + sock.getRemoteSocketAddress());
        this.conn = new ClientConnection(sock);
        this.state = state;
    }

    public void run()
    {
        try {
            conn.open();
            connectionId = state.connect();
            Log.write("Emulator client " + conn + " connected with id " + connectionId, "level=debug");
            // Frames start with a zero byte, text commands with a printable one.
            for (int first = conn.peek(); first >= 0; first = conn.peek()) {
                if (first == 0) {
                    handleFrame(HighDensityReadHandlerThread.getIncomingMessage(conn));
                } else {
                    handleLine(readLine());
                }
            }
        } catch (TCException e) {
            Log.write("Emulator client " + conn + " gone: " + e, "level=debug");
        } finally {
            state.disconnect(connectionId);
            try {
                conn.close();
            } catch (TCException e) {
            }
        }
    }

    protected String readLine() throws TCException
    {
        StringBuffer sb = new StringBuffer();
        byte[] b = new byte[1];
        while (conn.read(b, 0, 1) > 0 && b[0] != '\n') {
            if (b[0] != '\r') {
                sb.append((char) (b[0] & 0xFF));
            }
        }
        return (sb.toString());
    }

    /**
     * Text commands: the version query of every chassis kind.
     */
    protected void handleLine(String line) throws TCException
    {
        Log.write("Emulator text command '" + line + "'", "level=debug");
        if (line.trim().equalsIgnoreCase("VER")) {
            conn.write(state.getVersionReply() + "\r\n>>");
        } else if (state.getKind().equals(EmulatorState.KIND_CLASSIC)) {
            String reply;
            try {
                reply = answerClassic(line.trim());
            } catch (RuntimeException e) {
                Log.write("Emulator: cannot answer '" + line + "': " + e, "level=error");
                reply = "ERROR " + ERR_BAD_DATA + " bad command '" + line.trim() + "'\r\n>>";
            }
            conn.write(reply);
        } else {
            conn.write("ERROR unknown command '" + line.trim() + "'\r\n>>");
        }
    }

    /**
     * The reply to one line of a Classic chassis' protocol. Slots are numbered hub*20+slot.
     */
    public String answerClassic(String line) throws TCException
    {
        StringTokenizer st = new StringTokenizer(line, " ");
        String first = st.hasMoreTokens() ? st.nextToken() : "";
        if (first.equals("SM")) {
            state.releaseAll(connectionId);
            return ("\r\n>>");
        } else if (first.equals("CARD")) {
            int slot = Integer.parseInt(st.nextToken(), 16) * 20 + Integer.parseInt(st.nextToken(), 16);
            int port = Integer.parseInt(st.nextToken(), 16);
            if (state.getCardModel(slot) == null || port >= state.getPortCount(slot)) {
                return ("ERROR " + ERR_NO_CARD + " no card\r\n>>");
            }
            // "free 0": no more lines follow, so no prompt either
            return ("CARD card " + slot + "/" + port + " free 0 ports " + state.getPortCount(slot) + " "
                + state.getCardModel(slot) + " " + state.getSetting("card.firmware", "0") + "\r\n");
        } else if (!first.equals("AH") || !st.hasMoreTokens()) {
            return ("ERROR " + ERR_UNKNOWN_MESSAGE + " unknown command '" + line + "'\r\n>>");
        }
        String command = st.nextToken();
        int hub = Integer.parseInt(st.nextToken(), 16);
        int slot = hub * 20 + Integer.parseInt(st.nextToken(), 16);
        int port = Integer.parseInt(st.nextToken(), 16);
        String data = st.hasMoreTokens() ? st.nextToken("") : "";
        if (command.equals("WHO")) {
            // one line per slot of the hub: "AH WHO <hub> <slot> <port> <ports> PORTS <model>" or "... None"
            StringBuffer sb = new StringBuffer();
            for (int s = 0; s < 20; s++) {
                String model = state.getCardModel(hub * 20 + s);
                sb.append("AH WHO ").append(Utility.hexString(hub)).append(' ').append(Utility.hexString(s)).append(" 0 ");
                sb.append(model == null ? "None" : state.getPortCount(hub * 20 + s) + " PORTS " + model).append("\r\n");
            }
            return (sb.append(">>").toString());
        }
        Map messages = PortPropertyFile.singleton().getFWMessageMap(state.getSetting("message.model", state.getModel()));
        FirmwareMessage request = classicMessage(messages, command);
        String scope = EmulatorState.CHASSIS;
        if (request == null && state.getCardModel(slot) != null && port < state.getPortCount(slot)) {
            messages = PortPropertyFile.singleton().getFWMessageMap(state.getCardModel(slot));
            request = classicMessage(messages, command);
            scope = "port " + slot + "/" + port;
        }
        if (request == null) {
            Log.write("Emulator: no message '" + command + "' at " + slot + "/" + port, "level=error");
            return ("ERROR " + ERR_UNKNOWN_MESSAGE + " unknown message '" + command + "'\r\n>>");
        }
        PropertyContainer values = new PropertyContainerImpl();
        try {
            request.getPacker().unpack(request.getEncoding().decode(data, request), request.getStructureList(), values);
        } catch (TCException e) {
            Log.write("Emulator: bad data in '" + request.getName() + "': " + e, "level=error");
            return ("ERROR " + ERR_BAD_DATA + " bad data in '" + command + "'\r\n>>");
        }
        Log.write("Emulator: '" + request.getName() + "' to " + scope + " from client " + connectionId, "level=debug");
        int err = apply(request.getName(), scope, slot, values, data);
        String returns = request.getReturnedMessageName();
        if (returns == null || returns.equals("")) {
            return ((err == 0) ? "\r\n>>" : "ERROR " + err + "\r\n>>");
        }
        FirmwareMessage reply = (FirmwareMessage) messages.get(returns);
        PropertyContainer out = ContainerFactory.makeContainerFromStructureList(reply.getStructureList());
        fill(request.getName(), scope, slot, values, out);
        if (out.containsProperty("Success")) {
            out.getProperty("Success").setValue((err == 0) ? "1" : "0");
        } else if (err != 0) {
            return ("ERROR " + err + "\r\n>>");
        }
        // Char encoding: the packed bytes as characters; otherwise one hex word per property
        StringBuffer sb = new StringBuffer();
        CharList packed = reply.getPacker().pack(out);
        if (reply.getEncoding() instanceof CharEncoding) {
            sb.append(packed.toCharArray());
        } else {
            for (Iterator i = out.getPropertyIterator(); i.hasNext();) {
                sb.append(Long.toHexString(Long.parseLong(((Property) i.next()).getValue()))).append(' ');
            }
            sb.setLength(Math.max(0, sb.length() - 1));
        }
        return ("AH " + Utility.hexString(packed.size()) + " " + Utility.hexString(slot) + " " + Utility.hexString(port)
            + " " + sb.toString() + "\r\n>>");
    }

    /** The message sent as "AH &lt;messageID&gt; ...", or null. */
    protected FirmwareMessage classicMessage(Map messages, String command)
    {
        for (Iterator i = messages.values().iterator(); i.hasNext();) {
            FirmwareMessage m = (FirmwareMessage) i.next();
            if (m.getDirection() == FirmwareMessage.DIRECTION_OUT && command.equals(m.getStringMessageID())) {
                return (m);
            }
        }
        return (null);
    }

    /**
     * A fragment of a longer request gets an empty reply; the whole request gets the answer.
     */
    protected void handleFrame(String raw) throws TCException
    {
        String whole = fragments.addFragment(raw);
        String[] frames;
        if (whole == null) {
            String header = FragmentQueueHandler.extractMessageHeader(raw);
            header = put32(put32(put32(header, 30, 0), 26, 0), 6, 14);
            frames = new String[] { header };
        } else {
            try {
                frames = answer(whole);
            } catch (RuntimeException e) {
                Log.write("Emulator: cannot answer: " + e, "level=error");
                frames = error(whole, ERR_BAD_DATA);
            }
        }
        for (int i = 0; i < frames.length; i++) {
            conn.write(frames[i]);
        }
    }

    /**
     * The reply frames to one whole request.
     */
    public String[] answer(String raw) throws TCException
    {
        int dest = raw.charAt(4) & 0xFF;
        int slot = ((raw.charAt(12) & 0xFF) << 8) | (raw.charAt(13) & 0xFF);
        int port = Integer.numberOfTrailingZeros(((raw.charAt(14) & 0xFF) << 8) | (raw.charAt(15) & 0xFF));
        int id = ((raw.charAt(20) & 0xFF) << 8) | (raw.charAt(21) & 0xFF);
        short serial = FragmentQueueHandler.extractSerialNumber(raw);
        boolean toChassis = (dest == 2);
        String model = toChassis ? state.getModel() : state.getCardModel(slot);
        if (model == null || (!toChassis && port >= state.getPortCount(slot))) {
            return (error(raw, ERR_NO_CARD));
        }
        Map messages = PortPropertyFile.singleton().getFWMessageMap(model);
        FirmwareMessage request = null;
        for (Iterator i = messages.values().iterator(); i.hasNext();) {
            FirmwareMessage m = (FirmwareMessage) i.next();
            if (m.getDirection() == FirmwareMessage.DIRECTION_OUT && m.getMessageID() == id) {
                request = m;
            }
        }
        if (request == null) {
            Log.write("Emulator: no message " + Utility.hexString(id) + " for model " + model, "level=error");
            return (error(raw, ERR_UNKNOWN_MESSAGE));
        }
        String scope = toChassis ? EmulatorState.CHASSIS : "port " + slot + "/" + port;
        String data = FragmentQueueHandler.extractData(raw);
        PropertyContainer values = ContainerFactory.makeContainerFromStructureList(request.getStructureList());
        if (!hasFile(values)) {
            values = new PropertyContainerImpl();
            try {
                request.getPacker().unpack(request.getEncoding().decode(data, request), request.getStructureList(), values);
            } catch (TCException e) {
                Log.write("Emulator: bad data in '" + request.getName() + "': " + e, "level=error");
                return (error(raw, ERR_BAD_DATA));
            }
        }
        Log.write("Emulator: '" + request.getName() + "' to " + scope + " from client " + connectionId, "level=debug");
        int err = apply(request.getName(), scope, slot, values, data);
        if (err != 0) {
            return (error(raw, err));
        }
        String returns = request.getReturnedMessageName();
        if (returns == null || returns.equals("")) {
            return (frames(request, new CharList(), slot, port, serial));
        }
        FirmwareMessage reply = (FirmwareMessage) messages.get(returns);
        PropertyContainer out = ContainerFactory.makeContainerFromStructureList(reply.getStructureList());
        fill(request.getName(), scope, slot, values, out);
        return (frames(reply, reply.getPacker().pack(out), slot, port, serial));
    }

    protected boolean hasFile(PropertyContainer pc)
    {
        for (Iterator i = pc.getPropertyIterator(); i.hasNext();) {
            if (((Property) i.next()).getPropertyInfo().getType().equals("FileProperty")) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * The effect of a request on the chassis: ownership, firmware images, transmit counters, and
     * otherwise the values it carries stored in its scope. Returns 0 or an error code.
     */
    protected int apply(String name, String scope, int slot, PropertyContainer values, String data)
    {
        synchronized (state) {
            if (!scope.equals(EmulatorState.CHASSIS)) {
                state.put(scope, "Messages Received", "" + (state.getLong(scope, "Messages Received") + 1));
            }
            if (name.equals("Reserve A Card")) {
                return (state.reserve(cardOf(values), connectionId));
            } else if (name.equals("Release A Card")) {
                return (state.release(cardOf(values), connectionId));
            } else if (name.equals("UnLink")) {
                state.releaseAll(connectionId);
                superuser = false;
            } else if (name.equals("Login As Superuser")) {
                StringBuffer password = new StringBuffer();
                Property p = values.getProperty("Superuser Password");
                for (int i = 0; i < p.getPropertyInfo().getCount(); i++) {
                    password.append((char) Integer.parseInt(p.getValue(i)));
                }
                superuser = password.toString().equals(state.getSetting("superuser.password", ""));
                return (superuser ? 0 : ERR_BAD_PASSWORD);
            } else if (name.startsWith("Download")) {
                if (scope.equals(EmulatorState.CHASSIS) ? !superuser : state.getOwner(slot) != (1 << connectionId)) {
                    return (scope.equals(EmulatorState.CHASSIS) ? ERR_NOT_SUPERUSER : ERR_CARD_OWNED);
                }
                long sum = 0;
                for (int i = 0; i < data.length(); i++) {
                    sum += data.charAt(i) & 0xFF;
                }
                String image = scope.equals(EmulatorState.CHASSIS) ? scope : "card " + slot;
                state.put(image, "Image Size", "" + data.length());
                state.put(image, "Image Checksum", "" + (sum & 0xFFFFFFFFL));
            } else if (name.startsWith("Burn")) {
                String image = scope.equals(EmulatorState.CHASSIS) ? scope : "card " + slot;
                if (state.getLong(image, "Image Size") == 0) {
                    return (ERR_NO_IMAGE);
                }
            } else if (name.equals("Start Transmit")) {
                List streams = state.getRecords(scope, "Index");
                long frames = 0, bytes = 0;
                for (Iterator i = streams.iterator(); i.hasNext();) {
                    String stream = (String) i.next();
                    long count = state.getLong(stream, "Frame Count");
                    frames += count;
                    bytes += count * state.getLong(stream, "Frame Length");
                }
                // the port receives what it sends (loopback)
                add(scope, "Tx Frames", frames);
                add(scope, "Rx Frames", frames);
                add(scope, "Tx Bytes", bytes);
                add(scope, "Rx Bytes", bytes);
                state.put(scope, "Tx Streams", "" + streams.size());
                state.put(scope, "Transmitting", "1");
            } else if (name.equals("Stop Transmit")) {
                state.put(scope, "Transmitting", "0");
            } else if (name.equals("Clear Counters")) {
                state.put(scope, "Tx Frames", "0");
                state.put(scope, "Rx Frames", "0");
                state.put(scope, "Tx Bytes", "0");
                state.put(scope, "Rx Bytes", "0");
            } else if (name.startsWith("Delete")) {
                // a record index 0 selects every record of the port
                String record = recordScope(scope, values);
                if (record.endsWith("Index=0")) {
                    List records = state.getRecords(scope, record.substring(scope.length() + 1, record.length() - 2));
                    for (Iterator i = records.iterator(); i.hasNext();) {
                        state.remove((String) i.next());
                    }
                }
                state.remove(record);
            } else if (!name.startsWith("Get")) {
                String record = recordScope(scope, values);
                for (Iterator i = values.getPropertyIterator(); i.hasNext();) {
                    Property p = (Property) i.next();
                    String[] v = new String[p.getPropertyInfo().getCount()];
                    for (int j = 0; j < v.length; j++) {
                        v[j] = p.getValue(j);
                    }
                    state.put(record, p.getPropertyInfo().getName(), v);
                }
            }
            return (0);
        }
    }

    /** The slot a reservation names: "card", or a Classic chassis' "Hub" and "Slot". */
    protected int cardOf(PropertyContainer values)
    {
        return (values.containsProperty("card") ? intValue(values, "card") : intValue(values, "Hub") * 20 + intValue(values, "Slot"));
    }

    protected void add(String scope, String name, long n)
    {
        state.put(scope, name, "" + (state.getLong(scope, name) + n));
    }

    /** The scope of the record a request selects by its "... Index" properties, else the scope. */
    protected String recordScope(String scope, PropertyContainer values)
    {
        for (Iterator i = values.getPropertyIterator(); i.hasNext();) {
            Property p = (Property) i.next();
            if (p.getPropertyInfo().getName().endsWith("Index")) {
                scope = scope + "#" + p.getPropertyInfo().getName() + "=" + p.getValue();
            }
        }
        return (scope);
    }

    /**
     * Fills a reply from the stored values: the record, the port, its card, then the chassis;
     * the connection id and the card owners come from the live state.
     */
    protected void fill(String name, String scope, int slot, PropertyContainer values, PropertyContainer out)
    {
        synchronized (state) {
            String card = "card " + slot;
            if (values.containsProperty("Card Unique ID Number")) {
                card = "card " + intValue(values, "Card Unique ID Number");
            } else if (values.containsProperty("card")) {
                card = "card " + intValue(values, "card");
            }
            String[] scopes = { recordScope(scope, values), scope, card, EmulatorState.CHASSIS };
            for (Iterator i = out.getPropertyIterator(); i.hasNext();) {
                Property p = (Property) i.next();
                String prop = p.getPropertyInfo().getName();
                String[] v = null;
                if (prop.equals("Connection Id")) {
                    v = new String[] { "" + connectionId };
                } else if (prop.equals("Owners Of A Card")) {
                    v = new String[EmulatorState.MAX_SLOTS];
                    for (int s = 0; s < v.length; s++) {
                        v[s] = "" + state.getOwner(s);
                    }
                } else if (prop.equals("Data") && state.getKind().equals(EmulatorState.KIND_CLASSIC)) {
                    // a Classic chassis' multi-user data: per hub*20+slot 'y' own, 'o' other's, 'u' free, '-' empty
                    v = new String[p.getPropertyInfo().getCount()];
                    for (int s = 0; s < v.length; s++) {
                        int owner = state.getOwner(s);
                        v[s] = "" + (int) ((state.getCardModel(s) == null) ? '-' : (owner == 0) ? 'u' : (owner == (1 << connectionId)) ? 'y' : 'o');
                    }
                } else if (prop.equals("Owner Connection Id")) {
                    v = new String[] { "" + state.getOwner(Integer.parseInt(card.substring(5))) };
                } else {
                    for (int s = 0; s < scopes.length && v == null; s++) {
                        v = state.get(scopes[s], prop);
                    }
                }
                for (int j = 0; v != null && j < v.length && j < p.getPropertyInfo().getCount(); j++) {
                    p.setValue(v[j], j);
                }
            }
        }
    }

    protected int intValue(PropertyContainer values, String name)
    {
        return (Integer.parseInt(values.getProperty(name).getValue()));
    }

    /** Writes a 32-bit big-endian field into a header. */
    protected static String put32(String header, int offset, int value)
    {
        return (Utility.putInt32u(Utility.newInt32u(value), header, offset));
    }

    /** An error reply: the flag set and the data a count and 4-byte codes. */
    protected String[] error(String raw, int code) throws TCException
    {
        String header = FragmentQueueHandler.extractMessageHeader(raw);
        String data = put32("\0\1\0\0\0\0", 2, code);
        header = put32(put32(put32(header, 30, 0), 26, data.length()), 6, 14 + data.length());
        StringBuffer sb = new StringBuffer(header);
        sb.setCharAt(23, (char) 1);
        return (new String[] { sb.append(data).toString() });
    }

    /** The frames of a reply, built by the message's encoding and encapsulation. */
    protected String[] frames(FirmwareMessage msg, CharList clean, int slot, int port, short serial)
    {
        CharList encoded = msg.getEncoding().encode(msg.getEngine(), msg.getMessageID(), msg.getStringMessageID(), clean);
        String[] frames = msg.getEncapsulation().encapsulate(encoded.toCharArray(), clean.size(), 0, slot, port, null,
            msg.getEngine(), msg.getStringMessageID(), msg.getMessageID(), msg.getEncoding(), state.getMaxSendSize());
        for (int i = 0; i < frames.length; i++) {
            StringBuffer sb = new StringBuffer(frames[i]);
            sb.setCharAt(24, (char) ((serial >> 8) & 0xFF));
            sb.setCharAt(25, (char) (serial & 0xFF));
            frames[i] = sb.toString();
        }
        return (frames);
    }

}
