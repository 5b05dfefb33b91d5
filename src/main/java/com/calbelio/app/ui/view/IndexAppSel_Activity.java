/*
 * Shows every app in appsAll as a four-column grid of tiles and lets the user tick the ones to
 * keep, saving the chosen ids as one comma-joined string in the appIdsStr preference. setupViews
 * reads the saved string and calls buildAppIds, which turns it into appIds, marks matching apps
 * selected and appends them to appsbak, or on first use picks up to the first 16 apps and saves
 * them. Each tile's tick ImageView is kept in sels at the tile's index and tagged with its app id,
 * and a tap on a tile only toggles that tick's visibility. The submit menu item then brings appIds
 * and appIdsStr in line with the visible ticks, stores the string, sets result code 1 and
 * finishes.
 */
package com.calbelio.app.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.App;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.util.Image;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_index_app_sel)
public class IndexAppSel_Activity extends BaseToolbarActivity {

    /**
     * appsAll is the full list to show and appsbak receives the selected apps; both arrive as
     * intent extras, and buildAppIds calls clear() and add() on appsbak, so it must be supplied.
     */
    @Extra
    public ArrayList<App>  appsAll, appsbak;

    @ViewById(R.id.app_grid_layout)
    GridLayout gridLayout;

    @Pref
    MemberPrefs_ prefs;

    /**
     * appIds and appIdsStr hold the same selection in two forms: a list of ids and a string that
     * starts and ends with a comma, such as ",a,b,", so any single id can be matched as ",id,".
     */
    public ArrayList<String> appIds = new ArrayList();
    public String appIdsStr = "";

    /**
     * One tick ImageView per tile in grid order, so index i here matches the Integer tag set on
     * tile i.
     */
    public ArrayList<ImageView> sels = new ArrayList();

