/*
 * Backend stand-in: the store, business, seat and print calls.
 */
package com.zaldatra.backend;

class StoreCalls {

	static void register(final Backend b) {
		final Data d = b.data;
	}
}
