/*
 * Shows one member's service profile and their list of news "moments", and lets the owner add or
 * delete moments. setupViews fills the header from the chid extra and then calls setupMoment.
 * setupMoment builds one card per moment, with its images in rows of three, its text, its date
 * and, in owner mode, a delete button. Tapping an image opens a dialog that pages through that
 * moment's images. Deleting, or returning from the commit screen, fetches a new list from the
 * server and calls setupMoment again, which rebuilds every card from scratch.
 */
package com.calbelio.app.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.CustomPopUpWindow;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.ServiceNewsType;
import com.calbelio.app.model.ServiceNewsTypeResponse;
import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.widget.MenuDialog;
import com.calbelio.app.util.Image;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_service_news)
public class Service_News_Activity extends BaseToolbarActivity implements View.OnClickListener{
    @ViewById
    LinearLayout linearLayout;
    @ViewById
    CircleImageView service_detail_icon;
    @ViewById
    ImageView service_detail_sm;
    @ViewById
    ImageView service_detail_v;
    @ViewById
    TextView service_detail_ower,service_detail_type;
    /**
     * When true, the toolbar gets the camera menu and each moment shows a delete button.
     */
    @Extra
    boolean ismyoffer;
    /**
     * Supplies the header fields and the member id used by reloadMoment; setupViews reads its
     * fields without a null check, so the extra must be passed.
     */
    @Extra
    MemberServiceTrackType chid;
    /**
     * Moments to render; deleteMoment and reloadMoment replace it with the server's list before
     * re-rendering.
     */
    @Extra
    ArrayList<ServiceNewsType> membermoment;

