/*
 * Shows the signed-in member's own service or retail store record and lets them manage it. After
 * the views are injected, loadData fetches the record for JyApplication.serviceid into chid.
 * setdata then fills every view from chid and starts a second request that builds a thumbnail row
 * from the member's latest moment. onClick dispatches taps on the icon, the follow, approve and
 * tread actions, the recommendation list, news, check-in and the description toggle; the icon path
 * goes through TakePhoto, then commit uploads the picture. onRestart repeats the whole load, and
 * onActivityResult routes the camera, TakePhoto and share-login results.
 */
package com.calbelio.app.ui.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.UMSocialServiceHelper;
import com.calbelio.app.base.BaseToolbarActivity;
import com.calbelio.app.model.CustomCallDialogType;
import com.calbelio.app.model.CustomCallDialogTypeResponse;
import com.calbelio.app.model.CustomPopUpWindow;
import com.calbelio.app.model.MemberServiceResponse;
import com.calbelio.app.model.MemberServiceTrackType;
import com.calbelio.app.model.MyCustomCallDialog;
import com.calbelio.app.model.MyOIconCommitTypeResponse;
import com.calbelio.app.model.ServiceNewsType;
import com.calbelio.app.model.ServiceNewsTypeResponse;
import com.calbelio.app.model.ServiceUpDownTypeResponse;
import com.calbelio.app.mymodel.Bimp;
import com.calbelio.app.mymodel.Distance;
import com.calbelio.app.mymodel.MyFileUtils;
import com.calbelio.app.net.Request;
import com.calbelio.app.net.ResponseListener;
import com.calbelio.app.net.UploadRequest;
import com.calbelio.app.prefs.MemberPrefs_;
import com.calbelio.app.ui.ProductActivity_;
import com.calbelio.app.ui.base.TakePhoto;
import com.calbelio.app.util.AppUtils;
import com.calbelio.app.util.Image;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_servicedetail)
public class MyOfferService_Detail_Activity extends BaseToolbarActivity implements android.view.View.OnClickListener{
	
    /**
     * Used only in store mode, where it shows the raw workingDate text as it came from the server.
     */
    @ViewById(R.id.service_workingDate1)
    TextView workingDate1  ;
    
    @ViewById
    LinearLayout service_detail_divide ;
    
    /**
     * The seven day cells are used only in service mode; setdata colours cell i from character i
     * of the record's workingDate string.
     */
    @ViewById(R.id.myofferservice_workingDate_1) 
	TextView workingDate_1  ;  //一
	@ViewById(R.id.myofferservice_workingDate_2) 
	TextView workingDate_2  ;  //二 
	@ViewById(R.id.myofferservice_workingDate_3) 
	TextView workingDate_3  ;  //三 
	@ViewById(R.id.myofferservice_workingDate_4) 
	TextView workingDate_4  ;  //四 
	@ViewById(R.id.myofferservice_workingDate_5) 
	TextView workingDate_5  ;  //五 
	@ViewById(R.id.myofferservice_workingDate_6) 
	TextView workingDate_6  ;  //六 
	@ViewById(R.id.myofferservice_workingDate_7) 
	TextView workingDate_7  ;  //日
	
	
	/**
	 * Pair 1 (row and divider) is shown in store mode and pair 2 in service mode; setdata always
	 * shows one pair and hides the other.
	 */
	@ViewById(R.id.service_workingDatediv1) 
	View workingDatediv1  ; 
	
	@ViewById(R.id.service_workingDatediv2) 
	View workingDatediv2  ; 
	
	@ViewById(R.id.service_workingDatelay1) 
	LinearLayout  workingDatelay1  ; 
	
	@ViewById(R.id.service_workingDatelay2) 
	LinearLayout  workingDatelay2  ; 
	
	
	
   
    /**
     * Holds the day-flag string while setdata walks it character by character.
     */
    private String workingDatestr  ;  //营业时间
    
    
	
	private boolean ismyiconcommit = true ;
	
	/**
	 * Passed to Distance.GetDistance together with the record's coordinates to build the distance
	 * label.
	 */
	@Pref
	MemberPrefs_ prefs ;
	
	@ViewById 
	TextView comment_score1 ;
	
	@ViewById 
	TextView comment_score2 ;
	
	@ViewById 
	TextView comment_score3 ;
	
    @ViewById
	ImageView service_detail_sm ;
	
    @ViewById
    ImageView service_detail_v ;
    
    @ViewById
    TextView service_detail_notaudit ;
    
    @Extra
    String title;
    
    @ViewById
    LinearLayout service_detail_recommend_bt ;
    
    @ViewById
    LinearLayout service_detail_news ;
    
    @ViewById
    TextView service_detail_newscount  ;
    
    @ViewById
    TextView service_detail_name ;
    
    @ViewById
    TextView service_detail_type ;
    
    @ViewById
    TextView service_detail_follow ;
    
    @ViewById
    TextView service_detail_up ;
    
    @ViewById
    TextView service_detail_down ;
    
