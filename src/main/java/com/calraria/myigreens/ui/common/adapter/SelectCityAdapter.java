/*
 * Displays a flat list of City objects in a pinned-header list, where the runtime subclass of each
 * element picks how its row looks. CityGroupTitle elements act as section headers. CityList
 * elements hold a small inner list (a located city or recently used cities) shown as up to two
 * buttons. Plain City elements show a single name. getViewHolderType maps each element to one of
 * three types, createViewHolder picks the holder class from that type, and holders report taps
 * through bindClick with one of the ACTION_ codes.
 */
package com.calraria.myigreens.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.City;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class SelectCityAdapter extends BaseHolderAdapter<City> implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	/**
	 * The three view-type values are assigned in the instance initializer below and must stay
	 * inside the range 0 to getViewHolderTypeCount() - 1.
	 */
	private final int item_type_city ;
	private final int item_type_city_title ;
	private final int item_type_city_list ;

	{
		// The post-increment gives city 0, title 1 and list 2; adding a type here also needs
		// getViewHolderTypeCount raised.
		int i = 0 ;
		item_type_city = i++ ;
		item_type_city_title = i++ ;
		item_type_city_list = i++ ;

	}

	@Override
	public boolean isSectionHeader(int position) {
		// Headers are chosen by runtime class alone, so any CityGroupTitle placed in the data
		// becomes a pinned header.
		return getData(position) instanceof CityGroupTitle ;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The method scans backward from position to the nearest CityGroupTitle and returns that
		// title's list index, which getSectionHeaderView uses directly as a data position. For
		// example, with data [title A, city, city, title B, city], position 2 gives 0 and position
		// 4 gives 3. An empty list, or no title at or above position, gives -1.
		final int size = getCount() ;
		if(size > 0 ){
			for(int i = position ; i >= 0 ; i --){
				City c = getData(i) ;
				if(c instanceof CityGroupTitle){
					return i ;
				}
			}
		}
		return -1;
	}

	/**
	 * The method scans forward and returns the index of the first title whose key matches
	 * sectionChar ignoring case, so key "b" matches "B". It gives -1 when nothing matches.
	 * sectionChar must be non-null because equalsIgnoreCase is called on it.
	 */
	public int getPositionForSection(String sectionChar) {
		final int size = getCount() ;
		if(size > 0 ){
			for(int i = 0 ; i < size ; i ++ ){
				City c = getData(i) ;
				if(c instanceof CityGroupTitle){
					String matchKey = ((CityGroupTitle) c).getGroupMatchKey() ;
					// A title built without a match key is matched by its displayed name instead.
					if(matchKey == null)
						matchKey = c.getName() ;
					if(sectionChar.equalsIgnoreCase(matchKey))
						return i;
				}
			}
		}
		return -1 ;
	}

	@Override
	public View getSectionHeaderView(int sectionPosition, View convertView, ViewGroup parent) {
		// sectionPosition is a data index, so getData returns the CityGroupTitle itself, which the
		// fetched holder is filled with.
		return BaseViewHolder.fetch(convertView, parent, sectionPosition, this).fillData(this, sectionPosition, getData(sectionPosition)) ;
	}

	@Override
	public int getSectionHeaderViewType(int sectionPosition) {
		return 0;
	}

	@Override
	public int getViewHolderTypeCount() {
		return 3 ;
	}

	@Override
	public int getViewHolderType(int position) {
		// Any element that is neither a CityList nor a CityGroupTitle is shown as a plain city
		// row.
		City city = getData(position) ;
		if(city instanceof CityList){
			return item_type_city_list ;
		}
		if(city instanceof CityGroupTitle){
			return item_type_city_title ;
		}
		return item_type_city ;
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		// The type is derived again from the same position, so the holder class always agrees with
		// what getViewHolderType reports.
		final int type = getViewHolderType(position) ;
		if(type == item_type_city_title){
			return new ViewHolderCityTitle() ;
		}
		if(type == item_type_city_list){
			return new ViewHolderCityList() ;
		}
		return  new ViewHolderCity() ;
	}


	class ViewHolderCity extends BaseViewHolder<City>{
		private TextView cityName ;

		@Override
		protected void onCreate(Context context, ViewGroup parent) {
			setContentView(R.layout.item_select_city_city) ;
			cityName = (TextView) findViewById(R.id.tv_city_name) ;
		}

		@Override
		protected void onDataChanged(int position, City data) {
			cityName.setText(data.getName());
			// The whole row reports ACTION_SELECT_CITY with its position when tapped.
			bindClick(getView(), position, ACTION_SELECT_CITY);
		}
	}



	class ViewHolderCityTitle extends BaseViewHolder<City>{
		private TextView grouName ;

		@Override
		protected void onCreate(Context context, ViewGroup parent) {
			setContentView(R.layout.item_select_city_group_title);
			grouName = (TextView) findViewById(R.id.tv_city_group_name) ;
		}

		@Override
		protected void onDataChanged(int position, City data) {
			// INVISIBLE rather than GONE keeps the header's height when it has no data.
			if(data == null){
				grouName.setVisibility(View.INVISIBLE) ;
			}else{
				grouName.setVisibility(View.VISIBLE) ;
				grouName.setText(data.getName());
			}
		}
	}


	/**
	 * This holder draws a CityList element as two buttons plus a message line. Only the LBS and
	 * use-record variants are handled; other data leaves the views as they were last bound.
	 */
	class ViewHolderCityList extends BaseViewHolder<City>{

		private Button btn1 ;
		private Button btn2 ;
		private TextView msg ;

		@Override
		protected void onCreate(Context context, ViewGroup parent) {
			setContentView(R.layout.item_select_city_list);
			btn1 = (Button) findViewById(R.id.select_city_btn_1);
			btn2 = (Button) findViewById(R.id.select_city_btn_2);
			msg = (TextView) findViewById(R.id.select_city_empty_msg);
		}

		@Override
		protected void onDataChanged(int position, City data) {
			if(data instanceof CityListOfUseRecord){
				handlerHisotry((CityListOfUseRecord) data);
			}else if(data instanceof CityListOfLBS){
				handlerLBS((CityListOfLBS) data);
			}
		}

		/**
		 * GONE removes a missing button from the layout; otherwise the button shows the city name.
		 */
		private void setData(Button btn , City c){
			if(c == null){
				btn.setVisibility(View.GONE);
			}else{
				btn.setVisibility(View.VISIBLE);
				btn.setText(c.getName());
			}
		}

		/**
		 * The first located city goes on btn1, and btn2 is always hidden. With no city, the
		 * message shows and a tap on the row sends ACTION_REQUEST_LBS. With a city, the row sends
		 * ACTION_INVALIDE, so only the button acts.
		 */
		private void handlerLBS(CityListOfLBS cityListOfLBS) {
			final List<City> cities = cityListOfLBS.getCitys() ;
			City lbsCity = null ;
			if(cities != null && !cities.isEmpty())
				lbsCity = cities.get(0) ;
			setData(btn1, lbsCity);
			setData(btn2, null);
			bindClick(btn1, position, ACTION_SELECT_LBS_CITY);
			if(lbsCity == null){
				msg.setVisibility(View.VISIBLE);
				msg.setText("重新定位");
				bindClick(getView(), position, ACTION_REQUEST_LBS);
			}else{
				msg.setVisibility(View.GONE);
				bindClick(getView(), position, ACTION_INVALIDE);
			}
		}

		/**
		 * The first two entries become the two buttons. One entry shows btn1, hides btn2 and hides
		 * the message. Zero entries, or a null list, hide both buttons and show the message.
		 * Entries beyond the second are ignored.
		 */
		private void handlerHisotry(CityListOfUseRecord cityListOfUseRecord) {
			final List<City> cities = cityListOfUseRecord.getCitys() ;
			City his1 = null ;
			City his2 = null ;

			if(cities != null && !cities.isEmpty()){
				his1 = cities.get(0);
				if(cities.size() > 1){
					his2 = cities.get(1);
				}
			}

			bindClick(btn1, position, ACTION_SELECT_HISOTRY_1);
			bindClick(btn2, position, ACTION_SELECT_HISOTRY_2);
			setData(btn1, his1);
			setData(btn2, his2);

			if(his1 == null && his2 == null){
				msg.setVisibility(View.VISIBLE);
				msg.setText("还没有使用记录"); ;
			}else{
				msg.setVisibility(View.GONE);
			}

			bindClick(getView(), position, ACTION_INVALIDE);
		}
	}

	/**
	 * A City that carries a list instead of a single city. The list is created empty and final,
	 * and callers fill it through getCitys. The private constructor limits creation to code inside
	 * SelectCityAdapter, such as the two subclasses below.
	 */
	public static class CityList extends City{
		private static final long serialVersionUID = 370434977751904021L;
		private final List<City> mCitys = new ArrayList<City>() ;
		private CityList() {
			super();
		}

		public List<City> getCitys(){
			return mCitys ;
		}
	}

	public static class CityListOfLBS extends CityList{
		private static final long serialVersionUID = 6539269989120477525L;
		public CityListOfLBS() {
			super();
		}
	}

	public static class CityListOfUseRecord extends CityList{
		private static final long serialVersionUID = 6539269989120477525L;
		public CityListOfUseRecord() {
			super();
		}
	}

	/**
	 * Section header element: its name is the displayed title, and groupMatchKey is an optional
	 * key for getPositionForSection. The no-argument constructor leaves the key null.
	 */
	public static class CityGroupTitle extends City {
		private static final long serialVersionUID = 455756922081315557L;

		private String groupMatchKey ;
		public String getGroupMatchKey() {
			return groupMatchKey;
		}
		public CityGroupTitle(String gName, String groupMatchKey) {
			super();
			setName(gName);
			this.groupMatchKey = groupMatchKey;
		}
		public CityGroupTitle() {
			super();
		}
	}

	/**
	 * 这是条目事件
	 */
	public final static int ACTION_INVALIDE = -1 ;
	/**
	 * These codes are passed to bindClick to say what a tap on a row or button means;
	 * ACTION_INVALIDE marks a tap with no action.
	 */
	public final static int ACTION_REQUEST_LBS = 1 ;
	public final static int ACTION_SELECT_CITY = 2 ;
	public final static int ACTION_SELECT_LBS_CITY = 3 ;
	public final static int ACTION_SELECT_HISOTRY_1 = 4 ;
	public final static int ACTION_SELECT_HISOTRY_2 = 5 ;
}
