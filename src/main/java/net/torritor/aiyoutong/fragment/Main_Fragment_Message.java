/*
 * Message tab fragment whose layout holds a system-message entry; tapping the entry starts
 * SystemMessageActivity from the hosting activity.
 */
package net.torritor.aiyoutong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.rongyun.SystemMessageActivity;

/**
 * 消息：系统消息入口
 */
public class Main_Fragment_Message extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_layout, container, false);
		// The listener is set on every view creation, so a recreated view is wired again.
		view.findViewById(R.id.message_system).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SystemMessageActivity.class));
			}
		});
		return view;
	}
}
