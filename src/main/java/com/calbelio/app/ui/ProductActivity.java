/*
 * Shows one mall product's detail page and drives its cart, favourite, consult, share and
 * store-owner edit/copy actions. The product passed in is drawn at once, then a detail request
 * fills the shared `response` field, and `setViews` redraws every section from it. The buy/cart
 * sheet is built by `createDialog` from that response's specifications. Taps on spec values
 * rebuild `specSelected`, and `findProduct` resolves that selection to one variant for price
 * display and for `addToCart`. `copy`/`modify` read their inputs from the shared `copyDialog`, and
 * `modify` redraws or closes the page from the server's reply.
 */
package com.calbelio.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.ClickLog;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.ADInterface;
import com.calbelio.app.model.BaseModel;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallProductDetailResponse;
import com.calbelio.app.model.MallProductImage;
import com.calbelio.app.model.MallSpecification;
import com.calbelio.app.model.MallSpecificationValue;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.view.AppWebview_Activity;
import com.calbelio.app.ui.widget.BannerView;
import com.calbelio.app.ui.widget.FlowLayout;
import com.calbelio.app.ui.widget.MenuDialog;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.GlideRoundTransform;
import com.calbelio.app.util.Image;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Iterator;

import me.k.lib.util.DensityUtil;
import me.k.lib.util.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product)
public class ProductActivity extends BaseToolbarActivity {

    /**
     * Image carousel that `setupProductImages` feeds; it is left untouched when the response
     * carries no images.
     */
    @ViewById(R.id.banner_splash_pager)
    BannerView banner;
    /**
     * Tappable store header; `setupStore` attaches the click that opens the store page.
     */
    @ViewById
    View store;
    @ViewById
    ImageView storeIcon;
    @ViewById
    TextView storeName;
    @ViewById
    TextView storeIntro;

    @ViewById
    TextView productName;
    @ViewById
    TextView productPrice;
    @ViewById
    TextView productFavPrice;
    /**
     * Label in front of the discounted price; `setupProduct` picks its text from the product's
     * serviceType.
     */
    @ViewById
    TextView pricename;
    /**
     * Holds one grey row per attribute string and is cleared before each refill;
     * `attributeLayoutDiv` is hidden when there are none.
     */
    @ViewById
    LinearLayout attributeLayout;
    @ViewById
    View attributeLayoutDiv;
    @ViewById
    LinearLayout paramsLayout;
    @ViewById
    View paramsLayoutDiv;
    /**
     * Entry row that opens the buy sheet; `setupSpecification` makes it visible only when the
     * product has specifications.
     */
    @ViewById
    LinearLayout selectSpecLayout;
    /**
     * Shared button whose label, visibility and click handler `setViews` switches between
     * edit/delete, copy-to-my-shop and hidden.
     */
    @ViewById
    Button copy;
    @ViewById
    Button productFav;
    @ViewById
    Button storeFav;

    @ViewById
    Button buy;

    /**
     * `price_layout`, `buy_layout` and `consultation` are toggled together in `setViews` according
     * to ownership and the hidePrice flag.
     */
    @ViewById
    LinearLayout price_layout, buy_layout;
    @ViewById
    View consultation;

    /**
     * Product id from the launching intent; it is sent to the detail request, the click log and
     * the web detail page.
     */
    @Extra
    long id;
    /**
     * Optional product object from the intent, drawn before the network reply arrives, then
     * replaced by the server's copy.
     */
    @Extra
    MallProduct product;

    /**
     * Member id of the store owner, copied from the store in `setupStore`; zero means no store has
     * been loaded yet, which disables the consult menu action.
     */
    @InstanceState
    long mid;
    /**
     * Last detail reply, kept across recreation; most actions check it for null before use because
     * it is empty until the request answers.
     */
    @InstanceState
    MallProductDetailResponse response;

