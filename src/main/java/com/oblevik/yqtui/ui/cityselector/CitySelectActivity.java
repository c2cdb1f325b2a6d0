/*
 * Builds a two-wheel province and city picker. The province names and a map from each name to its
 * cities are read once from an asset, before the wheels are set up, because setting them up reads
 * both at once. Moving the province wheel refills the city wheel; during a drag this waits until
 * the drag stops, and then it runs once. Confirm reads both current indices, posts the joined name
 * on the default EventBus and closes the screen, while cancel only closes it.
 */
package com.oblevik.yqtui.ui.cityselector;

import android.os.Bundle;
import android.view.View;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.event.UpdateCItyDesc;
import com.oblevik.yqtui.ui.cityselector.adapters.ArrayWheelAdapter;
import com.oblevik.yqtui.ui.cityselector.widget.OnWheelChangedListener;
import com.oblevik.yqtui.ui.cityselector.widget.OnWheelClickedListener;
import com.oblevik.yqtui.ui.cityselector.widget.OnWheelScrollListener;
import com.oblevik.yqtui.ui.cityselector.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 选择所在地区：省、市两个轮子，确定后以 UpdateCItyDesc 事件送出"省+市"并关闭
 */
public class CitySelectActivity extends BaseActivity {

    private WheelView wvProvince;
    private WheelView wvCity;

    /**
     * Kept in asset order, so an index here is the province wheel's item index, and each name is
     * the key into mCities.
     */
    private String[] arrProvinces = new String[0];
    /**
     * If a province name appears twice in the asset, the later city list replaces the earlier one.
     */
    private Map<String, String[]> mCities = new HashMap<String, String[]>();

    // 省份轮子拖动中不刷新城市，停下后再刷新
    private boolean bScrolling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_select_activity);
        setTitle("选择地区");

        // initData must run first, because initView builds the province adapter from arrProvinces
        // and calls updateCities, which looks the cities up in mCities.
        initData();
        initView();
    }

    // 读取 assets/city.json：[{"name":省,"city":[市,...]},...]
    private void initData() {
        try {
            // Lines are joined without newlines, which JSON allows since line breaks there are
            // only whitespace. Errors are only printed, so the screen still opens with the two
            // fields as they stand at that point.
            BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("city.json"), "UTF-8"));
            StringBuilder sbJson = new StringBuilder();
            String strLine;
            while ((strLine = in.readLine()) != null) {
                sbJson.append(strLine);
            }
            in.close();

            JSONArray jsonProvinces = new JSONArray(sbJson.toString());
            arrProvinces = new String[jsonProvinces.length()];
            for (int i = 0; i < jsonProvinces.length(); i++) {
                JSONObject jsonProvince = jsonProvinces.getJSONObject(i);
                arrProvinces[i] = jsonProvince.getString("name");
                JSONArray jsonCities = jsonProvince.getJSONArray("city");
                String[] arrCities = new String[jsonCities.length()];
                for (int j = 0; j < jsonCities.length(); j++) {
                    arrCities[j] = jsonCities.getString(j);
                }
                mCities.put(arrProvinces[i], arrCities);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        wvProvince = (WheelView) findViewById(R.id.city_select_province);
        wvCity = (WheelView) findViewById(R.id.city_select_city);

        wvProvince.setViewAdapter(new ArrayWheelAdapter(this, arrProvinces));
        // Fills the city wheel for province index 0, so both wheels show data before any input.
        updateCities();

        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!bScrolling) {
                    updateCities();
                }
            }
        });
        wvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                bScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The wheel makes its final snapping setCurrentItem before calling this, while
                // this flag is still true, so that change is skipped above and this single
                // updateCities covers it.
                bScrolling = false;
                updateCities();
            }
        });

        // 点中哪一项就选中哪一项
        OnWheelClickedListener clickListener = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int index) {
                // The wheel only reports the tapped index; moving to it happens here, and on the
                // province wheel that goes through onChanged, which refreshes the cities.
                wheel.setCurrentItem(index);
            }
        };
        wvProvince.addClickingListener(clickListener);
        wvCity.addClickingListener(clickListener);

        findViewById(R.id.city_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.city_select_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    // 城市轮子换成当前省份的城市，回到第一项
    private void updateCities() {
        // The index is reset before the adapter is swapped, so setViewAdapter rebuilds the rows
        // around item 0 of the new list instead of an index left from the previous province.
        String[] arrCities = mCities.get(arrProvinces[wvProvince.getCurrentItem()]);
        wvCity.setCurrentItem(0);
        wvCity.setViewAdapter(new ArrayWheelAdapter(this, arrCities));
    }

    private void confirm() {
        String strProvince = arrProvinces[wvProvince.getCurrentItem()];
        // The city array is looked up again by the province name, so both parts come from the same
        // map entry; province "P" with city "C" posts "PC", with no separator.
        String strCity = mCities.get(strProvince)[wvCity.getCurrentItem()];
        EventBus.getDefault().post(new UpdateCItyDesc(strProvince + strCity));
        finish();
    }
}
