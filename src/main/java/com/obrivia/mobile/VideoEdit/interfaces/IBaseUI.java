/*
 * Contract for UI classes that split view setup from data loading.
 */
package com.obrivia.mobile.VideoEdit.interfaces;

public interface IBaseUI {
    /**
     * 界面初始化
     */
    void initUI();

    /**
     * 初始化数据
     */
    void loadData();
}