    @ViewById
    TextView service_detail_distance ;
    
    @ViewById
    CircleImageView service_detail_icon ;
    
    @ViewById
    TextView service_detail_address ;
    
    @ViewById
    TextView service_detail_ower ;
    
    @ViewById
    TextView service_detail_content ;
    @ViewById
    TextView service_detail_content_s ;
    
    @ViewById
    ImageView service_detail_content_u ;
    
    @ViewById
    FrameLayout service_detail_content_layout ;
    
    @ViewById
    View service_detail_content_div ;
    
    @ViewById
    TextView service_detail_hits ;
    
    @ViewById
    TextView service_detail_recommend ;
    
    
    @ViewById
	LinearLayout service_detail_pricelayout ;
	
	@ViewById
	View service_detail_pricediv ;
	
	@ViewById
	TextView service_detail_pricedesc  ;
    
    
    
    @ViewById
	LinearLayout service_detail_pd_layout ;
	
	@ViewById
	View service_detail_pd_div ;
    
    @ViewById
    TextView service_detail_pdimg1 ;
    
    
    @ViewById
    TextView service_detail_date ;
    
    @ViewById
    TextView service_checkin ;
    
    @ViewById
    TextView service_detail_checkin_bt ;
    
    @ViewById
    RelativeLayout service_detail_recommend_lay ;
    
    @ViewById
    ImageView service_detail_call ;
    
    @ViewById
    ImageView service_detail_msg ;
    
    @ViewById
    TextView msg ;
    
    @ViewById
    TextView newslab ;
    
    
    
    /**
     * Sent as the uid parameter of the follow, approval, tread and product-list requests.
     */
    private long member_id ;
    /**
     * Copied from chid.id in setdata; until the first response arrives it is 0, and it feeds every
     * request parameter and intent extra named serviceId.
     */
    private long service_id ;
    
    private Intent intent ;
    /**
     * attention, approval and tread each decide whether a tap sends a request or only shows an
     * "already done" toast; a successful response sets them true, and cancelling a follow sets
     * attention back to false.
     */
    private boolean attention ;
    private boolean approval ; 
    private boolean tread ;
    /**
     * The cropped icon file; commit uploads it and deletes it once the upload response arrives.
     */
    private File imgIcon ;
    
    /**
     * Rebuilt on each moments response and holds at most three absolute image URLs taken from the
     * first moment.
     */
    private ArrayList<String> largeurllist ;

	private String largeurl ;
    /**
     * Moments list from the last moments response; handed as-is to the news screen.
     */
    private ArrayList<ServiceNewsType> membermoment ;
    /**
     * One share service instance is used both for sharing and for the login callbacks in
     * onActivityResult, so both must go through this field.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");  
    
    /**
     * The horizontal row currently being filled; a new row is started before every third
     * thumbnail.
     */
    private LinearLayout newlayout ; 
    private Date datastr ;
    
   
    
    
    
    /**
     * The loaded record. It is null until loadData's first response and is replaced by loadData
     * and by commit; the edit menu and several intents pass it on.
     */
    private MemberServiceTrackType chid ;
    
    private StringBuilder bf ;
    
    /**
     * "1" selects store mode and anything else selects service mode; setdata derives it from
     * applyStore.
     */
    private String store = "" ;
    
    /**
     * Day flags are compared one character at a time: "1" marks an open day and "0" a closed one.
     */
    private String yes = "1" ; 
	
	private String no = "0" ;
	
	/**
	 * True shows the full description and false the short one; setdata reads it, so the chosen
	 * state survives a reload.
	 */
	private boolean showContent = true ;
	
    
    /**
     * Runs once after view injection. The data request is asynchronous, so the views stay empty
     * until setdata runs on the response.
     */
    @AfterViews
    void setupViews(){
    	
      
    	
       toolbar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
       loadData();
       UMSocialServiceHelper.init(mController, getActivity());
       
    }
    /**
     * Posts the service id with a progress dialog; a null response leaves the screen as it was.
     */
    private void loadData(){
    	Request myofferservicequest =  new Request("/api/member/memberservice/service");
        myofferservicequest.addParam("serviceId", JyApplication.serviceid+"");
        myofferservicequest.setShowProgressDialog(getActivity(), "正在读取数据，请稍候...");
    	myofferservicequest.execute(new ResponseListener<MemberServiceResponse>() {
		    @Override 
			public void onResponseEntity(int statusCode, MemberServiceResponse response) {
				
				if(response != null){
				    // Only a non-null response replaces chid, and setdata then re-renders
				    // everything from it.
				    chid = response.memberservice ; 
				    setdata();
				}
				
				
			
			}
		});
    }
    
