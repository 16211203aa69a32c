package com.prilevio.prilevio.trends.bean;

import com.prilevio.prilevio.common.bean.BaseBean;

import java.util.List;

/**
 * One page of posts, with its page number and the page count.
 */
public class TrendsListBean extends BaseBean {

    private List<TrendsBean> list;
    private int pageNum;
    private int pages;

    public List<TrendsBean> getList() {
        return list;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }
}
