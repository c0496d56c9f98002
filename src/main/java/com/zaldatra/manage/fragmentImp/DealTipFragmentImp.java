/*
 * Deal-page contract: report whether it is dealing, accept, or refuse and refund with a reason and
 * a Handler.
 */
package com.zaldatra.manage.fragmentImp;

import android.os.Handler;

public interface DealTipFragmentImp {

	public boolean isDealing();

	public void onAccept();

	public void onRefuse(String reason,Handler handler);

	public void onRefund(String reason,Handler handler);

}