    @Override
    public int getToolbarInflateMenu() {
        return R.menu.menu_mall;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Consult opens a chat with the store owner, but only once an owner is known and it is not
        // the current user; the login check may bounce the user and the item is then consumed.
        if (item.getItemId() == R.id.action_consult) {
            if (mid != 0 && mid != JyApplication.uid) {
                if (!AppUtils.isLogin(getActivity()))
                    return true;
                Intent intent2 = new Intent(getActivity(), MessageListActivity_.class);
                intent2.putExtra("sessionSId", mid);
                startActivity(intent2);
            }
        } else if (item.getItemId() == R.id.action_cart) {
            if (AppUtils.isLogin(getActivity())) {
                Intent intent = new Intent(getActivity(), CartActivity_.class);
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(getActivity(), ProductSearchActivity_.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_share) {
            // Sharing needs a login and a loaded product, and it sends the product name, the price
            // formatted with the same "%(.2f" pattern used on the page, the image and an invite
            // link built from the user's uid.
            if (AppUtils.isLogin(getActivity()) && response != null && response.product != null) {
                String url = String.format("http://www.mall-shop.example/invite/u?uid=%d&type=%s", JyApplication.uid, "1");
                UMSocialServiceHelper.share(getActivity(), mController, response.product.name, response.product.name + "  优惠价：" + String.format("%(.2f元", response.product.price), Image.toUri(response.product.image), url);
            }
        }
        // Every branch falls through to the base handler, so its return value decides whether the
        // click counts as handled.
        return super.onMenuItemClick(item);
    }

    @AfterViews
    void setupViews() {
        // Drawing the intent's product first lets name and prices appear before the request
        // completes; `setupProduct` ignores a null product.
        setupProduct(product);

        Request request = new Request("/api/mall/product");
        request.addParam("id", id);
        // On reply the response is stored even when it has no product, but views are rebuilt only
        // when a product came back, so `setViews` can rely on `product` being set.
        request.execute(new ResponseListener<MallProductDetailResponse>() {
            @Override
            public void onResponseEntity(int statusCode, MallProductDetailResponse response) {
                ProductActivity.this.response = response;
                if (response.product != null) {
                    ProductActivity.this.product = response.product;
                    setViews();
                }
            }
        });

        ClickLog.e("product", new String[]{"id"}, new String[]{String.valueOf(id)});

        // The share service must be set up here so the menu share action and `onActivityResult`
        // can use `mController`.
        UMSocialServiceHelper.init(mController, getActivity());
    }

    /**
     * Redraws every section from `response` and `product`; it is called after the detail request
     * and again after a successful edit, so each setup step must be safe to repeat.
     */
    private void setViews() {
        setupProduct(product);
        setupProductImages(response.productImages);
        setupStore(response.store);
        storeFav.setText(response.storeFollow ? "已收藏" : "+收藏");
        productFav.setText(response.productFollow ? "已收藏商品" : "收藏商品");
        setupAttributeValues(response.attributeValues);
        setupParamsValues(response.paramsValues);
        setupSpecification(response.specifications, response.specificationValues);

        // The button keeps its click handler either way; `buy` itself refuses to open the sheet
        // when stock is zero or less.
        if (product.stock > 0) {
            buy.setText("加入购物车");
        } else {
            buy.setText("暂时缺货");
        }
        // When the store is the user's own, the price shows and buying and consulting are hidden;
        // for other stores hidePrice shows only the consult entry, and otherwise price and buy
        // show.
        if (JyApplication.myStoreid == response.store.id) {
            consultation.setVisibility(View.GONE);
            price_layout.setVisibility(View.VISIBLE);
            buy_layout.setVisibility(View.GONE);
        } else {
            if (response.hidePrice) {
                consultation.setVisibility(View.VISIBLE);
                price_layout.setVisibility(View.GONE);
                buy_layout.setVisibility(View.GONE);
            } else {
                consultation.setVisibility(View.GONE);
                price_layout.setVisibility(View.VISIBLE);
                buy_layout.setVisibility(View.VISIBLE);
            }
        }
        // The owner gets an edit dialog that also shows the delete hint; `modify` treats a price
        // of zero coming back as a deletion.
        if (JyApplication.myStoreid == response.store.id) {
            copy.setText("修改/删除");
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // The dialog is kept in `copyDialog` because `modify` reads the edited name
                    // and price from it after the positive button dismisses it.
                    copyDialog = new AlertDialog.Builder(context)
                            .setTitle("修改商品")
                            .setView(R.layout.layout_copy)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    modify();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    // Fields are looked up after `show()` because an AlertDialog only inflates its
                    // custom view when it is shown; before that these lookups would return null.
                    EditText name = (EditText) copyDialog.findViewById(R.id.name);
                    EditText price = (EditText) copyDialog.findViewById(R.id.price);
                    TextView label_delete = (TextView) copyDialog.findViewById(R.id.label_delete);
                    name.setText(product.name);
                    price.setText(product.price + "");
                    label_delete.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Copying is offered only when the user's serviceType is 1, the store's is 2 and the
            // price is not hidden; in every other case the button is removed.
            if (JyApplication.serviceType == 1 && response.store.serviceType == 2 && !response.hidePrice) {
                copy.setText("复制到我的商铺");
                copy.setVisibility(View.VISIBLE);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        copyDialog = new AlertDialog.Builder(context)
                                .setTitle("复制到我的商铺")
                                .setView(R.layout.layout_copy)
                                .setPositiveButton("确定复制", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        copy();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                        EditText name = (EditText) copyDialog.findViewById(R.id.name);
                        EditText price = (EditText) copyDialog.findViewById(R.id.price);
                        TextView label_delete = (TextView) copyDialog.findViewById(R.id.label_delete);
                        name.setText(product.name);
                        price.setText(product.price + "");
                        // The delete hint is hidden here because a copy cannot delete; otherwise
                        // this dialog matches the edit one.
                        label_delete.setVisibility(View.GONE);
                    }
                });
            } else {
                copy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Umeng share controller used by the share action, initialised in `setupViews` and consulted
     * for SSO results.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A third-party login started by sharing returns here; the matching SSO handler, if any,
        // gets the result so the share flow can continue.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Last edit or copy dialog; its views are still readable after dismissal, which `copy` and
     * `modify` depend on.
     */
    Dialog copyDialog;

    /**
     * Sends the edited name and price to the copy endpoint for the current product; an empty price
     * only shows a toast, and nothing is sent.
     */
    void copy() {
        if (response != null && copyDialog != null) {
            EditText name = (EditText) copyDialog.findViewById(R.id.name);
            EditText price = (EditText) copyDialog.findViewById(R.id.price);
            if (TextUtils.isEmpty(price.getText().toString())) {
                Toast.makeText(this, "价格为空", Toast.LENGTH_SHORT).show();

            } else {
                Request request = new Request("/api/member/product/copy");
                // Caching is turned off because this call changes server data and each tap must
                // reach the server.
                request.setCacheable(false);
                request.addParam("id", response.product.id);
                request.addParam("name", name.getText().toString());
                request.addParam("price", price.getText().toString());
                request.setShowProgressDialog(getActivity(), "复制中...");
                request.execute(new ResponseListener<MallProductDetailResponse>() {
                    @Override
                    public void onResponseEntity(int statusCode, final MallProductDetailResponse response) {

                        // The listener's `response` parameter hides the field, so the copied
                        // product from this reply is what opens in a new detail page, while this
                        // page keeps its own state.
                        if (response != null && response.product != null) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("查看商品")
                                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A new page is started with both the id and the
                                            // product, so the copy is drawn at once without
                                            // waiting for its own request.
                                            ProductActivity_.intent(getActivity()).extra("id", response.product.id).extra("product", response.product).start();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("复制失败")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same input and checks as `copy`, but it calls the modify endpoint and then updates this page
     * instead of opening another.
     */
    void modify() {
        if (response != null && copyDialog != null) {
            EditText name = (EditText) copyDialog.findViewById(R.id.name);
            EditText price = (EditText) copyDialog.findViewById(R.id.price);
            if (TextUtils.isEmpty(price.getText().toString())) {
                Toast.makeText(this, "价格为空", Toast.LENGTH_SHORT).show();
            } else {
                Request request = new Request("/api/member/product/modify");
                request.setCacheable(false);
                request.addParam("id", response.product.id);
                request.addParam("name", name.getText().toString());
                request.addParam("price", price.getText().toString());
                request.setShowProgressDialog(getActivity(), "处理中...");
                request.execute(new ResponseListener<MallProductDetailResponse>() {
                    @Override
                    public void onResponseEntity(int statusCode, final MallProductDetailResponse response) {

                        if (response != null && response.product != null) {
                            // The field is replaced before either branch so that a later
                            // `setViews` draws the edited name and price; `response` itself is not
                            // replaced.
                            product = response.product;
                            // A zero price in the reply is taken as a deletion, and this page then
                            // closes; any other value counts as a normal edit and the page redraws
                            // when the user confirms.
                            if (product.price.signum() == 0) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("删除成功")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ProductActivity.this.finish();
                                            }
                                        })
                                        .show();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("修改成功")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setViews();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Ids of the chosen spec values, one per group where chosen, cast to int so they match the
     * view ids of the value chips; `findProduct` turns this list into a variant.
     */
    ArrayList<Integer> specSelected = new ArrayList<>();

    /**
     * Only reveals the spec row when specifications exist; the values list is not used here
     * because the sheet builds its chips itself.
     */
    void setupSpecification(ArrayList<MallSpecification> specifications, ArrayList<MallSpecificationValue> specificationValues) {
        if (specifications != null && !specifications.isEmpty()) {
            selectSpecLayout.setVisibility(View.VISIBLE);
            selectSpecLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cart(v);
                }
            });
        }
    }

    void setupParamsValues(ArrayList<String> paramsValues) {
        // Clearing first keeps rows from doubling when `setViews` runs again after an edit.
        paramsLayout.removeAllViews();
        if (paramsValues != null && !paramsValues.isEmpty()) {
            paramsLayoutDiv.setVisibility(View.VISIBLE);
            Context context = paramsLayout.getContext();
            for (String attr : paramsValues) {
                TextView textView = new TextView(context);
                textView.setTextColor(0xffcccccc);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setText(attr);
                paramsLayout.addView(textView);
            }
        } else {
            paramsLayoutDiv.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as `setupParamsValues`, applied to the attribute strings and their divider.
     */
    void setupAttributeValues(ArrayList<String> attributeValues) {
        attributeLayout.removeAllViews();
        if (attributeValues != null && !attributeValues.isEmpty()) {
            attributeLayoutDiv.setVisibility(View.VISIBLE);
            Context context = attributeLayout.getContext();
            for (String attr : attributeValues) {
                TextView textView = new TextView(context);
                textView.setTextColor(0xffcccccc);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setText(attr);
                attributeLayout.addView(textView);
            }
        } else {
            attributeLayoutDiv.setVisibility(View.GONE);
        }
    }

    /**
     * Fills name and both prices; the tag stores the product id that `productFav` later sends to
     * the follow endpoint.
     */
    void setupProduct(MallProduct product) {
        setTitleName("商品详情");
        if (product != null) {
            productFav.setTag(product.id);
            productName.setText(product.name);
            // serviceType 2 gets the wholesale label, 1 the direct-purchase label and any other
            // value the discount label.
            if (product.serviceType == 2) {
                pricename.setText("批发价：");
            } else if (product.serviceType == 1) {
                pricename.setText("直购价：");
            } else {
                pricename.setText("优惠价：");
            }
            // "%(" puts negatives in parentheses, so 12.5 becomes "12.50元" and -3 becomes
            // "(3.00)元"; the market price goes in the first field and the sale price in the
            // second.
            productPrice.setText(String.format("%(.2f元", product.marketPrice));
            productFavPrice.setText(String.format("%(.2f元", product.price));
        }
    }

    void setupProductImages(ArrayList<MallProductImage> productImages) {
        if (productImages != null && !productImages.isEmpty()) {
            // The banner takes `ADInterface` items, so each product image is added to a list of
            // that type; this compiles only because `MallProductImage` is an `ADInterface`.
            ArrayList<ADInterface> ads = new ArrayList<>();
            for (MallProductImage ad : productImages) {
                ads.add(ad);
            }
            banner.setData(ads);
        }
    }

    /**
     * Sets the owner id used by the consult action, tags `storeFav` with the store id for its
     * follow request, and opens the store page on tap; a null store leaves all of these unchanged.
     */
    void setupStore(final MallStore store) {
        if (store != null) {
            mid = store.mid;
            Glide.with(this).load(Image.toUri(store.img)).into(storeIcon);
            storeName.setText(store.name);
            storeIntro.setText(store.intro);
            storeFav.setTag(store.id);
            this.store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), StoreActivity_.class);
                    intent.putExtra("id", store.id);
                    startActivity(intent);
                }
            });
        }
    }

    @Click
    void consultation(View v) {
        Intent intent2 = new Intent(getActivity(), MessageListActivity_.class);
        intent2.putExtra("sessionSId", 1L);
        startActivity(intent2);
    }

    @Click
    void goDetail(View v) {
        // Opens the full description in the in-app web view, keyed by the intent id rather than a
        // reloaded product.
        AppWebview_Activity.launchActivity(ProductActivity.this, "http://www.mall-shop.example/api/mall/productdetail?id=" + id, "商品详情");
    }

    /**
     * Handler for the spec row, which always tries to open the sheet; `createDialog` still applies
     * its own guards.
     */
    void cart(View v) {
        createDialog(this);
    }

    @Click
    void buy(View v) {
        // Out-of-stock products never open the sheet from this button, which matches its
        // out-of-stock label.
        if (product.stock > 0) {
            createDialog(this);
        }
    }

    @Click
    void productFav(View v) {
        if (AppUtils.isLogin(getActivity())) {
            Request request = new Request("/api/member/product/follow");
            request.setCacheable(false);
            request.addParam("id", v.getTag());
            request.setShowProgressDialog(getActivity(), "收藏中...");
            request.execute(new ResponseListener<MallProductDetailResponse>() {
                @Override
                public void onResponseEntity(int statusCode, MallProductDetailResponse response) {
                    productFav.setText(response.productFollow ? "已收藏商品" : "收藏商品");
                }
            });
        }
    }

    @Click
    void storeFav(View v) {
        if (AppUtils.isLogin(getActivity())) {
            Request request = new Request("/api/member/store/follow");
            request.setCacheable(false);
            request.addParam("id", v.getTag());
            request.setShowProgressDialog(getActivity(), "收藏中...");
            request.execute(new ResponseListener<MallProductDetailResponse>() {
                @Override
                public void onResponseEntity(int statusCode, MallProductDetailResponse response) {
                    storeFav.setText(response.storeFollow ? "已收藏" : "+收藏");
                }
            });
        }
    }
    /**
     * Currently open buy sheet; its dismiss listener sets it back to null, so a non-null value
     * means a sheet is in use.
     */
    MenuDialog buyDialog;
    /**
     * Root view of the latest sheet content; it is not cleared on dismiss, so listeners also check
     * `buyDialog`.
     */
    LinearLayout dialogContentView;

    /**
     * Makes the tapped chip the only active one in its group, then rescans every group so
     * `specSelected` holds each group's active id, and shows the matching variant's price, stock
     * and specs if one is found.
     */
    private View.OnClickListener specValueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (buyDialog == null)
                return;
            if (response == null)
                return;
            if (response.specifications ==null||response.specifications.isEmpty())
                return;
            // Each chip's parent is its group's FlowLayout, so this loop turns off only that
            // group's chips and activates the one whose id equals the tapped view's.
            FlowLayout flowLayout = (FlowLayout) v.getParent();
            for (int i = 0; i < flowLayout.getChildCount(); i++) {
                View child = flowLayout.getChildAt(i);
                child.setActivated(false);
                if (child.getId() == v.getId()) {
                    child.setActivated(true);
                }
            }

            // A new list is built rather than cleared, and groups with no active chip add nothing,
            // so a partial selection ends up shorter than the spec count and `findProduct` returns
            // null for it.
            specSelected = new ArrayList<>();
            LinearLayout specLayout = (LinearLayout) buyDialog.findViewById(R.id.spec_layout);
            for (int i = 0; i < specLayout.getChildCount(); i++) {
                View child = specLayout.getChildAt(i);
                if (child instanceof FlowLayout) {
                    FlowLayout group = (FlowLayout) child;
                    LogUtils.d(String.format("group: %d", group.getChildCount()));
                    for (int j = 0; j < group.getChildCount(); j++) {
                        View value = group.getChildAt(j);
                        LogUtils.d(String.format("i: %d, j: %d", i, j));
                        if (value.isActivated()) {
                            specSelected.add(value.getId());
                            // Only the first active chip of a group is taken, which keeps one id
                            // per spec.
                            break;
                        }
                    }
                }
            }

            MallProduct product = findProduct(specSelected);
            LogUtils.d("product" +" "+product);
            // With no match the sheet keeps the last variant shown, while `addToCart` re-resolves
            // the selection and sends nothing for it.
            if (product != null) {
                LogUtils.d("product" +" "+ product.fullName);
                if (dialogContentView != null) {
                    fillProduct(product);
                }
            }
        }
    };

    /**
     * Builds and shows a new buy sheet, or returns null when the page is closing, no product is
     * loaded, the user is not logged in (the login check may redirect) or a sheet is already
     * showing.
     */
    private Dialog createDialog(final Context context) {
        if (isFinishing())
            return null;
        if (response == null || response.product == null)
            return null;
        if(!AppUtils.isLogin(context)){
            return null;
        }
        if (buyDialog != null && buyDialog.isShowing()) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the content is handed to the dialog later with
        // `setContentView`.
        dialogContentView = (LinearLayout) inflater.inflate(R.layout.layout_product_buy, null);

        dialogContentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyDialog != null && buyDialog.isShowing()) {
                    buyDialog.dismiss();
                }
            }
        });

        ImageView icon = (ImageView) dialogContentView.findViewById(R.id.icon);
        Glide.with(this).load(Image.toUri(response.product.image)).transform(new GlideRoundTransform(context)).into(icon);
        // The sheet first shows the base product; a spec tap may swap in a variant through
        // `fillProduct`.
        fillProduct(response.product);

        // the new dialog starts from the product's own spec values
        specSelected = new ArrayList<>();
        LinearLayout specLayout = (LinearLayout) dialogContentView.findViewById(R.id.spec_layout);
        // The spec area is hidden when either list is missing or empty; `findProduct` then falls
        // back to the base product as long as no specifications exist.
        if (response.specifications == null || response.specifications.isEmpty() || response.specificationValues == null || response.specificationValues.isEmpty()) {
            specLayout.setVisibility(View.GONE);
        } else {
            // For each specification a grey label and a FlowLayout of its values are added in
            // order, which is the label/group layout `specValueClick` scans.
            for (MallSpecification spec : response.specifications) {
                TextView label = new TextView(context);
                label.setTextColor(0xff999999);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                label.setText(spec.name);
                label.setPadding(0, DensityUtil.dip2px(10), 0, 0);
                specLayout.addView(label);

                FlowLayout flowLayout = new FlowLayout(context);
                int padding = DensityUtil.dip2px(6);
                int padding8dp = DensityUtil.dip2px(8);
                for (final MallSpecificationValue value : response.specificationValues) {
                    // Values are grouped by comparing their specification's id with this spec's
                    // id, so each value appears under exactly one matching label.
                    if (value.specification.id == spec.id) {
                        TextView specValue = new TextView(context);
                        // The view id is the value id cast to int, which lets the click handler
                        // and `findProduct` compare view ids with spec value ids directly.
                        specValue.setId((int) value.id);
                        specValue.setTextColor(0xff666666);
                        specValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        specValue.setText(value.name);
                        specValue.setBackgroundResource(R.drawable.selector_spec);
                        specValue.setPadding(padding8dp, padding, padding8dp, padding);
                        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                FlowLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, padding8dp, padding8dp, 0);
                        specValue.setOnClickListener(specValueClick);
                        flowLayout.addView(specValue, lp);

                        // A value the base product already carries starts activated and is added
                        // to `specSelected`, so buying at once matches the base product's own
                        // variant.
                        for (MallSpecificationValue value1 : response.product.specificationValues) {
                            if (value.id == value1.id) {
                                specSelected.add((int) value.id);
                                specValue.setActivated(true);
                                break;
                            }
                        }
                    }
                }
                specLayout.addView(flowLayout);
            }
        }

        dialogContentView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(true);
            }
        });

        dialogContentView.findViewById(R.id.reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(false);
            }
        });

        dialogContentView.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 only adds to the cart; the buy button passes 1, which also opens the cart
                // afterwards.
                addToCart(0);
            }
        });

        dialogContentView.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(1);
            }
        });

        buyDialog = new MenuDialog(context);
        buyDialog.setContentView(dialogContentView);
        // Clearing the field on dismiss lets the next `createDialog` call build a new sheet and
        // makes late spec taps or cart replies do nothing.
        buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProductActivity.this.buyDialog = null;
            }
        });
        buyDialog.show();
        return buyDialog;
    }

    /**
     * Reads the quantity text, falls back to 1 when it can't be parsed, steps it by one and clamps
     * at 1; for example "1" minus gives 0, clamped to 1, and "abc" plus gives 2.
     */
    private void updateQuantity(boolean add) {
        if (dialogContentView != null) {
            TextView textView = (TextView) dialogContentView.findViewById(R.id.quantity);
            String quantity = textView.getText().toString();
            int num = 1;
            try {
                num = Integer.parseInt(quantity);
            } catch (Exception e) {
            }
            if (add) {
                num++;
            } else {
                num--;
            }
            if (num < 1) {
                num = 1;
            }
            textView.setText(String.valueOf(num));
        }
    }

    /**
     * Resolves the current selection to a variant and posts its id and quantity; when no variant
     * matches, nothing is sent and no message is shown.
     */
    private void addToCart(final int type) {
        if (buyDialog == null || response == null)
            return;
        if (dialogContentView != null) {
            MallProduct product = findProduct(specSelected);
            if (product != null) {
                Request request = new Request("/api/member/cart/add");
                request.addParam("id", product.id);
                String quantity = ((TextView) dialogContentView.findViewById(R.id.quantity)).getText().toString();
                // An empty quantity field is sent as "1" so the request always carries a count.
                if (TextUtils.isEmpty(quantity)) {
                    quantity = "1";
                }
                request.addParam("quantity", quantity);
                request.execute(new ResponseListener<BaseModel>() {
                    @Override
                    public void onResponseEntity(int statusCode, BaseModel response) {
                        // The listener shows the toast on every reply it receives; it does not
                        // read the reply's content.
                        Toast.makeText(ProductActivity.this, "已添加到购物车", Toast.LENGTH_SHORT).show();
                        if (buyDialog != null && buyDialog.isShowing()) {
                            buyDialog.dismiss();
                        }
                        if (type==1){
                            Intent intent = new Intent(getActivity(), CartActivity_.class);
                            startActivity(intent);

                        }
                    }
                });
            }
        }
    }

    /**
     * Needs `dialogContentView` to be set; it writes the price with the "%(" pattern, such as "¥
     * 12.50", the stock count, and the spec names joined by commas, such as "Red,XL".
     */
    private void fillProduct(MallProduct product) {
        TextView price = (TextView) dialogContentView.findViewById(R.id.price);
        TextView stock = (TextView) dialogContentView.findViewById(R.id.stock);
        TextView spec = (TextView) dialogContentView.findViewById(R.id.spec);
        price.setText(String.format("¥ %(.2f", product.price));
        stock.setText(String.format("库存%d件", product.stock));
        // With no spec values the spec text is left as it was, so switching to such a product
        // keeps the previous names.
        if (product.specificationValues != null && !product.specificationValues.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<MallSpecificationValue> iterator = product.specificationValues.iterator();
            // The first name is appended before the loop so commas go only between names.
            sb.append(iterator.next().name);
            while (iterator.hasNext()) {
                sb.append(",").append(iterator.next().name);
            }
            spec.setText(sb.toString());
        }
    }

    /**
     * Without specifications the base product is the answer; otherwise a variant is returned only
     * when one id is chosen per specification and every spec value of that variant is in the
     * selection.
     */
    private MallProduct findProduct(ArrayList<Integer> specSelected) {
        if (specSelected == null)
            return null;
        if (response == null)
            return null;
        if (response.specifications == null || response.specifications.isEmpty()) {
            return response.product;
        }

        // For example, with color and size specs and a selection of [11, 21], a variant carrying
        // {11, 21} matches, while one carrying {11, 22} fails on 22; order does not matter because
        // `contains` is used.
        if (specSelected.size() == response.specifications.size() && response.products != null && !response.products.isEmpty()) {
            for (MallProduct product : response.products) {
                boolean find = true;
                for (MallSpecificationValue value : product.specificationValues) {
                    if (!specSelected.contains((int) value.id)) {
                        find = false;
                        break;
                    }
                }
                if (find) {
                    // The first matching variant in the response order wins.
                    return product;
                }
            }
        }

        return null;
    }
}
