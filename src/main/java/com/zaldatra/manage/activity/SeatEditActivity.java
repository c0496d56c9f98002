/*
 * Screen for adding one seat, adding a numbered range of seats in one request, or editing an
 * existing seat passed in as the "seat_info" extra. onCreate starts loading the area list into the
 * spinner and fills the form, either from the given seat or from a new bean with status on. It
 * opens in single-add mode. On submit, submitDate checks the fields and copies them into seatInfo;
 * in batch mode it also builds a SeatinfoBatBean. One of three DataUtil calls then sends the data
 * as JSON, and a Handler reports the ResultInfoBean. Any success sets the operated flag, which
 * becomes the activity result when the user goes back.
 */
package com.zaldatra.manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.SeatCategoryBean;
import com.zaldatra.manage.bean.SeatInfoBean;
import com.zaldatra.manage.bean.SeatinfoBatBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;

import java.math.BigDecimal;
import java.util.List;

public class SeatEditActivity extends BaseActivity{

    /**
     * Seat being edited; filled from the intent extra, or created in initData when absent, so
     * later code can assume it is non-null.
     */
    private SeatInfoBean seatInfo;
    /**
     * Becomes true after any successful submit; onBackPressed turns it into RESULT_OK so the
     * caller knows to refresh.
     */
    private boolean operated=false;
    /**
     * Toggled only through setBatchAdd; it affects submission only when isUpdate is false.
     */
    private boolean isBatchAdd=false;
    private boolean isUpdate=false;

    private EditText maxPeopleCount,serviceCousume,order,seatName,batchOrderStart,batchOrderEnd,batchNameSuffix;
    private TextView title,batchAddBtn,seatNameTip;
    private View back;
    private CheckBox seatStatuCbox;

    private Button submitBtn;
    private Spinner categorySpi;
    private List<SeatCategoryBean> categoryInfoBeans;
    /**
     * Spinner position to preselect for new seats; defaults to 0 when the extra is missing.
     */
    private int selectedCategoryIndex;

    private LinearLayout batchBodyLay,batchHeadLay;

