/*
 * Gives the wheel the integers from minValue to maxValue inclusive, as text.
 */
package com.sellaza.taxapp.datepicker;

/**
 * Numeric Wheel adapter: the numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	/**
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so min 1 and max 12 give 12 items; a min above the max gives
		// zero or fewer.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Width of the wider end in characters; for example, 1 and 12 give 2, and a negative end
		// also counts its minus sign.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
