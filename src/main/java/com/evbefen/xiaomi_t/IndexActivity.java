/*
 * Runs the app's main screen: a three-page pager holding the treasure, home and my-information
 * fragments, switched by three tab icons and opening on the home page. A "type" extra in the
 * launching intent is forwarded to other screens, both on creation and when a new intent arrives.
 * On each resume the screen asks for the profile when it is marked invalid, may switch the mine
 * tab to its VIP icon, requests the daily ActDaily data until the daily redbag flag is set, and
 * shows a dialog leading to developer settings when AppUtil.isAllowMockLocation reports true.
 * shareSuccess reports a finished share to the server and toasts the result. A static field lets
 * other code reach the live instance.
 */
package com.evbefen.xiaomi_t;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.protocol.ActDaily;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ShareBid;
import com.evbefen.xiaomi.protocol.ShareOrder;
import com.evbefen.xiaomi.protocol.ShareShop;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.view.DisAllScrollViewpager;
import com.evbefen.xiaomi_t.bargain.ReleaseRecordsActivity;
import com.evbefen.xiaomi_t.bargain.SellListActivity;
import com.evbefen.xiaomi_t.bid.BidListActivity;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi_t.redbag.Redbag;
import com.evbefen.xiaomi_t.redbag.RedbagVersionOneUnopenDialog;
import com.evbefen.xiaomi_t.redbag.RedbagVersionTwoUnopenDialog;
import com.evbefen.xiaomi_t.settings.MyInfomationActivity;
import com.evbefen.xiaomi_t.settings.TreasureBoxActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class IndexActivity extends ActivityBase {
    public static String TAG="IndexActivity";
    DisAllScrollViewpager vp;
    List<FragmentBase> fms;
    HomeActivity.HomeFragment homeFragment;
    TreasureBoxActivity.TreasureFragment treasureFragment;
    MyInfomationActivity.MyInfomationFragemnt myInfomationFragemnt;
    ImageView nearby_view;
    /**
     * Set in onCreate and cleared in onDestroy, so getIndexActivity returns null whenever no
     * instance is between those two calls.
     */
    static IndexActivity indexActivity;
    public String currentDateString;
    public static IndexActivity getIndexActivity()
    {
        return indexActivity;
    }
    /**
     * The intent carries no extras, so showMain takes none of its branches for a screen started
     * this way.
     */
    public static void show(Context ctx)
    {
        Intent it=new Intent(ctx,IndexActivity.class);
        ctx.startActivity(it);
    }
    ImageView home_view;
    ImageView mine_view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indexActivity=this;
        // Runs before setContentView and init; it only starts other activities from intent extras,
        // so it needs no views to exist yet.
        showMain();
        setContentView(R.layout.home_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        indexActivity=null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that showMain, which reads getIntent(), sees the new
        // extras rather than those of the first launch.
        setIntent(intent);
        showMain();
    }

    private void showMain()
    {
        // The four "type" values are distinct, so at most one branch runs, and a missing extra
        // runs none. "order" may be null and is passed on as is.
        String type=getIntent().getStringExtra("type");
        String order=getIntent().getStringExtra("order");
        if(type!=null&&type.equals("to")){
            BidListActivity.showRefresh(this,order);
        }
        if(type!=null&&type.equals("ss")){
            SellListActivity.showNewOrder(this,order);
        }
        if(type!=null&&type.equals("offer_delete")){
            // A missing offer_id yields 0.
            int offer_id=getIntent().getIntExtra("offer_id",0);
            ReleaseRecordsActivity.show(this,offer_id);
        }
        if(type!=null&&type.equals("offer_mibi")){
            ReleaseRecordsActivity.show(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any page but home (index 1) moves to home and skips super, so the press goes no
        // further; back on home sets canExit and lets the base class handle it. The vp check
        // covers key events before init has run.
        if (keyCode == KeyEvent.KEYCODE_BACK&&vp!=null) {
            if(vp.getCurrentItem()==1)
            {
                canExit=true;
                return super.onKeyDown(keyCode, event);
            }
            vp.setCurrentItem(1);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init()
    {
        vp= (DisAllScrollViewpager) findViewById(R.id.home_viewpager);
        nearby_view = (ImageView) findViewById(R.id.nearby_view);
        home_view = (ImageView) findViewById(R.id.home_view);
        mine_view = (ImageView) findViewById(R.id.mine_view);
        // The list order fixes the page indices used throughout: 0 treasure, 1 home, 2 my
        // information. The tab click listener, onPageSelected and onKeyDown all rely on it.
        fms=new ArrayList<FragmentBase>();
        homeFragment=new HomeActivity.HomeFragment();
        treasureFragment=new TreasureBoxActivity.TreasureFragment();
        myInfomationFragemnt=new MyInfomationActivity.MyInfomationFragemnt();
        fms.add(treasureFragment);
        fms.add(homeFragment);
        fms.add(myInfomationFragemnt);
        FragmentAdapter adapter=new FragmentAdapter(getSupportFragmentManager(),fms);

        nearby_view.setOnClickListener(clickListener);
        home_view.setOnClickListener(clickListener);
        mine_view.setOnClickListener(clickListener);
        vp.setAdapter(adapter);
        // Opens on page 1. The page listener is attached only after this, so this first selection
        // does not run onPageSelected and the icons stay as the layout sets them.
        vp.setCurrentItem(1);
        vp.setOnPageChangeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        showUpdate();
        requestProfile();
        // Only switches to the VIP icon here, and not over the selected mine tab. A non-VIP profile
        // leaves whatever icon is already shown.
        if(CoreData.sharedInstance().getProfileData()!=null && CoreData.sharedInstance().getProfileData().getVip_level() != 0 && vp.getCurrentItem() != 2){//如果是vip
            mine_view.setImageResource(R.drawable.icon_home_my_vip);
        }
        requestActDaily();
        // Runs on every resume, so while the check holds a new dialog appears each time the screen
        // comes back to the foreground.
        showAllowMockDialog();
    }

    public void showAllowMockDialog(){
        // The dialog has only a confirm button. On confirm it is dismissed and the system
        // developer-settings screen opened; if starting that intent throws, the exception is
        // reported instead of crashing the screen.
        if(AppUtil.isAllowMockLocation(this)){
            DialogCommon dlg=new DialogCommon();
            dlg.setHideCancel(true);
            dlg.setContent(this.getResources().getString(R.string.open_development_option));
            dlg.setDialogListener(new DialogBase.DialogListener() {
                @Override
                public void OnDialogFinish(DialogBase dialog, Object obj) {
                    DialogCommon dlg=(DialogCommon)dialog;
                    if(dlg.isOk()){
                        dlg.dismiss();
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                }
            });
            dlg.show(getSupportFragmentManager(),"");
        }
    }

    @Override
    protected void onBroadcastReceiverListener(Context context, Intent intent) {
        // On this action the daily request is retried; it still returns at once when the redbag
        // flag is already set.
        if(intent.getAction().equals("com.evbefen.xiaomi_t.umeng_update")){
            requestActDaily();
        }
    }

    public void requestProfile(){
        // Calls CoreData.requestProfile only when the invalid flag is set; requestActDaily and
        // shareSuccess set that flag after a reward changes the balance.
        if(CoreData.sharedInstance().isProfileInvalid()){
            CoreData.sharedInstance().requestProfile();
        }
    }

    /**
     * Serves fragments from the list by index, so the count is the list size, three after init.
     * FragmentPagerAdapter calls getItem only when no fragment for that position is attached yet.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        List<FragmentBase> fms;
        public FragmentAdapter(FragmentManager fm,List<FragmentBase> fms) {
            super(fm);
            this.fms=fms;
        }

        @Override
        public Fragment getItem(int position) {
            return fms.get(position);
        }

        @Override
        public int getCount() {
            return fms.size();
        }
    }
    /**
     * Hides the clicked view on the second click: count starts at 0, so the first click raises it
     * to 1 and shows a toast, and the next click hides the view and clears the debug-button flag
     * in CoreData.
     */
    View.OnClickListener hideDebugBtnListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(count < 1)
            {
                count++;
                AppUtil.toast("再点1下我就消失了");

            }else {
                v.setVisibility(View.GONE);
                CoreData.sharedInstance().setDebugBtnVisible(false);
            }
        }
    };
    /**
     * Each tab sets all three icons and then the page; the mine icon shows the VIP variant only
     * when a cached profile has a nonzero vip_level. When the page changes, setCurrentItem also
     * fires onPageSelected, which sets the same icons again, so both switches must keep the same
     * mapping.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.nearby_view:
                    nearby_view.setImageResource(R.drawable.tab_box_box);
                    home_view.setImageResource(R.drawable.tab_home_home);
                    if (CoreData.sharedInstance().getProfileData() != null && (CoreData.sharedInstance().getProfileData().getVip_level()!=0)){//vip
                        mine_view.setImageResource(R.drawable.icon_home_my_vip);
                    }else {
                        mine_view.setImageResource(R.drawable.icon_home_my);
                    }
                    vp.setCurrentItem(0);

                    break;
                case R.id.home_view:  //首页
                    nearby_view.setImageResource(R.drawable.icon_home_box);
                    home_view.setImageResource(R.drawable.icon_home_home);
                    if (CoreData.sharedInstance().getProfileData() != null && (CoreData.sharedInstance().getProfileData().getVip_level() != 0)) {//vip
                        mine_view.setImageResource(R.drawable.icon_home_my_vip);
                    } else {
                        mine_view.setImageResource(R.drawable.icon_home_my);
                    }
                    vp.setCurrentItem(1);
                    break;

                case R.id.mine_view:
                    nearby_view.setImageResource(R.drawable.icon_home_box);
                    home_view.setImageResource(R.drawable.tab_home_home);
                    mine_view.setImageResource(R.drawable.tab_my_my);
                    vp.setCurrentItem(2);
                    break;
            }
        }
    };
    /**
     * Click counter for hideDebugBtnListener; it is never reset.
     */
    int count;
    ViewPager.OnPageChangeListener listener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position)
            {
                case 0:
                    nearby_view.setImageResource(R.drawable.tab_box_box);
                    home_view.setImageResource(R.drawable.tab_home_home);
                    if (CoreData.sharedInstance().getProfileData() != null && (CoreData.sharedInstance().getProfileData().getVip_level()!=0)){//vip
                        mine_view.setImageResource(R.drawable.icon_home_my_vip);
                    }else {
                        mine_view.setImageResource(R.drawable.icon_home_my);
                    }
                    break;
                case 1:
                    nearby_view.setImageResource(R.drawable.icon_home_box);
                    home_view.setImageResource(R.drawable.icon_home_home);
                    if (CoreData.sharedInstance().getProfileData() != null && (CoreData.sharedInstance().getProfileData().getVip_level()!=0)){//vip
                        mine_view.setImageResource(R.drawable.icon_home_my_vip);
                    }else {
                        mine_view.setImageResource(R.drawable.icon_home_my);
                    }
                    break;
                case 2:
                    nearby_view.setImageResource(R.drawable.icon_home_box);
                    home_view.setImageResource(R.drawable.tab_home_home);
                    mine_view.setImageResource(R.drawable.tab_my_my);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    boolean flag2=false;

    /**
     * Carries the share title, description, picture and URL from the daily response to
     * WebActivity.
     */
    public static class WebViewShareData {
        private String shareTitle;
        private String shareDesc;
        private String sharePic;
        private String shareUrl;

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public String getSharePic() {
            return sharePic;
        }

        public void setSharePic(String sharePic) {
            this.sharePic = sharePic;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }
    }

    void requestActDaily(){
        // Returns only when both the session and the cached profile are missing; either one is
        // enough to send the request.
        if(CoreData.sharedInstance().getSession()==null && CoreData.sharedInstance().getProfileData()==null){
            return;
        }
        // Set after a parsed response, so the request is not sent again while CoreData keeps this
        // daily data.
        if(CoreData.sharedInstance().getDailyData().redbag){
            return;
        }
        ActDaily req=new ActDaily();
        HttpClient.get(req.getFullUrl(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content=AppUtil.bytesToString(responseBody,getCharset());
                ActDaily.ActDailyData data=null;
                // A body that fails to parse leaves data null: nothing is shown, the flag stays
                // unset, and the next resume or broadcast tries again.
                try{
                    data= JSON.parseObject(content,ActDaily.ActDailyData.class);
                }catch(Exception e){
                }
                if(data!=null){
                    // An empty redbag_url means the reward is shown natively by showRedbag;
                    // otherwise the URL opens in WebActivity with the share fields and the coin
                    // sound plays.
                    if(TextUtils.isEmpty(data.getRedbag_url())){
                        // A destroyed screen can take no dialog; a stopped one still adds it.
                        if(!getSupportFragmentManager().isDestroyed())
                            showRedbag(data);
                    }else{
                        WebViewShareData shareData=new WebViewShareData();
                        shareData.setShareDesc(data.getShare_desc());
                        shareData.setShareTitle(data.getShare_title());
                        shareData.setShareUrl(data.getUrl());
                        shareData.setSharePic(data.getPic());

                        WebActivity.show(IndexActivity.this, data.getRedbag_url(),shareData);
                        SoundUtil.playMibiSound();
                    }
                    //更新obj
                    CoreData.sharedInstance().setProfileInvalid(true);
                    // The profile is marked invalid for the next fetch, and the cached balance is
                    // raised at once so it is current before then: a cached mibi_count of 120 with
                    // 30 in the response becomes 150.
                    Profile.ProfileData pd= CoreData.sharedInstance().getProfileData();
                    if(pd!=null){
                        pd.setMibi_count(data.getMibi_count() + pd.getMibi_count());
                    }
                    // Set whichever branch ran, so the reward is offered once.
                    CoreData.sharedInstance().getDailyData().redbag=true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request shows the raw response body as a toast.
                String content=AppUtil.bytesToString(responseBody,getCharset());
                AppUtil.toast(IndexActivity.this,content);
            }
        });
    }

    protected void showRedbag(final ActDaily.ActDailyData value){
        // RedbagIPhone is checked first, so it wins when both XMConfig flags are true. The two
        // dialog variants receive only the mibi count, while Redbag receives the whole response.
        if(XMConfig.RedbagIPhone()){
            RedbagVersionTwoUnopenDialog dlg=new RedbagVersionTwoUnopenDialog();
            dlg.setMibi(value.getMibi_count());
            dlg.show(getSupportFragmentManager(), "");
        }else if(XMConfig.RedbagHistory()){
            //显示历史版本
            RedbagVersionOneUnopenDialog dlg=new RedbagVersionOneUnopenDialog();
            dlg.setMibi(value.getMibi_count());
            dlg.show(getSupportFragmentManager(),"");
        }else{
            new Redbag(getSupportFragmentManager(),value,IndexActivity.this,0);
        }
    }

    /**
     * Each matching otype ("shop", "bid" or "order") sends its own request for oid with request
     * tag 1000; any other value sends nothing. The three branches handle the response the same
     * way.
     */
    public void shareSuccess(String otype,int oid){
        if(otype.equals("shop")){
            ShareShop req=new ShareShop(oid);
            req.setRequestTag(1000);
            HttpClient.get(null, req.getFullUrl(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content=AppUtil.bytesToString(responseBody,getCharset());
                    try{
                        // The body must be a plain integer: a positive value is the reward, named
                        // in the toast, and marks the profile invalid so the balance is fetched
                        // again; zero or below gives only a success toast. A body that is not an
                        // integer is dropped with no toast.
                        int value=Integer.parseInt(content);
                        if(value>0){
                            AppUtil.toast(getApplicationContext(), "分享成功，获得" + value + "蜜币");
                            CoreData.sharedInstance().setProfileInvalid(true);
                            SoundUtil.playMibiSound();
                        }else{
                            AppUtil.toast(getApplicationContext(), "微信分享成功");
                        }
                    }catch(Exception e){
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String content=AppUtil.bytesToString(responseBody,getCharset());
                    // Failures show the response body as a long toast centred on screen.
                    Toast toast=Toast.makeText(getApplicationContext(),content,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            });
        }

        if(otype.equals("bid")){
            ShareBid req=new ShareBid(oid);
            req.setRequestTag(1000);
            HttpClient.get(null, req.getFullUrl(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content=AppUtil.bytesToString(responseBody,getCharset());
                    try{
                        // Same parsing and outcomes as the shop branch.
                        int value=Integer.parseInt(content);
                        if(value>0){
                            AppUtil.toast(getApplicationContext(),"分享成功，获得"+value+"蜜币");
                            CoreData.sharedInstance().setProfileInvalid(true);
                            SoundUtil.playMibiSound();
                        }else{
                            AppUtil.toast(getApplicationContext(),"微信分享成功");
                        }
                    }catch(Exception e){
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String content=AppUtil.bytesToString(responseBody,getCharset());
                    Toast toast=Toast.makeText(getApplicationContext(),content,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            });
        }

        if(otype.equals("order")){
            ShareOrder req=new ShareOrder(oid);
            req.setRequestTag(1000);
            HttpClient.get(null, req.getFullUrl(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content=AppUtil.bytesToString(responseBody,getCharset());
                    try{
                        // Same parsing and outcomes as the shop branch.
                        int value=Integer.parseInt(content);
                        if(value>0){
                            AppUtil.toast(getApplicationContext(),"分享成功，获得"+value+"蜜币");
                            CoreData.sharedInstance().setProfileInvalid(true);
                            SoundUtil.playMibiSound();
                        }else{
                            AppUtil.toast(getApplicationContext(),"微信分享成功");
                        }
                    }catch(Exception e){
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String content=AppUtil.bytesToString(responseBody,getCharset());
                    Toast toast=Toast.makeText(getApplicationContext(),content,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            });
        }
    }
}
