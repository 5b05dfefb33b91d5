/*
 * Runs a checkout screen: it loads an order preview from the server, shows it as a list, takes the
 * user's choices, and submits the order. loadData keeps the reply in response and rebuilds the
 * shared items list: an address heading, one receiver row, optional station heading and stations,
 * then one MallOrder per store. The row holders write choices back into response's orders,
 * couponCcodeUse, mserviceId and payTypeId. Coupon and book-amount changes call calculate, which
 * asks the server for new prices and patches subtotal views found by tag. actionOrder reads the
 * same state to build the create request, then opens payment or order details and finishes.
 */
package com.calbelio.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.event.OrderEvent;
import com.calbelio.app.model.Label;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallCouponCode;
import com.calbelio.app.model.MallOrder;
import com.calbelio.app.model.MallOrderItem;
import com.calbelio.app.model.MallOrderResponse;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.model.MallShippingMethod;
import com.calbelio.app.model.MallSpecificationValue;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;
import me.k.lib.util.DensityUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order)
public class OrderActivity extends BaseToolbarActivity {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView currency;
    /**
     * Rows in display order. The adapter picks a holder from each row's viewType, and onResult
     * swaps any MallReceiver row in place. It is kept across state saves together with response.
     */
    @InstanceState
    ArrayList<ListModel> items;
    @ViewById
    Button actionOrder;
    /**
     * Last preview returned by loadData. OrderViewHolder, MemoTextWatcher, calculate and
     * actionOrder all read response.orders, and memo and book-amount edits are written straight
     * onto those MallOrder objects.
     */
    @InstanceState
    MallOrderResponse response;
    /**
     * Cart item ids passed in. loadData replaces them with the reply's itemIds, so calculate and
     * actionOrder send whatever the server returned, also when the screen was opened by productId.
     */
    @Extra
    String itemIds;
    /**
     * When non-zero, loadData uses the quick-buy request with this id. When zero, it uses the cart
     * request with itemIds.
     */
    @Extra
    long productId;
    /**
     * Id of the checked service station as a string, or null when none is checked.
     * ReceiverMsViewHolder sets it and restores check marks from it, and actionOrder sends it as
     * mserviceId.
     */
    @InstanceState
    String mserviceId;
    /**
     * Checked radio id from the pay-type group. Only equality with R.id.is_cash matters: that
     * sends paymentMethodId 3, and any other value, the initial 0 included, sends 1.
     */
    int payTypeId;
    /**
     * 优惠券
     */
    HashMap<String, String> couponCcodeUse;

    /**
     * Both collections are created here, so items and couponCcodeUse start empty rather than null.
     */
    public OrderActivity() {
        items = new ArrayList<>();
        couponCcodeUse = new HashMap<>();
    }

    /**
     * Runs once the views are injected. It sets a vertical list whose divider depends on the row's
     * view type (80 and 85 get separate drawables), attaches the adapter, then loads.
     */
    @AfterViews
    void setupViews() {
        setTitleName("下订单");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration decoration = ItemDecorations.vertical(this)
                .type(80, R.drawable.order_divier)
                .type(85, R.drawable.order_divier_1).create();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(new Adapter());

        // loadData comes after setAdapter because its reply handler calls
        // recyclerView.getAdapter().notifyDataSetChanged().
        loadData();
    }

