package me.jessyan.armscomponent.commonres.xview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gyf.barlibrary.ImmersionBar;

import java.util.List;

/**
 * XView 页面的 Activity 基类: 布局来自 initView, 返回键先交给可见的 XViewSupportFragment
 */
public abstract class XViewSupportActivity<P> extends FragmentActivity {
    protected final String TAG = this.getClass().getSimpleName();
    protected P mPresenter;

    /** @return 布局 id, 0 表示不设置布局 */
    public abstract int initView(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    @Nullable
    public abstract P obtainPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout is set before the status bar setup, and mPresenter is assigned
        // before initData, which may use it.
        int layoutResID = initView(savedInstanceState);
        if (layoutResID != 0) {
            setContentView(layoutResID);
        }
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this).init();
        }
        mPresenter = obtainPresenter();
        initData(savedInstanceState);
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the last added fragment down, so the topmost visible one gets the key first.
        // The first one that returns true ends the search.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof XViewSupportFragment && fragment.isVisible()
                    && ((XViewSupportFragment<?>) fragment).onBackPressedSupport()) {
                return;
            }
        }
        // Reached only when no visible XViewSupportFragment handled the key.
        super.onBackPressed();
    }
}
