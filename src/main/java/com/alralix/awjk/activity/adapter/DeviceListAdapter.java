/*
 * Builds one list row per Device from the caller's list. A row shows the model joined directly to
 * the name, the serial number after the device_sn label text, and the device picture, which is
 * fetched through the shared asynchronous image loader. Rows are inflated anew on every call and
 * getItem always returns null, so callers must read devices from their own list by position.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Device;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Device> aDevice = new ArrayList<Device>();

	public DeviceListAdapter(Context context, ArrayList<Device> aDevice) {
		this.context = context;
		this.aDevice = aDevice;
	}

	@Override
	public int getCount() {
		return aDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.lv_device, null);
		final ImageView ivPic = (ImageView) rowView.findViewById(R.id.ivPic);
		TextView tvDeviceName = (TextView) rowView.findViewById(R.id.tvDeviceName);
		TextView tvDeviceSn = (TextView) rowView.findViewById(R.id.tvDeviceSn);

		Device d = aDevice.get(position);

		// Model and name are joined with no separator. For example, model "A1" and name "Meter"
		// show "A1Meter".
		tvDeviceName.setText(d.getModel() + d.getName());
		tvDeviceSn.setText(context.getString(R.string.device_sn) + d.getSn());

		// With no picture URL, ivPic keeps whatever image the lv_device layout gives it.
		if (d.getPicURL() != null) {
			String imageUrl = d.getPicURL();
			// 异步图片加载
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivPic));
			if (cachedImage != null) {
				ivPic.setImageDrawable(cachedImage);
			}
		}

		return rowView;
	}

}
