/*
 * Base class for the app's fragments. It tracks whether the fragment is shown, logs each lifecycle
 * callback through KLog, and passes host-level work (fragment switching, progress dialogs, the
 * system event service) to a BaseActivity host. Visibility reaches onShow and onHide by three
 * paths: setUserVisibleHint, show/hide transactions through onHiddenChanged, and a resume after a
 * pause while still marked shown. Runtime permission checks start in checkThePermisson and end in
 * doAction, which subclasses override to run the guarded feature. A grant can also reach doAction
 * from onRequestPermissionsResult, for request codes VIDEO_PREW through VOICE_PREW.
 */
package com.xc.hdscreen.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gzch.lsplat.work.HandleErrorCode;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.xc.hdscreen.R;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.utils.JumpPermissionUtils;
import com.xc.hdscreen.utils.MyPermissionUtils;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.AppSettingPopup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements IFragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Request codes meant for checkThePermisson. onRequestPermissionsResult here dispatches only
     * these five values to doAction, so a grant under any other code gets no follow-up from this
     * class.
     */
    public static final int VIDEO_PREW = 1;
    public static final int SCREEN_PREW = 2;
    public static final int IMAGE_PREW = 3;
    public static final int CAMERA_PREW = 4;
    public static final int VOICE_PREW = 5;
    /**
     * Set by onPause and cleared by onResume, so it is true only between a pause and the next
     * resume.
     */
    private boolean isRunPause = false;
    /**
     * True from view creation or onShow until onHide. handleError drops errors while it is false,
     * and onResume repeats onShow only when it is still true.
     */
    private boolean isShowing = false;
    /**
     * Holds the popup made by the latest showToAppSettingPop call so its button listeners can
     * dismiss it. Each call replaces it.
     */
    private AppSettingPopup setPopup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        KLog.getInstance().d(getClass().getName() + "##onCreateView running").tag(TAG).print();
        // A newly created view counts as shown before any onShow call, so a fragment added without
        // paging or hide/show transactions starts with isShowing true.
        isShowing = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Changes the flag directly without going through onShow or onHide, so neither the log line
     * nor a subclass override of those hooks runs.
     */
    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    /**
     * Any String event delivered to this subscriber calls languageChanged. The string's content is
     * never inspected, so every String delivered here triggers a language refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        languageChanged();
    }

    /**
     * fragment语言切换接口
     */
    public void languageChanged() {
    }

    /**
     * Returns null when the fragment is detached or its host is not a BaseActivity, so callers
     * must check the result.
     */
    public SystemEventService getSystemEventService() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSystemEventService();
        }
        return null;
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }

    @Override
    public void onShow() {
        isShowing = true;
        KLog.getInstance().d(getClass().getName() + "##onShow running").tag(TAG).print();
    }

    @Override
    public void onHide() {
        isShowing = false;
        KLog.getInstance().d(getClass().getName() + "##onHide running").tag(TAG).print();
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 功能：获取当前是否经历过onPause且尚未恢复
     */
    public boolean isRunPause() {
        return isRunPause;
    }

    /**
     * @param isVisibleToUser 当前fragment是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends pager-driven visibility changes into the same onShow/onHide hooks that show/hide
        // transactions use.
        if (isVisibleToUser) onShow();
        else onHide();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        KLog.getInstance().d(getClass().getName() + "##onHiddenChanged running").tag(TAG).print();
        // hidden is true when a transaction hid this fragment, so it maps to onHide; a later show
        // maps to onShow.
        if (hidden) onHide();
        else onShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.getInstance().d(getClass().getName() + "##onActivityResult running").tag(TAG).print();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KLog.getInstance().d(getClass().getName() + "##onAttach running").tag(TAG).print();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onCreate running").tag(TAG).print();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.getInstance().d(getClass().getName() + "##onActivityCreated running").tag(TAG).print();
    }

    @Override
    public void onStart() {
        super.onStart();
        KLog.getInstance().d(getClass().getName() + "##onStart running").tag(TAG).print();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, onShow runs again only if the fragment was still marked shown; a fragment
        // hidden before the pause stays quiet. The flag is cleared on every resume, including the
        // first, when it is already false.
        if (isRunPause && isShowing) {
            onShow();
        }
        isRunPause = false;
        KLog.getInstance().d(getClass().getName() + "##onResume running").tag(TAG).print();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.getInstance().d(getClass().getName() + "##onConfigurationChanged running").tag(TAG).print();
    }

    public void closeAll() {

    }

    @Override
    public void onPause() {
        super.onPause();
        isRunPause = true;
        KLog.getInstance().d(getClass().getName() + "##onPause running").tag(TAG).print();
    }

    @Override
    public void onStop() {
        super.onStop();
        KLog.getInstance().d(getClass().getName() + "##onStop running").tag(TAG).print();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.getInstance().d(getClass().getName() + "##onDestroyView running").tag(TAG).print();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.getInstance().d(getClass().getName() + "##onDestroy running").tag(TAG).print();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.getInstance().d(getClass().getName() + "##onDetach running").tag(TAG).print();
    }

    @Override
    public void showFragment(String requestType) {
        // A null or empty request type is dropped before it reaches the host.
        if (TextUtils.isEmpty(requestType)) return;
        FragmentActivity activity = getActivity();
        // Without a BaseActivity host the request is ignored.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showFragment(requestType);
        }
    }

    public void doAction(int what) {
    }

    public void showProgressDialog() {
        // Like showFragment, this method and dismissProgressDialog do nothing when the fragment is
        // detached or hosted by another activity type.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void handleError(int err, int requestCode, Object data) {
        // Errors reported while hidden are discarded, so only a fragment marked shown shows a
        // toast.
        if (!isShowing()) return;
        BitdogInterface.getInstance().post(() -> {
            // HandleErrorCode maps the error and request code to a string resource id; 0 means no
            // message is mapped.
            int resID = HandleErrorCode.getInstance().error(err, requestCode);
            if (resID != 0) {
                // The toast shows the resolved message followed by the request code. For example,
                // message "X" with requestCode 7 gives "X code : 7".
                String content = getString(resID) + " code : " + requestCode;
                Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
            } else if (data != null && data instanceof String) {
                Toast.makeText(getContext(), data + " code : " + requestCode, Toast.LENGTH_SHORT).show();
            }
        }, 3);
    }

    /**
     * <h2>检查权限</h2>
     * <p>进行权限检测，判断权限是否已经赋予，若没有则进行权限申请，
     * 如果赋予则执行对应的操作。</p>
     *
     * @param permissions 需要申请的权限
     * @param requestCode 申请权限请求码
     * @param permissName 如果权限申请失败，提示吐司告知用户打开指定的权限
     */
    public void checkThePermisson(Context context, String[] permissions, int requestCode, String permissName) {
        // There are three outcomes. If already granted, doAction(requestCode) runs at once. After
        // an earlier denial, a toast shows and the same permissions are requested again with the
        // same code. After a denial with "don't ask again", a toast shows and the settings popup
        // opens with permissName.
        MyPermissionUtils.checkMorePermissions(context, permissions, new MyPermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                doAction(requestCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                MyPermissionUtils.requestMorePermissions(context, permissions, requestCode);
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                ToastUtils.ToastMessage(context, getString(R.string.need_permission));
                showToAppSettingPop(context, permissName);
            }
        });
    }


    private void showToAppSettingPop(Context context, String permissionText) {
        // A new popup is built on every call and replaces the previous field value.
        setPopup = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        setPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button calls JumpPermissionUtils.GoToSetting with the host activity,
                // then closes the popup.
                JumpPermissionUtils.GoToSetting(getActivity());
                setPopup.dismiss();
            }
        });
        setPopup.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup.dismiss();
            }
        });
        setPopup.setPermissText(permissionText);
        // new Handler() binds to the calling thread's Looper, so the popup is shown on that thread
        // 100 ms later, centred over the activity's content view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPopup.showAtLocation(getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // doAction runs with the matching code only when
        // MyPermissionUtils.isPermissionRequestSuccess accepts the grant results. Denials and
        // unlisted codes do nothing here.
        switch (requestCode) {
            case VIDEO_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(VIDEO_PREW);
                }
                break;
            case SCREEN_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(SCREEN_PREW);
                }
                break;
            case IMAGE_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(IMAGE_PREW);
                }
                break;
            case CAMERA_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(CAMERA_PREW);
                }
                break;
            case VOICE_PREW:
                if (MyPermissionUtils.isPermissionRequestSuccess(grantResults)) {
                    doAction(VOICE_PREW);
                }
                break;
        }
    }

}