    /**
     * Receives the address picked in the receiver list that ReceiverViewHolder opens with request
     * code 1. A null receiver changes nothing. Otherwise it becomes response.receiver, which
     * actionOrder sends as receiverId, and every MallReceiver row in items is replaced so the list
     * shows it.
     */
    @OnActivityResult(1)
    void onResult(@OnActivityResult.Extra MallReceiver receiver) {
        //选择了收货地址
        if (receiver != null) {

            if (null != response) {
                this.response.receiver = receiver;
            }

            if (null != items) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof MallReceiver) {
                        items.set(i, receiver);
                    }
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Checks the address, asks for confirmation, then builds the create request from the state
     * gathered on screen. Nothing is sent before the preview has loaded.
     */
    @Click
    void actionOrder(final View v) {

        if (response == null) return;

        // An id of 0 also covers the blank MallReceiver that loadData inserts when the preview has
        // no address.
        if (response.receiver == null || response.receiver.id == 0) {
            Toast.makeText(getActivity(), "请添加配送地址", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("提交订单")
                .setPositiveButton("立即提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parameters sent: the preview's cartToken, the receiver id, the item ids
                        // and the station id. Then one coupon_code_<storeId> per couponCcodeUse
                        // entry, for example store 12 with code X sends coupon_code_12=X. Then
                        // shipping_method_, memo_ and book_amount_ for each store.
                        Request request = new Request(1, "/api/member/order/create");
                        request.setShowProgressDialog(getActivity(), "提交订单中");
                        request.addParam("cartToken", response.cartToken);
                        if (null != response.receiver)
                            request.addParam("receiverId", response.receiver.id);
                        request.addParam("itemIds", itemIds);
                        request.addParam("mserviceId", mserviceId);

                        if (null != couponCcodeUse) {
                            Iterator<Map.Entry<String, String>> iterator = couponCcodeUse.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry = iterator.next();
                                request.addParam("coupon_code_" + entry.getKey(), entry.getValue());
                            }
                        }

                        for (MallOrder order : response.orders) {
                            MallStore store = order.store;
                            MallShippingMethod shippingMethod = order.shippingMethod;
                            if (null != store && null != shippingMethod) {
                                request.addParam("shipping_method_" + store.id, shippingMethod.id);
                            }
                            request.addParam("memo_" + store.id, order.memo);
                            // A service order with an empty book amount ends the handler before
                            // execute, so nothing is sent. The field is found by the
                            // book_amount_<storeId> tag that OrderViewHolder.bind sets, and it
                            // shows the error only if that card is on screen.
                            if (order.isService && TextUtils.isEmpty(order.book_amount)) {
                                EditText editText = (EditText) recyclerView.findViewWithTag("book_amount_" + store.id);
                                if (editText != null) {
                                    editText.setError("预订金额必须填写");
                                    editText.requestFocus();
                                }
                                Toast.makeText(getActivity(), "预订金额必须填写", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                request.addParam("book_amount_" + store.id, order.book_amount);
                            }

                        }
                        // Same payment rule as calculate, so the submitted method matches the one
                        // last priced.
                        request.addParam("paymentMethodId", payTypeId == R.id.is_cash ? 3 : 1);

                        // The handler only acts when the reply has orders. In every such case it
                        // sets RESULT_OK, posts OrderEvent and finishes, whichever screen it
                        // opens.
                        request.execute(new ResponseListener<MallOrderResponse>() {
                            @Override
                            public void onResponseEntity(int requestCode, MallOrderResponse response) {
                                if (response.orders != null && !response.orders.isEmpty()) {
                                    StringBuilder s = new StringBuilder();
                                    StringBuilder sn = new StringBuilder();
                                    for (MallOrder order : response.orders) {
                                        s.append("订单号：")
                                                .append(order.sn)
                                                .append(",金额：")
                                                .append(AppUtils.price(order.amountPayable))
                                                .append("\n");
                                        sn.append(",").append(order.sn);
                                    }
                                    // A reply with paymentMethodId 3 and a non-zero orderId opens
                                    // that order's details. Any other reply sends the joined order
                                    // numbers to the payment screen.
                                    Intent intent;
                                    // 货到付款并已生成订单号
                                    if (response.paymentMethodId == 3 && response.orderId != 0) {
                                        Toast.makeText(getActivity(), "下订单成功", Toast.LENGTH_SHORT).show();
                                        //直接进入订单详情界面
                                        intent = new Intent(getActivity(), OrderViewActivity_.class);
                                        intent.putExtra("id", response.orderId);
                                        startActivityForResult(intent, 1);
                                    } else {
                                        intent = new Intent(getActivity(), OrderPayActivity_.class);
                                        // sn starts with a comma before each number, so ",A,B" is
                                        // trimmed to "A,B". An empty sn is passed unchanged.
                                        intent.putExtra("sn", sn.length() > 1 ? sn.substring(1) : sn.toString());
                                        startActivity(intent);
                                    }
                                    // Tells the caller (and the cart, by OrderEvent) the order was
                                    // placed and closes this screen either way.
                                    setResult(Activity.RESULT_OK);
                                    EventBus.getDefault().post(new OrderEvent());
                                    finish();

                                }
                            }
                        });
                    }

                }).setNegativeButton("不，稍候", null).show();

    }

    /**
     * Asks the server for new prices for the current choices. It sends the item ids, every coupon
     * choice, each store's shipping method and book amount, and the payment method, with no
     * progress dialog. It iterates response.orders, so it may only run after loadData has stored a
     * preview. The reply is not kept; it only rewrites view text.
     */
    void calculate() {

        Request request = new Request(1, "/api/member/order/calculate");
        request.addParam("itemIds", itemIds);

        if (null != couponCcodeUse) {
            Iterator<Map.Entry<String, String>> iterator = couponCcodeUse.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                request.addParam("coupon_code_" + entry.getKey(), entry.getValue());
            }
        }
        for (MallOrder order : response.orders) {
            MallStore store = order.store;
            MallShippingMethod shippingMethod = order.shippingMethod;
            // A shipping method is only sent when the order has both a store and a chosen method.
            if (null != store && null != shippingMethod) {
                request.addParam("shipping_method_" + store.id, shippingMethod.id);
            }
            request.addParam("book_amount_" + store.id, order.book_amount);
        }
        request.addParam("paymentMethodId", payTypeId == R.id.is_cash ? 3 : 1);
        request.execute(new ResponseListener<MallOrderResponse>() {
            @Override
            public void onResponseEntity(int code, MallOrderResponse response) {
                if (response.orders != null && response.orders != null && !response.orders.isEmpty()) {
                    for (MallOrder order : response.orders) {
                        MallStore store = order.store;
                        if (store != null) {
                            // Subtotals are found through the subtotal<storeId> tag because
                            // holders are reused. A store whose card is off screen is skipped
                            // here.
                            TextView subtotal = (TextView) recyclerView.findViewWithTag("subtotal" + store.id);
                            if (subtotal != null) {
                                AppUtils.setPrice(subtotal, order.amountPayable);
                            }
                        }
                    }
                    // The grand total in the bottom bar always takes the reply's totalAmount.
                    AppUtils.setPrice(currency, response.totalAmount);
                }
            }
        });
    }

