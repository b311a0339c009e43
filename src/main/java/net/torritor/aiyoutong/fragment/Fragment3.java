/*
 * Inflates the tab3 layout and returns it as the fragment's view, with no other behaviour.
 */
package net.torritor.aiyoutong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.torritor.aiyoutong.R;

public class Fragment3 extends Fragment {

	private View tab3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("zms3", "frament3 onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		tab3 = inflater.inflate(R.layout.tab3, container, false);
		return tab3;
	}
	
}
