/*
 * Wraps one visit-time string; toString returns that string as is, even when it is null.
 */
package com.melvenix.managermanager.domain;

import java.io.Serializable;

public class VisitTime implements Serializable {

	public String visitTime;

	@Override
	public String toString() {
		return visitTime;
	}
}
