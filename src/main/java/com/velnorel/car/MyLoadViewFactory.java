/*
 * Supplies the list-loading UI for the shizhefei MVC helper: one object for the footer at the
 * bottom of a paged list, and one for the whole-page loading, failure and empty states. Each
 * view-state method rebuilds its views in code, sizing them with dip2px. Both objects keep the
 * refresh listener that init gives them. They attach it only to the views that offer a reload: the
 * footer's idle and failed states, and the retry buttons.
 */
package com.velnorel.car;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.view.vary.VaryViewHelper;

public class MyLoadViewFactory implements ILoadViewFactory {

    @Override
    public ILoadMoreView madeLoadMoreView() {
        // A new instance is built on each call, so every list gets its own footer and listener
        // state.
        return new LoadMoreHelper();
    }

    @Override
    public ILoadView madeLoadView() {
        return new LoadViewHelper();
    }

    /**
     * Worked example: density 2.625 and 12dp give 31.5 + 0.5 = 32.0, so the result is 32 px where
     * plain truncation would give 31.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The footer is one TextView whose text and click listener change with the state. init must
     * run before any show method, because each of them dereferences footView.
     */
    private static class LoadMoreHelper implements ILoadMoreView {
        protected TextView footView;
        protected View.OnClickListener onClickRefreshListener;


        @Override
        public void init(FootViewAdder footViewHolder, View.OnClickListener onClickRefreshListener) {
            // The context comes from the content view that the footer is attached to, so the
            // TextView matches that view's theme.
            Context context = footViewHolder.getContentView().getContext();
            TextView textView = new TextView(context);
            textView.setTextColor(Color.GRAY);
            textView.setPadding(0, dip2px(context, 16), 0, dip2px(context, 16));
            textView.setGravity(Gravity.CENTER);
            footViewHolder.addFootView(textView);
            this.footView = textView;
            this.onClickRefreshListener = onClickRefreshListener;
            // The footer starts in the idle state, so it can be tapped as soon as it is added.
            showNormal();
        }

        @Override
        public void showNormal() {
            footView.setText("点击加载更多");
            footView.setOnClickListener(onClickRefreshListener);
        }

        @Override
        public void showLoading() {
            footView.setText("正在加载中..");
            // Clearing the listener while loading keeps a second tap from starting a second load.
            footView.setOnClickListener(null);
        }

        @Override
        public void showFail(Exception e) {
            footView.setText("加载失败，点击重新加载");
            footView.setOnClickListener(onClickRefreshListener);
        }

        @Override
        public void showNomore() {
            footView.setText("已经加载完毕");
            // With no listener, taps on the finished footer do nothing.
            footView.setOnClickListener(null);
        }
    }

    /**
     * init must run first, because helper is null until then. The context field holds the
     * application context and is used only by tipFail. The show methods build their views from
     * helper.getContext().
     */
    private static class LoadViewHelper implements ILoadView {
        private Context context;
        private VaryViewHelper helper;
        private View.OnClickListener onClickRefreshListener;

        @Override
        public void init(View view, View.OnClickListener onClickRefreshListener) {
            // The application context is kept only for the Toast in tipFail.
            context = view.getContext().getApplicationContext();
            this.onClickRefreshListener = onClickRefreshListener;
            helper = new VaryViewHelper(view);
        }

        @Override
        public void restore() {
            helper.restoreView();
        }

        @Override
        public void showLoading() {
            // This local shadows the field, so the layout is inflated with the helper's context
            // instead of the application context.
            Context context = helper.getContext();
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            ProgressBar pb = new ProgressBar(context);
            ll.addView(pb);
            TextView textView = new TextView(context);
            textView.setText("加载中...");
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 12dp top margin spaces the label below the progress bar.
            LP.setMargins(0, dip2px(context, 12), 0, 0);
            ll.addView(textView, LP);
            // Each call builds a new layout; nothing is cached between state changes.
            helper.showLayout(ll);
        }

        @Override
        public void tipFail(Exception e) {
            // Only a short toast is shown; the current layout stays as it is.
            Toast.makeText(context, "网络加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showFail(Exception e) {
            Context context = helper.getContext();
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setText(R.string.network_load_failed);
            textView.setGravity(Gravity.CENTER);
            ll.addView(textView);
            Button btn = new Button(context);
            btn.setText(R.string.retry);
            // Retry calls the same listener that init received, so a retry takes the same path as
            // a refresh.
            btn.setOnClickListener(onClickRefreshListener);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LP.setMargins(0, dip2px(context, 12), 0, 0);
            ll.addView(btn, LP);
            helper.showLayout(ll);
        }

        @Override
        public void showEmpty() {
            Context context = helper.getContext();
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setText("暂无数据");
            textView.setGravity(Gravity.CENTER);
            ll.addView(textView);
            Button btn = new Button(context);
            btn.setText("重试");
            // The empty state also offers a retry through the same listener.
            btn.setOnClickListener(onClickRefreshListener);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LP.setMargins(0, dip2px(context, 12), 0, 0);
            ll.addView(btn, LP);
            helper.showLayout(ll);
        }
    }
}
