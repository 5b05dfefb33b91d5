/*
 * Shows one mall order in detail and lets the member act on it. loadData fetches the order by id,
 * stores the response in instance-state fields, and rebuilds items as a receiver row, an optional
 * station row and the order row. Only when the state extra is 0 does it then decide which bottom
 * button and toolbar menu items to show. The Adapter picks a holder for each entry by its
 * viewType, and the holders read shared fields such as isStore, complaint, refunds and shippings
 * that loadData set. Actions (pay, complete, delete, complaint, refund) go to the server or to
 * other screens and end either in finish with a result or in another loadData.
 */
package com.calbelio.app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.dao.entity.Message;
import com.calbelio.app.event.MessageEvent;
import com.calbelio.app.model.ListModel;
import com.calbelio.app.model.MallOrder;
import com.calbelio.app.model.MallOrderComplaint;
import com.calbelio.app.model.MallOrderItem;
import com.calbelio.app.model.MallOrderRefunds;
import com.calbelio.app.model.MallOrderViewResponse;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallReceiver;
import com.calbelio.app.model.MallShipping;
import com.calbelio.app.model.MallSpecificationValue;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.model.MemberService;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MessageResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.DividerItemDecoration;
import com.calbelio.app.util.Image;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_view)
public class OrderViewActivity extends BaseToolbarActivity {

    /**
     * Order id taken from the launching intent and sent as the id parameter by loadData; the
     * complete, cancel and delete requests use order.id from the response instead.
     */
    @Extra
    long id;

    /**
     * Only tested for emptiness: a non-empty value switches loadData to the /store variant of the
     * view endpoint, sets the title and leaves the message, call and map buttons untouched.
     */
    @Extra
    String store;

    /**
     * Only the value 0 lets loadData show the action button and toolbar menu; with any other value
     * the order is shown read-only.
     */
    @Extra
    int state;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    Button actionOrder;
    @ViewById
    View message;

    @ViewById
    View call;

    @ViewById
    View map;

    @ViewById
    TextView currencyLabel;

    @ViewById
    TextView currency;

    @ViewById
    ViewGroup pay_bottom;

    @InstanceState
    ArrayList<ListModel> items = new ArrayList<>();

    @InstanceState
    MallOrder order;

    /**
     * Member id from the view response; ReceiverViewHolder's message button opens the chat with
     * it.
     */
    @InstanceState
    long mid;

    @InstanceState
    MemberService memberService;

    @InstanceState
    ArrayList<MallShipping> shippings;

    /**
     * Order serial number copied from order.sn; the pay screen receives it as the sn extra.
     */
    @InstanceState
    String sn;

    /**
     * Set from response.store, not from the store extra. It decides which side's rules
     * addComplaintAndRefunds and ReceiverViewHolder apply, is sent with delete, and is passed to
     * the complaint and refunds screens.
     */
    @InstanceState
    boolean isStore;

    @InstanceState
    MallOrderComplaint complaint;

    @InstanceState
    MallOrderRefunds refunds;

    /**
     * Lookup tables from server status strings to the labels that are shown. A key that is not
     * listed yields null, which the holders pass to TextView.setText, so it shows as empty text.
     */
    static HashMap<String, String> orderStatusMap = new HashMap<>();
    static HashMap<String, String> paymentStatusMap = new HashMap<>();
    static HashMap<String, String> servicePaymentStatusMap = new HashMap<>();
    static HashMap<String, String> shippingStatusMap = new HashMap<>();

    static {
        orderStatusMap.put("unconfirmed", "未确认");
        orderStatusMap.put("confirmed", "已确认");
        orderStatusMap.put("completed", "已完成");
        orderStatusMap.put("cancelled", "已取消");

        paymentStatusMap.put("unpaid", "未支付");
        paymentStatusMap.put("partialPayment", "部分支付");
        paymentStatusMap.put("paid", "已支付");
        paymentStatusMap.put("partialRefunds", "部分退款");
        paymentStatusMap.put("refunded", "已退款");

        // Service orders look up this smaller map first and fall back to paymentStatusMap, so only
        // paid and refunded get service-specific wording.
        servicePaymentStatusMap.put("paid", "已预付");
        servicePaymentStatusMap.put("refunded", "已退款");

        shippingStatusMap.put("unshipped", "未发货");
        shippingStatusMap.put("partialShipment", "部分发货");
        shippingStatusMap.put("shipped", "已发货");
        shippingStatusMap.put("partialReturns", "部分退货");
        shippingStatusMap.put("returned", "已退货");
    }

