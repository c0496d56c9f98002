/*
 * Shows one customer's details in an editable form and copies the edited values back for saving.
 * getInstance packs the customer into the arguments, and onCreateView reads it back, binds the
 * widgets, wires the listeners and fills them through refreshView. The birthday is held both as
 * text and in mYear/mMonth/mDay, which setDateTime updates and the date dialog reads. An auto
 * button asks DataUtil for a member card number and fills it in when the reply arrives. submit
 * writes the form into a given bean and returns false with a toast at the first check that fails.
 */
package com.zaldatra.manage.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.BaseActivity;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.util.Calendar;

public class CustomEditFragment extends Fragment {

    private EditText membersCard;
    private View membersCardBtn;
    private EditText markName;
    private TextView birthday;
    private EditText phone;
    private EditText describe;
    private RadioButton sex_man, sex_female;
    private Spinner typeSpi;

    private AppContext ac;

    /**
     * The key "customer_info" must match the one read in onCreateView, and the bean goes into the
     * Bundle as a Serializable.
     */
    public static CustomEditFragment getInstance(CustomInfoBean customInfoBean) {
        CustomEditFragment fragment = new CustomEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer_info", customInfoBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.custom_edit_view, null);
        ac = (AppContext) getActivity().getApplication();
        CustomInfoBean customInfoBean = (CustomInfoBean) getArguments().getSerializable("customer_info");
        // initView must run first because initListener and refreshView use the fields it sets.
        // initListener also gives the spinner its adapter before refreshView selects an entry.
        initView(view);
        initListener();
        refreshView(customInfoBean);
        return view;
    }

    private void refreshView(CustomInfoBean customInfoBean) {
        // Shows the mark name, and falls back to the plain name when the mark name is null or
        // empty.
        markName.setText(((customInfoBean.getMarkName() != null) && (!customInfoBean.getMarkName().equals(""))) ? customInfoBean.getMarkName() : customInfoBean.getName());
        membersCard.setText(customInfoBean.getMembersCard());
        phone.setText(customInfoBean.getPhone());
        if (customInfoBean.getBirthday() != null) {
            // A birthday with three dash-separated numeric parts, year-month-day, reaches
            // setDateTime with the month lowered by one. Any other shape, or no birthday at all,
            // falls back to today's date.
            String[] strs = customInfoBean.getBirthday().split("-");
            if (strs.length == 3) {
                // stored month is 1-based, setDateTime expects it 0-based
                setDateTime(Integer.parseInt(strs[0]), Integer.parseInt(strs[1]) - 1, Integer.parseInt(strs[2]));
            }else {
                setDateTime(0, 0, 0);
            }
        }else {
            setDateTime(0, 0, 0);
        }
        // Type n is shown at spinner index n-1, so type 3 selects index 2, and any value below 1
        // selects the first entry. submit maps the chosen label back to a type from 1 to 4.
        typeSpi.setSelection(customInfoBean.getType() < 1 ? 0 : customInfoBean.getType() - 1);
        // Only sex 2 checks the female button; every other value, including 0, checks male.
        if (customInfoBean.getSex() == 2) {
            sex_female.setChecked(true);
        }else {
            sex_man.setChecked(true);
        }
        describe.setText(customInfoBean.getDescribe());
    }

    private void initView(View view) {
        membersCard = (EditText) view.findViewById(R.id.add_customer_membersCard);
        membersCardBtn = view.findViewById(R.id.add_customer_membersCard_creat_auto_btn);
        markName = (EditText) view.findViewById(R.id.add_customer_markName);
        birthday = (TextView) view.findViewById(R.id.add_customer_birthday);
        phone = (EditText) view.findViewById(R.id.add_customer_phone);
        describe = (EditText) view.findViewById(R.id.add_customer_describe);
        sex_man = (RadioButton) view.findViewById(R.id.add_customer_sex_man);
        sex_female = (RadioButton) view.findViewById(R.id.add_customer_sex_female);
        typeSpi = (Spinner) view.findViewById(R.id.add_customer_type);
    }

