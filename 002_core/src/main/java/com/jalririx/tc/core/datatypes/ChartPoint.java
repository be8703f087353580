package com.jalririx.tc.core.datatypes;

import com.jalririx.tc.core.messaging.MessageReader;
import com.jalririx.tc.core.messaging.MessageWriter;

import java.util.StringTokenizer;

/**
 * One point of a chart: an x and a y value, each sent as a double.
 */
public class ChartPoint {

	private double x;
	private double y;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public ChartPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Expects "x,y", as toString writes it. Spaces around the values are ignored. Any other
	 * token count throws IllegalArgumentException; bad numbers throw NumberFormatException.
	 */
	public static ChartPoint parseChartPoint(String chartPointString) {
		if (chartPointString == null)
			throw new IllegalArgumentException("chartPointString");

		StringTokenizer st = new StringTokenizer(chartPointString, ",");
		if (st.countTokens() != 2)
			throw new IllegalArgumentException(chartPointString);

		double x = Double.parseDouble(st.nextToken().trim());
		double y = Double.parseDouble(st.nextToken().trim());
		return new ChartPoint(x, y);
	}

	@Override
	public String toString() {
		return x + "," + y;
	}

	public static ChartPoint fromMessage(MessageReader messageReader) {

		// read x
		double x = messageReader.readDouble();

		// read y
		double y = messageReader.readDouble();

		return new ChartPoint(x, y);
	}

	/**
	 * Field order must match fromMessage: x, y.
	 */
	public void toMessage(MessageWriter messageWriter) {

		// write x
		messageWriter.write(x);

		// write y
		messageWriter.write(y);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChartPoint other = (ChartPoint) obj;
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
			return false;
		if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
			return false;
		return true;
	}
}