    /**
     * Order status from the first successful load, left at -1 until then. orderNewState follows
     * every load, and onBackPressed compares the two to decide whether to return RESULT_OK.
     */
    @InstanceState
    int orderState = -1;
    @InstanceState
    int orderNewState = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check does not look at requestCode, so a RESULT_OK from the complaint (1167) or
        // refunds (1168) screen also shows this dialog and the delayed reload, not only one from
        // the pay screen (1).
        if (resultCode == RESULT_OK) {
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage("等待支付结果...");
            // Cannot be dismissed by the user; only hideWaitResult closes it once the wait is
            // over.
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.show();
            waitResult();
        }
        // Reloads right away whatever the result was; when the waiting dialog is shown,
        // hideWaitResult reloads a second time about six seconds later.
        loadData();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before loadData because AndroidAnnotations re-reads the @Extra fields
        // from the intent passed to setIntent, so the reload uses the new id and store values.
        setIntent(intent);
        loadData();
    }


    @Override
    public void onBackPressed() {
        // A status change during this visit is reported as RESULT_OK before finishing; if the
        // status did not change, default back handling runs and no result is set.
        if (orderState != orderNewState) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Created by onActivityResult on each RESULT_OK and dismissed by hideWaitResult; it is null
     * until the first RESULT_OK.
     */
    private ProgressDialog waitDialog;

    @Background
    void waitResult() {
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        hideWaitResult();
    }

    @UiThread
    void hideWaitResult() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        loadData();
    }

    @AfterViews
    void setupViews() {

        if (!TextUtils.isEmpty(store))
            setTitleName("订单详情");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 10, false, true));
        // The adapter must be in place before loadData, whose response handler calls
        // recyclerView.getAdapter().notifyDataSetChanged().
        recyclerView.setAdapter(new Adapter());
        loadData();
    }

    @Click
    void actionOrder(View v) {
        // Does nothing until loadData has received an order.
        if (order == null)
            return;
        // The checks run in this order. Status 4 always opens the pay screen and 0 or 6 always
        // asks to delete, even for service orders; only other statuses reach the confirm-receipt
        // or confirm-completion dialogs.
        int status = order.status;
        if (status == 4) {
            Intent intent = new Intent(this, OrderPayActivity_.class);
            intent.putExtra("sn", sn);
            startActivityForResult(intent, 1);
        } else if (status == 0 || status == 6)
            delete();
        else if (!order.isService && order.shippingStatus.equals("shipped")) {

            new AlertDialog.Builder(getActivity()).setTitle("确认收货")
                    .setMessage("订单确认收货后不可取消")
                    .setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            complate();
                        }
                    }).setNegativeButton("不", null).show();
        } else if (order.isService) {
            new AlertDialog.Builder(getActivity()).setTitle("确认完成订单")
                    .setMessage(status == 3 || status == 5 ? "预付款立即结算" : "确认已完成交易")
                    .setPositiveButton("确认完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            complate();
                        }
                    }).setNegativeButton("不", null).show();

        }

    }

    /**
     * Posts the order id to the complete endpoint. A response carrying an order finishes the
     * screen, setting RESULT_OK only when success is true; a network error reloads the order so
     * the screen matches the server again.
     */
    void complate() {
        if (order == null)
            return;
        Request request = new Request(1, "/api/member/order/complete");
        request.setShowProgressDialog(getActivity(), "提交订单信息...");
        request.addParam("id", order.id);
        request.execute(new ResponseListener<MallOrderViewResponse>() {
            @Override
            public void onResponseEntity(int code, MallOrderViewResponse response) {
                // A response without an order leaves the screen open and unchanged.
                if (response.order != null) {
                    if (response.success)
                        setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loadData();
            }

            @Override
            public void onComplate() {
                super.onComplate();
            }
        });
    }


    /**
     * Tests the store extra, unlike the isStore field, which comes from the server response.
     */
    boolean isStroe() {
        return !TextUtils.isEmpty(store);
    }

    /**
     * Asks for confirmation, then posts the order id to the cancel endpoint and finishes the same
     * way complate does; unlike complate, it does not reload on error.
     */
    void cancel() {
        if (order == null)
            return;
        new AlertDialog.Builder(getActivity()).setTitle("取消订单")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Request request = new Request(1, "/api/member/order/cancel");
                        request.setShowProgressDialog(getActivity(), "取消订单...");
                        request.addParam("id", order.id);
                        request.execute(new ResponseListener<MallOrderViewResponse>() {
                            @Override
                            public void onResponseEntity(int code, MallOrderViewResponse response) {
                                if (response.order != null) {
                                    if (response.success)
                                        setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    }
                }).setNegativeButton("不，再想想", null).show();
    }

    /**
     * Works like cancel but calls the delete endpoint and also sends isStore as the store
     * parameter.
     */
    void delete() {
        if (order == null)
            return;
        new AlertDialog.Builder(getActivity()).setTitle("删除订单")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Request request = new Request(1, "/api/member/order/delete");
                        request.setShowProgressDialog(getActivity(), "删除订单...");
                        request.addParam("id", order.id);
                        request.addParam("store", isStore);
                        request.execute(new ResponseListener<MallOrderViewResponse>() {
                            @Override
                            public void onResponseEntity(int code, MallOrderViewResponse response) {
                                if (response.order != null) {
                                    if (response.success)
                                        setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    }
                }).setNegativeButton("不，再想想", null).show();
    }

    void loadData() {
        // The customer view uses the plain view endpoint; a non-empty store extra appends /store,
        // so the request goes to /api/member/order/view/store.
        Request request = new Request("/api/member/order/view" + (TextUtils.isEmpty(store) ? "" : "/store"));
        request.setCacheable(false);
        request.setShowProgressDialog(getActivity(), "获取订单信息...");
        request.addParam("id", id);
        request.execute(new ResponseListener<MallOrderViewResponse>() {
            @Override
            public void onResponseEntity(int code, MallOrderViewResponse response) {
                // A response without an order changes nothing, and the previous rows and buttons
                // stay on screen.
                if (response.order != null) {

                    // Cleared before refilling so that repeated loads (from onNewIntent,
                    // onActivityResult or hideWaitResult) do not stack duplicate rows.
                    items.clear();
                    mid = response.mid;
                    order = response.order;
                    memberService = response.memberService;
                    shippings = response.shippings;
                    sn = order.sn;
                    complaint = response.complaint;
                    refunds = response.refunds;
                    isStore = response.store;
                    // Only the first load sets orderState; later loads update only orderNewState.
                    if (orderState == -1)
                        orderState = response.order.status;

                    orderNewState = response.order.status;

                    // The receiver row is built from the order's own address fields. id is set to
                    // 1 so ReceiverViewHolder.bind takes its id > 0 branch and shows the address
                    // instead of the add prompt.
                    MallReceiver receiver = new MallReceiver();
                    receiver.id = 1;
                    receiver.address = order.address;
                    receiver.phone = order.phone;
                    receiver.consignee = order.consignee;
                    receiver.areaName = order.areaName;
                    // Added first on purpose: ReceiverViewHolder.onClick reads items.get(0) as a
                    // MallReceiver for the call button.
                    items.add(receiver);
                    // The station row appears only when the response has one with a positive id,
                    // so the order row ends up at index 1 or 2.
                    if (response.station != null && response.station.id > 0) {
                        items.add(response.station);
                    }
                    items.add(order);
                    // A full refresh, since every row may have changed.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    AppUtils.setPrice(currency, order.amount);
                    // The chat, call and send-location buttons are set up only in the customer
                    // view. They use order.store; the try blocks catch any exception, such as one
                    // caused by a missing store, and print the stack trace instead of crashing.
                    if (TextUtils.isEmpty(store)) {
                        message.setVisibility(View.VISIBLE);
                        call.setVisibility(View.VISIBLE);
                        map.setVisibility(View.VISIBLE);
                        message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(getActivity(), MessageListActivity_.class);
                                    intent.putExtra("sessionSId", order.store.mid);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    Uri data = Uri.parse("tel:" + order.store.telephone);
                                    intent.setData(data);
                                    // The call starts only if CALL_PHONE is already granted;
                                    // otherwise the tap does nothing, because no permission
                                    // request is made here.
                                    if (ActivityCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                new AlertDialog.Builder(OrderViewActivity.this)
                                        .setMessage("发送当前位置给商家")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Sends a chat message to the store's member id,
                                                // with the current coordinates from
                                                // JyApplication.lat and lng placed in its uri.
                                                Request request = new Request("/api/member/message/add");
                                                request.addParam("receiverId", order.store.mid);
                                                request.addParam("content", String.format("我的位置信息，请点击查看。"));
                                                // %f prints six decimals, e.g. lat 23.1 becomes
                                                // 23.100000. It always uses a dot as the decimal
                                                // separator.
                                                request.addParam("uri", String.format(Locale.US, "http://www.shop.example?action=map&lat=%f&lng=%f", JyApplication.lat, JyApplication.lng));
                                                request.setShowProgressDialog(getActivity(), "发送中...");
                                                request.execute(new ResponseListener<MessageResponse>() {

                                                    @Override
                                                    public void onResponseEntity(int code, MessageResponse response) {

                                                        Toast.makeText(OrderViewActivity.this, "发送成功", Toast.LENGTH_SHORT).show();

                                                        // The returned message takes its send and create
                                                        // times from createDate and gets type 2, then is
                                                        // posted on the default EventBus as a MessageEvent
                                                        // for any subscriber to pick up.
                                                        Message m = response.message;
                                                        m.sendTime = m.createTime = m.createDate;
                                                        m.type = 2;
                                                        MessageEvent event = new MessageEvent();
                                                        event.message = m;
                                                        EventBus.getDefault().post(event);

                                                    }

                                                });
                                            }
                                        }).setNegativeButton("取消", null).show();

                            }
                        });

                    }


                    // Every load starts with the button hidden and the toolbar menu empty. The
                    // state == 0 branch below then adds only what the current status allows, so a
                    // reload never keeps actions from the previous status.
                    actionOrder.setVisibility(View.GONE);
                    actionOrder.setTag(order.status);

                    toolbar.getMenu().clear();


                    // With any state other than 0 the order stays read-only, with no button and no
                    // menu.
                    if (state == 0) {

                        if (order.isService) {
                            currencyLabel.setText("预付金额：");


                            // Orders paid in cash (现金支付) show no prepayment amount.
                            if ("现金支付".equals(order.paymentMethodName)) {
                                currencyLabel.setText("");
                                currency.setText("");
                            }

                            // Store side of a service order: the complete button appears only at
                            // status 40, and only when there is no complaint or the complaint is
                            // confirmed. The delete menu is offered for every status except 3 and
                            // 5.
                            if (response.store) {
                                if (order.status == 40 && (complaint == null || "confirmed".equals(complaint.status))) {
                                    actionOrder.setVisibility(View.VISIBLE);
                                    actionOrder.setText("确认完成");
                                    currencyLabel.setText("请收款后");
                                    currency.setText("");
                                }
                                if (order.status != 3 && order.status != 5)
                                    addDelete(order.status);


                            } else {
                                // Customer side of a service order: status 4 offers payment.
                                // Status 3 or 5 offers completion unless a refund is already
                                // success or confirmed, in which case the button and the amount
                                // are cleared.
                                if (order.status == 4) {
                                    actionOrder.setVisibility(View.VISIBLE);
                                    actionOrder.setText("立即支付");
                                } else if (order.status == 3 || order.status == 5) {
                                    // toLowerCase makes this refund check case-insensitive, unlike
                                    // the exact-case comparisons used elsewhere.
                                    if (refunds != null && ("success".equals(refunds.status.toLowerCase()) || "confirmed".equals(refunds.status.toLowerCase()))) {
                                        actionOrder.setVisibility(View.GONE);
                                        actionOrder.setText("");
                                        currencyLabel.setText("");
                                        currency.setText("");
                                    } else {
                                        actionOrder.setVisibility(View.VISIBLE);
                                        actionOrder.setText("确认完成");
                                        if (complaint != null || refunds != null) {
                                            // Builds the label from whichever of complaint and
                                            // refund exist; when both exist it reads 投诉, 退款
                                            // followed by 已协商解决.
                                            String result = "";
                                            if (complaint != null)
                                                result += "投诉";
                                            if (refunds != null) {
                                                if (!TextUtils.isEmpty(result))
                                                    result += ", ";
                                                result += "退款";
                                            }
                                            currencyLabel.setText(result + "已协商解决");
                                            currency.setText("");
                                        } else {
                                            currencyLabel.setText("服务 OK");
                                            currency.setText("");
                                        }

                                    }

                                }

                                if (order.status != 3 && order.status != 5)
                                    addDelete(order.status);

                                // Status 6 gets no complaint or refund menu.
                                if (order.status != 6)
                                    addComplaintAndRefunds(order.status);
                            }

                        } else {

                            // For goods orders only the customer side gets actions; the store side
                            // of a goods order shows no button and no menu.
                            if (!response.store) {
                                // A confirmed refund at status 3 or 5 hides the button and skips
                                // the later branches, so a status 5 order then offers no
                                // confirm-receipt.
                                if ((order.status == 3 || order.status == 5) && refunds != null && "confirmed".equals(refunds.status)) {
                                    actionOrder.setVisibility(View.GONE);
                                } else if (order.status == 5) {
                                    actionOrder.setVisibility(View.VISIBLE);
                                    actionOrder.setText("确认收货");
                                } else if (order.status == 4) {
                                    actionOrder.setVisibility(View.VISIBLE);
                                    actionOrder.setText("立即支付");
                                    addDelete(order.status);
                                } else if (order.status == 0 || order.status == 6) {
                                    addDelete(order.status);
                                }
                                if (order.status != 6) {
                                    addComplaintAndRefunds(order.status);
                                }
                            }

                        }

                    }
                }
            }

            @Override
            public void onComplate() {
                super.onComplate();
            }
        });
    }

    /**
     * inflateMenu adds to whatever the menu already holds, so the action_cancel check stops a
     * second call within one load from adding the items twice. loadData's clear resets this before
     * the next load.
     */
    private void addDelete(int status) {
        if (toolbar != null && toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_cancel) == null) {
            toolbar.inflateMenu(R.menu.menu_order);
            toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /**
     * When true, canComplain and canRefund hide the matching menu items further down.
     */
    private void addComplaintAndRefunds(int status) {

        boolean canComplain = false;
        boolean canRefund = false;
        // Store side: both flags start true, and a pending (wait) complaint or refund turns its
        // flag off, which leaves that item visible. Customer side: only a confirmed complaint or
        // refund turns its flag on.
        if (isStore) {
            canComplain = true;
            canRefund = true;
            if (complaint != null && "wait".equals(complaint.status)) {
                canComplain = false;
            }
            if (refunds != null && "wait".equals(refunds.status)) {
                canRefund = false;
            }
        } else {
            if (complaint != null && "confirmed".equals(complaint.status)) {
                canComplain = true;
            }
            if (refunds != null && "confirmed".equals(refunds.status)) {
                canRefund = true;
            }
        }

        // Inflated once per load; the action_complaint check prevents duplicate items.
        if (toolbar != null && toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.action_complaint) == null) {
            toolbar.inflateMenu(R.menu.menu_order_action);


            if (canComplain || status == -1 || refunds != null && ("success".equals(refunds.status) || "confirmed".equals(refunds.status))) {
                MenuItem item = toolbar.getMenu().findItem(R.id.action_complaint);
                item.setVisible(false);
            }
            // Example: customer side, paymentStatus paid, nonzero amount, status 5, no complaint
            // or refund. Both flags stay false, none of the conditions match, and both items stay
            // visible. With paymentStatus unpaid or amount 0, the refunds item is hidden.
            if (!"paid".equals(order.paymentStatus) || canRefund || order.amount == 0 || status == -1 || refunds != null && ("success".equals(refunds.status) || "confirmed".equals(refunds.status))) {
                MenuItem item = toolbar.getMenu().findItem(R.id.action_refunds);
                item.setVisible(false);
            }

            toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /**
     * Shared by every product row. ItemViewHolder.bind stores the row's MallProduct as the view
     * tag; a row without a product has no tag, so taps on it are ignored.
     */
    private View.OnClickListener productClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MallProduct product = (MallProduct) v.getTag();
            if (product != null) {
                Intent intent = new Intent(getActivity(), ProductActivity_.class);
                intent.putExtra("id", product.id);
                intent.putExtra("product", product);
                startActivity(intent);
            }
        }
    };
    /**
     * Returns false before the first load, so the toolbar treats the tap as unhandled; after that,
     * every item id counts as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (order == null)
                return false;
            else {
                if (item.getItemId() == R.id.action_cancel) {

                    // The cancel menu item runs delete, not cancel.
                    delete();

                } else if (item.getItemId() == R.id.action_complaint) {
                    Intent intent = new Intent(getActivity(), ComplaintActivity_.class);
                    intent.putExtra("orderId", order.id);
                    intent.putExtra("isStore", isStore);
                    // Request codes 1167 and 1168 tell the complaint and refunds screens apart;
                    // onActivityResult reacts to RESULT_OK from either one.
                    startActivityForResult(intent, 1167);

                } else if (item.getItemId() == R.id.action_refunds) {
                    Intent intent = new Intent(getActivity(), RefundsActivity_.class);
                    intent.putExtra("orderId", order.id);
                    intent.putExtra("isStore", isStore);
                    startActivityForResult(intent, 1168);


                }
            }


            return true;
        }
    };


    class Adapter extends RecyclerAdapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public void onViewClick(View view, int position, long id) {

        }

        @Override
        public ViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {

            // Types 80, 81 and 10 get the order, receiver and receiver_ms holders. Any other type
            // gets an empty View whose bind does nothing, so an unknown entry becomes a blank row.
            return viewType == 80 ? new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_view, parent, false)) :
                   viewType == 81 ? new ReceiverViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_receiver, parent, false)) :
                   viewType == 10 ? new ReceiverMsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_receiver_ms, parent, false)):
                   new ViewHolder(new View(parent.getContext())) {
                @Override
                public void bind(Object item, int position) {

                }
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Uses the raw holder type, so the call is not checked against the entry's class; a
            // viewType that does not match its model makes the cast inside that holder's bind
            // fail.
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Base for every row. RecyclerViewHolder lets subclasses override onClick and can be passed as
     * a click listener, which is how ReceiverViewHolder handles its own buttons.
     */
    abstract class ViewHolder<T> extends RecyclerViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);
    }


    class ReceiverViewHolder extends ViewHolder<MallReceiver> {

        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.mobile)
        TextView mobile;
        @Bind(R.id.address)
        TextView address;
        @Bind(R.id.add)
        TextView add;

        @Bind(R.id.message)
        View message;

        @Bind(R.id.call)
        View call;

        public ReceiverViewHolder(View itemView) {
            super(itemView);
            // Must run before the listener calls below, which use the bound fields.
            ButterKnife.bind(this, itemView);

            call.setOnClickListener(this);
            message.setOnClickListener(this);

        }

        @Override
        public void bind(MallReceiver item, int position) {
            // The chat and call buttons are made visible only on the store side; otherwise they
            // keep whatever visibility the view already has.
            if (isStore) {
                message.setVisibility(View.VISIBLE);
                call.setVisibility(View.VISIBLE);
            }

            // With id > 0 the address line is 收货地址： followed by area and address joined with no
            // separator, so area A and address B give 收货地址：AB; otherwise the add prompt replaces
            // the address.
            if (item.id > 0) {
                name.setText(item.consignee);
                mobile.setText(item.phone);
                address.setText(String.format("收货地址：%s%s", item.areaName, item.address));
                add.setVisibility(View.GONE);
                address.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.VISIBLE);
                address.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.call) {
                try {
                    // The receiver is always items.get(0) after loadData, so the call uses that
                    // entry's phone.
                    MallReceiver item = (MallReceiver) items.get(0);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + item.phone);
                    intent.setData(data);
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.message) {

                try {
                    Intent intent = new Intent(getActivity(), MessageListActivity_.class);
                    // Opens the chat with mid from the last load.
                    intent.putExtra("sessionSId", mid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    class OrderViewHolder extends ViewHolder<MallOrder> {
        @Bind(R.id.store_name)
        TextView storeName;
        @Bind(R.id.item_list_layout)
        LinearLayout itemListLayout;
        @Bind(R.id.shipping_layout)
        LinearLayout shipping_layout;
        @Bind(R.id.shipping_method_layout)
        View shipping_method_layout;

        @Bind(R.id.pay_method_layout)
        View pay_method_layout;

        @Bind(R.id.shipping_status_layout)
        View shipping_status_layout;

        @Bind(R.id.memo_layout)
        View memo_layout;
        @Bind(R.id.memo)
        TextView memo;

        @Bind(R.id.sysnote_layout)
        View sysnote_layout;
        @Bind(R.id.sysnote)
        TextView sysnote;
        @Bind(R.id.coupon)
        TextView coupon;
        @Bind(R.id.shipping_method)
        TextView shippingMethod;
        @Bind(R.id.pay_method)
        TextView payMethod;
        @Bind(R.id.subcount)
        TextView subcount;
        @Bind(R.id.subtotal)
        TextView subtotal;

        @Bind(R.id.order_status)
        TextView orderStatus;
        @Bind(R.id.pay_status)
        TextView payStatus;
        @Bind(R.id.pay_status_layout)
        View pay_status_layout;
        @Bind(R.id.shipping_status)
        TextView shippingStatus;

        @Bind(R.id.complaint_status)
        TextView complaintStatus;
        @Bind(R.id.refunds_status)
        TextView refundsStatus;

        @Bind(R.id.complaint_layout)
        View complaintLayout;
        @Bind(R.id.refunds_layout)
        View refundsLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(MallOrder item, int position) {
            MallStore store = item.store;
            if (store != null) {
                storeName.setText(store.name);
            }

            // Every optional section is cleared or hidden first, so a reused holder does not keep
            // sections from an earlier bind; the branches below show again only what applies.
            itemListLayout.removeAllViews();
            shipping_method_layout.setVisibility(View.GONE);
            shipping_layout.setVisibility(View.GONE);
            shipping_status_layout.setVisibility(View.GONE);
            memo_layout.setVisibility(View.GONE);
            sysnote_layout.setVisibility(View.GONE);
            pay_method_layout.setVisibility(View.GONE);

            if (!item.isService) {
                // One item_order_product view per order item, each filled by a new ItemViewHolder.
                // The holder objects are not kept, but their views stay inside itemListLayout.
                for (MallOrderItem orderItem : item.orderItems) {

                    View contentView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_order_product, null);

                    new ItemViewHolder(contentView).bind(orderItem, 0);

                    itemListLayout.addView(contentView);
                }
                shipping_method_layout.setVisibility(View.VISIBLE);
                shipping_layout.setVisibility(View.VISIBLE);
                if (item.shippingMethod != null) {
                    // A firstPrice of 0 shows the free-shipping text. Otherwise %(.2f prints two
                    // decimals and wraps negatives in parentheses, so 12.5 gives name ¥ 12.50 and
                    // -3 gives (3.00).
                    if (item.shippingMethod.firstPrice == 0) {
                        shippingMethod.setText("广州市免运费");
                    } else {
                        shippingMethod.setText(String.format("%s ¥ %(.2f", item.shippingMethod.name, item.shippingMethod.firstPrice));
                    }
                } else {
                    shippingMethod.setText("");
                }


                // The tracking rows replace the layout's existing children only when there is at
                // least one shipment; with none, shipping_layout keeps whatever it already holds.
                if (shippings != null && !shippings.isEmpty()) {
                    shipping_layout.removeAllViews();
                    for (MallShipping shipping : shippings) {
                        View contentView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_order_shipping, null);
                        TextView name = (TextView) contentView.findViewById(R.id.shipping_name);
                        TextView no = (TextView) contentView.findViewById(R.id.shipping_no);
                        name.setText(shipping.deliveryCorp);
                        no.setText(shipping.trackingNo);
                        shipping_layout.addView(contentView);
                    }
                }



                shipping_status_layout.setVisibility(View.VISIBLE);
                shippingStatus.setText(shippingStatusMap.get(item.shippingStatus));
                if (!TextUtils.isEmpty(item.memo)) {
                    memo_layout.setVisibility(View.VISIBLE);
                    memo.setText("客户留言：" + item.memo);
                }
                if (!TextUtils.isEmpty(item.sysNote)) {
                    sysnote_layout.setVisibility(View.VISIBLE);
                    sysnote.setText("客服留言：" + item.sysNote);
                }
            } else {
                // Service orders have no product rows. storeName is reused to show the service
                // name, a blank line and the memo; with no memo, the text 没有留言信息 takes the memo's
                // place.
                StringBuilder sb = new StringBuilder();
                if (memberService != null) {
                    sb.append(memberService.name).append("\n\n");
                }
                if (!TextUtils.isEmpty(item.memo)) {
                    sb.append("留言：").append(item.memo);
                } else {
                    sb.append("没有留言信息");
                }
                storeName.setText(sb.toString());
                pay_method_layout.setVisibility(View.VISIBLE);
                payMethod.setText(item.paymentMethodName);

            }

            if (item.couponCode != null) {
                coupon.setText("" + item.couponCode.name);
            } else {
                coupon.setText("没有使用优惠券");
            }

            // The complaint and refund rows use the activity-wide complaint and refunds from the
            // last load, not fields of item. A click opens the screen only when status is not -1,
            // and a status other than wait, success, failure or confirmed leaves the previous text
            // in place.
            if (complaint != null) {
                complaintLayout.setVisibility(View.VISIBLE);
                if (item.status != -1)
                    complaintLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ComplaintActivity_.class);
                            intent.putExtra("orderId", order.id);
                            intent.putExtra("isStore", isStore);

                            startActivityForResult(intent, 1167);

                        }
                    });

                if (complaint.status.equals("wait")) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder("处理中");
                    // A pending wait status is shown as 处理中, colored with import_color over its
                    // whole length.
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.import_color)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    complaintStatus.setText(ssb);
                } else if (complaint.status.equals("success")) {
                    complaintStatus.setText("商家已处理");
                } else if (complaint.status.equals("failure")) {
                    complaintStatus.setText("处理失败");
                } else if (complaint.status.equals("confirmed")) {
                    complaintStatus.setText("确认已解决");
                }
            }

            if (refunds != null) {
                refundsLayout.setVisibility(View.VISIBLE);
                if (item.status != -1)
                    refundsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            Intent intent = new Intent(getActivity(), RefundsActivity_.class);
                            intent.putExtra("orderId", order.id);
                            intent.putExtra("isStore", isStore);
                            startActivityForResult(intent, 1168);

                        }
                    });

                if (refunds.status.equals("wait")) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder("处理中");
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.import_color)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    refundsStatus.setText(ssb);
                } else if (refunds.status.equals("success")) {
                    refundsStatus.setText("商家已处理");
                } else if (refunds.status.equals("failure")) {
                    refundsStatus.setText("处理失败");
                } else if (refunds.status.equals("confirmed")) {
                    refundsStatus.setText("确认已解决");
                }
            }


            // Counts order lines, not units: two lines of quantity 3 each show 共2件商品.
            subcount.setText(String.format("共%d件商品", item.orderItems.size()));
            AppUtils.setPrice(subtotal, item.amount);
            orderStatus.setText(item.orderStatusTxt);

            // Cash payment hides the payment-status row. Service orders prefer the service
            // wording, so paid gives 已预付, while unpaid, which that map lacks, falls back to 未支付.
            if ("现金支付".equals(item.paymentMethodName)) {
                pay_status_layout.setVisibility(View.GONE);
            } else if (item.isService) {
                String paymentStatus = servicePaymentStatusMap.get(item.paymentStatus);
                if (!TextUtils.isEmpty(paymentStatus)) {
                    payStatus.setText(paymentStatus);
                } else {
                    payStatus.setText(paymentStatusMap.get(item.paymentStatus));
                }
            } else {
                payStatus.setText(paymentStatusMap.get(item.paymentStatus));
            }

        }


    }

    class ItemViewHolder extends ViewHolder<MallOrderItem> {

        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.spec)
        TextView spec;
        @Bind(R.id.quantity)
        TextView quantity;
        @Bind(R.id.price)
        TextView price;
        @Bind(R.id.icon)
        ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Every product row sends taps to productClick, which reads the tag set in bind.
            itemView.setOnClickListener(productClick);

        }

        @Override
        public void bind(MallOrderItem item, int position) {
            MallProduct product = item.product;
            // A row whose item has no product is left unfilled and untagged.
            if (product != null) {
                itemView.setTag(product);
                Glide.with(getActivity()).load(Image.toUri(product.image)).into(icon);
                name.setText(item.name);

                if (product.specificationValues != null && !product.specificationValues.isEmpty()) {
                    Iterator<MallSpecificationValue> it = product.specificationValues.iterator();

                    // The list was checked to be non-empty above, so this first next() succeeds;
                    // values are joined with commas, so Red and XL give Red,XL.
                    StringBuilder sb = new StringBuilder(it.next().name);


                    while (it.hasNext()) {
                        sb.append(",").append(it.next().name);
                    }
                    spec.setText(sb.toString());
                }

                AppUtils.setPrice(price, item.price);
                // A space and x come before the number, so quantity 2 shows as x2 with a leading
                // space.
                quantity.setText(" x" + item.quantity);
            }
        }
    }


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
            // On this screen the checkbox from the shared layout is always hidden.
            checkBox.setVisibility(View.GONE);
        }

        @Override
        public void bind(MemberServiceTrackType item, int position) {

            // Entries with id 0 or less leave the row as the layout has it.
            if (item.id > 0) {
                // A non-empty company name is shown; otherwise the entry's name is.
                name.setText(item.company != null && item.company.length() > 0 ? item.company : item.name);
                mobile.setText(item.telephone);
                address.setText("[服务站] " + item.address);
                address.setVisibility(View.VISIBLE);
                checkBox.setTag(String.valueOf(item.id));
            }


        }
    }

}
