/*
 * Shows the same tabbed store layout, but its pager builds each page's grid on demand instead of
 * keeping prebuilt views. A background thread loads the category list, and a main-thread Handler
 * refills dataSourceList and calls setTab, which adds one tab per category. PtShopAdapter reads
 * dataSourceList directly for its page count and for the goods of each page. The pager and tab
 * host move each other through their change listeners.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnorel.adapter.GoodsListGridAdapter;
import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.model.GoodsCate;
import com.dalnorel.model.ScrollerItemModel;
import com.dalnorel.net.ApiService;
import com.dalnorel.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class PtShopActivityError extends SmallLoadingActivity {
    private View ptHomeMain;

    /**
     * Message code of the first load; the handler here decides on arg1 alone and does not read
     * this code.
     */
    private final int initDataTag = 17;


    private final int loadMoreTag = 34;

    /**
     * Tag on retry messages; the handler here treats a retry reply the same as a first load.
     */
    private final int refreshDataTag = 293;


    private LocalActivityManager manager;


    private List<View> viewList;
    private ViewPager pager;
    private TabHost tabHost;

    private Handler handler;
    private AppContext app;

    private PtShopAdapter ptShopAdapter;
    private ArrayList<ScrollerItemModel> dataSourceList;


    private View loadErrorView;
    private View loadErrorClickView;
    private View loadErrorLoadingView;
    
    private boolean isLoading = false;
    
    /**
     * Read from the "now_index" extra with default 0, and used for both the first pager item and
     * the first tab.
     */
    private int nowIndex = 0;//当前切换到的tab
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.pt_shop_home);
        
        Intent intent = this.getIntent();
        this.nowIndex = intent.getIntExtra("now_index", 0);


        tabHost = (TabHost) super.findViewById(R.id.my_tabhost);
        pager = (ViewPager) this.findViewById(R.id.viewpager);


        manager = new LocalActivityManager(this, true);
        // The manager must receive the creation state before tabHost.setup uses it to start tab
        // content.
        manager.dispatchCreate(savedInstanceState);

        tabHost.setup(manager);
        // initView and initHandler come before loadData, because the worker thread reads app and
        // posts to handler.
        initView();
        initHandler();
        loadData();
    }


    private void initHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only arg1 == 1 counts as success; 0, and -2 for a login time-out, both go to the
                // error view.
                if (msg.arg1 == 1) {
                    isLoading = false;
                    ArrayList<ScrollerItemModel> temp = (ArrayList<ScrollerItemModel>) msg.obj;
                    // Closed on both paths, including after a retry that never opened the dialog.
                    closeLoadingDialog();
                    dataSourceList.clear();
                    dataSourceList.addAll(temp);
                    successView();
                    setTab();
                } else {
                    closeLoadingDialog();
                    errorView();
                    UIHelper.showToast(PtShopActivityError.this, "数据加载失败.");
                }
            }
        };
    }

    /**
     * Sets app and creates dataSourceList before any load, and wires the retry control of the
     * error view.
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
                // Swaps the retry prompt for a spinner until the handler shows either the content
                // or the error view again.
                loadErrorClickView.setVisibility(View.GONE);
                loadErrorLoadingView.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        Message message = new Message();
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

    private void errorView(){
        loadErrorView.setVisibility(View.VISIBLE);
        loadErrorClickView.setVisibility(View.VISIBLE);

        loadErrorLoadingView.setVisibility(View.GONE);
        ptHomeMain.setVisibility(View.GONE);
    }


    private void successView(){
        loadErrorView.setVisibility(View.GONE);
        ptHomeMain.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the loading dialog and posts exactly one message from the finally block; no what code
     * is set, which this handler does not need.
     */
    private void loadData() {
        super.showLoadingDialog();
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    ArrayList<ScrollerItemModel> dataList = ApiService.getPtHome(app);
                    message.obj = dataList;
                    message.arg1 = 1;
                } catch (LoginTimeOutException e) {

                    e.printStackTrace();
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
     * Adds one tab per category, tagged "tab_" + category id, each with the same placeholder
     * EmptyActivity as content. The pages themselves come from PtShopAdapter.
     */
    private void setTab() {
        Intent intent = new Intent(this, EmptyActivity.class);

        this.viewList = new ArrayList<View>();


        for (int i = 0; i < dataSourceList.size(); i++) {
            ScrollerItemModel model = dataSourceList.get(i);
            GoodsCate cate = model.getGoodsCate();
            TabHost.TabSpec spec1 = tabHost.newTabSpec("tab_" + cate.getCateId());
            RelativeLayout rl = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.tg_account_tab_widget, null);
            TextView tv = (TextView) rl.findViewById(R.id.tab_title);
            tv.setText(cate.getCateName());

            spec1.setIndicator(rl);
            spec1.setContent(intent);
            tabHost.addTab(spec1);
        }




        // The adapter has no list of its own; its count and page contents come from
        // dataSourceList.
        ptShopAdapter = new PtShopAdapter();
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
                // Moves the tab strip to match a swipe, which triggers onTabChanged and sets the
                // pager to the same index.
                tabHost.setCurrentTab(i);
                ptShopAdapter.notifyDataSetChanged();
                System.out.println("切换到：：" + i);
            }

            @Override
            //PageScrollStateChanged页卡状态变化时
            public void onPageScrollStateChanged(int i) {

            }
        });




        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                System.out.println("======tabId:::" + tabId);
                // Searches for the category whose tag matches the selected tab and moves the pager
                // to that index.
                for (int i = 0; i < dataSourceList.size(); i++) {
                    ScrollerItemModel model = dataSourceList.get(i);
                    GoodsCate cate = model.getGoodsCate();
                    String tempId = "tab_" + cate.getCateId();
                    if (tempId.equals(tabId)) {
                        pager.setCurrentItem(i);
                        ptShopAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * getCount follows dataSourceList. instantiateItem inflates a new page and a new
     * GoodsListGridAdapter whenever the pager needs that page, so a page dropped by destroyItem is
     * rebuilt from the model when it returns.
     */
    private class PtShopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataSourceList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = View.inflate(PtShopActivityError.this, R.layout.pt_goods_list, null);
            GridView goodsListGridView = (GridView) view.findViewById(R.id.goods_list_grid_view);


            // Screen width is measured again for each page built and passed to that page's
            // adapter.
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;  // 屏幕宽度（像素）

            ScrollerItemModel model = dataSourceList.get(position);
            System.out.println("长度是" + model.getGoodsListArray().size());
            System.out.println("当前的position是" + position);
            // The adapter wraps the model's own goods list for this position.
            GoodsListGridAdapter gridAdapter = new GoodsListGridAdapter(PtShopActivityError.this, model.getGoodsListArray(), app.getImagePath(), width);
            goodsListGridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();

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


    @Override
    public void navBack(View view) {
        this.onBackPressed();
    }

}
