/*
 * Lets the user pick a city and hands it back to the caller. onCreate restores up to two history
 * names and binds the adapter to mData. It then builds the fixed rows and starts both the
 * city-list request and a location request; each answer rebuilds or refreshes the same rows.
 * mAllCities feeds both the lettered groups and findCity, so a located or history city only
 * carries the list's data once the list has arrived. Every tap ends in selectCity, which rewrites
 * the history and finishes with the result.
 */
package com.calraria.myigreens.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.lbs.LocationService;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.model.City;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.common.adapter.SelectCityAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 选择城市
 * Rows: the located city, the cities used last (at most 2), then every city grouped by its letter,
 * with a letter index on the right. The chosen City goes back as RESULT_OK under
 * "EXTRA_CITY_RESULT".
 */
public class SelectCityActivity extends BaseNavActivity implements InnerBaseAdapter.OnItemClickListener, DataStateBox.DataStateBoxListener {

    public static final String EXTRA_CITY_RESULT = "EXTRA_CITY_RESULT";
    /**
     * Caps both the history read in onCreate and the names written back in selectCity, matching
     * the two history actions the adapter reports.
     */
    private static final int max_history = 2;

    private PinnedHeaderListView mListView;
    private DataStateBox mDataStateBox;
    private LinearLayout mLetterIndex;

    private final SelectCityAdapter mAdapter = new SelectCityAdapter();
    /**
     * The adapter rows, rebuilt from mAllCities by buildRows.
     */
    private final List<City> mData = new ArrayList<City>();
    /**
     * The server list sorted by group letter; it stays empty until loadCityList succeeds, so until
     * then buildRows yields only the four fixed rows.
     */
    private final List<City> mAllCities = new ArrayList<City>();
    /**
     * Kept as the same objects across rebuilds, so the location listener and onCreate can change
     * their city lists in place and only notify the adapter.
     */
    private final SelectCityAdapter.CityListOfLBS mLbsRow = new SelectCityAdapter.CityListOfLBS();
    private final SelectCityAdapter.CityListOfUseRecord mHistoryRow = new SelectCityAdapter.CityListOfUseRecord();

    private LocationService mLocationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        mListView = (PinnedHeaderListView) findViewById(R.id.listview_city);
        mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
        mLetterIndex = (LinearLayout) findViewById(R.id.ll_city_letter_index);

        String[] history = UserProfileManager.getInstance(this).getSelectCityHistory();
        if (history != null) {
            // Only the first max_history names are used; for example a stored history of three
            // names gives a row of two, and a null history leaves the row empty.
            for (int i = 0; i < history.length && i < max_history; i++) {
                mHistoryRow.getCitys().add(new City(history[i]));
            }
        }

        // buildRows refills this same list and then calls notifyDataSetChanged, rather than
        // handing the adapter a new list.
        mAdapter.setData(mData, false);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mDataStateBox.setDataSateBoxListener(this);

