/*
 * Sets up app-wide services once per process: a default crash handler, the map SDK, two location
 * clients each with its own listener, the vibrator service and the shared image loader. On a GPS
 * or network fix, each listener copies place names and coordinates into StaticData fields and
 * passes a summary to logMsg, which shows it in mLocationResult when that is set. Other result
 * types pass only a failure text. Neither client is started in this class.
 */
package com.dalvodor.activity;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvodor.data.StaticData;
import com.dalvodor.exception.DefaultExceptionHandler;

public class LocationApplication extends Application {
	public LocationClient mLocationClient;
	public LocationClient mCityLocationClient;
	public MyLocationListener mMyLocationListener;
	public CityLocationListener mCityLocationListener;
	/**
	 * These text views start null; only mLocationResult is used here, by logMsg.
	 */
	public TextView mLocationResult, logMsg, trigger, exit;
	public Vibrator mVibrator;

	public String city;
	public String district;
	public String street;
	public String province;

	@Override
	public void onCreate() {
		/***
		 * 使用定位SDK前需先调用初始化。
		 */
		super.onCreate();
		// 崩溃时记录错误报告
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		SDKInitializer.initialize(this);
		/***
		 * 注：LocationClient的初始化放在自定义LocationApplication中
		 */
		mLocationClient = new LocationClient(
				getApplicationContext()); // 声明LocationClient类
		// A second client with its own listener, so each can be started and stopped separately.
		mCityLocationClient = new LocationClient(
				getApplicationContext()); // 声明LocationClient类

		mMyLocationListener = new MyLocationListener();
		mCityLocationListener = new CityLocationListener();
		mCityLocationClient.registerLocationListener(mCityLocationListener);
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);

		// 初始化
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The disk cache is capped at 50 MB and 100 files; empty_photo is shown for an empty URI
		// or a failed load, and images are cached in memory and on disk by default.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).discCacheSize(50 * 1024 * 1024)// 50M
				.discCacheFileCount(100)// 文件数量
				.writeDebugLogs().build();
		// Must run before any ImageLoader display call, which is why it is done here.
		ImageLoader.getInstance().init(config);

	}

	/***
	 *
	 * 显示请求字符串
	 *
	 * @param str
	 */
	public void logMsg(String str) {

		try {

			// Does nothing until some screen sets mLocationResult.
			if (mLocationResult != null)
				mLocationResult.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			// GPS and network fixes do the same work: the full address text and all six StaticData
			// fields. Every other result type writes only the failure text and leaves StaticData
			// with the last good fix.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				sb.append(location.getProvince() + location.getCity()
						+ location.getDistrict() + location.getStreet());
				StaticData.city = location.getCity();
				StaticData.street = location.getStreet();
				StaticData.district = location.getDistrict();
				StaticData.province = location.getProvince();
				StaticData.latitude = location.getLatitude();
				StaticData.longitude = location.getLongitude();

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果

				sb.append(location.getProvince() + location.getCity()
						+ location.getDistrict() + location.getStreet());
				StaticData.city = location.getCity();
				StaticData.street = location.getStreet();
				StaticData.district = location.getDistrict();
				StaticData.province = location.getProvince();
				StaticData.latitude = location.getLatitude();
				StaticData.longitude = location.getLongitude();

			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
				sb.append("定位失败");

			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("定位失败");

			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("定位失败");

			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("定位失败");

			} else {
				sb.append("定位失败");
			}

			logMsg(sb.toString());
		}

	}

	// 新的定位监听类
	public class CityLocationListener implements BDLocationListener {

		/**
		 * Like MyLocationListener, but the text shows only province and city, while StaticData
		 * still gets street and district.
		 */
		public void onReceiveLocation(BDLocation location) {

			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果

				sb.append(location.getProvince() + location.getCity());
				StaticData.city = location.getCity();
				StaticData.street = location.getStreet();
				StaticData.district = location.getDistrict();
				StaticData.province = location.getProvince();
				StaticData.latitude = location.getLatitude();
				StaticData.longitude = location.getLongitude();
			}

			else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果

				sb.append(location.getProvince() + location.getCity());
				StaticData.city = location.getCity();
				StaticData.street = location.getStreet();
				StaticData.district = location.getDistrict();
				StaticData.province = location.getProvince();
				StaticData.latitude = location.getLatitude();
				StaticData.longitude = location.getLongitude();

			} else {
				// Any result that is not a fix keeps the previous StaticData values.
				sb.append("定位失败");
			}

			logMsg(sb.toString());
		}

	}

}