    /**
     * Requires chid to be non-null; every call in this class comes after a null check on the
     * response.
     */
    private void setdata(){

    	
    	service_id =  chid.id ;
    	// Both an empty value and "0" are normalised to "1". For example, "0" gives store mode,
    	// while "2" gives service mode.
    	store = chid.applyStore+"" ;
		
		if(store.length() == 0 || store.equals("0"))store = "1" ;
		
		// Store mode shows the company as the owner, hides the price row and uses the single-line
		// opening-hours row.
		if(store.equals("1")){
			
			setTitleName("我的零售店");
			service_detail_ower.setText(chid.company) ;
			newslab.setText("商品动态") ;
			service_detail_pricelayout.setVisibility(View.GONE);
			service_detail_pricediv.setVisibility(View.GONE);
			workingDatelay1.setVisibility(View.VISIBLE);
			workingDatelay2.setVisibility(View.GONE);
			workingDatediv1.setVisibility(View.VISIBLE);
			workingDatediv2.setVisibility(View.GONE);
			
	    	// An empty or null workingDate leaves whatever text workingDate1 already had.
	    	if(chid.workingDate != null && chid.workingDate.length() > 0){
	    	   
	    	   workingDate1.setText(chid.workingDate) ; 
	      
	    	}
			
		}else{
			
			// Service mode shows the owner and the price row; any non-null priceDesc, even an
			// empty one, keeps the row visible.
			setTitleName("我的服务");
			service_detail_ower.setText(chid.ower) ;
			newslab.setText("服务动态") ;
			if(chid.priceDesc!=null){
				service_detail_pricedesc.setText(chid.priceDesc);
				service_detail_pricelayout.setVisibility(View.VISIBLE);
				service_detail_pricediv.setVisibility(View.VISIBLE);
			}else{
				service_detail_pricedesc.setText("");
				service_detail_pricelayout.setVisibility(View.GONE);
				service_detail_pricediv.setVisibility(View.GONE);
			}
			
			workingDatelay1.setVisibility(View.GONE);
			workingDatelay2.setVisibility(View.VISIBLE);
			workingDatediv1.setVisibility(View.GONE);
			workingDatediv2.setVisibility(View.VISIBLE);
			
	    	// Only characters 0 to 6 are read. "1" paints the cell with the primary colour and "0"
	    	// with the closed colour, while any other character or a missing position leaves the
	    	// cell's earlier background. For example, "1111100" paints five open days and two
	    	// closed ones.
	    	if(chid.workingDate != null){
	    		 
	    		workingDatestr = chid.workingDate ;
	    		for(int i= 0 ; i < workingDatestr.length() ; i ++){
					
					String ch = workingDatestr.charAt(i)+"" ;
					if(i == 0){
						
						if(ch.equals(yes)){
							
							workingDate_1.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_1.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
						
					}
					if(i == 1){
						
						if(ch.equals(yes)){
							
							workingDate_2.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_2.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
					}
					
					if(i == 2){
						
						if(ch.equals(yes)){
							
							workingDate_3.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_3.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
					}
					
					
					if(i == 3){
						
						if(ch.equals(yes)){
							
							workingDate_4.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_4.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
					}
					
					if(i == 4){
						
						if(ch.equals(yes)){
							
							workingDate_5.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_5.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
					}
					
					if(i == 5){
						
						if(ch.equals(yes)){
							
							workingDate_6.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_6.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
					}
					
					if(i == 6){
						
						if(ch.equals(yes)){
							
							workingDate_7.setBackgroundColor(getResources().getColor(R.color.primary_color));
							
						}else if(ch.equals(no)){
							
							workingDate_7.setBackgroundColor(getResources().getColor(R.color.offerservice_workingdatestrcolor));
						}
						
					}
					
					
				    
				}

	      
	    	}
			
		} 
		
		service_detail_name.setText(chid.name) ;
	    
	    service_detail_address.setText(chid.address) ; 
	    service_detail_follow.setText("关注 "+chid.hitsCount) ; 
	   
	    
	    // isDoor toggles the first badge icon, and isAudit chooses between the second badge and
	    // the not-audited label.
	    if(chid.isDoor){
	    	
	    	service_detail_sm.setVisibility(View.VISIBLE);
	    }else{
	    	
	    	service_detail_sm.setVisibility(View.GONE);
	    }
	    
	    if(chid.isAudit){
	    	
	    	service_detail_v.setVisibility(View.VISIBLE);
	    	service_detail_notaudit.setVisibility(View.GONE) ;
	    	
	    }else{
	    	
	    	service_detail_v.setVisibility(View.GONE);
	    	service_detail_notaudit.setVisibility(View.VISIBLE) ;
	    	
	    }
	    // Scores are shown only when at least one comment exists; otherwise all three read "-".
	    if(chid.commentCount > 0){
	    	
	    	comment_score1.setText(chid.commentScore1+"") ;
	    	comment_score2.setText(chid.commentScore2+"") ;
	    	comment_score3.setText(chid.commentScore3+"") ;
	    }else{
	    	
	    	comment_score1.setText("-") ;
	    	comment_score2.setText("-") ;
	    	comment_score3.setText("-") ;
	    	
	    }
	    
	    DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	    
	    // The same trimmed HTML is rendered into both the full and the short view. showContent
	    // chooses which one is visible, and tapping the layout flips it in onClick. An empty or
	    // null info hides the layout, the divider and both views.
	    if(chid.info != null && chid.info.length() > 0){
	    	
	    	
	    	
	    	service_detail_content.setText(Html.fromHtml(chid.info.trim()));
	    	service_detail_content_s.setText(Html.fromHtml(chid.info.trim()));
	    	service_detail_content_layout.setVisibility(View.VISIBLE);
	    	service_detail_content_div.setVisibility(View.VISIBLE);
	        if(showContent){
	    		
	    		service_detail_content_s.setVisibility(View.GONE);
		    	service_detail_content.setVisibility(View.VISIBLE);
		    	service_detail_content_u.setImageResource(R.mipmap.up);
		    	
	    	}else{
	    		
	    		service_detail_content_s.setVisibility(View.VISIBLE);
		    	service_detail_content.setVisibility(View.GONE);
		    	service_detail_content_u.setImageResource(R.mipmap.down);
	    		
	    		
	    	}
	    	
	    	service_detail_content_layout.setOnClickListener(this);
	    	
        }else{
	    	
		    service_detail_content_layout.setVisibility(View.GONE);
		    service_detail_content_div.setVisibility(View.GONE);
		    service_detail_content.setVisibility(View.GONE);
		    service_detail_content_s.setVisibility(View.GONE);
	    	
	    }
	    
	    
	    
	    
	    service_detail_distance.setText(Distance.GetDistance(chid.lat,chid.lng,prefs)) ;
	    
	    
	    
	    // The label is the comment count followed by the suffix from the string resource.
	    service_detail_recommend.setText(chid.commentCount+ getResources().getString(R.string.service_detail_recommend)) ;
	    
	    // Each type name is followed by one space, so types A and B give "类别：A B ". A null list
	    // leaves the label's earlier text.
	    if(chid.serviceTypes!=null){
	    	bf = new StringBuilder();
	    	
	        for(int i= 0 ; i<chid.serviceTypes.size();i++){
	        	
	        	bf.append(chid.serviceTypes.get(i).name);
	        	
	        	bf.append(" ") ;
	        }
	        
	        service_detail_type.setText("类别："+bf.toString()) ;
	        
	    }
	    
	    service_detail_hits.setText("已有"+chid.followCount+"人访问") ;
		  
		
		
		// createDate is treated as epoch milliseconds and formatted as yyyy-MM-dd.
		Long createdatelong = Long.valueOf(chid.createDate);
		
		service_detail_date.setText("发布时间："+format1.format(new Date(createdatelong))) ;
		
		// A signin of 0 means the member has not checked in. Otherwise the whole hours since
		// lastSigninTime pick the label: under 24 hours shows hours and hides the button, under
		// 720 (30 days) shows whole days, and anything longer shows "a month ago". For example, 50
		// hours gives 50/24 = 2 days, with the button visible.
		if(chid.signin == 0){
		   service_checkin.setText("未签到") ;
		   service_detail_checkin_bt.setVisibility(View.VISIBLE) ;
		}else{
			
			 Calendar calendar = Calendar.getInstance();
			
			 long uptimemillis =   calendar.getTimeInMillis() ;
		     long   saveTime   =   chid.lastSigninTime ; 
		     long   uplong     =   uptimemillis-saveTime ;
		     long uphour       =  (uplong/1000)/60/60 ;
			   if(uphour < 24){
				   
				   service_checkin.setText(uphour+"小时前签到") ;
				   service_detail_checkin_bt.setVisibility(View.GONE) ;
			   }else if(uphour < 720){
				   
				   service_checkin.setText((int)(uphour/24) +"天前签到") ;
				   service_detail_checkin_bt.setVisibility(View.VISIBLE) ;
			   }else if(uphour>=720){
				   
				   service_checkin.setText("一个月前签到") ;
				   service_detail_checkin_bt.setVisibility(View.VISIBLE) ;
			   }
			   
			   
		    }
	       
	        // With no owner card, the prompt asks for a business licence in store mode or an ID
	        // photo in service mode. A card that is not yet audited shows the verifying notice,
	        // and an audited record hides the message.
	        if(chid.owerCard==null||chid.owerCard.length()==0){
	        	 showMsg((store.equals("1")?"未认证，请上传营业执照进行认证。":"未认证，请上传身份证照片进行认证。")+"");
			}else if(!chid.isAudit){
				showMsg("资料正在认证中...");
			}else{
				showMsg("");
			}
		
		// These listeners are attached only after data arrives, so taps on these views before the
		// first load do nothing.
		service_detail_checkin_bt.setOnClickListener(this);
	    
	    
	    
	    
	    
	    service_detail_recommend_lay.setOnClickListener(this) ;
	    service_detail_recommend_bt.setOnClickListener(this) ;  
	    
	    
	    // The call, message and divider views are always hidden on this own-record screen.
	    service_detail_call.setVisibility(View.GONE);
	    
	    service_detail_msg.setVisibility(View.GONE);
	    
	    service_detail_divide.setVisibility(View.GONE);
	    
	    
	    Glide.with(getActivity()).load(Image.toUri(chid.icon)).into(service_detail_icon);
	    service_detail_icon.setOnClickListener(this);
	    
	    
	    // A second request runs on every setdata. It asks for the moments of JyApplication.uid,
	    // not of service_id.
	    Request newsquest =  new Request("/api/membermoment/list");
	    newsquest.addParam("id", JyApplication.uid+"");
	    newsquest.execute(new ResponseListener<ServiceNewsTypeResponse>() {
			@Override
			public void onResponseEntity(int statusCode, ServiceNewsTypeResponse response) {

			    if(response != null){
			    	
			    	// Old thumbnails are removed first so that a reload does not add a second copy
			    	// of the rows.
			    	service_detail_news.removeAllViews();
			    	
			    	membermoment = response.membermoment ;
			    	
			    	largeurllist = new ArrayList<String>() ;
			    	
			    	if(membermoment != null && !membermoment.isEmpty()){
			        // Only the first moment is read, and at most three of its images. Null or
			        // empty paths are skipped, and paths without an "http" prefix get the server
			        // base prepended.
			        for(int imagei = 0 ; imagei < membermoment.get(0).productImages.size() && imagei < 3 ; imagei ++){
			        	
			        	
			        	String largestr =membermoment.get(0).productImages.get(imagei).large ;
			        	if(!"".equals(largestr) && largestr!=null){
			        	   if(largestr.startsWith("http")){
			        		   largeurl = largestr ;
				        	}else{
				        		largeurl =com.calbelio.app.base.AppConstant.server()+membermoment.get(0).productImages.get(imagei).large ;
				        	}
						   largeurllist.add(largeurl) ;
			        	}
			        	 
			        	
			          }
			    	}
			    	if(largeurllist.size()>0){
			        
			        for(int urllist = 0;urllist < largeurllist.size() ; urllist++){
			        	
			        	// Index multiples of 3 start a row. Each row has a weight sum of 3 and
			        	// each item a weight of 1, so three thumbnails share the width equally (-1
			        	// is MATCH_PARENT and -2 is WRAP_CONTENT).
			        	if(urllist%3 == 0 || urllist == 0){
			        		
							newlayout =new LinearLayout(MyOfferService_Detail_Activity.this);
	             	    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
	             	    	newlayout.setOrientation(LinearLayout.HORIZONTAL);
	             	    	newlayout.setGravity(Gravity.LEFT);
	             	    	newlayout.setLayoutParams(lp); 	
	             	    	newlayout.setWeightSum(3);
	             	    	service_detail_news.addView(newlayout);
			        	}
			        	
			        	// Inflating against the news container only supplies layout params
			        	// (attachToRoot is false); the item is then added to the current row.
			        	LinearLayout layout = (LinearLayout) LayoutInflater.from(MyOfferService_Detail_Activity.this).inflate(R.layout.service_news_item,service_detail_news,false);
			             
	                	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
	             	    lp.weight = 1;
	             	    layout.setLayoutParams(lp);
	             	    
	             	    ImageView icon = (ImageView)layout.findViewById(R.id.service_news_img);
	             	    Glide.with(icon.getContext()).load(largeurllist.get(urllist)).into(icon);
	             	    newlayout.addView(layout);
			        	
			        }
			        // With thumbnails, tapping the grid opens the news screen. When no usable
			        // image URL was found, the post prompt is shown even if moments exist, and
			        // tapping the count opens the capture popup.
			        service_detail_news.setOnClickListener(MyOfferService_Detail_Activity.this); 
			        service_detail_newscount.setText(membermoment.size()+"篇动态");
			    	}else{
			    		service_detail_newscount.setText("还没发表过动态，马上发表>");
				    	service_detail_newscount.setOnClickListener(MyOfferService_Detail_Activity.this); 	
			    	}
			        
			    }else{
			    	service_detail_newscount.setText("还没发表过动态，马上发表>");
			    	service_detail_newscount.setOnClickListener(MyOfferService_Detail_Activity.this); 
			        
			    	
			    }
			    
			   
			
			}
		});
    	
    	
    	
    	// The product row and its divider are always hidden on this screen.
    	service_detail_pd_layout.setVisibility(View.GONE);
	    service_detail_pd_div.setVisibility(View.GONE);
	    
	   
	    
    }
    

    
 
    
    
    
    /**
     * Non-empty text is shown; empty text clears the message view and hides it.
     */
    public void showMsg(String text){
		
    	if(text.length() > 0){
		   msg.setText(text);
		   msg.setVisibility(View.VISIBLE);
    	}else{
    		msg.setText("");
 		    msg.setVisibility(View.GONE);	
    	}	
	} 
    
    
    /**
     * Dispatches by view id; the listeners are the ones registered in setdata.
     */
    @Override
    public void onClick(View v) {
        
    switch(v.getId()){
    
      case R.id.service_detail_icon :
	   
		   // Kept in a field so permission and activity results can be forwarded to it. A picked
		   // photo is cropped to 200x200; the cropped file is previewed locally first, and then
		   // commit uploads it.
		   takePhoto = new TakePhoto(getActivity(), new TakePhoto.OnPhoto() {
		           @Override
					public void onValue(String file) {
				        takePhoto.crop(Uri.fromFile(new File(file)), 200, 200);
					}
	
					@Override
					public void onCrop(String file) {
						imgIcon = new File(file);
						Glide.with(getActivity()).load(imgIcon).into(service_detail_icon);
						commit();
					}
		    });
		   
	   break ;
      case R.id.service_detail_follow :
    	  
    	  
    	  
		
		  // Only logged-in members proceed. Both directions call the same follow endpoint, and the
		  // local attention flag decides whether a confirmation dialog is shown and which toast
		  // follows.
		  if(AppUtils.isLogin(this)){ 
    	    
	    	
			 if(attention){   
				 
				
				  
				  Toast.makeText(this, getResources().getString(R.string.service_detail_attentionyet),Toast.LENGTH_SHORT).show();
    		      
				  AlertDialog.Builder build = new AlertDialog.Builder(this); 
				  build.setTitle("关注");  
				  build.setMessage(getResources().getString(R.string.service_detail_attentioncancelconfirm)); 
				  
				  
				  build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					  
					
					public void onClick(final DialogInterface dialog, int which) {
						
						Request newsquest =  new Request("/api/member/memberservice/follow");
					    newsquest.addParam("serviceId", service_id+"");
					    newsquest.addParam("uid", member_id+"");
					    newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
							@Override
							public void onResponseEntity(int statusCode, ServiceUpDownTypeResponse response) {
							
								if(response != null){
								   dialog.dismiss();
								   Toast.makeText(MyOfferService_Detail_Activity.this, getResources().getString(R.string.service_detail_attentioncancel),Toast.LENGTH_SHORT).show();
								   attention = false ;
								}
							
								
							
							}
						});
						
						
					}
				  });
				   
				  build.setNegativeButton("取消",  new DialogInterface.OnClickListener() {  
			         
			          
			        public void onClick(DialogInterface dialog, int which) {
			          dialog.dismiss();
			        }  
			      });
				  
				  build.create().show();
				  
				  
    		  }else{
    			  
    			  Request newsquest =  new Request("/api/member/memberservice/follow");
    			    newsquest.addParam("serviceId", service_id+"");
    			    newsquest.addParam("uid", member_id+"");
    			    newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
    					@Override
    					public void onResponseEntity(int statusCode, ServiceUpDownTypeResponse response) {
    					
    						if(response != null){
    					
    						   Toast.makeText(MyOfferService_Detail_Activity.this, getResources().getString(R.string.service_detail_attentiongo),Toast.LENGTH_SHORT).show();
    						   attention = true ;
    						}
    						
    					
    					}
    				  });
    			
    			
    		  } 
		  }
		  
	 
	   
	   break ;
	   
      // Both views share this case and open the recommendation list with the service id as a
      // string, plus the name, company and icon.
      case R.id.service_detail_recommend_bt :   
      case R.id.service_detail_recommend_lay :   
	  
    	  
    	  
	   intent = new Intent(); 
	   intent.putExtra("serviceId", service_id+""); 
	   intent.putExtra("name",chid.name) ; 
	   intent.putExtra("company", chid.company) ;
	   intent.putExtra("icon", chid.icon);
	   intent.setClass(getActivity(), Service_RecomendList_Activity_.class);
	   startActivity(intent) ;
	   
	   break ; 
	   
      case R.id.service_detail_up :
    	  
    	  
    	  
    	  if(AppUtils.isLogin(this)){ 
  	    
      	
    		  Log.d("顶login", chid.approvalIds+"--"+chid.approvalIds.indexOf(member_id+""));
    		  
    	  
    		  // On success, the label shows the loaded approval count plus one, computed on the
    		  // device; for example, 4 becomes 5.
    		  if(approval){
    			  
    			  Toast.makeText(this, getResources().getString(R.string.service_detail_upyet),Toast.LENGTH_SHORT).show();
    		  }else{
    			  
    			  Request newsquest =  new Request("/api/member/memberservice/approval");
  			      newsquest.addParam("serviceId", service_id+"");
  			      newsquest.addParam("uid", member_id+"");
  			      newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
  					@Override
  					public void onResponseEntity(int statusCode, ServiceUpDownTypeResponse response) {
  					
  						if(response != null){
  						    
  						   String approvalstr =  (Integer.valueOf(chid.approval)+1)+"" ;
  						   service_detail_up.setText(getResources().getString(R.string.service_detail_up)+approvalstr);	
  						   
  						   Toast.makeText(MyOfferService_Detail_Activity.this, getResources().getString(R.string.service_detail_upgo),Toast.LENGTH_SHORT).show();
  						   approval = true ;
  						} 
  						
  					
  					}
  				  });
    		  } 
    	  }
    	  
