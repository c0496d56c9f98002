/*
 * Shows a takeout order's number, payment, service price and their sum, and lets the user pick a
 * delivery clerk before printing or submitting. A caller passes an order to initData; on the first
 * call it fetches the clerk list in the background through DataUtil.findDeliveryMarkis, and a
 * Handler stores the result in clerkInfoBeanList. That list backs the adapter of a nested
 * clerk-picker dialog, which opens when markis is tapped. The chosen clerk is kept in
 * clerkInfoBean. It comes from the order, from the user's pick, or from the first loaded entry.
 * Submit and print both hand the order and that clerk to OnDeliveryPrintListener.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ClerkInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOrderDialog extends MyDialog {
	private AppContext ac;
	private Button back, printBtn, submitBtn;
	private TextView title, moneyTotal, moneyserver, moneyActual, markis;

	private ListView clerkListView;
	private ClerkListAdapter adapter;
	private List<ClerkInfoBean> clerkInfoBeanList = new ArrayList<ClerkInfoBean>();
	/**
	 * The selected clerk. It stays null until the order supplies one, the user picks one, or the
	 * loader defaults to the first entry. Print refuses to run while it is null.
	 */
	private ClerkInfoBean clerkInfoBean;

	private MyDialog clerkDialog;
	private OnConfirmListener onConfirmListener;
	private OrderInfoBean orderInfo;

	private OnDeliveryPrintListener onDeliveryPrintListener;

	/**
	 * The layout brings its own back, print and submit buttons, so the title and button bar of
	 * MyDialog are hidden. initView runs after super so that findViewById can resolve against the
	 * inflated layout.
	 */
	public DeliveryOrderDialog(Context context, AppContext ac) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.delivery_order, null), "");
		this.ac = ac;
		setCanceledOnTouchOutside(false);
		hiddenTitle();
		hiddenButtonView();
		initView();
	}

	private void initView() {
		back = (Button) findViewById(R.id.delivery_order_back_button);
		printBtn = (Button) findViewById(R.id.delivery_order_print_odd);
		submitBtn = (Button) findViewById(R.id.delivery_order_submit);
		title = (TextView) findViewById(R.id.delivery_order_seatName);
		moneyTotal = (TextView) findViewById(R.id.delivery_order_money_total);
		moneyserver = (TextView) findViewById(R.id.delivery_order_server_money);
		moneyActual = (TextView) findViewById(R.id.delivery_order_money_actual);
		markis = (TextView) findViewById(R.id.delivery_order_markis);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		markis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clerkDialog is built at the end of initView, so it already exists by the time
				// any click can arrive.
				clerkDialog.show();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit replaces a missing clerk with an empty ClerkInfoBean, so it always
				// reaches the listener. Print, below, shows a toast instead.
				if (clerkInfoBean == null) {
					clerkInfoBean = new ClerkInfoBean();
				}
				if (onDeliveryPrintListener != null) {
					onDeliveryPrintListener.OnDeliveryPrint(orderInfo,
							clerkInfoBean);
				}
			}
		});

		printBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clerkInfoBean == null) {
					UIHelper.ToastMessageCenter(context,
							R.string.delivery_null_markis_tip);
				} else {
					if (onDeliveryPrintListener != null) {
						onDeliveryPrintListener.OnDeliveryPrint(orderInfo,
								clerkInfoBean);
					}
				}
			}
		});

		clerkListView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.clerkinfo_listview, null);
		adapter = new ClerkListAdapter(context,
				R.layout.clerkinfo_listview_item);
		clerkListView.setAdapter(adapter);
		clerkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes clerkInfoBeanList, which is the same list the adapter draws
				// from. The pick therefore matches the row that was tapped.
				if (clerkDialog.isShowing()) {
					clerkDialog.dismiss();
				}
				clerkInfoBean = clerkInfoBeanList.get(position);
				markis.setText(clerkInfoBean.getName() + "   "
						+ clerkInfoBean.getPhone());
			}
		});
		// Wraps the clerk ListView in its own MyDialog, titled from a string resource.
		clerkDialog = new MyDialog(context, clerkListView,
				context.getString(R.string.delivery_select_clerk));
	}

	/**
	 * Clerks are fetched only while the list is empty, so a later order reuses the list already
	 * loaded.
	 */
	public void initData(OrderInfoBean orderInfos) {
		this.orderInfo = orderInfos;
		if (clerkInfoBeanList.size() <= 0) {
			loadClerksList();
		}
		updateContentView();
	}

	public void updateContentView() {
		// An order with an outsell deliver id above 0 already has a clerk assigned. A bean is
		// rebuilt from the order's fields so that print accepts it. The loader keeps it because
		// the loader only fills a null selection.
		if (orderInfo.getOutsellDeliverId() > 0) {
			clerkInfoBean = new ClerkInfoBean();
			clerkInfoBean.setId(orderInfo.getOutsellDeliverId());
			clerkInfoBean.setName(orderInfo.getOutsellDeliverName());
			clerkInfoBean.setPhone(orderInfo.getOutsellDeliverPhone());
			markis.setText(clerkInfoBean.getName() + "   "
					+ clerkInfoBean.getPhone());
		}
		title.setText(orderInfo.getTakeoutNumber());

		moneyTotal.setText(String.format(
				context.getString(R.string.price_format),
				String.valueOf(orderInfo.getPayment())));
		moneyserver.setText(String.format(
				context.getString(R.string.price_format),
				String.valueOf(orderInfo.getServicePrice())));
		// The actual amount is payment plus service price. For example, a payment of 20 and a
		// service price of 3 give 23, which is then passed through price_format.
		moneyActual.setText(String.format(
				context.getString(R.string.price_format), String.valueOf(orderInfo.getPayment()
						.add(orderInfo.getServicePrice()))));
	}

	private void loadClerksList() {
		// A Handler made with no arguments binds to the calling thread's Looper. handleMessage
		// therefore runs on the thread that called initData, and it touches views from there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ResultInfoBean result = (ResultInfoBean) msg.obj;
				if (result.isSuccess()) {
					// The field is reassigned rather than filled in place. This works because the
					// adapter reads the outer field on every call.
					clerkInfoBeanList = DataUtil.parseClerkInfoBean(result
							.getValue());
					adapter.notifyDataSetChanged();
					if (clerkInfoBeanList != null && clerkInfoBeanList.size() > 0) {
						// The first clerk is taken as a default only when nothing is selected yet.
						// This keeps an order's assigned clerk or a pick the user already made.
						if(clerkInfoBean == null) {
							clerkInfoBean = clerkInfoBeanList.get(0);
							markis.setText(clerkInfoBean.getName() + "   "
									+ clerkInfoBean.getPhone());
						}
					} else {
						// A successful reply with no clerks shows the same tip that print uses
						// when no clerk is chosen.
						UIHelper.ToastMessageCenter(context,
								R.string.delivery_null_markis_tip);
					}
				} else {

					UIHelper.ToastMessage(ac, result.getMessage());
				}

			}
		};
		DataUtil.findDeliveryMarkis(ac, handler);
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	public static interface OnConfirmListener {
		public void OnConfirm(int i, ClerkInfoBean clerkInfoBean);
	}

	/**
	 * Reads clerkInfoBeanList from the enclosing dialog instead of keeping its own copy. Swapping
	 * the field and calling notifyDataSetChanged is enough to refresh it.
	 */
	class ClerkListAdapter extends BaseAdapter {

		private int resource;
		private Context context;

		public ClerkListAdapter(Context context, int resource) {
			this.resource = resource;
			this.context = context;
		}

		@Override
		public int getCount() {

			// The null guard covers the parser returning null, which leaves the list with no rows.
			return clerkInfoBeanList == null ? 0 : clerkInfoBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ItemView iv;
			// Inflated rows are reused with their looked-up TextViews kept in the tag, so
			// findViewById runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resource,
						null);
				iv = new ItemView();
				iv.name = (TextView) convertView
						.findViewById(R.id.clerk_item_name);
				iv.phone = (TextView) convertView
						.findViewById(R.id.clerk_item_phone);
				convertView.setTag(iv);
			} else {
				iv = (ItemView) convertView.getTag();
			}
			ClerkInfoBean clerkInfo = clerkInfoBeanList.get(position);
			iv.name.setText(clerkInfo.getName());
			iv.phone.setText(clerkInfo.getPhone());
			return convertView;
		}
	}

	/**
	 * Row holder stored as the tag of each clerk row.
	 */
	class ItemView {
		TextView name, phone;
	}

	public OnDeliveryPrintListener getOnDeliveryPrintListener() {
		return onDeliveryPrintListener;
	}

	public void setOnDeliveryPrintListener(
			OnDeliveryPrintListener onDeliveryPrintListener) {
		this.onDeliveryPrintListener = onDeliveryPrintListener;
	}

	public OnConfirmListener getOnConfirmListener() {
		return onConfirmListener;
	}

	/**
	 * Receives the order together with the selected clerk from both the submit and the print
	 * buttons.
	 */
	public static interface OnDeliveryPrintListener {
		public void OnDeliveryPrint(OrderInfoBean orderInfo,
				ClerkInfoBean clerkInfoBean);
	}

}
