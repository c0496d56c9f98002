/*
 * Account screen offering password change, user switch and exit. Password change runs through a
 * dialog whose callback calls modifyUserPassword, which sends the change and, on success, stores
 * the new password in the saved login info. Switch and exit both remove the store's push tag, mark
 * the app offline and finish with RESULT_OK and a "user_operate" code (4097 for switch, 4098 for
 * exit) for the caller to act on. Only switch also clears the saved password and signs off
 * analytics, and exit first asks for confirmation.
 */
package com.zaldatra.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.dialog.LoadingTipDialog;
import com.zaldatra.manage.dialog.ModifyPasswordDialog;
import com.zaldatra.manage.dialog.MyDialog;
import com.zaldatra.manage.util.DataUtil;
import com.zaldatra.manage.util.UIHelper;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class SettingUserActivity extends BaseActivity {


    /**
     * Row views for the three account actions, bound in initView.
     */
    private View modifyPassword,changeUser,exit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_message_view);
        ((TextView)findViewById(R.id.common_title_name)).setText("账号管理");
        initView();
    }

    private void initView() {
        modifyPassword=findViewById(R.id.setting_modify_password);
        changeUser=findViewById(R.id.setting_change_user);
        exit=findViewById(R.id.setting_exit);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        modifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordDialog modifyPasswordDialog=new ModifyPasswordDialog(SettingUserActivity.this);
                modifyPasswordDialog.show();
                // The dialog hands the entered old and new passwords to modifyUserPassword.
                modifyPasswordDialog.setOnModifyListener(new ModifyPasswordDialog.OnModifyListener() {
                    @Override
                    public void onModifyPassWord(final String oldPass, final String newPass) {
                        modifyUserPassword(oldPass,newPass);
                    }
                });
            }
        });
        changeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The push tag has the form "store-<businessId>-<storeId>" and is skipped when the
                // user has no store info.
                if(ac.getUserinfo().getStoreInfo()!=null){
                    XGPushManager.deleteTag(SettingUserActivity.this,"store-"+ac.getUserinfo().getStoreInfo().getBusinessId()+"-"+ ac.getUserinfo().getStoreInfo().getId());
                }
                Intent intent=new Intent();
                // The result intent is set before finish so the caller receives this code.
                intent.putExtra("user_operate",4097);
                setResult(RESULT_OK,intent);
                // Unlike exit, switching user also clears the stored password and signs off the
                // analytics profile.
                ac.changeUserRemovePassword();
                ac.setOnline(false);
                MobclickAgent.onProfileSignOff();
                finish();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is changed unless the user confirms in this dialog.
                MyDialog dialog = new MyDialog(SettingUserActivity.this, "退出后将无法正常营业接单\n请慎重考虑是否退出?", "郑重提醒");
                dialog.setTextColor(getResources().getColor(R.color.red_light));
                dialog.setOnConfirmListener(new MyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(View contentView) {
                        if(ac.getUserinfo().getStoreInfo()!=null){
                            XGPushManager.deleteTag(SettingUserActivity.this,"store-"+ac.getUserinfo().getStoreInfo().getBusinessId()+"-"+ ac.getUserinfo().getStoreInfo().getId());
                        }
                        Intent intent=new Intent();
                        intent.putExtra("user_operate",4098);
                        setResult(RESULT_OK,intent);
                        // Exit keeps the saved password; it only goes offline and returns code
                        // 4098.
                        ac.setOnline(false);
                        finish();
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * The Handler runs on the UI thread, closes the progress dialog and reads msg.obj as the
     * ResultInfoBean. On failure it shows the server message.
     */
    private void modifyUserPassword(String oldPass, final String newPass) {
        final LoadingTipDialog tipDialog=new LoadingTipDialog(this,"密码修改中...");
        tipDialog.show();
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(tipDialog.isShowing())tipDialog.dismiss();
                ResultInfoBean result= (ResultInfoBean) msg.obj;
                if(result.isSuccess()){
                    //修改本地密码
                    ac.getUserinfo().setPassword(newPass);
                    // Saves the updated user info so the stored login info carries the new
                    // password.
                    ac.saveLoginInfo(ac.getUserinfo());
                    UIHelper.ToastMessageCenter(ac,"修改密码成功");
                }else{
                    UIHelper.ToastMessageCenter(ac,result.getMessage());
                }
            }
        };
        DataUtil.modifyPassword(ac,handler,oldPass,newPass);
    }


}
