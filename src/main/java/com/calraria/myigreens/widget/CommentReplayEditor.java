/*
 * Inflates a comment input row and exposes its text field and submit button, so callers attach
 * their own behaviour; the class holds no logic of its own.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calraria.myigreens.R;

public class CommentReplayEditor extends LinearLayout {
    private EditText mEdComment;
    private Button btnCommentSubmit;

    public CommentReplayEditor(Context context) {
        super(context);
        init();
    }

    public CommentReplayEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentReplayEditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors run this, so the two getters return the views found in the inflated
     * layout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.temp_comment_replay_editor, this, true);
        mEdComment = (EditText) findViewById(R.id.ed_comment);
        btnCommentSubmit = (Button) findViewById(R.id.btn_comment_submit);
    }

    /**
     * Callers read the typed comment and wire up the submit button through these two getters.
     */
    public EditText getCommentEditText() {
        return mEdComment;
    }

    public Button getCommentSubmitButton() {
        return btnCommentSubmit;
    }
}
