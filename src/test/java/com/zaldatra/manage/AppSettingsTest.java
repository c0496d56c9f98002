/*
 * Checks on a fresh application context that saving a login updates the remembered last login,
 * except for a user of the try-use business whose id the app's resources hold. It also checks that
 * the order-tip and auto-check-out flags start at their defaults and keep what is set.
 */
package com.zaldatra.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldatra.manage.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the start rests on: the remembered login and the local settings. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();

	/**
	 * Builds a user with only the id, business id and login name set, the fields the remembering
	 * is checked by.
	 */
	private static UserInfoBean user(int id, int businessId, String loginName) {
		UserInfoBean u = new UserInfoBean();
		u.setId(id);
		u.setBusinessId(businessId);
		u.setLoginName(loginName);
		return u;
	}

	@Test
	public void theLastLoginIsRememberedButNotTheTryUseAccount() {
		// Nothing is remembered before the first saveLoginInfo.
		assertNull(ac.getLastLoginUserInfoCache());
		ac.saveLoginInfo(user(1, 100001, "admin"));
		ac.saveLoginInfo(user(2, 100002, "boss"));
		assertEquals("boss", ac.getLastLoginUserInfoCache().getLoginName());

		// The business id comes from the test_account_id string resource, so this account stays
		// skipped whatever value that resource holds.
		ac.saveLoginInfo(user(3, Integer.parseInt(ac.getString(R.string.test_account_id)), "test"));
		assertEquals("boss", ac.getLastLoginUserInfoCache().getLoginName());
		assertEquals(100002, ac.getLastLoginUserInfoCache().getBusinessId());
	}

	@Test
	public void orderTipIsShownAndAutoCheckOutIsOffUntilChanged() {
		assertTrue(ac.isShowOrderDealTip());
		assertFalse(ac.isOrderAutoCheckOut());
		ac.setShowOrderDealTip(false);
		ac.setOrderAutoCheckOut(true);
		assertFalse(ac.isShowOrderDealTip());
		assertTrue(ac.isOrderAutoCheckOut());
	}
}
