/*
 * Starts a high-accuracy location client with address lookup, keeps the latest GPS or network fix
 * in fix and shows its address. Confirming without a fix shows a failure toast and asks for
 * another location; with a fix it packs the address parts and coordinates into the result and
 * closes. The client is stopped in onDestroy.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Picks an address: it locates the device and offers the fix; confirming finishes with result
 * code 10086 and the extras address, longitude, latitude (double), province, city, district and
 * street.
 */
public class MapSelectActivity extends Activity implements OnClickListener {
	public static final int RESULT_SELECTED = 10086;

	private LocationClient mLocationClient;
	private TextView state;
	/**
	 * Null until the first GPS or network fix arrives; later good fixes replace it, while failed
	 * ones leave the last good fix in place.
	 */
	private BDLocation fix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_select);
		ImageView back = (ImageView) findViewById(R.id.back_map);
		back.setOnClickListener(this);
		state = (TextView) findViewById(R.id.state);
		state.setText("定位中");
		Button btn_mapselect = (Button) findViewById(R.id.btn_mapselect);
		btn_mapselect.setOnClickListener(this);

		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// The longitude and latitude returned to the caller are in this gcj02 coordinate system.
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only these two location types count as a fix; any other type shows the failure
				// text.
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					fix = location;
					state.setText(address(location));
				} else {
					state.setText("定位失败");
				}
			}
		});
		mLocationClient.start();
	}

	private static String address(BDLocation location) {
		// Parts are joined with no separators, and a part that is null appears as the text "null".
		return location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_mapselect:
			if (fix == null) {
				Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
				// Requests a new location so the listener can fill fix before the next tap.
				mLocationClient.requestLocation();
				break;
			}
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("address", address(fix));
			bundle.putDouble("longitude", fix.getLongitude());
			bundle.putDouble("latitude", fix.getLatitude());
			bundle.putString("province", fix.getProvince());
			bundle.putString("city", fix.getCity());
			bundle.putString("district", fix.getDistrict());
			bundle.putString("street", fix.getStreet());
			data.putExtras(bundle);
			setResult(RESULT_SELECTED, data);
			finish();
			break;
		case R.id.back_map:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}
}
