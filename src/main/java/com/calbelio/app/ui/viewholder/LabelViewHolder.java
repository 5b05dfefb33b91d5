/*
 * Shows a Label in a list row. The constructor binds the three annotated views through ButterKnife
 * and registers the holder itself as the row's click listener. bind then writes the item's name
 * and shows or hides the extra views for each item.
 */
package com.calbelio.app.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.R;
import com.calbelio.app.model.Label;

public class LabelViewHolder extends ViewHolder<Label> {

    @Bind({R.id.label})
    TextView label;
    @Bind({R.id.label_div})
    View label_div;
    @Bind({R.id.more})
    TextView more;

    public LabelViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Label item, int position) {
        label.setText(item.name);
        // A label whose id equals 3 shows neither the more text nor the divider. Every other id
        // sets both back to visible, which is needed because a recycled holder keeps whatever
        // visibility it had for its previous item.
        if (item.id == 3) {
            more.setVisibility(View.GONE);
            label_div.setVisibility(View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
            label_div.setVisibility(View.VISIBLE);
        }
    }
}
