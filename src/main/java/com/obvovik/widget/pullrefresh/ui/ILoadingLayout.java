package com.obvovik.widget.pullrefresh.ui;

/**
 * 加载视图
 */
public interface ILoadingLayout {
    /**
     * 视图状态
     */
    public enum State {
        // 默认
        NONE,
        // 重置
        RESET,
        // 下拉刷新
        PULL_TO_REFRESH,
        // 释放刷新
        RELEASE_TO_REFRESH,
        // 正在刷新
        REFRESHING,
        // 正在刷新
        @Deprecated
        LOADING,
        // 没有更多数据
        NO_MORE_DATA
    }

    /**
     * 设置状态
     */
    public void setState(State state);

    /**
     * 获取状态
     */
    public State getState();

    /**
     * 根据偏移量，动态显示
     *
     * @param offset 偏移量
     */
    public void onPull(float offset);

    /**
     * 获取视图大小
     */
    public int getContentSize();
}
