/*
 * Contract for pages that start from a CustomInfoBean, submit, and take a CustomAccountActivity
 * submit-finish listener.
 */
package com.zaldatra.manage.fragmentImp;

import com.zaldatra.manage.activity.CustomAccountActivity;
import com.zaldatra.manage.bean.CustomInfoBean;

public interface CustomFragmentImp {

	public void initData(CustomInfoBean customInfoBean);

	public void onSubmit();

	public void setOnSubmitFinishListener(
			CustomAccountActivity.OnSubmitFinishListener onSubmitFinishListener);

}
