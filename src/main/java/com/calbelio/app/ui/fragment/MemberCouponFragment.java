/*
 * Shows the member's coupons as a paged list with pull-to-refresh. loadData fetches one page at a
 * time and appends each coupon-code entry, plus the coupon it carries, to two lists kept at the
 * same length, so one index serves both. The adapter's holders read both lists at the same
 * position to render a row. Taps on the share view fill share content for four targets and open
 * the share panel. Taps on the name, store name or status view open the coupon's store, and
 * onActivityResult passes activity results to the share service's login handler.
 */
package com.calbelio.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseRefreshFragment;
import com.calbelio.app.model.GetCouponCodeResponse;
import com.calbelio.app.model.MallCoupon;
import com.calbelio.app.model.MallCouponCode;
import com.calbelio.app.model.MallCouponCodeResponse;
import com.calbelio.app.model.MallStore;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.ui.StoreActivity_;
import com.calbelio.app.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.k.lib.recyclerview.RecyclerAdapter;
import me.k.lib.recyclerview.RecyclerViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;

@EFragment(R.layout.fragment_refresh)
public class MemberCouponFragment extends BaseRefreshFragment {

	/**
	 * Entry i here is the coupon of codeItems entry i; both lists are saved with the instance
	 * state, so a recreated fragment keeps its rows in step.
	 */
	@InstanceState ArrayList<MallCoupon> items = new ArrayList<MallCoupon>();
	@InstanceState ArrayList<MallCouponCode> codeItems = new ArrayList<MallCouponCode>();

	/**
	 * Date-only pattern used to show a coupon's validity range.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * One share service is shared by setup, the share click and onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public MemberCouponFragment() {
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	}

	@AfterViews
	void setup() {
		// Runs once the views are bound, so the share service is set up before any share click can
		// reach openShare.
		UMSocialServiceHelper.init(mController, getActivity());
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }

	@Override
	protected void loadData(Long page, final boolean refresh) {
		SwipeRefreshRequest request = new SwipeRefreshRequest(
				"/api/member/coupon/member");
		request.addParam("page", page);
		if (refresh) {
			// Only first-page or refresh requests are marked cacheable; later pages always go to
			// the network.
			request.setCacheable(true);
		}
		request.execute(new ResponseListener<MallCouponCodeResponse>() {
			@Override
			public void onResponseEntity(int code, MallCouponCodeResponse response) {
				// The lists are cleared in the callback rather than before the request, so old
				// rows stay on screen until the new page arrives.
				if (refresh) {
					codeItems.clear();
					items.clear();
				}
				// The base class gets the page object even when it is null, before the content
				// check below.
				handleResponsePage(response.page);

				if (response.page != null && (response.page.content != null) && !response.page.content.isEmpty()) {
					ArrayList<MallCouponCode> tmp = response.page.content;
					codeItems.addAll(tmp);
					// One coupon is appended per code, even when it is null, so both lists grow by
					// the same count; for example, three codes appended after five rows land at
					// indices 5, 6 and 7 in both lists.
					for(MallCouponCode couponcode : tmp)
					{
						items.add(couponcode.coupon);
					}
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
	 * The holder listens for clicks on four of its views, the ids that onViewClick tests; the time
	 * and introduction views are not clickable.
	 */
	class ItemViewHolder extends RecyclerViewHolder {

		@Bind(R.id.name) TextView name;
		@Bind(R.id.time) TextView time;
		@Bind(R.id.get) TextView get;
		@Bind(R.id.fabao) TextView fabao;
		@Bind(R.id.storename) TextView storename;
		@Bind(R.id.introduction) TextView introduction;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);