    /**
     * One entry per moment, in the same order as membermoment, holding only real image URLs;
     * createDialog reads it by moment index.
     */
    private ArrayList<ArrayList<String>> membermomentlist;
    private LinearLayout momentContainer;
    private CustomPopUpWindow  popupwindow; //获取上传方式
    private StringBuilder serviceTypeText;
    private boolean ismyiconcommit=false;
    /**
     * Value 0, matched as the request code in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private String path;//照片全路径
    /**
     * Rebuilt for each moment in setupMoment and read by addlarger through the field, so it must
     * be filled and padded before addlarger runs.
     */
    private ArrayList<String> largeurllist;
    private String largeurl;
    /**
     * Row currently being filled by addlarger; a new row is set at every third cell and reused for
     * the next two.
     */
    private LinearLayout newlayout;
    private SmartTabLayout smartTabLayout;
    /**
     * Holds only the most recently opened big-image dialog; onClick dismisses that one.
     */
    private  MenuDialog bigImgDialog;
    @AfterViews
    void setupViews() {
        setTitleName(getResources().getString(R.string.service_detail_news));
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        if (ismyoffer) {
            toolbar.inflateMenu(R.menu.service_news_main);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.service_news_cam:
                                // ismyiconcommit is passed as false, since nothing in this class
                                // changes it.
                                popupwindow = new CustomPopUpWindow(Service_News_Activity.this,null, getResources().getString(R.string.service_news_img_catpure),
                                        getResources().getString(R.string.service_news_img_pick_photo), getActivity(), ismyiconcommit);
                                popupwindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            //先清空所以拍摄的照片
                                MyFileUtils.deleteDir();
                                MyFileUtils.deleteCDir();
                                // Clearing Bimp.drr and resetting Bimp.max before a capture starts
                                // the photo list empty, which matters because onActivityResult
                                // keeps a capture only while drr holds fewer than 9 paths.
                                Bimp.drr.removeAll(Bimp.drr);
                                Bimp.max = 0;
                            break;
                    }
                    return true;
                }
            });
        }
        service_detail_ower.setText(chid.ower);
        if (chid.serviceTypes != null) {
            // Names are joined with a trailing space each, so types "A" and "B" show as "服务：A B ";
            // if serviceTypes is null the label keeps its layout text.
            serviceTypeText = new StringBuilder();
            for (int i = 0; i < chid.serviceTypes.size(); i++) {
                serviceTypeText.append(chid.serviceTypes.get(i).name);
                serviceTypeText.append(" ");
            }
            service_detail_type.setText("服务：" + serviceTypeText.toString());
        }

        if (chid.isDoor==true) {
            service_detail_sm.setVisibility(View.VISIBLE);
        } else {
            service_detail_sm.setVisibility(View.GONE);
        }
        if (chid.isAudit==true) {
            service_detail_v.setVisibility(View.VISIBLE);
        } else {
            service_detail_v.setVisibility(View.GONE);
        }
        Glide.with(service_detail_icon.getContext()).load(Image.toUri(chid.icon)).into(service_detail_icon);
        // The moment list is built last, after the header views are set.
        setupMoment();
    }

    private  void setupMoment(){
        // Resetting membermomentlist and removing every child view lets this run again after a
        // delete or reload without duplicating cards or misaligning indexes.
        membermomentlist=new ArrayList<ArrayList<String>>();
        linearLayout.removeAllViews();
        for (int i = 0; i< membermoment.size(); i++) {
            largeurllist=new ArrayList<String>();
            momentContainer = new LinearLayout(this);
            LinearLayout.LayoutParams momentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            momentContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout service_news_detaillayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.service_newsdetail_item, momentContainer, false);
            //添加图片
            for (int imagei = 0; imagei< membermoment.get(i).productImages.size(); imagei++) {
                String largestr= membermoment.get(i).productImages.get(imagei).large;
                // Null or empty image URLs are skipped; values starting with "http" (which covers
                // https) are used as is, and any other value gets AppConstant.server() prepended.
                if(!"".equals(largestr) && largestr!=null){
                    if (largestr.startsWith("http")) {
                        largeurl=largestr;
                    }else{
                        largeurl=com.calbelio.app.base.AppConstant.server() + membermoment.get(i).productImages.get(imagei).large;
                    }
                    largeurllist.add(largeurl);
                }
        }
            //填空补业算法
            final int momentsize=largeurllist.size();
        // Pads the list to a multiple of three so the last row always gets three cells. For
        // example, 5 images get one blank (6), 4 get two blanks (6), and 0 stays 0. The blanks
        // are left out of membermomentlist, so the big-image pager shows only real images.
        if (momentsize%3==2) {
                largeurllist.add("");
            }else if (momentsize%3==1) {
                largeurllist.add("");
                largeurllist.add("");
            }
        // momentsize was taken before padding, so the sublist holds only real URLs; copying it
        // into a new list detaches it from the subList view of largeurllist.
        membermomentlist.add(new ArrayList<String>(largeurllist.subList(0, momentsize)));
            // Runs after padding so addlarger lays out complete rows of three; the moment index i
            // is captured for the image click handler.
            addlarger(service_news_detaillayout,i);

            momentContainer.addView(service_news_detaillayout);
            linearLayout.addView(momentContainer);//与活动进行关联
            //键入content
            TextView content = (TextView) service_news_detaillayout.findViewById(R.id.service_news_content);
            content.setText(membermoment.get(i).content);
            //键入createdate
            TextView createdate = (TextView) service_news_detaillayout.findViewById(R.id.service_news_createdate);
            if (membermoment.get(i).createDate!=null && membermoment.get(i).createDate.length()>0) {
                // createDate is parsed as epoch milliseconds; null or empty leaves the date blank,
                // and a non-numeric value makes Long.parseLong throw NumberFormatException.
                createdate.setText(formatDate(Long.parseLong(membermoment.get(i).createDate)));
            }

            //删除
            final TextView delete = (TextView) service_news_detaillayout.findViewById(R.id.service_news_delete);
            if (ismyoffer) {
                // The moment id travels on the view's tag, so the confirm handler reads it back
                // from v without needing the loop index.
                delete.setTag("" + membermoment.get(i).id);
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Service_News_Activity.this);
                        builder.setTitle("提示");
                        builder.setMessage("确认删除吗?");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion happens only on the positive button; cancel just closes
                                // the dialog.
                                deleteMoment((String)v.getTag());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
            }
       }
    }
    //按每行三张加载图片
    private void addlarger(LinearLayout service_news_detaillayout,final int i){
        LinearLayout news_img = (LinearLayout) service_news_detaillayout.findViewById(R.id.service_newsdetail_img);
        // Cells at positions 0, 3, 6 and so on start a new row; after padding, 6 entries give two
        // full rows. Padded "" entries get cells too, and every cell, blank or not, opens the
        // pager for moment i.
        for (int size = 0; size < largeurllist.size(); size++) {
            if (size % 3 == 0 || size == 0) {
                newlayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.service_news_line, news_img, false);
                news_img.addView(newlayout);
                }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.service_news_item, news_img, false);
            ImageView icon = (ImageView) layout.findViewById(R.id.service_news_img);
            Glide.with(icon.getContext()).load(largeurllist.get(size)).into(icon);
            newlayout.addView(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialog(Service_News_Activity.this,i);
                }
            });
        }
    }

    private void deleteMoment(String id){
        // A non-null response replaces membermoment and redraws the list; a null response leaves
        // the current list on screen.
        Request newsquest = new Request("/api/member/membermoment/delete");
        newsquest.addParam("momentId", ""+id);
        newsquest.setShowProgressDialog(getActivity(),"正在处理数据，请稍候...");
        newsquest.execute(new ResponseListener<ServiceNewsTypeResponse>() {
            @Override
            public void onResponseEntity(int responseCode, ServiceNewsTypeResponse responseData) {
                if(responseData!=null){
                    membermoment=responseData.membermoment;
                    setupMoment();
                }
            }
        });
    }

    private  void reloadMoment(){
        // Without chid.member there is no id to query, so nothing is reloaded.
        if(chid.member!=null) {
            Request newsquest = new Request("/api/membermoment/list");
            newsquest.addParam("id", "" + chid.member.id);
            newsquest.setShowProgressDialog(getActivity(),true);
            newsquest.execute(new ResponseListener<ServiceNewsTypeResponse>() {
                @Override
                public void onResponseEntity(int responseCode, ServiceNewsTypeResponse responseData) {
                    if(responseData!=null){
                        membermoment=responseData.membermoment;
                        setupMoment();
                    }
                }
            });
        }
    }

    /** 格式化时间 */
    private String formatDate(long dateL) {
        // Calendar.getInstance uses the device's default time zone, so the shown time depends on
        // it.
        Date date = new Date();
        date.setTime(dateL);
        StringBuffer s_date = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; each field below 10 gets a leading zero, so
        // month index 2 prints as "03".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        s_date.append(year).append("-");
        s_date.append(month >= 10 ? "" : "0").append(month).append("-");
        s_date.append(day >= 10 ? "" : "0").append(day).append(" ");
        s_date.append(hour >= 10 ? "" : "0").append(hour).append(":");
        s_date.append(minute >= 10 ? "" : "0").append(minute).append(":");
        s_date.append(second >= 10 ? "" : "0").append(second);
        return s_date.toString();
    }

    private void createDialog(Context context, final int i) {
        final ViewPager news_big_viewpager;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog, not a view group, hosts the content.
        FrameLayout dialogContentView = (FrameLayout) inflater.inflate(R.layout.layout_news_bigimg, null);
        news_big_viewpager = (ViewPager) dialogContentView.findViewById(R.id.news_big_viewpager);
        SmartTabLayout smartTabLayout = (SmartTabLayout) dialogContentView.findViewById(R.id.viewpagertab);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Counts only the real images; padded blank entries are not included.
                return   (membermomentlist.get(i)).size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView banner = new ImageView(container.getContext());
                container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(banner.getContext()).load(membermomentlist.get(i).get(position)).into(banner);
                // Each full-size image uses the activity as its click listener, so tapping it
                // closes the dialog through onClick.
                banner.setOnClickListener(Service_News_Activity.this);
                return banner;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        news_big_viewpager.setAdapter(adapter);
        smartTabLayout.setViewPager(news_big_viewpager);
        // The tab indicator is hidden when the moment has fewer than 2 real images, such as a
        // single photo.
        if(adapter.getCount() <2){
            smartTabLayout.setVisibility(View.GONE);
        }

        // A new dialog is created on every tap and stored in the field, replacing the previous
        // reference.
        bigImgDialog = new MenuDialog(context);
        bigImgDialog.setContentView(dialogContentView);
        bigImgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bigImgDialog.dismiss();
            }
        });
        bigImgDialog.setCanceledOnTouchOutside(true);
        bigImgDialog.setCancelable(true);
        bigImgDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the pager's ImageViews use this listener, so this always targets the dialog that
        // created them.
        bigImgDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //获取摄像头的值
            case TAKE_PICTURE:
                // The capture path is read from the static field CustomPopUpWindow.path rather
                // than from the result Intent.
                path= CustomPopUpWindow.path;
                Log.d("path======newsss", "" + path);
                // A captured path is kept only while fewer than 9 are collected, and only then does
                // the commit screen open.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    Bimp.drr.add(path);
                    Intent intent = new Intent(getActivity(), Service_NewsCommit_Activity_.class);
                    // The commit screen is started with request code 101, whose result is handled
                    // by the case below.
                    startActivityForResult(intent, 101);
                }
                break;
            case 101:
                // Coming back from the commit screen fetches the member's moments again so any new
                // post appears.
                reloadMoment();
                break;
        }
        // A result code of 101 also triggers a reload, whatever the request code was.
        if (resultCode == 101){
            reloadMoment();
        }
    }
}
