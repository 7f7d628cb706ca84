package me.jessyan.armscomponent.commonres.xview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.simple.eventbus.EventBus;

/**
 * XView 页面的 Fragment 基类: 布局来自 initView, 注册到两个 EventBus
 */
public abstract class XViewSupportFragment<P> extends Fragment {
    protected final String TAG = this.getClass().getSimpleName();
    protected FragmentActivity _mActivity;
    protected P mPresenter;

    public abstract View initView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    public abstract void setData(@Nullable Object data);

    @Nullable
    public abstract P obtainPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity. Any other context fails this cast.
        _mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with both AndroidEventBus and greenrobot EventBus. greenrobot throws on
        // register when the class has no @Subscribe method, so every subclass needs one.
        EventBus.getDefault().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        mPresenter = obtainPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view from initView exists and the activity is created.
        initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment gets no onSupportVisible on resume.
        if (!isHidden()) {
            onSupportVisible();
        }
    }

    /** 页面可见时调用 */
    public void onSupportVisible() {
    }

    /**
     * 返回键
     *
     * @return true 表示已处理
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** 再次启动时传入的新参数 */
    public void onNewBundle(Bundle args) {
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, so neither bus keeps a reference after destroy.
        EventBus.getDefault().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
}