	   break ; 
	   
      case R.id.service_detail_down : 
    	  
    	  
    	  if(AppUtils.isLogin(this)){ 
    	  
    		  Log.d("踩login", chid.treadIds+"--"+chid.treadIds.indexOf(member_id+""));
    		  
    		  // Works like the approval case: a successful response shows the loaded tread count
    		  // plus one and sets tread.
    		  if(tread){
    			  
    			  Toast.makeText(MyOfferService_Detail_Activity.this, getResources().getString(R.string.service_detail_downyet),Toast.LENGTH_SHORT).show();
    		  }else{
    			  Request newsquest =  new Request("/api/member/memberservice/tread");
  			      newsquest.addParam("serviceId", service_id+"");
  			      newsquest.addParam("uid", member_id+"");
  			      newsquest.execute(new ResponseListener<ServiceUpDownTypeResponse>() {
  					@Override
  					public void onResponseEntity(int statusCode, ServiceUpDownTypeResponse response) {
  					
  						if(response != null){
  						    
  						   String treadstr = (Integer.valueOf(chid.tread)+1)+"" ;				   
  						   service_detail_down.setText(getResources().getString(R.string.service_detail_down)+treadstr);
  						   
  						   Toast.makeText(MyOfferService_Detail_Activity.this, getResources().getString(R.string.service_detail_downgo),Toast.LENGTH_SHORT).show();
	  						   
  						   tread = true ;
  						}
  						
  					
  					}
  					
				 });
    		  }
    	  }
    	  
