/*
 * Lets a logged-in user rate a service on three rows of five stars, add optional text and post it
 * as a comment. Each star click in onClick redraws its row and records that row's value in score,
 * score2 or score3. The toolbar action refuses to send until all three have a value. It then
 * builds an UploadRequest with the user id, serviceId, the three scores and the text as title. The
 * screen closes only when the server's reply carries a comment whose title equals the current text
 * in the edit box.
 */
package com.calbelio.app.ui.view;

import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.SRecomendCommitTypeResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 服务点评界面
 */
@EActivity(R.layout.activity_service_recomend)
public class Service_Recomend_Activity extends BaseToolbarActivity implements View.OnClickListener {

    // 未评分时为空，点击评分星后设为 "1"-"5"
    private String score = "";
    /**
     * score2 and score3 follow the same rule as score, for the second row (ids 21–25) and the
     * third row (ids 31–35).
     */
    private String score2 = "";
    private String score3 = "";
    /**
     * A new request object is created on each accepted submit; nothing reuses the previous one.
     */
    private UploadRequest postrequest;

    @ViewById
    CircleImageView service_icon;
    @ViewById
    TextView service_name;
    @ViewById
    EditText recomend_edit;
    /**
     * The first row of five stars sets score; its ids end in 1–5.
     */
    @ViewById
    ImageView recomend_star1;
    @ViewById
    ImageView recomend_star2;
    @ViewById
    ImageView recomend_star3;
    @ViewById
    ImageView recomend_star4;
    @ViewById
    ImageView recomend_star5;
    /**
     * The second row sets score2; its ids end in 21–25.
     */
    @ViewById
    ImageView recomend_star21;
    @ViewById
    ImageView recomend_star22;
    @ViewById
    ImageView recomend_star23;
    @ViewById
    ImageView recomend_star24;
    @ViewById
    ImageView recomend_star25;
    /**
     * The third row sets score3; its ids end in 31–35.
     */
    @ViewById
    ImageView recomend_star31;
    @ViewById
    ImageView recomend_star32;
    @ViewById
    ImageView recomend_star33;
    @ViewById
    ImageView recomend_star34;
    @ViewById
    ImageView recomend_star35;

    /**
     * These extras arrive with the same keys that the comment list screen puts into its Intent.
     */
    @Extra
    String serviceId;
    @Extra
    String name;
    @Extra
    String company;
    @Extra
    String icon;

