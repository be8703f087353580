package com.jalririx.tc.core.cmq;

import com.jalririx.tc.core.pcm.Property;
import com.jalririx.tc.core.pcm.PropertyContainer;

import java.util.Iterator;

/**
 * A packer that returns a hex value of the packed arguments.
 * Unpacking is not supported.
 *
 */
public class HexPacker implements Packer {

	/**
	 *  Return a hex value of the packed arguments in the
	 *  container parameter.
	 */
	public CharList pack( PropertyContainer params) {
		CharList buffer = new CharList();
		Iterator iter = params.getPropertyIterator();
		Property          param;

		while (iter.hasNext()) {
			param = (Property) iter.next();

			if (!(param.getPropertyInfo().getType().equals(
					"TextString"))) {
				byte[] tmpArray = param.getValueByteArray();

				for (int i = 0; i < tmpArray.length; i++) {
					// Each byte becomes two lowercase hex digits, so 0x3A gives "3a" and -1 gives
					// "ff".
					int high = (tmpArray[i] & 0xF0) >> 4;
					int low = (tmpArray[i] & 0x0F);

					buffer.add(Integer.toHexString(high) + Integer.toHexString(low));
				}
			}

			// TextString values add nothing but still get a separating space. No space follows the
			// last property.
			if (iter.hasNext()) {
				buffer.add(" ");
			}
		}

		Iterator containerIter = params.getContainerIterator();
		while (containerIter.hasNext()) {
			PropertyContainer childC = (PropertyContainer)containerIter.next();
			// Child containers are appended after all properties, with no separator.
			buffer.addAll(this.pack(childC));
		}
		return buffer;
	}

	/**
	 *  Unpacking is not supported; always returns 0.
	 */
	public synchronized int unpack(
		CharList	bufParameters,
		StructureList listStructures,
		PropertyContainer	params) throws TCIOException {
        return 0;
	}
	protected static Packer singleton = null;

	public static Packer singleton() {
		if (singleton == null) { singleton = new HexPacker(); }
		return singleton;
	}
}
