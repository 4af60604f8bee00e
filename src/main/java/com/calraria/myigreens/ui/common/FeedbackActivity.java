/*
 * Feedback form with a Back navigation item, a text box whose length limit is shown by an
 * InputLengthControler, and a submit button. Submitting checks the trimmed text and sends it
 * through API.feedback behind a progress dialog. The screen closes only on a successful result.
 */
package com.calraria.myigreens.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.InputLengthControler;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseNavActivity implements View.OnClickListener {

    private EditText edContent;
    private TextView edContentLengthTips;

    /**
     * Shared by the input length controller and the submit check, so both enforce the same
     * 200-character limit.
     */
    private final int max_length = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();

        // Binds the limit and the two format strings to the edit box and its length-tip view.
        new InputLengthControler(max_length, "最多个%s字", "%s/%s")
                .config(edContent, edContentLengthTips);
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.setTitle("意见反馈");
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if(item.getId() == NavItems.back.getId()){
            finish();
        }
    }

    public static void start(Context context){
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private void initView(){
        edContent = (EditText) findViewById(R.id.ed_content);
        edContentLengthTips = (TextView) findViewById(R.id.ed_content_length_tips);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit(){
        // Trimmed first, so whitespace-only input counts as empty. Length is measured after
        // trimming: 205 characters with 10 trailing spaces become 195 and pass.
        String content = edContent.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            toast("内容不能为空");
        }else if(content.length() > max_length){
            toast("内容不能超过" + max_length);
        }else{
            // The dialog is dismissed in onRequestFinish below.
            getDialogHelper().showProgressDialog();
            API.feedback(getLoginUserId(), content, API.FeedbackType.FEEDBACK)
                    .enqueue(new ResultCallback<BaseResult>() {
                        @Override
                        protected void onRequestFinish(BaseResult result, Object reqId) {
                            getDialogHelper().dismissProgressDialog();
                        }

                        @Override
                        public void onResult(BaseResult baseResult, Object reqId) {
                            // A null or unsuccessful result keeps the screen open so the user can
                            // resend the same text.
                            if(baseResult!= null && baseResult.isSuccess()){
                                toast("提交成功");
                                finish();
                            }else{
                                toastInvalideResult(getBaseActivity());
                            }
                        }

                        @Override
                        public void onFailure(IOException e, Object reqId) {
                            // A network failure shows the same invalid-result message as a
                            // rejected submission.
                            toastInvalideResult(getBaseActivity());
                        }
                    });
        }
    }
}