        // Run before the list loads so the located and history rows show at once; loadCityList
        // runs it again when the cities arrive.
        buildRows();
        loadCityList();
        requestLocation();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("选择城市");
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    private void loadCityList() {
        // Also run from onReqeustReloadData after an error, so every call must reset the state box
        // first.
        mDataStateBox.setState(DataStateBox.State.INIT_LOADING);
        API.getCityList().enqueue(new ResultCallback<BaseResult>() {
            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
            }

            @Override
            public void onResult(BaseResult result, Object reqId) {
                List<City> cities = null;
                if (result != null && result.isSuccess()) {
                    // A failed result and an unparseable body both leave cities null and fall into
                    // the error branch below.
                    cities = parseCities(getRawResponse());
                }
                if (cities == null) {
                    toastInvalideResult(getBaseActivity());
                    mDataStateBox.setState(DataStateBox.State.LOAD_ERROR);
                    return;
                }
                // Cleared first so a reload replaces the cities instead of appending duplicates.
                mAllCities.clear();
                mAllCities.addAll(cities);
                // Cities of one letter must be next to each other to form one group.
                Collections.sort(mAllCities, new Comparator<City>() {
                    @Override
                    public int compare(City c1, City c2) {
                        // A null group sorts as the empty string, ahead of every letter, so such
                        // cities come right after the history row with no title of their own;
                        // ignoring case keeps "b" and "B" in one run.
                        String f1 = c1.getCharacterGroupName() == null ? "" : c1.getCharacterGroupName();
                        String f2 = c2.getCharacterGroupName() == null ? "" : c2.getCharacterGroupName();
                        return f1.compareToIgnoreCase(f2);
                    }
                });
                buildRows();
                mDataStateBox.setState(DataStateBox.State.HIDE);
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
                toastInvalideResult(getBaseActivity());
                mDataStateBox.setState(DataStateBox.State.LOAD_ERROR);
            }
        });
    }

    /**
     * No result class exists for the city list, so the first array in the response is taken as
     * the list of cities. Null when there is none.
     */
    private List<City> parseCities(String json) {
        try {
            // Only top-level entries are scanned, and the first array value wins; for example, an
            // object with one number field and one array field yields that array. A body that is
            // not a JSON object throws a runtime exception, which ends in null.
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray()) {
                    return Json.parse(e.getValue().toString(), new TypeToken<List<City>>() {
                    }.getType());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void buildRows() {
        mData.clear();
        // The fixed titles pass null as the second value; only lettered titles pass their letter,
        // the same string the letter index later looks up.
        mData.add(new SelectCityAdapter.CityGroupTitle("定位城市", null));
        mData.add(mLbsRow);
        mData.add(new SelectCityAdapter.CityGroupTitle("最近使用", null));
        mData.add(mHistoryRow);
        // The index is rebuilt together with the rows, so it lists exactly the groups present in
        // mAllCities.
        mLetterIndex.removeAllViews();
        String group = null;
        for (City c : mAllCities) {
            String f = c.getCharacterGroupName();
            // A title is added only when the letter changes, ignoring case, which relies on the
            // sort in loadCityList; for example, cities grouped A, A, B give titles A and B, with
            // two cities and then one under them.
            if (f != null && !f.equalsIgnoreCase(group)) {
                group = f;
                mData.add(new SelectCityAdapter.CityGroupTitle(f, f));
                addLetter(f);
            }
            mData.add(c);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addLetter(final String letter) {
        TextView tv = new TextView(this);
        tv.setText(letter);
        tv.setGravity(Gravity.CENTER);
        // Values are in pixels, since TextView.setPadding takes pixels.
        tv.setPadding(12, 2, 12, 2);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mAdapter.getPositionForSection(letter);
                if (position >= 0) {
                    mListView.setSelection(position);
                }
            }
        });
        mLetterIndex.addView(tv);
    }

    @Override
    public void onReqeustReloadData(DataStateBox.State curState, DataStateBox v) {
        loadCityList();
    }

    @Override
    public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
        // The action, not the position, tells which part of a row was tapped; only
        // ACTION_SELECT_CITY reads a row from the adapter. The located and history rows hold their
        // cities in one row, so those are taken by index, and getCity returns null for an empty
        // slot, which selectCity ignores.
        switch (action) {
            case SelectCityAdapter.ACTION_REQUEST_LBS:
                requestLocation();
                break;
            case SelectCityAdapter.ACTION_SELECT_CITY:
                selectCity(mAdapter.getData(position));
                break;
            case SelectCityAdapter.ACTION_SELECT_LBS_CITY:
                selectCity(getCity(mLbsRow.getCitys(), 0));
                break;
            case SelectCityAdapter.ACTION_SELECT_HISOTRY_1:
                selectCity(getCity(mHistoryRow.getCitys(), 0));
                break;
            case SelectCityAdapter.ACTION_SELECT_HISOTRY_2:
                selectCity(getCity(mHistoryRow.getCitys(), 1));
                break;
        }
    }

    private static City getCity(List<City> cities, int index) {
        // Callers pass only 0 or 1, so just the upper bound is checked.
        return index < cities.size() ? cities.get(index) : null;
    }

    /**
     * The city of the full list with this name (it has the code), else a City with the name only.
     */
    private City findCity(String name) {
        for (City c : mAllCities) {
            // An exact, case-sensitive match; calling equals on name means a list city whose name
            // is null never matches.
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return new City(name);
    }

    /**
     * Saves the city first in the use history, then returns it.
     */
    private void selectCity(City city) {
        // An ignored tap leaves the screen open and the history untouched.
        if (city == null || city.getName() == null) {
            return;
        }
        // Looked up by name so a history or located city comes back with the list's data once the
        // list has loaded.
        City result = findCity(city.getName());
        // The chosen name goes first, then older names that differ from it, up to max_history; for
        // example, history [A, B] gives [B, A] when B is chosen and [C, A] when C is chosen.
        List<String> history = new ArrayList<String>();
        history.add(result.getName());
        for (City c : mHistoryRow.getCitys()) {
            if (history.size() < max_history && !result.getName().equals(c.getName())) {
                history.add(c.getName());
            }
        }
        UserProfileManager.getInstance(this).setSelectCityHistory(history.toArray(new String[history.size()]));

        Intent data = new Intent();
        data.putExtra(EXTRA_CITY_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private void requestLocation() {
        // A new service is made on first use or once it reports recycled; otherwise the same one
        // is started again, as happens for ACTION_REQUEST_LBS.
        if (mLocationService == null || mLocationService.isRecyled()) {
            mLocationService = new LocationService(getBaseActivity());
        }
        mLocationService.start();
        // The listener removes itself and stops the service on the first fix, so each call here
        // yields one update.
        mLocationService.registerListener(mLocationListener);
    }

    private final BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // One fix is enough; the row offers "重新定位" when it had no city.
            if (mLocationService != null) {
                mLocationService.unregisterListener(this);
                mLocationService.stop();
            }
            // Cleared before adding so repeated requests never leave more than one located city; a
            // null location or a null city leaves the row empty.
            mLbsRow.getCitys().clear();
            String city = bdLocation == null ? null : bdLocation.getCity();
            if (city != null) {
                // Stored the same way as MainActivity does: without a trailing "市".
                if (city.endsWith("市")) {
                    // For example, "北京市" becomes "北京" before findCity compares it with the list
                    // names.
                    city = city.substring(0, city.length() - 1);
                }
                mLbsRow.getCitys().add(findCity(city));
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    @Override
    protected void onDestroy() {
        // Stops a location request still running when the screen closes, so the listener cannot
        // fire on a destroyed activity.
        if (mLocationService != null) {
            mLocationService.unregisterListener(mLocationListener);
            mLocationService.stop();
        }
        super.onDestroy();
    }

    /**
     * The result goes to fragment.onActivityResult with requestCode.
     */
    public static void startForResultFragment(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
