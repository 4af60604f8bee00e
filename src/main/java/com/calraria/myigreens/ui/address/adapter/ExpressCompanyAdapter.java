/*
 * Shows express companies as single-title rows, using each company's name as the title. Each whole
 * row is bound as clickable with its position, so a tap on a row identifies the company in it.
 */
package com.calraria.myigreens.ui.address.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.address.ExpressCompany;

import java.util.List;

public class ExpressCompanyAdapter extends BaseHolderAdapter<ExpressCompany> {

    public ExpressCompanyAdapter() {
    }
    public ExpressCompanyAdapter(List<ExpressCompany> data) {
        super(data);
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    class ViewHolder extends BaseViewHolder<ExpressCompany>
    {

        public TextView tvTitle;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_express_company);
            tvTitle = (TextView) findViewById(R.id.tv_title);
        }

        @Override
        protected void onDataChanged(int position, ExpressCompany data) {
            tvTitle.setText(data.getExpressName());
            // The whole row view is bound with only the position and no action code, because a row
            // has just one action.
            bindClick(getView(), position);
        }

    }

}
