/*
 * Drives a form for creating or editing a panic-buy article. It fills the widgets from an
 * ArticleInfoBean passed in the fragment arguments, or blanks them when there is none. The product
 * comes from a separate chooser activity, the validity date from a date picker, and the chosen
 * stores are tracked by ChooseStoreListAdapter. onSubmit checks the fields in a fixed order and
 * stops at the first failure with a toast and false; only when every check passes does it copy the
 * values into the caller's bean. onCreateView must call initView before initListener, which
 * creates the store adapter that resetView and loadDataSuccess read.
 */
package com.zaldatra.manage.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.adapter.ChooseStoreListAdapter;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.fragmentImp.ArticleEditFragmentImp;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class ArticlePanicBuyFragment extends Fragment implements ArticleEditFragmentImp {

	private TextView a_validity_data;
	private TextView a_produce;
	private TextView produceChoose;
	private EditText a_title;
	private EditText a_price;
	private EditText a_count;
	private EditText a_pre_count;
	private EditText a_pre_day_count;
	private EditText a_rules;
	private EditText a_describe;
	private RadioButton a_type_order;
	private RadioButton a_type_outsell;
	private CheckBox storeChooseAllCbox;
	private ProductInfoBean productInfo;
	private View chooseStoreLay;
	private ListView storeListView;
	private ChooseStoreListAdapter storeAdapter;
	private AppContext ac;
	
	
    private DatePickerDialog datePickerDialog;
    /**
     * mMonth is kept 1-based (January is 1), unlike Calendar and DatePicker, which count months
     * from 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * DatePicker reports a 0-based month, and setDateTime converts it to the 1-based field.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            setDateTime(year, monthOfYear, dayOfMonth);
        }
    };

	/**
	 * The bean is stored under "article_info"; passing null makes onCreateView call resetView
	 * instead of loadDataSuccess.
	 */
	public static ArticlePanicBuyFragment getInstance(ArticleInfoBean articleInfo){
		ArticlePanicBuyFragment mFrag = new ArticlePanicBuyFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("article_info", articleInfo);
		mFrag.setArguments(bundle);
		return mFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.article_edit_panic_buy_view, null);
		ac = (AppContext) getActivity().getApplication();
		ArticleInfoBean articleInfo = (ArticleInfoBean) getArguments()
				.getSerializable("article_info");
		initView(view);
		initListener();
		if(articleInfo == null){
			resetView();
		}else{
			loadDataSuccess(articleInfo);
		}
		return view;
	}

	public void initView(View view) {
		a_title = (EditText) view.findViewById(R.id.edit_article_title);
		a_produce = (TextView) view.findViewById(R.id.edit_article_produce_name);
		produceChoose = (TextView) view.findViewById(R.id.edit_article_produce_choose);
		a_price = (EditText) view.findViewById(R.id.edit_article_produce_price);
		a_count = (EditText) view.findViewById(R.id.edit_article_produce_count);
		a_pre_count = (EditText) view.findViewById(R.id.edit_article_produce_per_count);
		a_pre_day_count = (EditText) view.findViewById(R.id.edit_article_produce_per_day_num);
		a_validity_data = (TextView) view.findViewById(R.id.edit_article_produce_validity_data);
		a_type_order = (RadioButton) view.findViewById(R.id.edit_article_produce_type_order);
		a_type_outsell = (RadioButton) view.findViewById(R.id.edit_article_produce_type_outsell);
		a_describe = (EditText) view.findViewById(R.id.edit_article_describe);
		a_rules = (EditText) view.findViewById(R.id.edit_article_rules);
		storeListView = (ListView) view.findViewById(R.id.edit_article_store_listview);
		storeChooseAllCbox = (CheckBox) view.findViewById(R.id.edit_article_choose_store_all);
		chooseStoreLay = view.findViewById(R.id.edit_article_support_store_lay);
	}
	private void initListener(){
		
		// The adapter starts with an empty selection; resetView or loadDataSuccess replaces it
		// right after onCreateView's call to this method.
		storeAdapter = new ChooseStoreListAdapter(getActivity(), ac.getUserinfo().getStoreList(), new HashSet<Integer>());
		storeListView.setAdapter(storeAdapter);
		UIHelper.setListViewHeightBasedOnChildren(storeListView);
		
		a_validity_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The month goes back to 0-based for the dialog, e.g. stored 3 (March) is passed
				// as 2.
				datePickerDialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth-1, mDay);
				datePickerDialog.show();
			}
		});
		produceChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.startChooseSingleProductActivity(ArticlePanicBuyFragment.this);
			}
		});
		storeChooseAllCbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(storeAdapter != null){
					storeAdapter.onAllCheckChange(storeChooseAllCbox.isChecked());
				}
			}
		});
		storeAdapter.setOnItemClickListener(new ChooseStoreListAdapter.OnItemClickListener() {
			
			@Override
			public void OnItemClick() {
				// Keeps select-all in step with row clicks: it is checked only when the chosen
				// count equals the row count, e.g. 3 of 3 checked, 2 of 3 unchecked.
				storeChooseAllCbox.setChecked(storeAdapter.getCount() == storeAdapter.getChooseStore().size());
			}
		});
	}
	/**
	 * Takes a 0-based month, stores it 1-based in the fields and shows zero-padded year-month-day,
	 * e.g. month 8, day 3 is shown as "-09-03". The parameters shadow the fields.
	 */
	private void setDateTime(int mYear,int mMonth,int mDay) {
        // An all-zero triple means no usable date, which loadDataSuccess passes when the validity
        // can't be parsed; today is used instead.
        if(mYear==0&&mMonth==0&&mDay==0){
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth= c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
        this.mYear=mYear;
        this.mMonth=mMonth+1;
        this.mDay=mDay;
        a_validity_data.setText(new StringBuilder().append(this.mYear)
                .append("-").append(String.format("%02d",this.mMonth)).append("-")
                .append(String.format("%02d",this.mDay)));
    }
	@Override
	public void resetView() {
		productInfo = null;
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Sets the date fields to today so the picker opens there; Calendar's 0-based month is
		// shifted to the 1-based form.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		a_title.setText("");
		a_produce.setText("");
		a_price.setText("");
		a_count.setText("");
		a_pre_count.setText("");
		a_pre_day_count.setText("");
		a_rules.setText("");
		a_describe.setText("");
		a_type_order.setChecked(true);
		a_type_outsell.setChecked(false);
		Set<Integer> chooseStoreIds = new HashSet<Integer>();
		// With exactly one store it is selected automatically, the store section is hidden and
		// select-all is disabled. With no stores, 0 equals 0, so select-all is checked while the
		// section stays visible.
		if(storeAdapter.getCount() == 1){
			chooseStoreIds.add(storeAdapter.getData().get(0).getId());
		}
		chooseStoreLay.setVisibility(storeAdapter.getCount() == 1 ? View.GONE : View.VISIBLE);
		storeChooseAllCbox.setChecked(storeAdapter.getCount() == chooseStoreIds.size());
		storeChooseAllCbox.setEnabled(storeAdapter.getCount() == 1 ? false : true);
		storeAdapter.setChooseStore(chooseStoreIds);
		storeAdapter.notifyDataSetChanged();
	}

	@Override
	public void loadDataSuccess(ArticleInfoBean articleInfo) {
		if(articleInfo != null){
			// Rebuilds the product from the article's produce fields, so onSubmit's price check
			// works without choosing the product again.
			productInfo = new ProductInfoBean();
			productInfo.setId(articleInfo.getProduceId());
			productInfo.setName(articleInfo.getProduceName());
			productInfo.setPrice(articleInfo.getProducePrice().doubleValue());
			
			Set<Integer> chooseStoreIds = articleInfo.getSupportStoreIds();
			if(storeAdapter.getCount() == 1){
				// With a single store, its id is added to the article's support set so that the
				// store always counts as chosen.
				chooseStoreIds.add(storeAdapter.getData().get(0).getId());
			}
			chooseStoreLay.setVisibility(storeAdapter.getCount() == 1 ? View.GONE : View.VISIBLE);
			storeChooseAllCbox.setChecked(storeAdapter.getCount() == chooseStoreIds.size());
			storeChooseAllCbox.setEnabled(storeAdapter.getCount() == 1 ? false : true);
			storeAdapter.setChooseStore(chooseStoreIds);
			storeAdapter.notifyDataSetChanged();
			
			a_title.setText(articleInfo.getTitle());
			a_produce.setText(articleInfo.getProduceName()+"  ￥"+articleInfo.getProducePrice());
			a_price.setText(""+articleInfo.getPanicBuyPrice());
			a_count.setText(""+articleInfo.getTotle());
			// A stored 0 is shown as an empty field, and onSubmit turns an empty field back into
			// 0, so the two convert into each other.
			a_pre_count.setText(articleInfo.getPerPurchaseAmount() == 0 ? "" : ""+articleInfo.getPerPurchaseAmount());
			a_pre_day_count.setText(articleInfo.getPerDayPurchaseAmount() == 0 ? "" : ""+articleInfo.getPerDayPurchaseAmount());
			a_rules.setText(articleInfo.getContent());
			// Rush-buy type 0 selects the order button and 1 selects the outsell button; any other
			// value leaves both unchecked, which onSubmit rejects.
			a_type_order.setChecked(articleInfo.getRushBuyType() == 0);
			a_type_outsell.setChecked(articleInfo.getRushBuyType() == 1);
			int mYear = 0;
			int mMonth = 0;
			int mDay = 0;
			Date date = null;
			try {
				String validity = articleInfo.getValidity();
				// The parser is chosen by the string's length (16 or 10 characters). Any other
				// length, or a ParseException, leaves the parts at zero, and setDateTime then
				// shows today.
				if(validity.length() == 16){
					date = StringUtils.dateFormaterComplete.parse(validity);
				}else if (validity.length() == 10){
					date = StringUtils.dateFormaterDate2.parse(validity);
				}
				if(date != null){
					Calendar calendar = new GregorianCalendar();  
					calendar.setTime(date);  
					mYear = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is 0-based, which is what setDateTime expects.
					mMonth = calendar.get(Calendar.MONTH);
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			setDateTime(mYear, mMonth, mDay);
			a_describe.setText(articleInfo.getDescribe());
		}
	}

	@Override
	public boolean onSubmit(ArticleInfoBean articleInfo) {
		// Checks run in screen order, and the bean is written only after the last one passes.
		String title = a_title.getText().toString();
		if(title.equals("")){
			UIHelper.ToastMessageCenter(getActivity(), "标题不能为空");
			return false;
		}
		if(productInfo == null){
			UIHelper.ToastMessageCenter(getActivity(), "请选择商品");
			return false;
		}
		String priceStr = a_price.getText().toString();
		if(priceStr.equals("")){
			UIHelper.ToastMessageCenter(getActivity(), "抢购价不能为空");
			return false;
		}
		float priceF;
		try {
			priceF = Float.parseFloat(priceStr);
		} catch (NumberFormatException e) {
			// Text that isn't a number gets the same message as an empty price.
			UIHelper.ToastMessageCenter(getActivity(), "抢购价不能为空");
			return false;
		}
		// The panic price may equal the original price but not exceed it, e.g. 12.5 against 10.0
		// is rejected.
		if(priceF > productInfo.getPrice()){
			UIHelper.ToastMessageCenter(getActivity(), "抢购价格不能大于原价！");
			return false;
		}
		String countStr = a_count.getText().toString();
		if(countStr.equals("")){
			UIHelper.ToastMessageCenter(getActivity(), "总量不能为空");
			return false;
		}
		int countI = Integer.parseInt(countStr);
		if(countI <= 0){
			UIHelper.ToastMessageCenter(getActivity(), "总量应该大于0");
			return false;
		}
		String perCountStr = a_pre_count.getText().toString();
		// A blank per-person limit becomes 0 and is written back into the field, so the screen
		// matches what is submitted; the per-day limit below works the same way.
		if(perCountStr.equals("")){
			perCountStr = "0";
			a_pre_count.setText("0");
		}
		int perCountI = Integer.parseInt(perCountStr);
		if(perCountI < 0){
			UIHelper.ToastMessageCenter(getActivity(), "每人限购量应该大于或等于0");
			return false;
		}
		String perDataCountStr = a_pre_day_count.getText().toString();
		if(perDataCountStr.equals("")){
			perDataCountStr = "0";
			a_pre_day_count.setText(perDataCountStr);
		}
		int perDataCountI = Integer.parseInt(perDataCountStr);
		if(perDataCountI < 0){
			UIHelper.ToastMessageCenter(getActivity(), "每日限购量应该大于或等于0");
			return false;
		}
		// The validity is submitted exactly as displayed, in the padded form setDateTime writes.
		String validyData = a_validity_data.getText().toString();
		if(validyData.equals("")){
			UIHelper.ToastMessageCenter(getActivity(), "请选择有效期日期");
			return false;
		}
		if(!a_type_outsell.isChecked() && !a_type_order.isChecked()){
			UIHelper.ToastMessageCenter(getActivity(), "请选择抢购方式");
			return false;
		}
		// At least one store must be chosen.
		if(storeAdapter.getChooseStore().size() <= 0){
			UIHelper.ToastMessageCenter(getActivity(), "请选择支持店铺");
			return false;
		}
		articleInfo.setTitle(title);
		articleInfo.setProduceId(productInfo.getId());
		articleInfo.setProduceName(productInfo.getName());
		articleInfo.setProducePrice(BigDecimal.valueOf(productInfo.getPrice()));
		// The BigDecimal is built from the typed text rather than from priceF, so the digits
		// entered are kept, e.g. "9.90" keeps a scale of 2; priceF is used only for the
		// comparison.
		articleInfo.setPanicBuyPrice(new BigDecimal(priceStr));
		articleInfo.setTotle(countI);
		articleInfo.setPerPurchaseAmount(perCountI);
		articleInfo.setPerDayPurchaseAmount(perDataCountI);
		articleInfo.setValidity(validyData);
		// Type 0 is sent when the order button is checked; otherwise 1, since the check above
		// guarantees one button is checked.
		articleInfo.setRushBuyType(a_type_order.isChecked() ? 0 : 1);
		articleInfo.setDescribe(a_describe.getText().toString());
		articleInfo.setContent(a_rules.getText().toString());
		articleInfo.setSupportStore(storeAdapter.getChooseStoreStr());
		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful product choice is handled; a null extra keeps the previous product and
		// label.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case UIHelper.REQUEST_CHOOSE_PRODUCT:
				ProductInfoBean productInfo = (ProductInfoBean) data.getSerializableExtra("product_info");
				if(productInfo != null){
					a_produce.setText(productInfo.getName()+"  ￥"+productInfo.getPrice());
					this.productInfo = productInfo;
				}
				break;

			default:
				break;
			}
		}
	}
}