    @AfterViews
    void setupViews() {
        setTitleName(getResources().getString(R.string.recomend_appear_titlestr));
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        // Same menu resource as the list screen; here its action submits the comment instead of
        // opening this screen.
        toolbar.inflateMenu(R.menu.menu_servicerecomend_appear);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // If the user is not logged in, tapping the action does nothing, and the click is
                // still reported as handled.
                if (AppUtils.isLogin(getActivity())) {
                    if (item.getItemId() == R.id.action_servicerecomend_appear) {
                        // All three rows must have been tapped at least once. If any score is
                        // still empty, only the toast is shown and no request is built.
                        if (score.equals("") || score2.equals("") || score3.equals("")) {
                            Toast.makeText(getActivity(), "请先评分。", Toast.LENGTH_SHORT).show();
                        } else {
                            //发表evaluate
                            postrequest = new UploadRequest("/api/member/memberservice/addcomment");
                            // The user id comes from the application-wide JyApplication.uid, not
                            // from this activity's extras.
                            postrequest.addParam("uid", JyApplication.uid);
                            postrequest.addParam("serviceId", serviceId);
                            postrequest.addParam("score", score);
                            postrequest.addParam("score2", score2);
                            postrequest.addParam("score3", score3);
                            // The title parameter is always sent: the typed text when present,
                            // otherwise an empty string.
                            if (recomend_edit.getEditableText().toString() != null && !"".equals(recomend_edit.getEditableText().toString())) {
                                postrequest.addParam("title", recomend_edit.getEditableText().toString());
                            } else {
                                postrequest.addParam("title", "");
                            }
                            //提交评论
                            postrequest.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
                            postrequest.execute(new ResponseListener<SRecomendCommitTypeResponse>() {
                                @Override
                                public void onResponseEntity(int code, SRecomendCommitTypeResponse response) {
                                    // A null response leaves the screen open with the user's input
                                    // intact, so they can tap the action again.
                                    if (response != null) {
                                        Log.d("title==", "" + response.comment.title);
                                        // Success is judged by comparing the returned comment
                                        // title with the edit box text as it is when the reply
                                        // arrives. For example, typing "good" and getting back
                                        // title "good" shows the toast and closes the screen; any
                                        // mismatch keeps the screen open silently.
                                        if (response.comment.title.equals(recomend_edit.getEditableText().toString())) {
                                            Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                                            // Closing returns to the list screen, whose onRestart
                                            // reloads the comments.
                                            finish();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                // The click always counts as handled, whether or not anything was sent.
                return true;
            }
        });
        service_name.setText(name + "--" + company);
        // Glide loads the service icon from the URI built by Image.toUri into the circular header
        // image.
        Glide.with(Service_Recomend_Activity.this.getActivity()).load(Image.toUri(icon)).into(service_icon);
        //给15个评分星设置监听事件
        recomend_star1.setOnClickListener(this);
        recomend_star2.setOnClickListener(this);
        recomend_star3.setOnClickListener(this);
        recomend_star4.setOnClickListener(this);
        recomend_star5.setOnClickListener(this);
        recomend_star21.setOnClickListener(this);
        recomend_star22.setOnClickListener(this);
        recomend_star23.setOnClickListener(this);
        recomend_star24.setOnClickListener(this);
        recomend_star25.setOnClickListener(this);
        recomend_star31.setOnClickListener(this);
        recomend_star32.setOnClickListener(this);
        recomend_star33.setOnClickListener(this);
        recomend_star34.setOnClickListener(this);
        recomend_star35.setOnClickListener(this);
    }

    /**
     * Each star id gives a row and a value N from 1 to 5. The first N stars of that row get star2,
     * the rest star1, and that row's score becomes N as a string. The rows are independent.
     * Tapping a lower star lowers the value, and tapping the same star again leaves the state
     * unchanged. For example, tapping recomend_star23 sets stars 21–23 to star2, sets 24–25 to
     * star1, and sets score2 to "3".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // First row: value 1 fills only the first star.
            case R.id.recomend_star1:
                recomend_star1.setImageResource(R.mipmap.star2);
                recomend_star2.setImageResource(R.mipmap.star1);
                recomend_star3.setImageResource(R.mipmap.star1);
                recomend_star4.setImageResource(R.mipmap.star1);
                recomend_star5.setImageResource(R.mipmap.star1);
                score = "1";
                break;
            case R.id.recomend_star2:
                recomend_star1.setImageResource(R.mipmap.star2);
                recomend_star2.setImageResource(R.mipmap.star2);
                recomend_star3.setImageResource(R.mipmap.star1);
                recomend_star4.setImageResource(R.mipmap.star1);
                recomend_star5.setImageResource(R.mipmap.star1);
                score = "2";
                break;
            case R.id.recomend_star3:
                recomend_star1.setImageResource(R.mipmap.star2);
                recomend_star2.setImageResource(R.mipmap.star2);
                recomend_star3.setImageResource(R.mipmap.star2);
                recomend_star4.setImageResource(R.mipmap.star1);
                recomend_star5.setImageResource(R.mipmap.star1);
                score = "3";
                break;
            case R.id.recomend_star4:
                recomend_star1.setImageResource(R.mipmap.star2);
                recomend_star2.setImageResource(R.mipmap.star2);
                recomend_star3.setImageResource(R.mipmap.star2);
                recomend_star4.setImageResource(R.mipmap.star2);
                recomend_star5.setImageResource(R.mipmap.star1);
                score = "4";
                break;
            // Value 5 fills the whole first row.
            case R.id.recomend_star5:
                recomend_star1.setImageResource(R.mipmap.star2);
                recomend_star2.setImageResource(R.mipmap.star2);
                recomend_star3.setImageResource(R.mipmap.star2);
                recomend_star4.setImageResource(R.mipmap.star2);
                recomend_star5.setImageResource(R.mipmap.star2);
                score = "5";
                break;
            // Second row, value 1: only recomend_star21 is filled and score2 becomes "1".
            case R.id.recomend_star21:
                recomend_star21.setImageResource(R.mipmap.star2);
                recomend_star22.setImageResource(R.mipmap.star1);
                recomend_star23.setImageResource(R.mipmap.star1);
                recomend_star24.setImageResource(R.mipmap.star1);
                recomend_star25.setImageResource(R.mipmap.star1);
                score2 = "1";
                break;
            case R.id.recomend_star22:
                recomend_star21.setImageResource(R.mipmap.star2);
                recomend_star22.setImageResource(R.mipmap.star2);
                recomend_star23.setImageResource(R.mipmap.star1);
                recomend_star24.setImageResource(R.mipmap.star1);
                recomend_star25.setImageResource(R.mipmap.star1);
                score2 = "2";
                break;
            case R.id.recomend_star23:
                recomend_star21.setImageResource(R.mipmap.star2);
                recomend_star22.setImageResource(R.mipmap.star2);
                recomend_star23.setImageResource(R.mipmap.star2);
                recomend_star24.setImageResource(R.mipmap.star1);
                recomend_star25.setImageResource(R.mipmap.star1);
                score2 = "3";
                break;
            case R.id.recomend_star24:
                recomend_star21.setImageResource(R.mipmap.star2);
                recomend_star22.setImageResource(R.mipmap.star2);
                recomend_star23.setImageResource(R.mipmap.star2);
                recomend_star24.setImageResource(R.mipmap.star2);
                recomend_star25.setImageResource(R.mipmap.star1);
                score2 = "4";
                break;
            // Value 5 fills all five stars of the second row.
            case R.id.recomend_star25:
                recomend_star21.setImageResource(R.mipmap.star2);
                recomend_star22.setImageResource(R.mipmap.star2);
                recomend_star23.setImageResource(R.mipmap.star2);
                recomend_star24.setImageResource(R.mipmap.star2);
                recomend_star25.setImageResource(R.mipmap.star2);
                score2 = "5";
                break;
            // Third row, value 1: only recomend_star31 is filled and score3 becomes "1".
            case R.id.recomend_star31:
                recomend_star31.setImageResource(R.mipmap.star2);
                recomend_star32.setImageResource(R.mipmap.star1);
                recomend_star33.setImageResource(R.mipmap.star1);
                recomend_star34.setImageResource(R.mipmap.star1);
                recomend_star35.setImageResource(R.mipmap.star1);
                score3 = "1";
                break;
            case R.id.recomend_star32:
                recomend_star31.setImageResource(R.mipmap.star2);
                recomend_star32.setImageResource(R.mipmap.star2);
                recomend_star33.setImageResource(R.mipmap.star1);
                recomend_star34.setImageResource(R.mipmap.star1);
                recomend_star35.setImageResource(R.mipmap.star1);
                score3 = "2";
                break;
            case R.id.recomend_star33:
                recomend_star31.setImageResource(R.mipmap.star2);
                recomend_star32.setImageResource(R.mipmap.star2);
                recomend_star33.setImageResource(R.mipmap.star2);
                recomend_star34.setImageResource(R.mipmap.star1);
                recomend_star35.setImageResource(R.mipmap.star1);
                score3 = "3";
                break;
            case R.id.recomend_star34:
                recomend_star31.setImageResource(R.mipmap.star2);
                recomend_star32.setImageResource(R.mipmap.star2);
                recomend_star33.setImageResource(R.mipmap.star2);
                recomend_star34.setImageResource(R.mipmap.star2);
                recomend_star35.setImageResource(R.mipmap.star1);
                score3 = "4";
                break;
            // Value 5 fills all five stars of the third row. Any id not listed in the switch
            // changes nothing.
            case R.id.recomend_star35:
                recomend_star31.setImageResource(R.mipmap.star2);
                recomend_star32.setImageResource(R.mipmap.star2);
                recomend_star33.setImageResource(R.mipmap.star2);
                recomend_star34.setImageResource(R.mipmap.star2);
                recomend_star35.setImageResource(R.mipmap.star2);
                score3 = "5";
                break;
        }
    }
}
