/*
 * Shows four text fields for store keywords. They are prefilled from a comma-separated string and
 * returned as a list on confirm. The constructors inflate the layout and gather the fields into an
 * ordered list before filling them, so prefilling depends on initView having run. Confirm closes
 * the dialog and, if a listener is set, hands it every field's text in order.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreKeyWordInputDialog extends MyDialog {

    private EditText word1;
    private EditText word2;
    private EditText word3;
    private EditText word4;

    private List<EditText> editTexts;
    private OnInputConfirmListener onInputConfirmListener;

    public StoreKeyWordInputDialog(Context context,String data){
        // This call runs first so that the fields and the editTexts list exist before initData
        // indexes into them.
        this(context);

        initData(data);
    }

    public void setData(String data){
        initData(data);
    }

    // comma-separated keywords, at most four, one per input field
    private void initData(String data) {
        if(!StringUtils.isEmpty(data)){
            // The limit of 4 keeps the array within the four fields, and any extra commas stay in
            // the last piece: "a,b,c,d,e" puts "d,e" in the fourth field. Fields past the last
            // piece keep their current text, so setData does not clear them.
            String[] values = data.split(",",4);
            for (int i=0;i<values.length;i++){
                editTexts.get(i).setText(values[i]);
            }
        }
    }

    public StoreKeyWordInputDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.store_keyword_input_view,null),"编辑关键词");
        initView();

        setCanceledOnTouchOutside(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onInputConfirmListener != null) {
                    // The list always has four entries in field order, and empty strings are
                    // included.
                    List<String> values = new ArrayList<String>();
                    values.add(word1.getText().toString());
                    values.add(word2.getText().toString());
                    values.add(word3.getText().toString());
                    values.add(word4.getText().toString());
                    onInputConfirmListener.onConfirm(values);
                }
            }
        });

    }

    private void initView(){
        word1 = (EditText) findViewById(R.id.store_keyword1);
        word2 = (EditText) findViewById(R.id.store_keyword2);
        word3 = (EditText) findViewById(R.id.store_keyword3);
        word4 = (EditText) findViewById(R.id.store_keyword4);

        editTexts = new ArrayList<EditText>();
        editTexts.add(word1);
        editTexts.add(word2);
        editTexts.add(word3);
        editTexts.add(word4);
    }

    public void setOnInputConfirmListener(OnInputConfirmListener onInputConfirmListener) {
        this.onInputConfirmListener = onInputConfirmListener;
    }

    public interface OnInputConfirmListener{
        void onConfirm(List<String> values);
    }

}
