package com.calbelio.app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

public class MemberServiceTrackType extends ListModel {

	public String icon;
	public String photo;
	// 地址
	public String address;
	// 公司
	public String company;
	// 负责人
	public String ower;
	// 电话
	public String telephone;
	// QQ号
	public String qq;
	// 经纬度
	public Double lng;
	/**
	 * lng and lat are boxed Doubles and may be null; unboxing them throws NullPointerException.
	 */
	public Double lat;
	// 基本信息
	public String info;
	// 办理业务
	public ArrayList<MemberServiceType> serviceTypes = new ArrayList<MemberServiceType>();
	// 状态
	public int status;
	public int recommend;
	public String priceDesc;
	// 是否签到
	public int signin;
	// 签到时间
	public long lastSigninTime;
	public long createDate;
	public int statusValid;
	// 是否已审核
	public boolean isAudit;
	public int applyStore;
	// 是否上门
	public boolean isDoor;
	// 工作时间
	public String workingDate;
	// 赞的会员ID
	public String approvalIds;
	// 点击的会员ID
	public String hitsIds;
	// 踩的会员ID
	public String treadIds;
	// 踩
	public int tread;
	// 点击(浏览量)
	public int hitsCount;
	// 赞
	public int approval;
	// 关注数
	public int followCount;
	/**
	 * Cached icon bitmap, filled by the load task; null means it has not loaded yet.
	 */
	private Bitmap img;
	// 关键字
	public String keyword;
	// 身份证号
	public String owerCard;
	public String commentScore1;
	public String commentScore2;
	public String commentScore3;
	// 评论数
	public int commentCount;
	public boolean station;
	public boolean isCash;
	public boolean isOnlinePayment;
	public boolean applyStation;

	// 会员对象
	public Member member;
	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	/**
	 * Every instance built through this constructor is tagged with viewType 10.
	 */
	public MemberServiceTrackType() {
		viewType = 10;
	}

	/**
	 * Shows the cached bitmap, or downloads icon as a full URL. Each call while img is null starts
	 * another download.
	 */
	public void setRightItemBitmap(final ImageView imageView) {
		// A download only fills the view if the view still shows this item.
		imageView.setTag(this);
		if (img == null) {
			// load the icon asynchronously and cache it on this item
			MemberServiceTrackImageAsnyTask   webTask=new MemberServiceTrackImageAsnyTask();
			Object[] params = {imageView,icon,this};
			webTask.execute(params);
			

		} else {
			imageView.setImageBitmap(img);
		}
	}

}
