/*
 * Fetches topic overview pages by passing the cursor, the limit and the callback unchanged to the
 * shared TopicNetManager instance, which reports the result through that callback.
 */
package com.prilevio.prilevio.topic.model;

import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.manager.net.TopicNetManager;
import com.prilevio.prilevio.topic.contract.TopicContract;

import java.util.List;

public class TopicModel implements TopicContract.Model {

    @Override
    public void getTopicList(long actionTime, int limit, HttpResponseCallback<List<NewsBean>> callback) {
        TopicNetManager.getInstance().getTopicList(actionTime, limit,callback);
    }
}
