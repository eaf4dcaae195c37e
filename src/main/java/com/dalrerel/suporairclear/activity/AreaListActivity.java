/*
 * Lets the user pick a floor-area range from eight fixed labels. The label passed in the "area"
 * extra is shown as selected, or the first row if nothing matches. Selection is kept in the "id"
 * value of each row map: the select icon's resource id, or 0. A tap moves the mark, saves the
 * label to the cloud user profile under "space", and closes the screen shortly after the save
 * succeeds.
 */
package com.dalrerel.suporairclear.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.tordalor.loginmode.utils.AppManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.common.adapter.AreaListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//区域选择
public class AreaListActivity extends com.tordalor.loginmode.activity.BaseActivity{
    private ListView lv_area;
    private String myArea;
    private AreaListAdapter adapter;
    private List<HashMap<String, Object>> dataSourceList=new ArrayList<HashMap<String, Object>>();
    private boolean areaFlg;
    private ACAccountMgr accountMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one from init, is only printed, leaving the
        // activity open with whatever was built so far.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_arealist);
            AppManager.getAppManager().addActivity(this);
            setTitle(getString(R.string.AreaList_title));
            setNavBtn(R.drawable.ico_back ,0);
            accountMgr = AC.accountMgr();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the left title button acts, closing the screen without saving.
     */
    @Override
    protected void HandleTitleBarEvent(com.tordalor.loginmode.activity.BaseActivity.TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
    private void init(){
        // The "area" extra is expected to be set, since it is compared with each label below.
        myArea=getIntent().getStringExtra("area");
        lv_area=(ListView)findViewById(R.id.lv_area);
        // The same labels are shown and saved, so the extra must equal one exactly, for example
        // "20㎡-30㎡", to be marked.
        String strArea[]={"0-10㎡","10㎡-20㎡","20㎡-30㎡","30㎡-40㎡","40㎡-50㎡","50㎡-60㎡","60㎡-70㎡",">70㎡"};
        //构建面积列表并标记当前选中项
        areaFlg=false;
        for(int i=0;i<strArea.length;i++){
            HashMap<String, Object> item=new HashMap<String, Object>();
            item.put("area", strArea[i]);
            if(myArea.equals(strArea[i])){
                areaFlg=true;
                item.put("id", R.drawable.ico_select);
            }else{
                item.put("id", 0);
            }
            dataSourceList.add(item);
        }
        // With no exact match, the first range is shown as selected, though nothing is saved until
        // a tap.
        if(!areaFlg){
            dataSourceList.get(0).put("id", R.drawable.ico_select);
        }

        // init runs once per activity, so this creates and attaches the adapter a single time over
        // the shared dataSourceList.
        if(adapter==null){
            adapter = new AreaListAdapter(this , dataSourceList);
            lv_area.setAdapter(adapter);
        }

        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //更新选中项
                for(int i= 0;i<dataSourceList.size();i++){
                    // Every row is reset to 0 first, so exactly one row carries the select icon
                    // after a tap.
                    dataSourceList.get(i).remove("id");
                    dataSourceList.get(i).put("id", 0);
                }
                dataSourceList.get(position).put("id", R.drawable.ico_select);
                adapter.notifyDataSetChanged();
                //更新用户area
                setUserInfo("space", dataSourceList.get(position).get("area").toString());

            }
        });
    }
    //更新用户信息
    public void setUserInfo(String itemkey,String info){
        try{
            ACObject accountProfile = new ACObject();
            accountProfile.put(itemkey, info);
            accountMgr.setUserProfile(accountProfile,new VoidCallback() {
                @Override
                public void success() {
                    // The 500 ms delay keeps the new check mark visible briefly before the screen
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
                @Override
                public void error(ACException e) {
                    // On failure the screen stays open with the new mark shown, though the profile
                    // was not updated.
                    Log.e("setUserProfile", "error:"+e.getErrorCode()+"-->"+e.getMessage());
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
