/*
 * Runs the load-view factory's full-page and footer views under Robolectric and checks, state by
 * state, which layout or text is shown and whether a tap calls the refresh listener, counted in
 * refreshes.
 */
package com.velnorel.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shizhefei.mvc.ILoadViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyLoadViewFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int refreshes = 0;
    private final View.OnClickListener refresh = v -> refreshes++;

    private static String text(ViewGroup layout, int index) {
        return ((TextView) layout.getChildAt(index)).getText().toString();
    }

    @Test
    public void fullPageStatesSwapTheContentAndRetry() {
        FrameLayout parent = new FrameLayout(context);
        // The sibling at index 0 means the checks below prove that each state layout takes the
        // content's own index, 1.
        parent.addView(new View(context));
        View content = new View(context);
        parent.addView(content);
        ILoadViewFactory.ILoadView loadView = new MyLoadViewFactory().madeLoadView();
        loadView.init(content, refresh);

        loadView.showLoading();
        ViewGroup shown = (ViewGroup) parent.getChildAt(1);
        assertTrue(shown.getChildAt(0) instanceof ProgressBar);
        assertEquals("加载中...", text(shown, 1));

        // The fail layout has its message at child 0 and a retry control at child 1, whose click
        // must call the refresh listener once.
        loadView.showFail(new Exception());
        shown = (ViewGroup) parent.getChildAt(1);
        assertEquals("网络加载失败", text(shown, 0));
        assertEquals("重试", text(shown, 1));
        shown.getChildAt(1).performClick();
        assertEquals(1, refreshes);

        loadView.showEmpty();
        shown = (ViewGroup) parent.getChildAt(1);
        assertEquals("暂无数据", text(shown, 0));
        assertTrue(shown.getChildAt(1) instanceof Button);
        shown.getChildAt(1).performClick();
        assertEquals(2, refreshes);

        // Restoring puts the same content view back at index 1, and the child count of 2 shows
        // that the state layouts replaced it rather than being added.
        loadView.restore();
        assertSame(content, parent.getChildAt(1));
        assertEquals(2, parent.getChildCount());

        // tipFail only raises a toast with the failure text, and the content stays in place.
        loadView.tipFail(new Exception());
        assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
        assertSame(content, parent.getChildAt(1));
    }

    @Test
    public void footerLoadsOnTapOnlyInNormalAndFailStates() {
        // The adder puts the footer view into a plain LinearLayout, so child 0 is the footer.
        final LinearLayout list = new LinearLayout(context);
        ILoadViewFactory.ILoadMoreView footer = new MyLoadViewFactory().madeLoadMoreView();
        footer.init(new ILoadViewFactory.FootViewAdder() {
            @Override
            public View addFootView(View view) {
                list.addView(view);
                return view;
            }

            @Override
            public View getContentView() {
                return list;
            }
        }, refresh);
        // foot is taken once and clicked in each state: taps must refresh in the normal and fail
        // states and do nothing while loading or when there is no more.
        View foot = list.getChildAt(0);
        assertEquals("点击加载更多", text(list, 0));
        foot.performClick();
        assertEquals(1, refreshes);

        footer.showLoading();
        assertEquals("正在加载中..", text(list, 0));
        foot.performClick();
        assertEquals(1, refreshes);

        footer.showFail(new Exception());
        assertEquals("加载失败，点击重新加载", text(list, 0));
        foot.performClick();
        assertEquals(2, refreshes);

        footer.showNomore();
        assertEquals("已经加载完毕", text(list, 0));
        foot.performClick();
        assertEquals(2, refreshes);
    }
}
