/*
 * Login screen that sets up the shared BLE manager, parses an update response and offers click
 * handlers that open other screens, some only after runtime permissions are granted. onCreate
 * creates the TTCBLEManage singleton and registers a listener whose callbacks are empty, and
 * onDestroy removes that listener again. A seal selection dialog fills mListViews with three pages
 * and shows them in a ViewPager through MyViewPagerAdapter. A RadioGroup indicator and left and
 * right arrows are kept in step with the current page through mposition. cameraTest fills static
 * configuration on RequestConfiger before starting the camera signing screen, and a GetPressAlarm
 * callback calls AztZhiyinInterface.overTime with a callback that posts to the UI thread.
 */
package com.dratetro.DigitalTrust.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ble.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.sign.CameraAutoPlatformActivity;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.UpdateBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.doc.DocActivity;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.update.UpdateUtil;
import com.dratetro.DigitalTrust.zhiyin.AztZhiyinInterface;
import com.dratetro.DigitalTrust.zhiyin.callback.GetOverTime;
import com.dratetro.DigitalTrust.zhiyin.callback.GetPressAlarm;
import com.shjysoft.zgj.TTCBLEManage;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class LoginActivity extends AppCompatActivity {

    private EditText editMac;
    private final int REQUEST_CODE_TAKE_PICTURE = 1000;
    /**
     * Page views shared by initViewPager, MyViewPagerAdapter and the radio indicator; the
     * adapter's count and positions come straight from this list, so it must be filled before the
     * adapter is set on the pager.
     */
    List<View> mListViews;
    /**
     * The dialog most recently built by showDialog; the close and submit listeners dismiss it
     * through this field.
     */
    private AlertDialog dialog;
    /**
     * Index of the page shown in the dialog; showDialog resets it to 0 and onPageSelected updates
     * it.
     */
    private int mposition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editMac = findViewById(R.id.edit_mac);

        // The BLE manager is created with the application context before its listener is
        // registered.
        TTCBLEManage.getInstance().withContext(getApplicationContext()).create();
        //回调查询所需信息
        TTCBLEManage.getInstance().setInstructionListen(new TTCBLEManage.InstructionListen() {
            /**指令返回
             * @param string 原始数字
             */
            @Override
            public void instructionCallBack(String string) {
            }

            /**设备断开连接
             * @param string 断开连接返回字符
             */
            @Override
            public void bluetoothDisconnect(String string) {

            }

            /**出印全部走完
             * @param string 原始数字
             */
            @Override
            public void bracketCallBack(String string) {

            }

            /**本地印文件不存在，判断是否继续出印
             * @param string 印文件地址
             */
            @Override
            public void moveRedRange(String string) {
            }
        });

        // Only a CODE of "0" leads to the version check. Any other code skips both branches. The
        // DETAIL decrypts only with the key of a live update request, so version may be null.
        UpdateBean updateBean = UpdateUtil.parsingUpdateData("<EasysignBegin><CODE>0</CODE><DETAIL>8QcdIQjeX9gFDfFt3ARgS1IbcXWdPJRq2fEc2MUZOaIyD9mz58i8/TuMq1GeYuqDtuBw41D49c8BJd6C4X84gugU2ot9+vUwXhqAiWvYaKBnevpcbVCBuPC40gWIp9bhyimlp1YalFztZqoxYG7/5TlmLpgwiyIuNp10dlIQDVhgaz0It03QI39tImMm5UOtDslSESOMpNH9xcWbeuf9whwEsgpmCpVcS6VsPT6coraBtcRC3QpNcxy/BMWmpe8=</DETAIL><EasysignEnd>");
        if (updateBean.code.equals("0")) {
            // The literal comes first in equals, so a null version does not throw and falls
            // through to the else branch.
            if ("1".equals(updateBean.version)) {
                //当前版本不是最新版本，请执行更新操作
            } else {
                //当前版本是最新版本，可以执行签章操作
            }
        }

        // Stays empty until initViewPager fills it.
        mListViews = new ArrayList<View>(); // 构造数据
        ImageView mImageView = findViewById(R.id.mImageView);
        findViewById(R.id.btn_edit_mac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disk caching is off and the memory cache is skipped, so each click fetches the
                // image again instead of reusing an earlier copy.
                Glide.with(LoginActivity.this).load("http://192.168.7.56:8866/user/api/console/base/downloadFile?filePath=2022/11/29/1669702364741916.jpg")
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mImageView);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The singleton outlives this activity, and the anonymous listener holds a reference to
        // it, so clearing it keeps the destroyed activity from staying reachable.
        TTCBLEManage.getInstance().setInstructionListen(null);
        super.onDestroy();
    }

    private void initViewPager() {
        // Cleared first so that opening the dialog again gives three pages instead of adding three
        // more each time.
        mListViews.clear();
        for (int i = 1; i<=3; i++) {
            // Inflating with a null parent returns the item's root view unattached, so the adapter
            // can add it to the pager later.
            View view = LayoutInflater.from(this).inflate(R.layout.item_seal, null);

            TextView platRemainNumber = view.findViewById(R.id.tv_plat_remain_number);
            TextView yiRemainNumber = view.findViewById(R.id.tv_yi_remain_number);
            // Both counters show the page number, 1 to 3, for page index 0 to 2.
            platRemainNumber.setText(""+i);
            yiRemainNumber.setText(""+i);
            mListViews.add(view);

        }

    }

    /**
     * 显示印章选择弹窗
     */
    private void showDialog() {
        mposition = 0;
        initViewPager();
        // Made non-cancelable, so back presses and outside touches do not close it; the close and
        // submit buttons are the ways it is dismissed.
        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setCancelable(false);
        dialog.show();
        // The window content is set only after show(), and every later findViewById runs against
        // this window, so those lookups must stay after this line.
        dialog.getWindow().setContentView(R.layout.dialog_layout);
        ViewPager mViewPager = dialog.getWindow().findViewById(R.id.viewPager);

        //创建viewpger需要的内容器
        MyViewPagerAdapter adapter = new MyViewPagerAdapter();

        dialog.getWindow().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        mViewPager.setAdapter(adapter);
        dialog.getWindow().findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submit reports the pager's current index through the log and a toast, then
                // closes the dialog.
                MyLog.e("getCurrentItem:"+mViewPager.getCurrentItem());
                ToastUtil.show(LoginActivity.this,"getCurrentItem():"+mViewPager.getCurrentItem());
                dialog.dismiss();
            }
        });
        RadioGroup radioGroup = dialog.getWindow().findViewById(R.id.mRadioGroup);
        // One radio button per page; with zero pages no indicator is built and no check listener
        // is set.
        int totalcount = mListViews.size();
        if (totalcount > 0) {

            for (int i = 0; i < totalcount; i++) {
                RadioButton radio =(RadioButton)LayoutInflater.from(this).inflate(R.layout.radio, null);
                radioGroup.addView(radio);
                if (i == 0) {
                    // The first button is checked before the change listener is attached below, so
                    // this initial check does not move the pager.
                    radio.setChecked(true);
                }
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button's id to a page index; with three pages an id of 4
                    // gives (4 - 1) % 3 = 0.
                    mViewPager.setCurrentItem((checkedId - 1) % mListViews.size());

                }
            });
        }




        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mposition = position;
                MyLog.e(">>onPageSelected:"+mposition);
                // Mirrors a swipe back onto the indicator; the null check covers a position with
                // no matching radio button, as when no buttons were added.
                if (radioGroup.getChildAt(position)!=null)
                ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shows page 0 once the adapter and both listeners are in place.
        mViewPager.setCurrentItem(mposition);

        dialog.getWindow().findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int toItem = mViewPager.getCurrentItem()-1;
                if (toItem==totalcount){
                    toItem = 0;
                }
                // Moving left from page 0 gives -1, which fails this test, so the left arrow stops
                // at the first page instead of wrapping.
                if (toItem > -1) {
                    mViewPager.setCurrentItem(toItem, true);
                    MyLog.e(">>iv_left toItem:"+toItem);
                }

            }
        });

        dialog.getWindow().findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int toItem = mViewPager.getCurrentItem()+1;
                // Wraps to the first page: with three pages, pressing right on page 2 gives 3,
                // which equals totalcount and becomes 0.
                if (toItem==totalcount){
                    toItem = 0;
                }
                mViewPager.setCurrentItem(toItem, true);
                MyLog.e(">>iv_right toItem:"+toItem);
            }
        });



    }
    /**
     * ViewPager适配器
     *
     */
    public class MyViewPagerAdapter extends PagerAdapter {


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the same list view that instantiateItem added, so a page's view is detached
            // when the pager drops that position.
            container.removeView(mListViews.get(position));
        }



        /**
         * 初始化position位置的界面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page view is created once in initViewPager and reused here; the view itself is
            // returned as the page key.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check against the key returned by instantiateItem, which is the page view
            // itself.
            return arg0 == (arg1);
        }

    }

    public void getDeviceInfo(View view) {

        // RxPermissions emits true only when every requested permission is granted; otherwise
        // DocActivity is not started.
        RxPermissions.getInstance(LoginActivity.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, DocActivity.class);
                            startActivity(intent);
                        }
                    }
                });

    }

    public void baiheTest(View view) {

        Intent intent = new Intent();
        // Opens ZGJPlatformDesktop with an explicit intent, the same target as toApp.
        intent.setClass(this,ZGJPlatformDesktop.class);
        startActivity(intent);

    }

    public void toApp(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ZGJPlatformDesktop.class);
        startActivity(intent);
    }

    public void cameraTest(View view) {

        // The camera signing screen opens only when all six permissions are granted.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {

                        if (aBoolean) {

                            // These static fields on RequestConfiger are set before startActivity,
                            // so they hold this configuration when CameraAutoPlatformActivity
                            // starts.
                            RequestConfiger.macAddress = "E07DEA71AB8D";

                            JsToBean.ParamObjBean.Lefty lefty = new JsToBean.ParamObjBean.Lefty();
                            lefty.setAppKey("YOUR_APP_KEY");
                            RequestConfiger.lefty = lefty;

                            // The parameter object is filled and attached to jsToBean before it is
                            // published through RequestConfiger.jsToBean.
                            JsToBean jsToBean = new JsToBean();
                            JsToBean.ParamObjBean paramObjBean = new JsToBean.ParamObjBean();
                            paramObjBean.setUseTimes(10);
                            paramObjBean.setIfCross("2");//是否越界签章   1不允许 2允许（默认：2）
                            paramObjBean.setPhotoGraph("2");//是否拍照盖章  1不允许 2允许（默认：2）
                            paramObjBean.setCrossTime(8);//允许签章时间范围[0-12]（默认：8）
                            paramObjBean.setCameraSwicth("1");//开启自动拍照功能时打开摄像头1开启（默认）2不开启
                            paramObjBean.setDefaultCamera("2");// 开启自动拍照功能选择默认摄像头 1后置 2前置（默认：2）
                            paramObjBean.setIfPause("1");//二次操作是否停留 1无需确定(默认)2需要确定后方可继续操作
                            paramObjBean.setLongRangeSign("2");//是否开启地图远程验证1开启2不开启
                            jsToBean.setParamObj(paramObjBean);

                            RequestConfiger.jsToBean = jsToBean;
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, CameraAutoPlatformActivity.class);
                            startActivity(intent);
                        }

                    }
                });

    }

    /**
     * 定时任务
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Ignores its arguments; each call overwrites the shared calendar field with the current time
     * plus 20 minutes, then calls AztZhiyinInterface.overTime with a nested callback.
     */
    private GetPressAlarm press = new GetPressAlarm() {
        @Override
        public void getPressAlarm(boolean b, int i) {
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 20);
            AztZhiyinInterface.overTime(1, 10, new GetOverTime() {
                @Override
                public void getOverTime(boolean b, int i) {
                    // Work from the overTime callback is posted to the UI thread through
                    // runOnUiThread; the runnable has an empty body.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    };
}