    @Extra
    String  title;
    @AfterViews
    void setupViews() {
        title="应用列表";
        setTitleName(title);
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        gridLayout.removeAllViews();
        int columnCount=4;
        gridLayout.setColumnCount(columnCount);
        Context context=gridLayout.getContext();

        SharedPreferences sp=prefs.getSharedPreferences();
        appIdsStr=sp.getString("appIdsStr","");
        buildAppIds();
        // Tile i goes to row i/4 and column i%4; for i=5 that is row 1, column 1.
        for (int i = 0; i <appsAll.size(); i++) {
            App app =appsAll.get(i);
            LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_index_app_sel_item, gridLayout, false);

            ImageView icon = (ImageView) linearLayout.findViewById(R.id.icon);
            TextView name = (TextView) linearLayout.findViewById(R.id.name);
            name.setText(app.name);
            LinearLayout lineTop=(LinearLayout)linearLayout.findViewById(R.id.grid_item_line_top);
            LinearLayout lineRight=(LinearLayout)linearLayout.findViewById(R.id.grid_item_line_right);
            ImageView app_sel=(ImageView) linearLayout.findViewById(R.id.app_sel);

            app_sel.setTag(app.id);
            sels.add(app_sel);

            //第一行以外的图标不显示上方的分隔线
            if(i>=4){
                lineTop.setVisibility(View.GONE);
            }
            // Tiles in the last column (indexes 3, 7, 11, ...) drop their right divider.
            if(i%4==3){
                lineRight.setVisibility(View.GONE);
            }

            Glide.with(icon.getContext()).load(Image.toUri(app.icon)).into(icon);
            // INVISIBLE rather than GONE keeps the tick's space in the tile, so toggling it does
            // not change the tile's size.
            if(appIds.contains(app.id)){
                app_sel.setVisibility(View.VISIBLE);
            }else{
                app_sel.setVisibility(View.INVISIBLE);
            }

            // Weight 1f on every column spreads the four columns evenly across the grid's width.
            GridLayout.Spec columnSpec = GridLayout.spec(i%columnCount , 1, 1f);
            GridLayout.Spec rowSpec = GridLayout.spec(i / columnCount);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            // 将LinearLayout加入到GridLayout中
            gridLayout.addView(linearLayout, params);
            // The click handler reads this tag, not its own position field, to find the matching
            // tick in sels.
            linearLayout.setTag(new Integer(i));
            linearLayout.setOnClickListener(new onClickListener(i, appsAll));

        }

    }

    /**
     * Fills appIds from appIdsStr, skipping the empty pieces left by the outer commas. If nothing
     * was saved, up to the first 16 apps become the default and are written back at once;
     * otherwise each saved id that matches an app in appsAll marks that app selected, and ids with
     * no match stay in appIds but add nothing to appsbak.
     */
    public void buildAppIds(){
        if(appIdsStr.length()>0){
            appIds=splitStringToList(appIdsStr,",");
        }
        if(appIds.size()==0){
           //第一次使用，默认为前16个选中
            if(appsAll!=null&&appsAll.size()>0){
                appsbak.clear();
                for(int i=0;i<appsAll.size()&&i<16;i++){
                   App app=appsAll.get(i);
                    appIds.add(app.id);
                    // The leading comma is added only before the first id: starting from "" with
                    // ids a then b gives ",a," and then ",a,b,".
                    appIdsStr+=(((appIdsStr.length()==0)?",":"")+app.id+",");
                    app.selected=true;
                    appsbak.add(app);
                    Log.v("------apps----",appsAll.get(i).id+"");
                }
                prefs.edit().appIdsStr().remove().apply();
                prefs.edit().appIdsStr().put(appIdsStr).apply();
            }
        }else{
         //已经选中过本地应用列表编辑过，
            for(String appid:appIds){
                App app=findApp(appid,appsAll);
                if(app!=null){
                    app.selected=true;
                    appsbak.add(app);
                }
            }
        }
    }

    /**
     * String.split takes a regular expression, so dem must be escaped if it has regex meaning.
     * split drops trailing empty pieces and the length check drops the leading one, so ",a,b,"
     * gives [a, b].
     */
    public static ArrayList<String> splitStringToList(String inStr, String dem){
        ArrayList<String> arTempList = new ArrayList<String>();
        String[] arryStr=inStr.split(dem);
        for(int i = 0 ; i < arryStr.length; i++ ){
            if(arryStr[i].length()>0)
                arTempList.add(arryStr[i]);
        }
        return arTempList;
    }

    /**
     * Linear search returning the first app whose id equals the given one, or null when none does.
     */
    private App findApp(String id, ArrayList<App> appCol){
        App app=null;
        for(App app1 : appCol){//增强的for循环
            if(app1.id.equals(id)){
                app=app1;
                break;
            }
        }
        return app;
    }

    private class onClickListener implements View.OnClickListener {
        private ArrayList<App> data;

        private int position;

        public onClickListener(int position,ArrayList<App> data) {
            this.data = data;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the tick's visibility changes here; appIds and the preference are updated when
            // the submit item is pressed.
            Integer i=(Integer)v.getTag();
            if(i!=null) {
                ImageView sel= sels.get(i.intValue());
                if(sel.getVisibility()==View.VISIBLE){
                    sel.setVisibility(View.INVISIBLE);
                }else{
                    sel.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_app_sel_submit;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled=true;
        // Each tick is checked against appIds: a visible tick adds its id if missing and a hidden
        // one removes it, so only ids of shown tiles are added or dropped.
        if (item.getItemId() == R.id.app_submit) {
              //提交所有需要显示的appId
             for(ImageView sel : sels){
                 String id=(String)sel.getTag();
                 if(sel.getVisibility()==View.VISIBLE){
                     if(!appIds.contains(id)){
                         appIds.add(id);
                         appIdsStr+=(((appIdsStr.length()==0)?",":"")+id+",");
                     }

                 }else{
                    if(appIds.contains(id)){
                        appIds.remove(id);
                        // Replacing ",b," with "," turns ",a,b," into ",a,"; removing the last id
                        // leaves ",", which the next check turns back into an empty string.
                        appIdsStr=appIdsStr.replace(","+id+",",",");
                        if(appIdsStr.length()==1)
                            appIdsStr="";
                    }
                 }
             }
            //存本地
            prefs.edit().appIdsStr().remove().apply();
            prefs.edit().appIdsStr().put(appIdsStr).apply();
            // set result intent
            getActivity().setResult(1);
            // finish activity
            finish();

        } else {
            handled = super.onMenuItemClick(item);
        }
        return handled;
    }
}
