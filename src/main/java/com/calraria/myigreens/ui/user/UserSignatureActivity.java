/*
 * Edits the user's signature with a length limit and saves it on its own through the member-update
 * API, sending a change set that contains only the signature. The caller opens it with
 * startForResult, passing the current text in EXTRA_SIGNATURE_CONTENT. On success the trimmed text
 * is stored in the local UserProfileManager and returned to the caller under the same extra with
 * RESULT_OK.
 */
package com.calraria.myigreens.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.InputLengthControler;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.model.user.UserProfile;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;

/**
 * 会员签名
 */
public class UserSignatureActivity extends BaseNavActivity {

    public static final String EXTRA_SIGNATURE_CONTENT = "EXTRA_SIGNATURE_CONTENT";

    private EditText edContent;
    private TextView edContentLengthTips;

    /**
     * Limit passed to InputLengthControler, together with the format strings for the hint and the
     * count-over-limit tip shown in edContentLengthTips.
     */
    private final int max_length = 20;
    private String mOldContent;
    private final UserProfile changedUserProfile = new UserProfile();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOldContent = getIntent().getStringExtra(EXTRA_SIGNATURE_CONTENT);
        setContentView(R.layout.activity_user_signature);
        initView();
        new InputLengthControler(max_length, "最多个%s字", "%s/%s").config(edContent, edContentLengthTips);
        edContent.setText(mOldContent);
        // Posted so that it runs after the prefilled text is laid out, placing the caret at the
        // end; an empty field is skipped.
        edContent.post(new Runnable() {
            @Override
            public void run() {
                Editable ed = edContent.getText();
                if(ed != null && ed.length() > 0){
                    edContent.setSelection(ed.length());
                }
            }
        });
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("个人签名");
        nav.addFromLeft(NavItems.back);
        nav.addFromRight(NavItems.save);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.save.getId()) {
            submitUserProfile();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static void startForResult(Activity context, String oldContent, int requestCode){
        Intent intent = new Intent(context, UserSignatureActivity.class);
        // When oldContent is null the extra is left out, so onCreate reads null and the field
        // starts empty.
        if(oldContent != null){
            intent.putExtra(EXTRA_SIGNATURE_CONTENT, oldContent);
        }
        context.startActivityForResult(intent, requestCode);
    }

    private void initView() {
        edContent = (EditText) findViewById(R.id.ed_content);
        edContentLengthTips = (TextView) findViewById(R.id.ed_content_length_tips);
    }

    private void submitUserProfile(){
        String content = edContent.getText().toString();
        // The text is trimmed before saving and is also passed to enqueue as the request tag, so
        // the callback receives exactly the value that was sent.
        content = content.trim();
        changedUserProfile.setSignature(content);
        getDialogHelper().showProgressDialog();
        API.updateMember(getLoginUserId(), changedUserProfile).enqueue(content, new ResultCallback<BaseResult>() {
            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
                getDialogHelper().dismissProgressDialog();
            }

            @Override
            public void onResult(BaseResult baseResult, Object reqId) {
                if(baseResult == null || !baseResult.isSuccess()){
                    toastInvalideResult(getBaseActivity());
                }else{
                    toast("保存成功");
                    // reqId is the trimmed content given to enqueue; it goes both to the local
                    // profile and into the result intent read by
                    // UserProfileActivity.onActivityResult.
                    final String content = reqId.toString();
                    UserProfileManager.getInstance(getBaseActivity()).setSignature(content);//本地保存个人签名
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SIGNATURE_CONTENT, content);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
                toastInvalideResult(getBaseActivity());
            }
        });
    }
}
