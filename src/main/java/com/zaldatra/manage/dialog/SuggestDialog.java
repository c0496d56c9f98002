/*
 * Collects a feedback text and a phone number, checks both, and passes them to a listener on
 * confirm. A failed check shows a toast and leaves the dialog open, and only input that passes
 * both checks dismisses it.
 */
package com.zaldatra.manage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zaldatra.manage.R;
import com.zaldatra.manage.util.StringUtils;
import com.zaldatra.manage.util.UIHelper;

public class SuggestDialog extends MyDialog{

    private EditText suggest_content;
    private EditText phoneNumber;

    private SuggestResultListener suggestResultListener;

    public SuggestDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.suggest_view,null),"反馈建议");

        initView();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = suggest_content.getText().toString();
                String phone = phoneNumber.getText().toString();

                // The content must have at least five characters after trimming, so "  abc  " is
                // rejected. The untrimmed text is what gets passed on.
                if(StringUtils.isEmpty(content) || content.trim().length() < 5){
                    UIHelper.ToastMessageCenter(context,"请输入完整反馈信息");
                    return;
                }

                // Only emptiness is checked here, and the phone text is passed on exactly as
                // typed.
                if(StringUtils.isEmpty(phone)){
                    UIHelper.ToastMessageCenter(context,"请留下手机号码,以便我们回复您");
                    return;
                }

                // Dismissal comes after both checks, so rejected input leaves the dialog open for
                // correction.
                dismiss();

                if(suggestResultListener != null){
                    suggestResultListener.suggest(content,phone);
                }

            }
        });

    }

    private void initView(){
        suggest_content = (EditText)findViewById(R.id.suggest_content);
        phoneNumber = (EditText)findViewById(R.id.suggest_phoneNumber);
    }

    public void setSuggestResultListener(SuggestResultListener suggestResultListener) {
        this.suggestResultListener = suggestResultListener;
    }

    public interface SuggestResultListener{
        void suggest(String content,String phone);
    }
}
