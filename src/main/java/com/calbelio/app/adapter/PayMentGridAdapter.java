/*
 * Supplies one grid cell per top-up amount, labelled with the amount followed by 元. The activity
 * that owns the grid changes cell backgrounds itself; this adapter only sets a starting background
 * when a cell is first inflated.
 */
package com.calbelio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbelio.app.R;

/**
 * Top-up amounts, one cell each; PhonePayment_Activity swaps the cell backgrounds on selection.
 */
public class PayMentGridAdapter extends BaseAdapter {

    private final Context context;
    private final int[] amounts;

    public PayMentGridAdapter(Context context, int[] amounts) {
        this.context = context;
        this.amounts = amounts;
    }

    @Override
    public int getCount() {
        // The array must be non-null; an empty array gives an empty grid.
        return amounts.length;
    }

    @Override
    public Object getItem(int position) {
        return amounts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_grid, parent, false);
            // Set only on inflation, so a recycled cell keeps whatever background it last had.
            convertView.setBackgroundResource(R.mipmap.paymethod_bg_2);
        }
        ((TextView) convertView.findViewById(R.id.payment_amount)).setText(amounts[position] + "元");
        return convertView;
    }
}
