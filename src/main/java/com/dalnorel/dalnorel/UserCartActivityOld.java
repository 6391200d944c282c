/*
 * Shows the shopping cart kept in the local CartGoodsDao store in two modes: a normal mode with
 * checkboxes, a running price and weight total and a submit button, and an edit mode with quantity
 * steppers, delete and move-to-collection. Both adapters draw rows from the shared goodsList, and
 * each keeps its own map from row position to checked state. nowModel decides which map
 * getSelectedGoodsList reads, so it decides the selection that the totals and the actions use.
 * onCreate must build the views and lists before the listeners and handlers are attached. Each
 * onResume reloads the list, returns to normal mode and starts a background stock check that
 * reports back through checkNumHandler.
 */
package com.dalnorel.dalnorel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorel.app.AppContext;
import com.dalnorel.app.LoginTimeOutException;
import com.dalnorel.app.R;
import com.dalnorel.im.CartGoodsDao;
import com.dalnorel.model.Goods;
import com.dalnorel.net.GoodsService;
import com.dalnorel.net.UserService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 用户购物车，包括普通模式和编辑模式
 */
public class UserCartActivityOld extends SmallLoadingActivity {
	/**
	 * The two mode values compared against nowModel; nowModel is only ever assigned one of them,
	 * so the mode branches below always take one path.
	 */
	private static int NORMAL_MODEL = 1;
	private static int EDIT_MODEL = 2;

	/**
	 * Chooses which adapter's selection map getSelectedGoodsList reads and which branch the
	 * select-all box updates.
	 */
	private int nowModel = NORMAL_MODEL;// 默认为普通模式
	private View mainView;// 主要的Layout视图
	private Button emptyCartGoShopping;// 空购物车-去购物
	private Button emptyCartGoCollect;// 空购物车-我的收藏
	private ListView listView;
	private ListView editListView;
	/**
	 * Row data shared by both adapters; positions in it are the keys of both selection maps, so
	 * reloading it changes which goods each key refers to.
	 */
	private ArrayList<Goods> goodsList;// 数据源
	private CartAdapter adapter;
	/**
	 * Filled by the worker thread in checkGoodsNumber and read by checkNumHandler to compare stock
	 * counts with cart quantities.
	 */
	private ArrayList<Goods> checkGoodsList;// 从服务器上返回的商场里面的商品
	private Button toEditModelButton;// 切换为编辑模式的按钮
	private Button toNormalModelButton;// 切换为普通模式的按钮
	private EditCartAdapter editAdapter;
	private Button submitButton;// 结算按钮
	private Button delButton;// 编辑模式的删除按钮
	private Button removeToFavorite;// 编辑模式的移到收藏夹按钮
	private CheckBox selectAllCheckBox;// 全选checkbox
	private LinearLayout cartSumInfo;// 结算信息显示
	private TextView selectedGoodsTotalPrice;// 被选中的商品的总价格
	private TextView selectedGoodsTotalWeight;// 被选中的商品的总重量
	/**
	 * modelChange copies these flags onto the single selectAllCheckBox, so the box shows each
	 * mode's own select-all state when the mode switches.
	 */
	private boolean isCheckedAllNormal = false;// 普通模式下的全选按钮默认是否被选中，即与普通模式的全选按钮有关联
	private boolean isCheckedAllEdit = false;// 编辑模式下的全选按钮默认是否被选中，即与编辑模式的全选按钮有关联

	/**
	 * Receives arg1 codes from the move-to-collection worker: 1 success, 0 failure, 2 login
	 * timeout.
	 */
	private Handler moveToCollectHandler;
	private Handler checkNumHandler;

