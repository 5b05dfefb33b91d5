package com.calbelio.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.MemberCard;
import com.calbelio.app.model.MemberCardPageResponse;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.MemberCardAddActivity_;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;

/**
 * 描述：选择银行卡/支付宝帐号
 */
@EFragment(R.layout.fragment_refresh)
public class MemberCardListFragment extends BaseRefreshFragment {

    /**
     * When true, tapping a card opens it for editing. When false, the tapped card is returned to
     * the calling activity as the selection.
     */
    @FragmentArg
    boolean edit;

    /**
     * Kept in saved instance state so the loaded list survives recreation until the next refresh.
     */
    @InstanceState
    ArrayList<MemberCard> items = new ArrayList<>();

    @AfterViews
    void setup() {
    }

    //请求数据
    @Override
    public void onResume() {
        // Reloads from the first page on every resume, so edits made elsewhere show up on return.
        super.onResume();
        onRefresh();
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void loadData(Long page, final boolean refresh) {
        SwipeRefreshRequest request = new SwipeRefreshRequest("/api/member/card/list");
        request.addParam("page", page);
        // Only a refresh is cacheable, and only a refresh clears the list. Later pages are
        // appended to what is already shown.
        if (refresh) {
            request.setCacheable(true);
        }
        request.execute(new ResponseListener<MemberCardPageResponse>() {
            @Override
            public void onResponseEntity(int reqeustCode, MemberCardPageResponse entity) {
                if (refresh) {
                    items.clear();
                }
                handleResponsePage(entity.page);
                if (entity.page.content != null && !entity.page.content.isEmpty()) {
                    items.addAll(entity.page.content);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ListAdapter();
    }

    /**
     * 列表项适配器
     */
    private class ListAdapter extends RecyclerAdapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_member_card, viewGroup, false));
        }

        @Override
        public void onViewClick(View view, int position, long id) {
            MemberCard item = null;
            try {
                // A position outside the current list is caught and the tap is ignored.
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                if (edit) {
                    Intent intent = new Intent(getActivity(), MemberCardAddActivity_.class);
                    intent.putExtra("id", item.id);
                    // Started from the activity, so the result is delivered to the activity's
                    // onActivityResult, with request code 1.
                    getActivity().startActivityForResult(intent, 1);
                } else {
                    Intent data = new Intent();
                    data.putExtra("card", item);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }


    }

    class ItemViewHolder extends RecyclerViewHolder {

        @Bind(R.id.type)
        TextView type;
        @Bind(R.id.bank)
        TextView bank;
        @Bind(R.id.account)
        TextView account;
        @Bind(R.id.name)
        TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            MemberCard item = items.get(position);
            if (item != null) {
                // Only type "bank" shows the bank name. Any other type is shown as an Alipay
                // account with the bank view hidden. A null type throws here.
                if (item.type.equals("bank")) {
                    type.setText("银行卡");
                    bank.setText(item.bank);
                    bank.setVisibility(View.VISIBLE);
                } else {
                    type.setText("支付宝账号");
                    bank.setVisibility(View.GONE);
                }
                account.setText(item.account());
                name.setText(item.name);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the list, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }
}