			fabao.setOnClickListener(this);
			name.setOnClickListener(this);
			storename.setOnClickListener(this);
			get.setOnClickListener(this);
		}

		@Override
		public void bind(int position) {
			MallCoupon item = items.get(position);
			// Only valid while codeItems and items have the same length and order, which loadData
			// keeps.
			MallCouponCode codeItem = codeItems.get(position);
			if (item != null) {
				name.setText(item.name);
				storename.setText(item.store == null ? "" : item.store.name);
				introduction.setText("说明：" + item.introduction);

				// beginDate and endDate are read as epoch milliseconds through Date(long) and
				// shown as a "from … to …" range.
				String t = "有效期：" + dateFormat.format(new Date(item.beginDate))
						+ " 至 " + dateFormat.format(new Date(item.endDate));
				time.setText(t);

				if (codeItem != null) {
					get.setText(codeItem.isUsed ? "已使用" : "未使用");
					// A used code gets a grey background; an unused code, or a row with no code
					// entry, gets the green one below.
					get.setBackgroundColor(codeItem.isUsed ? Color.LTGRAY : Color.rgb(0x1e, 0xcc, 0x2d));
				} else {
					get.setText("未使用");
					get.setBackgroundColor(Color.rgb(0x1e, 0xcc, 0x2d));
				}
			}
		}
	}

	private class ListAdapter extends RecyclerAdapter<ItemViewHolder> {

		@Override
		public ItemViewHolder onCreateRecyclerViewHolder(ViewGroup parent,
				int viewType) {
			return new ItemViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_coupon, parent,
							false));
		}

		@Override
		public void onViewClick(View view, int position, long id) {

			MallCoupon coupon = items.get(position);
			if (coupon != null) {
				// Builds one target URL from the coupon id and the current user's uid, then
				// creates content for each share target before opening the panel.
				if (view.getId() == R.id.fabao) {
						// 转发
						String targetUrl = String.format("http://www.coupons.example/invite/coupon?id=%d&uid=%d",
								coupon.id, JyApplication.uid);

						UMImage urlImage = new UMImage(getActivity(), "http://www.coupons.example/resources/bao3.png");
						// 设置微信好友分享内容
						WeiXinShareContent wxShareContent = new WeiXinShareContent();
						wxShareContent.setShareContent(JyApplication.username + "给你发来" + coupon.name + ",不拿白不拿哟");
						wxShareContent.setTitle(coupon.name);
						// The WeChat targets append "&wx", URL-encode the result and put it in
						// place of REDIRECT_URL in WeChat_URL; the QQ targets below append "qq" to
						// the raw URL without encoding.
						wxShareContent.setTargetUrl(JyApplication.WeChat_URL.replace("REDIRECT_URL", MyFileUtils.urlEncode(targetUrl+"&wx")));
						wxShareContent.setShareMedia(urlImage);
						// Each setShareMedia call registers content for its own target type, so
						// all four are registered before openShare shows the panel.
						mController.setShareMedia(wxShareContent);
						// 设置朋友圈分享的内容
						CircleShareContent circleShareContent = new CircleShareContent();
						circleShareContent.setTitle(
								JyApplication.username + "给你发来" + coupon.name + ",不拿白不拿哟");
						circleShareContent.setTargetUrl(JyApplication.WeChat_URL.replace("REDIRECT_URL", MyFileUtils.urlEncode(targetUrl+"&wx")));
						circleShareContent.setShareMedia(urlImage);
						mController.setShareMedia(circleShareContent);
						//设置QQ好友分享内容
						QQShareContent qqShareContent = new QQShareContent();
						qqShareContent.setShareContent(JyApplication.username + "给你发来" + coupon.name + ",不拿白不拿哟");
						qqShareContent.setTitle(coupon.name);
						qqShareContent.setTargetUrl(targetUrl+"qq");
						qqShareContent.setShareMedia(urlImage);
						mController.setShareMedia(qqShareContent);
						//设置QQ空间分享内容
						QZoneShareContent qzoneShareContent = new QZoneShareContent();
						// The QZone post uses the coupon's introduction as its text, not the
						// greeting used by the other three targets.
						qzoneShareContent.setShareContent(coupon.introduction);
						qzoneShareContent.setTitle(coupon.name);
						qzoneShareContent.setTargetUrl(targetUrl+"qq");
						qzoneShareContent.setShareMedia(urlImage);
						mController.setShareMedia(qzoneShareContent);
						// onComplete reports the spread event only when eCode shows success,
						// and its response is ignored.
						mController.openShare(getActivity(), new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}
							
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								UMSocialServiceHelper.reportSpread(platform, eCode);
							}
						});
						
				} else if (view.getId() == R.id.get
						|| view.getId() == R.id.name
						|| view.getId() == R.id.storename
						) {
					// 详情
					MallStore store = coupon.store;
					// A coupon without a store ignores the tap.
					if (store != null) {
						// A serviceid of 0 opens the store screen with the store id; any other
						// value opens a service page whose URL carries that serviceid, e.g.
						// serviceid 12 gives id=12.
						if (store.serviceid == 0) {
							Intent intent = new Intent(
									getActivity(),
									StoreActivity_.class);
							intent.putExtra("id", store.id);
							startActivity(intent);
						}
						else
						{
							String url = "http://www.coupons.example?action=service&id=" + store.serviceid;
							AppUtils.redirect(getActivity(), url);
						}
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 while items is null, so the list shows no rows.
			return items == null ? 0 : items.size();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Results whose requestCode matches no login handler are ignored, leaving only the
		// superclass handling.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void getCouponCode(long couponId) {
		Request request = new Request("/api/member/coupon/getcoupon");
		request.addParam("couponId", couponId);
		request.setShowProgressDialog(getActivity(), "请稍候……");
		request.execute(new ResponseListener<GetCouponCodeResponse>() {
			@Override
			public void onResponseEntity(int code,
					GetCouponCodeResponse response) {
				if (!TextUtils.isEmpty(response.result)
						&& response.result.equals("success")) {
					Toast.makeText(getActivity(), "成功领取优惠券",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