    private LoadingTipDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seat_edit_view);
        seatInfo= (SeatInfoBean) getIntent().getSerializableExtra("seat_info");
        selectedCategoryIndex=getIntent().getIntExtra("seat_category_selected_index",0);
        dialog = new LoadingTipDialog(this,getString(R.string.loading));
        initView();
        initListener();
        // Forces single-add labels and hides the batch rows before initData decides whether the
        // batch toggle is offered.
        setBatchAdd(false);
        initData();
    }

    /**
     * In batch mode the name field is reused as the name prefix, and the suffix and number-range
     * rows are shown; single mode hides them again.
     */
    public void setBatchAdd(boolean isBatchAdd){
        this.isBatchAdd=isBatchAdd;
        if(isBatchAdd){
            batchAddBtn.setText("逐个新增");
            seatNameTip.setText("名称前缀");
            batchHeadLay.setVisibility(View.VISIBLE);
            batchBodyLay.setVisibility(View.VISIBLE);
        }else{
            batchAddBtn.setText("批量新增");
            seatNameTip.setText("*名称");
            batchHeadLay.setVisibility(View.GONE);
            batchBodyLay.setVisibility(View.GONE);
        }
    }

    /**
     * The area request is started first; the spinner is filled later, when its Handler runs.
     */
    private void initData() {
        loadCategoryInfo();
        if(seatInfo==null){
            seatInfo=new SeatInfoBean();
            title.setText("新增营业位");
            batchAddBtn.setVisibility(View.VISIBLE);
            isUpdate=false;
            // New seats default to active, and people count starts blank, so the user must type a
            // value above 0 before submit passes.
            seatInfo.setStatus(true);
            maxPeopleCount.setText("");
        }else{
            title.setText("修改营业位");
            batchAddBtn.setVisibility(View.GONE);
            isUpdate=true;
            maxPeopleCount.setText(""+seatInfo.getMaxPeopleCount());
        }
        // Order and service fee are shown through string concatenation, so a new bean shows its
        // default values.
        seatName.setText(seatInfo.getName());
        order.setText(""+seatInfo.getOrder());
        serviceCousume.setText(""+seatInfo.getAddConsume100());
        seatStatuCbox.setChecked(seatInfo.isStatus());
    }


    /**
     * NumberFormatException from parseInt or BigDecimal is not caught here; it reaches the submit
     * click listener, which shows a toast.
     */
    private void submitDate(){
        if(seatInfo==null)seatInfo=new SeatInfoBean();
        SeatCategoryBean categoryInfo= (SeatCategoryBean) categorySpi.getSelectedItem();
        // A selected area with a positive id is required; otherwise only the toast at the bottom
        // of this method is shown.
        if(categoryInfo!=null&&categoryInfo.getId()>0){
            seatInfo.setName(seatName.getText().toString());
            seatInfo.setCategoryId(categoryInfo.getId());
            seatInfo.setCategoryName(categoryInfo.getName());
            // An empty name is allowed in batch mode because there it is just a prefix; the batch
            // branch instead requires prefix or suffix.
            if(!isBatchAdd&&seatName.getText().toString().equals("")){
                UIHelper.ToastMessageCenter(ac,"营业位名称不能为空");
                return;
            }

            // Blank becomes 0 and is then rejected below; "abc" throws NumberFormatException
            // instead.
            seatInfo.setMaxPeopleCount(maxPeopleCount.getText().toString().equals("")?0:Integer.parseInt(maxPeopleCount.getText().toString()));
            if(seatInfo.getMaxPeopleCount()<=0){
                UIHelper.ToastMessageCenter(ac,"容纳人数应该大于0");
                return;
            }
            seatInfo.setOrder(order.getText().toString().equals("")?0:Integer.parseInt(order.getText().toString()));
            // A blank service fee is sent as BigDecimal zero rather than failing to parse.
            seatInfo.setAddConsume100(new BigDecimal(serviceCousume.getText().toString().equals("")?"0":serviceCousume.getText().toString()));
            seatInfo.setStatus(seatStatuCbox.isChecked());

            SeatinfoBatBean s=new SeatinfoBatBean();
            // The batch path is taken only for new seats; in edit mode the toggle button is
            // hidden.
            if(!isUpdate&&isBatchAdd){//批量新增
                int start=batchOrderStart.getText().toString().equals("")?0:Integer.parseInt(batchOrderStart.getText().toString());
                int end=batchOrderEnd.getText().toString().equals("")?0:Integer.parseInt(batchOrderEnd.getText().toString());
                String prefix=seatInfo.getName();
                String suffix=batchNameSuffix.getText().toString();
                if(prefix.equals("")&&suffix.equals("")){
                    UIHelper.ToastMessageCenter(ac,"名称前缀和后缀至少有一样不能为空");
                    return;
                }
                // Example: start 1 and end 10 pass; a blank or 0 start fails here; 5 to 3 fails at
                // the next check; start equal to end is accepted.
                if(start<=0||end<=0){
                    UIHelper.ToastMessageCenter(ac,"数字范围应该大于0");
                    return;
                }
                if(start>end){
                    UIHelper.ToastMessageCenter(ac,"数字范围不正确，前面数字应该小于后面数字");
                    return;
                }
                s.setPrefix(prefix);
                s.setSuffix(suffix);
                s.setStart(start);
                s.setEnd(end);

                // Copies the other seat fields into the batch bean. Name is set to empty, so the
                // prefix, suffix and range are what the request carries for naming.
                s.setId(seatInfo.getId());
                s.setName("");
                s.setBusinessId(seatInfo.getBusinessId());
                s.setStoreId(seatInfo.getStoreId());
                s.setCategoryId(seatInfo.getCategoryId());
                s.setCategoryName(seatInfo.getCategoryName());
                s.setAddConsume100(seatInfo.getAddConsume100());
                s.setMinConsume(seatInfo.getMinConsume());
                s.setAddConsume(seatInfo.getAddConsume());
                s.setOrder(seatInfo.getOrder());
                s.setStatus(seatInfo.isStatus());

                s.setMaxPeopleCount(seatInfo.getMaxPeopleCount());//最大容纳人数
                s.setOrderStatus(seatInfo.getOrderStatus());
                s.setSeat_use_statu(seatInfo.getSeat_use_statu());
                s.setDescribe(seatInfo.getDescribe());
                s.setEnvironmentType(seatInfo.getEnvironmentType());
            }
            dialog.setContentText("数据提交中...");
            dialog.show();
            // Created on the UI thread, so handleMessage runs there. It closes the dialog and
            // reads msg.obj as the ResultInfoBean.
            Handler handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(dialog.isShowing())dialog.dismiss();
                    ResultInfoBean result= (ResultInfoBean) msg.obj;
                    // Each success path only sets operated and shows a toast; the screen stays
                    // open until the user goes back.
                    if(result.isSuccess()){
                        if(isUpdate){
                            operated=true;
                            UIHelper.ToastMessageCenter(ac,"修改成功");
                        }else if(isBatchAdd){
                            operated=true;
                            UIHelper.ToastMessageCenter(ac,"批量新增成功");
                        }else{
                            operated=true;
                            UIHelper.ToastMessageCenter(ac,"新增成功");
                        }
                    }else{
                        UIHelper.ToastMessageCenter(ac,result.getMessage());
                    }
                }
            };
            // Edits send seatInfo to updateSeat; batch adds send the batch bean; single adds send
            // seatInfo to newSeat.
            if(isUpdate){//修改
                DataUtil.updateSeat(ac,handler,new Gson().toJson(seatInfo));
            }else{
                if(isBatchAdd){//批量新增
                    DataUtil.newSeatBatch(ac,handler,new Gson().toJson(s));
                }else{
                    DataUtil.newSeat(ac,handler,new Gson().toJson(seatInfo));
                }
            }
        }else{
            UIHelper.ToastMessageCenter(ac,"所在区域不能为空");
        }
    }

    @Override
    public void onBackPressed() {
        // Returns OK only if some submit succeeded during this visit.
        setResult(operated?RESULT_OK:RESULT_CANCELED);
        finish();
    }

    /**
     * Fetches all areas and parses the result value as a JSON list of SeatCategoryBean using a
     * TypeToken for the generic type.
     */
    private void loadCategoryInfo() {
        dialog.setContentText("数据加载中...");
        dialog.show();
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(dialog.isShowing())dialog.dismiss();
                ResultInfoBean resultInfo= (ResultInfoBean) msg.obj;
                // The loading dialog is closed first; if the screen is closing, the views are not
                // touched.
                if(isFinishing())return;
                if(resultInfo.isSuccess()){
                    categoryInfoBeans=new Gson().fromJson(resultInfo.getValue(),
                            new TypeToken<List<SeatCategoryBean>>() {}.getType());
                    initCategoryData();
                }else{
                    UIHelper.ToastMessageCenter(ac,resultInfo.getMessage());
                }
                if(dialog.isShowing())dialog.dismiss();
            }
        };
        DataUtil.getAllArea(ac,handler);
    }

    /**
     * New seats (null or non-positive category id) use the intent index only when it is in range;
     * for example, index 3 with two areas leaves the default selection. Existing seats select the
     * area whose id matches, and the selection is left alone if none matches.
     */
    private void initCategoryData() {
        categorySpi.setAdapter(getArrayAdapter(categoryInfoBeans));
        if(seatInfo==null||seatInfo.getCategoryId()<=0){//新增
            if(selectedCategoryIndex>=0&&selectedCategoryIndex<categoryInfoBeans.size())categorySpi.setSelection(selectedCategoryIndex);
        }else{
            for(int i=0;i<categoryInfoBeans.size();i++){
                if(categoryInfoBeans.get(i).getId()==seatInfo.getCategoryId()){
                    categorySpi.setSelection(i);
                    break;
                }
            }
        }
    }
    /**
     * Must run before setBatchAdd and initData, which write to these views.
     */
    private void initView() {
        back=findViewById(R.id.common_title_back);
        title= (TextView) findViewById(R.id.common_title_name);
        seatNameTip= (TextView) findViewById(R.id.edit_seat_batch_add_name_tip);
        seatName= (EditText) findViewById(R.id.edit_seat_name);
        categorySpi= (Spinner) findViewById(R.id.edit_seat_categorySpi);
        maxPeopleCount= (EditText) findViewById(R.id.edit_seat_max_people_count);
        serviceCousume= (EditText) findViewById(R.id.edit_seat_add_consume);
        seatStatuCbox= (CheckBox) findViewById(R.id.edit_seat_status);
        order= (EditText) findViewById(R.id.edit_seat_order);

        batchAddBtn= (TextView) findViewById(R.id.edit_seat_batch_add_btn);
        batchBodyLay= (LinearLayout) findViewById(R.id.edit_seat_batch_add_body);
        batchHeadLay= (LinearLayout) findViewById(R.id.edit_seat_batch_add_head);
        batchOrderStart= (EditText) findViewById(R.id.edit_seat_batch_order_start);
        batchOrderEnd= (EditText) findViewById(R.id.edit_seat_batch_order_end);
        batchNameSuffix= (EditText) findViewById(R.id.edit_seat_batch_add_name_suffix);
        submitBtn= (Button) findViewById(R.id.edit_seat_submit);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches bad number input from any parse in submitDate and turns it into one
                // toast.
                try {
                    submitDate();
                } catch (NumberFormatException e) {
                    UIHelper.ToastMessageCenter(ac,"请输入正确的数字");
                }
            }
        });
        batchAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between single and batch mode, swapping labels and row visibility.
                setBatchAdd(!isBatchAdd);

            }
        });
    }
}
