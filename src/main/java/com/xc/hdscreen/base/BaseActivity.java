/*
 * Base class for the app's activities. On creation it hides the title, tints the status bar,
 * registers with EventBus and with the application's activity list, listens for system locale
 * changes, binds SystemEventService and prepares a progress dialog; onDestroy undoes those
 * registrations. A wrapped window callback and the dispatchTouchEvent override watch each
 * touch-down: the first resets the service's time computation, the second hides the soft keyboard
 * when the press lands outside a focused EditText. Subclasses that return true from hasFragment
 * register fragment classes by key inside addFragment(), and showFragment then creates, adds,
 * shows, hides or replaces them in the container from getFramentLayoutID, tracking the visible one
 * in contentFragmentKEY. Permission checks reach doAction either at once or through
 * onRequestPermissionsResult, and handleError turns error codes into toasts.
 */
package com.xc.hdscreen.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gzch.lsplat.work.HandleErrorCode;
import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.dialog.ProcessDialog;
import com.xc.hdscreen.utils.JumpPermissionUtils;
import com.xc.hdscreen.utils.MyPermissionUtils;
import com.xc.hdscreen.utils.MyUtils;
import com.xc.hdscreen.utils.SimpleWinCallback;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有Activity类的基类
 */
public abstract class BaseActivity extends FragmentActivity implements FragmentActivityTemplate{
    /**
     * fragment操作方式（替换）
     */
    public static final int REPLACE_MODE = 1;

    /**
     * fragment操作方式（添加）
     */
    public static final int ADD_MODE = 0;

    /**
     * 写内存卡权限
     */
    public static final int WRITE_EXTERNAL = 1;

    /**
     * 相机权限
     */
    public static final int CAMERA_PERMISSION = 2;

    /**
     * 扫描WiFi权限
     */
    public static final int SCAN_WIFI = 3;

    /**
     * 持有的fragment对象
     */
    private Map<String, Class<? extends BaseFragment>> fragments = new HashMap<>();

    /**
     * 基类fragmentManager对象
     */
    private FragmentManager fragManager;

    /**
     * fragment转换方式，默认为替换
     */
    private int fragmentSwitchMode = REPLACE_MODE;

    /**
     * 当前页面状态色
     */
    private int statusColor = R.color.bg_top;

    /**
     * 系统状态栏着色操作类
     */
    protected SystemBarTintManager mTintManager;

    /**
     * Assigned only when the bound service connects, so it stays null during early creation and
     * every use checks for null.
     */
    private SystemEventService systemEventService;
    /**
     * Kept so onDestroy can unbind exactly the connection that onCreate bound.
     */
    private ServiceConnection serviceConnection;
    /**
     * Created once in onCreate by initDialog; show and dismiss are posted through BitdogInterface
     * rather than run directly.
     */
    private Dialog prodialog;
    /**
     * Holds the most recent settings popup so its own click listeners can dismiss it; each
     * showToAppSettingPop call replaces it.
     */
    private AppSettingPopup setPopup;
    /**
     * True from onCreate/onResume until onStop/onDestroy; handleError drops errors while it is
     * false.
     */
    private boolean isShowing = false;