    private void initListener() {
        typeSpi.setAdapter(((BaseActivity)getActivity()).getArrayAdapter(getResources().getStringArray(R.array.customer_type)));
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMonth is stored 1-based, so one is taken off to give the 0-based month the
                // dialog expects.
                datePickerDialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth-1, mDay);
                datePickerDialog.show();
            }
        });
        membersCardBtn.setVisibility(View.VISIBLE);
        membersCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the reply arrives, so repeated taps cannot start
                // overlapping requests.
                membersCardBtn.setEnabled(false);
                // The Handler is created on the click's thread, so handleMessage runs on that
                // thread and may touch the views.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // Replies that arrive after the fragment has left its activity are
                        // dropped.
                        if (getActivity() == null) return;
                        membersCardBtn.setEnabled(true);
                        ResultInfoBean result = (ResultInfoBean) msg.obj;
                        if (result.isSuccess()) {
                            String text = result.getValue();
                            // An empty value leaves the current card number in place.
                            if (!text.equals("")) {
                                membersCard.setText(text);
                            }
                        }else {
                            UIHelper.ToastMessageCenter(getActivity(), result.getMessage());
                        }
                    }
                };
                DataUtil.getAutoCustomerNumberCar(ac, handler);
            }
        });
    }

    private int mYear, mMonth, mDay;
    private DatePickerDialog datePickerDialog;

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    setDateTime(year, monthOfYear, dayOfMonth);
                }
            };
    /**
     * Three zeros mean no date and are replaced by today's date. monthOfYear is 0-based, as it
     * comes from Calendar and the picker, and it is stored 1-based. For example, (Y, 0, 5) gives
     * mMonth 1 and the text Y-01-05.
     */
    private void setDateTime(int year, int monthOfYear, int dayOfMonth) {
        if (year == 0 && monthOfYear == 0 && dayOfMonth == 0) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }
        this.mYear = year;
        this.mMonth = monthOfYear+1;
        this.mDay = dayOfMonth;
        birthday.setText(new StringBuilder().append(mYear).append("-")
                .append(String.format("%02d", mMonth)).append("-").append(String.format("%02d", mDay)));
    }

    /**
     * All fields are copied into the bean before any check runs, so the bean is changed even when
     * false is returned. The checks run in this order: a card number of exactly six characters, a
     * known type label, a non-empty mark name, a non-empty phone and a chosen sex.
     */
    public boolean submit(CustomInfoBean customInfoBean) {
        if (customInfoBean == null) return false;
        customInfoBean.setMarkName(markName.getText().toString());
        customInfoBean.setMembersCard(membersCard.getText().toString());
        customInfoBean.setPhone(phone.getText().toString());
        customInfoBean.setBirthday(birthday.getText().toString());
        // Sex is written as 2 for female and 1 otherwise, matching the values refreshView reads.
        customInfoBean.setSex(sex_female.isChecked() ? 2 : 1);
        customInfoBean.setPhone(phone.getText().toString());
        customInfoBean.setDescribe(describe.getText().toString());
        if (customInfoBean.getMembersCard().length() != 6) {
            UIHelper.ToastMessageCenter(getActivity(), "会员卡号应该为6位数字");
            return false;
        }
        // The four known labels map to types 1 to 4, the reverse of the index used in refreshView.
        // Any other label is rejected.
        String type = (String) typeSpi.getSelectedItem();
        if (type.equals("普通")) {
            customInfoBean.setType(1);
        }else if (type.equals("VIP")){
            customInfoBean.setType(2);
        }else if (type.equals("银卡")){
            customInfoBean.setType(3);
        }else if (type.equals("金卡")){
            customInfoBean.setType(4);
        }else {
            UIHelper.ToastMessageCenter(getActivity(), "请选择会员等级");
            return false;
        }
        if (customInfoBean.getMarkName().equals("")) {
            UIHelper.ToastMessageCenter(getActivity(), "备注姓名不能为空");
            return false;
        }
        if (customInfoBean.getPhone().equals("")) {
            UIHelper.ToastMessageCenter(getActivity(), "手机号不能为空");
            return false;
        }
        if (!sex_female.isChecked() && !sex_man.isChecked()) {
            UIHelper.ToastMessageCenter(getActivity(), "请选择性别");
            return false;
        }
        return true;
    }
}
