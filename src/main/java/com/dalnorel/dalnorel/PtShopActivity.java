/*
 * Shows a store screen with one tab and one swipeable page per goods category. A background thread
 * fetches the category list, and a main-thread Handler stores it in dataSourceList and calls
 * setTab, which builds each page's grid, adapter and listeners. The grid, adapter, footer and page
 * lists are parallel to dataSourceList, so index i in each refers to the same category. A per-grid
 * scroll listener fetches further goods into the model's own list, and the handler routes each
 * reply back by category index. The pager and tab host keep each other in step, and tapping a
 * goods cell opens its detail screen.
 */
package com.dalnorel.dalnorel;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnorel.adapter.PtGoodsListGridAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.Goods;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.model.ScrollerItemModel;
import com.dalnorel.net.ApiService;
import com.dalnorel.ui.GridViewWithHeaderAndFooterNoScroll;
import com.dalnorel.util.UIHelper;
import com.dalnorel.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PtShopActivity extends SmallLoadingActivity {
    private View ptHomeMain;

    /**
     * Message code for the first load's result; the handler closes the loading dialog only for
     * this code.
     */
    private final int initDataTag = 17;


    /**
     * Message code for a next-page result; such a message also carries the category index in arg2.
     */
    private final int loadMoreTag = 34;

    /**
     * Message code for a reload started from the error view's retry click; the handler treats it
     * like a first load but leaves the loading dialog alone.
     */
    private final int refreshDataTag = 293;

    /**
     * Expected page size of the more-goods request: a reply shorter than this marks the category
     * as having no further pages.
     */
    private final int pageSize = 20;

    /**
     * TabHost.setup needs this manager because each tab's content is given as an intent; the
     * visible pages come from the ViewPager.
     */
    private LocalActivityManager manager;


    /**
     * One inflated page per category, in dataSourceList order; PtShopAdapter serves these views.
     */
    private List<View> contentViewList;
    private ViewPager pager;
    private TabHost tabHost;

    private Handler handler;
    private AppContext app;

    private PtShopAdapter ptShopAdapter;
    /**
     * Categories from the home request; cleared and refilled on each successful load, and indexed
     * the same way as the lists built in setTab.
     */
    private ArrayList<ScrollerItemModel> dataSourceList;

    /**
     * Grids, adapters and load-more footers, each indexed like dataSourceList so the handler and
     * scroll listeners can look them up by category index.
     */
    private ArrayList<GridViewWithHeaderAndFooterNoScroll> goodsGridViewList;
    private ArrayList<PtGoodsListGridAdapter> goodsListGridAdapterList;
    private ArrayList<View> loadMoreFooterList;

    private LayoutInflater inflater;

    private View loadErrorView;
    private View loadErrorClickView;
    private View loadErrorLoadingView;
    
    /**
     * Set when a next-page request starts and cleared by the handler on any message; one flag
     * covers all tabs, so at most one next-page request runs at a time.
     */
    private boolean isLoading = false;
    
    /**
     * Read from the "now_index" extra with default 0, and used as both the first pager item and
     * the first tab.
     */
    private int nowIndex = 0;//当前切换到的tab
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.pt_shop_home);
        
        Intent intent = this.getIntent();
        this.nowIndex = intent.getIntExtra("now_index", 0);
        //tabs
        this.tabHost = (TabHost) super.findViewById(R.id.my_tabhost);
        pager = (ViewPager) this.findViewById(R.id.viewpager);

        manager = new LocalActivityManager(this, true);
        // The manager must receive the creation state before tabHost.setup uses it to start tab
        // content.
        manager.dispatchCreate(savedInstanceState);

        tabHost.setup(manager);
        // initView and initHandler must come before loadData, because the worker thread reads app
        // and posts to handler.
        initView();
        initHandler();
        loadData();
    }


    private void initHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any reply ends the pending request, which lets the scroll listener start the
                // next one.
                isLoading = false;
                if (msg.what == initDataTag || msg.what == refreshDataTag) {
                    // Only the first load opened the loading dialog; a retry shows its own spinner
                    // inside the error view instead.
                    if (msg.what == initDataTag) {
                        closeLoadingDialog();
                    }

                    // arg1 is 1 only on success; 0 for a general error and -2 for a login time-out
                    // both fall through to the error view.
                    if (msg.arg1 == 1) {
                        ArrayList<ScrollerItemModel> temp = (ArrayList<ScrollerItemModel>) msg.obj;
                        // The list is refilled in place, so anything holding a reference to
                        // dataSourceList sees the new categories.
                        dataSourceList.clear();
                        dataSourceList.addAll(temp);
                        successView();
                        setTab();
                    } else {
                        errorView();
                        UIHelper.showToast(PtShopActivity.this, "数据加载失败.");
                    }
                } else if (msg.what == loadMoreTag) {
                    // arg2 is the category index the scroll listener captured; it selects the
                    // model, grid and footer of that tab.
                    int position = msg.arg2;

                    ScrollerItemModel model = dataSourceList.get(position);
                    ArrayList<Goods> goodsList = model.getGoodsListArray();

                    GridViewWithHeaderAndFooterNoScroll gridView = goodsGridViewList.get(position);
                    View view = loadMoreFooterList.get(position);
                    int footViewCount = gridView.getFooterViewCount();

                    if (msg.arg1 == 1) {//加载成功

                        ArrayList<Goods> tempArray = (ArrayList<Goods>) msg.obj;

                        // An empty reply leaves pageNow unchanged, so the next request asks for
                        // the same page number again.
                        if(tempArray.size() > 0){
                            goodsList.addAll(tempArray);
                            model.setPageNow(model.getPageNow()+1);
                        }

                        // With pageSize 20, a reply of 12 goods ends paging for this category. A
                        // reply of exactly 20 keeps paging open, and a later empty reply then
                        // closes it.
                        if(tempArray.size() < pageSize){
                            model.setHasMore(false);
                        }else{
                            model.setHasMore(true);
                        }

                        //通知adapter数据更新
                        goodsListGridAdapterList.get(position).notifyDataSetChanged();
                        UiUtils.getGridViewSelfhetght(gridView, PtShopActivity.this);
                    } else {//加载错误

                        // On failure, pageNow and hasMore are left unchanged, so the next scroll
                        // to the bottom requests the same page again.
                        PtShopActivity.super.loadErrorDialog();
                    }

                }
            }
        };
    }

    /**
     * Sets app and creates dataSourceList before any load starts, and wires the retry control of
     * the error view.
     */
    private void initView() {
        this.app = (AppContext) getApplication();
        this.dataSourceList = new ArrayList<ScrollerItemModel>();

        loadErrorView = findViewById(R.id.vsh_load_error_view);
        loadErrorClickView = findViewById(R.id.load_error_click_view);
        loadErrorLoadingView = findViewById(R.id.load_error_loading_view);
        this.ptHomeMain = super.findViewById(R.id.pt_home_main);



        loadErrorClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the retry prompt for a spinner; errorView brings the prompt back if the
                // retry also fails.
                loadErrorClickView.setVisibility(View.GONE);
                loadErrorLoadingView.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        Message message = new Message();
                        // Tagged refreshDataTag so the handler does not try to close the loading
                        // dialog, which a retry never opened.
                        message.what = refreshDataTag;
                        try {
                            ArrayList<ScrollerItemModel> dataList = ApiService.getPtHome(app);
                            message.arg1 = 1;
                            message.obj = dataList;
                        } catch (Exception e) {
                            e.printStackTrace();
                            message.arg1 = 0;
                        } finally {
                            handler.sendMessage(message);
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Shows the error panel with its retry prompt and hides the main content, also hiding the
     * spinner a retry may have left visible.
     */
    private void errorView(){
        loadErrorView.setVisibility(View.VISIBLE);
        loadErrorClickView.setVisibility(View.VISIBLE);

        loadErrorLoadingView.setVisibility(View.GONE);
        ptHomeMain.setVisibility(View.GONE);
    }


    /**
     * Hides the error panel and reveals the main content just before setTab fills it.
     */
    private void successView(){
        loadErrorView.setVisibility(View.GONE);
        ptHomeMain.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the loading dialog, then fetches the home data off the main thread. The finally block
     * posts exactly one initDataTag message whatever happens, so the handler can close the dialog.
     */
    private void loadData() {
        super.showLoadingDialog();
        new Thread() {
            public void run() {
                Message message = new Message();
                message.what = initDataTag;
                try {
                    ArrayList<ScrollerItemModel> dataList = ApiService.getPtHome(app);
                    message.obj = dataList;
                    message.arg1 = 1;
                } catch (LoginTimeOutException e) {

                    e.printStackTrace();
                    // LoginTimeOutException is caught before the general Exception so that it gets
                    // its own code.
                    message.arg1 = -2;
                } catch (Exception e){
                    e.printStackTrace();
                    message.arg1 = 0;
                }finally {
                    handler.sendMessage(message);
                }

            }

        }.start();
    }

    /**
     * Bound to one category index when setTab builds that category's grid. On a tap, the grid
     * position picks the goods entry within that category, and its id is passed to
     * PtGoodsInfoActivity as "goods_id".
     */
    class PtOnItemClickListener implements AdapterView.OnItemClickListener {
        int positionAll;

        public PtOnItemClickListener(int position) {
            this.positionAll = position;
        }


        /**
         * position:当前item在整个GridView中的位置。
         * id: 当前item的行id.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //点击每一个item之后的处理

            ScrollerItemModel model = dataSourceList.get(positionAll);
            ArrayList<Goods> goodsList = model.getGoodsListArray();

            Intent intent = new Intent(PtShopActivity.this, PtGoodsInfoActivity.class);
            intent.putExtra("goods_id", goodsList.get(position).getId());

            startActivity(intent);
        }
    }


    /**
     * Builds one tab and one page per category in dataSourceList order, fills the parallel lists,
     * and then links the pager and tab host to each other. The handler calls it after each
     * successful load.
     */
    private void setTab() {
        // Every tab gets the same placeholder activity as content; a tab's real page is the pager
        // view at the same index.
        Intent intent = new Intent(this, EmptyActivity.class);


        this.contentViewList = new ArrayList<View>();
        this.goodsListGridAdapterList = new ArrayList<PtGoodsListGridAdapter>();
        this.goodsGridViewList = new ArrayList<GridViewWithHeaderAndFooterNoScroll>();
        this.loadMoreFooterList = new ArrayList<View>();

        inflater = this.getLayoutInflater();



        // Screen width is measured once and given to every grid adapter.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）

        for (int i = 0; i < dataSourceList.size(); i++) {
            ScrollerItemModel model = dataSourceList.get(i);
            GoodsCate cate = model.getGoodsCate();

            // Tab tags take the form "tab_" + category id; onTabChanged rebuilds this string to
            // find a tab's index.
            TabHost.TabSpec spec1 = tabHost.newTabSpec("tab_" + cate.getCateId());
            RelativeLayout rl = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
            TextView tv = (TextView) rl.findViewById(R.id.tab_title);
            tv.setText(cate.getCateName());

            spec1.setIndicator(rl);
            spec1.setContent(intent);
            tabHost.addTab(spec1);


            View ptGoodsView = inflater.inflate(R.layout.pt_goods_list_grid, null);



            GridViewWithHeaderAndFooterNoScroll goodsListGridView = (GridViewWithHeaderAndFooterNoScroll) ptGoodsView.findViewById(R.id.goods_list_grid_view);
            //第一个分类显示1列，其余显示2列
            if(i == 0){
                goodsListGridView.setNumColumns(1);
            }else{
                goodsListGridView.setNumColumns(2);
            }

            this.goodsGridViewList.add(goodsListGridView);



            View emptyView = ptGoodsView.findViewById(R.id.goods_list_empty_goods);
            ArrayList<Goods> goodsListArray = model.getGoodsListArray();
            // The empty view reflects only the goods present when the page is built.
            if(goodsListArray.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }




            // The adapter is given the model's own goods list, so goods the handler appends show
            // up once notifyDataSetChanged is called.
            PtGoodsListGridAdapter gridAdapter = new PtGoodsListGridAdapter(this, model.getGoodsListArray(), app.getImagePath(), width);
            goodsListGridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();

            this.goodsListGridAdapterList.add(gridAdapter);


            //把每一个pager加入到里面
            this.contentViewList.add(ptGoodsView);

            //加入通用底部对象
            View loadMoreFooter = View.inflate(this, R.layout.load_more_footer, null);
            this.loadMoreFooterList.add(loadMoreFooter);

            //给商品列表注册滚动事件
            PtGoodsListScrollListener myOnScrollListener = new PtGoodsListScrollListener(i);
            // Each listener keeps its category index, which the shared handler uses to route the
            // reply back to this grid.
            goodsListGridView.setOnScrollListener(myOnScrollListener);

            //给商品列表注册点击事件
            PtOnItemClickListener ptOnItemClickListener = new PtOnItemClickListener(i);
            goodsListGridView.setOnItemClickListener(ptOnItemClickListener);

        }


        ptShopAdapter = new PtShopAdapter(this.contentViewList);
        pager.setAdapter(ptShopAdapter);
        ptShopAdapter.notifyDataSetChanged();

        // nowIndex is applied to both the pager and the tab host so that both start on the same
        // category.
        pager.setCurrentItem(this.nowIndex);//设置初始显示项

        tabHost.setCurrentTab(this.nowIndex);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            //PageScrolled页卡滑动时
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            //PageSelected页卡被选中时
            public void onPageSelected(int i) {
                // Moves the tab strip to match a swipe; the resulting tab change runs
                // onTabChanged, which sets the pager to the page it is already on.
                tabHost.setCurrentTab(i);
                ptShopAdapter.notifyDataSetChanged();
                goodsListGridAdapterList.get(i).notifyDataSetChanged();
            }

            @Override
            //PageScrollStateChanged页卡状态变化时
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Searches for the category whose tag matches the selected tab and moves the pager
                // to that index.
                for (int i = 0; i < dataSourceList.size(); i++) {
                    ScrollerItemModel model = dataSourceList.get(i);
                    GoodsCate cate = model.getGoodsCate();
                    String tempId = "tab_" + cate.getCateId();
                    if (tempId.equals(tabId)) {
                        pager.setCurrentItem(i);
                        ptShopAdapter.notifyDataSetChanged();
                        goodsListGridAdapterList.get(i).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Serves the prebuilt page views. instantiateItem attaches the stored view and destroyItem
     * detaches it, so a page keeps its grid and adapter while it is off screen. saveState returns
     * null, so the pager keeps no state of its own.
     */
    private class PtShopAdapter extends PagerAdapter {
        private List<View> list;

        private PtShopAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its view, which instantiateItem returns as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = list.get(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

    }


    /**
     * 给商品列表注册滚动事件
     */
    private final class PtGoodsListScrollListener implements AbsListView.OnScrollListener {
        /**
         * Category index this listener was created for, sent as arg2 with the reply.
         */
        int position;

        public PtGoodsListScrollListener(int position) {
            this.position = position;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 根据是否已滚到底部并且不是在加载中来判断是否需要加载更多数据
            ScrollerItemModel model = dataSourceList.get(position);
            ArrayList<Goods> goodsList = model.getGoodsListArray();

            // Starts a load only when the last item is visible, no request is pending and the
            // category already has goods. A category that started empty therefore never pages.
            if (totalItemCount == firstVisibleItem + visibleItemCount && !isLoading && goodsList.size() > 0) {
                //判断是否还有更多，没有则不加载
                if (!model.isHasMore()) {
                    return;
                }
                // Set on the main thread before the worker starts, so onScroll calls during the
                // request return early.
                isLoading = true;


                GridViewWithHeaderAndFooterNoScroll gridView = goodsGridViewList.get(position);
                View footerView = loadMoreFooterList.get(position);
                int footViewCount = gridView.getFooterViewCount();

                // Copied into finals for the worker thread; pageNow advances only in the handler,
                // after goods arrive.
                final int pageNow = model.getPageNow();
                final String cateId = model.getGoodsCate().getCateId();


                new Thread() {
                    public void run() {
                        Message message = new Message();
                        message.what = loadMoreTag;
                        message.arg2 = position;

                        try {
                            ArrayList<Goods> dataList = ApiService.getPtMoreGoods(app, cateId, pageNow);
                            message.arg1 = 1;
                            message.obj = dataList;
                        } catch (Exception e) {
                            message.arg1 = 0;
                            e.printStackTrace();
                        } finally {
                            handler.sendMessage(message);
                        }
                    }
                }.start();

            }


        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

    }


    /**
     * Makes the base activity's back action behave like the system back key.
     */
    @Override
    public void navBack(View view) {
        this.onBackPressed();

    }
}