	   break ; 
	   
      case R.id.service_detail_newscount :  
	   
	   // Opens the capture or pick popup at the bottom of the news area. It then clears the
	   // temporary folders and the shared Bimp selection, and resets Bimp.max, so a new post
	   // starts with no images.
	   newspopupwindow = new CustomPopUpWindow(this, null, getResources().getString(R.string.service_news_img_catpure),
 			   getResources().getString(R.string.service_news_img_pick_photo), getActivity(),false);
 			newspopupwindow.showAtLocation((View) this.findViewById(R.id.service_detail_news),
 				   Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
 			
 			MyFileUtils.deleteDir();
 			MyFileUtils.deleteCDir();
 			// Calling removeAll with the list itself empties it.
 			Bimp.drr.removeAll(Bimp.drr);
 			Bimp.max = 0 ;  
			
	   
	   
	   break ; 
	   
      case R.id.service_detail_news :
	     
	   
      	    // The news screen receives the record, the moments and ismyoffer = true.
      	    intent = new Intent();
      	    intent.putExtra("chid", chid) ;
      	    intent.putExtra("membermoment",membermoment) ;
      	    intent.putExtra("ismyoffer",true) ;
    	  	intent.setClass(this, Service_News_Activity_.class);
		    startActivity(intent);
		     
	   
	   break ; 
	   
      case R.id.service_detail_call :
    	  
    	  
    	  // Loads the product list and shows it in a dialog. Then, if a telephone number exists
    	  // and CALL_PHONE is already granted, it dials directly with ACTION_CALL; without the
    	  // permission it returns without dialling.
    	  Request newsquest =  new Request("/api/memberservice/listProduct");
          newsquest.addParam("serviceId", service_id+"");
          newsquest.addParam("uid", member_id+"");
    	  newsquest.execute(new ResponseListener<CustomCallDialogTypeResponse>() {
		       @Override 
	    public void onResponseEntity(int statusCode, CustomCallDialogTypeResponse response) {
	    	
	    	if(response != null){
	    	   ArrayList<CustomCallDialogType> produtList = response.produtList ;
	    	   MyCustomCallDialog dialog = new MyCustomCallDialog(MyOfferService_Detail_Activity.this, "推荐商品", produtList,chid);
	    	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	   dialog.show(); 
	   		
	   			if(chid==null)return ;
	    	
	    	    String telno = chid.telephone ;
	    	    if (telno != null && telno.length() > 0) {
				// 有拨号权限时直接拨打该号码
	    	    Intent uri = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
				if (ActivityCompat.checkSelfPermission(getActivity(),
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				
					return;
				}
	    	    getActivity().startActivity(uri);
				}
			}	
	    	
	    	
		
		  }
	     });
	  
	   break ; 
	   
      case R.id.service_detail_pdimg1 :  
    	 
    	  
    	  // The tag holds a product id as decimal text; a tag that is not a number makes parseLong
    	  // throw.
    	  String tag = (String) v.getTag();

    	  if (tag != null) {
    		  intent = new Intent(getActivity(), ProductActivity_.class);
    		  intent.putExtra("id", Long.parseLong(tag));
    		  getActivity().startActivity(intent);
    	  }
    	 
    	  
	   
	   break ; 
	   
      case R.id.service_detail_checkin_bt :  
	   
	   intent = new Intent(); 
	   intent.setClass(getActivity(), MemberCheckinActivity_.class);
	   startActivity(intent);  
	   break ; 
	   
	   
	   
      // Flips showContent and swaps the two views: the up arrow goes with the full text and the
      // down arrow with the short text.
      case R.id.service_detail_content_layout :  
		   if(!showContent){
			   
			   showContent = true ;
			    service_detail_content_s.setVisibility(View.GONE);
		    	service_detail_content.setVisibility(View.VISIBLE);
		    	service_detail_content_u.setImageResource(R.mipmap.up);
			   
		   }else{
			   showContent = false ;
			   service_detail_content_s.setVisibility(View.VISIBLE);
		    	service_detail_content.setVisibility(View.GONE);
		    	service_detail_content_u.setImageResource(R.mipmap.down);
			   
		   }
		   break ; 
	   
	   
    }
  }
    
    
    private CustomPopUpWindow popupwindow ;
	
