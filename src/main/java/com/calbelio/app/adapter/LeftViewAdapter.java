package com.calbelio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbelio.app.R;
import com.calbelio.app.model.AppType;

import java.util.ArrayList;

/**
 * Left column of the app catalogue: one row per app type. The first row starts highlighted;
 * AppFragment moves the highlight (left_list_click_img, left_list_item background) afterwards and
 * keeps its position in selected, so that a recycled row shows its own state.
 */
public class LeftViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppType> types;
    public int selected;

    public LeftViewAdapter(Context context, ArrayList<AppType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_left_view, parent, false);
        }
        convertView.findViewById(R.id.left_list_click_img).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.left_list_item).setBackgroundColor(context.getResources().getColor(
                position == selected ? R.color.app_right_graybluebackcolor : R.color.white));
        ((TextView) convertView.findViewById(R.id.left_list_name)).setText(types.get(position).name);
        return convertView;
    }
}
