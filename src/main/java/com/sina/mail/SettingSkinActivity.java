/*
 * Shows the skin choices as a grid of ten icons and marks the one whose index is stored in
 * AppSettings. Tapping a cell passes its grid position to ThemeManager.setTheme, then the list is
 * rebuilt and the check mark is placed at the stored index again. onDataRefresh reapplies theme
 * colours to the title, back button and content area and also rebuilds the list.
 */
package com.sina.mail;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sina.mail.adapter.SkinAdapter;
import com.sina.mail.base.BaseActivity;
import com.sina.mail.model.SkinBean;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.style.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SettingSkinActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView skinGrid;
    private SkinAdapter skinAdapter;
    private List<SkinBean> skinList;

    private AppSettings skinSettings;

    /**
     * The order here fixes each skin's number: an icon's position in this array is the grid
     * position passed to setTheme and compared with getSkinIndex.
     */
    private int[] skinIcons = {R.drawable.seting_skin_blue, R.drawable.seting_skin_orange,
            R.drawable.seting_skin_green, R.drawable.seting_skin_peak_blue,
            R.drawable.seting_skin_purple, R.drawable.seting_skin_bluebrown,
            R.drawable.seting_skin_business_blue, R.drawable.seting_skin_liulian,
            R.drawable.seting_skin_chunyi, R.drawable.seting_skin_huaixi};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_skin);
    }

    @Override
    protected final void initView() {
        skinGrid = (GridView) findViewById(R.id.gridView);
        skinGrid.setOnItemClickListener(this);
        // skinSettings and skinAdapter must exist before refreshSkinList runs, since it reads the
        // stored index and hands the list to the adapter.
        skinSettings = new AppSettings(this);
        skinAdapter = new SkinAdapter(this);
        refreshSkinList();
        skinGrid.setAdapter(skinAdapter);
        skinAdapter.notifyDataSetChanged();
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.rlTitle));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyRegisterBackground(findViewById(R.id.centent));
        refreshSkinList();
    }

    @Override
    protected final void initData() {// no data to init
    }

    /**
     * Builds a fresh list on each call, so no old check flags carry over; the stored skin index
     * must lie in 0 to 9 or skinList.get throws IndexOutOfBoundsException.
     */
    private void refreshSkinList() {//数据变化时刷新皮肤列表
        skinList = new ArrayList<SkinBean>();
        for (int i = 0; i < skinIcons.length; i++) {
            SkinBean bean = new SkinBean();
            bean.setIcon(skinIcons[i]);//设置皮肤图标
            skinList.add(bean);
        }

        skinAdapter.setSkins(skinList);
        int position = skinSettings.getSkinIndex();
        skinList.get(position).setCheck(true); //选中项高亮显示
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SkinBean bean = (SkinBean) parent.getItemAtPosition(position); //获取选中的皮肤
        if (bean != null) {
            for (SkinBean skin : skinList) {
                skin.setCheck(false); //重置
            }
            ThemeManager.setTheme(this, position);
            skinList.get(position).setCheck(true); //设置新的高亮选中项
            // Replaces the list just edited with a new one whose checked item comes from the
            // stored skin index.
            refreshSkinList(); //刷新皮肤列表UI
        }
    }
}
