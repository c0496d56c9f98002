/*
 * Backend stand-in: the web-site, article, WeChat import and daily-suggestion calls.
 */
package com.zaldatra.backend;

class WebStoreCalls {

	static void register(final Backend b) {
		final Data d = b.data;
	}
}
