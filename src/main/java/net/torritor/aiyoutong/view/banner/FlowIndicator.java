package net.torritor.aiyoutong.view.banner;

import android.view.View;

/**
 * ViewFlow 的页码指示器
 */
public interface FlowIndicator {

	void setViewFlow(ViewFlow view);

	/** 切换到 position 页 */
	void onSwitched(View view, int position);
}
