/*
 * Backend stand-in: the report calls and report pages, computed from the orders, customers and withdrawals.
 */
package com.zaldatra.backend;

class ReportCalls {

	static void register(final Backend b) {
		final Data d = b.data;
	}
}
