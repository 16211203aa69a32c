package com.prilevio.prilevio;

import static com.prilevio.prilevio.ServerTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.search.view.SearchResultActivity;
import com.prilevio.prilevio.trends.view.MyTrendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The paging cursor each list screen sends when the user loads more at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class PagingRulesTest extends RecordingServerTestBase {

    /** A list page: three items down to actiontime 100 first, then two items older than the cursor. */
    private static String newsPage(Map<String, String> p, int type) {
        long cursor = Long.parseLong(p.get("startPosition"));
        long[] times = cursor == 0 ? new long[]{300, 200, 100} : new long[]{cursor - 10, cursor - 20};
        StringBuilder sb = new StringBuilder("{\"code\":0,\"data\":[");
        for (long t : times) {
            sb.append(t == times[0] ? "" : ",").append("{\"id\":\"n").append(t).append("\",\"type\":").append(type)
                    .append(",\"title\":\"第").append(t).append("条\",\"actiontime\":").append(t).append('}');
        }
        return sb.append("]}").toString();
    }

    /** The paged list on screen: a shown RecyclerView whose adapter has a footer. */
    private static RecyclerView pagedList(View root) {
        if (root instanceof RecyclerView && root.isShown()
                && ((RecyclerView) root).getAdapter() instanceof RecyclerWithHFAdapter
                && ((RecyclerWithHFAdapter<?>) ((RecyclerView) root).getAdapter()).hasFooter()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = pagedList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The data of the paged list, once it holds that many items. */
    private static List<?> listOnScreen(Activity activity, int size) {
        List<?>[] list = new List<?>[1];
        assertTrue("list of " + size, waitUntil(() -> {
            RecyclerView view = pagedList(activity.getWindow().getDecorView());
            list[0] = view == null ? null : ((RecyclerWithHFAdapter<?>) view.getAdapter()).getList();
            return list[0] != null && list[0].size() == size;
        }));
        return list[0];
    }

    /** Scrolls the paged list to its end and taps the footer there. */
    private static View tapFooter(Activity activity) {
        RecyclerView view = pagedList(activity.getWindow().getDecorView());
        int last = view.getAdapter().getItemCount() - 1;
        view.scrollToPosition(last);
        waitUntil(() -> view.findViewHolderForAdapterPosition(last) != null);
        View footer = view.findViewHolderForAdapterPosition(last).itemView;
        footer.performClick();
        return footer;
    }

    /** Taps the footer and checks the next page was asked from the last item's actiontime. */
    private void loadMoreSendsLastActiontime(Activity activity, String path) {
        listOnScreen(activity, 3);
        tapFooter(activity);
        List<?> list = listOnScreen(activity, 5);
        assertEquals("100", requestsTo(path).get(1).params.get("startPosition"));
        assertEquals(80, ((NewsBean) list.get(4)).getActiontime());
    }

    @Test
    public void newsTabLoadsMoreFromLastActiontime() {
        answers.put("/api/recommend/list", p -> newsPage(p, 1));
        loadMoreSendsLastActiontime(Robolectric.buildActivity(MainActivity.class).setup().get(), "/api/recommend/list");
    }

    @Test
    public void searchResultsLoadMoreFromLastActiontime() {
        answers.put("/api/search/list", p -> newsPage(p, 1));
        Intent intent = new Intent().putExtra(SearchResultActivity.SEARCH_WORD, "车");
        loadMoreSendsLastActiontime(Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get(), "/api/search/list");
    }

    @Test
    public void myTrendsAskNothingPastTheLastPage() {
        String path = "/api/trends/self/page";
        answers.put(path, p -> "{\"code\":0,\"data\":{\"list\":[{\"id\":3,\"content\":\"三\"},{\"id\":2,\"content\":\"二\"}]"
                + ",\"pageNum\":1,\"pages\":1}}");
        MyTrendsActivity activity = Robolectric.buildActivity(MyTrendsActivity.class).setup().get();
        listOnScreen(activity, 2);

        // Past the last page nothing more is asked and the footer stops loading.
        View footer = tapFooter(activity);
        assertTrue(waitUntil(() -> footer.findViewById(R.id.ll_loading).getVisibility() == View.GONE));
        assertEquals(1, requestsTo(path).size());
        listOnScreen(activity, 2);
    }
}
