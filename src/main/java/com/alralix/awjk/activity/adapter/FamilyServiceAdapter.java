/*
 * Adapter for a list of service products that shows each product's name and then, depending on
 * isBuy(), either its purchase end time or its yearly price. Rows are inflated fresh on every
 * getView call from lv_family_service.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.ServicePar;

import java.util.LinkedList;
import java.util.List;

public class FamilyServiceAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored and indexed by position; with a LinkedList each get(position)
     * walks the list.
     */
    private List<ServicePar> sp = new LinkedList<ServicePar>();

    public FamilyServiceAdapter(Context context, List<ServicePar> sp) {
        this.context = context;
        this.sp = sp;
    }

    @Override
    public int getCount() {
        return sp.size();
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
    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A fresh inflate per call means tvEndTime visibility and tvPrice text start from the
        // layout defaults for each product.
        rowView = layoutInflater.inflate(R.layout.lv_family_service, null);

        TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
        TextView tvEndTime = (TextView) rowView.findViewById(R.id.tvEndTime);
        TextView tvPrice = (TextView) rowView.findViewById(R.id.tvPrice);

        ServicePar s = sp.get(position);
        tvContent.setText(s.getProductName());
        // A bought product makes the end time visible and fills it, and tvPrice is left untouched;
        // an unbought one fills only tvPrice.
        if (s.isBuy()) {
            tvEndTime.setVisibility(View.VISIBLE);
            tvEndTime.setText(s.getBuyEndTime());
        } else {
            // The price is followed by a per-year unit suffix, for example a price of 300 shows as
            // 300元/年.
            tvPrice.setText(s.getPrice() + "元/年");
        }

        return rowView;
    }
}
