/*
 * Lets the user write a text post with up to nine photos and upload it. The photo paths live in
 * the static Bimp.drr list, so the grid adapter reads that list directly and onResume redraws it.
 * Sending downsizes large photos into temporary JPEG files and uploads the text and files in one
 * request. On success it clears the shared image state, sets result 101 and finishes; on failure
 * it re-enables the send item.
 */
package com.calbelio.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.CustomPopUpWindow;
import com.calbelio.app.model.SNewsCommitTypeResponse;
import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations binds the grid and edit text by field name and calls setupViews once they are
 * injected.
 */
@EActivity(R.layout.activity_service_newscommit)
public class Service_NewsCommit_Activity extends BaseToolbarActivity {

    @ViewById
    GridView service_news_img;
    @ViewById
    EditText service_news_edit;

    private GridAdapter adapter;
    private String path;
    /**
     * Request code matched in onActivityResult for a captured picture.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private String acttag;
    /**
     * Never changed in this class; handed to CustomPopUpWindow when the add cell is tapped.
     */
    private boolean ismyiconcommit = false;
    /**
     * Held for the duration of an upload; each send replaces it.
     */
    private UploadRequest postrequest;
    /**
     * A new popup is created each time the add cell is tapped.
     */
    private CustomPopUpWindow popupwindow;