    /**
     * Fetches the preview and rebuilds the list, with caching turned off on the request. A reply
     * with no orders, or with a missing orders list, leaves response, items and the screen
     * unchanged.
     */
    void loadData() {
        Request request;
        if (productId != 0) {
            //立即购买
            request = new Request("/api/member/order/quick");
            request.addParam("id", productId);
        } else {
            //购物车
            request = new Request("/api/member/order/info");
            request.addParam("itemIds", itemIds);
        }

        request.setCacheable(false);
        request.setShowProgressDialog(getActivity(), "获取订单信息...");
        request.execute(new ResponseListener<MallOrderResponse>() {
            @Override
            public void onResponseEntity(int code, MallOrderResponse response) {
                if (response.orders != null && response.orders != null && !response.orders.isEmpty()) {
                    OrderActivity.this.response = response;
                    OrderActivity.this.itemIds = response.itemIds;//后续计算运费时使用
                    // Clearing first keeps rows from an earlier load from showing twice.
                    items.clear();

                    // Row order: address heading (type 86), then the receiver, or a blank
                    // MallReceiver when none came back so the row can show its add prompt. Then
                    // the station heading (type 87) and stations if the reply lists any, then one
                    // MallOrder per store.
                    Label label = new Label();
                    label.name = "收货地址";
                    label.viewType = 86;
                    items.add(label);

                    if (response.receiver != null) {
                        items.add(response.receiver);
                    } else {
                        items.add(new MallReceiver());
                    }

                    if (response.serviceReceives != null && !response.serviceReceives.isEmpty()) {
                        label = new Label();
                        label.name = "服务站（为您代收货物）";
                        label.viewType = 87;
                        items.add(label);
                        items.addAll(response.serviceReceives);
                    }

                    for (MallOrder order : response.orders) {
                        MallStore store = order.store;
                        // Pre-selects each store's first coupon. OrderViewHolder.bind selects the
                        // code held here, index 1 once the no-coupon entry is inserted at 0.
                        if (null != store && order.couponCodes != null && !order.couponCodes.isEmpty()) {
                            couponCcodeUse.put(String.valueOf(store.id), order.couponCodes.get(0).couponCode);
                        }
                        items.add(order);
                    }
                    // Refreshes the list only after every row is in place, and sets the total from
                    // this reply.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    AppUtils.setPrice(currency, response.totalAmount);
                }
            }

            @Override
            public void onComplate() {
                super.onComplate();
            }
        });

    }


