package com.zaldatra.manage.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.fragmentImp.DealTipFragmentImp;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.util.Date;

public class TipReservationInfoFragment extends Fragment implements DealTipFragmentImp {
	private long arriveShopRemindTime;
	private ReservationInfoBean reservationInfo;

	private TextView user_Name, user_Num, phone_tv, contact_customer, remark_tv,
			reservationTime_tv;
	
	private View remark_row;

	private View.OnClickListener telClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!StringUtils.isEmpty(reservationInfo.getClientPhone()))
				UIHelper.tel(getActivity(), reservationInfo.getClientPhone());
		}
	};

	public static TipReservationInfoFragment getInstance(
			ReservationInfoBean reservaInfo) {
		TipReservationInfoFragment fragment = new TipReservationInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("reserva_info", reservaInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tip_reservation_headinfo_view,
				container, false);
		reservationInfo = (ReservationInfoBean) getArguments().getSerializable(
				"reserva_info");
		initView(view);
		initData();
		return view;
	}

	private void initData() {
		user_Name.setText(reservationInfo.getClientName());
		user_Num.setText(String.format("(%d人)", reservationInfo.getPeopleNumber()));
		reservationTime_tv.setText(StringUtils.friendly_time(new Date(reservationInfo.getReserveTime())));

		if (!StringUtils.isEmpty(reservationInfo.getClientPhone()))
			contact_customer.setVisibility(View.VISIBLE);
		else
			contact_customer.setVisibility(View.GONE);
		phone_tv.setText(reservationInfo.getClientPhone());

		contact_customer.setOnClickListener(telClickListener);
		phone_tv.setOnClickListener(telClickListener);

		remark_row.setVisibility(StringUtils.isEmpty(reservationInfo
				.getDescribe()) ? View.GONE : View.VISIBLE);
		remark_tv.setText(reservationInfo.getDescribe());
	}

	private void initView(View view) {
		user_Name = (TextView) view
				.findViewById(R.id.tip_reservation_headinfo_customer_name);
		user_Num = (TextView) view
				.findViewById(R.id.tip_reservation_headinfo_peopleNum);
		phone_tv = (TextView) view
				.findViewById(R.id.tip_reservation_headinfo_phone);
		reservationTime_tv = (TextView) view
				.findViewById(R.id.tip_reservation_headinfo_reserve_time);
		contact_customer = (TextView) view
				.findViewById(R.id.tip_reservation_headinfo_contact_user);
		remark_tv = (TextView) view
				.findViewById(R.id.tip_reservation_headinfo_remark);
		remark_row = view.findViewById(R.id.tip_reservation_remark_row);
	}

	@Override
	public void onRefund(String reason, Handler handler) {

	}

	@Override
	public void onRefuse(String reason, Handler handler) {
		DataUtil.reserveRejectById((AppContext) getActivity()
				.getApplicationContext(), handler, reservationInfo.getId(),
				reason);
	}

	@Override
	public void onAccept() {
		acceptInfoSubmit();
	}

	private void acceptInfoSubmit() {
		final LoadingTipDialog tipDialog = new LoadingTipDialog(getActivity(),
				"受理中...");
		tipDialog.show();

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null)
					return;
				if (tipDialog.isShowing())
					tipDialog.dismiss();

				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					UIHelper.ToastMessage(getActivity(), "受理成功");
					getActivity().finish();
				} else
					UIHelper.ToastMessageCenter(getActivity(),
							result.getMessage());
			}

		};
		DataUtil.reserveAcceptById((AppContext) getActivity()
				.getApplicationContext(), handler, reservationInfo.getId());
	}

	private boolean isDealing = false;
	@Override
	public boolean isDealing() {
		return isDealing;
	}
}