    /**
     * Points the static MyFileUtils directories at app-specific external folders and sets
     * Bimp.act_bool. It then wires the send menu, and finally the image grid and its clicks.
     */
    @AfterViews
    void setupViews() {
        MyFileUtils.SDPATH = getExternalFilesDir("formats").getAbsolutePath();
        MyFileUtils.CaptureSDPATH = getExternalFilesDir("myimage").getAbsolutePath();
        Bimp.act_bool = true;
        setTitleName(getString(R.string.service_news_commit_title));
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        toolbar.inflateMenu(R.menu.menu_servicenews_send);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                Log.d("item===", item.getItemId() + "");
                switch (item.getItemId()) {
                    case R.id.action_servicenews_send: {
                        // The item is disabled and retitled at once so a second tap cannot start
                        // another upload; in this class only onErrorResponse turns it back on.
                        item.setEnabled(false);
                        item.setTitle("发送中...");
                        List<File> newfilelist = new ArrayList<File>();
                        for (int i = 0; i < Bimp.drr.size(); i++) {
                            File file = new File(Bimp.drr.get(i));
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            // The first decode reads only the dimensions, so no pixels are loaded
                            // for images that are uploaded unchanged.
                            bitmapOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
                            // Only images at least 2048 pixels on both sides are re-encoded; a
                            // 4000 x 1500 image is uploaded as it is.
                            if (bitmapOptions.outWidth >= 2048 && bitmapOptions.outHeight >= 2048) {
                                bitmapOptions.inJustDecodeBounds = false;
                                // The sample size is the smaller side ratio to 1024, truncated:
                                // 4000 x 3000 gives min(3.9, 2.9), so 2, and the decoder returns
                                // about 2000 x 1500. The decoder also rounds any size that is not
                                // a power of two down to one.
                                bitmapOptions.inSampleSize = (int) Math.min(bitmapOptions.outWidth / 1024f, bitmapOptions.outHeight / 1024f);
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
                                if (null != bitmap) {
                                    try {
                                        // The reduced copy goes to a new temporary file and
                                        // replaces file, so the source picture stays untouched.
                                        file = createImageFile();
                                        FileOutputStream out = new FileOutputStream(file);
                                        try {
                                            // JPEG at quality 80; the stream is closed in finally
                                            // even if compress throws.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        } finally {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Recycled right after writing so its pixel memory is freed
                                    // before the next image is decoded.
                                    bitmap.recycle();
                                }
                            }
                            // Each path contributes one file, resized or original, in the order of
                            // Bimp.drr.
                            newfilelist.add(file);
                        }
                        postrequest = new UploadRequest("/api/member/membermoment/photo");
                        postrequest.addParam("uid", JyApplication.uid);
                        // Empty text is sent as an empty content value, so the parameter is always
                        // present.
                        if (service_news_edit.getEditableText().toString() != null && !"".equals(service_news_edit.getEditableText().toString())) {
                            postrequest.addParam("content", service_news_edit.getEditableText().toString());
                        } else {
                            postrequest.addParam("content", "");
                        }
                        if (newfilelist.size() > 0) {
                            for (int i = 0; i < newfilelist.size(); i++) {
                                // Files are named img1, img2 and so on in grid order, so the first
                                // photo shown becomes img1.
                                postrequest.addFileParam("img" + (i + 1), newfilelist.get(i));
                            }
                        }
                        postrequest.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
                        postrequest.execute(new ResponseListener<SNewsCommitTypeResponse>() {
                            @Override
                            public void onResponseEntity(int code, SNewsCommitTypeResponse resp) {
                                if (resp != null) {
                                    Log.d("content==", resp.membermoment.productImages.size() + "" + resp.membermoment.content);
                                    Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
                                    // Success clears the working directories, the Bimp state and
                                    // its path list, so the next post starts empty, then returns
                                    // result 101 to the caller.
                                    MyFileUtils.deleteDir();
                                    MyFileUtils.deleteCDir();
                                    Bimp.clear();
                                    Bimp.drr.removeAll(Bimp.drr);
                                    Bimp.max = 0;
                                    setResult(101);
                                    finish();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                // Restores the item so the user can send again; the next tap
                                // rebuilds the file list from Bimp.drr and resizes large images
                                // again.
                                item.setEnabled(true);
                                item.setTitle("发送");
                            }
                        });
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });
        // A transparent selector removes the grid's press highlight.
        service_news_img.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        adapter.update();
        // 设置适配器
        service_news_img.setAdapter(adapter);
        //设置点击事件，点击进入大图，点击“+”，添加图片
        service_news_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell after the last image is the add cell, which opens the capture or pick
                // popup at the bottom, centred horizontally; any other cell opens PhotoActivity
                // with its index as ID.
                if (position == Bimp.drr.size()) {
                    popupwindow = new CustomPopUpWindow(Service_NewsCommit_Activity.this, null, getResources().getString(R.string.service_news_img_catpure), getResources().getString(R.string.service_news_img_pick_photo), getActivity(), ismyiconcommit);
                    popupwindow.showAtLocation((View) findViewById(R.id.service_news_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows every path in Bimp.drr followed by one add cell. It reads the static list on every
     * call, so notifyDataSetChanged is enough to pick up changes to it.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private int selectedPosition = -1;

        private boolean shape;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        /**
         * One extra cell for the add button: 3 images give 4 cells.
         */
        public int getCount() {
            return (Bimp.drr.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        /**
         * GridView Item设置
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_newcommit_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset first because a recycled cell may come from a hidden add cell.
            holder.image.setVisibility(View.VISIBLE);
            if (position == Bimp.drr.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.plus));
                // With 9 images the add cell sits at position 9 and is hidden; together with the
                // check in onActivityResult this caps a post at nine photos.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Glide loads the stored file path directly.
                Glide.with(parent.getContext())
                        .load(Bimp.drr.get(position))
                        .into(holder.image);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * A message with what equal to 1 redraws the grid; other values only reach the default
         * handling.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        private LayoutInflater inflater;

        public void loading() {
        }
    }

    /**
     * File.createTempFile inserts its own unique part between the timestamp prefix and .jpg, so
     * images resized within the same second still get separate files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir("temp");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Bimp.drr can change while another screen is in front, so the grid is redrawn on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    /**
     * Handles only TAKE_PICTURE with RESULT_OK while fewer than 9 images are held. The path
     * is appended and the grid is refreshed. All other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The path comes from the static CustomPopUpWindow.path and is read and logged
                // even when the capture was cancelled; it is stored only on success.
                path = CustomPopUpWindow.path;
                Log.d("path======newsss", path + "");
                // Once 9 paths are held, further captures are dropped, which matches the hidden
                // add cell.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                    adapter.notifyDataSetChanged();
                    break;
                }
        }
    }

}
