/*
 * Shows one month of feeding records for one machine as per-day totals. onCreate reads the machine
 * id from the intent extras and starts at the current month, and the arrow clicks step the month
 * between January 2014 and that current month. loadData fetches the month's records on a
 * background thread, adds each record's grams into a per-day array and posts it to the handler.
 * The handler hides the loading view and either fills the date, total, average, count and chart
 * through updateData or clears them on failure. The isLoadingData flag, set in loadData and
 * cleared in the handler, keeps one request running at a time.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.FeedHistory;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.view.DrawChartView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MachineFeedRecActivity extends Activity implements
		View.OnClickListener {
	public final static String REC_URL = "http://www.service.example/appServlet/findFeedingHistoryBetweenDatesAction.action";
	/**
	 * Lower bound for the left arrow; the upper bound, maxYear and maxMonth, is fixed to the
	 * current month in onCreate.
	 */
	private int minYear=2014,minMonth=1;
	private TextView tvDate,tvSum,tvTimes,tvDay;
	private ImageView ivMonthLeft,ivMonthRight;
	LinearLayout drawLayout;
	DrawChartView drawView;
	/**
	 * Set when a request starts and cleared only in the handler; while it is set, onClick ignores
	 * the arrows, so year and month stay unchanged while the thread reads them.
	 */
	private boolean isLoadingData=false;
	private String id="0",name="";
	private int year,month,maxYear, maxMonth;
	private RelativeLayout rlLoading;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread. what is -1 on any failure and otherwise the number of
			// records received, and obj is the per-day gram array.
			isLoadingData=false;
			rlLoading.setVisibility(View.GONE);
			if(msg.what==-1){
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				drawLayout.removeAllViews();
				tvSum.setText("");
				tvDay.setText("");
				tvTimes.setText("");
			}else{
				int data[]=(int[])msg.obj;
				updateData(data);
				int recSum=msg.what;
				tvTimes.setText(recSum + " 次");
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_feed_rec);
		drawLayout=(LinearLayout)findViewById(R.id.ll_rec_chart);
		tvDate=(TextView)findViewById(R.id.tv_rec_date);
		tvSum=(TextView)findViewById(R.id.tv_rec_sum);
		tvTimes=(TextView)findViewById(R.id.tv_rec_times);
		tvDay=(TextView)findViewById(R.id.tv_rec_day);
		ivMonthLeft=(ImageView)findViewById(R.id.iv_month_left);
		ivMonthRight=(ImageView)findViewById(R.id.iv_month_right);
		rlLoading=(RelativeLayout)findViewById(R.id.inc_loading);
		ivMonthLeft.setOnClickListener(this);
		ivMonthRight.setOnClickListener(this);
		initTitleBar();
		
		Calendar cale = Calendar.getInstance(); 
		year = cale.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to get the 1..12 used everywhere else here.
		month =cale.get(Calendar. MONTH)+1;
		maxYear=year;
		maxMonth=month;
		
		// If the extras are missing, id keeps "0" and name keeps "".
		try{
			Bundle b=getIntent().getExtras();
			id=b.getString("id");
			name=b.getString("name");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		loadData();
	}
	
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("投料纪录");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		} else if(view==ivMonthLeft){
			// At the lower bound, or while a month still loads, the click is ignored.
			if(isLoadingData||year==minYear&&month==minMonth);
			else{
				// Wraps across years: January 2015 steps back to December 2014.
				month--;
				if(month==0){
					year--;
					month=12;
				}
				loadData();
			}
		}else if(view==ivMonthRight){
			if(isLoadingData||year==maxYear && month==maxMonth);
			else{
				month++;
				if(month==13){
					year++;
					month=1;
				}
				loadData();
			}
		}
	}
	
	private void loadData(){
		if(!isLoadingData){
			isLoadingData=true;
			rlLoading.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					// One slot per day of the month, for example 29 for February 2016.
					int data[]=new int[getDays(year,month)];
					for(int i=0;i<data.length;i++)data[i]=0;
					try {
						// The range runs from the first of the month to the first of the next, for
						// example 2015-12-1 to 2016-1-1 for December.
						String minDate=year + "-" + month + "-1";
						String maxDate=null;
						int m2=month+1;
						if(m2==13)maxDate=(year+1) + "-1-1";
						else maxDate=year + "-" + m2 + "-1";
		
						StringBuffer url = new StringBuffer(REC_URL);
						url.append("?").append("minDate=").append(minDate)
							.append("&").append("maxDate=").append(maxDate)
							.append("&").append("machine_id=").append(id);
						
						String str = HttpConnect.doGet(url.toString());
						Gson gson = new Gson();
						Type lt = new TypeToken<List<FeedHistory>>() {}.getType();
						List<FeedHistory> list = gson.fromJson(str,lt);
						// Takes the day from the date part of the time string: for "2015-12-07
						// 08:30" the text before the space is "2015-12-07", and its third dash
						// field gives day 7. Several records on one day add up.
						for(FeedHistory f:list){
							int day=Integer.parseInt(f.getTime().split(" ")[0].split("-")[2]);
							int g=f.getG();
							// days of the month are 1-based, array slots 0-based
							data[day-1]+=g;
						}
						Message msg=new Message();
						msg.obj=data;
						// Sending the record count as what lets the handler show it; any exception
						// above, including a parse error, sends -1 instead.
						msg.what=list.size();
						handler.sendMessage(msg);
					} catch (Exception e) {
						Message msg=new Message();
						msg.what=-1;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	private void updateData(int data[]){
		String date=year + "年";
		// Pads the month to two digits, so 2015 and 3 give 2015年03月.
		if(month<10)date+="0";
		date+=month + "月";
		tvDate.setText(date);
		tvSum.setText(sum(data) + " 克");
		tvDay.setText(avg(data) + " 克/日");
		
		// A new chart view replaces the old one on each load and is given a minimum width of 1000
		// dp.
		drawView=new DrawChartView(this,data);
		
		drawView.setMinimumWidth(DimenUtils.dip2px(getApplicationContext(), 1000));
		drawView.invalidate();
		drawLayout.removeAllViews();
		drawLayout.addView(drawView);
	}
	
	private int sum(int data[]){
		int sum=0;
		for(int i=0;i<data.length;i++)sum+=data[i];
		return sum;
	}
	
	private double avg(int data[]){
		// Averages over every day of the month, empty days included, and truncates to one decimal:
		// 100 grams over 30 days gives 1000/30 = 33.3, cast to 33, giving 3.3.
		return ((int)(sum(data)*10.0/data.length))/10.0;
	}
	
	/**
	 * Finds the month length by parsing "year-month" and asking the calendar for its largest day,
	 * so leap years give 29 for February.
	 */
	private int getDays(int year, int month){
		String strDate=year + "-" + month;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");   
        Calendar calendar = new GregorianCalendar();   
        Date date1 = null;   
        try {   
            date1 = sdf.parse(strDate);   
        } catch (ParseException e) {   
            e.printStackTrace();   
        }   
        calendar.setTime(date1);   
        return calendar.getActualMaximum(Calendar.DATE);  
	}
}
