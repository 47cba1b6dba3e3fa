/*
 * Adapter that reads MyGlobal.arrayHospital live on every call instead of keeping a copy, so the
 * count and rows always follow the shared list. getView inflates a new row each time and fills in
 * the name and a labelled doctor count.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Hospital;
import com.alralix.awjk.tools.MyGlobal;

/**
 * Rows of MyGlobal.arrayHospital: the hospital's name and its number of doctors.
 */
public class HospitalAdapter extends BaseAdapter {

	private Context context;

	public HospitalAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MyGlobal.arrayHospital.size();
	}

	@Override
	public Object getItem(int position) {
		return MyGlobal.arrayHospital.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is just its position, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh row; inflating with a null
		// parent drops the layout parameters of the row XML's root.
		View rowView = LayoutInflater.from(context).inflate(R.layout.listview_content_hospital, null);
		TextView tvHospitalName = (TextView) rowView.findViewById(R.id.tvHospitalName);
		TextView tvCount = (TextView) rowView.findViewById(R.id.tvCount);

		Hospital h = MyGlobal.arrayHospital.get(position);

		tvHospitalName.setText(h.getName());
		// The count is appended to the label text, for example the label followed by "12" when
		// doctorNumber is "12"; a null doctorNumber would show as "null".
		tvCount.setText(context.getString(R.string.h_count) + h.getDoctorNumber());

		return rowView;
	}

}
