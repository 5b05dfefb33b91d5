/*
 * Wraps ProductListFragment_ in the shared fragment layout. setup copies every filter extra into
 * the fragment's arguments under the same names. The toolbar menu opens the cart, gated by a login
 * check, or product search.
 */
package com.calbelio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.ui.fragment.ProductListFragment;
import com.calbelio.app.ui.fragment.ProductListFragment_;
import com.calbelio.app.util.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class ProductListActivity extends BaseToolbarActivity {
    @Extra
    long productCategoryId;
    @Extra
    long storeId;
    @Extra
    float startPrice;
    @Extra
    float endPrice;
    @Extra
    String orderType;
    @Extra
    String title;
    @Extra
    boolean hideFilter;
    @Extra
    boolean other;

    @AfterViews
    void setup() {
        // A null or empty title falls back to the default product-list heading.
        if (title != null && title.length() > 0) {
            setTitleName(title);
        } else {
            setTitleName("商品列表");
        }
        FragmentManager fm = getSupportFragmentManager();
        ProductListFragment fragment = new ProductListFragment_();
        Bundle args = new Bundle();
        // Extras absent from the intent keep their field defaults, 0, false or null, and are
        // passed on as such.
        args.putLong("productCategoryId", productCategoryId);
        args.putLong("storeId", storeId);
        args.putFloat("startPrice", startPrice);
        args.putFloat("endPrice", endPrice);
        args.putString("orderType", orderType);
        args.putBoolean("hideFilter", hideFilter);
        args.putBoolean("other", other);
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_product_list;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_cart) {
            if(AppUtils.isLogin(getActivity())) {

                Intent intent = new Intent(getActivity(), CartActivity_.class);
                startActivity(intent);
            }
        } else {
            if (menuItem.getItemId() == R.id.action_search) {
                Intent intent = new Intent(getActivity(), ProductSearchActivity_.class);
                startActivity(intent);
            }
            return super.onMenuItemClick(menuItem);
        }
        return true;
    }
}