    /**
     * Registered in onCreate for ACTION_LOCALE_CHANGED; a system language change ends the whole
     * process through exitApp instead of recreating the activity.
     */
    class LocaleLanguageChanged extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                //change-locale
                exitApp();
            }
        }
    };

    /**
     * Stays null until onCreate registers it; onDestroy unregisters it only when set.
     */
    private LocaleLanguageChanged localeLanguageChanged = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so this
        // runs before super.onCreate and before subclasses set their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isShowing = true;
        // Pairs with the unregister at the end of onDestroy; EventBus accepts the registration
        // because this class declares @Subscribe methods.
        EventBus.getDefault().register(this);
        // statusColor is read here, so setStatusColor only takes effect if a subclass calls it
        // before super.onCreate; later calls change the field without retinting.
        initSystemBar();
        KLog.getInstance().d(this.getLocalClassName() + "##onCreate running").print();
        Application application = getApplication();
        // The activity joins the application's list here and leaves it in onDestroy.
        if (application != null && application instanceof MyApplication)
            ((MyApplication) application).addActivity(this);
        localeLanguageChanged = new LocaleLanguageChanged();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeLanguageChanged, filter);
        // Binding is asynchronous; systemEventService stays null until onServiceConnected runs.
        bindSystemEventService();
        initDialog();
        // Any exception from locking portrait orientation is printed and ignored so creation
        // carries on.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fragment setup runs only when a subclass overrides hasFragment to return true; its
        // addFragment() is where it calls addFragment(key, class) to fill the map.
        if (hasFragment()) {
            fragManager = getSupportFragmentManager();
            addFragment();
        }

        Window window = getWindow();
        if(window != null){
            // Wraps the existing callback so every ACTION_DOWN calls setTimeCompute(false) before
            // normal dispatch; touches that arrive before the service connects pass through
            // unchanged.
            window.setCallback(new SimpleWinCallback(window.getCallback()){
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(systemEventService != null){
                            systemEventService.setTimeCompute(false);
                        }
                    }
                    return super.dispatchTouchEvent(event);
                }
            });
        }

    }

    /**
     * Reports the flag kept by the lifecycle methods, not whether the window is actually visible.
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Reads the cached language flag, with default "-1"; any parse failure is caught and printed.
     * For a cached "2" it writes "2" back and calls MyUtils.setLanguage(this, 2); at -1 nothing
     * happens.
     */
    private void setlanguage(){
        try {
            int language_flag = Integer.parseInt(StringCache.getInstance().queryCache("language_key","-1"));
            if(language_flag != -1){
                StringCache.getInstance().addCache("language_key",String.valueOf(language_flag));
                MyUtils.setLanguage(this,language_flag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Becomes true with the first successful UserInfo, after which later events are ignored, so
     * the data goes to BitdogInterface once per activity instance.
     */
    public boolean isHasUserInfo = false;
    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. Results with a
     * nonzero exec code leave the flag false, so a later successful result is still handled.
     */
    @Subscribe
    public void getUserInfoInBaseOnly(UserInfo userInfo){
        if(userInfo == null){
            return;
        }
        if(isHasUserInfo){
            return;
        }
        if(userInfo.getExecResultCode() == 0){
            isHasUserInfo = true;
            BitdogInterface.getInstance().putData("userInfo",userInfo);
            BitdogInterface.getInstance().exec(2007,userInfo.getUserId(),2);
        }
    }

    /**
     * EventBus接收消息回调函数
     *
     * @param event 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // Runs on the main thread; only this exact string triggers languageChanged, and any other
        // String posted to the bus is ignored.
        if ("event_refresh_language".equals(event))
            languageChanged();
    }

    /**
     * Activity语言切换提醒
     */
    public void languageChanged() {

    }

    /**
     * 初始化状态栏颜色
     */
    private void initSystemBar() {
        // On KitKat the translucent status flag lets content extend beneath the status bar.
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Lollipop and later the translucent flag just set is cleared again and replaced by
        // full-screen layout flags with a transparent bar background, so the tint view drawn by
        // mTintManager shows through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The tint manager colours the status bar area with statusColor, a colour resource id that
        // defaults to R.color.bg_top.
        mTintManager = new SystemBarTintManager(this);
        // enable status bar tint
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(statusColor);

    }

    /**
     * 设置状态栏颜色
     *
     * @param statusColor 颜色
     */
    public void setStatusColor(int statusColor) {
        // Expects a colour resource id, not a colour value, because initSystemBar passes it to
        // setStatusBarTintResource.
        this.statusColor = statusColor;
    }

    /**
     * Acts only when the application is a MyApplication; otherwise the call does nothing. The
     * native player exit calls run before System.exit(0), which terminates the process, so no code
     * after a call to exitApp runs.
     */
    public void exitApp() {
        Application application = getApplication();
        if (application != null && application instanceof MyApplication) {
            //直接断开设备
            BitdogInterface.getInstance().exec(2009,"{\"record_status\":1}",2);
            ((MyApplication) application).exit();
            //退出播放视频解码线程
            NativeMediaPlayer.JniAppExit();
            NativeMediaPlayer.JniAppClassExist();
            System.exit(0);
        }
    }

    /**
     * The connection is created and bound once per activity in onCreate and released in onDestroy.
     */
    private void bindSystemEventService() {
        Intent intent = new Intent(this, SystemEventService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is ignored; a non-null one is cast to SystemEventBinder, so the
                // service must return that type from onBind.
                if (service != null) {
                    SystemEventService.SystemEventBinder binder = (SystemEventService.SystemEventBinder) service;
                    systemEventService = binder.getService();
                    // Hook called once the service reference is available; the base version resets
                    // time computation, so overrides that skip super lose that reset.
                    bindServiceSuccess();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running, and the binding lasts until
        // onDestroy unbinds it.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    public void bindServiceSuccess() {
        if(systemEventService != null){
            systemEventService.setTimeCompute(false);
        }
    }

    public SystemEventService getSystemEventService() {
        return systemEventService;
    }

    /**
     * Touches outside do not cancel it, so it stays up until dismissProgressDialog, handleError or
     * onDestroy dismisses it.
     */
    private void initDialog() {
        prodialog = new ProcessDialog(this);
        prodialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The showing check is made immediately, but show() is posted through BitdogInterface, so the
     * dialog appears when that runnable runs, not when this method returns.
     */
    public void showProgressDialog() {
        if (prodialog == null || prodialog.isShowing())
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                prodialog.show();
            }
        }, 3);
    }

    /**
     * Does nothing unless the dialog is showing at call time; the dismiss itself is posted like
     * the show.
     */
    public void dismissProgressDialog() {
        if (prodialog == null || !prodialog.isShowing())
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                prodialog.dismiss();
            }
        }, 3);
    }


    @Override
    protected void onStart() {
        super.onStart();
        KLog.getInstance().d(this.getLocalClassName() + "##onStart running").print();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here stops handleError from toasting while the activity is in the
        // background; onResume sets it again.
        isShowing = false;
        KLog.getInstance().d(this.getLocalClassName() + "##onStop running").print();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and the receiver and service
        // binding are released before super.onDestroy; the activity then leaves the application
        // list and the event bus.
        isShowing = false;
        if (prodialog != null && prodialog.isShowing())
            prodialog.dismiss();
        if (localeLanguageChanged != null)
            unregisterReceiver(localeLanguageChanged);
        if (serviceConnection != null)
            unbindService(serviceConnection);
        super.onDestroy();
        Application application = getApplication();
        if (application != null && application instanceof MyApplication)
            ((MyApplication) application).destoryActivity(this);
        EventBus.getDefault().unregister(this);
        KLog.getInstance().d(this.getLocalClassName() + "##onDestroy running").print();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(this.getLocalClassName() + "##onActivityResult running").print();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(this.getLocalClassName() + "##onConfigurationChanged running").print();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KLog.getInstance().d(this.getLocalClassName() + "##onBackPressed running").print();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLog.getInstance().d(this.getLocalClassName() + "##onPause running").print();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KLog.getInstance().d(this.getLocalClassName() + "##onNewIntent running").print();
    }

    /**
     * Hides the navigation bar and lays content out behind it; with SYSTEM_UI_FLAG_IMMERSIVE the
     * bar stays hidden until the user swipes in from the edge.
     */
    public void solveNavigationBar() {//解决遮挡
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flag cleared in onStop.
        isShowing = true;
        KLog.getInstance().d(this.getLocalClassName() + "##onResume running").print();
    }

    /**
     * 设置fragment加载方式
     *
     * @param mode {@value ADD_MODE }为add模式加载，其余为replace方式加载
     */
    public void setFragmentSwitchMode(int mode) {
        // ADD_MODE (0) selects hide/show/add handling; any other value, including REPLACE_MODE,
        // selects replace. Only later showFragment calls are affected.
        fragmentSwitchMode = mode;
    }

    /**
     * 切换fragment
     *
     * @param FRAGMENT_KEY fragment的key
     */
    public void showFragment(String FRAGMENT_KEY) {
        // Shows the fragment without arguments.
        showFragment(FRAGMENT_KEY, null);
    }

    /**
     * 切换fragment
     *
     * @param FRAGMENT_KEY fragment的key
     * @param args         传递到下一个fragment的数据(如果为null，则不传递)
     */
    public void showFragment(final String FRAGMENT_KEY, final Bundle args) {
        // Returns quietly when fragment handling is off, the key is empty, no classes are
        // registered, or the key is already the visible one.
        if (!hasFragment())
            return;
        if (TextUtils.isEmpty(FRAGMENT_KEY) || fragments == null || fragments.size() == 0) {
            return;
        }
        //判断要展示的fragment是否为当前fragment，如果是则不做任何操作
        if (FRAGMENT_KEY.equals(contentFragmentKEY))
            return;
        // The manager is set in onCreate only when hasFragment was true then, so it is fetched
        // lazily here.
        if (fragManager == null) {
            fragManager = getSupportFragmentManager();
        }
        BaseFragment curFragment = null;
        //取得当前页面的fragment
        if (!TextUtils.isEmpty(contentFragmentKEY))
            curFragment = (BaseFragment) fragManager.findFragmentByTag(contentFragmentKEY);
        //取得要展示的fragment
        BaseFragment showFragment = (BaseFragment) fragManager.findFragmentByTag(FRAGMENT_KEY);
        // A fragment not found by tag is built by reflection from the registered class, which
        // needs an accessible no-argument constructor. args is applied only to such new instances;
        // a fragment already found by tag keeps its old arguments.
        if (showFragment == null) {
            //使用反射加载未使用过的fragment
            Class<? extends BaseFragment> clazz = fragments.get(FRAGMENT_KEY);
            if (clazz == null)
                return;
            try {
                showFragment = clazz.newInstance();
                //添加需要传递的参数
                if (args != null && showFragment != null) {
                    showFragment.setArguments(args);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Nothing changes if the key has no registered class or reflection failed.
        if (showFragment == null)
            return;
        FragmentTransaction transaction = fragManager.beginTransaction();
        // In add mode a fragment is hidden only when both keys map to the same container. With A
        // in container 100 and B in 200, showing B leaves A visible; if both used 100, A would be
        // hidden.
        if (fragmentSwitchMode == ADD_MODE) {
            //add操作
            //如果是已经加载过的fragment
            if (showFragment.isAdded()) {
                if (curFragment != null) {
                    //如果两个碎片处在相同布局容器，则隐藏
                    if (getFramentLayoutID(FRAGMENT_KEY) == getFramentLayoutID(contentFragmentKEY))
                        transaction.hide(curFragment);
                }
                transaction.show(showFragment);
                // An already added fragment is only shown, using the asynchronous
                // commitAllowingStateLoss.
                contentFragmentKEY = FRAGMENT_KEY;
                //提交任务
                transaction.commitAllowingStateLoss();
            } else {
                //加载新的fragment
                //取得容器ID
                int viewId = getFramentLayoutID(FRAGMENT_KEY);
                // Default getFramentLayoutID returns 0, which lands in the exception branch below,
                // so subclasses must return a real container id.
                if (viewId > 0) {
                    if (curFragment != null) {
                        //如果两个碎片处在相同布局容器，则隐藏
                        if (getFramentLayoutID(FRAGMENT_KEY) == getFramentLayoutID(contentFragmentKEY))
                            transaction.hide(curFragment);
                    }
                    // The key doubles as the tag, which lets later findFragmentByTag calls reuse
                    // this instance; commitNow attaches it before showFragment returns.
                    transaction.add(viewId, showFragment, FRAGMENT_KEY);
                    contentFragmentKEY = FRAGMENT_KEY;
                    //提交任务
                    transaction.commitNowAllowingStateLoss();
                } else {
                    throw new IllegalArgumentException("you must override the function 'getFramentLayoutID'.");
                }
            }
        } else {
            //replace操作
            //取得容器ID
            int viewId = getFramentLayoutID(FRAGMENT_KEY);
            // In replace mode the current fragment is hidden whatever its container, and replace
            // then removes the fragments already added to the target container, so a key shown
            // again later is rebuilt by reflection.
            if (viewId > 0) {
                if (curFragment != null)
                    transaction.hide(curFragment);
                contentFragmentKEY = FRAGMENT_KEY;
                transaction.replace(viewId, showFragment, FRAGMENT_KEY).commitNowAllowingStateLoss();
            } else {
                throw new IllegalArgumentException("you must override the function 'getFramentLayoutID'.");
            }
        }

    }

    /**
     * 获取内容容器内的fragment
     */
    public final Fragment getContentFragment() {
        // Looks up the fragment under the key recorded by the last successful showFragment; the
        // manager is fetched lazily as in showFragment.
        if (fragManager == null) {
            fragManager = getSupportFragmentManager();
        }
        //取得当前页面的fragment
        return fragManager.findFragmentByTag(contentFragmentKEY);
    }

    /**
     * 获取内容容器内的fragment的key
     */
    public final String getContentFragmentKEY() {
        // Null until showFragment first changes it.
        return contentFragmentKEY;
    }

    /**
     * 内容容器内的fragment的key
     */
    private String contentFragmentKEY;

    /**
     * 将fragment类按key加入缓存中待管理
     */
    public final void addFragment(String fragmentKey, Class<? extends BaseFragment> cls) {
        // Ignored unless hasFragment is true, the key is non-empty and the class is non-null; a
        // repeated key overwrites the earlier class, but an instance already added under that tag
        // is still reused by showFragment.
        if (!hasFragment())
            return;
        if (TextUtils.isEmpty(fragmentKey) || cls == null)
            return;
        fragments.put(fragmentKey, cls);
    }

    /**
     * May be null when hasFragment was false in onCreate and neither showFragment nor
     * getContentFragment has run yet.
     */
    public FragmentManager getFragManager() {
        return fragManager;
    }

    /**
     * Returns the map object itself, so changes made by the caller affect showFragment directly.
     */
    public Map<String, Class<? extends BaseFragment>> getFragments() {
        return fragments;
    }


    /*
    * 错误处理
    * */
    public void handleError(final int error, final int url, final Object errorInfo) {
        // Ignored while isShowing is false. The runnable maps (error, url) to a string resource id
        // through HandleErrorCode and always dismisses the dialog. A nonzero id with url 12 toasts
        // that text followed by " code : 12"; a zero id toasts errorInfo only when it is a String.
        if (!isShowing)
            return;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int code = HandleErrorCode.getInstance().error(error, url);
                prodialog.dismiss();
                if (code != 0) {
                    String string = getString(code) + " code : " + url;
                    Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
                } else {
                    if (errorInfo != null && errorInfo instanceof String) {
                        Toast.makeText(getApplicationContext(), errorInfo + " code : " + url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 3);
    }

    /**
     * activity中点击非EditText区域键盘消失事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //判断触摸屏幕动作
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch-down the keyboard is hidden first, then normal dispatch runs. Other actions
            // go straight to the window and then to onTouchEvent, which is the same path
            // Activity.dispatchTouchEvent takes for them.
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//强制隐藏键盘
                if (imm != null) {
                    // view is non-null here, because isShouldHideInput returns false for a null
                    // view.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断是否按在页面EditText外，true：关闭键盘 false：不关闭
     */
    public boolean isShouldHideInput(View view, MotionEvent ev) {
        // Compares the EditText's bounds in window coordinates with the event position. Strict
        // comparisons put the edges outside. For a field at (40,100) of size 200x50, a tap at
        // (100,120) returns false and one at (100,300) returns true. Returns false when nothing,
        // or a non-EditText, has focus.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            int bottom = y + view.getHeight();
            int right = x + view.getWidth();
            return !(ev.getX() > x && ev.getX() < right && ev.getY() > y && ev.getY() < bottom);
        }
        return false;
    }
    /************************************权限*******************************************/


    /**
     * 任何要检查的权限都要：
     * 1.写一个权限码，我这里是：001，002.....
     * 2.写一个方法，要执行的方法就写在这里，参数是权限码
     * 3.调用 checkThePermisson 。并重写 onRequestPermissionsResult
     * <p>
     * <p>
     * * @param permsions  要检查的危险权限数组
     *
     * @param permissonCode 给某一个或者多个权限set的请求码
     * @param permisonName  申请权限的功能名字，如“内存卡读写”，用在后面提示用户去应用管理界面开启权限
     */
    public void checkThePermisson(final Context context, final String[] permsions, final int permissonCode, final String permisonName) {
        // When every permission is already granted, doAction runs at once. After an earlier denial
        // the permissions are requested again, and the result reaches doAction through
        // onRequestPermissionsResult under permissonCode. With "don't ask again" the user gets a
        // popup leading to app settings instead.
        MyPermissionUtils.checkMorePermissions(context, permsions, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(permissonCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permsions, permissonCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                showToAppSettingPop(context, permisonName);
            }
        });
    }

    /**
     * context must be an Activity because of the cast. The popup is shown after a 100 ms delay on
     * the calling thread's looper, centred on the first child of the content view, and displays
     * the given feature name.
     */
    private void showToAppSettingPop(final Context context, String string) {
        final Activity activity = (Activity) context;
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();

        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's settings page, then closes the popup.
                JumpPermissionUtils.GoToSetting(activity);
                setPopup.dismiss();
            }
        });
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup.dismiss();
            }
        });
        setPopup.setPermissText(string);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                setPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
            }
        }, 100);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the three codes declared above are handled, so a permissonCode passed to
        // checkThePermisson reaches doAction after a re-request only if it is one of them;
        // doAction runs only when isPermissionRequestSuccess accepts grantResults.
        switch (requestCode) {
            case WRITE_EXTERNAL:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(WRITE_EXTERNAL);
                }
                break;
            case CAMERA_PERMISSION:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_PERMISSION);
                }
                break;
            case SCAN_WIFI:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(SCAN_WIFI);
                }
                break;

        }
    }

    /**
     * Default does nothing; subclasses override it to run the action the permission code guards.
     */
    public void doAction(int permissionCode) {

    }

    /**
     * Returning false turns fragment handling off: onCreate skips setup, and showFragment and
     * addFragment(key, class) return without doing anything.
     */
    @Override
    public boolean hasFragment() {
        return false;
    }

    @Override
    public void addFragment() {

    }

    /**
     * Must return a positive container view id for each key, or showFragment throws
     * IllegalArgumentException whenever it needs to add or replace.
     */
    @Override
    public int getFramentLayoutID(String _key) {
        return 0;
    }


}