	private CustomPopUpWindow newspopupwindow ;
    
    
    private UploadRequest postrequest ;
    
    
    
 
    /**
     * Every return from a stopped state refetches and re-renders the record and the moments.
     */
    @Override
	public void onRestart() {
		super.onRestart();
		loadData();
		
	}
	
    
	private TakePhoto takePhoto ;
	
	
	
	@Override
	public int getToolbarInflateMenu() {
		return R.menu.menu_myservice_detail;
	}
	
	/**
	 * Edit passes the current record as "datas". Share runs only once a record is loaded; its
	 * title is the name, a space and the owner, and the target URL embeds the uid and type "1".
	 */
	@Override 
	public boolean onMenuItemClick(MenuItem menuItem) { 

		if (menuItem.getItemId() == R.id.action_edit) {
			Intent intent = new Intent(getActivity(), MyOfferServiceEditActivity_.class);
			intent.putExtra("datas",chid);
			startActivity(intent);
		}
		
		if (menuItem.getItemId() == R.id.action_share && chid != null) {
	        	String targetUrl = String.format("http://www.share-host.example/invite/u?uid=%d&type=%s", JyApplication.uid,"1");
	        	UMSocialServiceHelper.share(getActivity(), mController,chid.name + ' ' + chid.ower, chid.info, Image.toUri(chid.icon), targetUrl);
	    	}
			
		
		
		 
	       
		// Other menu items are left to the base toolbar activity.
		return super.onMenuItemClick(menuItem);
	}
	
	
	/**
	 * Does nothing without a cropped file. The upload sends the uid, JyApplication.serviceid and
	 * the file as "img", with a progress dialog.
	 */
	private void commit(){
		
		
		
		if(imgIcon != null){
		
			postrequest =  new UploadRequest("/api/member/memberservice/photo");
			postrequest.addParam("uid", JyApplication.uid);
			postrequest.addParam("serviceId", JyApplication.serviceid);
			postrequest.addFileParam("img", imgIcon);
			postrequest.setShowProgressDialog(getActivity(), "正在提交，请稍候...");
			postrequest.execute(new ResponseListener<MyOIconCommitTypeResponse>() {
			@Override
			public void onResponseEntity(int statusCode, MyOIconCommitTypeResponse response) {
				
				// The local file is deleted as soon as any response arrives, including a null one.
				if(imgIcon != null){
				    imgIcon.delete();
				}
				
	            if(response !=null){
	            	
	            	Log.d("content==", ""+(response.memberservice != null ? response.memberservice.name : null));
		    	    
	            	// A returned record replaces chid and reloads the icon from the server, but
	            	// the other views keep their earlier values until the next setdata.
	            	if(response.memberservice != null){
	                	 chid = response.memberservice;  
		                 if(chid.icon != null && chid.icon.length() > 0){
		              	    Glide.with(getActivity()).load(Image.toUri(chid.icon)).into(service_detail_icon);
		
			 	         }
	            	}
		    	    
	                
	                
				    // The success toast appears for any non-null response, whether or not it
				    // carries a record.
				    Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
				}
				
				
				
			}
		});    
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// takePhoto is null until the icon has been tapped; once it exists, it receives the result
		// of its own permission request.
		if(takePhoto!=null){
			takePhoto.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Request code 0 is a camera capture started from the news popup. The path is read from
		// CustomPopUpWindow.path. It is kept only when resultCode is RESULT_OK and fewer than
		// 9 images are selected; then the commit screen opens with request code 101.
		if (requestCode == 0) {
			
			path = CustomPopUpWindow.path;
			Log.d("path======newsss", "" + path);
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);

				Intent intent = new Intent(getActivity(),Service_NewsCommit_Activity_.class);
				startActivityForResult(intent, 101);
				

			}
		}else{
			// Every other request code goes to TakePhoto for capture and crop, and then to the
			// share service's login handler; getSsoHandler returns null for codes it does not own.
			if(takePhoto!=null){
				takePhoto.onActivityResult(requestCode, resultCode, data);
			}
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ; 
				if(ssoHandler != null){
					
					
				   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
					
				}	
		}
		
		
	}
	
	/**
	 * The last camera path read from CustomPopUpWindow.path.
	 */
	private String path ;
	
	
}
