/*
 * A raw linked list given its own type for holding firmware structures; it adds no behaviour of
 * its own.
 */
package com.jalririx.tc.core.cmq;

import java.util.LinkedList;

public class FirmwareStructureList
	extends LinkedList
{
}
