/*
 * Shows a paged list of comments for one object. initFragment must set object_type and object_id
 * before onActivityCreated sends the first request, or that request goes out with null and 0. Each
 * request asks /api/comment/list for the current page. whenAsyncTaskFinished appends the returned
 * cards to the shared comments list, advances page, and creates or refreshes the adapter. A tap on
 * tvMore or a footer refresh asks for the next page. A page shorter than page_size, or an empty
 * one, turns tvMore into a non-clickable no-more notice.
 */
package com.pelmelio.sylvanas.item.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.ui.PullToRefreshView;
import com.pelmelio.sylvanas.item.adapter.CommentListAdapter;
import com.pelmelio.sylvanas.item.form.comment.Comment;
import com.pelmelio.sylvanas.item.form.comment.CommentList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListFragment extends Fragment implements WhenAsyncTaskFinishedNextSprint,
        PullToRefreshView.OnFooterRefreshListener{

    public View rootView;
    LinearLayout llCommentRoot;
    ListView lvComment;
    TextView tvEmpty;
    TextView tvMore;
    /**
     * order, page and page_size are sent with every request. page starts at 1 and rises only after
     * a successful non-empty reply, so a failed request leaves the same page to be asked for
     * again.
     */
    private int order = 0;
    private int page = 1;
    private int page_size = 15;
    CommentListAdapter commentAdapter;
    /**
     * The adapter's backing list. Pages are appended in place, so the adapter built for the first
     * page sees every later page.
     */
    List<Comment> comments = new ArrayList<>();
    private String object_type;
    private int object_id;

    boolean firstLoading = true;

    private static final String TAG = CommentListFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvMore.setOnClickListener(new TvMoreOnclickListener());
        queryCommentList();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is inflated once and returned again if the view is recreated, so the same
        // child views stay in use.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.comment_list_fragment, null);
            llCommentRoot = (LinearLayout) rootView.findViewById(R.id.llCommentRoot);
            lvComment = (ListView) rootView.findViewById(R.id.lvComment);
            tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
            tvMore = (TextView)rootView.findViewById(R.id.tvMore);
         }

        // The ListView shows tvEmpty whenever its adapter is missing or empty, which includes the
        // time before the first reply.
        lvComment.setEmptyView(tvEmpty);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, both under this class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Loads the next page, the same way a tap on tvMore does.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        queryCommentList();
    }

    @Override
    public void whenAsyncTaskFinished(Object obj, String url) {
        // Ignores other URLs and null results. A code other than "0" leaves page, the list and
        // tvMore unchanged.
        if (url.equals("/api/comment/list") && obj!=null) {
            final CommentList commentList = (CommentList) obj;
            if (commentList.getCode().equals("0")){


                if (commentList.getData()!=null && commentList.getData().getCards()!=null
                        && commentList.getData().getCards().size() > 0){

                    tvMore.setVisibility(View.VISIBLE);

                    // Advanced before the size check below, so after page 1 arrives, the next
                    // request asks for page 2.
                    page++;

                    comments.addAll(commentList.getData().getCards());
                    if (commentAdapter == null){
                        commentAdapter = new CommentListAdapter(comments,getActivity());
                        lvComment.setAdapter(commentAdapter);
                    }
                    else {
                        commentAdapter.notifyDataSetChanged();
                    }

                    // A short page is taken to be the last one. With page_size 15, a reply of 9
                    // cards is appended and then the no-more notice is shown.
                    if (commentList.getData().getCards().size()<page_size){
                        tvMore.setText(getResources().getString(R.string.notice_comment_no_more));
                        // With clicks disabled, a tap on tvMore no longer requests pages.
                        tvMore.setClickable(false);
                    }

                }
                else{
                    tvMore.setText(getResources().getString(R.string.notice_comment_no_more));
                    tvMore.setClickable(false);
                }

            }
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the list's space in the layout while it is hidden.
     */
    public void changeViewsVisibility(boolean show){
        if (show){
            llCommentRoot.setVisibility(View.VISIBLE);
        }
        else {
            llCommentRoot.setVisibility(View.INVISIBLE);
        }
    }

    public void initFragment(String object_type,int object_id){
        this.object_type = object_type;
        this.object_id = object_id;

    }

    /**
     * Each call sends the current page number, which changes only when a successful non-empty
     * reply is handled.
     */
    public void queryCommentList(){
        Map requestMap = new HashMap();
        requestMap.put("object_type", object_type);
        requestMap.put("object_id", object_id);
        requestMap.put("order", order);
        requestMap.put("page", page);
        requestMap.put("page_size", page_size);

        CommonAsyncHttpGetTaskNextSprint commAsyncTask = new CommonAsyncHttpGetTaskNextSprint(requestMap,
                CommentListFragment.this,
                "/api/comment/list",
                getActivity(),
                CommentList.class);
        commAsyncTask.execute();
    }

    private class TvMoreOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            queryCommentList();
        }
    }
}
