/*
 * Shows a menu of report entries and opens the matching report screen for each tap. onCreateView
 * inflates the layout, looks up ten clickable views and attaches one shared listener to all of
 * them. The listener compares the tapped view by reference against the stored fields. It then
 * calls a UIHelper launcher: either a dedicated activity, or a shared web-view report activity
 * given a numeric code. initView must fill the fields before initListener runs, because
 * initListener dereferences every one.
 */
package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldatra.manage.R;
import com.zaldatra.manage.fragmentImp.FragmentImp;
import com.zaldatra.manage.util.UIHelper;

public class ReportFormFragment extends Fragment implements FragmentImp {
    /**
     * Clickable entries found in the inflated layout; they stay null until initView runs, and the
     * listener compares them by reference.
     */
    private View businessDayReport, handOverReport, vipOrderReport, outSellReport, withdrawalsReport, categoryReport, productReport, storeRoomReport, differentOrderReport, customerReport;
    /**
     * One listener serves all ten entries; a view matching none of the fields falls through the
     * chain and nothing is launched.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == vipOrderReport) {
                UIHelper.startVipOrderReportActivity(getActivity());
            } else if (view == outSellReport) {
                UIHelper.startOutSellReportActivity(getActivity());
            } else if (view == withdrawalsReport) {
                // Seven entries share the web-view report activity and differ only in the integer
                // passed, 101 through 107; changing a code changes what that screen is asked to
                // show.
                UIHelper.startReportWebViewActivity(getActivity(), 101);
            } else if (view == handOverReport) {
                UIHelper.startReportWebViewActivity(getActivity(), 102);
            } else if (view == businessDayReport) {
                UIHelper.startReportWebViewActivity(getActivity(), 103);
            } else if (view == categoryReport) {
                UIHelper.startReportWebViewActivity(getActivity(), 104);
            } else if (view == productReport) {
                UIHelper.startReportWebViewActivity(getActivity(), 105);
            } else if (view == storeRoomReport) {
                UIHelper.startReportWebViewActivity(getActivity(), 106);
            } else if (view == differentOrderReport) {
                UIHelper.startReportWebViewActivity(getActivity(), 107);
            } else if (view == customerReport) {
                UIHelper.startCustomReportActivity(getActivity());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so it is not attached to the container here.
        View view = inflater.inflate(R.layout.fragment_report_form_view, null);
        // Views are looked up and wired only while the fragment is added to its activity;
        // otherwise the bare layout is returned with no listeners.
        if (isAdded()) {
            initView(view);
            // Must follow initView, since every setOnClickListener call needs the fields it fills.
            initListener();
        }
        return view;
    }

    @Override
    public void onTitleRightClick() {
    }

    private void initListener() {
        vipOrderReport.setOnClickListener(onClickListener);
        outSellReport.setOnClickListener(onClickListener);
        withdrawalsReport.setOnClickListener(onClickListener);
        handOverReport.setOnClickListener(onClickListener);
        businessDayReport.setOnClickListener(onClickListener);
        categoryReport.setOnClickListener(onClickListener);
        productReport.setOnClickListener(onClickListener);
        storeRoomReport.setOnClickListener(onClickListener);
        differentOrderReport.setOnClickListener(onClickListener);
        customerReport.setOnClickListener(onClickListener);
    }

    private void initView(View view) {
        vipOrderReport = view.findViewById(R.id.report_form_vipOrder);
        outSellReport = view.findViewById(R.id.report_form_outSell);
        withdrawalsReport = view.findViewById(R.id.report_form_withdrawals);
        businessDayReport = view.findViewById(R.id.report_form_business_day);
        handOverReport = view.findViewById(R.id.report_form_handover);
        categoryReport = view.findViewById(R.id.report_form_category);
        productReport = view.findViewById(R.id.report_form_produce);
        storeRoomReport = view.findViewById(R.id.report_form_store_room);
        differentOrderReport = view.findViewById(R.id.report_form_different_order);
        customerReport = view.findViewById(R.id.report_form_customer);
    }

    /**
     * Nothing is fetched for this screen, so the refresh flag is ignored.
     */
    @Override
    public void loadData(boolean refresh) {

    }
}
