/*
 * Lets the user choose a service area from two lists: countries, and the cities of the chosen
 * country. When cityList returns, the city list starts with the first country's cities. Tapping a
 * country rebuilds the city adapter from that country's cityList. Tapping a city sends its cityId
 * to setArea and closes the screen on success.
 */
package com.quarotia.ts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotia.ts.domain.City;
import com.quarotia.ts.domain.CityList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.List;

public class Inland extends BaseActivity {
	private ListView country_item;
	private ListView city_item;
	private CountryAdapter countryAdapter;
	private CityAdapter cityAdapter;

	@Override
	protected int initLayout() {
		return R.layout.activity_inland;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		country_item = (ListView) findViewById(R.id.country_item);
		city_item = (ListView) findViewById(R.id.city_item);
	}

	@Override
	protected void initDatas() {
		requestIml.cityList(new RequestListener<List<City>>() {
			@Override
			public void success(List<City> cities) {
				// show the cities of the first country by default
				if (cities.size()>0){
					// If the result is empty, no city adapter is set, but the country list still
					// gets an empty adapter.
					cityAdapter = new CityAdapter(Inland.this,cities.get(0).cityList,R.layout.item_country);
					city_item.setAdapter(cityAdapter);
				}
				countryAdapter = new CountryAdapter(Inland.this, cities, R.layout.item_country);
				country_item.setAdapter(countryAdapter);
			}
			@Override
			public void error(String error) {

			}
		});
	}

	@Override
	protected void initEvent() {

	}

	public void Inlanhu(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each row shows the city name and its English name, separated by a space.
	 */
	class CityAdapter extends CommonAdapter<CityList> {

		public CityAdapter(Context context, List<CityList> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final CityList t) {
			final TextView tvCountry = holder.getView(R.id.tvCountry);
			tvCountry.setText(t.city + " " + t.cityEnglish);
			tvCountry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cityId is sent as a string. A true result shows the service-area-set message
					// and finishes. False or an error shows the setting-failed message and keeps
					// the screen open.
					requestIml.setArea(t.cityId + "", new RequestListener<Boolean>() {
						@Override
						public void success(Boolean t) {
							if (t) {
								T.showShort(context, "服务范围设定成功");
								finish();
							} else {
								T.showShort(context, "服务范围设定失败");
							}
						}
						@Override
						public void error(String error) {
							T.showShort(context, "服务范围设定失败");
						}
					});
				}
			});
		}
	}

	/**
	 * Both adapters use R.layout.item_country and its tvCountry view. Here the click listener sits
	 * on the whole row, layoutItem.
	 */
	class CountryAdapter extends CommonAdapter<City> {

		public CountryAdapter(Context context, List<City> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final City t) {
			TextView tvCountry = holder.getView(R.id.tvCountry);
			tvCountry.setText(t.country);
			LinearLayout layoutItem = holder.getView(R.id.layoutItem);
			layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap builds a new adapter for the chosen country instead of changing the
					// data of the old one.
					cityAdapter = new CityAdapter(Inland.this,t.cityList,R.layout.item_country);
					city_item.setAdapter(cityAdapter);
				}
			});
		}
	}
}
