/*
 * Shows app categories in two linked panes: a left list of category names, and a right scrolling
 * column where each category gets a header followed by rows of three app cells. The first time the
 * fragment becomes visible without data, it fetches the categories. The response feeds the left
 * adapter and drives initrightview, which builds the right column by hand. Tapping a left row
 * scrolls the right column to the header tagged with that row's index, and scrolling the right
 * column moves the left highlight through onScroll and setLeftHighlight. Tapping an app cell maps
 * its view id back to the app and opens a web page or a payment screen. datalist is the shared
 * state all these handlers read, so they depend on a response having arrived first.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.ClickLog;
import com.calbelio.app.R;
import com.calbelio.app.adapter.LeftViewAdapter;
import com.calbelio.app.base.MainBaseFragment;
import com.calbelio.app.model.AppType;
import com.calbelio.app.model.AppTypeResponse;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.MyScrollView;
import com.calbelio.app.model.RightSectionEntity;
import com.calbelio.app.model.leftEntity;
import com.calbelio.app.net.Request;
import com.calbelio.app.ui.ProductSearchActivity_;
import com.calbelio.app.ui.view.AppWebview_Activity_;
import com.calbelio.app.ui.view.PhonePayment_Activity_;
import com.calbelio.app.util.Image;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.activity_classify)
public class AppFragment extends MainBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyScrollView.OnScrollListener {

    /**
     * Builds the generated AppFragment_ subclass, which carries the layout and annotation wiring,
     * and attaches an empty argument bundle.
     */
    public static AppFragment newInstance() {
        AppFragment fragment = new AppFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private ListView leftview;
    /**
     * Categories from the last response; each entry's apps fill one section on the right. It stays
     * null until a response arrives, which keeps setUserVisibleHint requesting.
     */
    private ArrayList<AppType> datalist;
    /**
     * Scratch reference to the apps of the section being built or searched; initrightview and
     * onClick both reassign it.
     */
    private ArrayList<AppType> rightdatas;
    private ArrayList<leftEntity> leftDatas;
    private ArrayList<leftEntity> rightDatas;
    private ArrayList<RightSectionEntity> rightsectionDatas;
    private static ArrayList<RightSectionEntity> gridDatas;
    private LeftViewAdapter leftadapter;
    private LinearLayout rightview;
    private View sectionLayout;
    private TextView right_title_item;
    private ImageView right_image_item;
    private String info;
    private Label label;
    /**
     * Section indexes highlighted before and after the latest change seen by onScroll.
     */
    private int oldpostion = 0;
    private int newpostion = 0;
    private MyScrollView rightscroll;
    @AfterViews
    void setupViews() {
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached there. Registering the scroll listener is what links right-column scrolling to
        // the left highlight.
        leftview = (ListView) getActivity().findViewById(R.id.leftview);
        rightview = (LinearLayout) getActivity().findViewById(R.id.rightview);
        rightscroll = (MyScrollView) getActivity().findViewById(R.id.rightscroll);
        rightscroll.setOnScrollListener(this);
    }

    /**
     * Opens product search with type 2 and threshold 1; search1 below does the same for a second
     * view.
     */
    @Click
    void search(View v){
        Intent intent = new Intent(getActivity(), ProductSearchActivity_.class);
        intent.putExtra("type", 2);
        intent.putExtra("threshold", 1);
        startActivity(intent);
    }
    @Click
    void search1(View v){
        Intent intent = new Intent(getActivity(), ProductSearchActivity_.class);
        intent.putExtra("type", 2);
        intent.putExtra("threshold", 1);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when becoming visible with no categories yet, so a null or empty result is
        // retried the next time the fragment is shown.
        if (isVisibleToUser && (datalist == null || datalist.isEmpty()))
            requestData();
    }

    private void requestData() {
        Request headrequest = new Request("/api/apptype/list") {
            @Override
            protected void onStart() {
                super.onStart();
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                if (empty != null)
                    empty.setVisibility(View.GONE);
            }

            @Override
            protected void onStop() {
                super.onStop();
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (empty != null) {
                    // The empty view shows only when datalist exists and holds no categories; a
                    // null datalist keeps it hidden.
                    if (datalist != null && datalist.isEmpty()) {
                        empty.setVisibility(View.VISIBLE);
                    } else
                        empty.setVisibility(View.GONE);
                }
            }
        };

        headrequest.execute(new com.calbelio.app.net.ResponseListener<AppTypeResponse>() {
            @Override
            public void onResponseEntity(int code, AppTypeResponse response) {

                // A null response changes nothing; otherwise the list is replaced and both panes
                // are rebuilt from it.
                if (response != null) {
                    datalist = response.apptype;
                    leftadapter = new LeftViewAdapter(getActivity(),datalist);
                    leftview.setAdapter(leftadapter);
                    leftview.setOnItemClickListener(AppFragment.this);
                    initrightview();
                }
            }
        });
    }

    /**
     * 绑定二级列表右侧listview
     */
    private void initrightview() {
        // Clears earlier content so a repeat response does not stack a second copy of every
        // section.
        rightview.removeAllViews();
        // Each section header gets the section's list index as its view id and its tag.
        // onItemClick and onScroll find a header with findViewWithTag(index), since an app cell
        // may carry the same number as its view id.
        for (int si = 0; si < datalist.size(); si++) {

            sectionLayout = LayoutInflater.from(getActivity()).inflate(R.layout.rightview_section, null);
            TextView section_name = (TextView) sectionLayout.findViewById(R.id.section_name);
            section_name.setText(datalist.get(si).name);
            sectionLayout.setId(si);
            sectionLayout.setTag(si);
            rightview.addView(sectionLayout);

            // Row added right after the header; it receives no cells, because the loop below
            // starts a fresh row at i = 0.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout view = new LinearLayout(getActivity());
            view.setLayoutParams(lp);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.LEFT);
            view.setWeightSum(3);//设置一行三列
            rightview.addView(view);

            rightdatas = datalist.get(si).apps;
            int dsize = rightdatas.size();
            //判断余数
            if (dsize % 3 == 1) {
                dsize = dsize + 2;
            } else if (dsize % 3 == 2) {
                dsize = dsize + 1;
            }
            for (int i = 0; i < dsize; i++) {

                // Every third slot starts a new three-column row.
                if (i % 3 == 0) {
                    view = new LinearLayout(getActivity());
                    view.setLayoutParams(lp);
                    view.setOrientation(LinearLayout.HORIZONTAL);
                    view.setWeightSum(3);//设置一行三列
                    rightview.addView(view);
                }

                if (i < rightdatas.size()) {
                    View childLayout = LayoutInflater.from(getActivity()).inflate(R.layout.rightview_item, null);
                    view.addView(childLayout);
                    right_image_item = (ImageView) childLayout.findViewById(R.id.right_image_item);
                    right_title_item = (TextView) childLayout.findViewById(R.id.right_title_item);
                    right_title_item.setText(rightdatas.get(i).name);
                    String small_icon = rightdatas.get(i).icon;
                    Glide.with(right_image_item.getContext()).load(Image.toUri(small_icon)).into(right_image_item);
                    // The app id, cast to int, becomes the cell's view id; onClick matches clicks
                    // by this value.
                    childLayout.setId((int) rightdatas.get(i).id);
                    childLayout.setOnClickListener(this);
                } else {

                    // Filler slots repeat the last app, including its id and click listener, so
                    // tapping a filler acts like tapping that app.
                    View childLayout = LayoutInflater.from(getActivity()).inflate(R.layout.rightview_item, null);
                    view.addView(childLayout);
                    right_image_item = (ImageView) childLayout.findViewById(R.id.right_image_item);
                    right_title_item = (TextView) childLayout.findViewById(R.id.right_title_item);
                    right_title_item.setText(rightdatas.get(rightdatas.size() - 1).name);
                    String small_icon = rightdatas.get(rightdatas.size() - 1).icon;
                    Glide.with(right_image_item.getContext()).load(Image.toUri(small_icon)).into(right_image_item);
                    childLayout.setId((int) rightdatas.get(rightdatas.size() - 1).id);
                    childLayout.setOnClickListener(this);
                }
            }
        }
        LinearLayout.LayoutParams sectionbottomlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout sectionbottomview = new LinearLayout(getActivity());
        // Bottom spacer is half the display height plus 300 pixels. For example, a 1920-pixel
        // display gives 960 + 300 = 1260, leaving room to scroll the last sections up toward the
        // top.
        sectionbottomlp.height = getActivity().getWindowManager().getDefaultDisplay().getHeight()/2+300;
        sectionbottomview.setLayoutParams(sectionbottomlp);
        rightview.addView(sectionbottomview);
    }

    /**
     * 右侧列表点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Searches every section for an app whose id equals the clicked view's id. break only ends
        // the inner loop, so later sections are still searched.
        for (int si = 0; si < datalist.size(); si++) {
            rightdatas = datalist.get(si).apps;
            for (int i = 0; i < rightdatas.size(); i++) {
                if (v.getId() == (int) rightdatas.get(i).id) {
                    // Only apps with a non-empty action respond. The action is parsed as an
                    // integer: 2 opens the web view when url is non-empty, 3 opens the phone
                    // payment screen with url as given, and any other value opens nothing.
                    if (!"".equals(rightdatas.get(i).action) && rightdatas.get(i).action != null){
                        if (2 ==Integer.valueOf(rightdatas.get(i).action)) {
                            if (!"".equals(rightdatas.get(i).url) && rightdatas.get(i).url != null) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), AppWebview_Activity_.class);
                                intent.putExtra("url", rightdatas.get(i).url);
                                startActivity(intent);
                            }
                        }else if (3 == Integer.valueOf(rightdatas.get(i).action)) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), PhonePayment_Activity_.class);
                            intent.putExtra("url", rightdatas.get(i).url);
                            startActivity(intent);

                        }
                        // The toast and the click log run for every matched app with an action,
                        // whichever screen opened.
                        Toast.makeText(getActivity(),rightdatas.get(i).name ,Toast.LENGTH_SHORT).show();
                        ClickLog.e("app",new String[]{"id","url"},new String[]{String.valueOf(rightdatas.get(i).id),rightdatas.get(i).url});
                        break;
                    }
                }
            }
        }
    }

    /**
     * 左侧列表点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the rows currently laid out are reset, since getChildCount covers visible children.
        // The tapped row is then highlighted and its position stored in the adapter's selected.
        for (int i = 0; i < leftview.getChildCount(); i++) {
            leftview.getChildAt(i).findViewById(R.id.left_list_click_img).setVisibility(View.INVISIBLE);
            leftview.getChildAt(i).findViewById(R.id.left_list_item).setBackgroundColor(getResources().getColor(R.color.white));
        }
        view.findViewById(R.id.left_list_click_img).setVisibility(View.VISIBLE);
        view.findViewById(R.id.left_list_item).setBackgroundColor(getResources().getColor(R.color.app_right_graybluebackcolor));
        leftadapter.selected = position;
        // Scrolls so the header tagged with the tapped position sits at the top; for example,
        // position 2 with its header top at 900 scrolls to y = 900.
        rightscroll.scrollTo(0, rightview.findViewWithTag(position).getTop());

    }

    @Override
    public void onScroll(int scrollY) {

        // Each header at or above scrollY takes its turn as newpostion, so after the loop the
        // highlight rests on the deepest one passed. Example: headers at 0, 400 and 900, with
        // section 1 lit and scrollY 950. i = 0 lights 0 and clears 1, i = 1 lights 1 and clears 0,
        // and i = 2 lights 2 and clears 1.
        for (int i = 0; i < datalist.size(); i++) {
            //获取当前滚动的距离一级标签ID
            if ((scrollY >= rightview.findViewWithTag(i).getTop())) {
                oldpostion = newpostion;
                newpostion = i;
                if (oldpostion != newpostion) {
                    setLeftHighlight(newpostion, true);
                    setLeftHighlight(oldpostion, false);


                }

            }
        }
    }

    private void setLeftHighlight(int position, boolean on) {
        if (on) leftadapter.selected = position;
        // Turns an adapter position into a child index: with first visible position 3, position 5
        // is child 2. A row off screen yields null and is skipped, though selected is still
        // updated when switching on.
        View row = leftview.getChildAt(position - leftview.getFirstVisiblePosition());
        if (row == null)
            return;
        row.findViewById(R.id.left_list_click_img).setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        row.findViewById(R.id.left_list_item).setBackgroundColor(getResources().getColor(on ? R.color.app_right_graybluebackcolor : R.color.white));
    }
}
