/*
 * Keeps a bounded list of visited ids with the most recent last, plus a position, actual, used for
 * back and forward moves. pushVal moves a repeated id to the end, so no id appears twice. When the
 * list is empty or actual is past its end, getActual falls back to gc.getIniziale.
 */
package com.alvozo.android.fieramilano;

public class history {

	private int actual;
	/**
	 * Eleven slots leave one spare: as soon as a push fills index 10, strip(0) drops the oldest,
	 * so at most ten values remain.
	 */
	private int MAX_VAL = 11;
	private String [] values;
	private int idx = 0;

	public history() {
		values = new String[MAX_VAL];
		goToFirst();
	}
	
	public void goToFirst() {
		actual = 0;
	}
	
	public void clear() {
		// Only the counters are reset; the old strings stay in the array but are never read beyond
		// idx.
		actual = 0;
		idx = 0;
	}
	
	private int exists(String val) {
		int retval = -1;
		for (int i = 0; i < idx; i++) {
			if (val.equals(values[i])) {
				retval = i;
				break;
			}
		}
		return retval;		
	}

	private void strip(int pos) {
		for (int i = pos + 1; i < idx; i++) {
			values[i - 1] = values[i];
		}
		idx--;
	}
	
	// moves an already known value to the end; drops the oldest one when full
	public void pushVal(String val) {
		int i = exists(val);		
		if (i != -1) {
			strip(i);
		} 
		// Trace: with A,B,C stored, pushing A strips it to give B,C, then appends A to give B,C,A,
		// with actual 2.
		actual = idx;
		values[idx++] = val;
		if (idx >= MAX_VAL) {
			strip(0);
			// After the shift, this keeps actual pointing at the value just pushed.
			actual--;
		}
	}
	
	public String getActual() {
		String retval;
		if (actual < idx)
			retval = values[actual];
		else
			retval = FieraMilanoActivity.gc.getIniziale();
		return retval;
	}

	public String getPrev() {
		if (actual > 0) {
			actual--;
		}
		return this.getActual();
	}

	public String getNext() {
		// At the last entry the position stays put; getPrev likewise stops at 0.
		if (actual < (idx - 1)) {
			actual++;
		}
		return this.getActual();
	}
}
