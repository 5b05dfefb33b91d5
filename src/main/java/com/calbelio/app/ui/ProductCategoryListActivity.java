/*
 * Hosts ProductCategoryListFragment_ in the shared fragment layout and passes the category extra
 * through as its argument.
 */
package com.calbelio.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MallProductCategory;
import com.calbelio.app.ui.fragment.ProductCategoryListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_fragment)
public class ProductCategoryListActivity extends BaseToolbarActivity {

    @Extra
    MallProductCategory category;

    @AfterViews
    void setup() {
        setTitleName("分类列表");

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new ProductCategoryListFragment_();
        Bundle args = new Bundle();
        // The category goes into the Bundle as a Serializable under the key "category".
        args.putSerializable("category", category);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // of the change being lost if the activity is restored.
        fm.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }
}