    /**
     * Maps rows to holders by viewType: 80 order card, 86 address heading, 87 station heading, 81
     * receiver, 10 service station. Any other type gets an empty View whose bind does nothing.
     */
    class Adapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Every ListModel row must carry its viewType, or it falls to the empty holder.
            return items.get(position).viewType;
        }

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 80) {
                return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false));
            } else if (viewType == 86) {
                return new ReceiverLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_receiver_label, parent, false));
            } else if (viewType == 87) {
                return new StationLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_station_label, parent, false));
            } else if (viewType == 81) {
                return new ReceiverViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_receiver, parent, false));
            } else if (viewType == 10) {
                return new ReceiverMsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_receiver_ms, parent, false));
            } else {
                return new ViewHolder(new View(parent.getContext())) {
                    @Override
                    public void bind(Object item, int position) {

                    }
                };
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            // An items list restored as null counts as zero rows.
            return items == null ? 0 : items.size();
        }

        /**
         * Opens product details when the tapped row is a MallOrderItem. Product rows nested inside
         * an order card are not items of this adapter, so they use productClick instead.
         */
        @Override
        public void onViewClick(View view, int position, long itemId) {
            ListModel listModel = items.get(position);
            if (null != listModel && listModel instanceof MallOrderItem) {
                MallProduct product = ((MallOrderItem) listModel).product;
                //显示详情
                Intent detailIntent = new Intent(getActivity(), ProductActivity_.class);
                detailIntent.putExtra("id", product.id);
                detailIntent.putExtra("product", product);
                OrderActivity.this.startActivity(detailIntent);
            }
        }
    }

    /**
     * Base holder whose bind takes the row object. onBindViewHolder passes items.get(position)
     * without a type check, so each subclass must only be created for a view type whose rows match
     * its T.
     */
    abstract class ViewHolder<T> extends RecyclerViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);
    }

    /**
     * Card for one store's order. bind rebuilds its product rows and shows either shipping and an
     * item count (goods) or the book-amount field and payment choice (service). It then sets up
     * the coupon spinner, and tags memo, book amount and subtotal with the store id so other code
     * can find them in the list.
     */
    class OrderViewHolder extends ViewHolder<MallOrder> {
        @Bind(R.id.store_name)
        TextView storeName;
        @Bind(R.id.item_list_layout)
        LinearLayout itemListLayout;
        @Bind(R.id.coupon_layout)
        RelativeLayout couponLayout;
        @Bind(R.id.coupon_code)
        Spinner couponCode;
        @Bind(R.id.no_coupon)
        TextView noCcoupon;
        @Bind(R.id.shipping_method)
        TextView shippingMethod;
        @Bind(R.id.subcount)
        TextView subcount;
        @Bind(R.id.subtotal)
        TextView subtotal;
        @Bind(R.id.memo)
        EditText memo;
        @Bind(R.id.book_amount)
        EditText bookAmount;
        @Bind(R.id.pay_type)
        RadioGroup payType;
        @Bind(R.id.shipping_layout)
        ViewGroup shipping_layout;
        @Bind(R.id.subcount_layout)
        ViewGroup subcount_layout;

        @Bind(R.id.is_cash)
        RadioButton isCash;
        @Bind(R.id.is_onlinePayment)
        RadioButton isOnlinePayment;
        @Bind(R.id.shipping_method_name)
        TextView shipping_method_name;

        /**
         * Kept so that a rebound holder can remove its previous store's watcher before adding the
         * new one, leaving one watcher per field.
         */
        MemoTextWatcher memoWatcher;
        MemoTextWatcher bookAmountWatcher;

        public OrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(MallOrder item, int position) {
            MallStore store = item.store;
            if (store != null) {
                storeName.setText(store.name);
                // This tag is what MemoTextWatcher looks up before writing the memo to the order.
                memo.setTag("memo_" + store.id);
                memo.removeTextChangedListener(memoWatcher);
                memoWatcher = new MemoTextWatcher("memo_" + store.id, store.id);
                memo.addTextChangedListener(memoWatcher);
            }

            // Holders are reused, so all optional parts are hidden first and each branch below
            // shows only its own.
            itemListLayout.removeAllViews();
            bookAmount.setVisibility(View.GONE);
            subcount_layout.setVisibility(View.GONE);
            shipping_layout.setVisibility(View.GONE);
            if (!item.isService) {
                for (MallOrderItem orderItem : item.orderItems) {

                    // Each product gets a fresh row and ItemViewHolder. The holder's constructor
                    // attaches productClick, and nothing keeps it after bind.
                    View contentView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_order_product, null);
                    new ItemViewHolder(contentView).bind(orderItem, 0);
                    itemListLayout.addView(contentView);
                }
                shipping_layout.setVisibility(View.VISIBLE);
                subcount_layout.setVisibility(View.VISIBLE);
                shipping_method_name.setText("");
                //下单前，没有选定配送方式
                if (null != item.shippingMethod) {

                    // A firstPrice of 0 shows fixed free-shipping text and no method name.
                    // Otherwise the name and the price are shown, formatted with %(.2f, so 12.5
                    // gives "¥ 12.50" and a negative amount appears in parentheses.
                    if (item.shippingMethod.firstPrice == 0) {
                        shippingMethod.setText("广州市免运费");
                    } else {
                        shipping_method_name.setText(item.shippingMethod.name);
                        shippingMethod.setText(String.format("¥ %(.2f", item.shippingMethod.firstPrice));
                    }
                } else {
                    shippingMethod.setText("");
                }
                // Counts order lines, not units: two lines of quantity 3 show 2.
                subcount.setText(String.format("共%d件商品", item.orderItems.size()));
            } else {
                // Service orders replace shipping with a book-amount field, watched and tagged in
                // the same way as the memo.
                bookAmount.setVisibility(View.VISIBLE);
                bookAmount.setTag("book_amount_" + store.id);
                bookAmount.removeTextChangedListener(bookAmountWatcher);
                bookAmountWatcher = new MemoTextWatcher("book_amount_" + store.id, store.id);
                bookAmount.addTextChangedListener(bookAmountWatcher);
                // The payment choice only appears for quick-buy replies. The listener is set
                // before the checks, so payTypeId records them. When both methods are allowed,
                // isOnlinePayment is checked last and the RadioGroup unchecks isCash, leaving the
                // online button's id in payTypeId.
                if (response.quick) {
                    payType.setVisibility(View.VISIBLE);
                    payType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            payTypeId = checkedId;
                        }
                    });
                    if (response.isCash) {
                        isCash.setVisibility(View.VISIBLE);
                        isCash.setChecked(true);
                    }
                    if (response.isOnlinePayment) {
                        isOnlinePayment.setVisibility(View.VISIBLE);
                        isOnlinePayment.setChecked(true);
                    }
                }
            }
            if (item.couponCodes != null && !item.couponCodes.isEmpty()) {
                MallCouponCode mallCouponCode = new MallCouponCode();
                mallCouponCode.name = "不使用优惠";
                // Index 0 becomes the no-coupon option (added once: a rebind finds it there already).
                if (item.couponCodes.get(0).couponCode != null) item.couponCodes.add(0, mallCouponCode);
                // Every entry, the no-coupon one included, gets this store's id so
                // onItemSelectedListener can key couponCcodeUse by store.
                for (MallCouponCode couponCode1 : item.couponCodes) {
                    couponCode1.storeId = String.valueOf(store.id);
                }
                // The adapter shares the order's own list, so the inserted no-coupon entry is what
                // the spinner shows at index 0.
                couponCode.setAdapter(new CouponCodeAdapter(item.couponCodes));
                couponCode.setOnItemSelectedListener(onItemSelectedListener);
                // Selects the store's code in couponCcodeUse (first the one pre-selected in loadData).
                // The spinner reports this selection to onItemSelectedListener, which stores the
                // code and calls calculate().
                int selected = 0;
                // If couponCcodeUse holds B for this store and the list is [no coupon, A, B],
                // selected ends as 2. With no match it stays 0.
                for (int i = 0; i < item.couponCodes.size(); i++)
                    if (TextUtils.equals(item.couponCodes.get(i).couponCode, couponCcodeUse.get(String.valueOf(store.id)))) selected = i;
                couponCode.setSelection(selected);
                noCcoupon.setVisibility(View.GONE);
                couponCode.setVisibility(View.VISIBLE);
            } else {
                noCcoupon.setVisibility(View.VISIBLE);
                couponCode.setVisibility(View.GONE);
            }

            // calculate finds this view by its tag to replace the subtotal after re-pricing.
            subtotal.setTag("subtotal" + store.id);
            AppUtils.setPrice(subtotal, item.amountPayable);

        }
    }

    /**
     * One listener shared by every coupon spinner. It stores the chosen entry's code under that
     * entry's storeId, then calls calculate so prices follow the coupon. It expects each spinner's
     * adapter to be a CouponCodeAdapter.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            CouponCodeAdapter adapter = (CouponCodeAdapter) parent.getAdapter();
            if (null != adapter) {
                MallCouponCode couponCode = adapter.getItem(position);
                if (null != couponCode) {
                    couponCcodeUse.put(couponCode.storeId, couponCode.couponCode);
                    calculate();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Copies edits of one store's memo or book amount into that store's MallOrder in response. The
     * tag's prefix picks which field is set, and storeId picks the order. Book-amount edits also
     * call calculate on every change; memo edits do not.
     */
    class MemoTextWatcher implements TextWatcher {
        String tag;
        long storeId;

        public MemoTextWatcher(String tag, long storeId) {
            this.tag = tag;
            this.storeId = storeId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing is written when no view in the list carries this tag, for example after the
            // holder has been rebound to another store.
            EditText editText = (EditText) recyclerView.findViewWithTag(tag);
            if (null != editText) {
                for (MallOrder order : response.orders) {
                    MallStore store = order.store;
                    if (store.id == storeId) {
                        String content = s.toString();
                        if (tag.startsWith("memo")) {
                            order.memo = content;
                        } else if (tag.startsWith("book_amount")) {
                            order.book_amount = content;
                            calculate();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills one product row inside an order card. The product is also stored as the row's tag,
     * which productClick reads to open details.
     */
    class ItemViewHolder extends ViewHolder<MallOrderItem> {
        @Bind(R.id.icon)
        ImageView icon;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.spec)
        TextView spec;
        @Bind(R.id.quantity)
        TextView quantity;
        @Bind(R.id.price)
        TextView price;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(productClick);
        }

        @Override
        public void bind(MallOrderItem orderItem, int position) {
            MallProduct product = orderItem.product;
            if (null != product) {
                itemView.setTag(product);
                Glide.with(getActivity())
                        .load(Image.toUri(product.image))
                        .into(icon);
                name.setText(product.name);
                // Specification names are joined with commas, so Red and XL show "Red,XL". With
                // none, the spec text is left as inflated.
                if (null != product.specificationValues && !product.specificationValues.isEmpty()) {
                    Iterator<MallSpecificationValue> it = product.specificationValues.iterator();
                    MallSpecificationValue value = it.next();
                    StringBuilder builder = new StringBuilder(value.name);
                    while (it.hasNext()) {
                        value = it.next();
                        builder.append(",").append(value.name);
                    }
                    spec.setText(builder.toString());
                }

                AppUtils.setPrice(price, product.price.floatValue());
                // Quantity is shown after a space, for example " x2".
                quantity.setText(" x" + orderItem.quantity);
            }
        }
    }

    /**
     * Heading above the service stations. labelmore gets the holder as its click listener, but
     * bind always hides it.
     */
    class StationLabelViewHolder extends ViewHolder<Label> {

        @Bind(R.id.label)
        TextView label;
        @Bind(R.id.labelmore)
        TextView labelmore;

        public StationLabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            labelmore.setOnClickListener(this);
        }

        @Override
        public void bind(Label item, int position) {
            label.setText(item.name);
            labelmore.setVisibility(View.GONE);
        }


    }

    /**
     * Row for one service station with a check box, whose tag holds the station id as a string.
     * Rows whose id is not above zero are left unfilled by bind.
     */
    class ReceiverMsViewHolder extends ViewHolder<MemberServiceTrackType> {
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.mobile)
        TextView mobile;
        @Bind(R.id.address)
        TextView address;
        @Bind(R.id.checkbox)
        CheckBox checkBox;

        public ReceiverMsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void bind(MemberServiceTrackType serviceTrackType, int position) {

            if (serviceTrackType.id > 0) {
                // Shows the company when it is non-empty, otherwise the person's name.
                name.setText(null != serviceTrackType.company && serviceTrackType.company.length() > 0 ? serviceTrackType.company
                        : serviceTrackType.name);
                mobile.setText(serviceTrackType.telephone);
                address.setText(serviceTrackType.address);
                address.setVisibility(View.VISIBLE);
                checkBox.setTag(String.valueOf(serviceTrackType.id));
                // The check mark comes from mserviceId, so a reused row shows the current choice
                // rather than its previous state.
                checkBox.setChecked(String.valueOf(serviceTrackType.id).equals(mserviceId));
            }
        }

        /**
         * Sets mserviceId from the clicked box's tag, or clears it when the box was unchecked. It
         * then unchecks every other station box currently attached to the list. Rows off screen
         * take their state from mserviceId when rebound.
         */
        @Override
        public void onClick(View v) {
            CheckBox checkBox1 = (CheckBox) v;
            mserviceId = checkBox1.isChecked() ? (String) checkBox1.getTag() : null;

            //其它的全部设为未选中
            int itemcount = recyclerView.getAdapter().getItemCount();
            for (int i = 0; i < itemcount; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (null != viewHolder) {
                    if (null != viewHolder && viewHolder instanceof OrderActivity.ReceiverMsViewHolder) {
                        CheckBox other = ((ReceiverMsViewHolder) viewHolder).checkBox;
                        if (other != checkBox1) {
                            other.setChecked(false);
                        }
                    }
                }
            }

        }


    }

    /**
     * Delivery-address row. A receiver with an id above zero shows consignee, phone and address;
     * otherwise only the add prompt is shown. Tapping anywhere on the row opens the receiver list
     * with request code 1, and the result comes back through onResult.
     */
    class ReceiverViewHolder extends ViewHolder<MallReceiver> {
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.mobile)
        TextView mobile;
        @Bind(R.id.address)
        TextView address;
        @Bind(R.id.add)
        TextView add;

        public ReceiverViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(MallReceiver mallReceiver, int position) {
            if (mallReceiver.id > 0) {
                name.setText(mallReceiver.consignee);
                mobile.setText(mallReceiver.phone);
                // Area name and street address are joined with no separator after the label.
                address.setText(String.format("收货地址：%s%s", (mallReceiver).areaName, (mallReceiver).address));
                add.setVisibility(View.GONE);
                address.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.VISIBLE);
                address.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MemberReceiverListActivity_.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Spinner adapter over one store's coupon list. The closed spinner shows each entry's name
     * followed by its code; the drop-down shows the name alone, with 8dp padding converted to
     * pixels. Each call builds a new TextView, and every item id is 0.
     */
    class CouponCodeAdapter extends BaseAdapter implements SpinnerAdapter {
        ArrayList<MallCouponCode> couponCodes;

        public CouponCodeAdapter(ArrayList<MallCouponCode> couponCodes) {
            this.couponCodes = couponCodes;
        }

        @Override
        public int getCount() {
            return couponCodes == null ? 0 : couponCodes.size();
        }

        @Override
        public MallCouponCode getItem(int position) {
            return couponCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MallCouponCode code = couponCodes.get(position);
            TextView textView = new TextView(parent.getContext());
            textView.setGravity(Gravity.RIGHT);
            String name = code.name;

            // An empty or null code shows the name alone.
            if (!TextUtils.isEmpty(code.couponCode)) {
                name = name + " " + code.couponCode;
            }
            textView.setText(name);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            MallCouponCode code = couponCodes.get(position);
            TextView textView = new TextView(parent.getContext());
            int padding = DensityUtil.dip2px(8.0F);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(code.name);
            return textView;
        }
    }

    /**
     * Heading above the delivery address. As with the station heading, labelmore gets a click
     * listener but is hidden on every bind.
     */
    class ReceiverLabelViewHolder extends ViewHolder<Label> {
        @Bind(R.id.label)
        TextView label;
        @Bind(R.id.labelmore)
        TextView labelmore;

        public ReceiverLabelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            labelmore.setOnClickListener(this);
        }

        @Override
        public void bind(Label mallReceiver, int position) {
            label.setText(mallReceiver.name);
            labelmore.setVisibility(View.GONE);
        }


    }

    /**
     * Shared click listener for product rows inside order cards. It reads the MallProduct that
     * ItemViewHolder.bind stored as the row tag and opens ProductActivity_ with its id and the
     * product. A row whose order item had no product carries no tag, so a tap on it does nothing.
     */
    private View.OnClickListener productClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MallProduct product = (MallProduct) v.getTag();
            if (null != product) {
                //显示详情
                Intent detailIntent = new Intent(getActivity(), ProductActivity_.class);
                detailIntent.putExtra("id", product.id);
                detailIntent.putExtra("product", product);
                startActivity(detailIntent);
            }
        }
    };

}
