// Stand-in for the MVC list helper library's ILoadViewFactory, which no registry serves:
// only the members that com.velnorel.car.MyLoadViewFactory implements or calls.
package com.shizhefei.mvc;

import android.view.View;

public interface ILoadViewFactory {

    ILoadMoreView madeLoadMoreView();

    ILoadView madeLoadView();

    /** The list footer's states. */
    interface ILoadMoreView {
        void init(FootViewAdder footViewHolder, View.OnClickListener onClickRefreshListener);

        void showNormal();

        void showNomore();

        void showLoading();

        void showFail(Exception e);
    }

    /** Lets a footer add its view below the list. */
    interface FootViewAdder {
        View addFootView(View view);

        View getContentView();
    }

    /** The full-page load states. */
    interface ILoadView {
        void init(View switchView, View.OnClickListener onClickRefreshListener);

        void showLoading();

        void showFail(Exception e);

        void showEmpty();

        void tipFail(Exception e);

        void restore();
    }
}