	/**
	 * 更新被选中的商品的数量以及总额等
	 */
	public void updateTotal() {
		// Accumulates in float. For example, two selected goods at shop price 12.5 with number 2
		// and weight "0.3" give a price of 25.0 and a weight of about 0.6000000238.
		// Float.parseFloat throws if a weight string is not numeric.
		float tempTotalPrice = 0;
		float tempTotalWeight = 0;
		ArrayList<Goods> selectedGoodsList = getSelectedGoodsList();
		for (int i = 0; i < selectedGoodsList.size(); i++) {
			Goods tempGoods = selectedGoodsList.get(i);
			int tempNumber = tempGoods.getNumber();
			tempTotalPrice += tempGoods.getShopPrice() * tempNumber;
			tempTotalWeight += Float.parseFloat(tempGoods.getWeight())
					* tempNumber;
		}
		// new BigDecimal(double) keeps the exact binary value, and setScale(1, ROUND_HALF_UP) then
		// rounds it to one decimal, so 0.6000000238 is shown as "0.6kg" instead of a long
		// fraction.
		BigDecimal totalPriceBigDecimal = new BigDecimal(tempTotalPrice);
		BigDecimal totalWeightBigDecimal = new BigDecimal(tempTotalWeight);
		selectedGoodsTotalWeight.setText(totalWeightBigDecimal.setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue()
				+ "kg");
		selectedGoodsTotalPrice.setText("￥"
				+ totalPriceBigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
						.floatValue());
	}

