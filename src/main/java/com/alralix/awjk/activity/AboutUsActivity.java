/*
 * Builds a three-row about-us list and routes each tap to a screen. Each row is a map holding an
 * icon, a label and a "type" key, which is the label's string resource id. A SimpleAdapter shows
 * only the icon and label. On a tap, the listener reads the row's type back to choose where to go.
 * Two rows store a URL in the shared static MyGlobal.webUrl and open WebActivity with a title
 * extra; the third opens SubmitIdeaActivity.
 */
package com.alralix.awjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutUsActivity extends PublicActivity {

	private ListView lvAboutUs;

	/**
	 * Backing list for the adapter; a clicked row's position indexes straight into it, so the
	 * insertion order here is the display order.
	 */
	private ArrayList<HashMap<String, Object>> aboutUs = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter saAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitle(getString(R.string.au_title));

		lvAboutUs = (ListView) this.findViewById(R.id.lvAboutUs);

		lvAboutUs.setOnItemClickListener(new LvListener());

		initLvData();
	}

	/**
	 * Each entry's "type" reuses the string resource id of its own label, so the click switch can
	 * match on the same constants.
	 */
	private void initLvData() {
		HashMap<String, Object> oper = new HashMap<String, Object>();
		oper.put("type", R.string.au_company);
		oper.put("iv", R.drawable.a_company);
		oper.put("tv", getString(R.string.au_company));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.au_call);
		oper.put("iv", R.drawable.a_call);
		oper.put("tv", getString(R.string.au_call));
		aboutUs.add(oper);

		oper = new HashMap<String, Object>();
		oper.put("type", R.string.au_idea);
		oper.put("iv", R.drawable.idea);
		oper.put("tv", getString(R.string.au_idea));
		aboutUs.add(oper);

		// Only "iv" and "tv" are mapped to row views; "type" stays in the map, invisible, for
		// onItemClick to read.
		saAbout = new SimpleAdapter(this, aboutUs, R.layout.listview_content_about_us, new String[] { "iv", "tv" }, new int[] { R.id.ivPic, R.id.tvContent });
		lvAboutUs.setAdapter(saAbout);

	}

	class LvListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For example, position 1 returns the second map added, whose type is
			// R.string.au_call.
			int type = (Integer) aboutUs.get(position).get("type");
			Intent intent = new Intent();

			switch (type) {
			case R.string.au_company:
				// Only the title travels in the intent; the URL is left in the static
				// MyGlobal.webUrl, set just before the launch.
				MyGlobal.webUrl = MyGlobal.companyUrl;
				intent.putExtra("title", getString(R.string.au_company));
				intent.setClass(AboutUsActivity.this, WebActivity.class);
				AboutUsActivity.this.startActivity(intent);
				break;
			case R.string.au_call:
				MyGlobal.webUrl = MyGlobal.callUsUrl;
				intent.putExtra("title", getString(R.string.au_call));
				intent.setClass(AboutUsActivity.this, WebActivity.class);
				AboutUsActivity.this.startActivity(intent);
				break;
			case R.string.au_idea:
				intent.setClass(AboutUsActivity.this, SubmitIdeaActivity.class);
				AboutUsActivity.this.startActivity(intent);
				break;
			}

		}

	}

}
