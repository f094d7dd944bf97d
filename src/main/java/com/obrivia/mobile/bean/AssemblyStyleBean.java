/*
 * Holds one page of component styles as a records list; each record has a sort value, an image URL
 * and a name, all read through getters only.
 */
package com.obrivia.mobile.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 组件样式分页
 */
public class AssemblyStyleBean implements Serializable {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * Serializable, like the page, so records can travel in an Intent or Bundle.
     */
    public static class RecordsBean implements Serializable {
        private int sort;
        private String assemblyStyleUrl;
        private String assemblyStyleName;

        public int getSort() {
            return sort;
        }

        public String getAssemblyStyleUrl() {
            return assemblyStyleUrl;
        }

        public String getAssemblyStyleName() {
            return assemblyStyleName;
        }
    }
}
