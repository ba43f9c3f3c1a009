/*
 * Fetches the system push messages into a list shown in a ListView and opens SystemInfo with a
 * row's message text when that row is tapped. Each row's delete icon asks the server to delete
 * that message; only when the server answers true are the matching entries dropped from the same
 * list and the adapter refreshed. The list handed to PushAdapter is the one that both request
 * callbacks and the click handler use.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotia.ts.R;
import com.quarotia.ts.SystemInfo;
import com.quarotia.ts.domain.PushMessage;
import com.quarotia.ts.net.RequestIml;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageFragment extends Fragment{
	private ListView msgListView;
	private RequestIml iml;
	private List<PushMessage> list =new ArrayList<PushMessage>();
	private PushAdapter pushAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_system_message, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Lookup happens here, not in onCreateView, because getView() returns the inflated layout
		// only after onCreateView has returned it.
		msgListView = (ListView) getView().findViewById(R.id.msgListView);
		pushAdapter=new PushAdapter(getActivity(), list, R.layout.sysmsg);
		msgListView.setAdapter(pushAdapter);
		iml=new RequestIml(getActivity());
		// Rows appear only through this listener. Until success runs, the list stays empty and the
		// ListView shows nothing.
		iml.msgList(new RequestListener<List<PushMessage>>() {

			@Override
			public void success(List<PushMessage> pmsg) {
				// An empty result leaves the list unchanged and only shows a short toast.
				if(pmsg.size()>0){
					for(PushMessage pushMessage:pmsg){
						list.add(pushMessage);
					}
					pushAdapter.notifyDataSetChanged();
				}else{
					T.showShort(getActivity(),"\u6682\u65e0\u7cfb\u7edf\u6d88\u606f");
				}
			}

			@Override
			public void error(String error) {
				// Failures are only printed to standard output, so the screen stays empty with no
				// message to the user.
				System.out.println(error);
			}
		});
		
		
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent=new Intent(getActivity(),SystemInfo.class);
				// position indexes the same list the adapter shows, so a tapped row maps to its
				// PushMessage. Only its msg field is passed on, under the "msg" extra.
				intent.putExtra("msg", list.get(position).msg);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Inner, non-static class so row handlers can reach the fragment's iml, list, pushAdapter and
	 * getActivity().
	 */
	class PushAdapter extends CommonAdapter<PushMessage>{

		public PushAdapter(Context context, List<PushMessage> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final PushMessage p) {
			ImageView ivDelPmsg=holder.getView(R.id.ivDelPmsg);
			TextView view=holder.getView(R.id.tvPmsgType);
			TextView tvPmsgDate=holder.getView(R.id.tvPmsgDate);
			TextView tvMessage=holder.getView(R.id.tvMessage);
			tvMessage.setText(p.msg);
			tvPmsgDate.setText(p.createAt);
			int orderMsgType = p.orderMsgType;
			ivDelPmsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// p is captured per row, so each icon deletes the message bound to it when its
					// row was drawn. The numeric id is sent as a string.
					iml.delMsg(p.id+"", new RequestListener<Boolean>() {
						
						@Override
						public void success(Boolean t) {
							if(t==true){
								T.showShort(getActivity(),"\u5220\u9664\u6210\u529f");
								// Matching is by id, so any entry with the same id as p is removed
								// before the single refresh below.
								for(int i=0;i<list.size();i++){
									PushMessage pm = list.get(i);
									if(pm.id==p.id){
										list.remove(i);
									}
								}
								pushAdapter.notifyDataSetChanged();
							}else{
								T.showShort(getActivity(),"\u5220\u9664\u5931\u8d25");
							}
						}
						
						@Override
						public void error(String error) {
							T.showShort(getActivity(),"\u5220\u9664\u5931\u8d25");
						}
					});
				}
			});
		}
		
	}
}
