/*
 * Shows a static description of a group-buying service: it sets the title and toolbar colour,
 * requests the details of one fixed store, then builds a single text block shown in
 * current_version. The text is a fixed introduction, then a minimum-order line, then one line per
 * shipping method describing its fee rule.
 */
package com.calbelio.app.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelio.app.R;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.MallShippingMethod;
import com.calbelio.app.model.MallStroeAboutResponse;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_abouttuan)
public class AboutTuanActivity extends BaseToolbarActivity {
    @ViewById
    TextView current_version;

    @ViewById
    LinearLayout linearLayout;

    @AfterViews
    void setupViews() {
        setTitleName("江南水果批发市场团购");
        toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

        // Asks for the details of one hard-coded store id, "11918"; the text is built only inside
        // the response callback.
        Request request = new Request(0, "/api/mall/store2");
        request.addParam("id", "11918");
        request.execute(new ResponseListener<MallStroeAboutResponse>() {
            @Override
            public void onResponseEntity(int statusCode, final MallStroeAboutResponse response) {
                String txt = "　　江南直购团是由全国进口水果超70%的江南水果批发市场优质服务商提供在线直购平台，新鲜开柜，专车直达。\n\n";

                if (response.store != null) {
                    // The minimum-order line is added only for a positive value; with no store
                    // object or a minOrder of zero, the text goes straight to the shipping rules.
                    if (0 < response.store.minOrder) {
                        // "%(.2f" prints two decimals and puts negative numbers in parentheses; a
                        // minOrder of 100.0 gives "¥ 100.00 元起拍；".
                        txt += String.format("　　¥ %(.2f 元起拍；\n", response.store.minOrder);
                    }
                }
                // The layout is emptied on every response, so a repeated response never stacks
                // onto earlier content.
                linearLayout.removeAllViews();
                if (response.shippingMethods != null) {
                    Context context = getActivity();
                    for (MallShippingMethod shippingMethod : response.shippingMethods) {
                        TextView textView = new TextView(context);
                        // A firstPrice of zero marks a free-shipping threshold; otherwise the fee
                        // applies below orderPrice. For orderPrice 200 and firstPrice 10 the line
                        // reads "购买 200.00元 以下 运费 10.00元；".
                        if (0 == shippingMethod.firstPrice) {
                            txt += String.format("　　满 %(.2f元 免运费。\n", shippingMethod.orderPrice);
                        } else {
                            txt += String.format("　　购买 %(.2f元 以下 运费 %(.2f元；\n", shippingMethod.orderPrice, shippingMethod.firstPrice);
                        }
                    }

                }
                current_version.setText(txt);
            }

        });
    }

}
