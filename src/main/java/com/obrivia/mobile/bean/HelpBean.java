/*
 * Holds one page of help articles, each with a title and an info text.
 */
package com.obrivia.mobile.bean;

import java.util.List;

/**
 * 帮助中心分页
 */
public class HelpBean {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * HorizontalScrollMenu turns each record's title into a tab label.
     */
    public static class RecordsBean {
        private String title;
        private String info;

        public String getTitle() {
            return title;
        }

        public String getInfo() {
            return info;
        }
    }
}
