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

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean implements Serializable {
        private int sort;
        private String assemblyStyleUrl;
        private String assemblyStyleName;

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getAssemblyStyleUrl() {
            return assemblyStyleUrl;
        }

        public void setAssemblyStyleUrl(String assemblyStyleUrl) {
            this.assemblyStyleUrl = assemblyStyleUrl;
        }

        public String getAssemblyStyleName() {
            return assemblyStyleName;
        }

        public void setAssemblyStyleName(String assemblyStyleName) {
            this.assemblyStyleName = assemblyStyleName;
        }
    }
}
