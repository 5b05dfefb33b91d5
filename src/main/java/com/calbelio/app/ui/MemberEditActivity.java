/*
 * Edits the member's name and mobile and can attach a new head photo. submit checks that both
 * fields are non-empty, then sends them as a multipart UploadRequest to /api/member/info/edit
 * behind a progress dialog, adding the file at photoUri when one is set. On success the returned
 * member's id, name, head and full JSON are written to MemberPrefs_ before the screen closes.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.Member;
import com.calbelio.app.model.MemberResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;
import com.calbelio.app.prefs.MemberPrefs_;

import java.io.File;

import me.k.lib.util.FileUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_member_edit)
public class MemberEditActivity extends BaseToolbarActivity {
    @ViewById
    EditText name;

    @ViewById
    EditText phone;

    @ViewById
    Button submit;

    /**
     * Optional; when present, setup fills the two fields from it.
     */
    @Extra
    Member member;

    @AfterViews
    void setup() {
        if (member != null) {
            name.setText(member.name);
            phone.setText(member.mobile);
        }
    }

    @Click
    void submit(View v) {
        final String nameTxt = name.getText().toString();
        final String phoneTxt = phone.getText().toString();
        if (TextUtils.isEmpty(nameTxt)) {
            name.setError("不可为空");
            name.requestFocus();
        } else if (TextUtils.isEmpty(phoneTxt)) {
            phone.setError("不可为空");
            phone.requestFocus();
        } else {
            // UploadRequest is used so the optional head file can travel as a file part alongside
            // the text fields.
            UploadRequest request = new UploadRequest("/api/member/info/edit");
            request.addParam("name", nameTxt);
            request.addParam("mobile", phoneTxt);

            if (photoUri != null) {
                request.addFileParam("head", new File(photoUri.getPath()));
            }
            request.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
            request.execute(new ResponseListener<MemberResponse>() {
                @Override
                public void onResponseEntity(int what, MemberResponse entity) {
                    // Prefs are updated only when the response carries a member, but the success
                    // toast and finish happen either way.
                    if (entity.member != null) {
                        MemberPrefs_.MemberPrefsEditor_ editor = new MemberPrefs_(getActivity()).edit();
                        editor.id().put(entity.member.id)
                                .username().put(entity.member.name)
                                .head().put(entity.member.head)
                                .data().put(JSON.toJSONString(entity.member))
                                .apply();
                    }
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * Set by pickPhoto to the file the picker is asked to write to; while it is non-null, submit
     * uploads that file as "head".
     */
    private Uri photoUri;

    /**
     * Asks for an image through a chooser with request code 1, requesting a crop with aspectX 1
     * and a 200 by 200 JPEG output. The output goes to a temp file named by the current time in
     * milliseconds.
     */
    private void pickPhoto() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.setType("image/*");
        i.putExtra("outputX", 200);
        i.putExtra("outputY", 200);
        photoUri = Uri.fromFile(new File(FileUtils.getFileDir(getActivity(), "temp"),
                System.currentTimeMillis() + ".jpg"));
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Intent chooseIntent = Intent.createChooser(i, "先择图片");
        startActivityForResult(chooseIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
