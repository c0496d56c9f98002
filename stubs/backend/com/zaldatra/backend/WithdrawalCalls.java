/*
 * Backend stand-in: the withdrawal account, money, record and payment-order calls.
 */
package com.zaldatra.backend;

class WithdrawalCalls {

	static void register(final Backend b) {
		final Data d = b.data;
	}
}
