/*
 * Shows a paged list of the member's orders and opens an order's detail screen when a row is
 * tapped. loadData asks the server for one page at a time and appends it to items, or replaces
 * items when refreshing. The adapter reads items directly, and OrderViewHolder renders each order,
 * including a nested row for each product. When the detail screen returns RESULT_OK, the list
 * refreshes, so changes made there show up here.
 */
package com.calbelio.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.MallOrder;
import com.calbelio.app.model.MallOrderItem;
import com.calbelio.app.model.MallProduct;
import com.calbelio.app.model.MallSpecificationValue;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.model.MemberOrderResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.OrderViewActivity_;
import com.calbelio.app.ui.viewholder.ViewHolder;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import me.k.lib.recyclerview.RecyclerAdapter;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberOrderFragment extends BaseRefreshFragment {

    /**
     * When non-empty, switches the request to the store variant of the order list, and it is
     * passed on to the detail screen.
     */
    @FragmentArg
    String store;

    /**
     * Shared by the adapter and the response callback, and kept across instance-state saves so
     * rows survive recreation without a reload.
     */
    @InstanceState
    ArrayList<MallOrder> items = new ArrayList<>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void loadData(final Long page, final boolean refresh) {
        // For example, an empty or null store requests /api/member/order/list, and any other value
        // requests /api/member/order/list/store.
        final SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/order/list" + (TextUtils.isEmpty(store) ? "" : "/store"));
        request.addParam("page", page);
        // Only refresh requests are marked cacheable. Requests for later pages are left with
        // whatever default the request class uses.
        if (refresh) {
            request.setCacheable(true);
        }
        request.execute(new ResponseListener<MemberOrderResponse>() {
            @Override
            public void onResponseEntity(int code, final MemberOrderResponse response) {
                // On a refresh the old rows are dropped before the new page is added, so page one
                // replaces the list instead of being appended to it.
                if (refresh) {
                    items.clear();
                }
                // Hands the page metadata to the base class before the content check, so paging
                // state is updated even when a page comes back empty.
                handleResponsePage(response.page);
                if (response.page != null && response.page.content != null && !response.page.content.isEmpty()) {
                    items.addAll(response.page.content);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK)
        onRefresh();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }

    class ListAdapter extends RecyclerAdapter<OrderViewHolder> {

        @Override
        public OrderViewHolder onCreateRecyclerViewHolder(ViewGroup parent, int viewType) {
            return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_order, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, which could follow a state restore, by reporting zero
            // rows instead of throwing.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            // Opens the detail screen with the order id and the same store value, using request
            // code 1 so that onActivityResult can react when it closes.
            MallOrder item = items.get(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), OrderViewActivity_.class);
                intent.putExtra("id", item.id);
                intent.putExtra("store", store);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Returns the status text exactly as the server sent it. It is kept as a separate method so a
     * subclass can word the status differently.
     */
    protected String getStatus(MallOrder item) {
        String status = item.statusTxt;
        return status;
    }

    class OrderViewHolder extends ViewHolder<MallOrder> {

        @Bind(R.id.name)
        TextView name;

        @Bind(R.id.create_time)
        TextView create_time;

        @Bind(R.id.status)
        TextView status;

        @Bind(R.id.currency)
        TextView currency;

        @Bind(R.id.shipping)
        TextView shipping;

        @Bind(R.id.count)
        TextView count;

        @Bind(R.id.item_list_layout)
        LinearLayout item_list_layout;

        @Bind(R.id.store)
        TextView store;

        /**
         * Makes the whole row clickable through the holder itself, which is how the adapter's
         * onViewClick receives taps.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Rows are recycled, so every widget is set or reset here. For example, the product rows
         * are removed and the shipping line is hidden before either branch runs, so nothing
         * carries over from the order this row showed before.
         */
        public void bind(MallOrder order, int position) {
            name.setText("订单号：" + order.sn);
            create_time.setText("下单时间：" + dateFormat.format(new Date(order.createDate)));
            status.setText(getStatus(order));
            MallStore s = order.store;
            store.setText(s != null ? s.name : "");

            item_list_layout.removeAllViews();
            shipping.setVisibility(View.GONE);

            count.setText("");
            // A service order has no product rows. The count field shows a fixed label instead,
            // and the store field is reused to show the order memo or a message saying there is
            // none.
            if(order.isService){
                count.setText("预订金额");
                if(!TextUtils.isEmpty(order.memo)){
                    store.setText("留言："+order.memo);
                } else {
                    store.setText("没有留言信息");
                }
            } else {
                // For example, an order with 3 items gets three product rows and a count of 共3件商品.
                // The shipping note appears only when the shipping method's first price is above
                // zero, and it is formatted through AppUtils.price.
                fillItems(order.orderItems);
                count.setText(String.format("共%d件商品", order.orderItems.size()));
                if (order.shippingMethod != null && order.shippingMethod.firstPrice > 0) {
                    shipping.setVisibility(View.VISIBLE);
                    String p = AppUtils.price(order.shippingMethod.firstPrice);
                    shipping.setText(String.format("(含运费%s)", p));
                }

            }
            // The amount is set in both branches, so service orders also show a price.
            AppUtils.setPrice(currency, order.amount);
        }


        /**
         * Adds one inflated product row to item_list_layout for each order item. The caller must
         * clear the layout first, or rows from a previous bind would pile up.
         */
        private void fillItems(ArrayList<MallOrderItem> orderItemList) {
            Context context = itemView.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            for (MallOrderItem orderItem : orderItemList) {
                MallProduct product = orderItem.product;

                // Inflated without a parent and then added to item_list_layout below, so any
                // layout params in the XML root are not applied.
                final View contentView = inflater.inflate(R.layout.item_member_order_product, null);
                ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
                TextView name = (TextView) contentView.findViewById(R.id.name);
                TextView spec = (TextView) contentView.findViewById(R.id.spec);
                TextView price = (TextView) contentView.findViewById(R.id.price);
                TextView quantity = (TextView) contentView.findViewById(R.id.quantity);
                Glide.with(context).load(Image.toUri(orderItem.product.image)).into(icon);
                name.setText(orderItem.name);
                // Joins the specification names with commas, for example Red then XL gives Red,XL.
                // With no specifications, the spec text is left as inflated.
                if (product.specificationValues != null && !product.specificationValues.isEmpty()) {
                    Iterator<MallSpecificationValue> it = product.specificationValues.iterator();
                    StringBuilder text = new StringBuilder(it.next().name);
                    while (it.hasNext()) {
                        text.append(",").append(it.next().name);
                    }
                    spec.setText(text.toString());
                }
                AppUtils.setPrice(price, orderItem.price);
                // For example, a quantity of 2 is shown as " x2".
                quantity.setText(" x" + orderItem.quantity);

                item_list_layout.addView(contentView);
            }
        }

    }
}