	/**
	 * 得到被选中的商品List
	 * 
	 * @return
	 */
	public ArrayList<Goods> getSelectedGoodsList() {
		// Keys in the map are positions in goodsList. The result follows the map's iteration
		// order, not necessarily the list order.
		ArrayList<Goods> selectedList = new ArrayList<Goods>();
		HashMap<Integer, Boolean> selectedMap = null;
		if (nowModel == NORMAL_MODEL) {
			selectedMap = adapter.getSelectedMap();
		} else if (nowModel == EDIT_MODEL) {
			selectedMap = editAdapter.getSelectedMap();
		}

		// selectedMap is never null here, because nowModel only holds NORMAL_MODEL or EDIT_MODEL.
		Set<Integer> keySet = selectedMap.keySet();
		Iterator<Integer> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			Integer i = iterator.next();
			Boolean isSelected = selectedMap.get(i);
			if (isSelected) {
				// Each key must still index goodsList. The adapters rebuild their maps in getView
				// whenever the map size differs from the list size.
				Goods tempGoods = goodsList.get(i);
				selectedList.add(tempGoods);
			}
		}
		return selectedList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run first: the listeners and handlers use the views and the lists it
		// creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_old);
		initView();
		initListener();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing true resets the screen to normal mode on every resume. The stock check then runs
		// over the freshly loaded goodsList.
		initData(true);
		checkGoodsNumber();
	}

	/**
	 * Joins the cart ids with commas and no trailing comma; for example, ids 3, 7 and 9 become
	 * "3,7,9". An empty cart skips the request entirely, so no handler message is sent.
	 */
	private void checkGoodsNumber() {
		StringBuffer ids = new StringBuffer("");
		int size = goodsList.size();
		for (int i = 0; i < size; i++) {
			Goods tempGoods = goodsList.get(i);
			if (i != size - 1) {
				ids.append(tempGoods.getId() + ",");
			} else {
				ids.append(tempGoods.getId());
			}
		}
		if (size != 0) {
			// The network call runs off the UI thread. The finally block always posts a message,
			// with arg1 1 on success or 0 on any exception, so the handler runs either way.
			Thread t = new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Clearing before addAll leaves only the latest response in the list the
						// handler compares against.
						checkGoodsList.clear();
						checkGoodsList.addAll(GoodsService.checkCartGoods(
								UserCartActivityOld.this, ids.toString()));
						msg.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = 0;
					} finally {
						checkNumHandler.sendMessage(msg);
					}
				}
			};
			t.start();
		}

	}

	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs where views can be
		// touched. It closes the loading dialog first, whatever the outcome.
		moveToCollectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UserCartActivityOld.super.closeLoadingDialog();
				if (1 == msg.arg1) {
					UserCartActivityOld.super.showToast("移植到收藏夹成功");
				} else if (msg.arg1 == 0) {
					UserCartActivityOld.super.loadErrorDialog();
				} else if (2 == msg.arg1) {
					UserCartActivityOld.super.showToast("登录超时");
				}
			}
		};
		// If the request failed, or the server returned a different number of goods than the cart
		// holds, it shows the error dialog, hides the main view and marks nothing. Otherwise each
		// cart item is matched to the server item with the same id.
		checkNumHandler = new Handler() {
			public void handleMessage(Message msg) {
				int size = goodsList.size();
				int checkSize = checkGoodsList.size();
				if (msg.arg1 != 1 || size != checkSize) {
					UserCartActivityOld.super.loadErrorDialog();
					UserCartActivityOld.this.mainView.setVisibility(View.GONE);
					return;
				}
				for (int i = 0; i < size; i++) {
					Goods tempCartGoods = goodsList.get(i);
					for (int j = 0; j < checkSize; j++) {
						Goods tempMallGoods = checkGoodsList.get(j);
						String tempId = tempCartGoods.getId();
						String tempMallId = tempMallGoods.getId();
						if (tempId.equals(tempMallId)) {
							int tempCartNumber = tempCartGoods.getNumber();
							long tempMallNumber = tempMallGoods.getAllNumber();
							// A strict comparison: with 3 in the cart and stock 3, the item is
							// marked out of stock and a toast is shown; with stock 4 it is marked
							// in stock.
							if (tempMallNumber > tempCartNumber) {// 有货
								tempCartGoods.setHasGoods(true);
							} else {
								tempCartGoods.setHasGoods(false);
								UserCartActivityOld.super.showToast("商品："
										+ tempCartGoods.getName() + " 库存不足");
							}
							// Stops at the first server item with a matching id.
							break;
						}
					}
				}
				// Both adapters are refreshed, so whichever list is visible redraws its no_goods
				// markers.
				UserCartActivityOld.this.adapter.notifyDataSetChanged();
				UserCartActivityOld.this.editAdapter.notifyDataSetChanged();
			};
		};
	}

	/**
	 * goodsList and checkGoodsList must be created before the adapters, because each adapter
	 * constructor calls initData, which reads goodsList.size().
	 */
	private void initView() {
		mainView = super.findViewById(R.id.cart_main_view);
		emptyCartGoShopping = (Button) super
				.findViewById(R.id.empty_cart_go_shopping);
		emptyCartGoCollect = (Button) super
				.findViewById(R.id.empty_cart_go_collect);
		listView = (ListView) super.findViewById(R.id.cart_list_view);
		editListView = (ListView) super.findViewById(R.id.cart_edit_list_view);
		goodsList = new ArrayList<Goods>();
		checkGoodsList = new ArrayList<Goods>();
		toEditModelButton = (Button) super
				.findViewById(R.id.change_to_edit_model);
		toNormalModelButton = (Button) super
				.findViewById(R.id.change_to_normal_model);
		submitButton = (Button) super.findViewById(R.id.cart_submit);
		delButton = (Button) super.findViewById(R.id.cart_del);
		removeToFavorite = (Button) super.findViewById(R.id.remove_to_favorite);
		cartSumInfo = (LinearLayout) super.findViewById(R.id.cart_sum_info);
		adapter = new CartAdapter(this);
		listView.setAdapter(adapter);
		editAdapter = new EditCartAdapter(this);
		editListView.setAdapter(editAdapter);
		selectAllCheckBox = (CheckBox) super.findViewById(R.id.select_all);
		selectedGoodsTotalPrice = (TextView) super
				.findViewById(R.id.cart_goods_total_price);
		selectedGoodsTotalWeight = (TextView) super
				.findViewById(R.id.cart_goods_total_weight);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Replaces the contents, not the list object, so both adapters keep pointing at the same
		// list.
		goodsList.clear();
		goodsList.addAll(CartGoodsDao.getInstance(this).queryAll());
	}

	/**
	 * 初始化数据
	 */
	private void initData(boolean changeModel) {
		refreshData();
		View emptyCart = super.findViewById(R.id.empty_cart);
		View mainCart = super.findViewById(R.id.cart_main);
		// With an empty cart, both mode buttons are hidden and modelChange is not called, so
		// nowModel keeps its previous value.
		if (goodsList.size() == 0) {
			emptyCart.setVisibility(View.VISIBLE);
			mainCart.setVisibility(View.GONE);
			toEditModelButton.setVisibility(View.GONE);
			toNormalModelButton.setVisibility(View.GONE);// 没有商品，当然就不用切换模式了
		} else {
			mainCart.setVisibility(View.VISIBLE);
			emptyCart.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			editAdapter.notifyDataSetChanged();
			// The delete path passes false, so the screen stays in edit mode after deleting.
			if (changeModel) {
				modelChange(NORMAL_MODEL, false);// 默认为普通模式
			}
		}
	}

	/**
	 * 编辑模式切换到普通模式,或者普通模式切换到编辑模式
	 * 
	 * @param targetModel
	 *            目标模式，编辑模式/普通模式
	 */
	private void modelChange(int targetModel, boolean isRefreshData) {
		// Shows one set of controls and list and hides the other. isRefreshData reloads only the
		// adapter being shown; every caller here passes false.
		if (targetModel == NORMAL_MODEL) {
			nowModel = NORMAL_MODEL;
			toEditModelButton.setVisibility(View.VISIBLE);
			toNormalModelButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.GONE);
			cartSumInfo.setVisibility(View.VISIBLE);
			removeToFavorite.setVisibility(View.GONE);
			editListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (isRefreshData) {
				refreshData();
				adapter.notifyDataSetChanged();
			}
			// setChecked does not fire the box's OnClickListener, so restoring the flag does not
			// rerun the select-all loop.
			selectAllCheckBox.setChecked(isCheckedAllNormal);
		} else if (targetModel == EDIT_MODEL) {
			nowModel = EDIT_MODEL;
			toEditModelButton.setVisibility(View.GONE);
			toNormalModelButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
			delButton.setVisibility(View.VISIBLE);
			cartSumInfo.setVisibility(View.GONE);
			removeToFavorite.setVisibility(View.VISIBLE);
			editListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			if (isRefreshData) {
				refreshData();
				editAdapter.notifyDataSetChanged();
			}
			selectAllCheckBox.setChecked(isCheckedAllEdit);
		}
	}

	private void initListener() {
		// 普通模式 listView 的 item监听
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserCartActivityOld.this,
						GoodsInfoActivity.class);
				// Hands the whole Goods object to GoodsInfoActivity under the key "goods", which
				// requires Goods to be Serializable or Parcelable.
				intent.putExtra("goods", goodsList.get(position));
				startActivity(intent);
			}
		});

		// 去购物，空购物车中的按钮
		emptyCartGoShopping.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires MainActivity.goodsBut to have been assigned already; the click is
				// delivered to that static button.
				MainActivity.goodsBut.performClick();
			}
		});
		// 我的收藏，空购物车中的按钮
		emptyCartGoCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a login, the user is sent to the login screen instead of the collection
				// screen.
				boolean isUserLogin = ((AppContext) UserCartActivityOld.this
						.getApplication()).isUserLogin();
				Intent intent = new Intent();
				if (isUserLogin) {
					intent.setClass(UserCartActivityOld.this,
							CollectionGoodsActivity.class);
				} else {
					intent.setClass(UserCartActivityOld.this,
							UserLoginActivity.class);
				}
				startActivity(intent);
			}
		});
		// 切换到编辑模式
		toEditModelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modelChange(EDIT_MODEL, false);
			}
		});
		// 切换到普通模式
		toNormalModelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modelChange(NORMAL_MODEL, false);
			}
		});

		// 删除被选中的商品
		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Goods> selectedList = getSelectedGoodsList();
				int size = selectedList.size();
				// An empty selection does nothing at all.
				if (size != 0) {// 至少选中一个才能删除
					String[] ids = new String[size];
					String idsss = "";
					for (int i = 0; i < size; i++) {
						ids[i] = selectedList.get(i).getId();
						idsss += ids[i] + ",";
					}
					// Deletes from the local store, then reloads with initData(false) to stay in
					// edit mode. The edit map now has more entries than the list, so the next
					// getView resets every checkbox to unchecked.
					CartGoodsDao.getInstance(UserCartActivityOld.this)
							.deleteGoodsByIds(ids);
					initData(false);
					MainActivity.setCartMessage();
				}
			}
		});

		// 将商品转移到收藏夹中
		removeToFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isUserLogin = ((AppContext) UserCartActivityOld.this
						.getApplication()).isUserLogin();
				if (!isUserLogin) {
					UserCartActivityOld.super.showToast("请先登录");
				} else {
					// The selection is read on the UI thread before the worker starts, and the
					// thread uses that captured list.
					ArrayList<Goods> selectedList = getSelectedGoodsList();
					final int size = selectedList.size();
					if (size != 0) {// 至少选中一个商品才能转移到收藏
						UserCartActivityOld.super.showLoadingDialog();
						Thread t = new Thread() {
							@Override
							public void run() {
								Message msg = new Message();
								String[] ids = new String[size];
								for (int i = 0; i < size; i++) {
									Goods tempGoods = selectedList.get(i);
									ids[i] = tempGoods.getId();
								}
								try {
									// true maps to 1 and false to 0. The more specific
									// LoginTimeOutException must be caught before the general
									// Exception, and it maps to 2.
									boolean isSucceed = UserService
											.moveToCollection(
													UserCartActivityOld.this,
													ids);
									if (isSucceed) {
										msg.arg1 = 1;
									} else {
										msg.arg1 = 0;
									}

								} catch (LoginTimeOutException e) {
									e.printStackTrace();
									msg.arg1 = 2;
								} catch (Exception e1) {
									msg.arg1 = 0;
									e1.printStackTrace();
								} finally {
									moveToCollectHandler.sendMessage(msg);
								}
							}
						};
						t.start();
					} else {
						UserCartActivityOld.super.showToast("你没有选中任何的商品");
					}
				}
			}
		});

		// 全选
		selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked already reflects the state after this click toggled the box.
				if (selectAllCheckBox.isChecked()) {// 选中
					if (nowModel == NORMAL_MODEL) {
						isCheckedAllNormal = true;
						for (int i = 0; i < goodsList.size(); i++) {
							adapter.getSelectedMap().put(i, true);
						}
						adapter.notifyDataSetChanged();
						updateTotal();
					} else if (nowModel == EDIT_MODEL) {
						isCheckedAllEdit = true;
						for (int i = 0; i < goodsList.size(); i++) {
							editAdapter.getSelectedMap().put(i, true);
						}
						editAdapter.notifyDataSetChanged();
					}
				} else {// 未选中
					isCheckedAllNormal = false;
					if (nowModel == NORMAL_MODEL) {
						for (int i = 0; i < goodsList.size(); i++) {
							adapter.getSelectedMap().put(i, false);
						}
						adapter.notifyDataSetChanged();
						updateTotal();
					} else if (nowModel == EDIT_MODEL) {
						isCheckedAllEdit = false;
						for (int i = 0; i < goodsList.size(); i++) {
							editAdapter.getSelectedMap().put(i, false);
						}
						editAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 适配器类，编辑模式下的适配器
	 * 
	 */
	private class EditCartAdapter extends BaseAdapter {
		/**
		 * Keys are row positions 0 to n-1, and each value is whether that row's checkbox is
		 * checked.
		 */
		private HashMap<Integer, Boolean> selectedMap;// 用于记录每个CheckBox的选中状态

		public HashMap<Integer, Boolean> getSelectedMap() {
			return this.selectedMap;
		}

		public EditCartAdapter(Context context) {
			selectedMap = new HashMap<Integer, Boolean>();
			initData();
		}

		/**
		 * 将所有的值都设成false
		 */
		public void initData() {
			selectedMap.clear();
			for (int i = 0; i < goodsList.size(); i++) {
				selectedMap.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each row gets
			// new listeners bound to its own position and Goods.
			View view = View.inflate(UserCartActivityOld.this,
					R.layout.cart_edit_item, null);
			ImageView goodsImage = (ImageView) view
					.findViewById(R.id.edit_cart_item_goods_image);
			TextView goodsNumber = (TextView) view
					.findViewById(R.id.edit_cart_item_goods_number);
			TextView goodsMarketPrice = (TextView) view
					.findViewById(R.id.edit_cart_item_market_price);
			TextView goodsShopPrice = (TextView) view
					.findViewById(R.id.edit_cart_item_shop_price);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.cart_item_edit_checkbox);
			// Resets the map when its size no longer matches the list. For example, after deleting
			// two of five goods, the five-entry map becomes three false entries.
			if (selectedMap.size() == 0
					|| selectedMap.size() != goodsList.size()) {
				initData();
			}
			// The state is restored before the listener is attached, so setting it does not
			// trigger the new listener.
			checkBox.setChecked(selectedMap.get(position));
			checkBox.setOnCheckedChangeListener(new ItemCheckBoxListener(
					position));
			View noGoodsView = view.findViewById(R.id.no_goods);
			Goods tempGoods = goodsList.get(position);
			if (tempGoods.isHasGoods()) {// 有货
				noGoodsView.setVisibility(View.GONE);
			} else {
				noGoodsView.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(tempGoods.getImagePath(),
					goodsImage,
					((AppContext) getApplicationContext()).getOptions());
			ImageButton subBut = (ImageButton) view
					.findViewById(R.id.cart_item_num_sub);
			ImageButton plusBut = (ImageButton) view
					.findViewById(R.id.cart_item_num_plus);
			// The listeners hold the Goods object itself, so setNumber changes the shared list
			// entry that both adapters and updateTotal read.
			subBut.setOnClickListener(new SubButtonClickListener(tempGoods,
					subBut));
			plusBut.setOnClickListener(new AddButtonClickListener(tempGoods));

			int tempNumber = tempGoods.getNumber();
			goodsNumber.setText("x" + tempNumber);
			goodsMarketPrice.setText("￥"
					+ new BigDecimal(tempGoods.getMarketPrice() * tempNumber)
							.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue());
			goodsShopPrice.setText("￥"
					+ new BigDecimal(tempGoods.getShopPrice() * tempNumber)
							.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue());
			// ORing in STRIKE_THRU_TEXT_FLAG keeps the paint's existing flags and crosses out the
			// market price.
			goodsMarketPrice.getPaint().setFlags(goodsMarketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			return view;
		}

		/**
		 * checkBox的监听器类，用于维护checkBox
		 * 
		 */
		private class ItemCheckBoxListener implements OnCheckedChangeListener {
			private int position;

			public ItemCheckBoxListener(int position) {
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// After marking this row, the select-all state is true only if no row in this map
				// is still false.
				if (isChecked) {
					selectedMap.put(position, true);
					if (selectedMap.containsValue(false)) {
						isCheckedAllEdit = false;
						selectAllCheckBox.setChecked(false);
					} else {
						isCheckedAllEdit = true;
						selectAllCheckBox.setChecked(true);
					}
				} else {
					selectedMap.put(position, false);
					isCheckedAllEdit = false;
					selectAllCheckBox.setChecked(false);
				}
			}
		}

		/**
		 * 减少产品数量的监听器类
		 * 
		 */
		private class SubButtonClickListener implements OnClickListener {
			/**
			 * The row's minus button, disabled when the number can go no lower.
			 */
			private Goods targetGoods;
			ImageButton but;

			public SubButtonClickListener(Goods goods, ImageButton but) {
				targetGoods = goods;
				this.but = but;
			}

			@Override
			public void onClick(View v) {
				int tempNumber = targetGoods.getNumber();
				// The number never drops below 1. For example, 2 becomes 1 if the store update
				// succeeds; at 1 the button is disabled instead.
				if (tempNumber > 1) {
					tempNumber--;
					boolean isSucceed = CartGoodsDao
							.getInstance(UserCartActivityOld.this)
							.updateGoodsNumber2(targetGoods.getId(), tempNumber);
					// The in-memory number changes only when the store update succeeded, which
					// keeps the row and the store in agreement.
					if (isSucceed) {
						targetGoods.setNumber(tempNumber);
					}
				} else {
					but.setEnabled(false);
				}
				editAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * 添加产品数量的监听器类
		 * 
		 */
		private class AddButtonClickListener implements OnClickListener {
			private Goods targetGoods;

			public AddButtonClickListener(Goods goods) {
				targetGoods = goods;
			}

			@Override
			public void onClick(View v) {
				// Uses only the hasGoods flag set by the last stock check; the count itself is not
				// compared with stock here.
				if (!targetGoods.isHasGoods()) {// 没货，弹出Toast
					UserCartActivityOld.super.showToast("库存不足,无法添加");
					return;
				}
				int number = targetGoods.getNumber();
				number++;
				boolean isSucceed = CartGoodsDao.getInstance(
						UserCartActivityOld.this).updateGoodsNumber2(
						targetGoods.getId(), number);
				if (isSucceed) {
					targetGoods.setNumber(number);
				} else {
					UserCartActivityOld.super.showToast("添加失败，内部错误");
				}
				editAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 适配器类，普通模式下的适配器
	 * 
	 */
	private class CartAdapter extends BaseAdapter {
		/**
		 * Kept separate from the edit adapter's map, so the selections in the two modes are
		 * independent.
		 */
		private HashMap<Integer, Boolean> selectedMap;// 用于记录每个CheckBox的选中状态

		public CartAdapter(Context context) {
			selectedMap = new HashMap<Integer, Boolean>();
			initData();
		}

		public void initData() {
			selectedMap.clear();
			for (int i = 0; i < goodsList.size(); i++) {
				selectedMap.put(i, false);
			}
		}

		public HashMap<Integer, Boolean> getSelectedMap() {
			return this.selectedMap;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(UserCartActivityOld.this,
					R.layout.cart_item, null);
			ImageView goodsImage = (ImageView) view
					.findViewById(R.id.normal_cart_item_goods_image);
			TextView goodsName = (TextView) view
					.findViewById(R.id.normal_cart_item_goods_name);
			TextView goodsNumber = (TextView) view
					.findViewById(R.id.normal_cart_item_goods_number);
			TextView goodsMarketPrice = (TextView) view
					.findViewById(R.id.normal_cart_item_market_price);
			TextView goodsShopPrice = (TextView) view
					.findViewById(R.id.normal_cart_item_shop_price);
			View noGoodsView = view.findViewById(R.id.no_goods);

			Goods tempGoods = goodsList.get(position);
			if (tempGoods.isHasGoods()) {// 有货
				noGoodsView.setVisibility(View.GONE);
			} else {
				noGoodsView.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(tempGoods.getImagePath(),
					goodsImage,
					((AppContext) getApplicationContext()).getOptions());
			goodsName.setText(tempGoods.getName());
			int tempNumber = tempGoods.getNumber();
			goodsNumber.setText("x" + tempNumber);
			goodsMarketPrice.setText("￥"
					+ new BigDecimal(tempGoods.getMarketPrice() * tempNumber)
							.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue());
			goodsShopPrice.setText("￥"
					+ new BigDecimal(tempGoods.getShopPrice() * tempNumber)
							.setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue());
			goodsMarketPrice.getPaint().setFlags(goodsMarketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Must run before selectedMap.get(position), because a missing key returns null and
			// unboxing it into setChecked would throw.
			if (selectedMap.size() == 0
					|| selectedMap.size() != goodsList.size()) {
				initData();
			}
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.cart_item_normal_checkbox);
			checkBox.setChecked(selectedMap.get(position));
			checkBox.setOnCheckedChangeListener(new ItemCheckBoxListener(
					position));
			return view;
		}

		/**
		 * checkBox的监听器类，用于维护checkBox，如果选中，就更改被选中商品的总额
		 * 
		 */
		private class ItemCheckBoxListener implements OnCheckedChangeListener {
			private int position;

			public ItemCheckBoxListener(int position) {
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change recomputes the totals. This list is only shown in normal mode, so
				// updateTotal reads this map.
				if (isChecked) {
					selectedMap.put(position, true);
					updateTotal();// 更新一次总额
					if (selectedMap.containsValue(false)) {
						isCheckedAllNormal = false;
						selectAllCheckBox.setChecked(false);
					} else {
						isCheckedAllNormal = true;
						selectAllCheckBox.setChecked(true);
					}
				} else {
					selectedMap.put(position, false);
					updateTotal();// 更新一次总额
					isCheckedAllNormal = false;
					selectAllCheckBox.setChecked(false);
				}

			}
		}

	}
}
