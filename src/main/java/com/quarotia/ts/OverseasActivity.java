/*
 * Shows scenic destinations in a grid from a single requestIml.scenicList call with type 2, page 1
 * and up to 100 items. The response is appended to scenicListVOs, the list SeasAdapter renders
 * with area logo, photo and city. Tapping a cell opens Tuijian with that entry's city and areaId.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotia.ts.domain.Scenic;
import com.quarotia.ts.domain.ScenicListVO;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;
import com.quarotia.ts.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门海外目的地
 * @ClassName: OverseasActivity 
 */
public class OverseasActivity extends BaseActivity{
	
	private GridView SeasGridView;
	private SeasAdapter seasAdapter; 
	private List<ScenicListVO> scenicListVOs=new ArrayList<ScenicListVO>();
	private int currentPage = 1; // 目前页数，设为1
	/**
	 * With one request of page 1 and no load-more, at most 100 destinations appear.
	 */
	private int pageSize = 100;
	
	@Override
	protected int initLayout() {
		return R.layout.activity_overseas;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		SeasGridView=(GridView) findViewById(R.id.SeasGridView);
	}

	@Override
	protected void initDatas() {
		// The callback uses seasAdapter, which is only assigned at the end of this method, so the
		// response has to arrive after initDatas returns.
		requestIml.scenicList(2, currentPage, pageSize, new RequestListener<Scenic>() {
			
			@Override
			public void success(Scenic t) {
				if(t!=null){
					// Entries are appended without clearing, and this screen loads only once.
					if(t.scenicListVO.size()>0){
						for (ScenicListVO sv : t.scenicListVO) {
							scenicListVOs.add(sv);
						}
					}
					seasAdapter.notifyDataSetChanged();

				}
			}
			
			@Override
			public void error(String error) {
				System.out.println(error);
			}
		});
		seasAdapter=new SeasAdapter(this, scenicListVOs, R.layout.item_seas);
		SeasGridView.setAdapter(seasAdapter);
	}

	@Override
	protected void initEvent() {
		SeasGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getApplicationContext(),Tuijian.class);
				// position indexes the same list the adapter draws from, so the tapped cell and
				// the extras match.
				intent.putExtra("city", scenicListVOs.get(position).city);
				intent.putExtra("areaId", scenicListVOs.get(position).areaId);
				startActivity(intent);
			}
		});
	}
	
	public void back(View view){
		finish();
	}
	
	class SeasAdapter extends CommonAdapter<ScenicListVO>{

		public SeasAdapter(Context context, List<ScenicListVO> datas,int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ScenicListVO t) {
			CircleImageView ivAreaLogo=holder.getView(R.id.ivAreaLogo);
			// Both images load without display options, unlike the evaluation list's avatar.
			ImageLoader.getInstance().displayImage(t.areaLogo,ivAreaLogo);
			ImageView ivPhotos=holder.getView(R.id.ivPhotos);
			ImageLoader.getInstance().displayImage(t.photo,ivPhotos);
			TextView tvSeasName=holder.getView(R.id.tvSeasName);
			tvSeasName.setText(t.city);
		}
		
	}
	

}
