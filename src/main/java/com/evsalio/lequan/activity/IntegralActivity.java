/*
 * Shows the user's points history as a paged list that can be narrowed to a date range. onCreate
 * reads an optional total from the launching intent, and initViews wires the views and requests
 * the first page. Later pages come from the XListView load-more callback, while pull-to-refresh
 * and the query button clear the list and start again from page 1. loadIntegralList posts a signed
 * request and appends each page to integralList, which the inner adapter reads directly. pageNum,
 * firstLoad and filtering are shared state that the refresh and query paths reset before they call
 * loadIntegralList.
 */
package com.evsalio.lequan.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.entity.Integral;
import com.evsalio.lequan.util.JsonUtils;
import com.evsalio.lequan.util.RequestSigner;
import com.evsalio.lequan.util.StringUtils;
import com.evsalio.lequan.util.TimeUtils;
import com.evsalio.lequan.util.NetworkUtils;
import com.evsalio.lequan.view.CustomLoadingDialog;
import com.evsalio.lequan.view.MyToast;
import com.evsalio.lequan.view.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener,
		XListView.OnXListViewListener {

	private Intent intent;
	private TextView titleText,//标题
	explainText,//说明
	startTimeText,//开始时间
	endTimeText,//结束时间
	queryText,//查询
			noDataText,//无数据显示
	totalIntegralText;//总积分
	private FrameLayout doLayout;//包含说明布局
	private XListView listView;
	private IntegralAdapter adapter;//适配器
	private DatePickerDialog startDialog;//起始日期对话框选择器
	private DatePickerDialog endDialog;//结束日期对话框选择器
	private Calendar calendar;//日历类
	/**
	 * startTimeValue and endTimeValue hold the full timestamp strings sent as the filter range.
	 * integralValue is the total passed in by the launching screen.
	 */
	private String startTimeValue,endTimeValue,integralValue;//积分
	private MyApplication app;
	/**
	 * startDate and endDate are the last accepted picks, kept so each listener can check the order
	 * against the other. now is the calendar time captured when a date picker was opened.
	 */
	private Date startDate,endDate,now;//时间
	private CustomLoadingDialog loadingDialog;//网上加载对话框
	private List<Integral> integralList;//积分列表
	private String integralUrl = "http://api.example/integral/getIntegralList.html?";
	/**
	 * Set to true by each reset, and cleared by the next request, so the loading dialog appears
	 * only for the first page after a reset.
	 */
	private boolean firstLoad = true;//是否显示加载对话框
	private DateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds the next page to request. It starts at 1 and is advanced only after a successful
	 * response, so a failed request asks for the same page again.
	 */
	private int pageNum = 1;//分页
	/**
	 * Once a query sets this, it stays true, so later refreshes and load-more requests keep
	 * sending the same range.
	 */
	private boolean filtering = false;//过滤

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral); // 设置当前内容正在显示的布局
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Missing extras leave integralValue null, which the blank check in initViews treats
			// as having no total.
			integralValue = bundle.getString("integral");
		}
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_header);
		titleText.setText(getString(R.string.my_integral));
		explainText = (TextView) findViewById(R.id.tv_do);
		explainText.setText(getString(R.string.integral_explain));
		doLayout = (FrameLayout) findViewById(R.id.layout_do);
		doLayout.setOnClickListener(this);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		startTimeText.setOnClickListener(this);
		endTimeText = (TextView) findViewById(R.id.tv_end_time);
		endTimeText.setOnClickListener(this);
		queryText = (TextView) findViewById(R.id.tv_query);
		queryText.setOnClickListener(this);
		totalIntegralText = (TextView) findViewById(R.id.tv_total_integral);
		//设置总积分
		if(StringUtils.isNotBlank(integralValue)){
			// The total is shown only when the caller passed a non-blank value. Otherwise a
			// generic heading is used.
			totalIntegralText.setText("我的总积分："+integralValue);
		}else{
			totalIntegralText.setText("我的积分记录");
		}
		noDataText = (TextView) findViewById(R.id.tv_no_data);
		calendar = Calendar.getInstance();
		integralList = new ArrayList<Integral>();
		listView = (XListView) findViewById(R.id.xlistview);
		adapter = new IntegralAdapter(IntegralActivity.this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(IntegralActivity.this);
		listView.setPullLoadEnable(true);
		// Without a network connection no request is made, so the list and the no-data view both
		// stay as they were laid out.
		if(NetworkUtils.isNetworkConnected(IntegralActivity.this)){
			loadIntegralList();
		}else{
			MyToast.showMessage(IntegralActivity.this,getString(R.string.network_is_not_connected));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_start_time://开始时间
				// The calendar is reset to the present on every click, so the listeners compare
				// against the time the picker was opened. Each dialog is built only once and
				// starts on the date of that first click.
				calendar = Calendar.getInstance();
				if(null == startDialog){
					// Material dialog theme from Lollipop on, Holo panel theme below it.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						startDialog = new DatePickerDialog(IntegralActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert,startDateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
					}else{
						startDialog = new DatePickerDialog(IntegralActivity.this,android.R.style.Theme_Holo_Light_Panel,startDateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
					}
				}
				startDialog.show();
				break;
			case R.id.tv_end_time://结束时间
				calendar = Calendar.getInstance();
				if(null == endDialog){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						endDialog = new DatePickerDialog(IntegralActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert,endDateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
					}else{
						endDialog = new DatePickerDialog(IntegralActivity.this,android.R.style.Theme_Holo_Light_Panel,endDateListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
					}
				}
				endDialog.show();
				break;
			case R.id.tv_query://查询
				String startTime = startTimeText.getText().toString();
				String endTime = endTimeText.getText().toString();
				// These texts are set only by the date listeners after a pick is accepted, so an
				// empty text means no valid date was chosen.
				if("".equals(startTime)){
					MyToast.showMessage(IntegralActivity.this,"请选择开始时间");
					return;
				}
				if("".equals(endTime)){
					MyToast.showMessage(IntegralActivity.this,"请选择结束时间");
					return;
				}
				// The same reset sequence as onRefresh, with filtering switched on so the range is
				// added to the request.
				filtering = true;
				firstLoad = true;
				integralList.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				listView.setPullLoadEnable(true);
				loadIntegralList();
				break;
			case R.id.layout_do://说明
				intent = new Intent(IntegralActivity.this,TextActivity.class);
				intent.putExtra("type",1);//启动Activity加载的数据类型 1 积分说明
				startActivity(intent);
				break;
		}
	}
	//开始日期选择监听
	DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			// The month is zero-based, so 1 is added. Fields are not zero-padded: month index 2
			// and day 5 give "-3-5". SimpleDateFormat parsing still accepts this, and the unpadded
			// string is what gets sent.
			String startDateTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth+" 00:00:00";
			String startTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			try {
				Date pickedStart = startFormat.parse(startDateTime);
				now = calendar.getTime();
				// Picking today is allowed, because midnight of today is before the time the
				// picker was opened.
				if(!pickedStart.before(now)){//判断开始时间是否晚于当前系统时间
					MyToast.showMessage(IntegralActivity.this,"开始时间不能晚于当前时间");
				}else {//开始时间早于当前系统时间
					// The start must fall strictly before an end that was already accepted. With
					// the start at 00:00:00 and the end at 23:59:59, the same day passes.
					if(endDate != null && !pickedStart.before(endDate)) {
						MyToast.showMessage(IntegralActivity.this, "结束时间不能早于开始时间");
					}else{
						startDate = pickedStart;
						startTimeValue = startDateTime;
						startTimeText.setText(startTime);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	//结束日期选择监听
	DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			// The end is stretched to the last second of the chosen day, so records from the whole
			// day fall inside the range.
			String endDateTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth+" 23:59:59";
			String endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			try {
				Date pickedEnd = endFormat.parse(endDateTime);
				now = calendar.getTime();
				int yearValue = calendar.get(Calendar.YEAR);
				int monthValue = calendar.get(Calendar.MONTH);
				int dayValue = calendar.get(Calendar.DAY_OF_MONTH);
				// Because && binds tighter than ||, a pick is accepted when it is today's date or
				// when its whole day lies before now. Any future day is rejected.
				if(year == yearValue && monthOfYear == monthValue && dayOfMonth == dayValue || pickedEnd.before(now)){//判断结束时间是否晚于当前系统时间或是否是当前系统时间
					if (startDate != null && !startDate.before(pickedEnd)) {//早于开始时间的日期不能被选中
						MyToast.showMessage(IntegralActivity.this, "开始时间不能晚于结束时间");
					} else {
						endDate = pickedEnd;
						endTimeValue = endDateTime;
						endTimeText.setText(endTime);
					}
				}else {
					MyToast.showMessage(IntegralActivity.this, "结束时间不能晚于当前时间");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 加载积分列表
	 */
	private void loadIntegralList(){
		app = (MyApplication) getApplication();
		Map<String,String> params = new HashMap<String, String>();
		// Each request carries only pageNum, plus the range when filtering is on.
		params.put("pageNum",""+pageNum);
		if(filtering){//筛选
			params.put("startTime",startTimeValue);
			params.put("endTime",endTimeValue);
		}
		// Signing happens after all request fields are in place, and the returned map is what gets
		// posted.
		params = RequestSigner.addSignedUserStringParams(params,app);
		OkGo.post(integralUrl).params(params).tag(this).execute(new StringCallback() {
			@Override
			public void onBefore(BaseRequest request) {//执行任务之前
				// Load-more requests find firstLoad already false, so they show no dialog.
				if(firstLoad){
					firstLoad = false;
					if (loadingDialog == null) {
						loadingDialog = CustomLoadingDialog.createDialog(IntegralActivity.this);
					}
					loadingDialog.show();
				}
			}
			@Override
			public void onSuccess(String result, Call call, Response response) {//请求成功
				String responseCode = JsonUtils.parse(result, null,
						"responseCode", -1) + "";
				// Only a response code of 1 is handled. Any other code leaves the list and pageNum
				// unchanged and shows no message.
				if ("1".equals(responseCode)) {
					int totalCount = 0;
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject job =  jo.getJSONObject("responseObj");
						// The parsed page is appended, so the list grows page by page until a
						// reset clears it.
						List<Integral> dataList = (List<Integral>) JsonUtils.parse(job.toString(),new Integral(),"list",1);
						if(dataList != null){
							integralList.addAll(dataList);
							dataList.clear();
						}
						// If the JSON fails to parse, totalCount stays 0. That never equals
						// pageNum, so load-more stays enabled.
						totalCount = job.getInt("pages");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// For example, with pages = 3, loading page 3 turns off load-more, and pageNum
					// then moves on to 4.
					if(pageNum == totalCount){
						listView.setPullLoadEnable(false);
					}
					pageNum += 1;
					// An empty list after a successful response hides the list and shows the
					// no-data text instead.
					if(integralList == null || integralList.size() == 0){
						listView.setPullLoadEnable(false);
						noDataText.setVisibility(View.VISIBLE);//显示无数据
						listView.setVisibility(View.GONE);
						return;
					}
					noDataText.setVisibility(View.GONE);//显示数据
					listView.setVisibility(View.VISIBLE);
					//刷新适配器
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(Call call, Response response, Exception e) {
				// A failed request only shows a toast. The list and pageNum are left as they were.
				MyToast.showMessage(IntegralActivity.this,getString(R.string.please_check_the_network_or_try_again_later));
			}
			@Override
			public void onAfter(String returnData, Exception e) {//请求结束
				// onAfter runs after both success and error, so the refresh and load-more
				// indicators always stop and the dialog is dismissed.
				refreshComplete();
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 停止刷新
	 */
	private void refreshComplete(){
		listView.stopRefresh();
		listView.stopLoadMore();
		if (this != null) {
			// Records the time of the last completed request as the list's refresh label.
			String date = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
			listView.setRefreshTime(date);
		}
	}

	@Override
	public void onRefresh() {
		// The list is cleared only when a request can actually be made, so going offline keeps the
		// old data on screen.
		if(NetworkUtils.isNetworkConnected(IntegralActivity.this)){
			firstLoad = true;
			integralList.clear();
			adapter.notifyDataSetChanged();
			pageNum = 1;
			listView.setPullLoadEnable(true);
			loadIntegralList();
		}else{
			MyToast.showMessage(IntegralActivity.this,getString(R.string.network_is_not_connected));
		}
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtils.isNetworkConnected(IntegralActivity.this)){
			// No reset happens here. The request uses the pageNum advanced by the last successful
			// response.
			loadIntegralList();
		}else{
			MyToast.showMessage(IntegralActivity.this,getString(R.string.network_is_not_connected));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels in-flight requests tagged with this activity in loadIntegralList.
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * 适配器
	 */
	private class IntegralAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private IntegralAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter reads the activity's integralList directly, so each change to that list
			// needs a notifyDataSetChanged call to show.
			return integralList == null ? 0 : integralList.size();
		}

		@Override
		public Object getItem(int position) {
			return integralList == null ? null : integralList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				// Rows are inflated only when there is no view to recycle. Recycled rows reuse the
				// looked-up views stored in the tag.
				convertView = inflater.inflate(R.layout.item_my_integral,parent,false);
				holder = new ViewHolder();
				holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);//时间
				holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_pic);//图标
				holder.valuesText = (TextView) convertView.findViewById(R.id.tv_values);//收入支出
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);//类型
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String time = TimeUtils.formatRelativeTime(integralList.get(position).getCreateTime(),1);
			holder.timeText.setText(time);
			// Types 1 to 6 each map to their own icon. Any other type clears the image so a
			// recycled row does not keep an old icon.
			switch (integralList.get(position).getType()){
				case 1:
					holder.iconImage.setImageResource(R.drawable.ic_integral_1);
					break;
				case 2:
					holder.iconImage.setImageResource(R.drawable.ic_integral_2);
					break;
				case 3:
					holder.iconImage.setImageResource(R.drawable.ic_integral_3);
					break;
				case 4:
					holder.iconImage.setImageResource(R.drawable.ic_integral_4);
					break;
				case 5:
					holder.iconImage.setImageResource(R.drawable.ic_integral_5);
					break;
				case 6:
					holder.iconImage.setImageResource(R.drawable.ic_integral_6);
					break;
				default:
					holder.iconImage.setImageBitmap(null);
					break;
			}
			int pay = integralList.get(position).getPay();//支出
			int income = integralList.get(position).getIncome();//收入
			// Income takes priority over pay. Income 0 and pay 5 shows "-5", income 3 shows "+3",
			// and both 0 shows "0".
			if(income != 0){
				holder.valuesText.setText("+"+income);
			}else{
				if(pay == 0){
					holder.valuesText.setText(""+pay);
				}else{
					holder.valuesText.setText("-"+pay);
				}
			}
			String type = integralList.get(position).getDescribes();
			holder.typeText.setText(type);
			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not look them up again on recycled rows.
		 */
		class ViewHolder{
			private TextView dateText;
			private TextView timeText;//时间
			private ImageView iconImage;//图标
			private TextView valuesText;//收入支出
			private TextView typeText;//类型
		}
	}

}
